/*
 * Runs one turn-based battle scene. The constructor stores the fight's parameters, and loadStep
 * then builds the units, the menu, the portraits and the battle images one step at a time; its
 * last step makes the offscreen buffer, places the units and runs the opening scripts. After that,
 * update drives each frame: it applies the pending key through processKey, drains the script
 * queue, reorders the actors, eases the camera and asks Layout to repaint. paint draws into the
 * offscreen image, then copies it to the screen at the current shake offset. Battle flow lives in
 * phase, inBattle and currentActor, and in several Timers that gate the banners, flashes, shakes
 * and the result screen.
 */
package unnamed;

import java.io.IOException;
import java.util.Hashtable;
import java.util.Vector;

import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.Image;

import org.lorrarix.micro.engine.Layout;
import org.lorrarix.micro.engine.ProgressScene;
import org.lorrarix.micro.engine.Timer;
import org.lorrarix.micro.game.AnimationData;
import org.lorrarix.micro.game.Animator;
import org.lorrarix.micro.game.HitListener;
import org.lorrarix.micro.util.ConfigFile;
import org.lorrarix.micro.util.GameState;
import org.lorrarix.micro.util.GameUtil;
import org.lorrarix.micro.util.PixelImage;
import org.lorrarix.micro.util.TextResource;

/**
 * 战斗界面，处理战斗状态时的按键和绘制事件.
 */
public final class BattleCanvas extends ProgressScene implements HitListener {

	/**
	 * Values for phase. Only PHASE_RESULT and PHASE_FADEOUT trigger work in setPhase; PHASE_BATTLE
	 * only sets the field.
	 */
	final int PHASE_BATTLE = 0;

	final int PHASE_RESULT = 1;

	final int PHASE_FADEOUT = 2;

	// Double buffering
	private Image offscreen;

	/**
	 * Draws into offscreen, which is 5 pixels wider and taller than the screen and is copied to
	 * the real Graphics at the shake offset.
	 */
	private Graphics offscreenGraphics;

	/**
	 * The hero's battle unit. It sits in actors[0] before the first sort, and its opponent is the
	 * target that paint marks and that the enemy-selection keys change.
	 */
	private BattleHero hud;

	/**
	 * Two enemy slots. placeEnemies may swap them so that slot 0 is filled whenever any enemy
	 * exists, and clearBattleState nulls a slot once its enemy is dying.
	 */
	private EnemyUnit[] enemies;

	/**
	 * The unit whose action is playing. It is null after clearBattleState, and scrollTo does
	 * nothing while it is the hero.
	 */
	private BattleUnit currentActor;

	/**
	 * Hero and both enemies in draw order. sortActors reorders them, and dying enemies are set to
	 * null.
	 */
	private BattleUnit[] actors;

	private AnimationData battleSprite;

	private AnimationData battleBackground;

	private AnimationData simonPortrait;

	/**
	 * Indexed by enemy id, so ids in the enemy lists must be below 50.
	 */
	private AnimationData[] enemySprites;

	/**
	 * Indexed by the npc ids from portraitIds; a dialog command with four or more parameters reads
	 * its portrait from here.
	 */
	private AnimationData[] npcPortraits;

	private Image[] backgroundImages;

	/**
	 * One slot per line of /zhandourenwu.str. It is handed to every actor through setImages, so
	 * images loaded later in loadStep are seen by units built earlier.
	 */
	private Image[] battleImages;

	private Image[] effectImages;

	private Image[] iconImages;

	/**
	 * Camera x. paint passes it negated to drawActors, so units move left as it grows.
	 */
	private int scrollX;

	/**
	 * scrollDelta is the distance still to travel and scrollSteps the updates left in the easing
	 * that scrollTo starts and updateScroll plays.
	 */
	private int scrollDelta;

	private int scrollSteps;

	/**
	 * Queued script commands as Object[]{command, host}, run first in, first out by
	 * processScripts.
	 */
	private Vector scriptQueue;

	/**
	 * Maps a script file name to the lines read by the script load command; include reads from
	 * here before falling back to the file.
	 */
	private Hashtable scriptCache;

	private boolean inBattle;

	/**
	 * openScriptList sets this and leaves scriptListOpen false, so the commands after it are
	 * queued rather than run; closeScriptList clears both. processScripts does nothing while this
	 * is set.
	 */
	private boolean inScriptBlock;

	private boolean scriptListOpen;

	private RolePlayingCanvas rpg;

	private GameState gameState;

	private BattleMenu battleMenu;

	private TextPanel renderer;

	/**
	 * Two '|'-separated id lists, one per enemy slot; -1 entries stand for an empty slot.
	 */
	private String enemyIdsA;

	private String enemyIdsB;

	/**
	 * One or two parts are used as the prefix of enemy config file names; with any other count
	 * only the first part is used.
	 */
	private String[] nameParts;

	private String portraitIds;

	private String battleScript;

	/**
	 * When above 0, battle image index 1 is loaded from entry 23 + stage instead of entry 1.
	 */
	private int stage;

	/**
	 * Chance out of 100 that an escape command succeeds.
	 */
	private int escapeRate;

	/**
	 * True until the first frame of a turn with a full stamina gauge resets the menu;
	 * setInBattle(false) sets it again.
	 */
	private boolean firstFrame;

	/**
	 * introTimer paces the result screen, scriptWaitTimer holds the queue for script wait,
	 * bannerTimer slides the rage title and gates sorting and isIdle, and pulseTimer stops itself
	 * in paint once it runs out.
	 */
	private Timer introTimer, scriptWaitTimer, bannerTimer, pulseTimer;

	private DialogBox dialogBox;

	private HeroData player;

	private int phase;

	/**
	 * The hero's level at construction. The result screen compares it with the current level to
	 * choose the level-up text.
	 */
	private int startLevel;

	/**
	 * expGained and goldGained are summed through addExp and addGold and multiplied by 4 or 8 in
	 * setPhase, depending on the fee flags.
	 */
	private int expGained;

	private int goldGained;

	/**
	 * Items won in this battle; addReward skips null. setPhase adds them to the bag and lists them
	 * two per line.
	 */
	private Vector rewards;

	private int width;

	private int height;

	private int centerX;

	private int centerY;

	/**
	 * Text lines for the result screen, filled in setPhase(PHASE_RESULT) and drawn in stages by
	 * paint.
	 */
	private String[] resultLinesExp;

	private String[] resultLinesLevel;

	private String[] resultLinesItems;

	/**
	 * Times the sliding floatingText banner.
	 */
	private Timer messageTimer;

	private String waitKeyLabel;

	/**
	 * keyPressed stores the latest key here, and processKey handles it once on the next update, so
	 * only the last key pressed between two updates counts.
	 */
	private int pendingKey;

	private boolean keyPending;

	private int menuY;

	/**
	 * Enemy level bounds get levelOffset - 1 added, which is 0 at the starting value of 1.
	 * loadStep also compares it with difficulty.
	 */
	private int levelOffset = 1;

	private int difficulty;

	/**
	 * True: the menu shows, and up and down change the menu tab. False: up and down pick enemy 0
	 * or 1 as the target.
	 */
	private boolean playerTurn = true;

	/**
	 * Text of the sliding banner. paint sets it back to null when messageTimer runs out.
	 */
	private String floatingText;

	/**
	 * While set, paint draws a black field instead of the normal backdrop, and startFlash triples
	 * its duration.
	 */
	private boolean raging;

	private Timer redFlashTimer;

	private boolean redFlashing;

	/**
	 * When the red flash ends, paint enters PHASE_RESULT if this was set by startFlash.
	 */
	private boolean resultAfterFlash;

	/**
	 * Flips on each painted frame during a flash, so the red fill shows on every other frame.
	 */
	private boolean flashToggle;

	private boolean shaking;

	private Timer shakeTimer;

	/**
	 * Offsets at which offscreen is copied to the screen: shakeX toggles between 0 and -5, shakeY
	 * between 0 and -3.
	 */
	private int shakeX;

	private int shakeY;

	private boolean shakeHorizontal;

	/**
	 * Bits of the keys a script is waiting for. While it is nonzero, other keys are dropped and
	 * update runs no scripts.
	 */
	int waitKeyMask;

	/**
	 * True when the battle started without a RolePlayingCanvas; in that case keyPressed may ignore
	 * keys, depending on the event flags.
	 */
	public boolean noRpg;

	public boolean battleDone;

	/**
	 * Stage 0 to 3 of the result screen; paint advances it each time introTimer runs out.
	 */
	private int resultPhase;

	public static Layout game;

	/**
	 * Set by applySkillUse from the bonuses of the item last used, and reset to 0 by
	 * clearBattleState.
	 */
	public int playerHp;

	public int playerMp;

	/**
	 * Builds the fight from two '|'-separated enemy id lists, one list per enemy slot. pathValue
	 * is split on '_' to pick the folder of the enemy config files. Resources are loaded later,
	 * step by step, in loadStep.
	 */
	public BattleCanvas(RolePlayingCanvas rpgCanvas, String enemyIdsAValue,
			String enemyIdsBValue, String pathValue, boolean showDebug,
			String portraitIdsValue, String battleScriptValue, int escapeRateValue,
			int stageValue, HeroData hero, int difficultyValue) {
		// Errors are passed to game.reportError instead of being thrown to the caller.
		try {
			System.out.println(enemyIdsAValue + "/" + enemyIdsBValue + "/"
					+ pathValue + "/" + portraitIdsValue + "");
			rpg = rpgCanvas;
			enemyIdsA = enemyIdsAValue;
			enemyIdsB = enemyIdsBValue;
			nameParts = GameUtil.split(pathValue, "_");
			portraitIds = portraitIdsValue;
			battleScript = battleScriptValue;
			stage = stageValue;
			escapeRate = escapeRateValue;
			player = hero;
			difficulty = difficultyValue;
			redFlashTimer = new Timer(200L);
			shakeTimer = new Timer(300L);
			// Recorded before any exp is given, so setPhase can tell whether the hero levelled up.
			startLevel = hero.getLevel();
			game = Layout.getInstance();
			renderer = Share.getSpriteSet();
			gameState = new GameState();
			rewards = new Vector();
			scriptCache = new Hashtable();
			// Two enemy slots and three actor slots: the hero plus up to two enemies.
			enemies = new EnemyUnit[2];
			actors = new BattleUnit[3];
			enemySprites = new AnimationData[50];
			backgroundImages = new Image[1];
			effectImages = new Image[1];
			iconImages = new Image[1];
			// One image slot per line of the file; loadStep fills only the slots some unit uses.
			battleImages = new Image[TextResource
					.countLines("/zhandourenwu.str")];
			npcPortraits = new AnimationData[Share.cfgNpcCount];
			// introTimer's 3000 is replaced with 300 when the result phase starts.
			introTimer = new Timer(3000);
			scriptWaitTimer = new Timer(0);
			bannerTimer = new Timer(1500);
			pulseTimer = new Timer(900);
			messageTimer = new Timer(1000);
			dialogBox = new DialogBox(Share.cfgDialogColor,
					width - 8, height >> 2,
					Share.defaultFont, Share.cfgDialogLineSpacing);
			scriptQueue = new Vector();
			// The screen size comes from the Layout singleton.
			width = game.width;
			height = game.height;
			centerX = game.centerX;
			centerY = game.centerY;
			firstFrame = true;
			// Sizes the dialog box from the screen size read just above; for example, a 240 by 320
			// screen gives 232 by 80.
			dialogBox.resize(width - 8, height >> 2);
			// Only sets phase; PHASE_BATTLE has no side effects in setPhase.
			setPhase(PHASE_BATTLE);
			// One fifth of the height, for example 64 on a 320-pixel screen.
			menuY = height / 5;
		} catch (Throwable e) {
			game.reportError(e, "FightCanvas(rpg,"
					+ enemyIdsAValue + "," + enemyIdsBValue + "," + pathValue
					+ "," + showDebug + ")", 1);
		}
	}

	// @Override
	public final int getMaxValue() {
		// One step per image slot in the four arrays, plus step 0 and a final step. With slot
		// counts 1, 1, 30 and 1 this gives 35 steps, 0 to 34, and step 34 is the final setup step.
		return backgroundImages.length + effectImages.length
				+ battleImages.length + iconImages.length + 2;
	}

	// @Override
	// Loading step, not a key handler: Layout calls it for each step below getMaxValue().
	public final boolean loadStep(int step) {
		// Counts the sub-stages reached, so an error report shows how far the step got.
		int loaded = 0;
		try {
			if (step == 0) {
				loaded++;
				battleDone = false;
				// Stores the screen size in the game state, so the frame and battle position
				// expressions evaluated below can refer to it.
				gameState.eval("screen.width=" + width);
				gameState.eval("screen.height=" + height);
				renderer.setPosition((int) gameState.eval(Share.systemFrameX),
						(int) gameState.eval(Share.systemFrameY));
				battleBackground = AnimationData.load("/yitianyizhandou.ant");

				loaded++;
				// Without an RPG scene the hero gets the battle tips from /tips_in_battle.str;
				// otherwise it gets none.
				if (rpg == null) {
					System.out.println("RPG == NULL");
					noRpg = true;
					hud = new BattleHero(
							battleBackground, this, player,
							TextResource.readLines("/tips_in_battle.str"));
				} else {
					System.out.println("RPG != NULL");
					noRpg = false;
					hud = new BattleHero(
							battleBackground, this, player, null);
				}

				loaded++;
				// Enemies are built before the menu and before the image steps, because those
				// steps ask the units which images they use.
				setupEnemies();

				loaded++;
				battleMenu = new BattleMenu(
						battleSprite, backgroundImages, player, this);

				// Portrait ids are '|'-separated. -1 loads the simon portrait and any other id
				// fills npcPortraits, so ids must be below Share.cfgNpcCount. Blank entries are
				// skipped.
				if (portraitIds != null) {
					String[] ids = GameUtil.split(portraitIds, "|");
					for (int i5 = 0; i5 < ids.length; i5++) {
						ids[i5] = ids[i5].trim();
						if (ids[i5].length() > 0) {
							int npcId;
							if ((npcId = Integer
									.parseInt(ids[i5])) == -1) {
								simonPortrait = AnimationData
										.load("/portrait_simon.ant");
							} else {
								npcPortraits[npcId] = AnimationData
										.load("/portrait_npc_" + npcId + ".ant");
							}
						}
					}
				}
			} else if (step <= backgroundImages.length) {
			} else if (step <= backgroundImages.length + effectImages.length) {
				loaded++;
			} else if (step <= backgroundImages.length + effectImages.length
					+ battleImages.length) {
				loaded++;
				// Maps the step to a battle image slot. With one background slot and one effect
				// slot, step 3 gives index 0.
				int index = step - backgroundImages.length - effectImages.length
						- 1;
				// When levelOffset is below difficulty, the image is loaded if any enemy id in
				// either list might use it, through isEnemyImageUsed. Otherwise only the two
				// enemies chosen in setupEnemies are asked. The hero is asked in both cases.
				if (levelOffset < difficulty) {
					if (hud.usesImage(index)
							|| isEnemyImageUsed(index)) {
						ResourceEntry entry;
						// Index 1 takes entry 23 + stage when stage is above 0 (stage 2 gives 25);
						// every other index uses the same-numbered entry.
						if ((entry = Share
								.loadShareEntry(
										"",
										"zhandourenwu.bin",
										index == 1 && stage > 0 ? 23 + stage
												: index))
								.name.endsWith(".png")) {
							// A .png entry is decoded directly, and a .pix entry becomes an RGB
							// image with alpha. An entry with any other name leaves the slot null.
							battleImages[index] = Image.createImage(
									entry.data, 0,
									entry.data.length);
						} else if (entry.name.endsWith(".pix")) {
							PixelImage pixels = PixelImage
									.read(GameUtil
											.openStream(entry.data, 0,
													entry.data.length));
							battleImages[index] = Image
									.createRGBImage(pixels.pixels,
											pixels.width, pixels.height,
											true);
						}
					}
				} else if (hud.usesImage(index)
						|| (enemies[0] != null && enemies[0].usesImage(index))
						|| (enemies[1] != null && enemies[1].usesImage(index))) {
					loaded++;
					ResourceEntry entry;
					if ((entry = Share
							.loadShareEntry(
									"",
									"zhandourenwu.bin",
									index == 1 && stage > 0 ? 23 + stage
											: index))
							.name.endsWith(".png")) {
						battleImages[index] = Image.createImage(
								entry.data, 0,
								entry.data.length);
					} else if (entry.name.endsWith(".pix")) {
						PixelImage pixels = PixelImage
								.read(GameUtil.openStream(entry.data,
										0,
										entry.data.length));
						battleImages[index] = Image
								.createRGBImage(pixels.pixels,
										pixels.width, pixels.height, true);
					}
				}
			} else if (step <= backgroundImages.length + effectImages.length
					+ battleImages.length + iconImages.length) {
				loaded++;
			} else {
				loaded++;
				// The extra 5 pixels keep the screen covered when paint draws the buffer shifted
				// left by 5 or up by 3 during a shake.
				offscreen = Image.createImage(width + 5,
						height + 5);
				offscreenGraphics = offscreen.getGraphics();
				// Positions come from the configured expressions, evaluated with the screen size
				// stored in step 0.
				hud.setPosition((int) gameState.eval(Share.heroBattleX),
						(int) gameState.eval(Share.heroBattleY));
				placeEnemies();
				// Expires the banner timer so the checks in update, paint and isIdle do not start
				// out waiting on it.
				bannerTimer.expire();
				setScroll(hud.getDrawX());
				// With live units on both sides this runs clearBattleState, which centres the
				// camera on the hero and resets the units for the first turn.
				setInBattle(true);
				// The stage's battle script runs first; without an RPG scene, the first line of
				// /battle.str runs after it.
				runScript(battleScript, this);
				runScript(
						rpg == null ? TextResource
								.readLine("/battle.str", 0) : "",
						this);
			}

			// Returning false after an error lets the caller see the failed step; System.gc runs
			// first to free memory.
			return true;
		} catch (Throwable e) {
			game.reportError(e, "FightCanvas.loadResource(" + loaded + ")", 1);
			System.gc();
			return false;
		}
	}

	/**
	 * Reports whether any enemy id listed in either list has a sprite that uses battle image
	 * index. Each distinct id is collected once, list A first, and its sprite file is loaded to
	 * check.
	 */
	private boolean isEnemyImageUsed(int index) {
		// Holds at most six distinct ids from both lists together, each kept once.
		int[] enemyIDs = { -1, -1, -1, -1, -1, -1 };
		int count = 0;
		String[] ids = GameUtil.split(enemyIdsA, "|");
		for (int i3 = 0; i3 < ids.length; i3++) {
			int enemyId;
			// Negative ids, such as the -1 empty slot, are skipped.
			if ((enemyId = Integer.parseInt(ids[i3].trim())) >= 0) {
				int i5 = 0;
				// Linear search for duplicates. Lists "3|-1|3" and "5" collect {3, 5}.
				while (i5 < count && enemyIDs[i5] != enemyId) {
					i5++;
				}
				if (i5 == count) {
					enemyIDs[count++] = enemyId;
				}
			}
		}
		ids = GameUtil.split(enemyIdsB, "|");

		for (int i3 = 0; i3 < ids.length; i3++) {
			int enemyId;
			if ((enemyId = Integer.parseInt(ids[i3].trim())) >= 0) {
				int i5 = 0;
				while (i5 < count && enemyIDs[i5] != enemyId) {
					i5++;
				}
				if (i5 == count) {
					enemyIDs[count++] = enemyId;
				}
			}
		}
		// Each id's sprite file is loaded again on every call, and the scan stops at the first
		// sprite that uses the index.
		AnimationData sprite = null;
		for (int i3 = 0; i3 < enemyIDs.length; i3++) {
			if (enemyIDs[i3] >= 0) {
				try {
					sprite = AnimationData
							.load("/fight_enemy_"
									+ enemyIDs[i3]
									+ ".ant");
				} catch (IOException e) {
					game.reportError(e,
							"enemyIDImagesUsed("
									+ enemyIDs[i3]
									+ ")", 1);
				}
				if (sprite != null && sprite.usesImage(index)) {
					return true;
				}
			}
		}
		return false;
	}

	private void placeEnemies() {
		// Each present enemy targets the hero and is placed at its slot's configured position.
		if (enemies[0] != null) {
			enemies[0].setOpponent(hud);
			enemies[0]
					.setPosition((int) gameState
							.eval(Share.enemyOneBattleX),
							(int) gameState
									.eval(Share.enemyOneBattleY));
		}
		if (enemies[1] != null) {
			enemies[1].setOpponent(hud);
			enemies[1]
					.setPosition((int) gameState
							.eval(Share.enemyTwoBattleX),
							(int) gameState
									.eval(Share.enemyTwoBattleY));
		}
		// Swaps the slots when enemy 0 has priority over enemy 1.
		if (enemies[0] != null && enemies[0].hasPriorityOver(enemies[1])) {
			EnemyUnit swap = enemies[0];
			enemies[0] = enemies[1];
			enemies[1] = swap;
		}
		// Moves enemy 1 into an empty slot 0, so the hero's first opponent is the first enemy
		// present.
		if (enemies[0] == null) {
			enemies[0] = enemies[1];
			enemies[1] = null;
		}
		hud.setOpponent(enemies[0]);
	}

	private void setupEnemies() throws IOException {
		int enemy1Id;
		int enemy2Id;
		// Picks one random entry from each list and retries while both picks are -1, so at least
		// one list must hold an id of 0 or more.
		do {
			String[] ids = GameUtil.split(enemyIdsA, "|");
			enemy1Id = Integer
					.parseInt(ids[GameUtil
							.random(0, ids.length - 1)].trim());
			ids = GameUtil.split(enemyIdsB, "|");
			enemy2Id = Integer
					.parseInt(ids[GameUtil
							.random(0, ids.length - 1)].trim());
		} while (enemy1Id == -1 && enemy2Id == -1);
		DebugLog.logMessage(100, "enemy1Id=" + enemy1Id + "  enemy2Id=" + enemy2Id);
		if (enemy1Id >= 0) {
			enemySprites[enemy1Id] = AnimationData.load("/fight_enemy_"
					+ enemy1Id + ".ant");
			DebugLog.logMessage(100, "怪一的str："
					+ (nameParts.length == 2 ? nameParts[0] + "_" + nameParts[1] : nameParts[0])
					+ "_enemy_" + enemy1Id + ".str");
			// The config path is "/" + prefix + "_enemy_" + id + ".str". Path "town_2" with id 7
			// gives /town_2_enemy_7.str, and path "town" gives /town_enemy_7.str.
			ConfigFile cfg1 = new ConfigFile(
					"/"
							+ (nameParts.length == 2 ? nameParts[0] + "_" + nameParts[1] : nameParts[0])
							+ "_enemy_" + enemy1Id + ".str");

			// Rewrites the level bounds as the evaluated result of "bound+(levelOffset-1)". With
			// the default levelOffset of 1, a bound of 5 stays 5.
			cfg1.set("最低等级",
					"" + gameState.eval(cfg1.get("最低等级")
							+ "+" + (levelOffset - 1)));
			cfg1.set("最高等级",
					"" + gameState.eval(cfg1.get("最高等级")
							+ "+" + (levelOffset - 1)));

			enemies[0] = new EnemyUnit(enemySprites, enemy1Id, cfg1, this, player);
		}
		// Builds the second enemy the same way as the first.
		if (enemy2Id >= 0) {

			enemySprites[enemy2Id] = AnimationData.load("/fight_enemy_"
					+ enemy2Id + ".ant");
			DebugLog.logMessage(100, "怪二的str："
					+ (nameParts.length == 2 ? nameParts[0] + "_" + nameParts[1] : nameParts[0])
					+ "_enemy_" + enemy2Id + ".str");
			ConfigFile cfg1 = new ConfigFile(
					"/"
							+ (nameParts.length == 2 ? nameParts[0] + "_" + nameParts[1] : nameParts[0])
							+ "_enemy_" + enemy2Id + ".str");
			cfg1.set("最低等级",
					"" + gameState.eval(cfg1.get("最低等级")
							+ "+" + (levelOffset - 1)));
			cfg1.set("最高等级",
					"" + gameState.eval(cfg1.get("最高等级")
							+ "+" + (levelOffset - 1)));
			enemies[1] = new EnemyUnit(enemySprites, enemy2Id, cfg1, this, player);

		}

		// Starting order is hero, enemy slot 0, enemy slot 1; slots left null stay null until
		// sortActors moves them to the end.
		actors[0] = hud;
		actors[1] = enemies[0];
		actors[2] = enemies[1];

		for (int i1 = 0; i1 < actors.length; i1++) {
			if (actors[i1] != null) {
				// Each unit shares the battle image array, which loadStep fills after this point.
				actors[i1].setImages(battleImages);
			}
		}
	}

	// @Override
	public final void onShow() {
		// Starts renderer fade mode 2 when the scene is shown; the result phase uses mode 1.
		renderer.startFade(2, null);
	}

	// @Override
	public final void onExit() {
		renderer.clearFadeListeners();
	}

	/**
	 * 绘制 UI
	 * 
	 * @param graphics Graphics
	 * @param startX int
	 * @param startY int
	 */
	public final void paintBackground(Graphics graphics, int startX, int startY) {
		// Draws the framed panel over the full screen, then leaves white as the colour and the
		// full screen as the clip.
		renderer.drawPanel(graphics, startX, startY, width, height);
		graphics.setColor(0x00ffffff);
		graphics.setClip(0, 0, width, height);
	}

	/**
	 * 绘制标题和多行文字
	 * 
	 * @param g Graphics
	 * @param title 标题
	 * @param content 内容
	 * @param fgColor 前景色
	 * @param padded 是否留出内边距
	 * @param x 坐标x
	 * @param y 坐标y
	 * @param width 宽度
	 * @param height 高度
	 */
	public final void drawTextBlock(Graphics g, String title, String[] content, int fgColor,
			boolean padded, int x, int y, int width, int height) {
		// With padded, the text is inset by 5 pixels. A title takes 25 pixels.
		int x1 = x;
		// x1 and y1 are where the content starts; the title and the clip use the unpadded x, y and
		// size.
		int y1 = y;
		if (padded) {
			x1 += 5;
			y1 += 5;
		}
		// Clipping to the box cuts off text that slides in from outside it on the result screen.
		g.setClip(x, y, width, height);
		if (title != null) {
			g.setColor(fgColor);

			// The title is centred on the box, drawn in white with the current colour as its
			// outline argument, and moves the content down 25 pixels.
			Layout.drawOutlinedString(g, 0x00ffffff, title, x + width / 2, y1, Graphics.HCENTER | Graphics.TOP);
			y1 += 25;
		}
		if (content != null) {
			g.setColor(fgColor);
			// The item lines color each name with a <color>…</> tag.
			TextPanel.drawTaggedLines(g, 0x00ff0000, content, 0, content.length, x1, y1, 20,
					Share.defaultFont);

		}
	}

	/**
	 * 绘制战斗画面
	 * 
	 * @param graphics Graphics
	 */
	public final void paint(Graphics graphics) {
		// Errors while painting are reported instead of being thrown, so the next frame still
		// runs.
		try {
			// yOffset is always 0 here, so the clip rectangles below that use it all cover the
			// screen from the top.
			int yOffset = 0;
			int startX = getScroll();
			offscreenGraphics.setColor(0x000000);
			offscreenGraphics.setClip(0, 0, width + 5, height + 5);
			// Clears the whole buffer, margin included, so pixels shifted in by a shake are black.
			offscreenGraphics.fillRect(0, yOffset, width + 5, height + 5);

			// Normal backdrop: a sand field with 60-pixel blue bands at the top and bottom. During
			// the rage, the field is plain black instead.
			if (!isRaging()) {
				// draw background in normal game.
				offscreenGraphics.setClip(0, yOffset - yOffset / 2, width,
						height + yOffset / 2);
				offscreenGraphics.setColor(0xe4d1b8);
				offscreenGraphics.fillRect(0, yOffset, width, height);
				offscreenGraphics.setColor(0x3ba2f9);
				offscreenGraphics.fillRect(0, yOffset, width, 60);
				offscreenGraphics.fillRect(0, height - 60 + yOffset, width, height);
			} else {
				offscreenGraphics.setClip(0, yOffset, width, height);
				offscreenGraphics.setColor(0x000000);
				offscreenGraphics.fillRect(0, yOffset, width, height);
			}
			// 闪红屏
			if (redFlashing) {
				// While the flash timer runs, the red fill is drawn on every other frame, which
				// makes it blink.
				if (redFlashTimer.getRemaining() > 0L) {
					if (flashToggle) {
						offscreenGraphics.setClip(0, 0, width, height);
						offscreenGraphics.setColor(0xff0000);
						offscreenGraphics.fillRect(0, 0, width, height);
						flashToggle = false;
					} else {
						flashToggle = true;
					}
				} else if (redFlashTimer.getRemaining() == 0L) {
					redFlashTimer.stop();
					redFlashing = false;
					if (resultAfterFlash) {
						setPhase(PHASE_RESULT);
					}
				} else if (redFlashTimer.isStopped()) {
					redFlashTimer.reset();
					redFlashTimer.start();
				}
			} else if (shaking) {
				// Each frame during a shake toggles one offset: x between 0 and -5, or y between 0
				// and -3.
				if (shakeTimer.getRemaining() > 0L) {
					if (shakeHorizontal) {
						shakeX = shakeX == 0 ? shakeX - 5 : 0;
					} else {
						shakeY = shakeY == 0 ? shakeY - 3 : 0;
					}
				} else if (shakeTimer.getRemaining() == 0L || shakeTimer.isStopped()) {
					shakeX = 0;
					shakeY = 0;
					shaking = false;
				}
			}
			// 绘制角色
			drawActors(offscreenGraphics, 0, yOffset, -startX, centerY + yOffset);

			// 绘制屏幕滤镜
			if (phase == PHASE_BATTLE && bannerTimer.getRemaining() <= 0L) {
				renderer.drawLetterbox(offscreenGraphics, 0, 0, width, height);
			}

			if (!pulseTimer.isStopped() && pulseTimer.getRemaining() == 0L) {
				pulseTimer.stop();
			}
			offscreenGraphics.setColor(0xffffff);
			renderer.drawEffect(offscreenGraphics);
			offscreenGraphics.setClip(0, yOffset, width, height);

			switch (phase) {
			case PHASE_BATTLE:
				// In the battle state, each active enemy gets a status panel: the first in slot 1,
				// and the second in slot 2, or in slot 1 when the first is gone. The hero's panel
				// sits in slot 0.
				if (hud.isActive()) {
					if (isInBattle()) {
						if (enemies[0] != null && enemies[0].isActive()) {
							battleMenu.paintStatusPanel(offscreenGraphics,
									enemies[0].getNameKey(),
									enemies[0].getPower(),
									enemies[0].getMaxPower(),
									enemies[0].getStamina(),
									enemies[0].getMaxStamina(), 0,
									yOffset, 1, 0, false);
						}
						if (enemies[1] != null && enemies[1].isActive()) {
							battleMenu.paintStatusPanel(offscreenGraphics,
									enemies[1].getNameKey(),
									enemies[1].getPower(),
									enemies[1].getMaxPower(),
									enemies[1].getStamina(),
									enemies[1].getMaxStamina(), 0,
									yOffset, enemies[0] != null && enemies[0].isActive() ? 2
											: 1, 0, false);
						}
						battleMenu.paintStatusPanel(offscreenGraphics,
								hud.getNameKey(),
								hud.getPower(),
								hud.getMaxPower(),
								hud.getStamina(),
								hud.getMaxStamina(), 0,
								yOffset, 0, 0, true);
						// Commands appear only when the hero's gauge is full. The menu slides in anew
						// once per turn, driven by firstFrame.
						if (hud.getStamina() == hud.getMaxStamina()) {
							if (firstFrame) {
								battleMenu.resetMenuOnExit();
								firstFrame = false;
							}
							if (playerTurn) {
								battleMenu.paintMenu(offscreenGraphics);
							}
						}
					} else {
						// While an action plays, the panels follow the current actor, or its
						// opponent when that opponent is attacking. The hero panel also shows the
						// charge gauge when the hero is the focus.
						BattleUnit focus = currentActor;
						if (focus.getOpponent().isAttacking()) {
							focus = focus.getOpponent();
						}
						BattleUnit other = focus.getOpponent();
						if (focus == hud) {
							battleMenu.paintStatusPanel(offscreenGraphics,
									hud.getNameKey(),
									hud.getPower(),
									hud.getMaxPower(),
									hud.getStamina(),
									hud.getMaxStamina(),
									hud.getGauge(),
									hud.getMaxGauge()
									, 0, 0, true);
							battleMenu.paintStatusPanel(offscreenGraphics,
									other.getNameKey(),
									other.getPower(),
									other.getMaxPower(),
									other.getStamina(),
									other.getMaxStamina(), 0,
									yOffset, 1, 0, false);
						} else {
							battleMenu.paintStatusPanel(offscreenGraphics,
									focus.getNameKey(),
									focus.getPower(),
									focus.getMaxPower(),
									focus.getStamina(),
									focus.getMaxStamina(), 0,
									yOffset, 1, 0, false); // paint info enemies
							battleMenu.paintStatusPanel(offscreenGraphics,
									hud.getNameKey(),
									hud.getPower(),
									hud.getMaxPower(),
									hud.getStamina(),
									hud.getMaxStamina(), 0,
									yOffset, 0, 0, true);
						}
						// The rage title jumps in three positions. With a duration of 1500, it is
						// drawn at x = width while 1400 or more remains, at centerX while 1300 or
						// more remains, and at 0 after that.
						if (bannerTimer.getRemaining() > 0L) {
							if (bannerTimer.getRemaining() >= bannerTimer.getDuration() - 100L) {
								battleMenu.paintRageTitle(offscreenGraphics, width);
							} else if (bannerTimer.getRemaining() >= bannerTimer.getDuration() - 200L) {
								battleMenu.paintRageTitle(offscreenGraphics,
										centerX);
							} else {
								battleMenu.paintRageTitle(offscreenGraphics, 0);
							}
						}
					}
				}
				break;
			case PHASE_RESULT:
				// Result stages: 0 slides the title down from y = 150 and the lines in from x =
				// 220 over 300, 1 holds for 2000, 2 slides the exp block out to the right while
				// the items slide in over 300, and 3 holds for 2000 and then leaves. In stage 0
				// with 150 of 300 left, the title is at y = 75 and the lines are at x = 110.
				switch (resultPhase) {
				case 0:
					drawTextBlock(offscreenGraphics, "战斗结束", null,
							0x00ffffff, true,
							0,
							(int) (150L * introTimer.getRemaining() / introTimer.getDuration()),
							170, 120);
					drawTextBlock(offscreenGraphics, null,
							resultLinesExp, 0x00ffffff, false,
							(int) (220L * introTimer.getRemaining() / introTimer.getDuration()),
							TextRenderer.lineHeight2, 170,
							120);
					drawTextBlock(offscreenGraphics, null,
							resultLinesLevel, 0x00ffff00, false,
							(int) (220L * introTimer.getRemaining() / introTimer.getDuration()),
							TextRenderer.lineHeight2 << 2, 170,
							120);
					// Each stage ends when introTimer runs out; the timer is then restarted with
					// the next stage's duration.
					if (introTimer.getRemaining() == 0L) {
						resultPhase++;
						introTimer.setDuration(2000L);
						introTimer.reset();
						introTimer.start();
					}
					break;
				case 1:
					drawTextBlock(offscreenGraphics, "战斗结束", resultLinesExp,
							0x00ffffff, true,
							0,
							0,
							170, 120);
					drawTextBlock(offscreenGraphics, null,
							resultLinesLevel, 0x00ffff00, true,
							0,
							TextRenderer.lineHeight2 << 2, 170,
							120);
					if (introTimer.getRemaining() == 0L) {
						resultPhase++;
						introTimer.setDuration(300L);
						introTimer.reset();
						introTimer.start();
					}
					break;
				case 2:
					drawTextBlock(offscreenGraphics, "战斗结束", resultLinesExp,
							0x00ffffff, true,
							(int) (220L * (introTimer.getDuration() - introTimer.getRemaining()) / introTimer
									.getDuration()),
							0,
							170, 120);
					drawTextBlock(offscreenGraphics, "获得物品",
							resultLinesItems, 0x000000ff, true,
							(int) (220L * introTimer.getRemaining() / introTimer.getDuration()),
							0,
							170, 120);
					drawTextBlock(offscreenGraphics, null,
							resultLinesLevel, 0x00ffff00, true,
							0,
							TextRenderer.lineHeight2 << 2, 170,
							120);
					if (introTimer.getRemaining() == 0L) {
						resultPhase++;
						introTimer.setDuration(2000L);
						introTimer.reset();
						introTimer.start();
					}
					break;
				case 3:
					drawTextBlock(offscreenGraphics, "获得物品",
							resultLinesItems, 0x00ff0000, true,
							0,
							0,
							170, 120);
					drawTextBlock(offscreenGraphics, null,
							resultLinesLevel, 0x00ffff00, true,
							0,
							TextRenderer.lineHeight2 << 2, 170,
							120);
					if (introTimer.getRemaining() == 0L) {
						// The result screen leaves through exitBattle once the final hold runs
						// out.
						exitBattle();
					}
					break;
				}
				break;
			case PHASE_FADEOUT:
				break;
			}

			// The floating banner uses the same three-position slide as the rage title and is
			// cleared when its timer runs out.
			if (floatingText != null) {
				if (messageTimer.getRemaining() > 0L) {
					if (messageTimer.getRemaining() >= messageTimer.getDuration() - 100L) {
						battleMenu.paintTitleBanner(offscreenGraphics, floatingText, width);
					} else if (messageTimer.getRemaining() >= messageTimer.getDuration() - 200L) {
						battleMenu.paintTitleBanner(offscreenGraphics, floatingText, centerX);
					} else {
						battleMenu.paintTitleBanner(offscreenGraphics, floatingText, 0);
					}
				} else {
					floatingText = null;
				}
			}

			// The buffer is copied with the shake offset; everything drawn after this goes
			// straight to the screen and does not shake.
			graphics.drawImage(offscreen, shakeX, shakeY, 0);

			// At most one overlay is drawn, chosen in this order: menu, shop, item list, skill
			// list or message, and the fee screen last.
			if (battleMenu.isMenuFlagSet()) {
				if (playerTurn) {
					battleMenu.paintMenu(graphics);
				}
			} else if (battleMenu.isShopOpen()) {
				battleMenu.paintShop(graphics, 8, 11, 3);
			} else if (battleMenu.isItemMenuOpen()) {
				battleMenu.paintItemList(graphics, 8, 11, 3);
			} else if (!battleMenu.isFeeShown()) {
				if (battleMenu.isSkillsOpen()) {
					battleMenu.paintSkillList(graphics, 8, 11, 3);
				} else {
					battleMenu.paintMessage(graphics, true);
				}
			} else {
				battleMenu.paintFee(graphics);
			}

			// The dialog box is anchored at the bottom centre, 4 pixels above the bottom edge.
			dialogBox.paint(graphics, centerX, height - 4, Graphics.HCENTER | Graphics.BOTTOM,
					iconImages);

			// The pause prompt takes precedence over a script's wait-for-key label.
			if (Startup.paused) {
				renderer.drawBoxedText(graphics, "按*键继续",
						centerX, centerY, Share.defaultFont,
						Graphics.HCENTER | Graphics.VCENTER);
			} else if (waitKeyMask != 0) {
				renderer.drawBoxedText(graphics, waitKeyLabel, centerX,
						centerY, Share.defaultFont,
						Graphics.HCENTER | Graphics.VCENTER);
			}
		} catch (Throwable e) {
			game.reportError(e, "FightCanvas.paint(g)", 1);
		}
	}

	/**
	 * 触发震动
	 * 
	 * @param horizontal 是否水平震动
	 */
	public final void startShake(boolean horizontal) {
		// Both offsets start at 0; paint toggles one of them each frame until shakeTimer runs out.
		this.shakeHorizontal = horizontal;
		shakeTimer.reset();
		shakeTimer.start();
		shakeX = 0;
		shakeY = 0;
		shaking = true;
	}

	/**
	 * 触发闪屏
	 * 
	 * @param resultAfter 闪屏结束后是否进入结算
	 * @param duration 持续时间
	 */
	public final void startFlash(boolean resultAfter, long duration) {
		// A duration of 0 or less keeps the previous duration. While raging the duration is
		// tripled, so 200 becomes 600.
		if (duration > 0L) {
			if (isRaging()) {
				duration *= 3L;
			}
			redFlashTimer.setDuration(duration);
		}
		redFlashTimer.reset();
		redFlashTimer.start();
		redFlashing = true;
		this.resultAfterFlash = resultAfter;
	}

	public final void keyReleased(int mask, int keyCode) {
		KeyInput.release(keyCode);
	}

	/**
	 * 按键按下
	 * 
	 * @param key 按键掩码
	 * @param code 键码
	 */
	public final void keyPressed(int key, int code) {
		// KeyInput records every press, even the ones ignored below.
		KeyInput.press(code);
		if (key != 0) {
			if (Startup.paused) {
				// Only key 32768, the '*' bit in the waitForKey map, ends the pause.
				if (key == 32768) {
					Startup.paused = false;
					// pause stopped the units' animations; they play on from where they were.
					for (int i1 = 0; i1 < actors.length; i1++) {
						if (actors[i1] != null) {
							actors[i1].getAnimator().play();
						}
					}
				}
			} else {
				// Drops the key when no wait is set, event808 is unmarked, the dialog is idle,
				// there is no RPG scene, and either event809 is nonzero or event803 is not 1.
				if (waitKeyMask == 0 && isEvent808Unmarked()
						&& !dialogBox.isBusy() && noRpg
						&& (gameState.eval("event809") != 0L
						|| gameState.eval("event803") != 1L)) {
					return;
				}
				// A key in the wait mask clears the wait and is then taken as input; any other key
				// is dropped while a wait is set.
				if ((waitKeyMask & key) != 0) {
					waitKeyMask = 0;
				}
				if (waitKeyMask == 0) {
					pendingKey = key;
					keyPending = true;
				}
			}
		}
	}

	public final boolean isEvent808Unmarked() {
		if (gameState.eval("event808") == 0L) {
			return true;
		} else {
			return false;
		}
	}

	public final void processKey(int keyMask) {
		// Each stored key is handled once, even if several updates run before the next press.
		if (keyPending) {
			keyPending = false;
			if (dialogBox.isBusy()) {
				// While a dialog is showing, only game action 1 advances it and other keys are
				// lost.
				if (game.getGameAction(keyMask) == 1) {
					dialogBox.advance();
				}
			} else if (!battleMenu.isFeeShown()) {
				if (battleMenu.isShopOpen()) {
					battleMenu.handleShopInput(game.getGameAction(keyMask),
							hud);
				} else if (battleMenu.isItemMenuOpen()) {
					battleMenu.handleItemInput(game.getGameAction(keyMask),
							hud);
				} else if (battleMenu.isSkillsOpen()) {
					battleMenu.handleKeys(keyMask, game
							.getGameAction(keyMask));
				} else {
					if (phase == PHASE_BATTLE) {
						// Raw masks map to the number keys, as in the waitForKey map: '0' opens
						// skills, '1' to '6' use quick slots 0 to 5, '7' the shop, '8' the item
						// list and '9' escapes. Every one except the quick slots needs the battle
						// state and a full stamina gauge.
						switch (keyMask) {
						case 32:
							if (isInBattle() && hud.getStamina() == hud.getMaxStamina()) {
								battleMenu.resetMenuState();
								battleMenu.openSkills();
							}
							break;
						case 64:
							this.useQuickSlot(0);
							break;
						case 128:
							this.useQuickSlot(1);
							break;
						case 256:
							this.useQuickSlot(2);
							break;
						case 512:
							this.useQuickSlot(3);
							break;
						case 1024:
							this.useQuickSlot(4);
							break;
						case 2048:
							this.useQuickSlot(5);
							break;
						case 4096:
							if (isInBattle() && hud.getStamina() == hud.getMaxStamina()) {
								battleMenu.resetMenuState();
								battleMenu.openShop();
								battleMenu.resetMenuOnExit();
							}
							break;
						case 8192:
							if (isInBattle() && hud.getStamina() == hud.getMaxStamina()) {
								battleMenu.resetMenuState();
								battleMenu.refreshInventory();
							}
							break;
						case 16384:
							if (isInBattle() && hud.getStamina() == hud.getMaxStamina()) {
								battleMenu.resetMenuState();
								// A successful escape writes the hero's battle power back as HP
								// and leaves. A failed one empties the stamina gauge, so the hero
								// has to recharge before acting.
								if (GameUtil.chance(escapeRate,
										100)) {
									player.setHp(hud
											.getPower());
									exitBattle();
								} else {
									hud.setStamina(0);
									showMenuText("逃跑失败");
								}
							}
							break;
						default:
							if (isInBattle()) {
								int action;
								// Other keys are read as game actions; 131072 matches the
								// shoft_left bit in the waitForKey map.
								switch (action = game
										.getGameAction(keyMask)) {
								case 1:
								case 131072:
									// Confirm only works on the hero's turn with a full gauge. The
									// camera moves back to the hero before the chosen tab runs.
									if (isInBattle() && hud.getStamina() == hud.getMaxStamina()
											&& playerTurn) {
										scrollTo(hud.getDrawX());
										handleMenuChoice();
									}
									break;
								case 2:
									if (!playerTurn) {
										if (enemies[0] != null && enemies[0].isActive()) {
											hud.setOpponent(enemies[0]);
										}
										scrollTo(hud.getOpponent()
												.getDrawX());
									} else {
										battleMenu.prevMenuTab();
									}
									break;
								case 4:
									if (!playerTurn) {
										if (enemies[1] != null && enemies[1].isActive()) {
											hud.setOpponent(enemies[1]);
										}
										scrollTo(hud.getOpponent()
												.getDrawX());
									} else {
										battleMenu.nextMenuTab();
									}
									break;
								case 8:
									// Action 8 switches to target choice and moves the camera to
									// the target, and action 16 switches back to the menu.
									playerTurn = false;
									scrollTo(hud.getOpponent()
											.getDrawX());
									break;
								case 16:
									playerTurn = true;
									scrollTo(hud.getDrawX());
									break;
								}
							}
						}
					}
				}
			}
		}
	}

	public final boolean tryMarkEvent809() {
		// Marks event809 only once the hero reports the tutorial finished.
		if (hud.hasFinishedTutorial()) {
			gameState.eval("event809=1");
			return true;
		}
		return false;
	}

	/**
	 * A negative slot value is empty. Skill 0 is used without checks. Other skills need a 4-part
	 * requirement list: one of the first three items owned with a count above 0, or the fourth
	 * not owned.
	 */
	private void useQuickSlot(int slot) {
		byte[] slots;
		byte itemId;
		// Reads the skill id stored in this hotkey slot.
		if ((itemId = (slots = player.getHotkeys())[slot]) >= 0) {
			if (itemId != 0) {
				Inventory bag = player.getBag();
				// The requirement list comes from the skill's comma-separated animation string.
				// With "a,b,c,d", the skill is used if a, b or c has a count above 0, or if d is
				// not in the bag. Lists of any other length never use the skill.
				String[] names = GameUtil.split(hud.getSlotSkill(itemId).animation, ",");
				if (names.length == 4) {
					if (bag.findByName(names[0]) != null && bag.findByName(names[0]).getCount() > 0) {
						hud.useSlotSkill(itemId);
						return;
					}
					if (bag.findByName(names[1]) != null && bag.findByName(names[1]).getCount() > 0) {
						hud.useSlotSkill(itemId);
						return;
					}
					if (bag.findByName(names[2]) != null && bag.findByName(names[2]).getCount() > 0) {
						hud.useSlotSkill(itemId);
						return;
					}
					if (bag.findByName(names[3]) == null) {
						hud.useSlotSkill(itemId);
						return;
					}
				}
			} else {
				hud.useSlotSkill(itemId);
			}
		}
	}

	private void handleMenuChoice() {
		// The cases follow the menu labels: 0 招式, 1 商城, 2 物品, 3 逃跑.
		switch (battleMenu.getMenuTab()) {
		case 0:
			battleMenu.resetMenuState();
			battleMenu.openSkills();
			break;
		case 1:
			battleMenu.resetMenuState();
			battleMenu.openShop();
			battleMenu.resetMenuOnExit();
			break;
		case 2:
			battleMenu.resetMenuState();
			battleMenu.refreshInventory();
			break;
		case 3:
			battleMenu.resetMenuState();
			if (GameUtil.chance(escapeRate, 100)) {
				player.setHp(hud.getPower());
				exitBattle();
			} else {
				hud.setStamina(0);
				showMenuText("逃跑失败");
			}
			break;
		case 4:
			battleMenu.resetMenuState();
			if (GameUtil.chance(escapeRate, 100)) {
				player.setHp(hud.getPower());
				exitBattle();
			} else {
				hud.setStamina(0);
				showMenuText("逃跑失败");
			}
			break;
		}
	}

	/**
	 * 使用背包中第一个找到的物品
	 * 
	 * @param useText 以逗号分隔的物品名
	 * @return boolean
	 */
	public final boolean applySkillUse(String useText) {
		// Tries the names in order. The first owned item loses one of its count, floored
		// at 0, unless fee 5 is set. It returns true even when nothing was found.
		Inventory bag = player.getBag();
		// A null text, or the literal "null", uses nothing.
		if (useText != null && !useText.equals("null")) {
			String[] names = GameUtil.split(useText, ",");
			for (int i1 = 0; i1 < names.length; i1++) {
				if (bag.findByName(names[i1]) != null) {
					Item item;
					// Example: a count of 3 becomes 2, or stays 3 while fee 5 is set; a count of 0
					// stays 0.
					int level = (item = bag.findByName(names[i1])).getCount();
					if (!Share.isFee(5)) {
						level--;
					}
					if (level < 0) {
						item.setCount(0);
					} else {
						item.setCount(level);
					}
					System.out.println("灵力值" + item.getCount());
					System.out.println("名字" + item.id);

					item.applyUse(hud);
					// Keeps the used item's bonuses in playerHp and playerMp for callers to read.
					playerHp = item.getMaxStaminaBonus();
					playerMp = item.getSpeedBonus();

					return true;

				} else {
					// A name not in the bag resets both values before the next name is tried.
					playerHp = 0;
					playerMp = 0;
				}
			}
		}
		return true;
	}

	public final void hitEnemies(int value) {
		// The hero attacks each present enemy with the same value.
		for (int i2 = 0; i2 < enemies.length; i2++) {
			if (enemies[i2] != null) {
				hud.attack(value, enemies[i2]);
			}
		}
	}

	/**
	 * 退出此界面.
	 */
	public final void exitBattle() {
		// Without an RPG scene a new FastSwitchCanvas is shown; otherwise control returns to the
		// RPG scene.
		if (rpg == null) {
			game.setScene(new FastSwitchCanvas(null, false));
		} else {
			game.setScene(rpg);
		}
	}

	// @Override
	public final void update() {
		try {
			// KeyInput is updated even while paused; the rest of the update waits for the pause to
			// end.
			KeyInput.update();
			if (Startup.paused) {
				return;
			}

			processKey(pendingKey);
			renderer.stepFade();
			renderer.updateFilter();

			// The full battle step runs only when no wait, overlay or dialog is active: scripts,
			// then actor updates and sorting, then the rage drain.
			if (!Startup.paused && waitKeyMask == 0 && !battleMenu.isFeeShown()
					&& !battleMenu.isShopOpen() && !battleMenu.isSkillsOpen() && !battleMenu.isMenuFlagSet()
					&& !battleMenu.isItemMenuOpen() && !dialogBox.isBusy()) {
				processScripts();
				// sort actors if no effects active
				if (bannerTimer.getRemaining() == 0L && scriptQueue.size() == 0) {
					sortActors();
				}
				if (isRaging() && bannerTimer.getRemaining() == 0L
						&& !dialogBox.isBusy()) {

					BattleUnit focus = currentActor;
					// After the hero acts, charge drains by 10 per update and the rage lasts
					// until it reaches 0. After an enemy acts, the rage ends at once.
					if (focus == hud) {
						// After the hero acts, each update drains 10 of the gauge, so a gauge of
						// 30 ends the rage after three updates. After an enemy acts, the rage ends
						// at once and one charge step is drained.
						hud.drainGauge(10);
						if (hud.getGauge() == 0) {
							setRaging(false);
						}
					} else {
						setRaging(false);
						hud.drainGauge(hud.getChargeStep());
					}
				}
			} else if (!Startup.paused && waitKeyMask == 0 && !battleMenu.isShopOpen()
					&& battleMenu.isSkillsOpen() && !battleMenu.isMenuFlagSet() && !battleMenu.isItemMenuOpen()
					&& !dialogBox.isBusy()) {
				processScripts();
			} else if (battleMenu.waitingForScript && scriptQueue.size() > 0) {
				processScripts();
				if (scriptQueue.size() == 0) {
					battleMenu.waitingForScript = false;
				}
			} else if (battleMenu.isFeeShown()) {
				if (scriptQueue.size() > 0) {
					processScripts();
				}
			}
			// Camera easing and the repaint happen on every update, even while menus block the
			// battle logic.
			updateScroll();
			game.repaint();
			game.serviceRepaints();
		} catch (Throwable e) {
			game.reportError(e, "FightCanvas.update()", 1);
		}
	}

	// @Override
	public final Animator lookupEntity(String poolAlias) {
		// No named entities are looked up in battle, so every alias gives null.
		return null;
	}

	// @Override
	public final ActionData getBasicSkillAlias() {
		return hud.getBasicSkill();
	}

	/**
	 * 移动摄像头
	 * 
	 * @param target 目标位置
	 * @param speed 每次移动的距离
	 * @return 是否已到达目标
	 */
	public final boolean scrollTowards(int target, int speed) {
		int startXPos = getScroll();
		// While the hero uses a skill other than the basic one and the camera is right of the
		// target, the target moves half the hero's width to the right.
		if (currentActor == hud&&currentActor.getCurrentAttack() != hud.getBasicSkill()) {
			if (startXPos > target) {
				target += hud.width / 2;
			}
		}
		// A negative speed leaves the camera still. Each move is capped by both speed and
		// cfgBattleCameraMaxSpeed and never passes the target.
		if (speed >= 0) {
			if (startXPos < target) {
				setScroll(Math.min(startXPos + Math.min(speed, Share.cfgBattleCameraMaxSpeed), target));
			} else if (startXPos > target) {
				setScroll(Math.max(startXPos - Math.min(speed, Share.cfgBattleCameraMaxSpeed), target));
			}
		}
		// Arrival is judged from the position read before this call's move, so true comes on the
		// call after the camera reaches the target.
		if (startXPos == target) {
			return true;
		}
		return false;
	}

	public final BattleMenu getMenu() {
		return battleMenu;
	}

	/**
	 * 移动摄像头
	 * 
	 * @param scrollX int
	 */
	public final void scrollTo(int scrollX) {
		// Ignored while the hero is acting. Otherwise the camera eases to scrollX over 3 updates
		// in updateScroll.
		if (currentActor != hud) {
			scrollDelta = scrollX - getScroll();
			scrollSteps = 3;
		}
	}

	/**
	 * 重置摄像头
	 */
	public final void centerOnHero() {
		// Jumps the camera to the hero and cancels any easing.
		setScroll(hud.getPosX());
	}

	/**
	 * 设定摄像头的绝对位置
	 * 
	 * @param scroll 绝对位置
	 */
	public final void setScroll(int scroll) {
		// Cancels any easing so updateScroll does not move the camera afterwards.
		scrollSteps = 0;
		scrollX = scroll;
	}

	public final int getScroll() {
		return scrollX;
	}

	/**
	 * 设置当前行动单位
	 * 
	 * @param activeUnit BattleUnit
	 */
	public final void setActor(BattleUnit activeUnit) {
		currentActor = activeUnit;
	}

	public final BattleUnit getActor() {
		return currentActor;
	}

	public final void startPulse() {
		// Restarts the pulse only when it is stopped, so a running pulse is not extended.
		if (pulseTimer.isStopped()) {
			pulseTimer.reset();
			pulseTimer.start();
		}
	}

	public final void restartBanner() {
		bannerTimer.reset();
		bannerTimer.start();
	}

	/**
	 * 是否处于可行动的空闲状态
	 * 
	 * @return boolean
	 */
	public final boolean isIdle() {
		// Uses the same conditions under which update sorts and updates units, plus the battle
		// phase and an empty script queue.
		if (phase == PHASE_BATTLE && !battleMenu.isFeeShown() && !battleMenu.isShopOpen()
				&& !battleMenu.isSkillsOpen() && !Startup.paused && !battleMenu.isMenuFlagSet()
				&& !battleMenu.isItemMenuOpen() && !dialogBox.isBusy()
				&& bannerTimer.getRemaining() == 0L && scriptQueue.size() == 0) {
			return true;
		}
		return false;
	}

	/**
	 * 所有怪物都死掉。
	 * 
	 * @return boolean
	 */
	public final boolean allEnemiesDead() {
		// Empty slots and dying enemies both count as dead, so two null slots give true.
		if ((enemies[0] != null && !enemies[0].isDying())
				|| (enemies[1] != null && !enemies[1].isDying())) {
			return false;
		}
		return true;
	}

	public final void setInBattle(boolean value) {
		// Acts only when the value changes. Entering the battle state picks the defeat fade-out,
		// the result screen or a reset for the next turn. Leaving it closes every menu and sets
		// firstFrame so the menu slides in again.
		if (inBattle != value) {
			inBattle = value;
			if (value) {
				// Defeat is checked before victory, so if both sides are dying the fade-out wins,
				// unless battleDone is set.
				if (hud.isDying() && !battleDone) {
					onHeroDefeated();
				} else if (allEnemiesDead()) {
					setRaging(false);
					enemies[0] = null;
					enemies[1] = null;
					setPhase(PHASE_RESULT);
				} else {
					clearBattleState();
				}
			} else {
				battleMenu.resetMenuState();
				battleMenu.closeSkills();
				battleMenu.closeShop();
				battleMenu.closeItemMenu();
				battleMenu.resetMenuX();
				firstFrame = true;
			}
		}
	}

	// @Override
	public final void onHeroDefeated() {
		// Defeat goes straight to the fade-out phase; setPhase decides where the game goes next.
		setPhase(PHASE_FADEOUT);
	}

	private void clearBattleState() {
		// Resets every unit for the next turn and drops dying enemies from both enemies and
		// actors.
		centerOnHero();
		setActor(null);
		setRaging(false);
		playerHp = 0;
		playerMp = 0;
		hud.drainGauge(hud.getChargeStep());
		playerTurn = true;
		for (int i1 = 0; i1 < actors.length; i1++) {
			if (actors[i1] != null) {
				actors[i1].resetState();
				if (actors[i1].isDying() && actors[i1] instanceof EnemyUnit) {
					if (enemies[0] == actors[i1]) {
						enemies[0] = null;
					} else if (enemies[1] == actors[i1]) {
						enemies[1] = null;
					}
					actors[i1] = null;
				}
			}
		}
		// The hero must still have an opponent here. If that opponent is dying, the first enemy
		// left becomes the new target.
		if (hud.getOpponent().isDying()) {
			if (enemies[0] != null) {
				hud.setOpponent(enemies[0]);
			} else if (enemies[1] != null) {
				hud.setOpponent(enemies[1]);
			}
		}
	}

	/**
	 * 判断是否进入战斗.
	 * 
	 * @return boolean
	 */
	public final boolean isInBattle() {
		return inBattle;
	}

	public final void addExp(int value) {
		expGained += value;
	}

	public final void addGold(int value) {
		goldGained += value;
	}

	public final void addReward(Item item) {
		// Null items are ignored.
		if (item != null) {
			rewards.addElement(item);
		}
	}

	public final void showFloatingText(String text) {
		// The two listed names never get a banner.
		if (text.equals("普通攻击") || text.equals("闪避")) {
			return;
		}
		floatingText = text;
		messageTimer.reset();
		messageTimer.start();
	}

	public final void showMenuText(String text) {
		// Menu messages are drawn by the battle menu, not by the floating banner.
		battleMenu.showMessage(text);
	}

	public final RolePlayingCanvas getRpg() {
		return rpg;
	}

	private void setPhase(int newPhase) {
		phase = newPhase;
		switch (newPhase) {
		// Without an RPG scene the result phase leaves at once and no rewards are granted.
		case PHASE_RESULT:
			if (rpg == null) {
				game.setScene(new FastSwitchCanvas(null, false));
				return;
			}
			player.getSprite().stop();
			player.setHp(hud.getPower());
			// Fee 1 multiplies by 8 and takes precedence over fee 0, which multiplies by 4. For
			// example, 50 gold with only fee 0 set gives 200.
			goldGained = Share.isFee(1) ? goldGained * 8
					: Share.isFee(0) ? goldGained * 4 : goldGained;
			expGained = Share.isFee(1) ? expGained * 8
					: Share.isFee(0) ? expGained * 4 : expGained;
			player.addGold(goldGained);
			player.addExp(expGained);
			player.getBag().addAll(rewards);

			String expInfo = "获得阅历  " + expGained;
			if (goldGained > 0) {
				expInfo += "\n获得金钱  " + goldGained;
			}
			resultLinesExp = GameUtil.split(expInfo, "\n");

			expInfo = "";
			if (rewards.size() > 0) {
				// Rewards are listed two per line. Three items give "A  B" and then "C", with the
				// colour taken from PALETTE by each item's colorIndex.
				for (int i2 = 0; i2 < rewards.size(); i2 += 2) {
					expInfo = expInfo + "<"
							+ Share.PALETTE[((Item) rewards
									.elementAt(i2)).colorIndex]
							+ ">"
							+ ((Item) rewards.elementAt(i2)).id
							+ "</>  ";
					if (i2 + 1 < rewards.size()) {
						expInfo = expInfo + "<"
								+ Share.PALETTE[((Item) rewards
										.elementAt(i2 + 1)).colorIndex]
								+ ">"
								+ ((Item) rewards
										.elementAt(i2 + 1)).id
								+ "</>\n";
					}
				}
			}
			resultLinesItems = GameUtil.split(expInfo, "\n");

			// Without a level-up, the text shows either the level-40 cap, unless fee 13 is set, or
			// the exp still needed for the next level.
			if (startLevel == player.getLevel()) {
				if (player.getLevel() >= 40 && !Share.isFee(13)) {
					expInfo = "你已经达到等级极限！\n如想有所突破";
				} else {
					expInfo = "升级还剩阅历 " + (player.getNextLevelExp() - player.getExp());
				}
			} else {
				expInfo = "你的等级提升了！\n你获得了25点修为值！\n请到修为界面查看！";
			}
			// Fee 104 is set the first time the hero is at level 40 or above.
			if (player.getLevel() >= 40 && !Share.isFee(104)) {
				Share.setFee(104);
			}
			resultLinesLevel = GameUtil.split(expInfo, "\n");

			Layout.font.getHeight();
			Share.defaultFont.getHeight();
			// Starts fade mode 1 and result stage 0, which lasts 300.
			renderer.startFade(1, null);
			introTimer.setDuration(300L);
			introTimer.reset();
			introTimer.start();
			resultPhase = 0;
			break;
		case PHASE_FADEOUT:
			// A pending goToMenu request takes precedence and is cleared. Otherwise the game
			// leaves through exitBattle without an RPG scene, or through FastSwitchCanvas(2) with
			// one.
			if (RolePlayingCanvas.goToMenu) {
				exitBattle();
				RolePlayingCanvas.goToMenu = false;
				return;
			} else {
				player.getSprite().stop();
				if (rpg == null) {
					exitBattle();
					return;
				}
				game.setScene(new FastSwitchCanvas(2));
				return;
			}
		}
	}

	private void processScripts() {
		// Nothing is drained while a wait is counting down or a script block is open.
		if (scriptWaitTimer.getRemaining() <= 0L && !inScriptBlock) {
			while (scriptQueue.size() > 0) {
				String command;
				Object[] entry = (Object[]) scriptQueue.firstElement();
				String scriptName = Share.extractName(command = (String) entry[0]);
				scriptQueue.removeElementAt(0);
				// script.wait and script.break stop the drain when their conditions hold, and wait
				// also sets the wait timer to its evaluated first parameter. When their conditions
				// fail they are dropped and the drain goes on.
				if (command.startsWith("script")
						&& (scriptName.equals("wait") || scriptName.equals("break"))) {
					if (!checkConditions(Share.parseBracketParams(command))) {
						continue;
					}
					if (scriptName.equals("wait")) {
						scriptWaitTimer
								.setDuration((int) gameState
										.eval(Share.parseParams(command)[0]));
						scriptWaitTimer.reset();
						scriptWaitTimer.start();
					}
					break;
				}
				// Every other command runs with the host it was queued with.
				runScript(command, entry[1]);
			}
		}
	}

	/**
	 * Updates every actor, then insertion-sorts them by hasPriorityOver, nulls last. The
	 * draw order follows this array.
	 */
	private void sortActors() {
		for (int i1 = 0; i1 < actors.length; i1++) {
			if (actors[i1] != null) {
				actors[i1].update();
			}
		}
		for (int i1 = 1; i1 < actors.length; i1++) {
			for (int i2 = i1; i2 > 0; i2--) {
				BattleUnit a1 = actors[i2 - 1];
				BattleUnit a2 = actors[i2];
				// A null slot always moves back, and a unit with priority moves after its
				// neighbour, so it is drawn later and on top. With three slots, at most three
				// passes run.
				if (a1 == null || a1.hasPriorityOver(a2)) {
					BattleUnit tmp = a1;
					actors[i2 - 1] = a2;
					actors[i2] = tmp;
				}
			}
		}
	}

	private void updateScroll() {
		if (scrollSteps > 0) {
			if (scrollSteps > 1) {
				// The first two steps each move 60% of the remaining distance and the last step
				// moves the rest. A distance of 100 goes 60, then 24, then 16.
				int step = scrollDelta * 6 / 10;
				scrollDelta -= step;
				scrollX += step;
			} else {
				scrollX += scrollDelta;
			}
			scrollSteps--;
		}
	}

	/**
	 * 绘制所有角色
	 * 
	 * @param graphics Graphics
	 * @param x int
	 * @param y int
	 * @param offsetX 水平偏移
	 * @param viewY int
	 */
	private void drawActors(Graphics graphics, int x, int y, int offsetX, int viewY) {
		for (int i5 = 0; i5 < actors.length; i5++) {
			if (actors[i5] != null) {
				int drawX = actors[i5].getDrawX();
				int drawY = actors[i5].getDrawY();
				// Screen x is centerX + unit x - camera x. With centerX 120, unit x 200 and camera
				// 150, the unit is drawn at 170.
				int screenX = centerX + drawX + offsetX;
				actors[i5].paint(graphics, screenX, drawY, 0, 0, width, height);
				actors[i5].renderFloatTexts(graphics, screenX, drawY, battleMenu);
			}
		}
		// Target markers are drawn in a second pass, so they stay above every unit, 30 pixels over
		// the target.
		for (int i5 = 0; i5 < actors.length; i5++) {
			if (actors[i5] != null) {
				int drawX = actors[i5].getDrawX();
				int drawY = actors[i5].getDrawY();
				int screenX = centerX + drawX + offsetX;
				// 目标标记
				if (phase == PHASE_BATTLE && isInBattle()
						&& (actors[i5] == hud.getOpponent()) && hud.isActive()) {
					battleMenu.paintTargetMarker(graphics, screenX, drawY - 30);
				}
			}
		}
	}

	/**
	 * 检测剧情条件.
	 * 
	 * @param conds 条件列表
	 * @return boolean
	 */
	public final boolean checkConditions(String[] conds) {
		for (int i1 = 0; i1 < conds.length; i1++) {
			// Trims each entry in place and skips empty ones.
			conds[i1] = conds[i1].trim();
			if (conds[i1].length() > 0) {
				// eventMarked needs a nonzero flag, and !eventMarked fails only when the flag is
				// exactly 1. Any other non-empty entry fails the whole check.
				if (conds[i1].startsWith("eventMarked")) {
					if (gameState
							.eval("event"
									+ Share
											.parseOptions(conds[i1])[0]) == 0L) {
						return false;
					}
				} else if (conds[i1].startsWith("!eventMarked")) {
					if (gameState
							.eval("event"
									+ Share
											.parseOptions(conds[i1])[0]) == 1L) {
						return false;
					}
				} else {
					return false;
				}
			}
		}
		return true;
	}

	/**
	 * 执行自定义剧情.
	 * 
	 * @param script 剧情脚本
	 * @param host 脚本的宿主
	 */
	public final void runScript(Object script, Object host) {
		String scriptString;
		if (script != null
				&& (scriptString = ((String) script).trim()).length() > 0) {
			// A trailing semicolon is dropped before the commands are split.
			if (scriptString.endsWith(";")) {
				scriptString = scriptString.substring(0, scriptString
						.length() - 1);
			}
			String[] cmds = Share.splitSemicolon(scriptString);
			for (int i1 = 0; i1 < cmds.length; i1++) {
				int runAnyway = 0;
				cmds[i1] = cmds[i1].trim();
				String scriptName = Share.extractName(cmds[i1]);

				// openScriptList runs even inside a block; closeScriptList ends the block and is
				// not queued.
				if (cmds[i1].startsWith("script")) {
					if (scriptName.equals("openScriptList")) {
						inScriptBlock = true;
						scriptListOpen = true;
						runAnyway = 1;
					} else if (scriptName.equals("closeScriptList")) {
						inScriptBlock = false;
						scriptListOpen = false;
						DebugLog.logMessage(100, cmds[i1]);
						continue;
					}
				}
				// Outside a block, or for openScriptList itself, the command runs now if its
				// bracket conditions hold.
				if (!inScriptBlock || runAnyway != 0) {
					String[] ss1 = Share.parseParams(cmds[i1]);

					DebugLog.logMessage(100, cmds[i1]);
					if (!checkConditions(Share.parseBracketParams(cmds[i1]))) {
						continue;
					}
					if (cmds[i1].startsWith("dialogBox")) {
						if (scriptName.equals("setPlace")) {
							dialogBox
									.setAnchor((int) gameState.eval(ss1[0]),
											(int) gameState
													.eval(ss1[1]),
											(int) gameState
													.eval(ss1[2]),
											(int) gameState
													.eval(ss1[3]));
						} else if (scriptName.equals("showDialogBox")) {
							dialogBox.setMirrored(ss1[0].equals("type_right"));
							dialogBox.setText(ss1[1]);
							// With two parameters the box has no portrait, with three it uses a
							// clip from the simon portrait, and with four or more it uses an npc
							// portrait clip.
							if (ss1.length < 3) {
								dialogBox.setActive(false);
							} else if (ss1.length == 3) {
								dialogBox.setPortrait(simonPortrait
										.findClip(ss1[2]));
								dialogBox.setActive(true);
							} else {
								// With 4 or more params, the third is an npc portrait id and must
								// be loaded in loadStep.
								dialogBox.setPortrait(npcPortraits[(int) gameState
										.eval(ss1[2])].findClip(ss1[3]));
								dialogBox.setActive(true);
							}
							dialogBox.setRevealing(true);
							// The hero's sprite stops while a dialog shows.
							player.getSprite().stop();
						}
					} else if (cmds[i1].startsWith("script")) {
						// load caches a file's lines. include then runs one line, picked by its
						// evaluated second parameter, from the cache or straight from the file,
						// with the same host.
						if (scriptName.equals("load")) {
							try {
								scriptCache
										.put(
												ss1[0],
												TextResource
														.readLines("/"
																+ ss1[0]
																+ ".str"));
							} catch (IOException e) {
								game.reportError(e,
										"RolePlayingCanvas.parse(script,host)",
										1);
							}
						} else if (scriptName.equals("include")) {
							try {
								Object cached;
								if ((cached = scriptCache.get(ss1[0])) == null) {
									runScript(TextResource
											.readLine("/"
													+ ss1[0]
													+ ".str",
													(int) gameState
															.eval(ss1[1])),
											host);
								} else {
									runScript(((String[]) cached)[(int) gameState
											.eval(ss1[1])], host);
								}
							} catch (IOException e) {
								game.reportError(e,
										"RolePlayingCanvas.parse(script,host)",
										1);
							}
						} else if (scriptName.equals("openScriptList")) {
							scriptListOpen = false;
						}
					} else if (cmds[i1].startsWith("game")) {

						// 剧情标记
						if (scriptName.equals("markEvent")) {
							gameState.eval("event" + ss1[0] + "=1");

							// 收回标记
						} else if (scriptName.equals("unmarkEvent")) {
							gameState.eval("event" + ss1[0] + "=0");

							// 等待按键
						} else if (scriptName.equals("waitForKey")) {
							// Stores the label shown while waiting and builds the wait mask from
							// '|'-separated key names.
							String[] keys = GameUtil.split(ss1[0],
									"|");
							waitKeyLabel = ss1[1];
							// Maps key names to the same bits as keyPressed. Unknown names add
							// nothing, and an empty mask means no wait.
							waitKeyMask = 0;
							for (int i3 = 0; i3 < keys.length; i3++) {
								if (keys[i3].equals("0")) {
									waitKeyMask |= 32;
								} else if (keys[i3].equals("1")) {
									waitKeyMask |= 64;
								} else if (keys[i3].equals("2")) {
									waitKeyMask |= 128;
								} else if (keys[i3].equals("3")) {
									waitKeyMask |= 256;
								} else if (keys[i3].equals("4")) {
									waitKeyMask |= 512;
								} else if (keys[i3].equals("5")) {
									waitKeyMask |= 1024;
								} else if (keys[i3].equals("6")) {
									waitKeyMask |= 2048;
								} else if (keys[i3].equals("7")) {
									waitKeyMask |= 4096;
								} else if (keys[i3].equals("8")) {
									waitKeyMask |= 8192;
								} else if (keys[i3].equals("9")) {
									waitKeyMask |= 16384;
								} else if (keys[i3].equals("*")) {
									waitKeyMask |= 32768;
								} else if (keys[i3].equals("#")) {
									waitKeyMask |= 65536;
								} else if (keys[i3].equals("left")) {
									waitKeyMask |= 8;
								} else if (keys[i3].equals("right")) {
									waitKeyMask |= 16;
								} else if (keys[i3].equals("up")) {
									waitKeyMask |= 2;
								} else if (keys[i3].equals("down")) {
									waitKeyMask |= 4;
								} else if (keys[i3].equals("fire")) {
									waitKeyMask |= 1;
								} else if (keys[i3].equals("shoft_right")) {
									waitKeyMask |= 262144;
								} else if (keys[i3].equals("shoft_left")) {
									waitKeyMask |= 131072;
								}
							}
						}
					} else if (cmds[i1].startsWith("player")) {
						// call player.addGold script

						if (scriptName.equals("addGold")) {
							player
									.addGold(Integer
											.parseInt(ss1[0]));
						}
					} else if (cmds[i1].startsWith("system")) {
						// system commands drive the battle menu and set or clear fee flags.
						if (scriptName.equals("showFee")) {
							battleMenu
									.showFee(Integer
											.parseInt(ss1[0]));
						} else if (scriptName.equals("hideFee")) {
							battleMenu.hideFee();
						} else if (scriptName.equals("showInfo")) {
							battleMenu.showMessage(ss1[0]);
							// showInfo shows a message for the evaluated duration in its second
							// parameter.
							battleMenu.timer
									.setDuration(gameState.eval(ss1[1]));
							battleMenu.timer.reset();
							battleMenu.timer.start();
						} else if (scriptName.equals("hideMenu")) {
							battleMenu.resetMenuState();
							battleMenu.closeSkills();
							battleMenu.closeShop();
							battleMenu.closeItemMenu();
							battleMenu.resetMenuX();
						} else if (scriptName.equals("markFee")) {
							Share.setFee(Integer
									.parseInt(ss1[0]));
						} else if (scriptName.equals("unmarkFee")) {
							Share.clearFee(Integer
									.parseInt(ss1[0]));
						}
					} else if (cmds[i1].startsWith("midi")) {
					}
				} else {
					// Inside an open block the command is queued with its host.
					if (!scriptListOpen) {
						DebugLog.logMessage(100, "<< " + cmds[i1]); // '<<' script's content.
						scriptQueue.addElement(new Object[] { cmds[i1], host });
					}
				}
			}
		}
	}

	// @Override
	public final void suspendGame() {
		game.suspend();
	}

	// @Override
	public final void resumeGame() {
		game.resume();
	}

	// @Override
	public final void pause() {
		// Clears the key state and stops every unit's animation; keyPressed plays them again when
		// '*' resumes.
		KeyInput.clear();
		KeyInput.reset();
		for (int i1 = 0; i1 < actors.length; i1++) {
			if (actors[i1] != null) {
				actors[i1].getAnimator().stop();
			}
		}
		// While the fee screen is shown, the game is not marked as paused.
		if (!battleMenu.isFeeShown()) {
			Startup.paused = true;
		}
	}

	public final boolean isRaging() {
		return raging;
	}

	/**
	 * 暴怒状态.
	 * 
	 * @param state boolean
	 */
	public final void setRaging(boolean state) {
		raging = state;
	}
}
