/*
 * Runs the in-game pause menu and its screens for a MIDP game: a sliding eight-entry menu, plus
 * screens for attributes, cultivation, items, equipment, skill hotkeys, crafting, tasks and the
 * system entry, and separate shop, prompt and trade dialogs. The integer mode decides which
 * handler handleScreenKey calls and which painter drawScreen uses. setScreen switches it, and
 * returnToMenu sets it back to 9, the menu. Many key handlers only bump a cursor field and leave
 * clamping or wrapping to the matching draw method, so those fields hold valid values only after
 * the next paint. A yes/no overlay opened by showMessage sets optionsShown, and most handlers test
 * that flag first to send keys to the overlay instead of the screen.
 */
package unnamed;

import java.util.Vector;

import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.Image;

import org.lorrarix.micro.engine.Layout;
import org.lorrarix.micro.engine.Timer;
import org.lorrarix.micro.game.AnimationData;
import org.lorrarix.micro.game.Frame;
import org.lorrarix.micro.util.GameUtil;
import org.lorrarix.micro.util.TextResource;

/**
 * Implementing GameConstants lets the code use weaponNames, equipmentRecipes and layout values
 * such as lineHeight, doubleLineHeight and rowSpacing without a prefix. setScreen passes the
 * unqualified weaponNames to initCraft.
 */
public final class GameUI implements GameConstants {
   private Frame[] options;
   private int optionCursor;
   private int optionMax = 2;
   private TextPanel painter;
   private int panelWidth = 45;
   private int panelHeight = 180;
   /**
    * Screen selector. Values 0 to 7 follow menuLabels order (attributes, cultivation, items,
    * equipment, hotkeys, crafting, tasks, system), 9 is the sliding menu, and 110 and 120 are the
    * shop's buy and sell lists. 70 and 90 only set a panel size in setScreen. The constructor
    * leaves it at 999, which no handler matches.
    */
   private int mode = 9;
   /**
    * Set by setScreen: the centre of the screen with step 3 for content screens, or the left edge
    * below the screen with step 20 for the menu. drawHud passes step as the anchor argument, and
    * updatePanel slides panelY while in the menu.
    */
   private int panelX;
   private int panelY;
   private int panelStep;
   /**
    * Amount chosen in a shop list. quantityMode is on while the amount is being edited, and
    * drawBanner then paints it. Both are cleared whenever the buy or sell overlay closes or the
    * edit is backed out of.
    */
   private int quantity;
   private boolean quantityMode;
   public boolean optionsShown;
   public boolean menuShown;
   public boolean paused;
   public boolean dialogShown;
   public boolean helpShown;
   public boolean shopShown;
   public boolean tradeShown;
   private boolean promptShown;
   private boolean messageShown;
   /**
    * One entry per line of /prayer.str. drawCultivation uses indexes 0 to 3 for the four section
    * texts and 4 to 23 for the node texts.
    */
   private String[] prayerTexts;
   private String messageText;
   private String statusText;
   /**
    * statusTimer (1000 ms) limits how long showStatus text stays on screen. idleTimer (10000 ms)
    * paces the auto-scroll in drawScrollingLines and drawWrappedList. inputTimer (500 ms) gates
    * menu keys through checkInputReady and handleKeyIfReady.
    */
   private Timer statusTimer;
   private Timer idleTimer;
   private Layout gameContext;
   private int fontHeight;
   private int charWidth;
   private HeroData playerData;
   private Inventory inventory;
   private Inventory shopList;
   private RolePlayingCanvas gameState;
   private int savedSlot;
   private Timer inputTimer;
   /**
    * Shared by the item screen and both shop lists. category picks the inventory bucket, cursor
    * picks the row in it, and itemSelected is true while the cursor is inside the list rather than
    * on the category tabs.
    */
   int category;
   int cursor;
   boolean itemSelected;
   /**
    * sortMode is clamped to 0..2 and chooses which pair of third-pulse nodes updateBonus counts.
    * bonusLevel is its result, rebuilt from base 5 on each call.
    */
   int sortMode;
   int bonusLevel;
   /**
    * slotIndex is the equipment row (0 head, 1 body, 2 feet, 3 weapon). equipConfirmed marks that
    * the equipment screen was opened from the item screen, so backing out returns there.
    * equipDetailShown is true while the replacement list for the slot is open.
    */
   int slotIndex;
   boolean equipConfirmed;
   boolean equipDetailShown;
   /**
    * Parallel arrays that chooseEquipment fills from the candidates for slotIndex. listIndex is
    * the highlighted candidate, and selectedItem is the candidate whose stats drawEquipment
    * previews.
    */
   int listSize;
   String[] listNames;
   int[] listColors;
   int listIndex;
   Item selectedItem;
   /**
    * taskIndex is the highlighted row, where 0 is the main task. taskCount is the highest
    * side-task row found so far, grown by drawTasks. selectedTask is the side-task index behind
    * the highlighted row.
    */
   int taskIndex;
   int taskCount = 0;
   int selectedTask;
   /**
    * Filled by drawContent each frame from the active shop or bag bucket. handleShopKey reads them
    * to decide whether there is anything to select and which item to buy or sell.
    */
   private int shopCount;
   private Item shopSelected;
   /**
    * "id|label" strings loaded when the hotkey screen opens. selectedSkillId is the id of the
    * highlighted entry, refreshed by drawHotkey outside slot picking.
    */
   String[] skillEntries;
   int selectedSkillId;
   public boolean waiting;
   /**
    * Vertical pixel offset for the long-text boxes, 0 at the top and negative once scrolled.
    * Several handlers zero it so a new selection starts at the top.
    */
   int scrollPos = 0;
   /**
    * System-screen score flow. scoreShown shows the submit screen, scoreSubmitted blocks a second
    * submission, and uploadStatus, once set by the upload thread, replaces the screen with its
    * message.
    */
   boolean scoreShown;
   String uploadStatus;
   boolean scoreSubmitted;
   boolean inputReady;
   /**
    * First shop bucket with goods, found by openShop. Both the buy list and the return to the
    * buy/sell chooser start from this category.
    */
   int shopCategoryIndex;
   private int screenWidth;
   private int screenHeight;
   /**
    * Menu slide state. menuPhase 1 slides menuY up to menuTargetY, 2 is settled and the only phase
    * that accepts keys, and 3 slides down to the screen bottom and then hides the menu.
    */
   private int menuY;
   private int menuPhase;
   private int menuIndex;
   private int menuLast;
   private int menuTargetY;
   private String[] menuLabels = new String[]{"属性", "修为", "道具", "装备", "招数", "锻造", "任务", "系统"};
   /**
    * Crafting state. craftState is a bit set: 9 (bits 1 and 8) browses the recipe list, 2 shows
    * materials with something missing, and 6 (bits 2 and 4) shows materials with crafting allowed.
    * Handlers test bit 1 for list keys, bit 2 for the materials view and bit 4 for crafting.
    */
   private int craftCount;
   private int craftVisible;
   private int craftSubIndex;
   private int craftScrollIndex;
   private int craftIndex;
   private int craftState;
   /**
    * State of drawScrollText. scrollLines holds the wrapped text or null before the first wrap,
    * scrollLine is the first line drawn, and scrollOffset is its pixel shift from the box top.
    */
   private String[] scrollLines;
   private int scrollOffset;
   private int scrollLine;
   /**
    * Parallel arrays built by checkCraftMaterials, one entry per ingredient of the chosen recipe.
    * They hold the name, the required count, the owned count as a string, and a colour that is
    * non-zero when the ingredient is short.
    */
   private String[] craftNames;
   private String[] craftNeeded;
   private String[] craftHave;
   private int[] craftColors;
   private int skillIndex;
   /**
    * hotkeySlot is the chosen key slot, 0 to 5, laid out as two rows of three. Bit 1 of hotkeyMode
    * means slot picking is active instead of browsing skills.
    */
   private int hotkeySlot;
   private int hotkeyMode;
   /**
    * cultSection is the pulse section 0 to 3. Bit 1 of cultMode means a node inside the section is
    * being picked, and cultSlot is that node.
    */
   private int cultSection;
   private int cultMode;
   private int cultSlot;
   /**
    * Bit 1 of systemMode means a system entry is open. systemSelected is the entry (0 save, 1
    * load, 2 help, 3 exit), and systemSub is the save slot 0 to 2. resetSystem lowers systemCount
    * to 3, which the wrap arithmetic depends on.
    */
   private int systemMode;
   private int systemSelected;
   private int systemSub;
   private byte systemCount = 4;
   private Window helpWindow;
   private String[] systemLabels;
   private String[] systemSubLabels;
   /**
    * Two labels for the shop chooser or prompt dialog. confirmIndex picks one, and actionOne and
    * actionTwo are the scripts that openPrompt stores for them.
    */
   private String[] confirmLabels;
   private int confirmIndex;
   private String actionOne;
   private String actionTwo;

   /**
    * Wires the menu to the canvas and the hero, builds the three timers and loads the prayer
    * texts. Only inputTimer is started here, so menu keys stay closed until checkInputReady sees
    * it finish.
    */
   public GameUI(AnimationData sheet, Image[] images, RolePlayingCanvas canvas, HeroData hero) {
      this.bonusLevel = 5;
      this.systemLabels = new String[]{"保存游戏", "读取游戏", "游戏帮助", "退出游戏"};
      // Only the first three entries get a submenu title. drawSystem treats systemSelected of 3 or
      // more as the exit confirmation.
      this.systemSubLabels = new String[]{this.systemLabels[0], this.systemLabels[1], this.systemLabels[2]};
      try {
         this.gameState = canvas;
         this.playerData = hero;
         this.gameContext = Layout.getInstance();
         this.painter = Share.getSpriteSet();
         this.screenWidth = this.gameContext.screenWidth;
         this.screenHeight = this.gameContext.screenHeight;
         this.charWidth = TextRenderer.cellWidth;
         this.fontHeight = TextRenderer.lineHeight2;
         this.statusTimer = new Timer(1000L);
         this.idleTimer = new Timer(10000L);
         this.inputTimer = new Timer(500L);
         this.inputTimer.start();
         this.setupMenu(sheet);
         this.resetCultivation(sheet);
         this.resetSkill(sheet);
         this.resetSystem(sheet);
         // The text array is sized by a first pass that counts lines, then filled by reading each
         // line by index.
         this.prayerTexts = new String[TextResource.countLines("/prayer.str")];

         for (int i = 0; i < this.prayerTexts.length; i++) {
            this.prayerTexts[i] = TextResource.readLine("/prayer.str", i);
         }
      } catch (Exception e) {
         // A failure is only logged. The bag and mode below are still assigned, so mode is 999,
         // which handleScreenKey ignores until setScreen runs.
         this.gameContext.reportError(e, "GameUI()", 1);
      }

      this.inventory = hero.getBag();
      this.mode = 999;
   }

   /**
    * Picks what to paint from the flags in priority order: the dialog (shop chooser or shop list),
    * then the prompt, then the menu or a menu screen. Both waiting and paused set, or paused alone
    * while in the menu, suppress painting.
    */
   private void drawContent(Graphics g, int x, int y, int anchor) {
      if (this.dialogShown) {
         if (this.waiting && this.paused) {
            return;
         }

         if (this.shopShown) {
            this.drawShopMenu(g, this.gameContext.screenWidth - 100 >> 1, this.gameContext.screenHeight - 80 >> 1);
            return;
         }

         // Shop buckets run 0..3, the same four openShop scans. drawItemList later narrows the
         // range to 0..2.
         this.category = this.category < 0 ? 0 : (this.category > 3 ? 3 : this.category);
         // Mode 110, buying, lists the shop's stock. Any other mode, including 120 for selling,
         // lists the player's bag.
         Inventory source = this.mode == 110 ? this.shopList : this.inventory;
         this.shopCount = source.getBucket(this.category).size();
         if (this.shopCount > 0) {
            // The cursor is clamped to the bucket before reading it, so shopSelected is always an
            // existing row. An empty bucket drops selection and leaves shopSelected null, which
            // the sell branch of handleShopKey checks.
            this.cursor = this.cursor > this.shopCount - 1 ? this.shopCount - 1 : (this.cursor < 0 ? 0 : this.cursor);
            this.shopSelected = (Item) source.getBucket(this.category).elementAt(this.cursor);
         } else {
            this.itemSelected = false;
            this.cursor = 0;
            this.shopSelected = null;
         }

         this.drawItemList(g, null, source);
         return;
      }

      if (this.helpShown) {
         this.drawPromptMenu(g, this.gameContext.screenWidth - 100 >> 1, this.gameContext.screenHeight - 80 >> 1);
         return;
      }

      if (this.menuShown) {
         if (this.paused) {
            return;
         }

         this.drawScreen(g, null, anchor);
      }
   }

   /**
    * Routes a menu key by mode. The key value itself is ignored by the screen handlers, which poll
    * KeyInput.isPressed. In mode 5 updateBonus runs after each key. Modes with no case, such as
    * 999 or the shop modes, do nothing here.
    */
   private void handleScreenKey(int key) {
      if (!this.paused) {
         switch (this.mode) {
            case 0:
               this.handleAttributesInput(key);
               return;
            case 1:
               this.handleCultivationInput(key);
               break;
            case 2:
               this.handleItemInput(key);
               return;
            case 3:
               this.handleEquipKey(key);
               return;
            case 4:
               this.handleHotkeyInput(key);
               return;
            case 5:
               this.handleCraftInput(key);
               this.updateBonus();
               return;
            case 6:
               this.handleTaskInput(key);
               return;
            case 7:
               this.handleSystemInput(key);
               return;
            case 9:
               this.handleMenuInput();
               return;
            default:
               break;
         }
      }
   }

   private void setupMenu(AnimationData sheet) {
      // With eight labels menuLast is 7, which bounds the wrap-around in handleMenuInput.
      this.menuLast = this.menuLabels.length - 1;
      this.layoutMenu();
   }

   private void layoutMenu() {
      // The menu is placed so that all rows end 8 px above the screen bottom. For example, with
      // eight rows of 16 px on a 208 px screen, the target is 208 - 128 - 8 = 72. It starts at the
      // screen bottom in phase 1, so it slides up.
      int totalHeight = this.menuLabels.length * TextRenderer.lineHeight2;
      this.menuY = this.screenHeight;
      this.menuTargetY = this.screenHeight - totalHeight - 8;
      this.menuIndex = 0;
      this.menuPhase = 1;
   }

   /**
    * Only the target and phase change here. updateMenuSlide does the movement and hides the menu
    * once it reaches the bottom.
    */
   private void slideMenuOut() {
      this.menuTargetY = this.screenHeight;
      this.menuPhase = 3;
   }

   /**
    * Clears dialog flags, restores the menu panel size, runs the per-screen exit work and sets
    * mode 9. Unlike setScreen(9), it does not re-lay the menu, so the menu reappears settled at
    * its last index.
    */
   private void returnToMenu(int fromMode) {
      this.dialogShown = false;
      this.helpShown = false;
      this.panelWidth = 45;
      this.panelHeight = 240;
      switch (fromMode) {
         case 1:
            this.cultSection = 0;
            this.resetCultMode();
            // Leaving cultivation before event11000 is set raises event11110 only for the duration
            // of the tip script, then clears it again.
            if (this.gameState.variables.evaluate("event11000") == 0L) {
               this.gameState.variables.evaluate("event11110=1");
            }

            this.gameState.runScript(Share.tipTexts[0], null);
            this.gameState.variables.evaluate("event11110=0");
            break;
         case 4:
            // Leaving the hotkey screen stops the description auto-scroll and resets the skill and
            // slot cursors so the next visit starts at the top.
            this.idleTimer.reset();
            this.idleTimer.stop();
            this.leaveSlotPicking(true);
            this.gameState.runScript(Share.tipTexts[1], null);
            break;
         default:
            break;
      }

      this.mode = 9;
   }

   /**
    * Keys count only in phase 2, while the menu is settled. Code 4100 steps back and 8448 forward
    * with wrap-around at both ends, 65536 opens the highlighted screen, and 131072 starts the
    * slide out.
    */
   private void handleMenuInput() {
      if (this.menuPhase != 2) {
         return;
      }

      if (KeyInput.isPressed(4100)) {
         this.menuIndex = this.menuIndex <= 0 ? this.menuLast : this.menuIndex - 1;
         return;
      }

      if (KeyInput.isPressed(8448)) {
         this.menuIndex = this.menuIndex >= this.menuLast ? 0 : this.menuIndex + 1;
         return;
      }

      if (KeyInput.isPressed(65536)) {
         switch (this.menuIndex) {
            case 0:
               this.setScreen(0);
               break;
            case 1:
               this.setScreen(1);
               break;
            case 2:
               this.setScreen(2);
               break;
            case 3:
               this.setScreen(3);
               break;
            case 4:
               // The hotkey screen stays closed, with a tip instead, until event11100 is set by
               // opening a cultivation node, unless Share.isFee(8) holds.
               if (this.gameState.variables.evaluate("event11100") == 0L && !Share.isFee(8)) {
                  this.gameState.runScript(Share.tipTexts[1], null);
                  return;
               }

               // drawHotkey reads skillEntries on its first frame, so they must be loaded before
               // switching to mode 4.
               this.skillEntries = this.playerData.getActiveSkillLabels();
               this.setScreen(4);
               break;
            case 5:
               // The bonus is recomputed before the crafting screen opens so it reflects the
               // current pulse nodes.
               this.updateBonus();
               this.setScreen(5);
               break;
            case 6:
               this.setScreen(6);
               break;
            case 7:
               this.setScreen(7);
               break;
            case 8:
               this.setScreen(8);
               break;
            default:
               break;
         }

         return;
      }

      if (KeyInput.isPressed(131072)) {
         this.slideMenuOut();
      }
   }

   /**
    * Animates the menu only while in mode 9. menuY moves toward menuTargetY through
    * TextRenderer.smoothPair (first element of its result). The phase changes only when menuY
    * lands exactly on the target.
    */
   private void updateMenuSlide() {
      if (this.mode != 9) {
         return;
      }

      switch (this.menuPhase) {
         case 1:
            this.menuY = TextRenderer.smoothPair(this.menuY, 0, this.menuTargetY, 0)[0];
            if (this.menuY == this.menuTargetY) {
               this.menuPhase = 2;
            }
            return;
         case 3:
            this.menuY = TextRenderer.smoothPair(this.menuY, 0, this.menuTargetY, 0)[0];
            // Once the slide out lands, the menu is hidden and menuY is parked at the bottom with
            // the index back at 0, ready for the next slide in.
            if (this.menuY == this.menuTargetY) {
               this.menuShown = false;
               this.menuIndex = 0;
               this.menuY = this.screenHeight;
            }
            return;
         default:
            return;
      }
   }

   /**
    * In mode 9 this paints the menu strip and labels. Otherwise it dispatches to the screen
    * painter for modes 0 to 7. Unmatched modes paint nothing.
    */
   private void drawScreen(Graphics g, Frame frame, int anchor) {
      if (this.mode == 9) {
         g.setColor(214598);
         g.fillRect(0, this.menuY - 5, 45, 200);

         for (int i = 0; i < this.menuLabels.length; i++) {
            int textX;
            // The highlight (different colour, 5 px indent) appears only once the menu has
            // settled, so no row is marked while it slides.
            if (i == this.menuIndex && this.menuPhase == 2) {
               textX = 6;
               g.setColor(16777215);
            } else {
               textX = 1;
               g.setColor(16711935);
            }

            g.drawString(this.menuLabels[i], textX, this.menuY + i * TextRenderer.lineHeight2, 0);
         }
      } else {
         if (this.mode == 0) {
            this.drawAttributes(g, frame);
            return;
         }

         if (this.mode == 7) {
            this.drawSystem(g, frame, anchor);
            return;
         }

         if (this.mode == 1) {
            this.drawCultivation(g, frame);
            return;
         }

         if (this.mode == 2) {
            this.drawItemList(g, frame, this.inventory);
            return;
         }

         if (this.mode == 3) {
            this.drawEquipment(g, frame);
            return;
         }

         if (this.mode == 4) {
            this.drawHotkey(g, frame);
            return;
         }

         if (this.mode == 5) {
            this.drawCraft(g, frame);
            return;
         }

         if (this.mode == 6) {
            this.drawTasks(g, frame);
         }
      }
   }

   /**
    * Two views: the four worn slots with the combined attack and defence, or, when
    * equipDetailShown is set, a scrolling list of bag items that fit the slot. The same stat lines
    * preview the highlighted candidate through selectedItem.
    */
   private void drawEquipment(Graphics g, Frame frame) {
      this.drawDialogBox(g, "装备", 0, 0, 176, 208);
      g.setColor(16777215);
      // The figures sit below the four rows, which end at y 110.
      g.drawString("攻击:", 20, 110 + TextRenderer.lineHeight2, 0);
      g.drawString("防御:", 20, 110 + (TextRenderer.lineHeight2 << 1), 0);
      this.drawStats(g, 78, 110 + TextRenderer.lineHeight2, 176, 208, this.selectedItem);
      TextRenderer.setClipRect(g, 0, 0, 176, 208);
      TextRenderer.drawSideLabelsAt(g, 0, 1, 0, 0, 176, 208);
      g.setClip(0, 0, 176, 208);
      if (!this.equipDetailShown) {
         // Slots wrap 0↔3. The order is head, body, feet, weapon, matching the rows drawn at y
         // 30..90 and the getHelmets/getArmours/getShoes/getWeapons lookup in chooseEquipment.
         this.slotIndex = this.slotIndex < 0 ? 3 : (this.slotIndex > 3 ? 0 : this.slotIndex);
         g.setColor(12490862);
         // The highlight bar top is 28 + 20 × slot, which frames the text row at 30 + 20 × slot.
         // For example, slot 2 fills from y 68, around the feet row at 70.
         g.fillRect(10, 23 + this.slotIndex * 20 + 5, 141, 20);
         g.setClip(0, 0, 176, 208);
         String label = this.playerData.getHelmet() != null ? this.playerData.getHelmet().id : "没有装备";
         TextPanel.drawColoredString(g, this.playerData.getHelmet() != null ? Share.PALETTE[this.playerData.getHelmet().colorIndex] : 0, "头部：" + label, 20, 30, 20);
         label = this.playerData.getArmor() != null ? this.playerData.getArmor().id : "没有装备";
         TextPanel.drawColoredString(g, this.playerData.getArmor() != null ? Share.PALETTE[this.playerData.getArmor().colorIndex] : 0, "身体：" + label, 20, 50, 20);
         label = this.playerData.getShoes() != null ? this.playerData.getShoes().id : "没有装备";
         TextPanel.drawColoredString(g, this.playerData.getShoes() != null ? Share.PALETTE[this.playerData.getShoes().colorIndex] : 0, "足部：" + label, 20, 70, 20);
         label = this.playerData.getWeapon() != null ? this.playerData.getWeapon().id : "没有装备";
         TextPanel.drawColoredString(g, this.playerData.getWeapon() != null ? Share.PALETTE[this.playerData.getWeapon().colorIndex] : 0, "武器：" + label, 20, 90, 20);
         g.setColor(0);
         // The four prefixes are redrawn with colour argument 0 over the coloured lines, so only
         // the item name keeps its palette colour.
         TextPanel.drawColoredString(g, 0, "头部：", 20, 30, 20);
         TextPanel.drawColoredString(g, 0, "身体：", 20, 50, 20);
         TextPanel.drawColoredString(g, 0, "足部：", 20, 70, 20);
         TextPanel.drawColoredString(g, 0, "武器：", 20, 90, 20);
         return;
      }

      // The cursor is clamped here rather than in handleEquipKey.
      this.listIndex = this.listIndex <= 0 ? 0 : (this.listIndex >= this.listSize - 1 ? this.listSize - 1 : this.listIndex);
      // At most four rows show, and once the cursor passes row 3 the window follows it so it sits
      // on the bottom row. For example, listIndex 5 shows entries 2 to 5.
      int entry = this.listIndex > 3 ? this.listIndex - 3 : 0;

      for (int row = 0; entry < this.listSize && row < 4; entry++, row++) {
         if (entry == this.listIndex) {
            g.setColor(12490862);
            g.fillRect(15, 23 + row * 20 + 5, 126, 20);
         }

         g.setColor(Share.PALETTE[this.listColors[entry]]);
         TextPanel.drawColoredString(g, 0, this.listNames[entry], 20, 25 + row * 20 + 5, 20);
      }

      // The scrollbar appears only when the list is longer than the four visible rows, because
      // drawColoredBar returns early when total (listSize - 1) is below visible.
      this.drawColoredBar(g, 166, 25, 5, 80, this.listIndex, this.listSize - 1, 4, 5186051);
   }

   /**
    * Only moves the cursor and leaves the screen. Clamping happens in drawTasks. Codes 262176 and
    * 65536 are swallowed without effect, and 131072 clears the task list state before returning to
    * the menu.
    */
   private void handleTaskInput(int key) {
      this.idleTimer.reset();
      this.idleTimer.stop();
      this.scrollPos = 0;
      if (KeyInput.isPressed(4100)) {
         --this.taskIndex;
         return;
      }

      if (KeyInput.isPressed(8448)) {
         ++this.taskIndex;
         return;
      }

      if (!KeyInput.isPressed(262176)) {
         if (KeyInput.isPressed(65536)) {
            return;
         }

         if (KeyInput.isPressed(131072)) {
            this.taskCount = 0;
            this.taskIndex = 0;
            this.returnToMenu(6);
         }
      }
   }

   /**
    * Lists the main task on row 0 and each side task whose getSideTask value is 1 on the following
    * rows, then shows the highlighted task's wrapped description in the lower box.
    */
   private void drawTasks(Graphics g, Frame frame) {
      this.drawDialogBox(g, "任务", 0, 0, 176, 208);
      TextRenderer.setClipRect(g, 0, 0, 176, 208);
      TextRenderer.drawSideLabelsAt(g, 0, 1, 0, 0, 176, 208);
      int top = GameConstants.lineHeight;
      g.setClip(0, 0, 176, 208);
      // The upper bound is taskCount itself, not taskCount - 1, because row 0 is the main task and
      // side-task rows are numbered from 1 up to taskCount.
      this.taskIndex = this.taskIndex >= this.taskCount ? this.taskCount : (this.taskIndex < 0 ? 0 : this.taskIndex);
      int offset = 0;
      // Rows are 20 px apart and three fit in the clip. Beyond row 2 the whole list shifts up, for
      // example taskIndex 4 gives offset -40, so the highlighted row stays on the third line.
      if (this.taskIndex > 2) {
         offset = -(this.taskIndex - 2) * 20;
      }

      g.setColor(12490862);
      g.fillRect(7, top - 2 + offset + this.taskIndex * 20 + 5, 146, 20);
      g.setColor(0);
      String mainTitle = Share.mainTasks[this.playerData.getMainTask()][0];
      g.setClip(20, top, 176, 60);
      int row = 0;

      // -1 stands for the main task, the rest are side tasks
      for (int task = -1; task < Share.sideTasks.length; task++) {
         if (task == -1) {
            g.setColor(0);
            g.drawString(mainTitle, 20, top + offset + row * 20 + 3, 20);
         } else if (this.playerData.getSideTask(task) == 1) {
            ++row;
            // taskCount only grows during painting, so a side task that becomes inactive still
            // counts until leaving the screen resets it to 0.
            if (row >= this.taskCount) {
               this.taskCount = row;
            }

            if (row == this.taskIndex) {
               this.selectedTask = task;
            }

            g.setColor(10072237);
            g.drawString(Share.sideTasks[task][0] + "(支线)", 20, top + offset + row * 20 + 5, 20);
         }
      }

      g.setClip(0, 0, 176, 208);
      this.drawColoredBar(g, 166, top, 5, 60, this.taskIndex, this.taskCount, 3, 5186051);
      String[] lines;
      // Row 0 shows the main task text. Any other row uses selectedTask, which the loop above set
      // for that row during this same paint.
      if (this.taskIndex == 0) {
         lines = GameUtil.wrapText(Share.mainTasks[this.playerData.getMainTask()][1], 141, Share.defaultFont);
      } else {
         lines = GameUtil.wrapText(Share.sideTasks[this.selectedTask][1], 141, Share.defaultFont);
      }

      this.drawScrollingLines(g, 23, 119, 176, this.fontHeight, lines, 3);
   }

   /**
    * Sizes the recipe list from the array passed in (the weapon names when called from setScreen).
    * It starts on the first recipe in list-browsing state 9 and clears any scrolling text.
    */
   private void initCraft(Object[] items) {
      this.craftCount = items.length;
      this.craftVisible = 4;
      this.craftSubIndex = 0;
      this.craftIndex = 0;
      this.craftScrollIndex = 0;
      this.craftState = 9;
      this.resetScrollText();
   }

   /**
    * Keeps craftIndex inside the four-row window. Moving above the window top makes the cursor the
    * new top. Otherwise the top is set so the cursor sits on the last visible row, never below 0.
    * For example, with four rows and craftIndex 6, the loop steps the top down from 7 to 3,
    * showing 3 to 6. craftIndex 2 gives top 0.
    */
   private void scrollToCraftCursor() {
      if (this.craftIndex < this.craftScrollIndex || this.craftIndex == this.craftScrollIndex && this.craftSubIndex != 0) {
         this.craftScrollIndex = this.craftIndex;
         this.craftSubIndex = 0;
      } else {
         int first;
         int current;
         // The window is recomputed only when both indexes are inside the list and the sub-row is
         // 0, the only sub-row each recipe has.
         if ((first = this.craftScrollIndex) < 0 || first >= this.craftCount || (current = this.craftIndex) < 0 || current >= this.craftCount || this.craftSubIndex < 0 || this.craftSubIndex >= 1) {
            return;
         }

         int remaining = this.craftVisible;
         this.craftScrollIndex = this.craftIndex + 1;

         while (remaining > 0) {
            --this.craftScrollIndex;
            if (this.craftScrollIndex < 0) {
               this.craftScrollIndex = 0;
               return;
            }

            if (remaining < 1) {
               this.craftSubIndex = 1 - remaining;
               return;
            }

            --remaining;
            this.craftSubIndex = 0;
         }
      }
   }

   /**
    * Wraps at both ends. The + craftCount keeps the modulus non-negative, so with six recipes
    * stepping back from 0 gives (0 - 1 + 6) % 6 = 5.
    */
   private void moveCraftCursor(int key) {
      switch (key) {
         case 4100:
            this.craftIndex = (this.craftIndex - 1 + this.craftCount) % this.craftCount;
            this.scrollToCraftCursor();
            return;
         case 8448:
            this.craftIndex = (this.craftIndex + 1) % this.craftCount;
            this.scrollToCraftCursor();
            break;
         default:
            break;
      }
   }

   /**
    * Nulling scrollLines forces drawScrollText to wrap the current text again on its next call.
    */
   private void resetScrollText() {
      this.scrollLines = null;
      this.scrollLine = 0;
      this.scrollOffset = 0;
   }

   /**
    * The first call after resetScrollText only wraps the text and parks it below the box. Later
    * calls move it up 2 px per frame and loop back to the bottom after the last line.
    */
   private void drawScrollText(Graphics g, int x, int y, int width, int height, String text) {
      if (this.scrollLines != null && this.scrollLine >= 0 && this.scrollLine < this.scrollLines.length) {
         TextRenderer.setClipRect(g, x - 1, y - (TextRenderer.lineHeight2 >> 1) + 2, width + 2, height + 8);
         // Each call moves the text 2 px up. When the first line has moved a full line height past
         // the top, the next line becomes first. After the last line, the text restarts below the
         // box at offset height.
         this.scrollOffset -= 2;
         if (this.scrollOffset < -TextRenderer.lineHeight2) {
            this.scrollOffset = 0;
            ++this.scrollLine;
            if (this.scrollLine >= this.scrollLines.length) {
               this.scrollLine = 0;
               this.scrollOffset = height;
            }
         }

         int line = this.scrollLine;

         while (line < this.scrollLines.length) {
            int lineY;
            // Lines above the top edge or in the last line band at the bottom take a colour from
            // fadeColor, complemented so it runs from black toward white with distance from the
            // band. Lines fully inside use -16777216, whose low 24 bits are black.
            if ((lineY = y + this.scrollOffset + (line - this.scrollLine) * TextRenderer.lineHeight2) < y) {
               g.setColor(~fadeColor(lineY, y - TextRenderer.lineHeight2, TextRenderer.lineHeight2));
            } else if (lineY > y + height - TextRenderer.lineHeight2) {
               g.setColor(~fadeColor(lineY, y + height, TextRenderer.lineHeight2));
            } else {
               g.setColor(-16777216);
            }

            // Only lines that start at or above the box bottom are drawn. The first one past it
            // ends the loop.
            if (lineY > y + height) {
               break;
            }

            g.drawString(this.scrollLines[line], x, lineY, 20);
            ++line;
         }

         TextRenderer.setClipRect(g, 0, 0, 176, 208);
      } else {
         // Wrapping happens lazily here, so any caller that changes the text must call
         // resetScrollText first. Otherwise the old lines keep scrolling.
         this.scrollLines = TextRenderer.wrapText(text, TextRenderer.font, width - 6);
         this.scrollOffset = height;
      }
   }

   /**
    * Returns a grey whose three channels equal 255 / range × diff, capped at 255. The division
    * happens first, so with range 16 and diff 8 the level is 15 × 8 = 120, giving 0x787878.
    */
   private static int fadeColor(int value, int reference, int range) {
      int diff = Math.abs(value - reference);
      int level;
      if ((level = 255 / range * diff) > 255) {
         level = 255;
      }

      return level << 16 | level << 8 | level;
   }

   /**
    * In list state (bit 1), codes 4100 and 8448 move the recipe cursor, confirm checks the
    * materials, and 131072 leaves to the menu. In a materials view (bit 2), 131072 returns to the
    * list, and confirm crafts only when bit 4 says everything is present.
    */
   private void handleCraftInput(int key) {
      this.idleTimer.reset();
      this.idleTimer.stop();
      this.scrollPos = 0;
      if (KeyInput.isPressed(4100)) {
         if ((this.craftState & 1) != 0) {
            this.moveCraftCursor(4100);
            this.resetScrollText();
         }
      } else if (KeyInput.isPressed(8448)) {
         if ((this.craftState & 1) != 0) {
            this.moveCraftCursor(8448);
            this.resetScrollText();
         }
      } else if (!KeyInput.isPressed(262176) && !KeyInput.isPressed(65536)) {
         if (KeyInput.isPressed(131072)) {
            if ((this.craftState & 1) != 0) {
               this.resetScrollText();
               this.setScreen(9);
               return;
            }

            if ((this.craftState & 2) != 0) {
               this.resetScrollText();
               this.clearCraft();
            }
         }
      } else {
         if ((this.craftState & 1) != 0) {
            this.checkCraftMaterials();
            return;
         }

         if ((this.craftState & 4) != 0) {
            this.craftItem();
         }
      }
   }

   /**
    * Starts from 5 and adds 2 (5 × 4 / 10) and 4 (5 × 8 / 10) for each open node. Sort mode 0
    * counts nodes 0 and 2, and modes 1 and 2 count nodes 1 and 3, so the result is 5, 7, 9 or 11.
    */
   private void updateBonus() {
      this.bonusLevel = 5;
      this.sortMode = this.sortMode < 0 ? 0 : (this.sortMode > 2 ? 2 : this.sortMode);
      int base = this.bonusLevel;
      if (this.sortMode == 0) {
         if (this.playerData.pulse3Node0Open) {
            this.bonusLevel += base * 4 / 10;
         }

         if (this.playerData.pulse3Node2Open) {
            this.bonusLevel += base * 8 / 10;
         }
      } else {
         if (this.playerData.pulse3Node1Open) {
            this.bonusLevel += base * 4 / 10;
         }

         if (this.playerData.pulse3Node3Open) {
            this.bonusLevel += base * 8 / 10;
         }
      }
   }

   /**
    * Returns to recipe browsing and drops the ingredient arrays so the next check rebuilds them.
    */
   private void clearCraft() {
      this.craftState = 9;
      this.craftNames = null;
      this.craftNeeded = null;
      this.craftHave = null;
      this.craftColors = null;
      System.gc();
   }

   /**
    * Splits each ingredient of the current recipe at the first "x", looks up how many the bag
    * holds, and marks any ingredient with too few. For example, "Ax3" gives name "A" and need "3".
    * With two owned it is marked short and the state becomes 2, and with no short ingredient it
    * becomes 6.
    */
   private void checkCraftMaterials() {
      this.craftNames = new String[GameConstants.equipmentRecipes[this.craftIndex].length];
      this.craftNeeded = new String[this.craftNames.length];
      this.craftHave = new String[this.craftNames.length];
      this.craftColors = new int[this.craftNames.length];
      int recipeIdx = this.craftIndex;

      int i;
      String entry;
      // recipe entries are written as "<material>x<count>"
      for (i = 0; i < this.craftNames.length; i++) {
         entry = GameConstants.equipmentRecipes[recipeIdx][i];
         this.craftNames[i] = entry.substring(0, entry.indexOf("x"));
         this.craftNeeded[i] = entry.substring(entry.indexOf("x") + "x".length());
      }

      boolean missing = false;

      for (i = 0; i < this.craftNames.length; i++) {
         Item item;
         if ((item = this.inventory.findByName(this.craftNames[i])) == null) {
            this.craftHave[i] = "0";
         } else {
            // The stack count is read through getCount. A material not found in the bag
            // counts as 0.
            this.craftHave[i] = "" + item.getCount();
         }

         // Both counts are kept as strings for drawing and parsed back here, so the need part of
         // every recipe entry must be a plain integer.
         if (Integer.parseInt(this.craftHave[i]) < Integer.parseInt(this.craftNeeded[i])) {
            missing = true;
            // Short ingredients get colour 16711680 (pure red in RGB). The others keep the array's
            // default 0.
            this.craftColors[i] = 16711680;
         }
      }

      if (missing) {
         System.out.println("无法锻造");
         this.craftState = 2;
      } else {
         System.out.println("条件满足");
         this.craftState = 6;
      }
   }

   /**
    * Consumes the needed count of each ingredient found by name, adds one new item named after the
    * recipe, and resets to browsing. It always returns false. It relies on checkCraftMaterials
    * having filled the arrays for the same craftIndex, which state 6 ensures.
    */
   private boolean craftItem() {
      Item produced = new Item(GameConstants.weaponNames[this.craftIndex]);

      for (int slot = 0; slot < this.craftNames.length; slot++) {
         Item material = this.inventory.findByName(this.craftNames[slot]);
         this.inventory.remove(material, Integer.parseInt(this.craftNeeded[slot]));
      }

      this.inventory.add(produced);
      this.showStatus("锻造成功");
      this.craftState = 9;
      this.clearCraft();
      return false;
   }

   /**
    * Draws the ingredient list in a materials state, or up to four recipe names with the cursor
    * bar in list state. Below that it scrolls a "锻造材料" list of the raw recipe entries and draws
    * the list scrollbar and any status text.
    */
   private void drawCraft(Graphics g, Frame frame) {
      this.drawDialogBox(g, "锻造", 8, 11, 176, 208);
      g.setColor(0);
      g.drawRect(10, 129, 156, 50);
      TextRenderer.setClipRect(g, 0, 0, 176, 208);
      TextRenderer.drawSideLabelsAt(g, 0, 1, 0, 0, 176, 208);
      TextRenderer.setClipRect(g, 0, 0, 176, 208);
      int lineH = TextRenderer.lineHeight2;
      int visibleCount = Math.min(this.craftVisible, this.craftCount);
      int scrollIdx = this.craftScrollIndex;
      int subIdx = this.craftSubIndex;
      int k;
      int y;
      if ((this.craftState & 2) != 0) {
         for (k = 0; k < this.craftNames.length; k++) {
            y = 11 + k * lineH + 10;
            g.setColor(this.craftColors[k]);
            g.drawString(this.craftNames[k], 18, y, 0);
            g.drawString("x", 68, y, 0);
            g.drawString(this.craftHave[k], 108, y, 0);
         }
      } else if ((this.craftState & 1) != 0) {
         for (k = 0; k < visibleCount; k++) {
            y = 11 + k * lineH + 10;
            if (scrollIdx == this.craftIndex && subIdx == 0) {
               this.drawSelectBar(g, 13, y, 142, lineH, true, 0);
            }

            g.setColor(0);
            g.drawString(GameConstants.weaponNames[scrollIdx], 18, y, 0);
            // Each recipe takes exactly one sub-row, so the sub-index resets every row and the
            // recipe index advances once per row.
            if (++subIdx >= 1) {
               subIdx = 0;
               ++scrollIdx;
            }

            TextRenderer.setClipRect(g, 0, 0, 176, 208);
         }
      }

      StringBuffer buffer;
      (buffer = new StringBuffer()).append("锻造材料\n");

      for (k = 0; k < GameConstants.equipmentRecipes[this.craftIndex].length; k++) {
         buffer.append(GameConstants.equipmentRecipes[this.craftIndex][k] + "\n");
      }

      int contentX = 18;
      // The scrolling box sits under the four list rows. For example, with lineH 16 it starts at y
      // 11 + 16 × 5 + 12 = 103, is 144 px wide, and has a height of 2 × 16 - 16 = 16.
      int contentY = 11 + lineH * (this.craftVisible + 1) + 12;
      int contentWidth = 160 - lineH;
      int contentHeight = (lineH << 1) - 16;
      this.drawScrollText(g, contentX, contentY, contentWidth, contentHeight, buffer.toString());
      this.drawProgressBar(g, 160, 21, 0, lineH * this.craftVisible, this.craftScrollIndex, this.craftCount, this.craftVisible);
      TextRenderer.setClipRect(g, 0, 0, 176, 208);
      this.drawStatus(g);
   }

   /**
    * Passes total, position, visible count, x, y and height to TextRenderer.drawBar.
    */
   public final void drawProgressBar(Graphics g, int x, int y, int width, int height, int position, int total, int visible) {
      TextRenderer.drawBar(g, total, position, visible, x, y, height);
   }

   private void resetSkill(AnimationData sheet) {
      this.skillIndex = 0;
   }

   private void startSlotPicking() {
      // Entering slot picking only sets the mode bit. The slot keeps its last value and drawHotkey
      // clamps it to 0..5.
      this.hotkeyMode = 1;
   }

   /**
    * Leaves slot picking. With resetCursors the skill cursor, slot and text scroll also go back to
    * 0, as on leaving the screen.
    */
   private void leaveSlotPicking(boolean resetCursors) {
      this.hotkeyMode = 0;
      if (resetCursors) {
         this.skillIndex = 0;
         this.hotkeySlot = 0;
         this.scrollPos = 0;
      }
   }

   /**
    * When browsing skills, codes 4100 and 8448 move the skill cursor and restart the description
    * timer. When picking a slot, they jump between the two rows of three slots, and 16400 and
    * 32832 step one slot left or right without wrapping.
    */
   private void handleHotkeyInput(int key) {
      if (KeyInput.isPressed(4100)) {
         if ((this.hotkeyMode & 1) == 1) {
            // Moving between rows adds or subtracts 3 only when the other row exists. For example,
            // slot 4 goes to slot 1, and slot 1 stays.
            this.hotkeySlot = this.hotkeySlot >= 3 ? this.hotkeySlot - 3 : this.hotkeySlot;
            return;
         }

         --this.skillIndex;
         this.scrollPos = 0;
         this.idleTimer.reset();
         return;
      }

      if (KeyInput.isPressed(8448)) {
         if ((this.hotkeyMode & 1) == 1) {
            this.hotkeySlot = this.hotkeySlot < 3 ? this.hotkeySlot + 3 : this.hotkeySlot;
            return;
         }

         ++this.skillIndex;
         this.scrollPos = 0;
         this.idleTimer.reset();
         return;
      }

      if (KeyInput.isPressed(16400)) {
         if ((this.hotkeyMode & 1) == 1) {
            --this.hotkeySlot;
         }
      } else if (KeyInput.isPressed(32832)) {
         if ((this.hotkeyMode & 1) == 1) {
            ++this.hotkeySlot;
         }
      } else {
         if (KeyInput.isPressed(131072)) {
            // Leaving is blocked, with a tip script instead, while event21000 is 0, or while it is
            // 1 and event21100 is still 0. A first confirm on the list sets event21000, and the
            // first binding sets event21100.
            if (this.gameState.variables.evaluate("event21000") != 0L && (this.gameState.variables.evaluate("event21100") != 0L || this.gameState.variables.evaluate("event21000") != 1L)) {
               if ((this.hotkeyMode & 1) == 1) {
                  this.leaveSlotPicking(false);
                  return;
               }

               this.returnToMenu(4);
               return;
            }

            this.gameState.runScript(Share.tipTexts[1], null);
            return;
         }

         if (KeyInput.isPressed(262176) || KeyInput.isPressed(65536)) {
            if ((this.hotkeyMode & 1) == 1) {
               // The slot is clamped again before use because slot picking can step it past 0..5
               // between paints.
               this.hotkeySlot = this.hotkeySlot < 0 ? 0 : (this.hotkeySlot > 5 ? 5 : this.hotkeySlot);
               if (this.gameState.variables.evaluate("event21000") == 1L && this.gameState.variables.evaluate("event21100") == 0L) {
                  this.gameState.variables.evaluate("event21100=1");
                  this.gameState.runScript(Share.tipTexts[1], null);
               }

               // Only skills flagged basic can be bound. Either way slot picking ends, and the
               // skill cursor keeps its place.
               if (this.playerData.skills[this.selectedSkillId].basic) {
                  this.playerData.setHotkey(this.hotkeySlot, (byte) this.selectedSkillId);
                  this.showStatus("快捷键设置为 " + (this.hotkeySlot + 1) + " 键");
               } else {
                  this.showStatus("无法定义");
               }

               this.leaveSlotPicking(false);
               return;
            }

            if (this.gameState.variables.evaluate("event21000") == 0L && this.gameState.variables.evaluate("event21100") == 0L) {
               this.gameState.variables.evaluate("event21000=1");
               this.gameState.runScript(Share.tipTexts[1], null);
            }

            // Slot picking starts only for a basic skill. The description scroll is stopped first,
            // since drawHotkey shows the slot grid instead of the text.
            if (this.playerData.skills[this.selectedSkillId].basic) {
               this.scrollPos = 0;
               this.idleTimer.reset();
               this.idleTimer.stop();
               this.startSlotPicking();
               return;
            }

            this.showStatus("无法定义");
         }
      }
   }

   /**
    * Shows up to three skills, each with the number of the hotkey slot bound to it. The lower box
    * shows either the highlighted skill's description or, while picking, the six slot numbers with
    * the chosen one highlighted.
    */
   private void drawHotkey(Graphics g, Frame frame) {
      this.drawDialogBox(g, "招数", 0, 0, 176, 208);
      g.setColor(0);
      g.drawString("方向键选择按键", 83, TextRenderer.lineHeight2 - 5, 17);
      g.drawRect(10, 129, 156, 50);
      int count = this.skillEntries.length;
      int visible = count < 3 ? count : 3;
      // Clamped here because the key handler moves the cursor freely. The window starts at
      // skillIndex - 2 once past row 2, so the cursor stays on the third row.
      this.skillIndex = this.skillIndex <= 0 ? 0 : (this.skillIndex >= count - 1 ? count - 1 : this.skillIndex);
      byte[] slots = this.playerData.getHotkeys();
      int entry = this.skillIndex > 2 ? this.skillIndex - 2 : 0;

      for (int row = 0; entry < count && row < visible; entry++, row++) {
         g.setClip(6, 40, 176, 60);
         int rowY = row * 20;
         // Each entry is split at "|" into a numeric skill id and a display label.
         String[] parts = GameUtil.split(this.skillEntries[entry], "|");
         int skillId = Integer.parseInt(parts[0]);
         g.setClip(0, 0, 176, 208);
         g.setColor(0);
         g.fillRect(142, 40 + rowY + 3, 16, 16);
         if (entry == this.skillIndex) {
            g.setColor(65280);
            g.drawString(parts[1], 6, 40 + rowY, 20);
         } else {
            g.setColor(16777215);
            g.drawString(parts[1], 6, 40 + rowY, 20);
         }

         int boundKey = -100;

         // Scans every slot, so if a skill sits in several slots the number shown is the last one
         // plus 1.
         for (int slot = 0; slot < slots.length; slot++) {
            if (slots[slot] == skillId) {
               boundKey = slot + 1;
            }
         }

         if (boundKey != -100) {
            g.drawString("" + boundKey, 144, 40 + rowY, 0);
         }
      }

      this.drawColoredBar(g, 161, 40, 5, 60, this.skillIndex, count - 1, 2, 5186051);
      TextRenderer.setClipRect(g, 0, 0, 176, 208);
      if ((this.hotkeyMode & 1) != 1) {
         // selectedSkillId is refreshed only outside slot picking, so the skill being bound cannot
         // change while a slot is chosen.
         this.selectedSkillId = Integer.parseInt(GameUtil.split(this.skillEntries[this.skillIndex], "|")[0]);
         String[] description = GameUtil.wrapText(Share.skillNames[this.selectedSkillId], 141, Share.defaultFont);
         this.drawScrollingLines(g, 15, 136, 176, this.fontHeight, description, 3);
      } else {
         this.hotkeySlot = this.hotkeySlot < 0 ? 0 : (this.hotkeySlot > 5 ? 5 : this.hotkeySlot);

         for (int slot = 0; slot < 6; slot++) {
            int color;
            if (slot == this.hotkeySlot) {
               color = 65280;
            } else {
               color = 16777215;
            }

            // Slots 0 to 2 form the upper row at y 138 and 3 to 5 the lower row at y 166, 40 px
            // apart, matching the up and down row jumps in handleHotkeyInput.
            if (slot < 3) {
               g.setColor(0);
               g.fillRect(32 + slot * 40, 138, 16, 16);
               g.setColor(color);
               g.drawString("" + (slot + 1), 32 + slot * 40, 136, 20);
            } else {
               g.setColor(0);
               g.fillRect(32 + (slot - 3) * 40, 166, 16, 16);
               g.setColor(color);
               g.drawString("" + (slot + 1), 34 + (slot - 3) * 40, 164, 20);
            }
         }
      }

      TextRenderer.setClipRect(g, 0, 0, 176, 208);
      TextRenderer.drawSideLabelsAt(g, 0, 1, 0, 0, 176, 208);
   }

   /**
    * Texts with fewer than three lines never scroll. When the conditions are met, each call moves
    * the text up by visible px until it passes -(lines - visible) × lineHeight, then it snaps to
    * that limit. For example, 5 lines, 3 visible and 16 px lines step 0, -3, ..., -30, -33 and
    * then settle at -32. Scrolling runs only while getElapsed is at most 6/5 of idleTimer's
    * duration.
    */
   private void drawScrollingLines(Graphics g, int x, int y, int width, int lineHeight, String[] lines, int visible) {
      if (lines.length < 3) {
         this.scrollPos = 0;
      } else if (this.idleTimer.isRunning()) {
         this.idleTimer.restart();
      } else if (this.idleTimer.getElapsed() == 0L) {
         this.idleTimer.reset();
         this.idleTimer.restart();
         this.scrollPos = 0;
      } else if (this.idleTimer.getElapsed() <= this.idleTimer.getDuration() * 6L / 5L) {
         this.scrollPos = this.scrollPos <= -(lines.length - visible) * lineHeight ? -(lines.length - visible) * lineHeight : this.scrollPos - visible;
      }

      g.setClip(x, y, width, visible * lineHeight - 1);
      g.setColor(0);

      for (int i = 0; i < lines.length; i++) {
         g.drawString(lines[i], x, this.scrollPos + y + i * lineHeight, 20);
      }
   }

   /**
    * Same scrolling as drawScrollingLines, but the window is 4/5 of the idle duration (8000 ms
    * against 12000 ms for the 10000 ms timer), the clip is one pixel taller, and lines go through
    * TextPanel with a colour argument.
    */
   private void drawWrappedList(Graphics g, int x, int y, int width, int lineHeight, String[] lines, int visible, int color) {
      if (lines.length < 3) {
         this.scrollPos = 0;
      } else if (this.idleTimer.isRunning()) {
         this.idleTimer.restart();
      } else if (this.idleTimer.getElapsed() == 0L) {
         this.idleTimer.reset();
         this.idleTimer.restart();
         this.scrollPos = 0;
      } else if (this.idleTimer.getElapsed() <= this.idleTimer.getDuration() * 4L / 5L) {
         this.scrollPos = this.scrollPos <= -(lines.length - visible) * lineHeight ? -(lines.length - visible) * lineHeight : this.scrollPos - visible;
      }

      g.setClip(x, y, width, visible * lineHeight);

      for (int i = 0; i < lines.length; i++) {
         TextPanel.drawColoredString(g, color, lines[i], x, this.scrollPos + y + i * lineHeight, 20);
      }
   }

   /**
    * Three levels share the keys: category tabs, a row in the bucket (itemSelected), and the
    * yes/no overlay (optionsShown). Codes 4100 and 8448 move whichever cursor is innermost.
    * Confirm goes one level deeper, and 131072 backs out one level, leaving to the menu from the
    * tabs.
    */
   private void handleItemInput(int key) {
      if (KeyInput.isPressed(4100)) {
         if (this.optionsShown) {
            --this.optionCursor;
            return;
         }

         if (this.itemSelected) {
            --this.cursor;
            return;
         }
      } else if (KeyInput.isPressed(8448)) {
         if (this.optionsShown) {
            ++this.optionCursor;
            return;
         }

         if (this.itemSelected) {
            ++this.cursor;
            return;
         }
      } else {
         if (KeyInput.isPressed(262176) || KeyInput.isPressed(65536)) {
            if (this.itemSelected) {
               if (this.optionsShown) {
                  // Option 0 is the first button ("是"). Any other choice only closes the overlay.
                  if (this.optionCursor == 0) {
                     Item item;
                     if (this.category == 2) {
                        item = (Item) this.inventory.getBucket(this.category).elementAt(this.cursor);
                        item.applyUse(this.gameState);
                     } else if (this.category == 1 || this.category == 0) {
                        // Body part 1 maps to the weapon (slot 3), 2 to armour (slot 1), 3 to
                        // shoes (slot 2) and 4 to the helmet (slot 0). The worn piece goes back to
                        // the bag first, and slotIndex is set so the equipment screen opens on the
                        // changed row.
                        switch ((item = (Item) this.inventory.getBucket(this.category).elementAt(this.cursor)).getBodyPart()) {
                           case 1:
                              this.slotIndex = 3;
                              this.unequip(this.playerData.getWeapon());
                              this.playerData.setWeapon(item, this.gameState);
                              break;
                           case 2:
                              this.slotIndex = 1;
                              this.unequip(this.playerData.getArmor());
                              this.playerData.setArmor(item, this.gameState);
                              break;
                           case 3:
                              this.slotIndex = 2;
                              this.unequip(this.playerData.getShoes());
                              this.playerData.setShoes(item, this.gameState);
                              break;
                           case 4:
                              this.slotIndex = 0;
                              this.unequip(this.playerData.getHelmet());
                              this.playerData.setHelmet(item, this.gameState);
                              break;
                           default:
                              break;
                        }

                        // One copy leaves the bag, and equipConfirmed makes backing out of the
                        // equipment screen return to this item screen.
                        this.inventory.remove(item, 1);
                        this.equipConfirmed = true;
                        this.setScreen(3);
                     }
                  }

                  System.out.println(this.optionsShown);
                  this.hideMessage();
                  return;
               }

               Item item = (Item) this.inventory.getBucket(this.category).elementAt(this.cursor);
               // Bucket 3 and category-2 items whose effect type is 0 get "无法使用" instead of a
               // prompt. The prompt text depends on the bucket.
               if (this.category != 3 && (this.category != 2 || item.getEffectType() != 0)) {
                  String prompt;
                  if (this.category == 2) {
                     prompt = "是否使用物品？";
                  } else if (this.category == 1) {
                     prompt = "是否装备？";
                  } else {
                     prompt = "是否使用？";
                  }

                  this.showMessage(prompt, null);
                  return;
               }

               this.showStatus("无法使用");
               return;
            }

            // Entering the list needs at least one item in the current bucket. An empty bucket
            // only shows a status message.
            if (this.inventory.getBucket(this.category).size() != 0) {
               this.itemSelected = true;
               return;
            }

            this.showStatus("无物品");
            return;
         }

         if (KeyInput.isPressed(131072)) {
            if (this.optionsShown) {
               this.hideMessage();
               return;
            }

            if (this.itemSelected) {
               this.cursor = 0;
               this.itemSelected = false;
               return;
            }

            this.equipConfirmed = false;
            this.category = 0;
            this.cursor = 0;
            this.setScreen(9);
            return;
         }

         // Tab changes are blocked inside the list or overlay. The bounds here are loose, and
         // drawItemList clamps category to 0..2 on the next paint.
         if (KeyInput.isPressed(32832)) {
            if (!this.optionsShown && !this.itemSelected) {
               this.category = this.category > 2 ? 2 : this.category + 1;
               return;
            }
         } else if (KeyInput.isPressed(16400) && !this.optionsShown && !this.itemSelected) {
            this.category = this.category < 0 ? 0 : this.category - 1;
         }
      }
   }

   /**
    * Draws three category tabs, a three-row window of item name, count and price, a scrollbar,
    * and, while a row is selected, the item's wrapped description in the lower box. It serves the
    * item screen and both shop lists through the inventory argument.
    */
   private void drawItemList(Graphics g, Frame frame, Inventory inventory) {
      this.drawDialogBox(g, "道具", 8, 11, 176, 208);
      this.category = this.category >= 2 ? 2 : (this.category <= 0 ? 0 : this.category);
      String[] names = new String[]{"武器", "防具", "道具"};

      for (int i = 0; i < names.length; i++) {
         g.setColor(16777215);
         if (i == this.category) {
            g.setColor(65280);
         }

         g.drawString(names[i], i * 50 + 20, TextRenderer.lineHeight2, 0);
      }

      int sy = 11 + TextRenderer.lineHeight2 + 7;
      g.setColor(0);
      g.drawString("名称", 16, sy, 0);
      g.drawString("量", 96, sy, 24);
      g.drawString("价", 146, sy, 24);
      sy += 20;
      Vector bucket = inventory.getBucket(this.category);
      g.setColor(0);
      g.drawRect(15, 141, 146, 50);
      // The clamp leaves cursor at -1 for an empty bucket, so the empty case returns before any
      // row is read.
      this.cursor = this.cursor <= 0 ? 0 : (this.cursor >= bucket.size() - 1 ? bucket.size() - 1 : this.cursor);
      if (bucket.size() == 0) {
         this.itemSelected = false;
         TextRenderer.drawSideLabelsAt(g, 0, 1, 0, 0, 176, 208);
         return;
      }

      // The window keeps the cursor on the third row once it passes row 2. For example, cursor 4
      // shows rows 2 to 4.
      int first = this.cursor > 2 ? this.cursor - 2 : 0;

      for (int row = 0; first < bucket.size() && row < 3; row++, first++) {
         int y = sy + row * 20;
         g.setColor(16777215);
         if (this.itemSelected && first == this.cursor) {
            g.setColor(65280);
         }

         Item item = (Item) bucket.elementAt(first);
         g.drawString(item.id, 16, y, 20);
         g.drawString("" + item.getCount(), 81, y, 20);
         // The buy list prices with getPower. The bag and the sell list show getHalfPower, the
         // same figure handleShopKey pays out on selling.
         g.drawString("" + (this.mode == 110 ? item.getPower() : item.getHalfPower()), 126, y, 20);
      }

      this.drawColoredBar(g, 174, sy, 5, 60, this.cursor, bucket.size() - 1, 2, 5186051);
      if (this.itemSelected) {
         Item selected = (Item) bucket.elementAt(this.cursor);
         g.setColor(Share.PALETTE[selected.colorIndex]);
         String[] wrapped = GameUtil.wrapText(selected.getDescription(), 136, Share.defaultFont);
         this.drawWrappedList(g, 21, 144, 176, this.fontHeight, wrapped, 2, 0);
      }

      TextRenderer.setClipRect(g, 0, 0, 176, 208);
      TextRenderer.drawSideLabelsAt(g, 0, 1, 0, 0, 176, 208);
   }

   private void resetCultivation(AnimationData sheet) {
      this.cultSection = 0;
      this.resetCultMode();
   }

   /**
    * The first time section 0 is opened, event11000 is set and a tip runs. Other sections stay
    * closed, with only the tip, until event11000 is set. Otherwise node picking starts.
    */
   private void openCultivation(int section) {
      if (this.cultSection == 0 && this.gameState.variables.evaluate("event11000") == 0L) {
         this.gameState.variables.evaluate("event11000=1");
         this.gameState.runScript(Share.tipTexts[0], null);
      } else if (this.gameState.variables.evaluate("event11000") == 0L) {
         this.gameState.runScript(Share.tipTexts[0], null);
         return;
      }

      this.cultMode = 1;
   }

   private void resetCultMode() {
      this.cultMode = 0;
      this.cultSlot = 0;
   }

   /**
    * Two layers. While the overlay is up, the keys pick yes or no and confirm opens the node.
    * Otherwise codes 4100 and 16400 step back and 8448 and 32832 step forward, through nodes when
    * picking or through sections when not. Confirm enters or opens, and 131072 backs out.
    */
   private void handleCultivationInput(int key) {
      this.scrollPos = 0;
      this.idleTimer.reset();
      if (this.optionsShown) {
         if (KeyInput.isPressed(4100)) {
            --this.optionCursor;
         } else {
            if (KeyInput.isPressed(8448)) {
               ++this.optionCursor;
               return;
            }

            if (KeyInput.isPressed(131072)) {
               this.hideMessage();
               return;
            }

            if (!KeyInput.isPressed(262176) && !KeyInput.isPressed(65536)) {
               return;
            }

            if (this.optionCursor == 0) {
               int cost;
               // A node can be opened only when its cost is positive and it is not open yet.
               // Otherwise "修为不够!" is shown.
               if ((cost = this.playerData.getPulseCost(this.cultSection, this.cultSlot)) > 0 && !this.playerData.isPulseOpen(this.cultSection, this.cultSlot)) {
                  if (this.gameState.variables.evaluate("event11100") == 0L) {
                     if (this.cultSection == 0) {
                        this.gameState.variables.evaluate("event11100=1");
                     }

                     this.gameState.runScript(Share.tipTexts[0], null);
                  }

                  // Order matters: the node is marked open and stats refreshed before healing, so
                  // HP is set to the new maximum. Only then is the cost deducted from the training
                  // points.
                  this.playerData.setPulseOpen(this.cultSection, this.cultSlot, true);
                  this.playerData.refreshStats();
                  this.playerData.setHp(this.playerData.getMaxHp());
                  this.playerData.setTrainingPoints(this.playerData.getTrainingPoints() - cost);
                  this.showStatus("开通成功！消耗" + cost + "点");
               } else {
                  this.showStatus("修为不够!");
               }
            }

            this.hideMessage();
            return;
         }
      } else if (!KeyInput.isPressed(4100) && !KeyInput.isPressed(16400)) {
         if (!KeyInput.isPressed(8448) && !KeyInput.isPressed(32832)) {
            if (KeyInput.isPressed(131072)) {
               if ((this.cultMode & 1) == 1) {
                  // Leaving node picking is held back while event11000 is 1 and event11100 is
                  // still 0, unless Share.isFee(8) holds. event11100 is first set by opening a
                  // node in section 0.
                  if (this.gameState.variables.evaluate("event11100") == 0L && this.gameState.variables.evaluate("event11000") == 1L && !Share.isFee(8)) {
                     this.gameState.runScript(Share.tipTexts[0], null);
                     return;
                  }

                  this.cultMode = 0;
                  this.resetScrollText();
                  return;
               }

               this.resetScrollText();
               this.returnToMenu(1);
               return;
            }

            if (!KeyInput.isPressed(262176) && !KeyInput.isPressed(65536)) {
               return;
            }

            if ((this.cultMode & 1) == 1) {
               if (!this.playerData.isPulseOpen(this.cultSection, this.cultSlot)) {
                  // Node 5 of sections 0 and 2 needs nodes 0, 1 and 3 of the same section open
                  // first. Any other unopened node goes straight to the yes/no prompt.
                  if (this.cultSection == 0 && this.cultSlot == 5) {
                     if (this.playerData.pulse0Node1Open && this.playerData.pulse0Node0Open && this.playerData.pulse0Node3Open) {
                        this.showMessage("是否参悟？", null);
                        return;
                     }

                     this.showStatus("先参悟听息、观光、求德");
                     return;
                  } else if (this.cultSection == 2 && this.cultSlot == 5) {
                     if (this.playerData.pulse2Node0Open && this.playerData.pulse2Node1Open && this.playerData.pulse2Node3Open) {
                        this.showMessage("是否参悟？", null);
                        return;
                     }

                     this.showStatus("先参悟气和、无欲、气灵");
                     return;
                  } else {
                     this.showMessage("是否参悟？", null);
                     return;
                  }
               }

               this.showStatus("已开通");
               return;
            }

            this.openCultivation(this.cultSection);
            return;
         }

         if ((this.cultMode & 1) == 1) {
            ++this.cultSlot;
         } else {
            // The post-increment tests the old value. For example, section 3 gives 0, and section
            // 1 becomes 2 through the increment because the assignment keeps the new value. The
            // decrement case below wraps 0 to 3 the same way.
            this.cultSection = this.cultSection++ >= 3 ? 0 : this.cultSection;
         }

         this.resetScrollText();
      } else {
         if ((this.cultMode & 1) == 1) {
            --this.cultSlot;
         } else {
            this.cultSection = this.cultSection-- <= 0 ? 3 : this.cultSection;
         }

         this.resetScrollText();
      }
   }

   /**
    * Shows the four section tabs, the training points, one square per node (open nodes in another
    * colour), the picked node when in node mode, and a scrolling description of the section or
    * node.
    */
   private void drawCultivation(Graphics g, Frame frame) {
      this.drawDialogBox(g, "修为", 0, 0, 176, 208);
      String[] sections = new String[]{"修真", "修心", "修体", "修神"};

      for (int i = 0; i < sections.length; i++) {
         g.setColor(16777215);
         if (i == this.cultSection) {
            g.setColor(65280);
         }

         g.drawString(sections[i], 0, (i + 1) * TextRenderer.lineHeight2, 0);
      }

      g.setColor(16777215);
      g.drawString("" + this.playerData.getTrainingPoints(), 5, 0, 0);
      int nodeCount;
      // Sections 0 and 2 have six nodes, and 1 and 3 have four. This count bounds the node wrap
      // and the squares drawn.
      if (this.cultSection != 0 && this.cultSection != 2) {
         nodeCount = 4;
      } else {
         nodeCount = 6;
      }

      if ((this.cultMode & 1) == 1) {
         // The node cursor wraps here, not in the key handler. For example, stepping back from 0
         // in a four-node section gives 3.
         this.cultSlot = this.cultSlot < 0 ? nodeCount - 1 : (this.cultSlot > nodeCount - 1 ? 0 : this.cultSlot);
      } else {
         this.cultSlot = 0;
      }

      int[][][] nodePositions = new int[][][]{{{120, 97}, {156, 120}, {155, 164}, {120, 185}, {85, 164}, {84, 120}},
            {{94, 110}, {146, 110}, {146, 178}, {94, 178}},
            {{100, 111}, {138, 110}, {152, 142}, {138, 171}, {100, 171}, {86, 142}, {84, 120}},
            {{117, 104}, {151, 142}, {117, 180}, {83, 142}}};

      for (int node = 0; node < nodeCount; node++) {
         g.setColor(16777215);
         if (this.playerData.isPulseOpen(this.cultSection, node)) {
            g.setColor(65280);
         }

         // Table coordinates are shifted by (-30, -60) before drawing.
         g.fillRect(nodePositions[this.cultSection][node][0] - 30, nodePositions[this.cultSection][node][1] - 60, 8, 8);
      }

      g.setColor(16711935);
      if ((this.cultMode & 1) == 1) {
         g.fillRect(nodePositions[this.cultSection][this.cultSlot][0] - 30, nodePositions[this.cultSection][this.cultSlot][1] - 60, 8, 8);
      }

      // node descriptions follow the section descriptions in the prayer texts
      int textOffset = 0;
      String[] lines;
      if ((this.cultMode & 1) != 1) {
         lines = GameUtil.wrapText(this.prayerTexts[this.cultSection], 130, Share.defaultFont);
      } else {
         // The offsets are cumulative node counts after the four section texts: 4, then 4 + 6 =
         // 10, 10 + 4 = 14, 14 + 6 = 20. So each node text is prayerTexts[4 + earlier nodes +
         // cultSlot].
         if (this.cultSection == 0) {
            textOffset = 4;
         } else if (this.cultSection == 1) {
            textOffset = 10;
         } else if (this.cultSection == 2) {
            textOffset = 14;
         } else if (this.cultSection == 3) {
            textOffset = 20;
         }

         lines = GameUtil.wrapText(this.prayerTexts[this.cultSlot + textOffset], 130, Share.defaultFont);
      }

      int lineH = TextRenderer.lineHeight2;
      StringBuffer buffer = new StringBuffer();

      for (int i = 0; i < lines.length; i++) {
         buffer.append(lines[i] + "\n");
      }

      g.setColor(0);
      g.drawRect(15, 152, 146, 40);
      // The wrapped lines are joined with newlines and handed to drawScrollText, which wraps again
      // at its own width only after a resetScrollText.
      this.drawScrollText(g, 27, 168, 130, lineH - 10, buffer.toString());
      TextRenderer.setClipRect(g, 0, 0, 176, 208);
      TextRenderer.drawSideLabelsAt(g, 0, 1, 0, 0, 176, 208);
   }

   /**
    * systemCount is lowered from 4 to 3 here. The wrap arithmetic in handleSystemInput depends on
    * that value.
    */
   private void resetSystem(AnimationData sheet) {
      this.systemCount = 3;
      this.resetSystemState();
   }

   /**
    * Every entry opens a submenu. Only entry 2 also builds the help window, offset 13 px down with
    * a line spacing one less than the line height.
    */
   private void openSystemItem(int item) {
      this.systemMode = 1;
      this.systemSub = 0;
      switch (item) {
         case 2:
            this.helpWindow = Window.create(Share.helpText, -1, -1, 160, 210);
            this.helpWindow.offsetX = 0;
            this.helpWindow.offsetY = 13;
            this.helpWindow.spacing = -1 + TextRenderer.lineHeight2;
            break;
         default:
            break;
      }
   }

   /**
    * Closes any submenu, help window or score flow and puts the cursor back on the first entry.
    */
   private void resetSystemState() {
      this.systemMode = 0;
      this.systemSub = 0;
      this.systemSelected = 0;
      this.helpWindow = null;
      this.scoreShown = false;
      this.uploadStatus = null;
      this.scoreSubmitted = false;
   }

   /**
    * Uploads on a new thread so painting continues. The boolean from com.emag.open.b.a selects the
    * text put in uploadStatus, which handleSystemInput and drawSystem then show.
    */
   private void submitScore(int points) {
      Runnable task = new Runnable() {
         private final int code;
         private final GameUI outer;

         {
            this.outer = GameUI.this;
            this.code = points;
         }

         public final void run() {
            if (com.emag.open.b.a(this.code)) {
               this.outer.uploadStatus = "已成功发送！";
               return;
            }

            this.outer.uploadStatus = "发送失败";
         }
      };
      (new Thread(task)).start();
   }

   /**
    * Handled in priority order: an upload result, the score screen, the open help window, then the
    * list or submenu. In the list or submenu, codes 4100 and 8448 move, 16400 and 32832 are
    * swallowed, confirm opens or acts, and 131072 backs out one level.
    */
   private void handleSystemInput(int key) {
      if (this.uploadStatus != null) {
         if (KeyInput.isPressed(131072)) {
            this.uploadStatus = null;
            // Both the upload result and the score screen leave through a new FastSwitchCanvas(2)
            // scene rather than back to the menu.
            this.gameContext.setScene(new FastSwitchCanvas(2));
         }

      } else {
         if (this.scoreShown) {
            if (KeyInput.isPressed(65536) && !this.scoreSubmitted) {
               // The score is money / 10 with integer division. For example, 1234 money submits
               // 123, the same figure drawScoreScreen shows. It is sent once until the screen
               // is left.
               this.scoreSubmitted = true;
               this.submitScore(this.playerData.getMoney() / 10);
               return;
            }

            if (KeyInput.isPressed(131072)) {
               this.gameContext.setScene(new FastSwitchCanvas(2));
            }

            return;
         }

         if (this.helpWindow != null) {
            this.helpWindow.update();
            if (KeyInput.isPressed(131072) || KeyInput.isPressed(65536)) {
               this.resetSystemState();
            }

            return;
         }

         if (KeyInput.isPressed(4100)) {
            if ((this.systemMode & 1) == 1) {
               // Post-decrement test as in cultivation: the save slot wraps 0 to 2 because
               // systemCount is 3. The main list below uses systemCount itself, giving four
               // entries 0 to 3.
               this.systemSub = this.systemSub-- <= 0 ? this.systemCount - 1 : this.systemSub;
               return;
            }

            this.systemSelected = this.systemSelected-- <= 0 ? this.systemCount : this.systemSelected;
            return;
         }

         if (KeyInput.isPressed(8448)) {
            if ((this.systemMode & 1) == 1) {
               this.systemSub = this.systemSub++ >= this.systemCount - 1 ? 0 : this.systemSub;
               return;
            }

            this.systemSelected = this.systemSelected++ >= this.systemCount ? 0 : this.systemSelected;
            return;
         }

         if (KeyInput.isPressed(16400)) {
            return;
         }

         if (KeyInput.isPressed(32832)) {
            return;
         }

         if (!KeyInput.isPressed(262176) && !KeyInput.isPressed(65536)) {
            if (KeyInput.isPressed(131072)) {
               if ((this.systemMode & 1) == 1) {
                  this.resetSystemState();
                  return;
               }

               this.returnToMenu(7);
            }

            return;
         }

         // Inside a submenu, confirm saves into the chosen slot, loads a slot only if a record
         // exists there, or, for the exit entry, shows the score screen. The help entry does
         // nothing here because its window takes the keys above.
         if ((this.systemMode & 1) == 1) {
            switch (this.systemSelected) {
               case 0:
                  this.gameState.saveGame(this.systemSub);
                  break;
               case 1:
                  if (Share.savedRecords[this.systemSub] != null) {
                     this.gameContext.setScene(new FastSwitchCanvas(Share.savedRecords[this.systemSub], false));
                  }
                  break;
               case 3:
                  this.scoreShown = true;
                  break;
               default:
                  break;
            }

            return;
         }

         this.openSystemItem(this.systemSelected);
      }
   }

   /**
    * Fills the screen and shows the score, money / 10, with the submit question.
    */
   private void drawScoreScreen(Graphics g) {
      g.setClip(0, 0, 176, 208);
      g.setColor(0);
      g.fillRect(0, 0, 176, 208);
      StringBuffer buffer;
      (buffer = new StringBuffer()).append("您当前积分为：" + (this.playerData.getMoney() / 10) + "\n");
      buffer.append("是否提交成绩？\n");
      buffer.append("选择 是 提交成绩！\n");
      buffer.append("选择 否 返回菜单！\n");
      TextRenderer.drawColoredText(g, buffer.toString(), this.screenWidth - 20, 10, 30, -1);
      TextRenderer.drawSideLabels(g, 3, 4);
   }

   private void drawMessageScreen(Graphics g, String message) {
      g.setClip(0, 0, 176, 208);
      g.setColor(0);
      g.fillRect(0, 0, 176, 208);
      TextRenderer.drawColoredText(g, message, this.screenWidth - 20, 10, 30, -1);
      TextRenderer.drawSideLabels(g, -1, 1);
   }

   /**
    * Follows the same priority as handleSystemInput. It shows the upload result, the score screen,
    * a submenu (save or load slots, help, or the exit question), or the main list of four entries.
    */
   private void drawSystem(Graphics g, Frame frame, int anchor) {
      if (this.uploadStatus != null) {
         this.drawMessageScreen(g, this.uploadStatus);
         return;
      }

      if (this.scoreShown) {
         this.drawScoreScreen(g);
         return;
      }

      if ((this.systemMode & 1) == 1) {
         if (this.systemSelected >= this.systemSubLabels.length) {
            TextRenderer.fillScreen(g, 0);
            TextRenderer.drawSideLabels(g, 0, 1);
            g.drawString("返回主菜单？", 88, 104, 17);
            return;
         }

         this.drawDialogBox(g, new String[]{"保存", "读取", "帮助"}[this.systemSelected], 0, 0, 176, 208);
         switch (this.systemSelected) {
            case 0:
            case 1:
               int top = GameConstants.doubleLineHeight;

               // Three slots, 54 px apart. Each shows the record's time text, or a dash
               // placeholder when the slot is empty.
               for (int i = 0; i < 3; i++) {
                  if (i == this.systemSub) {
                     g.setColor(12490862);
                     g.fillRect(8, top - 15 + i * 54, 161, 50);
                  }

                  g.setColor(16777215);
                  if (Share.savedRecords[i] != null) {
                     Layout.drawOutlinedString(g, 0, Share.savedRecords[i].getTimeText(), this.gameContext.centerX + 20, top + i * 54, 17);
                  } else {
                     Layout.drawOutlinedString(g, 0, "--/-- --:--", this.gameContext.centerX + 20, top + i * 54, 17);
                  }
               }
               break;
            case 2:
               if (this.helpWindow != null) {
                  this.helpWindow.paint(g, 0, 0);
                  this.helpWindow.paintIndicator(g, 201, 50, 178);
               }
               break;
            default:
               break;
         }
      } else {
         this.drawDialogBox(g, "系统", 0, 0, 176, 208);

         for (int i = 0; i < this.systemLabels.length; i++) {
            g.setColor(16777215);
            if (i == this.systemSelected) {
               g.setColor(65280);
            }

            g.drawString(this.systemLabels[i], 83, 52 + i * TextRenderer.lineHeight2, 17);
         }
      }

      TextRenderer.drawSideLabelsAt(g, 0, 1, 0, 0, 176, 208);
   }

   /**
    * Attributes are read-only, so only 131072, which returns to the menu, is handled.
    */
   private void handleAttributesInput(int key) {
      if (KeyInput.isPressed(131072)) {
         this.returnToMenu(0);
      }
   }

   /**
    * The box is centred on a 176 × 208 screen, and x and y do not affect it. The title is centred
    * at x 83 on the box's top edge.
    */
   public final void drawDialogBox(Graphics g, String title, int x, int y, int width, int height) {
      g.setColor(164, 130, 79);
      g.fillRect(176 - width >> 1, 208 - height >> 1, width, height);
      g.setColor(65280);
      g.drawString(title, 83, 208 - height >> 1, 17);
   }

   /**
    * Shows seven labelled rows: a fixed name string, HP and experience as "current/max" pairs,
    * attack and defence through drawStats, level and money.
    */
   private void drawAttributes(Graphics g, Frame frame) {
      this.drawDialogBox(g, "属性", 0, 0, 176, 208);
      String[] labels = new String[]{"姓名", "血量", "等级", "历练", "攻击", "防御", "金钱"};
      g.setColor(16777215);

      for (int i = 0; i < labels.length; i++) {
         g.drawString(labels[i] + ":", 10, TextRenderer.lineHeight2 + i * TextRenderer.lineHeight2, 0);
      }

      g.drawString("易天一", 78, GameConstants.rowSpacing - TextRenderer.lineHeight2, 0);
      int maxHp = this.playerData.getMaxHp();
      int curHp = this.playerData.getCurrentHp();
      this.drawStatPair(g, 0, 0, 176, 208, 78, GameConstants.rowSpacing, maxHp, curHp);
      int lv = this.playerData.getLevel();
      g.drawString("" + lv, 78, GameConstants.rowSpacing + TextRenderer.lineHeight2, 0);
      int nextExp = this.playerData.getNextLevelExp();
      int exp = this.playerData.getExp();
      this.drawStatPair(g, 0, 0, 176, 208, 78, GameConstants.rowSpacing + (TextRenderer.lineHeight2 << 1), nextExp, exp);
      this.drawStats(g, 78, GameConstants.rowSpacing + TextRenderer.lineHeight2 * 3, 176, 208, null);
      g.drawString("" + this.playerData.getMoney(), 78, GameConstants.rowSpacing + TextRenderer.lineHeight2 * 5, 0);
      TextRenderer.drawSideLabelsAt(g, 0, 1, 0, 0, 176, 208);
   }

   /**
    * Adds base stat, storage total and gear bonus. With an item given, the gear bonus comes from
    * getGearAttackWith and getGearDefenseWith, so the figures preview the hero with that item in
    * its slot.
    */
   private void drawStats(Graphics g, int x, int y, int width, int height, Item item) {
      int newAtk = item != null ? this.playerData.getGearAttackWith(item) : 0;
      int atk = this.playerData.getAtk() + this.playerData.getStorage().getTotalAttack() + (item == null ? this.playerData.getGearAttack() : newAtk);
      int newDef = item != null ? this.playerData.getGearDefenseWith(item) : 0;
      int def = this.playerData.getDef() + this.playerData.getStorage().getTotalDefense() + (item == null ? this.playerData.getGearDefense() : newDef);
      g.setColor(16777215);
      g.drawString("" + atk, x, y, 0);
      g.drawString("" + def, x, y + TextRenderer.lineHeight2, 0);
   }

   /**
    * Both values are capped at 99999 before drawing. For example, 123456 of 200000 shows as
    * "99999/99999".
    */
   private void drawStatPair(Graphics g, int dx, int dy, int width, int height, int x, int y, int max, int current) {
      if (current > 99999) {
         current = 99999;
      }

      if (max > 99999) {
         max = 99999;
      }

      g.setColor(16777215);
      g.drawString(current + "/" + max, dx + x, dy + y, 0);
   }

   /**
    * Paint order sets the stacking: screen content, then status text, then the quantity box, then
    * the yes/no overlay on top.
    */
   public final void drawHud(Graphics g) {
      g.setFont(Share.defaultFont);
      this.drawContent(g, this.panelX, this.panelY, this.panelStep);
      this.drawStatus(g);
      this.drawBanner(g);
      this.drawOverlay(g);
   }

   public final void showStatus(String text) {
      this.statusText = text;
      // Reset and restart re-arm the 1000 ms status timer. drawStatus shows the text until it runs
      // out.
      this.statusTimer.reset();
      this.statusTimer.restart();
   }

   /**
    * Opening an overlay resets optionCursor to 0, so every yes/no starts on the first button.
    */
   public final void showMessage(String text, Frame[] opts) {
      this.messageText = text;
      this.messageShown = true;
      this.setOptions(opts, this.gameContext.centerX, this.gameContext.centerY, 3);
   }

   /**
    * Only the options array is stored. The cursor is reset, optionMax fixed at 2, and optionsShown
    * raised.
    */
   public final void setOptions(Frame[] opts, int x, int y, int anchor) {
      this.optionCursor = 0;
      this.optionMax = 2;
      this.options = opts;
      this.optionsShown = true;
   }

   public final void clearOptions() {
      this.optionCursor = 0;
      this.options = null;
      this.optionsShown = false;
   }

   public final void hideMessage() {
      this.messageShown = false;
      this.messageText = null;
      this.clearOptions();
   }

   /**
    * Every switch first clears the scrolling text so the new screen wraps its own. Some modes then
    * run a tip script, prepare the recipe list, re-lay the menu, or set the panel size. Mode 9
    * also places the panel below the screen for updatePanel to slide.
    */
   public final void setScreen(int newMode) {
      try {
         this.resetScrollText();
         this.mode = newMode;
         switch (this.mode) {
            case 1:
               this.gameState.runScript(Share.tipTexts[0], null);
               break;
            case 3:
               this.gameState.runScript(Share.tipTexts[3], null);
               break;
            case 4:
               this.gameState.runScript(Share.tipTexts[1], null);
               break;
            case 5:
               this.initCraft(weaponNames);
               break;
            case 9:
               this.dialogShown = false;
               this.helpShown = false;
               this.layoutMenu();
               this.panelWidth = 45;
               this.panelHeight = 240;
               break;
            case 70:
               this.panelWidth = 176;
               this.panelHeight = 204;
               break;
            case 90:
               this.panelWidth = 70;
               this.panelHeight = 95;
               break;
            case 110:
               this.panelWidth = 176;
               this.panelHeight = 204;
               break;
            case 120:
               this.panelWidth = 176;
               this.panelHeight = 204;
               break;
            default:
               break;
         }

         if (this.mode == 9) {
            this.panelX = 0;
            this.panelY = this.gameContext.screenHeight;
            this.panelStep = 20;
         } else {
            this.panelX = this.gameContext.screenWidth >> 1;
            this.panelY = this.gameContext.screenHeight >> 1;
            this.panelStep = 3;
         }
      } catch (Exception e) {
         e.printStackTrace();
      }
   }

   /**
    * Keys for the prompt opened by openPrompt. Codes 1 and 131072 run the script for the chosen
    * label and close it (the second only when promptShown is false), 2 and 4 move with
    * wrap-around, and 262144 closes it.
    */
   public final void handleDialogKey(int keyPressed) {
      switch (keyPressed) {
         case 1:
         case 131072:
            switch (this.confirmIndex) {
               case 0:
                  this.gameState.runScript(this.actionOne, null);
                  this.helpShown = false;
                  break;
               case 1:
                  if (!this.promptShown) {
                     this.gameState.runScript(this.actionTwo, null);
                  }

                  this.helpShown = false;
                  break;
               default:
                  break;
            }

            return;
         case 2:
            // Adding length - 1 before the modulus steps back without going negative. With two
            // labels, 0 goes to (0 + 1) % 2 = 1.
            this.confirmIndex = (this.confirmIndex + this.confirmLabels.length - 1) % this.confirmLabels.length;
            return;
         case 4:
            this.confirmIndex = (this.confirmIndex + 1) % this.confirmLabels.length;
            return;
         case 262144:
            this.helpShown = false;
            break;
         default:
            break;
      }
   }

   /**
    * While shopShown, keys drive the buy/sell chooser, and confirming opens mode 110 or 120.
    * Otherwise they drive the list: confirm enters the list, then starts a quantity of 1, then
    * asks yes/no, then completes. Code 262144 backs out one step, ending at the chooser.
    */
   public final void handleShopKey(int keyPressed) {
      if (this.shopShown) {
         switch (keyPressed) {
            case 1:
            case 131072:
               switch (this.confirmIndex) {
                  case 0:
                     this.shopShown = false;
                     this.category = this.shopCategoryIndex;
                     this.setScreen(110);
                     return;
                  case 1:
                     this.shopShown = false;
                     this.setScreen(120);
                     return;
                  default:
                     return;
               }
            case 2:
               this.confirmIndex = (this.confirmIndex + this.confirmLabels.length - 1) % this.confirmLabels.length;
               break;
            case 4:
               this.confirmIndex = (this.confirmIndex + 1) % this.confirmLabels.length;
               break;
            case 262144:
               this.dialogShown = false;
               this.shopShown = false;
               break;
            default:
               break;
         }

         return;
      }

      switch (keyPressed) {
         case 1:
         case 131072:
            if (this.itemSelected) {
               if (this.optionsShown) {
                  if (this.optionCursor == 0) {
                     if (this.mode == 110) {
                        // Buying needs money for price × quantity. For example, price 30 and
                        // quantity 3 costs 90. The new item is added with that count as a fresh
                        // Item.
                        if (this.playerData.getMoney() >= this.shopSelected.getPower() * this.quantity) {
                           this.playerData.setMoney(this.playerData.getMoney() - this.shopSelected.getPower() * this.quantity);
                           this.inventory.add(new Item(this.shopSelected.id, this.quantity));
                           this.showStatus("已放入背包");
                        } else {
                           this.showStatus("金钱不足");
                        }
                     } else if (this.mode == 120) {
                        if (this.shopSelected != null) {
                           // Selling pays getHalfPower for each unit and removes that many from
                           // the bag.
                           this.playerData.addGold(this.shopSelected.getHalfPower() * this.quantity);
                           this.inventory.remove(this.shopSelected, this.quantity);
                           this.showStatus("已卖出");
                        } else {
                           this.itemSelected = false;
                           this.cursor = 0;
                        }
                     }
                  }

                  this.hideMessage();
                  this.quantity = 0;
                  this.quantityMode = false;
                  return;
               }

               if (this.quantityMode) {
                  String prompt = null;
                  if (this.mode == 110) {
                     prompt = "是否购买？";
                  } else if (this.mode == 120) {
                     prompt = "是否卖出？";
                  }

                  this.showMessage(prompt, null);
                  return;
               }

               this.quantity = 1;
               this.quantityMode = true;
               return;
            }

            if (this.shopCount > 0) {
               this.itemSelected = true;
               this.cursor = 0;
               return;
            }

            this.showStatus("没有物品");
            return;
         case 2:
            if (this.optionsShown) {
               --this.optionCursor;
               return;
            }

            if (this.itemSelected && !this.quantityMode) {
               --this.cursor;
               return;
            }
            break;
         case 4:
            if (this.optionsShown) {
               ++this.optionCursor;
               return;
            }

            if (this.itemSelected && !this.quantityMode) {
               ++this.cursor;
               return;
            }
            break;
         // Code 8 raises the amount and code 16 lowers it, but only while the amount is being
         // edited. The buy limit is 99, and the sell limit is the count of that item in the bag.
         // Outside the list, the same codes change category, and drawContent clamps it to 0..3.
         case 8:
            if (!this.itemSelected) {
               this.category = this.category < 0 ? 0 : this.category - 1;
            }

            if (this.quantityMode && !this.optionsShown) {
               switch (this.mode) {
                  case 110:
                     if (this.quantity < 99) {
                        ++this.quantity;
                     }
                     break;
                  case 120:
                     if (this.quantity < this.playerData.getBag().countOf(this.shopSelected)) {
                        ++this.quantity;
                     }
                     break;
                  default:
                     break;
               }

               return;
            }
            break;
         case 16:
            if (!this.itemSelected) {
               this.category = this.category > 3 ? 3 : this.category + 1;
            }

            // The amount never goes below 1 while editing.
            if (this.quantityMode && !this.optionsShown && this.quantity > 1) {
               --this.quantity;
               return;
            }
            break;
         case 262144:
            if (this.itemSelected) {
               if (this.optionsShown) {
                  this.hideMessage();
                  this.quantity = 0;
                  this.quantityMode = false;
                  return;
               }

               if (this.quantityMode) {
                  this.quantity = 0;
                  this.quantityMode = false;
                  return;
               }

               this.cursor = 0;
               this.itemSelected = false;
               return;
            }

            // Backing out of the list returns to the chooser on the first non-empty category, with
            // the chooser's panel size.
            this.category = this.shopCategoryIndex;
            this.cursor = 0;
            this.shopShown = true;
            this.panelWidth = 100;
            this.panelHeight = 70;
            break;
         default:
            break;
      }
   }

   public final void handleKeyIfReady(int keyPressed) {
      // Menu keys pass only once inputReady is set, and only when the 500 ms input timer is idle
      // or within 100 ms of its end.
      if (this.inputReady && this.menuShown && (this.inputTimer.getElapsed() == 0L || this.inputTimer.getElapsed() >= this.inputTimer.getDuration() - 100L)) {
         // Reaches the screen handlers only through this gate, and only while the menu is shown.
         this.handleScreenKey(keyPressed);
      }
   }

   public final void checkInputReady() {
      // Marks input ready once the timer has run its full duration, and leaves it idle at 0.
      if (this.inputTimer.isRunning() && this.inputTimer.getElapsed() == this.inputTimer.getDuration()) {
         this.inputTimer.reset();
         this.inputReady = true;
      }
   }

   /**
    * Acts only while the trade dialog is up. Codes 2 and 4 move the yes/no cursor within 0..1.
    * Confirm and 262144 both close the player and the overlay.
    */
   public final void handleTradeKey(int keyPressed) {
      if (this.tradeShown) {
         switch (keyPressed) {
            case 1:
            case 131072:
               // Only cursor 0 ("是") removes the stone and gives rewards. Both answers close the
               // player and the dialog.
               if (this.optionCursor == 0) {
                  this.gameState.removeStone(this.savedSlot);
                  this.gameState.giveRewards();
               }

               this.gameState.player.close();
               this.hideMessage();
               this.tradeShown = false;
               return;
            case 2:
               this.optionCursor = this.optionCursor <= 0 ? 0 : this.optionCursor - 1;
               return;
            case 4:
               this.optionCursor = this.optionCursor >= 1 ? 1 : this.optionCursor + 1;
               return;
            case 262144:
               this.gameState.player.close();
               this.hideMessage();
               this.tradeShown = false;
               break;
            default:
               break;
         }
      }
   }

   /**
    * Three levels: slot rows, the candidate list (equipDetailShown) and the yes/no overlay. Codes
    * 4100 and 8448 move the innermost cursor, confirm goes deeper, and 131072 backs out. From the
    * slot rows it leaves to the item screen when equipConfirmed is set, otherwise to the menu.
    */
   private void handleEquipKey(int key) {
      if (KeyInput.isPressed(4100)) {
         if (this.equipDetailShown) {
            if (this.optionsShown) {
               --this.optionCursor;
            } else {
               --this.listIndex;
            }
         } else {
            --this.slotIndex;
         }
      } else if (KeyInput.isPressed(8448)) {
         if (this.equipDetailShown) {
            if (this.optionsShown) {
               ++this.optionCursor;
            } else {
               ++this.listIndex;
            }
         } else {
            ++this.slotIndex;
         }
      } else if (!KeyInput.isPressed(65536) && !KeyInput.isPressed(262176)) {
         if (KeyInput.isPressed(131072)) {
            if (!this.optionsShown) {
               if (this.equipDetailShown) {
                  this.equipDetailShown = false;
                  this.selectedItem = null;
               } else if (this.equipConfirmed) {
                  this.equipConfirmed = false;
                  this.setScreen(2);
               } else {
                  this.slotIndex = 0;
                  this.setScreen(9);
               }
            } else {
               this.hideMessage();
            }
         }
      } else if (!this.equipDetailShown) {
         this.listIndex = 0;
         // Entering the list starts at the first candidate. When the slot has no candidates,
         // chooseEquipment shows a status and the screen stays on the slot rows.
         this.selectedItem = this.chooseEquipment();
         if (this.selectedItem == null) {
            return;
         }

         this.equipDetailShown = true;
      } else if (!this.optionsShown) {
         this.showMessage("是否装备", null);
      } else {
         if (this.optionCursor == 0) {
            // The item is looked up again at the current listIndex so the piece equipped matches
            // the highlighted row. Unequip puts the worn piece back before the new one is set, and
            // the new piece then leaves the bag.
            this.selectedItem = this.chooseEquipment();
            switch (this.selectedItem.getBodyPart()) {
               case 1:
                  this.unequip(this.playerData.getWeapon());
                  this.playerData.setWeapon(this.selectedItem, this.gameState);
                  break;
               case 2:
                  this.unequip(this.playerData.getArmor());
                  this.playerData.setArmor(this.selectedItem, this.gameState);
                  break;
               case 3:
                  this.unequip(this.playerData.getShoes());
                  this.playerData.setShoes(this.selectedItem, this.gameState);
                  break;
               case 4:
                  this.unequip(this.playerData.getHelmet());
                  this.playerData.setHelmet(this.selectedItem, this.gameState);
                  break;
               default:
                  break;
            }

            this.playerData.refreshStats();
            this.inventory.remove(this.selectedItem, 1);
            this.selectedItem = null;
         }

         this.equipDetailShown = false;
         this.hideMessage();
      }

      // While browsing candidates, each key refreshes selectedItem and the list arrays, which
      // keeps the stat preview on the highlighted row.
      if (this.equipDetailShown && !this.optionsShown) {
         this.selectedItem = this.chooseEquipment();
      }
   }

   /**
    * Puts the piece worn so far back into the bag; an empty slot adds nothing.
    */
   private void unequip(Item worn) {
      if (worn != null) {
         this.inventory.add(worn);
      }
   }

   /**
    * Collects the bag items for the current slot, fills the name and colour arrays, clamps
    * listIndex, and returns the candidate there. Before returning it runs the item's
    * secondary-effect script and refreshes stats. slotIndex is expected in 0..3, as drawEquipment
    * keeps it.
    */
   private Item chooseEquipment() {
      Vector candidates = null;
      if (this.slotIndex == 0) {
         candidates = this.inventory.getHelmets();
      } else if (this.slotIndex == 1) {
         candidates = this.inventory.getArmours();
      } else if (this.slotIndex == 2) {
         candidates = this.inventory.getShoes();
      } else if (this.slotIndex == 3) {
         candidates = this.inventory.getWeapons();
      }

      if (candidates.size() <= 0) {
         this.showStatus("无可更换装备");
         return null;
      }

      this.listSize = candidates.size();
      this.listNames = new String[candidates.size()];
      this.listColors = new int[candidates.size()];

      for (int i = 0; i < this.listSize; i++) {
         this.listNames[i] = ((Item) candidates.elementAt(i)).id;
         this.listColors[i] = ((Item) candidates.elementAt(i)).colorIndex;
      }

      this.listIndex = this.listIndex <= 0 ? 0 : (this.listIndex >= this.listSize - 1 ? this.listSize - 1 : this.listIndex);
      Item item;
      if ((item = (Item) candidates.elementAt(this.listIndex)) != null) {
         this.gameState.runScript(item.getSecondaryEffectName(), item);
         this.playerData.refreshStats();
         return item;
      }

      return null;
   }

   /**
    * Closes menu input again, but only when inputTimer is not running, leaving it stopped at zero.
    */
   public final void resetInputReady(int v1) {
      if (!this.inputTimer.isRunning()) {
         this.inputTimer.reset();
         this.inputTimer.stop();
         this.inputReady = false;
      }
   }

   /**
    * Only acts in mode 9. It advances the menu slide and moves panelY up by a quarter of its value
    * each call, snapping to screenHeight - panelHeight once it reaches or passes it. For example,
    * with target 28, y 208 goes 156, 117, 88, 66, 50, 38, 29, 22, then 28.
    */
   public final void updatePanel() {
      if (this.mode == 9) {
         this.updateMenuSlide();
         if (this.panelY > this.gameContext.screenHeight - this.panelHeight) {
            this.panelY -= this.panelY / 4;
            if (this.panelY <= this.gameContext.screenHeight - this.panelHeight) {
               this.panelY = this.gameContext.screenHeight - this.panelHeight;
            }
         }
      }
   }

   /**
    * Text from showStatus is drawn only while statusTimer runs and has not expired.
    */
   public final void drawStatus(Graphics g) {
      if (this.statusTimer.isRunning() && !this.statusTimer.isExpired()) {
         this.painter.drawText(g, this.statusText);
      }
   }

   /**
    * Paints the amount box only while a shop quantity is being edited. The number is
    * right-anchored inside a white field at the screen centre.
    */
   public final void drawBanner(Graphics g) {
      if (this.quantityMode) {
         this.painter.fillRectColor(g, this.gameContext.centerX - 50, this.gameContext.centerY - 40, 100, 80, Share.cfgDialogColor, 0);
         g.setClip(0, 0, this.gameContext.screenWidth, this.gameContext.screenHeight);
         g.setColor(16777215);
         g.fillRect(this.gameContext.centerX - 20, this.gameContext.centerY - 15, 40, 30);
         g.setColor(0);
         g.drawString(String.valueOf(this.quantity), this.gameContext.centerX + 18, this.gameContext.centerY, 24);
      }
   }

   /**
    * align uses MIDP anchor bits: 8 (RIGHT) or 1 (HCENTER) shift left by the full or half width,
    * and 32 (BOTTOM) or 2 (VCENTER) shift up. With 17 (TOP|HCENTER), the bar is centred on x with
    * its top at y. The selected flag does not change the drawing.
    */
   public final void drawSelectBar(Graphics g, int x, int y, int width, int height, boolean selected, int align) {
      int left = x - ((align & 8) != 0 ? width : ((align & 1) != 0 ? width >> 1 : 0));
      int top = y - ((align & 32) != 0 ? height : ((align & 2) != 0 ? height >> 1 : 0));
      g.setClip(left, top, width, height);
      g.setColor(16777136);
      g.fillRect(left, top, width, height);
      g.setColor(10051366);
      g.drawRect(left + 1, top + 1, width - 3, height - 3);
      g.setColor(16772687);
      g.drawRect(left, top, width, height);
   }

   /**
    * Draws a 1 px track with a 10 px thumb. Nothing is drawn when total is below visible, which
    * also avoids dividing by a total of 0 when visible is positive. For example, position 3 of 6
    * on a 60 px bar puts the thumb at 3 × 50 / 6 = 25.
    */
   public final void drawColoredBar(Graphics g, int x, int y, int width, int height, int position, int total, int visible, int color) {
      if (total < visible) {
         return;
      }

      g.setClip(x - width / 2, y, width, height);
      g.setColor(color);
      g.fillRect(x, y, 1, height);
      int thumbY = position * (height - 10) / total;
      g.fillRect(x - width / 2, y + thumbY, width, 10);
   }

   public final void drawChoiceDialog(Graphics g, String message, Frame[] frames, int selected, int x, int y, int anchor) {
      if (this.optionsShown) {
         // Key handlers move optionCursor freely, and this clamp to 0..optionMax - 1 is what keeps
         // it on one of the two buttons.
         this.optionCursor = this.optionCursor >= this.optionMax - 1 ? this.optionMax - 1 : (this.optionCursor <= 0 ? 0 : this.optionCursor);
         int minWidth = Share.cfgSystemBoxMaxPaddingX * 2;
         int boxHeight = Share.cfgSystemBoxMaxPaddingY * 2 + (TextRenderer.lineHeight2 << 1);
         int textWidth = message.length() * this.charWidth + Share.cfgSystemBoxMaxPaddingX;
         int titleHeight = this.fontHeight + Share.cfgSystemBoxMinPaddingY;
         // Estimated width: character count times charWidth, with 2*cfgSystemBoxMaxPaddingX as
         // the minimum.
         int boxWidth = minWidth > textWidth ? minWidth : textWidth;
         // Anchor bits as in drawSelectBar, with 10 px added to the width for centring. The anchor
         // 3 passed from drawOverlay is HCENTER|VCENTER, so the box is centred on the screen
         // centre.
         int dx = x + 5 - ((anchor & 8) != 0 ? boxWidth + 10 : ((anchor & 1) != 0 ? boxWidth + 10 >> 1 : 0));
         int dy = y - ((anchor & 32) != 0 ? boxHeight : ((anchor & 2) != 0 ? boxHeight >> 1 : 0));
         this.painter.fillRectColor(g, dx - 2, dy, boxWidth, boxHeight + titleHeight, Share.cfgSystemBoxColor, 0);
         g.setColor(0);
         g.drawString(message, dx + 2 + Share.cfgSystemBoxMinPaddingY, dy + Share.cfgSystemBoxMinPaddingY, 20);
         String[] labels = new String[]{"是", "否"};
         int btnX = dx + (boxWidth >> 1) - 5;
         int btnY = dy + Share.cfgSystemBoxMinPaddingY + titleHeight;
         // The buttons are spaced by the inner height split into three. For example, box height 52
         // with minimum padding 6 gives (52 - 12) / 3 = 13 px steps below the title.
         int gap = (boxHeight - (Share.cfgSystemBoxMinPaddingY << 1)) / (labels.length + 1);

         for (int i = 0; i < labels.length; i++) {
            btnY += gap;
            g.setColor(0);
            if (i == selected) {
               g.setColor(65280);
            }

            g.drawString(labels[i], btnX, btnY - TextRenderer.lineHeight2 + 10, 17);
         }
      }
   }

   /**
    * The trade dialog and ordinary messages use the same overlay. The first test keeps them from
    * painting twice.
    */
   public final void drawOverlay(Graphics g) {
      if (this.messageShown && !this.tradeShown) {
         this.drawChoiceDialog(g, this.messageText, this.options, this.optionCursor, this.gameContext.centerX, this.gameContext.centerY, 3);
         return;
      }

      if (this.tradeShown) {
         this.drawChoiceDialog(g, this.messageText, this.options, this.optionCursor, this.gameContext.centerX, this.gameContext.centerY, 3);
      }
   }

   /**
    * Draws the buy/sell chooser with two labels at the centres of the top two thirds of the inner
    * height. For example, height 70 with padding 5 gives step 20 and rows at y + 15 and y + 35.
    * The bar marks confirmIndex.
    */
   public final void drawShopMenu(Graphics g, int x, int y) {
      this.painter.fillRectColor(g, x, y, this.panelWidth, this.panelHeight, Share.cfgSystemBoxColor, 0);
      int step = (this.panelHeight - (Share.cfgSystemBoxMinPaddingY << 1)) / 3;
      int posY = y + Share.cfgSystemBoxMinPaddingY - (step >> 1);
      g.setFont(Share.defaultFont);

      for (int index = 0; index < 2; index++) {
         posY += step;
         if (index == this.confirmIndex) {
            this.drawSelectBar(g, x + (this.panelWidth >> 1), posY, this.panelWidth - 20, step + 1, true, 17);
         }

         g.setColor(16777215);
         g.setClip(0, 0, 240, 320);
         TextPanel.drawColoredString(g, 0, this.confirmLabels[index], x + (this.panelWidth >> 1), posY + 1, 17);
      }
   }

   /**
    * Same layout as drawShopMenu, used for the prompt opened by openPrompt.
    */
   public final void drawPromptMenu(Graphics g, int x, int y) {
      this.painter.fillRectColor(g, x, y, this.panelWidth, this.panelHeight, Share.cfgSystemBoxColor, 0);
      int step = (this.panelHeight - (Share.cfgSystemBoxMinPaddingY << 1)) / 3;
      int posY = y + Share.cfgSystemBoxMinPaddingY - (step >> 1);
      g.setFont(Share.defaultFont);

      for (int index = 0; index < 2; index++) {
         posY += step;
         if (index == this.confirmIndex) {
            this.drawSelectBar(g, x + (this.panelWidth >> 1), posY, this.panelWidth - 20, step + 1, true, 17);
         }

         g.setColor(16777215);
         g.setClip(0, 0, 240, 320);
         TextPanel.drawColoredString(g, 0, this.confirmLabels[index], x + (this.panelWidth >> 1), posY + 1, 17);
      }
   }

   /**
    * Opens the shop on the buy/sell chooser, hides the menu and starts the cursor on buy or sell.
    * shopList is used only by the buy list, and selling always lists the hero's bag.
    */
   public final void openShop(Inventory shop, boolean buying) {
      this.shopList = shop;
      this.confirmLabels = new String[]{"购买", "卖出"};
      this.optionsShown = false;
      this.menuShown = false;
      this.helpShown = false;
      this.dialogShown = true;
      this.shopShown = true;
      this.confirmIndex = buying ? 0 : 1;
      this.panelWidth = 100;
      this.panelHeight = 70;
      int bucket = 0;
      int size;

      // start on the first category that has goods
      do {
         size = shop.getBucket(bucket).size();
         this.shopCategoryIndex = bucket;
         bucket++;
      } while (size <= 0 && bucket < 4);
   }

   /**
    * Stores two labels and their scripts for handleDialogKey, shows the prompt instead of the menu
    * or shop, and starts on the first label.
    */
   public final void openPrompt(String labelOne, String actionOne, String labelTwo, String actionTwo) {
      this.actionOne = actionOne;
      this.actionTwo = actionTwo;
      this.confirmLabels = new String[]{labelOne, labelTwo};
      this.optionsShown = false;
      this.menuShown = false;
      this.dialogShown = false;
      this.helpShown = true;
      this.promptShown = false;
      this.confirmIndex = 0;
      this.panelWidth = 100;
      this.panelHeight = 70;
   }

   /**
    * Only prints a marker line. The argument is not used.
    */
   public final void logGameFee(int v1) {
      System.out.println("===================游戏计费点");
   }

   /**
    * Clearing paused re-enables menu keys in handleScreenKey and menu painting in drawContent.
    */
   public final void resumeGame() {
      this.paused = false;
   }
}
