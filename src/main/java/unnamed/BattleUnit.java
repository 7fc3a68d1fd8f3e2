/*
 * Runs one combatant in a side-view battle: it queues attacks, walks to its opponent, plays attack
 * clips, takes damage and walks back home. tryAddAttack queues an attack, takes the BattleCanvas
 * actor role and sets state 1, so each update calls moveTowardTarget. On arrival updateState calls
 * startNextAttack, which plays the attack clip with this unit as its listener. Scripts on the
 * clip's frames, run by runScript, call performAttack and the opponent's switchState. When the
 * clip ends, clipEnded settles the opponent first and then this unit, which chains the next
 * attack, waits or runs back. The two units share state through BattleCanvas: the current actor,
 * the in-battle flag, the scroll and the rage flag.
 */
package unnamed;

import java.util.Vector;

import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.Image;

import org.lorrarix.micro.engine.Layout;
import org.lorrarix.micro.game.Actor;
import org.lorrarix.micro.game.AnimationData;
import org.lorrarix.micro.game.Animator;
import org.lorrarix.micro.game.Attachable;
import org.lorrarix.micro.game.FrameRenderer;
import org.lorrarix.micro.game.HitListener;
import org.lorrarix.micro.game.Sprite;
import org.lorrarix.micro.util.ExpressionEvaluator;
import org.lorrarix.micro.util.GameUtil;

/**
 * It is its own animation listener (clipEnded), a frame renderer (drawFrame) and an attachable
 * (detach).
 */
public class BattleUnit extends Actor implements FrameRenderer, Attachable, HitListener {

	 /**
	  * Source of every named clip; playAnimation looks up the clip here and wraps it in
	  * Animator.copy before installing it.
	  */
	 private AnimationData animData;
	 protected String nameKey;
	 /**
	  * Overlay effect painted over the unit's own sprite; setAnimation or setAnimationAlt sets it,
	  * and update advances it.
	  */
	 private Animator animation;
	  /**
	   * floatTexts holds FloatingText entries that update removes once their own update returns
	   * false; pendingAttacks is a FIFO that startNextAttack consumes from the front.
	   */
	  private Vector floatTexts, pendingAttacks;
	  /**
	   * Receives each attack that tryAddAttack accepts, next to pendingAttacks; only idle empties
	   * it.
	   */
	  private Vector attackHistory;
	  private BattleUnit opponent;
	  protected BattleCanvas battle;
	  /**
	   * posX/posY is the home spot and moveOffsetX/moveOffsetY is the distance from it, so the
	   * drawn position is home plus offset; running home drives both offsets back to zero.
	   */
	  private int posX, posY, moveOffsetX, moveOffsetY;
	  /**
	   * Scroll position that update moves the camera toward while this unit is the battle's actor.
	   */
	  protected int targetX;
	  // state: 0 idle, 1 running, 2 attacking, 3 hit, 4 dying, 5 dead, 7 coming out, 8 waiting
	  private int imageScaleDen, imageScaleNum, state, moveSpeed, attackSpacing, sideOffset;

	  /**
	   * rushing makes the camera scroll at 120 instead of moveSpeed for target-all attacks;
	   * flashing is a one-shot flag that the next paint clears; cameraFollow, set by camera
	   * scripts, stops update's own scrolling until moveTowardTarget resets it.
	   */
	  private boolean rushing = false, flashing, cameraFollow;
	  protected boolean guarding, flagged;
	  /**
	   * Two ellipses as x, y, width, height each, relative to the paint offset.
	   */
	  private int[] flashRect;
	  /**
	   * Attack now playing; getCritRate parses its effect and performAttack parses its icon, so
	   * both must hold integer text or parseInt throws.
	   */
	  private ActionData currentAttack;

	  protected ExpressionEvaluator expressionEvaluator;
	  protected Inventory itemManager;
	  protected ActionData attackSkills[];
	  protected EntryTotals stats;
	  /**
	   * Base values; the effective stats add the totals from stats. Power works as hit points:
	   * takeDamage lowers it and clipEnded kills the opponent at zero.
	   */
	  protected int baseMaxPower, baseMaxStamina, maxBattleGauge, baseSpeed, baseAttack, baseDefense,
			  baseCrit, offsetY, offsetX, power, stamina, gauge, energy;
	  /**
	   * Recent damage that update drains a little each frame.
	   */
	  private int damageTaken;
	  protected boolean talentTriggered;

	  /**
	   * Set when an attack ends while the opponent is still busy; the next update runs
	   * updateState(true) once.
	   */
	  private boolean pendingRetreat;
	  /**
	   * A priority attack that startNextAttack plays before the pendingAttacks queue;
	   * queuedAnimation is shown as menu text when it starts.
	   */
	  private ActionData queuedAttack;
	  private String queuedAnimation;

	  /**
	   * Horizontal shift applied to moveOffsetX while the current attack is the battle's basic
	   * skill alias.
	   */
	  protected int counterOffset;
	  /**
	   * True while counterOffset is not applied; startNextAttack flips it so the shift is added or
	   * removed only once.
	   */
	  private boolean stateResolved = true;

	/**
	 * Starts on the "stand" clip; the vectors must exist before the closing idle() call, because
	 * idle clears two of them.
	 */
	public BattleUnit(AnimationData animData, int rushSpeed, int attackRange, int sideMargin, BattleCanvas battle) {
		super(animData.findClip("stand"), 0, 0);
		this.battle = battle;
		this.animData = animData;
		moveSpeed = rushSpeed;
	    attackSpacing = attackRange;
	    sideOffset = sideMargin;
	    floatTexts = new Vector();
	    pendingAttacks = new Vector();
	    attackHistory = new Vector();
	    flashRect = new int[8];
	    expressionEvaluator = new ExpressionEvaluator();
	    animData.findClip("shadow");
	    this.idle();
	}

	public final boolean usesImage(int imageIndex) {
		return this.animData.usesImage(imageIndex);
	}

	/**
	 * Replaces the main animator, so callers that need clipEnded must call setListener on
	 * getAnimator() after this, as the attack, hit and death paths do.
	 */
	public final void playAnimation(String gameKey) {
		this.setAnimator(Animator.copy(this.animData.findClip(gameKey)));
	}

	public final void setPosition(int gameX, int gameY) {
		this.posX = gameX;
		this.posY = gameY;
	}

	public final int getPosX() {
		return this.posX;
	}

	public final int getPosY() {
		return this.posY;
	}

	/**
	 * Drawn position: home plus the current movement offset; posX alone stays at home.
	 */
	public final int getDrawX() {
		return getPosX() + this.moveOffsetX;
	}

	public final int getDrawY() {
		return getPosY() + this.moveOffsetY;
	}

	public final String getNameKey() {
		return this.nameKey;
	}

	/**
	 * Unlike getDefense this is not clamped, so large negative totals give a negative attack.
	 */
	public int getAttack() {
		return this.baseAttack + this.stats.getTotalAttack();
	}

	/**
	 * Clamped at zero so a debuff cannot turn defense into extra damage.
	 */
	public final int getDefense() {
		return Math.max(this.baseDefense + this.stats.getTotalDefense(), 0);
	}

	/**
	 * Base plus the current attack's effect (0 when no attack is set) plus totals, capped at 1000,
	 * the denominator of the roll in performAttack.
	 */
	public final int getCritRate() {
		return Math.min(this.baseCrit + Integer.parseInt(
				this.currentAttack != null ? this.currentAttack.effect : "0") + this.stats.getTotalCrit(),
				1000);
	}

	/**
	 * Clamps into [0, max]; with max 500, setPower(-30) stores 0 and setPower(700) stores 500.
	 */
	public final void setPower(int gamePower) {
		this.power = Math.min(Math.max(gamePower, 0), getMaxPower());
	}

	public final int getPower() {
		return this.power;
	}

	public final int getMaxPower() {
		return this.baseMaxPower + this.stats.getTotalMaxPower();
	}

	public void setStamina(int gameStamina) {
		this.stamina = Math.min(Math.max(gameStamina, 0), getMaxStamina());
	}

	public final int getStamina() {
		return this.stamina;
	}

	public final int getMaxStamina() {
		return this.baseMaxStamina + this.stats.getTotalMaxStamina();
	}

	public void setGauge(int gameGauge) {
		this.gauge = Math.min(Math.max(gameGauge, 0), getMaxGauge());
	}

	/**
	 * Subtracts and clamps; gauge 10 with amount 25 gives 0, not -15.
	 */
	public final void drainGauge(int amount) {
		this.gauge = Math.min(Math.max(getGauge() - amount, 0), getMaxGauge());
	}

	public final int getGauge() {
		return this.gauge;
	}

	public final int getMaxGauge() {
		return this.maxBattleGauge;
	}

	public final int getSpeed() {
		return this.baseSpeed + this.stats.getTotalSpeed();
	}

	/**
	 * Needs a non-null opponent and compares home positions, not drawn ones.
	 */
	public final boolean isBehindTarget() {
		return getPosX() < getOpponent().getPosX();
	}

	public final void paint(Graphics g, int gameOffsetX, int gameOffsetY, int gameX, int gameY, int gameW, int gameH) {
		super.paint(g, gameOffsetX, gameOffsetY, gameX, gameY, gameW, gameH);
		// The flash is drawn on exactly one paint, because the flag is cleared here before
		// drawing.
		if (this.flashing) {
			this.flashing = false;
			g.setColor(16777215);
			// The clip is reset to the paint rectangle so the arcs stay inside the area being
			// drawn.
			g.setClip(gameX, gameY, gameW, gameH);
			g.drawArc(gameOffsetX + this.flashRect[0], gameOffsetY + this.flashRect[1],
					this.flashRect[2], this.flashRect[3], 0, 360);
			g.drawArc(gameOffsetX + this.flashRect[4], gameOffsetY + this.flashRect[5],
					this.flashRect[6], this.flashRect[7], 0, 360);
		}
		// Overlay is painted only until it finishes; it then stays in the field without being
		// drawn.
		if (this.animation != null && !this.animation.isFinished())
			this.animation.paint(g, getImages(), gameOffsetX, gameOffsetY,
					gameX, gameY, gameW, gameH, null);
	}

	public final void renderFloatTexts(Graphics g, int screenX, int screenY, BattleMenu menu) {
		for (int sort_i = 0; sort_i < this.floatTexts.size(); sort_i++) {
			FloatingText ft = (FloatingText)this.floatTexts.elementAt(sort_i);
			// The x passed is screenX minus the unit's drawn X plus the text's own offsetX; y is
			// passed unchanged.
			ft.draw(g, screenX - getDrawX() + ft.offsetX, screenY, menu);
		}
	}

	/**
	 * Per-frame step: stat upkeep, frame scripts, stamina, movement, camera, retreat, texts,
	 * overlay, and finally Actor.update, whose result is returned.
	 */
	public boolean update() {
		this.stats.removeEmpty();
		Sprite frame = getAnimator().currentSprite();
		// Decrement is cfgHpTrailFadeSpeed * maxPower / barWidth, which keeps the fade speed in
		// bar pixels the same for any max power; for example 2 * 1000 / 100 = 20 per frame.
		if (this.damageTaken > 0)
			this.damageTaken = Math.max(this.damageTaken -
					(Share.cfgHpTrailFadeSpeed * getMaxPower()) / this.battle.getMenu().getBarWidth(), 0);
		// The script runs once: clearing userData stops it from running again on later updates
		// that land on the same sprite.
		if (frame != null && frame.userData != null) {
			runScript(frame.userData, null);
			frame.userData = null;
		}
		// Stamina refills by getSpeed per frame and buff timers run only while the battle is
		// in-battle and idle; otherwise timers are paused.
		if (this.battle.isInBattle() && this.battle.isIdle()) {
			this.stats.startAll();
			setStamina(Math.min(getMaxStamina(), getStamina() + getSpeed()));
		} else {
			this.stats.stopAll();
		}
		if (this.state == 1) {
			moveTowardTarget();
		}
		if (this.battle.getActor() == this) {
			if (isActive()) {
				int startX = this.battle.getScroll();
				if (!this.cameraFollow)
					this.battle.scrollTowards(this.targetX, this.rushing ? 120 : this.moveSpeed);
				// Gives control back only when this unit is idle, the scroll before this frame
				// already equals targetX, and no floating text is left.
				if (this.state == 0 && this.targetX == startX && this.floatTexts.size() == 0)
					this.battle.setInBattle(true);
			} else if ((this instanceof BattleHero) &&
					this.battle.scrollTowards(this.targetX, 1) && isDying()) {
				this.battle.setInBattle(true);
			}
		}
		if (this.pendingRetreat) {
			this.pendingRetreat = false;
			updateState(true);
		}
		// Removal in place; the index advances only when an entry is kept, so the element that
		// shifts into the gap is not skipped.
		for (int sort_i = 0; sort_i < this.floatTexts.size();) {
			if (!((FloatingText)this.floatTexts.elementAt(sort_i)).update()) {
				this.floatTexts.removeElementAt(sort_i);
			} else {
				sort_i++;
			}
		}
		if (this.animation != null)
			this.animation.advance();
		return super.update();
	}

	public final void setOpponent(BattleUnit attackTarget) {
		this.opponent = attackTarget;
	}

	public final BattleUnit getOpponent() {
		return this.opponent;
	}

	public final boolean tryAddAttack(ActionData attack) {
		BattleUnit attackTarget;
		if ((attackTarget = getOpponent()) == null || !attackTarget.isActive())
			return false;
		// An idle unit may start a new attack only with full stamina. Once it is already acting,
		// the stamina must cover the cost of the whole queue plus the new attack, unless the rage
		// is on.
		if (this.state == 0) {
			// Idle example: max stamina 100 with stamina 99 is refused.
			if (getStamina() < getMaxStamina())
				return false;
		} else {
			// Busy example: queued costs 20 and 30 plus a new 25 need stamina of at least 75.
			int totalCost = attack.cost;
			for (int sort_i = 0; sort_i < this.pendingAttacks.size(); sort_i++)
				totalCost += ((ActionData)this.pendingAttacks.elementAt(sort_i)).cost;
			if (getStamina() < totalCost && !this.battle.isRaging())
				return false;
		}
		DebugLog.logMessage(100, "-----------addAttackCommand-------------state--" + this.state);
		switch (this.state) {
			case 0:
				// Starting from idle needs the battle to be free; the unit then takes the actor
				// role and centers the scroll on itself.
				if (!this.battle.isInBattle()) {
					return false;
				}
				this.battle.setInBattle(false);
				this.battle.setScroll(getDrawX());
				this.battle.setActor(this);
				this.pendingAttacks.addElement(attack);
				this.attackHistory.addElement(attack);
				// Target-all attacks skip the run and start in place, while the camera rushes over
				// to the opponent.
				if (attack.targetsAll) {
					startNextAttack();
					this.rushing = true;
					this.targetX = attackTarget.getDrawX();
					return true;
				}
				this.rushing = false;
				this.state = 1;
				playAnimation("run");
				// Shifts bind looser than + and -, so this is (2 * oppPosX + sideOffset -
				// attackSpacing) >> 1; with 200, 30 and 60 it gives 370 >> 1 = 185.
				this.targetX = (attackTarget.getPosX() << 1) + attackTarget.sideOffset - this
						.attackSpacing >> 1;
				if (this instanceof BattleHero)
					this.targetX -= 40;
				return true;
			// A unit running back ("runback") takes no new attacks; any other run falls through to
			// queueing.
			case 1:
				if (getAnimator().name
						.equals("runback"))
					return false;
			case 2:
			case 6:
			case 7:
				// When the queue already holds cfgSkillQueueLength attacks, the new one is not
				// added, but true is still returned.
				if (this.pendingAttacks.size() < Share.cfgSkillQueueLength) {
					this.pendingAttacks.addElement(attack);
					this.attackHistory.addElement(attack);
				}
				return true;
			// States 8, 3, 4 and 5 refuse new attacks.
			case 8:
				break;
		}
		return false;
	}

	  /**
	   * Draw order: the unit lower on screen (greater drawn Y) wins, and on equal Y the attacking
	   * unit wins; a null attacker gives false.
	   */
	  public final boolean hasPriorityOver(BattleUnit attacker) {
		  if (attacker != null) {
			  int sort_rankC = getDrawY();
			  int sort_rankA = attacker.getDrawY();
			  if (sort_rankC > sort_rankA)
				  return true;
			  if (sort_rankC == sort_rankA) {
				  if (this.state == 2)
					  return true;
				  return false;
			}
		}
		return false;
	}
	

	public final void strikeTarget(int dt, BattleUnit attackTarget) {
		if (attackTarget.isActive()) {
			// Deals a fixed 999999 (doubled in rage) through takeDamage, whose clamp drops any
			// active target to zero power.
			if ((!attackTarget.isDucking() && !attackTarget.isFlagged()) ||
					this.queuedAttack == null && this.queuedAnimation != null) {
				int weakenRate = 999999;
				if (this.battle.isRaging())
					weakenRate *= 2;
				attackTarget.takeDamage(weakenRate, false);
			}
		}
	}

	public final void performAttack(int gaugeGain) {
		BattleUnit attackTarget;
		// Returns early without damage when the opponent is inactive, ducking or flagged; the
		// opponent must not be null.
		if (!(attackTarget = getOpponent()).isActive() ||
				attackTarget.isDucking() || attackTarget.isFlagged())
			return;
		// A guarding attacker pulses the battle and gains gauge, except in rage.
		if (isGuarding()) {
			this.battle.startPulse();
			if (!this.battle.isRaging())
				setGauge(getGauge() + gaugeGain);
		}
		// Normal damage is (icon + 100) percent of attack minus defense, plus a random amount
		// between range and duration; icon 20, attack 50 and defense 30 give 120 * 20 / 100 = 24
		// before the random part.
		int rate = (Integer.parseInt(this.currentAttack.icon) + 100) *
				(getAttack() - attackTarget.getDefense()) / 100;
		int hitRate = rate + GameUtil.randomRange(this.currentAttack.range,
				this.currentAttack.duration);
		// The floor of 1 makes every landed hit do damage, even when defense exceeds attack.
		hitRate = Math.max(hitRate, 1);
		// Success is rolled out of 1000. The crit rate is already capped at 1000 in
		// getCritRate, but playerHp is added after that cap.
		boolean hit = GameUtil.chance(getCritRate() + this.battle.playerHp, 1000);
		if (hit) {
			// A critical ignores defense: with the same numbers, 120 * 50 / 100 = 60 plus the
			// random part.
			rate = (Integer.parseInt(this.currentAttack.icon) + 100) *
					getAttack() / 100;
			hitRate = rate + GameUtil.randomRange(this.currentAttack.range, this.currentAttack.duration);
			hitRate = Math.max(hitRate, 1);
			if (this.battle.isRaging())
				hitRate *= 2;
			attackTarget.takeDamage(hitRate, true);
			this.battle.showFloatingText("\u81f4\u547d\u4e00\u51fb");
		} else {
			if (this.battle.isRaging())
				hitRate *= 2;
			attackTarget.takeDamage(hitRate, false);
		}
	}

	  public final void takeDamage(int damage, boolean style) {
		  if (isActive()) {
			  int oldPower = getPower();
			  setPower(getPower() - damage);
			  // Damage done is measured after the clamp, so 100 damage against 30 power records
			  // and shows 30.
			  int damageDone = oldPower - getPower();
			  if (damageDone > 0) {
				  this.damageTaken += damageDone;
				  System.out.println("伤害 " + this.damageTaken);
				  // Style 1 marks a critical; the side argument depends on isBehindTarget.
				  this.floatTexts.addElement(new FloatingText(style ? 1 : 0,
						  isBehindTarget() ? 1 : 2, damageDone,
						  getDrawX(), this.offsetX, this.offsetY));
			}
		}
	}

	public final void switchState(String animName) {
		if (isActive()) {
			String anim = isDucking() ? "duck" : animName;
			// A unit already in state 3 on the same clip is not restarted, so repeated beAttacked
			// commands in one attack do not reset the hit clip.
			if (this.state != 3 || !getAnimator().name.equals(anim)) {
				this.state = 3;
				playAnimation(anim);
				// The listener makes clipEnded move the unit out of state 3 when the hit clip
				// ends.
				getAnimator().setListener(this);
			}
		}
	}

	public boolean tryCounter(boolean flag) {
		if (GameUtil.chance(getOpponent().getEnergy(), 1000) && flag)
			return false;
		return false;
	}

	public final boolean hasPendingAttack() {
		// True only for a non-actor that holds a queuedAttack; startNextAttack then lets this unit
		// act before the actor.
		return (this.battle.getActor() != this && this.queuedAttack != null);
	}

	public final void setFlagged(boolean flag) {
		this.flagged = flag;
	}

	public final boolean isFlagged() {
		return this.flagged;
	}

	public final boolean isDucking() {
		return false;
	}

	public final void setGuarding(boolean flag) {
		this.guarding = flag;
	}

	public final boolean isGuarding() {
		return this.guarding;
	}

	public final boolean isActive() {
		// False in state 4 and in state 5.
		return (this.state != 4 && this.state != 5);
	}

	public final boolean isDying() {
		// True only in state 5, after updateState has moved a state-4 unit on at the end of its
		// die clip.
		return (this.state == 5);
	}

	public final boolean isAttacking() {
		return (this.state == 2);
	}

	public final boolean isIdle() {
		// State 8 counts as idle, so a unit waiting its turn does not block the opponent's retreat
		// logic.
		return (this.state == 0 || this.state == 8);
	}

	public final void showText(String text) {
		// Style 3 carries text instead of a number.
		this.floatTexts.addElement(new FloatingText(3, 0, text, getDrawX(), this.offsetX, this.offsetY));
	}

	/**
	 * Restarts the overlay from frame 0 for a single play; null clears it.
	 */
	public final void setAnimation(Animator anim) {
		this.animation = anim;
		if (anim != null) {
			anim.setFrame(0);
			anim.setPlayCount(1);
			anim.play();
		}
	}

	/**
	 * Does the same steps as setAnimation; runScript's playMovies passes a clip from this unit's
	 * own animData.
	 */
	public final void setAnimationAlt(Animator anim) {
		this.animation = anim;
		if (anim != null) {
			anim.setFrame(0);
			anim.setPlayCount(1);
			anim.play();
		}
	}

	public final void useItem(Item item) {
		// The unit takes the actor role as an attack start would, but aims the camera at its own
		// drawn X because it does not move.
		this.targetX = getDrawX();
		this.battle.setInBattle(false);
		this.battle.setScroll(getDrawX());
		this.battle.setActor(this);
		this.battle.showMenuText("\u4f7f\u7528" +  item.id);
		this.showText(item.getDescription());
		item.applyUse(this);
		// The item joins stats, so its bonuses feed the effective stats; using it costs 10
		// stamina, clamped at zero.
		this.stats.addOrReplace(item);
		setStamina(getStamina() - 10);
	}

	public final void resetState() {
		this.damageTaken = 0;
		setGauge(0);
		this.talentTriggered = false;
		this.queuedAttack = null;
		this.queuedAnimation = null;
		// Needs a non-null opponent, because the opponent's flagged and guarding flags are cleared
		// as well.
		this.opponent.setFlagged(false);
		this.opponent.setGuarding(false);
	}

	private void setFlashRect(int arc1X, int arc1Y, int arc1W, int arc1H, int arc2X, int arc2Y, int arc2W, int arc2H) {
		this.flashRect[0] = arc1X;
		this.flashRect[1] = arc1Y;
		this.flashRect[2] = arc1W;
		this.flashRect[3] = arc1H;
		this.flashRect[4] = arc2X;
		this.flashRect[5] = arc2Y;
		this.flashRect[6] = arc2W;
		this.flashRect[7] = arc2H;
		// Read and cleared on the next paint.
		this.flashing = true;
	}

	// Steps toward the opponent (or back home) by up to moveSpeed along the longer axis,
	// scaling the other axis proportionally.
	protected final void moveTowardTarget() {
		this.stateResolved = true;
		this.cameraFollow = false;
		BattleUnit attackTarget;
		int deltaX, deltaY;
		// Approaches the opponent only while it is active, attacks are queued and no talent has
		// fired; otherwise the goal is home, so the deltas are the negated offsets.
		if ((attackTarget = getOpponent()).isActive() && this.pendingAttacks.size() > 0 && !this.talentTriggered) {
			deltaX = attackTarget.getDrawX() + attackTarget.sideOffset -
					(getDrawX() + this.attackSpacing);
			deltaY = attackTarget.getDrawY() - getDrawY();
		} else {
			deltaX = getPosX() - getDrawX();
			deltaY = getPosY() - getDrawY();
		}
		int absDeltaX = Math.abs(deltaX);
		int absDeltaY = Math.abs(deltaY);
		if (absDeltaX > absDeltaY) {
			int stepX = Math.min(this.moveSpeed, absDeltaX);
			// Minor-axis step in 10-bit fixed point: dx 100, dy 40 and speed 10 give (40 << 10) *
			// 10 / 100 >> 10 = 4.
			int stepY = (absDeltaY << 10) * stepX / (absDeltaX <= 0 ? 1 :
				absDeltaX) >> 10;
			if (deltaX > 0) {
				this.moveOffsetX += stepX;
				deltaX -= stepX;
			} else if (deltaX < 0) {
				this.moveOffsetX -= stepX;
				deltaX += stepX;
			}
			// When the major axis reaches zero, the rest of the minor distance is taken in one
			// jump so both land exactly, and arrival goes to updateState(false).
			if (deltaX == 0) {
				this.moveOffsetY += deltaY;
				updateState(false);
			} else if (deltaY > 0) {
				this.moveOffsetY += stepY;
			} else if (deltaY < 0) {
				this.moveOffsetY -= stepY;
			}
		} else {
			// Equal deltas, including 0 and 0, come here; at zero distance arrival is reported on
			// the same frame.
			int stepY = Math.min(this.moveSpeed, absDeltaY);
			int stepX = (absDeltaX << 10) * stepY / (absDeltaY <= 0 ? 1 :
				absDeltaY) >> 10;
			if (deltaY > 0) {
				this.moveOffsetY += stepY;
				deltaY -= stepY;
			} else if (deltaY < 0) {
				this.moveOffsetY -= stepY;
				deltaY += stepY;
			}
			if (deltaY == 0) {
				this.moveOffsetX += deltaX;
				updateState(false);
			} else if (deltaX > 0) {
				this.moveOffsetX += stepX;
			} else if (deltaX < 0) {
				this.moveOffsetX -= stepX;
			}
		}
	}
	
	/**
	 * Rage makes every attack affordable.
	 */
	protected final boolean hasEnoughEnergy(ActionData attack) {
		if (this.battle.isRaging())
			return true;
		if (getStamina() >= attack.cost)
			return true;
		return false;
	}

	protected final boolean startNextAttack() {
		// If the opponent holds a queued attack, this unit waits in state 8 and hands its turn to
		// the opponent.
		if (getOpponent().hasPendingAttack()) {
			this.state = 8;
			playAnimation("stand");
			getOpponent().startNextAttack();
			return true;
		}
		// A queued attack outranks the pendingAttacks queue and costs no stamina here.
		if (this.queuedAttack != null) {
			this.state = 2;
			this.battle.showMenuText(this.queuedAnimation);
			playAnimation(this.queuedAttack.description);
			getAnimator().setListener(this);
			this.currentAttack = this.queuedAttack;
			this.queuedAttack = null;
			return true;
		}  else if (this.pendingAttacks.size() != 0 && !this.talentTriggered) {
			  ActionData attack = (ActionData) this.pendingAttacks.firstElement();
			  // A hero's attack also needs applySkillUse to succeed; if it fails, the whole queue
			  // is dropped and false is returned.
			  if (!(this instanceof BattleHero) || this.battle.applySkillUse(attack.animation)) {
				  this.currentAttack = attack;
				  // counterOffset is subtracted when the basic alias starts and added back when
				  // another attack follows; stateResolved keeps each change from being applied
				  // twice.
				  if (this.currentAttack == this.battle.getBasicSkillAlias()) {
					  if (this.stateResolved) {
						  this.stateResolved = false;
						  this.moveOffsetX -= this.counterOffset;
					}
				} else if (!this.stateResolved) {
					this.stateResolved = true;
					this.moveOffsetX += this.counterOffset;
				}
				// The attack leaves the queue before the stamina check, so the recursive call
				// below always has a shorter queue and ends.
				this.pendingAttacks.removeElementAt(0);
				if (hasEnoughEnergy(this.currentAttack)) {
					if (!this.battle.isRaging())
						setStamina(getStamina() - this.currentAttack.cost);
					this.state = 2;
					// The first skill in attackSkills plays without a floating name.
					if (this.currentAttack != this.attackSkills[0])
						this.battle.showFloatingText(this.currentAttack.name);
					playAnimation(this.currentAttack.description);
					getAnimator().setListener(this);
					return true;
				}
				return startNextAttack();
			}
			this.currentAttack = null;
			this.pendingAttacks.removeAllElements();
			return false;
		}
		return false;
	}

	protected void die() {
		this.state = 4;
		// After "hit3" the "dead" clip plays at once; otherwise "die" plays first.
		if (getAnimator().name.equals("hit3")) {
			playAnimation("dead");
			System.out.println("siwang");
		} else {
			playAnimation("die");
			System.out.println("siwang--die");
		}
		// The listener lets the end of the die animation move state 4 to 5 through clipEnded and
		// updateState.
		getAnimator().setListener(this);
	}

	/**
	 * Returning to idle also drops any queued and recorded attacks.
	 */
	protected final void idle() {
		this.state = 0;
		playAnimation("stand");
		this.pendingAttacks.removeAllElements();
		this.attackHistory.removeAllElements();
	}
	
	/**
	 * Decides what comes next after a clip ends or a walk arrives.
	 */
	protected void updateState(boolean targetAttack) {
		BattleUnit attackTarget;
		if ((attackTarget = getOpponent()).isDying()) {
			// When the opponent is dead and is an EnemyUnit, the unit goes idle right away if that
			// enemy was the actor; otherwise rage ends and the unit idles at home or runs back
			// there. A dead opponent of any other type changes nothing here.
			if (attackTarget instanceof EnemyUnit) {
				if (this.battle.getActor() == attackTarget) {
					idle();
					this.battle.setInBattle(true);
				} else {
					this.battle.setRaging(false);
					if (getDrawX() == getPosX() && getDrawY() == getPosY()) {
						idle();
						return;
					}
					this.state = 1;
					this.targetX = getPosX();
					playAnimation("runback");
				}
			}
		} else {
			// An attacker whose opponent is still busy freezes on "stand" and retries on the next
			// update through pendingRetreat.
			if (isAttacking() && !attackTarget.isIdle()) {
				if (!getAnimator().name.equals("stand"))
					playAnimation("stand");
				this.pendingRetreat = true;
				return;
			}
			switch (this.state) {
				case 1:
				case 7:
				case 8:
					// On arrival or after waiting, the unit starts the next attack; if there is
					// none, it idles at home or runs back.
					if (!startNextAttack()) {
						if (getDrawX() == getPosX() && getDrawY() == getPosY()) {
							idle();
							break;
						}
						this.state = 1;
						this.targetX = getPosX();
						playAnimation("runback");
					}
					return;
				// End of the die clip: the unit becomes dead (5) and plays "dead".
				case 4:
					this.state = 5;
					playAnimation("dead");
					return;
				case 6:
					// Snaps the offset to the standing spot beside the opponent and plays
					// "comeout"; its end comes back here as state 7.
					this.moveOffsetX = attackTarget.getDrawX() + attackTarget.sideOffset -
							(getPosX() + this.attackSpacing);
					this.moveOffsetY = attackTarget.getDrawY() - getDrawY();
					this.state = 7;
					playAnimation("comeout");
					getAnimator().setListener(this);
					return;
				// End of a hit clip. A non-actor with a queued attack counters unless the actor is
				// still attacking; the actor waits in state 8 while the opponent attacks;
				// otherwise it falls through to case 2.
				case 3:
					if (hasPendingAttack()) {
						if (getOpponent().isAttacking()) {
							idle();
						} else {
							setOpponent(this.battle.getActor());
							startNextAttack();
						}
						return;
					}
					if (this.battle.getActor() == this && getOpponent().isAttacking()) {
						this.state = 8;
						playAnimation("stand");
						return;
					}
				case 2:
					if (this.queuedAttack == null)
						this.queuedAnimation = null;
					// The actor, or a unit coming from case 3, chains the next attack or goes
					// home; a non-actor that has finished attacking goes idle and lets its
					// opponent decide again.
					if (this.state != 2 || this.battle.getActor() == this) {
						if (!startNextAttack()) {
							if (getDrawX() == getPosX() && getDrawY() == getPosY()) {
								idle();
								break;
							}
							this.state = 1;
							this.targetX = getPosX();
							playAnimation("runback");
						}
					} else {
						idle();
						getOpponent().updateState(false);
					}
					break;
			}
		}
	}

	public final void clipEnded(Animator caller) {
		// After an attack clip, the opponent is settled first: zero power means death, otherwise
		// it leaves its hit state.
		if (this.state == 2) {
			if (getOpponent().getPower() == 0) {
				getOpponent().die();
			} else {
				getOpponent().updateState(false);
			}
		}
		updateState(false);
	}

	public final void detach(Animator caller) {
	}

	// Draws the image stretched vertically by imageScaleNum / imageScaleDen.
	public final void drawFrame(Graphics g, Image img, int x, int y, int w, int h, int off, Object data, int dx, int dy, int anchor) {
		int dh = img.getHeight();
		// The source region is the full image height and the extra height passed is dh * num / den
		// - dh; dh 40 with 3/2 gives 20.
		Layout.drawRegion(g, img, x, 0, w, dh, 1, dh * this.imageScaleNum / this.imageScaleDen - dh, 0, dx, dy, anchor);
	}

	// Runs the semicolon-separated script commands attached to an animation frame or an item.
	public final void runScript(Object js, Object o) {
		String js_trim;
		if ((js_trim = ((String)js).trim()).length() > 0) {

			// A trailing semicolon is stripped so the split gives no empty last command.
			if (js_trim.endsWith(";")) {
				js_trim = js_trim.substring(0, js_trim.length() - 1);
			}
			String[] js_data = Share.splitSemicolon(js_trim);
			for (int js_i = 0; js_i < js_data.length; js_i++) {
				js_data[js_i] = js_data[js_i].trim();
				String js_key = Share.extractName(js_data[js_i]);
				String[] js_args = Share.parseParams(js_data[js_i]);
				// Commands are grouped by prefix: attacker, target, user, camera and item; keys
				// that match no branch are skipped.
				if (js_data[js_i].startsWith("attacker")) {
					if (js_key.equals("eval")) {
						this.expressionEvaluator.evaluate(js_args[0]);
					} else if (js_key.equals("attack")) {
						onAttackStart();
						// The evaluated argument becomes the gauge gain for a guarding attacker.
						performAttack((int)this.expressionEvaluator.evaluate(js_args[0]));
					} else if (js_key.equals("attackALL")) {
						this.battle.hitEnemies((int)this.expressionEvaluator.evaluate(js_args[0]));
					} else if (js_key.equals("drawUltrasonic")) {
						setFlashRect((int)this.expressionEvaluator.evaluate(js_args[0]), (int)this.expressionEvaluator.evaluate(js_args[1]),
								(int)this.expressionEvaluator.evaluate(js_args[2]), (int)this.expressionEvaluator.evaluate(js_args[3]),
								(int)this.expressionEvaluator.evaluate(js_args[4]), (int)this.expressionEvaluator.evaluate(js_args[5]),
								(int)this.expressionEvaluator.evaluate(js_args[6]), (int)this.expressionEvaluator.evaluate(js_args[7]));
					}
				} else if (js_data[js_i].startsWith("target")) {
					// Target commands act on the opponent.
					if (js_key.equals("beAttacked")) {
						getOpponent().switchState(js_args[0]);
					} else if (js_key.equals("checkTalent")) {
						// Runs only when no queuedAnimation is set; talentTriggered stops the
						// approach and any further queued attacks.
						if (this.queuedAnimation == null &&
								tryCounter(!this.currentAttack.targetsAll)) {
							this.talentTriggered = true;
						}
					} else if (js_key.equals("drawUltrasonic")) {
						getOpponent().setFlashRect((int)this.expressionEvaluator.evaluate(js_args[0]),
								(int)this.expressionEvaluator.evaluate(js_args[1]), (int)this.expressionEvaluator.evaluate(js_args[2]),
								(int)this.expressionEvaluator.evaluate(js_args[3]), (int)this.expressionEvaluator.evaluate(js_args[4]),
								(int)this.expressionEvaluator.evaluate(js_args[5]), (int)this.expressionEvaluator.evaluate(js_args[6]),
								(int)this.expressionEvaluator.evaluate(js_args[7]));
					} else if (js_key.equals("playMagic")) {
						this.opponent.setAnimation(this.battle.lookupEntity(js_args[0]));
					} else if (js_key.equals("playMovies")) {
						this.opponent.setAnimationAlt(this.animData.findClip(js_args[0]));
					}
				} else if (js_data[js_i].startsWith("user")) {
					// User commands change this unit's own values, and the setters clamp them
					// again.
					if (js_key.equals("addHP")) {
						setPower(getPower() + (int)this.expressionEvaluator.evaluate(js_args[0]));
					} else if (js_key.equals("addJiLi")) {
						setStamina(Math.min(getStamina() + (int)this.expressionEvaluator.evaluate(js_args[0]), getMaxStamina()));
					} else if (js_key.equals("addZhanYi")) {
						setGauge(Math.min(getGauge() + (int)this.expressionEvaluator.evaluate(js_args[0]), getMaxGauge()));
					}
				} else if (js_data[js_i].startsWith("camera")) {
					if (js_key.equals("moveCameraToTarget")) {
						// Stops update from scrolling on its own until the next moveTowardTarget
						// call.
						this.cameraFollow = true;
						this.battle.scrollTo(this.opponent.getPosX());
					} else if (js_key.equals("moveCameraToAttacker")) {
						// With no argument, following stays on.
						this.cameraFollow = (js_args.length > 0) ? js_args[0]
								.equals("true") : true;
						this.battle.scrollTo(getDrawX());
					} else if (js_key.equals("ZhengDong")) {
						this.battle.startShake(js_args[0].equals("true"));
					} else if (js_key.equals("ShanPing")) {
						// The flash length defaults to 200 when no argument is given.
						if (js_args.length > 0) {
							this.battle.startFlash(false,
									Integer.parseInt(js_args[0]));
						} else {
							this.battle.startFlash(false, 200L);
						}
					}
				} else if (js_data[js_i].startsWith("item") && o instanceof Item) {
					// Item commands apply only when o is an Item; the set...Adj keys store the
					// evaluated value on the item as a bonus.
					Item item_oj;
					if (js_key.equals("remove")) {
						// A stack is used up one at a time before the item itself
						// is taken from the inventory.
						if ((item_oj = (Item)o).getCount() > 1) {
							item_oj.setCount(item_oj.getCount() - 1);
						} else {
							this.itemManager.remove(item_oj, 1);
						}
					} else if (js_key.equals("setHpAdj")) {
						((Item)o).setMaxPowerBonus((int)this.expressionEvaluator.evaluate(js_args[0]));
					} else if (js_key.equals("setJiLiAdj")) {
						((Item)o).setMaxStaminaBonus((int)this.expressionEvaluator.evaluate(js_args[0]));
					} else if (js_key.equals("setJiLiSpeedAdj")) {
						((Item)o).setSpeedBonus((int)this.expressionEvaluator.evaluate(js_args[0]));
					} else if (js_key.equals("setAtkAdj")) {
						((Item)o).setAttackBonus((int)this.expressionEvaluator.evaluate(js_args[0]));
					} else if (js_key.equals("setDefAdj")) {
						((Item)o).setDefenseBonus((int)this.expressionEvaluator.evaluate(js_args[0]));
					} else if (js_key.equals("setFanJiAdj")) {
						((Item)o).setCounterBonus((int)this.expressionEvaluator.evaluate(js_args[0]));
					} else if (js_key.equals("setZhanYiAdj")) {
						((Item)o).setGaugeBonus((int)this.expressionEvaluator.evaluate(js_args[0]));
					} else if (js_key.equals("setHuiXinAdj")) {
						((Item)o).setCritBonus((int)this.expressionEvaluator.evaluate(js_args[0]));
					} else if (js_key.equals("setMingZhongAdj")) {
						((Item)o).setAccuracyBonus((int)this.expressionEvaluator.evaluate(js_args[0]));
					} else if (!js_key.equals("setValorRateAdj") && !js_key.equals("setCounterattackRateAdj")
							&& !js_key.equals("setImpertinenceRateAdj") && !js_key.equals("setWeakenArmorRateAdj")
							&& !js_key.equals("setTelesportRateAdj") && !js_key.equals("setHitAgainRateAdj")) {
						js_key.equals("setVengeanceRateAdj");
					}
				}
			}
		}
	}

	  /**
	   * Hook called right before performAttack for the "attack" command; it is empty here and not
	   * final.
	   */
	  public void onAttackStart() {}

	  public final ActionData getCurrentAttack() {
		  return this.currentAttack;
	}

	  /**
	   * The opponent's tryCounter rolls this value out of 1000.
	   */
	  public final int getEnergy() {
		  return this.energy;
	}
}
