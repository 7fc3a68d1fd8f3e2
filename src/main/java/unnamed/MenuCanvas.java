/*
 * Runs the title menu scene: tick polls KeyInput, lets handleInput change state, then repaints.
 * state selects both the input branch and the drawing: the main menu list, three save slots, a
 * music level display, or a scrolling text page used for both help and about text. confirmingExit
 * and showingMoreGames lay prompts over the main menu, and networkPrompt replaces the whole frame.
 * loadStep must run step 0 before the menu is painted, because it fills menuItems and the wrapped
 * help and about lines.
 */
package unnamed;

import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.Image;
import org.lorrarix.micro.engine.Layout;
import org.lorrarix.micro.engine.ProgressScene;
import org.lorrarix.micro.game.Animator;
import org.lorrarix.micro.game.Attachable;
import org.lorrarix.micro.util.GameUtil;

/**
 * Menu scene with four active states: main menu, save slots, music setting and scrolling text
 * page. Resources are loaded in steps through loadStep, as counted by getMaxValue.
 */
public final class MenuCanvas extends ProgressScene implements Attachable {

	/**
	 * Its length sets getMaxValue; it is set to null when a new journey starts.
	 */
	private Image[] images;

	/**
	 * handleInput reads only its length, as the modulus that wraps selection; loadStep resizes it
	 * to match menuItems.
	 */
	private Animator[] itemAnimators;

	/**
	 * The splash state draws slots 0, 1 and 2.
	 */
	private Animator[] backgroundAnimators;

	private boolean confirmingExit;

	// 0 splash, 1 main menu, 2 save slots, 3 music setting, 4 text page
	private int state;

	/**
	 * Index of the highlighted menuItems row, wrapped at both ends.
	 */
	private int selection = 0;

	private TextPanel renderer;

	private Layout game;

	private int screenWidth;

	private int screenHeight;

	/**
	 * Save slot in the range 0 to 2, wrapping at either end.
	 */
	private int slotIndex;

	/**
	 * Bars whose level is at most this value are drawn filled, so 0 leaves all four empty and 4
	 * fills them all.
	 */
	private int musicLevel;

	private String[] helpLines;

	private String[] aboutLines;

	private String[] textLines;

	private int lineSpacing;

	private int visibleLines;

	private int scrollOffset;

	/**
	 * While positive, the splash draws its overlay layer with height splashStep * 30.
	 */
	private int splashStep;

	private boolean networkPrompt;

	private String[] menuItems;

	private Image logo;

	private boolean showingMoreGames;


	public MenuCanvas(boolean flag) {
	String[][] mainMenu = new String[][] {
	    {"鬼界", "鬼界重生 三战鬼王"},
	    {"苗疆", "身负血仇 力拼玄仙"},
	    {"魔界", "误入魔界 独战魔将"},
	    {"浩然宗", "掌门相助 还魂救父"}
	};
	    // Errors go to reportError instead of being rethrown, so construction finishes even if
	    // some fields were left unset.
	    try {
	        this.confirmingExit = false;
	        this.networkPrompt = false;
	        this.game = Layout.getInstance();
	        this.renderer = Share.getSpriteSet();
	        this.images = new Image[1];
	        this.itemAnimators = new Animator[9];
	        this.backgroundAnimators = new Animator[5];
	        this.screenWidth = this.game.width;
	        this.screenHeight = this.game.height;
	        // Starts straight in the main menu, not in the splash state 0.
	        this.state = 1;
	        this.lineSpacing = 2;
	        // Example: height 208 and a font height of 16 give (208 - 60 + 2) / 18 = 8 lines per
	        // page.
	        this.visibleLines = (((this.screenHeight - 60) + this.lineSpacing) / (Share.defaultFont.getHeight() + 2));
	        this.splashStep = 0;
	    } catch (Throwable th) {
	        this.game.reportError(th, "MenuCanvas()", 1);
	    }
	}

	public final void reset() {
		this.renderer.startFade(1, this);
	}

	/**
	 * One step for the text set-up plus one per image; with one image, step 0 builds the menu text
	 * and step 1 loads the logo.
	 */
	public final int getMaxValue() {
	    return this.images.length + 1;
	}

	public final boolean loadStep(int step) {
		try {
			if (step == 0) {
				this.menuItems = new String[]{"新的旅程", "旧的回忆", "游戏圈圈", "精品推荐", "更多游戏", "游戏设置", "游戏帮助", "关于我们", "结束旅程"};
				this.menuItems = new String[]{"新的旅程", "旧的回忆", "更多游戏", "游戏帮助", "关于我们", "结束旅程"};
				// Sizing itemAnimators to menuItems makes selection wrap over the six drawn rows.
				this.itemAnimators = new Animator[this.menuItems.length];
				this.backgroundAnimators = new Animator[5];
				// Wrapped once here and reused every time the text page opens.
				this.helpLines = GameUtil.wrapText(Share.helpText, this.screenWidth - 30, Share.defaultFont);
				this.aboutLines = GameUtil.wrapText(Share.aboutText, this.screenWidth - 30, Share.defaultFont);
			} else if (step < this.images.length + 1) {
				this.logo = Image.createImage("/xjoy.png");
			}
			return true;
		} catch (Throwable th) {
			this.game.reportError(th, new StringBuffer().append("MenuCanvas.loadResource(").append(step).append(")").toString(), 1);
			System.gc();
			return false;
		}
	}

	public final void handleInput() {
		// While paused, only mask 2048 is checked, and it only clears the pause; all other input
		// is ignored.
		if (Startup.paused) {
			if (KeyInput.isPressed(2048)) {
			    Startup.paused = false;
			}
		} else {
		    String url;
		    switch (this.state) {
			case 1:
			    // The more-games and exit prompts take precedence over list navigation and react
			    // only to masks 65536 and 131072.
			    if (this.showingMoreGames) {
	                if (KeyInput.isPressed(65536)) {
	                    url = "http://g.10086.cn/gamecms/go/game/jpgd?cpId=CP_ID&contentID=CONTENT_ID";
	                    try {
	                        this.game.midlet.platformRequest(url);
	                        this.game.quit();
	                    } catch (Throwable e) {
	                    }
	                } else if (KeyInput.isPressed(131072)) {
	                    this.game.quit();
	                }
	            } else if (this.confirmingExit) {
	                if (KeyInput.isPressed(65536)) {
	                    this.game.quit();
	                } else if (KeyInput.isPressed(131072)) {
	                    this.confirmingExit = false;
	                }
	            } else {
	                // Each test accepts either of two masks: the first pair moves the selection
	                // up, the second down, and the third activates the highlighted row.
	                if (!KeyInput.isPressed(16400) && !KeyInput.isPressed(4100)) {
	                    if (!KeyInput.isPressed(32832) && !KeyInput.isPressed(8448)) {
	                        if (KeyInput.isPressed(262176) || KeyInput.isPressed(65536)) {
	                            switch (this.selection) {
	                                case 0:
	                                    // Image references are dropped and a collection is
	                                    // requested before the next scene is built; Share.clearFee
	                                    // is called with 104 and 105 first.
	                                    this.images = null;
	                                    System.gc();
	                                    Share.clearFee(104);
	                                    Share.clearFee(105);
	                                    this.game.setScene(new FastSwitchCanvas(null, true));
	                                    return;
	                                case 1:
	                                    this.state = 2;
	                                    String[] items = {"新的旅程", "旧的回忆", "更多游戏", "游戏帮助", "关于我们", "结束旅程"};
	                                    Object screen = null;
	                                    return;
	                                case 2:
	                                    url = "http://g.10086.cn/gamecms/go/game/jpgd?cpId=CP_ID&contentID=CONTENT_ID";
	                                    try {
	                                        this.game.midlet.platformRequest(url);
	                                        this.game.quit();
	                                    } catch (Throwable e2) {
	                                    }
	                                    // fall through to the help page
	                                case 3:
	                                    this.textLines = this.helpLines;
	                                    this.scrollOffset = 0;
	                                    this.state = 4;
	                                    return;
	                                // Help and about share state 4 and differ only in textLines;
	                                // scrollOffset resets so each page opens at the top.
	                                case 4:
	                                    this.textLines = this.aboutLines;
	                                    this.scrollOffset = 0;
	                                    this.state = 4;
	                                    return;
	                                case 5:
	                                    // Only raises the prompt; quitting happens on a later tick
	                                    // through the confirmingExit branch.
	                                    this.confirmingExit = true;
	                                    return;
	                                default:
	                                    return;
	                            }
	                        }
	                    } else {
	                        // Example with six items: selection 5 becomes (5 + 1) % 6 = 0.
	                        this.selection = (this.selection + 1) % this.itemAnimators.length;
	                    }
	                } else {
	                    // Adding the length first keeps the operand non-negative, since Java's %
	                    // keeps the sign: selection 0 becomes (0 + 6 - 1) % 6 = 5.
	                    this.selection = ((this.selection + this.itemAnimators.length) - 1) % this.itemAnimators.length;
	                }
	            }
			    break;
			case 2:
			    if (KeyInput.isPressed(4100)) {
			        // Slot 0 wraps to 2 here, and below slot 2 wraps to 0.
			        this.slotIndex = this.slotIndex == 0 ? 2 : this.slotIndex - 1;
			    } else if (KeyInput.isPressed(8448)) {
			        this.slotIndex = this.slotIndex == 2 ? 0 : this.slotIndex + 1;
			    } else if (KeyInput.isPressed(65536) || KeyInput.isPressed(262176)) {
			        // Choosing an empty slot does nothing and stays in state 2.
			        if (Share.savedRecords[this.slotIndex] != null) {
			            this.game.setScene(new FastSwitchCanvas(Share.savedRecords[this.slotIndex], false));
			        }
			    } else if (KeyInput.isPressed(131072)) {
			        this.state = 1;
	            }
			    break;
			case 3:
			    return;
			case 4:
			    // Mask 131072 leaves the text page for the main menu without changing
			    // scrollOffset, which the next opening resets.
			    if (KeyInput.isPressed(131072)) {
			        this.state = 1;
			    } else if (KeyInput.isRepeated(4100)) {
			        this.scrollOffset = Math.max(this.scrollOffset - 1, 0);
			    } else if (KeyInput.isRepeated(8448)) {
			        // Clamps at the last full page, and at 0 when the text is shorter than one page.
			        this.scrollOffset = Math.max(Math.min(this.scrollOffset + 1, this.textLines.length - this.visibleLines), 0);
			    }
			    break;
			}
		}
	}

	/**
	 * The mask argument is ignored; only the key code reaches KeyInput, and in keyPressed below as
	 * well.
	 */
	public final void keyReleased(int mask, int keyCode) {
	    KeyInput.release(keyCode);
	}

	public final void keyPressed(int mask, int keyCode) {
	    KeyInput.press(keyCode);
	}

	public final void paint(Graphics g) {
	    g.setFont(Share.defaultFont);
	    // The network prompt replaces every state and skips the pause overlay.
	    if (this.networkPrompt) {
	        paintNetworkPrompt(g);
	        return;
	    }
	    switch (this.state) {
	        case 0:
	            // Once splashStep is positive, layer 2 is drawn over layer 0 at height splashStep
	            // * 30; before that, layer 1 fills the screen alone.
	            if (this.splashStep > 0) {
	                this.backgroundAnimators[0].paint(g, this.images, 0, 0, 0, 0, this.screenWidth, this.screenHeight, null);
	                this.backgroundAnimators[2].paint(g, this.images, 0, 0, 0, 0, this.screenWidth, this.splashStep * 30, null);
	                break;
	            }
	            this.backgroundAnimators[1].paint(g, this.images, 0, 0, 0, 0, this.screenWidth, this.screenHeight, null);
	            break;
	        case 1:
	            if (this.showingMoreGames) {
	                g.setClip(0, 0, this.screenWidth, this.screenHeight);
	                g.setColor(0);
	                g.fillRect(0, 0, this.screenWidth, this.screenHeight);
	                if (this.logo != null) {
	                    g.drawImage(this.logo, this.screenWidth >> 1, this.screenHeight >> 1, 3);
	                }
				    StringBuffer buffer = new StringBuffer();
				    buffer.append("更多精彩游戏\n");
				    buffer.append("尽在游戏频道\n");
				    buffer.append("wap.publisher.example\n");
	                TextRenderer.drawColoredText(g, buffer.toString(), this.screenWidth - 10, 40, 60, -1);
	                TextRenderer.drawSideLabels(g, 0, 7);
	                return;
	            }
	            g.setClip(0, 0, this.screenWidth, this.screenHeight);
	            g.setColor(0);
	            g.fillRect(0, 0, this.screenWidth, this.screenHeight);
	            // The rows are centred as a block, with top (height - count * lineHeight2) / 2;
	            // example: height 208, six items and lineHeight2 20 put rows at 44, 64, up to 144,
	            // and anchor 17 centres each string horizontally at that top edge.
	            for (int index = 0; index < this.menuItems.length; index++) {
	                g.setColor(-1);
	                if (index == this.selection) {
	                    g.setColor(65280);
	                }
	                // Checked after the highlight, so row 2 is always drawn red, even when
	                // selected.
	                if (index == 2) {
				        g.setColor(16711680);
	                }
	                g.drawString(this.menuItems[index], this.screenWidth >> 1, ((this.screenHeight - (this.menuItems.length * TextRenderer.lineHeight2)) >> 1) + (TextRenderer.lineHeight2 * index), 17);
	            }
	            // The exit prompt is painted after the list and covers it completely.
	            if (this.confirmingExit) {
	                g.setClip(0, 0, this.screenWidth, this.screenHeight);
	                g.setColor(0);
	                g.fillRect(0, 0, this.screenWidth, this.screenHeight);
	                g.setColor(-1);
	                g.drawString("是否退出游戏？", this.screenWidth >> 1, this.screenHeight >> 1, 17);
	                TextRenderer.drawSideLabels(g, 0, 1);
	                return;
	            }
	            break;
	        case 2:
	            g.setColor(0);
	            g.fillRect(0, 0, this.screenWidth, this.screenHeight);
	            g.setColor(0);
	            g.setClip(0, 0, this.screenWidth, this.screenHeight);
	            paintSoftKeys(g);
	            paintSaveSlots(g, this.slotIndex, this.screenWidth >> 1, this.screenHeight >> 1);
	            break;
	        case 3:
	            g.setColor(0);
	            g.fillRect(0, 0, this.screenWidth, this.screenHeight);
	            g.setColor(0);
	            g.setClip(0, 0, this.screenWidth, this.screenHeight);
	            paintSoftKeys(g);
	            paintMusicSetting(g, this.screenWidth >> 1, this.screenHeight - 80);
	            break;
	        case 4:
	            g.setColor(0);
	            g.fillRect(0, 0, this.screenWidth, this.screenHeight);
	            g.setColor(0);
	            g.setClip(0, 0, this.screenWidth, this.screenHeight);
	            g.setFont(Share.defaultFont);
	            TextPanel.drawTaggedLines(g, -1, this.textLines, this.scrollOffset, Math.min(this.textLines.length - this.scrollOffset, this.visibleLines), 15, 30, this.lineSpacing + Share.defaultFont.getHeight(), Share.defaultFont);
	            if (this.scrollOffset > 0) {
	                TextRenderer.drawDirectionArrow(g, this.screenWidth >> 1, this.screenHeight - 10, false);
	            }
	            if (this.scrollOffset < this.textLines.length - this.visibleLines) {
	                TextRenderer.drawDirectionArrow(g, this.screenWidth >> 1, this.screenHeight - 8, true);
	            }
	            paintSoftKeys(g);
	            break;
	    }
	    // Drawn last over the state's frame, but the more-games and exit screens return before
	    // reaching it.
	    if (Startup.paused) {
	        this.renderer.drawBoxedText(g, "按*键继续", this.screenWidth >> 1, this.screenHeight >> 1, Share.defaultFont, 3);
	    }
	}

	private void paintNetworkPrompt(Graphics graphics) {
	    graphics.setClip(0, 0, this.screenWidth, this.screenHeight);
	    graphics.setColor(0);
	    graphics.fillRect(0, 0, this.screenWidth, this.screenHeight);
	    TextRenderer.drawColoredText(graphics, "需要联网才能使用互动功能，是否立刻联网？", this.screenWidth - 20, 10, 30, -1);
	    TextRenderer.drawSideLabels(graphics, 3, 4);
	}

	private void paintSaveSlots(Graphics graphics, int selected, int centerX, int centerY) {
	    // The panel is 176 by 204 centred on the given point, with slots 54 pixels apart; example:
	    // centre (120, 160) gives a panel origin of (32, 58).
	    int left = centerX - 88;
	    int top = centerY - 102;
	    int boxWidth = 176 - (Share.cfgSystemBoxMaxPaddingX << 1);
	    int boxHeight = 204 - (Share.cfgSystemBoxMaxPaddingY << 1);
	    int textX = (left + Share.cfgSystemBoxMaxPaddingX) + 10;
	    int textY = (top + Share.cfgSystemBoxMaxPaddingY) + 10;
	    for (int slot = 0; slot < 3; slot++) {
	        if (slot == selected) {
	            // The highlight frame extends 3 pixels beyond the text area on each side and is a
	            // quarter of the box height plus 6.
	            drawFrame(graphics, textX - 3, (slot * 54) + textY - 3, (boxWidth - 20) + 6, (boxHeight / 4) + 6, true, 20);
	        }
	        // Filled slots are drawn with a full-screen clip, empty ones clipped to the panel.
	        if (Share.savedRecords[slot] != null) {
	            graphics.setColor(16777215);
	            graphics.setClip(0, 0, this.screenWidth, this.screenHeight);
	            Layout.drawOutlinedString(graphics, 0, Share.savedRecords[slot].getTimeText(), textX + 50, (textY + 10) + (slot * 54), 20);
	        } else {
	            graphics.setColor(16777215);
	            graphics.setClip(left, top, boxWidth, boxHeight);
	            Layout.drawOutlinedString(graphics, 0, "--/-- --:--", textX + 50, (textY + 10) + (slot * 54), 20);
	        }
	    }
	}

	public final void drawFrame(Graphics graphics, int x, int y, int width, int height, boolean selected, int anchor) {
	    // anchor bits: 8 right, 1 horizontal center, 32 bottom, 2 vertical center
	    int left = x - (((anchor & 8) != 0 ? width : (anchor & 1) != 0 ? width >> 1 : 0));
	    int top = y - (((anchor & 32) != 0 ? height : (anchor & 2) != 0 ? height >> 1 : 0));
	    graphics.setClip(left, top, width, height);
	    graphics.setColor(16777136);
	    graphics.fillRect(left, top, width, height);
	    graphics.setColor(10051366);
	    // The inner border is inset one pixel and the outer rectangle lies on the frame edge.
	    graphics.drawRect(left + 1, top + 1, width - 3, height - 3);
	    graphics.setColor(16772687);
	    graphics.drawRect(left, top, width, height);
	}

	private void paintMusicSetting(Graphics graphics, int centerX, int baseY) {
		int barX = centerX - 24;
		int top = baseY;
	    graphics.setClip(0, 0, this.screenWidth, this.screenHeight);
	    graphics.setFont(Share.defaultFont);
	    Layout.drawOutlinedString(graphics, 0, "音乐设置", centerX, baseY + 10, 33);
		int barTop = top + 20;
		// four bars of rising height, filled up to the current level
		for (int level = 1; level < 5; level++) {
			if (this.musicLevel >= level) {
				graphics.setColor(0, 255, 0);
				// Bar n starts at barX + 8n and is 6n pixels tall with its bottom at barTop + 24,
				// so bar 4 reaches up to barTop.
				graphics.fillRect(barX + level * 8, barTop + 24 - level * 6, 4, level * 6);
			}
			graphics.setColor(16777215);
			graphics.drawRect(barX + level * 8, barTop + 24 - level * 6, 4, level * 6);
		}
	}

	private void paintSoftKeys(Graphics graphics) {
	    TextRenderer.drawSideLabels(graphics, -1, 1);
	}

	public final void paintBackground(Graphics graphics, int x, int y) {
	    this.renderer.drawPanel(graphics, x, y, this.screenWidth, this.screenHeight);
	}

	/**
	 * Keys are updated before handleInput so presses queued by keyPressed since the last tick are
	 * seen, and serviceRepaints finishes painting before the tick returns.
	 */
	public final void tick() {
	    KeyInput.update();
	    handleInput();
	    this.game.repaint();
		this.game.serviceRepaints();
	}

	public final void clipEnded(Animator animator) {
	}

	public final void detach(Animator animator) {
	}

	public final void start() {
	    this.game.start();
	}

	public final void stop() {
	    this.game.stop();
	}

	public final void pause() {
	    // Shared flag: handleInput then waits for mask 2048, and paint shows the resume prompt.
	    Startup.paused = true;
	}

	public final void pointerDragged(int x, int y) {
	    // Two 30 by 30 regions at y 178, at x 0 and x 146, turn a drag into key codes -6 and -7;
	    // the mask passed along is ignored by keyPressed.
	    boolean containsPoint = TextRenderer.containsPoint(x, y, 0, 178, 30, 30);
	    if (containsPoint) {
	        keyPressed(131072, -6);
	        return;
	    }
	    containsPoint = TextRenderer.containsPoint(x, y, 146, 178, 30, 30);
	    if (containsPoint) {
	        keyPressed(262144, -7);
	    }
	}
}
