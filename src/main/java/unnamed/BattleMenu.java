/*
 * Draws and drives the in-battle menu. A four-tab main menu slides in from the right, and three
 * list screens (recovery items, a shop of recovery items, skills) share one cursor state:
 * totalItems, visibleCount, topRow, topCol and selectedRow. The open methods (refreshInventory,
 * openShop, openSkills) fill the list and call resetList. After that, the matching handle method
 * reads KeyInput to move, buy, use or bind, and the matching paint method draws from the same
 * fields. So a list must be opened before it is handled or painted. Around this sit a timed
 * message box, a scrolling description area, HP/SP status bars, a hotkey slot row, title banners
 * and a fee prompt.
 */
package unnamed;

import java.io.IOException;
import java.util.Vector;

import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.Image;

import org.lorrarix.micro.engine.Layout;
import org.lorrarix.micro.engine.Timer;
import org.lorrarix.micro.game.AnimationData;
import org.lorrarix.micro.game.FrameRenderer;

/**
 * Serves as the FrameRenderer through drawFrame. It keeps the open/closed flags of each screen so
 * that the caller can route input and painting to the screen that is active.
 */
public final class BattleMenu implements FrameRenderer, GameConstants {

    private int screenWidth;       // 屏幕宽度
    private int screenHeight;      // 屏幕高度
    private Inventory bag;     // 背包
    private HeroData player;  // 玩家
    private BattleCanvas canvas;     // 战斗画布
    public Timer timer;       // 消息计时器
    private Image nimeiImage; // 背景动画图片
    /**
     * Starts at 206, so the box drawn at menuX - 10 lies outside the 176 px wide clip; paintMenu
     * slides it left toward menuTargetX.
     */
    private int menuX = 206;          // 主菜单X
    private int menuTargetX = 86;          // 主菜单目标X

    /**
     * prevMenuTab and nextMenuTab wrap with the literal 4, which matches the four entries here.
     */
    private String[] menuItems = {"招式", "商城", "物品", "逃跑"};
    private boolean itemMenuOpen;       // 是否打开物品菜单
    private boolean shopOpen;       // 是否打开商店
    private String relatedMsg;      // 消息文字（如"购买成功"）
    private boolean messageShown;        // 是否显示临时消息
    private String[] descLines;       // 描述文字行数组
    /**
     * Pixel offset of currentLine below the top of the description area; it falls 2 px per frame
     * in drawScrollingText.
     */
    private int offsetY;   // 文字滚动偏移
    private int currentLine;    // 当前显示的行索引
    private boolean skillsOpen;  // 是否打开技能菜单
    private ActionData[] actions;  // 技能列表
    private Item[] bagItems;  // 物品列表
    private int totalItems;      // 总项数
    /**
     * visibleCount, topCol, topRow and selectedRow are shared by the item, shop and skill lists,
     * so only one list can be driven at a time.
     */
    private int visibleCount;  // 可见行数
    private int topCol;     // 首个可见项的列
    private int topRow;     // 首个可见行
    private int selectedRow;     // 选中项
    /**
     * Only bit 0 is tested (mode & 1); resetList, enterBindMode and exitBindMode are the only
     * writers.
     */
    private int mode;     // 键位绑定模式标志 (0=普通, 1=等待按数字键)
    private int menuIndex;            // 主菜单选中项
    private boolean menuOpen;    // 菜单标志
    /**
     * Rows are the same array objects as in Share.itemRows. Column 0 is read as the name, column 4
     * as the base price and column 8 as the description text.
     */
    String[][] shopItems;    // 商店物品数据


    /**
     * 构造函数
     * @param animation 动画数据
     * @param images 图片数组
     * @param player 玩家对象
     * @param battle 战斗画布
     */
    public BattleMenu(AnimationData animation, Image[] images, HeroData player, BattleCanvas battle) throws IOException {
        // A first pass counts the matching rows so that shopItems can be sized exactly, and a
        // second pass with the same three column tests fills it.
        int count = 0;

        for(int i = 0; i < Share.itemRows.length; ++i) {
            if (Share.itemRows[i][1].equals("道具类") && Share.itemRows[i][9].equals("白色") && Share.itemRows[i][2].equals("恢复")) {
                ++count;
            }
        }

        this.shopItems = new String[count][];
        int index = 0;

        for(int i = 0; i < Share.itemRows.length; ++i) {
            if (Share.itemRows[i][1].equals("道具类") && Share.itemRows[i][9].equals("白色") && Share.itemRows[i][2].equals("恢复")) {
                this.shopItems[index] = Share.itemRows[i];
                ++index;
            }
        }

        this.screenWidth = Layout.getInstance().screenWidth;
        this.screenHeight = Layout.getInstance().screenHeight;
        Share.getSpriteSet();
        this.bag = player.getBag();
        this.player = player;
        this.canvas = battle;
        // One-second timer used only for the message box; clearMessage sets it back to 1000 after
        // each message.
        this.timer = new Timer(1000L);
        // An IOException from loading the image leaves the constructor through its throws clause,
        // so no menu is built.
        this.nimeiImage = Image.createImage("/nimei.png");
    }




    // 主菜单入口
    public final void resetMenuX() {
        // Putting menuX back off-screen makes the next paintMenu slide the menu in again.
        menuX = 206;
    }

    /**
     * Same reset as resetMenuX.
     */
    public final void resetMenuOnExit() {
        menuX = 206;
    }

    /**
     * 绘制菜单
     * 左侧主菜单：招式、商城、物品、逃跑
     */
    public final void paintMenu(Graphics g) {
        // 如果正在查看商店/物品/技能，不显示左侧主菜单
        if (!this.isShopOpen() && !this.isItemMenuOpen() && !this.isSkillsOpen()) {
            // smoothPair is given the current and target x (y fixed at 0) and its first element
            // becomes the new x, so the menu moves a step per frame until it reaches menuTargetX.
            if (this.menuX != this.menuTargetX) {
                // 平滑移动到目标位置
                this.menuX = TextRenderer.smoothPair(this.menuX, 0, this.menuTargetX, 0)[0];
            }
            TextRenderer.setClipRect(g, 0, 0, 176, 208);
            g.setColor(214598);
            // The box height follows the entry count: four entries times lineHeight2, plus 5.
            g.fillRect(this.menuX - 10, 64, 45, this.menuItems.length * TextRenderer.lineHeight2 + 5);

            for(int i = 0; i < this.menuItems.length; ++i) {
                // The entry at menuIndex gets its own colour; all others share the second colour.
                if (i == this.menuIndex) {
                    g.setColor(16777215);
                } else {
                    g.setColor(16711935);
                }

                g.drawString(this.menuItems[i], this.menuX - 5, 64 + i * TextRenderer.lineHeight2, 0);
            }
        }

    }

    // 怒气模块
    private int scrollX;
    public final void paintRageTitle(Graphics g, int progress) {
        // The progress is kept in scrollX because drawFrame offsets its image region by it.
        this.scrollX = progress;  // 保存进度，供 drawFrame 使用
        TextRenderer.setClipRect(g, 0, 0, this.screenWidth, this.screenHeight);
        g.setColor(2890254);
        // By operator precedence this is (screenWidth - 120) >> 1, which centres the 120 px
        // bar horizontally.
        g.fillRect(this.screenWidth - 120 >> 1, 24, 120, TextRenderer.lineHeight2 + 6);
        g.setColor(-1);
        // Anchor 17 is HCENTER|TOP, and x 88 is half of the 176 px clip width, so the label is
        // centred on the bar.
        g.drawString("暴怒", 88, 27, 17);
    }

    /**
     * 绘制目标标记（左右抖动）
     */
    private int animFrame;
    public final void paintTargetMarker(Graphics g, int x, int y) {
        if (nimeiImage != null) {
            TextRenderer.setClipRect(g, 0, 0, 176, 208);
            // animFrame % 5 moves the image right by 0 to 4 px in turn, which makes the marker
            // jitter sideways.
            g.drawImage(nimeiImage, x + animFrame % 5, y, 0);
            animFrame++;
        }

        // 重置动画计数器
        if (animFrame > 10000) {
            animFrame = 0;
        }

    }

    // 绘制属性值条（按 value / max 的比例填充）
     private void drawStatBar(Graphics g, int x, int y, int value, int max, int color, int barWidth, int barHeight, boolean showValue, String label) {
        // The label is drawn at x, and the bar then starts one cellWidth to the right and is
        // lowered to about the middle of a text line.
        g.setColor(0);
        g.drawString(label, x, y, 0);
        x += TextRenderer.cellWidth;
        y += (TextRenderer.lineHeight2 >> 1) - 5;
        g.setColor(2890254);
        g.fillRect(x, y, barWidth, barHeight);
        g.setColor(color);
        // The fill width is value * (barWidth - 2) / max, e.g. value 30, max 60, barWidth 60 gives
        // 30 * 58 / 60 = 29 px. max must not be 0, or the integer division throws.
        g.fillRect(x + 1, y + 1, value * (barWidth - 2) / max, barHeight - 2);
        if (showValue) {
            g.setColor(0);
            // Anchor 17 centres the number horizontally on the bar and places it one bar height
            // above it.
            g.drawString(new StringBuffer().append("").append(value).toString(), x + (barWidth >> 1), y - barHeight, 17);
        }

     }

    /**
     * 绘制目标面板
     * @param g 画布
     * @param name 名称（未使用）
     * @param hpCur 当前血量
     * @param hpMax 最大血量
     * @param spCur 当前气力
     * @param spMax 最大气力
     * @param side 显示位置（0~4，其他值不绘制）
     */
    public final void paintTargetPanel(Graphics g, String name, int hpCur, int hpMax, int spCur, int spMax, int side) {
        int panelX;
        int panelY;
        // Maps side to a panel origin; sides 3 and 4 share one origin, and any other side returns
        // before anything is drawn.
        switch(side) {
            case 0 -> {
                panelX = 0;
                panelY = 0;
            }
            case 1 -> {
                panelX = 0;
                panelY = 173;
            }
            case 2 -> {
                panelX = 90;
                panelY = 173;
            }
            case 3 -> {
                panelX = 5;
                panelY = 15;
            }
            case 4 -> {
                panelX = 5;
                panelY = 15;
            }
            default -> {
                return;
            }
        }

        // 血量条与气力条
        if (side != 0 && side != 4) {
            TextRenderer.setClipRect(g, 0, 0, 176, 208);
            this.drawStatBar(g, panelX + 5, panelY + 2, hpCur, hpMax, 16711680, 60, 8, true, "命");
            this.drawStatBar(g, panelX + 5, panelY + 12, spCur, spMax, 16711935, 60, 8, false, "");
        } else {
            TextRenderer.setClipRect(g, 0, 0, 176, 208);
            this.drawStatBar(g, panelX + 5, panelY + 2, hpCur, hpMax, 16711680, 60, 8, true, "命");
            this.drawStatBar(g, panelX + 5, panelY + 12, spCur, spMax, 16711935, 60, 8, false, "");
            g.setColor(2890254);
            g.fillRect(panelX + 5 + TextRenderer.cellWidth, panelY + 30, 60, 8);
        }

        // 敌方标识
        if (side != 0 && side != 4) {
            TextRenderer.setClipRect(g, 0, 0, 176, 208);
            // The enemy mark is drawn 25 px above the panel origin, and only for sides 1, 2 and 3.
            Layout.drawOutlinedString(g, 3217664, "敌", panelX + 8, panelY - 25, 0);
        }

        // 玩家的快捷键槽位
        TextRenderer.setClipRect(g, 0, 0, 176, 208);
        if (side == 0 || side == 4) {
            byte[] slots = player.getHotkeys();
            // Slot boxes start at x 22 and sit at y 40, no matter where the panel origin is.
            int slotX = 22;

            // One 16 px box per hotkey, spaced 22 px apart, labelled 1..n. A slot value of 0
            // or more is drawn in green; a negative value means the slot is empty.
            for(int i = 0; i < slots.length; ++i) {
                byte slot = slots[i];
                g.setColor(2890254);
                g.fillRect(slotX, 40, 16, 16);
                if (slot >= 0) {
                    g.setColor(65280);
                } else {
                    g.setColor(-1);
                }

                // Draws the 1-based slot number in the colour chosen above, 2 px higher than the
                // box top.
                g.drawString(new StringBuffer().append("").append(i + 1).toString(), slotX + 3, 38, 0);
                slotX += 22;
            }
        }
    }

    /**
     * Draws the base panel, then a third bar whose ratio is hpPercent / hpCritical.
     */
    public final void paintStatusPanel(Graphics g, String name, int hpCur, int hpMax, int spCur, int spMax, int hpPercent, int hpCritical, int side, int style, boolean isPlayer) {
        // 先渲染基础面板
        this.paintTargetPanel(g, name, hpCur, hpMax, spCur, spMax, side);

        TextRenderer.setClipRect(g, 0, 0, 176, 208);
        // The extra bar is skipped unless both values are positive; this also keeps the
        // drawStatBar divisor above zero.
        if (hpCritical <= 0 || hpPercent <= 0) {
            return;
        }

        int panelX;
        int panelY;
        switch(side) {
            case 0 -> {
                panelX = 0;
                panelY = 0;
            }
            case 1 -> {
                panelX = 0;
                panelY = 173;
            }
            case 2 -> {
                panelX = 90;
                panelY = 173;
            }
            case 3 -> {
                panelX = 5;
                panelY = 15;
            }
            case 4 -> {
                panelX = 5;
                panelY = 15;
            }
            default -> {
                return;
            }
        }

        // 绘制附加的绿色属性条
        this.drawStatBar(g, panelX + TextRenderer.cellWidth - 12, panelY + 23, hpPercent, hpCritical, 65280, 60, 8, false, "");
    }

    /** 
     * 获取 Bar 宽度
     * @return Bar 宽度（像素）
     */
    public final int getBarWidth() {
        // Matches the 60 px barWidth that the panel methods pass to drawStatBar.
        return 60;
    }

    /**
     * 绘制数字值
     */
    public final void drawNumberValue(Graphics g, int x, int y, int value, int type) {
        // 根据 type 选择颜色
        TextRenderer.setClipRect(g, 0, 0, 176, 208);
        // Type 0, 1 or 2 chooses the outline colour passed to drawOutlinedString; any other type
        // draws nothing.
        switch(type) {
            case 0 -> {
                g.setColor(0);
                Layout.drawOutlinedString(g, 16711680, new StringBuffer().append("").append(value).toString(), x, y, 0);
            }
            case 1 -> {
                g.setColor(225, 223, 71);
                Layout.drawOutlinedString(g, 16711935, new StringBuffer().append("").append(value).toString(), x, y, 0);
            }
            case 2 -> {
                g.setColor(33, 31, 3);
                Layout.drawOutlinedString(g, 16711935, new StringBuffer().append("").append(value).toString(), x, y, 0);
            }
        }
    }

    // ===============================消息横幅===============================
    /**
     * 绘制标题横幅
     * @param g 画布
     * @param skillName 显示的文字
     * @param progress 进度
     */
    public final void paintTitleBanner(Graphics g, String skillName, int progress) {
        // Shares scrollX with paintRageTitle, so the next drawFrame call uses this progress.
        this.scrollX = progress;
        int centerX = this.screenWidth / 2;
        int centerY = this.screenHeight / 2;
        // 设置裁剪区域
        TextRenderer.setClipRect(g, 0, 0, this.screenWidth, this.screenHeight);

        // 绘制背景条
        g.setColor(2890254);
        // The 120 px bar is centred horizontally and placed 80 px above the screen centre. For
        // example, with a width of 176 the bar starts at x 28.
        g.fillRect(this.screenWidth - 120 >> 1, centerY - 80, 120, TextRenderer.lineHeight2 + 6);
        g.setColor(-1);
        g.drawString(new StringBuffer().append("").append(skillName).toString(), centerX, centerY - 77, 17);
    }


    // 物品菜单
    public final void refreshInventory() {
        // Flags the item screen as open before the list is built, so paintMenu hides the main menu
        // from then on.
        this.itemMenuOpen = true;  // 打开菜单
        Vector bucket = this.bag.getBucket(2);

        Item item;
        // 移除没有效果的物品
        for(int i = 0; i < bucket.size(); ++i) {
            // Items whose effect type is 0 are removed from the Vector that getBucket(2) returned;
            // i-- re-reads the same index so the element that shifts down is not skipped.
            item = (Item) bucket.elementAt(i);
            if (item.getEffectType() == 0) {
                bucket.removeElementAt(i--);
            }
        }

        Vector filtered = new Vector();  // 临时 Vector

        for(int i = 0; i < bucket.size(); ++i) {
            item = (Item) bucket.elementAt(i);
            // Only items whose colorIndex is 0 go into the list, which is kept in bagItems.
            if (item.colorIndex == 0) {
                filtered.addElement(item);
            }
        }

        // Copies the filtered Vector into bagItems; resetList then takes its length as totalItems.
        Item[] items = this.bagItems = new Item[filtered.size()];

        for(int i = 0; i < filtered.size(); ++i) {
            items[i] = (Item) filtered.elementAt(i);
        }

        // 初始化列表状态
        this.resetList(items);
    }


     //处理物品菜单输入
     public final void handleItemInput(int key, BattleHero battle) {
        // Keys 4100 and 8448 move the cursor only when the list has entries, because moveSelection
        // takes the index modulo totalItems.
        if (KeyInput.isPressed(4100)) {
            if (totalItems > 0) {
                this.moveSelection(4100);
                this.clearTextScroll();
                return;
            }
        } else if (KeyInput.isPressed(8448)) {
            if (totalItems > 0) {
                this.moveSelection(8448);
                this.clearTextScroll();
                return;
            }
        } else {
            // Key 131072 closes the item screen, sets the main menu back to tab 0 and moves it
            // off-screen so it slides in again.
            if (KeyInput.isPressed(131072)) {

                this.closeItemMenu();
                this.resetMenuState();
                this.resetMenuX();
                return;
            }

            if ((KeyInput.isPressed(262176) || KeyInput.isPressed(65536)) && totalItems > 0) {
                // selectedRow indexes the listed items, so the list is checked before the read.
                if (selectedRow < this.bagItems.length) {
                    Item selected = this.bagItems[selectedRow];
                    // After the entry is read, selectedRow is pulled back to the last index of
                    // bucket 2 if that bucket now holds fewer elements, and it never goes below 0.
                    if (selectedRow > this.bag.getBucket(2).size() - 1) {
                        selectedRow = this.bag.getBucket(2).size() - 1;
                        if (selectedRow < 0) {
                            selectedRow = 0;
                        }
                    }

                    // Only an item with a nonzero effect type is passed to useItem. Using it
                    // closes the item screen but leaves the main menu state as it is.
                    if (selected.getEffectType() != 0) {
                        // 使用物品
                        battle.useItem(selected);
                        this.closeItemMenu();
                        return;
                    }
                } else {
                    // Shown when selectedRow points past the end of bagItems.
                    this.showMessage("无法使用！");
                }
            }
        }
    }

    //绘制物品列表
    public final void paintItemList(Graphics g, int x, int y, int width) {
        g.setFont(TextRenderer.font);

        // 绘制标题（"物品  金钱:XXX"）
        drawNoticeBox(g, new StringBuffer().append("物品  金钱:").append(this.player.getMoney()).toString(), x, y, 176, 208);
        TextRenderer.setClipRect(g, 0, 0, 176, 208);
        TextRenderer.drawSideLabelsAt(g, 0, 1, 0, 0, 176, 208);

        int lh = TextRenderer.lineHeight2;  // 行高
        // At most five rows are drawn (visibleCount from resetList), fewer if the list is shorter.
        int maxLines = Math.min(this.visibleCount, this.totalItems);
        int idx = this.topRow;
        int col = this.topCol;
        String detail = null;
        if (this.totalItems > 0) {
            Item item;
            int yPos;
            for(int i = 0; i < maxLines; ++i) {
                item = this.bagItems[idx];
                yPos = y + i * lh + 10;

                // 绘制选中高亮
                if (idx == this.selectedRow && col == 0) {
                    drawHighlight(g, x + 5, yPos, 142, lh, true, 0);
                    detail = new StringBuffer().append(item.id).append("\n").append(item.getDescription()).toString();
                    
                }

                // Each row shows the item id and its count.
                String text = (new StringBuffer()).append(item.id).append("      X").append(item.getCount()).toString();
                g.setColor(0);
                g.drawString(text, x + 10, yPos, 0);

                // With a single column, col resets at once and idx moves on by one item per drawn
                // row.
                col++;
                if (col >= 1) {
                    col = 0;
                    idx++;
                }
            }

            int w = 160;
            int h = lh * 2 - 10;
            // The description area sits one line below the last visible row. For example, if
            // lineHeight2 were 16, it starts at y + 96 and is 144 px wide and 22 px high.
            drawScrollingText(g, x + 10, y + lh * (this.visibleCount + 1), w - lh, h, detail);
            TextRenderer.setClipRect(g, 0, 0, 176, 208);
            // Draws the scrollbar at x + 154 from topRow, totalItems and visibleCount.
            drawWrappedPanel(g, x + 160 - 6, y + 10, 0, this.visibleCount * lh, this.topRow, this.totalItems, this.visibleCount);
        }

        TextRenderer.setClipRect(g, 0, 0, 176, 208);
        paintMessage(g, true);
    }

    public final void paintMessage(Graphics g, boolean autoClear) {
        // Draws only while a message is flagged and its text is set, in a box across the upper
        // middle of the screen.
        if (this.messageShown) {
            if (this.relatedMsg != null) {
                g.setColor(2890254);
                g.fillRect(15, 54, 146, TextRenderer.lineHeight2 + 10);
                TextRenderer.setClipRect(g, 0, 0, 176, 208);
                g.setColor(-1);
                g.drawString(this.relatedMsg, 88, 59, 17);
                // The message is cleared only when autoClear is true and the timer has run out.
                // Otherwise it stays on screen.
                if (this.timer.getRemaining() == 0L && autoClear) {
                    this.clearMessage();
                }

            }
        }
    }

    /**
     * 从物品列表中获取指定索引的物品
     * @param count 分界数量
     * @param index 索引
     * @return index < count 时取自第 2 类物品，否则取自第 3 类物品
     */
    private Item getItemAt(int count, int index) {
         // Indexes two buckets as one list: index below count reads bucket 2, and larger indices
         // read bucket 3 at index - count. For example, with count 3, index 5 gives element 2 of
         // bucket 3.
         return index < count ? (Item) this.bag.getBucket(2).elementAt(index) : (Item) this.bag.getBucket(3).elementAt(index - count);
    }
    //end==============================================（此处只有恢复物品）物品菜单模块=============================================


    // 商城模块
    // 打开商店
    public final void openShop() {
        // Clears the description before the list is reset, so the first paintShop wraps the text
        // of row 0.
        this.shopOpen = true;
        this.clearTextScroll();
        this.resetList(this.shopItems);
    }

    /**
     * 处理商店输入
     * @param key 未使用
     * @param battle 未使用
     */
    public final void handleShopInput(int key, BattleHero battle) {
        // Cursor moves are ignored while mode bit 0 is set.
        if (KeyInput.isPressed(4100)) {
            if ((this.mode & 1) != 1) {
                this.moveSelection(4100);
                this.clearTextScroll();
                return;
            }
        } else if (KeyInput.isPressed(8448)) {
            // 下
            if ((this.mode & 1) != 1) {
                this.moveSelection(8448);
                this.clearTextScroll();
                return;
            }
        } else if (!KeyInput.isPressed(262176) && !KeyInput.isPressed(65536)) {
            // Key 131072 closes the shop and the item screen and returns the main menu to tab 0,
            // off-screen.
            if (KeyInput.isPressed(131072)) {
                this.closeShop();
                this.closeItemMenu();
                this.resetMenuState();
                this.resetMenuX();
                this.clearTextScroll();
            }
        }
        else if (totalItems > 0) {
            String itemName = shopItems[selectedRow][0];
            // Column 4 is parsed as the base price and doubled, e.g. "15" costs 30. A non-numeric
            // value makes parseInt throw NumberFormatException.
            int price = 2 * Integer.parseInt(shopItems[selectedRow][4]);  // 买入（2倍）

            // Money is checked before it is taken, so the balance never goes below zero here. The
            // bought item is a new Item built from the row name.
            if (this.player.getMoney() >= price) {
                this.player.setMoney(this.player.getMoney() - price);
                this.bag.add(new Item(itemName));
                this.showMessage("购买成功！！");
                this.clearTextScroll();
            } else {
                this.showMessage("金钱不足！！");
                // When the canvas noRpg flag is false, a failed purchase also sets retryPending
                // and closes the shop; when it is true, only the message is shown and the shop
                // stays open.
                if (!this.canvas.noRpg) {
                    this.retryPending = true;
                    this.resetMenuState();
                    this.closeShop();
                    this.clearTextScroll();
                }
            }
        }
    }

    /**
     * 绘制商店
     */
    public final void paintShop(Graphics g, int x, int y, int width) {
        g.setFont(TextRenderer.font);

        // 1. 绘制标题（"商店  金钱:XXX"）
        drawNoticeBox(g, new StringBuffer().append("商店  金钱:").append(player.getMoney()).toString(), x, y, 176, 208);
        TextRenderer.setClipRect(g, 0, 0, 176, 208);
        TextRenderer.drawSideLabelsAt(g, 0, 1, 0, 0, 176, 208);

        // 2. 初始化可见范围
        int lh = TextRenderer.lineHeight2;  // 行高
        // totalItems equals shopItems.length because openShop passes that array to resetList.
        int maxLines = Math.min(this.visibleCount, this.totalItems);  // totalItems = 商店条目数
        int idx = this.topRow;
        int col = this.topCol;
        // 3. 遍历商品
        if (shopItems.length > 0) {
            for(int i = 0; i < maxLines; ++i) {
                int rowY = y + i * lh + 10;

                // 4. 绘制选中高亮
                if (idx == this.selectedRow && col == 0) {
                    drawHighlight(g, x + 5, rowY, 142, lh, true, 0);
                }

                // The listed price is column 4 shifted left by one, the same doubled amount that
                // handleShopInput charges.
                String text = (new StringBuffer()).append(shopItems[idx][0]).append("      $").append(Integer.parseInt(shopItems[idx][4]) << 1).toString();
                g.setColor(0);
                g.drawString(text, x + 10, rowY, 0);

                col++;
                if (col >= 1) {
                    col = 0;
                    idx++;
                }
            }

            // The detail string is built every frame, but drawScrollingText wraps it again only
            // after clearTextScroll has set descLines to null.
            StringBuffer detailBuffer = new StringBuffer();
            detailBuffer.append(shopItems[this.selectedRow][0]);
            detailBuffer.append(new StringBuffer().append("\n").append(shopItems[this.selectedRow][8]).toString());
            String detail = detailBuffer.toString();
            int w = 160;
            int h = lh * 2 - 10;
            drawScrollingText(g, x + 10, y + lh * (this.visibleCount + 1), w - lh, h, detail);
            TextRenderer.setClipRect(g, 0, 0, 176, 208);
            drawWrappedPanel(g, x + 160 - 6, y + 10, 0, this.visibleCount * lh, this.topRow, this.totalItems, this.visibleCount);
        }

        TextRenderer.setClipRect(g, 0, 0, 176, 208);
        this.paintMessage(g, true);
    }
    // end==============================================商城菜单模块=============================================


    //描述文字
     //清除文字滚动
     private void clearTextScroll() {
        // Setting descLines to null makes the next drawScrollingText wrap the new description.
        // Every selection change calls this so the text matches the highlighted row.
        this.descLines = null;
        this.currentLine = 0;
        this.offsetY = 0;
    }

    /**
     * 绘制滚动文字（用于物品、技能描述）
     */
    private void drawScrollingText(Graphics g, int x, int y, int width, int h, String description) {
        // 1. 如果文字行数组为空或当前行索引无效，重新换行
        if (this.descLines == null || this.currentLine < 0 || this.currentLine >= this.descLines.length) {
            // The call that wraps the text draws nothing. It sets offsetY to h so the first line
            // starts at the bottom of the area.
            this.descLines = TextRenderer.wrapText(description, TextRenderer.font, width - 6);
            this.offsetY = h;
            return;
        }

        // 2. 设置裁剪区域
        TextRenderer.setClipRect(g, x - 1, y - (TextRenderer.lineHeight2 >> 1) + 2, width + 2, h + 8);

        // 3. 更新滚动偏移
        offsetY -= 2;
        // Once offsetY passes one line height above the top, the next line becomes currentLine.
        // For example, with h 22 and lineHeight2 16, offsetY runs 20, 18, … down to −18, which
        // takes 20 frames. After the last line, the text restarts from the bottom.
        if (offsetY < -TextRenderer.lineHeight2) {
            offsetY = 0;
            currentLine++;
            if (currentLine >= this.descLines.length) {
                currentLine = 0;
                offsetY = h;
            }
        }

        // 4. 绘制文字（支持淡入效果）
        int color;
        for(int i = this.currentLine; i < this.descLines.length; ++i) {
            int lineY;
            // Each line sits one lineHeight2 below the one before it, starting at offsetY. A line
            // above the area top is shaded by its distance from one line above the top; a line in
            // the last line height is shaded by its distance from the bottom edge.
            if ((lineY = y + this.offsetY + (i - this.currentLine) * TextRenderer.lineHeight2) < y) {
                // 淡入效果（顶部）
                color = ~fadeColor(lineY, y - TextRenderer.lineHeight2, TextRenderer.lineHeight2);
                g.setColor(color);
            } else if (lineY > y + h - TextRenderer.lineHeight2) {
                // 淡出效果（底部）
                color = ~fadeColor(lineY, y + h, TextRenderer.lineHeight2);
                g.setColor(color);
            } else {
                // 正常显示
                g.setColor(-16777216);  // 黑色（alpha=0xFF）
            }

            // Lines below the bottom edge end the loop, because every later line is lower still.
            if (lineY > y + h) {
                break;  // 超出可视范围，停止绘制
            }

            // Anchor 20 is TOP|LEFT.
            g.drawString(this.descLines[i], x, lineY, 20);
        }

        TextRenderer.setClipRect(g, 0, 0, 176, 208);
    }

    /**
     * 淡色效果（亮度渐变，用于淡入淡出）
     * @param y 当前 Y 坐标
     * @param edge 边界 Y 坐标（上边缘或下边缘）
     * @param fadeRange 淡变范围（像素）
     * @return RGB 颜色值（灰度，例如 0x808080）
     */
    private static int fadeColor(int y, int edge, int fadeRange) {
        // Grey shading grows with the distance from the edge. The division happens first, so with
        // fadeRange 16 each pixel adds 255 / 16 = 15, and a distance of 10 gives level 150, or
        // 0x969696. fadeRange must not be 0.
        int distance = Math.abs(y - edge);
        int level = 255 / fadeRange * distance;
        // The cap keeps a large distance from spilling into the next colour channel.
        if (level > 255) {
            level = 255;
        }
        return level << 16 | level << 8 | level;
    }
    //end==============================================描述文字=============================================


     //技能菜单
     //打开技能菜单
    public final void openSkills() {
        // actions must stay index-aligned with player.usableSkillIds, because paintSkillList and
        // the binding code read both with the same index.
        this.skillsOpen = true;
        this.actions = player.getActiveSkills();
        this.clearTextScroll();
        this.resetList(this.actions);
    }

    //关闭技能菜单
    public final void closeSkills() {
        this.skillsOpen = false;
    }

    //判断技能菜单是否打开
    public final boolean isSkillsOpen() {
        return this.skillsOpen;
    }


     //通用菜单方法
    private void resetList(Object[] list) {
        // Only the list length is used. The window is always five rows, and a new list always
        // starts at row 0 with binding mode off.
        this.totalItems = list.length;  // 总项数
        this.visibleCount = 5;           // 可见行数
        this.topCol = 0;
        this.selectedRow = 0;            // 选中项重置为0
        this.topRow = 0;                 // 首个可见行重置为0
        this.mode = 0;  // 键位绑定模式（0=普通模式）
    }

     //更新顶部索引，使选中项保持可见
    private void updateTopIndex() {
        // When the selection moves above the window, the window starts at the selection.
        if (this.selectedRow < this.topRow || this.selectedRow == this.topRow && this.topCol != 0) {
            this.topRow = this.selectedRow;
            this.topCol = 0;
        } else {
            int row = this.selectedRow;
            int col = this.topCol;
            if (this.topRow >= 0 && this.topRow < this.totalItems && row >= 0 && row < this.totalItems && col >= 0 && col < 1) {
                // Otherwise topRow ends as selectedRow - visibleCount + 1, but not below 0, which
                // puts the selection on the last visible row. For example, selectedRow 7 gives
                // topRow 3 (rows 3 to 7). Wrapping from row 0 up to row 9 of 10 gives topRow 5.
                this.topRow = this.selectedRow + 1;
                for(int remaining = this.visibleCount; remaining > 0; --remaining) {
                    --this.topRow;
                    if (this.topRow < 0) {
                        this.topRow = 0;
                        break;
                    }
                    if (remaining < 1) {
                        this.topCol = 1 - remaining;
                        break;
                    }
                    this.topCol = 0;
                }
            }
        }
    }
    //end=============================================技能菜单结束====================================================

    //绘制高亮框
    public final void drawHighlight(Graphics g, int x, int y, int width, int height, boolean selected, int style) {
        // Draws a filled box with a border inset by 1 px and an outer border on the given bounds.
        g.setColor(16777136);
        g.fillRect(x, y, width, height);
        g.setColor(10051366);
        g.drawRect(x + 1, y + 1, width - 3, height - 3);
        g.setColor(16772687);
        g.drawRect(x, y, width, height);
    }

    // ===============================消息横幅===============================end
    public final void showMessage(String msg) {
        this.relatedMsg = msg;
        this.messageShown = true;
        // reset comes before start, so every new message gets the full timer period even if an
        // older one was still showing.
        this.timer.reset();
        this.timer.start();
    }

    private void clearMessage() {
        this.relatedMsg = null;
        this.messageShown = false;
        // Stopping, setting 1000 and resetting leaves the timer ready for the next showMessage.
        this.timer.stop();
        this.timer.setTime(1000L);
        this.timer.reset();
    }

    //滚动条
    public final void drawWrappedPanel(Graphics g, int x, int y, int centerX, int height, int complete, int total, int speed) {
        // Passes total, position and visible count before x, y and height, which is a different
        // order from this method's parameters.
        TextRenderer.drawBar(g, total, complete, speed, x, y, height);
    }

    //物品/技能菜单状态管理
    //关闭商店
    public final void closeShop() {
        this.shopOpen = false;
    }

     //判断商店是否打开
    public final boolean isShopOpen() {
        return this.shopOpen;
    }

     //重置菜单状态
    public final void resetMenuState() {
        // Sends the main menu back to its first tab, 招式.
        this.menuIndex = 0;
        this.menuOpen = false;
    }

    //判断菜单标志
    public final boolean isMenuFlagSet() {
        return this.menuOpen;
    }

    public final void prevMenuTab() {
        // Adding 4 before the modulo keeps the result non-negative, so tab 0 goes back to tab 3.
        this.menuIndex = (this.menuIndex + 4 - 1) % 4;
    }

    public final void nextMenuTab() {
        this.menuIndex = (this.menuIndex + 1) % 4;
    }

    //获取当前选中的菜单索引
    public final int getMenuTab() {
        return this.menuIndex;
    }

    //关闭物品菜单
    public final void closeItemMenu() {
        this.itemMenuOpen = false;
    }

    //判断物品菜单是否打开
    public final boolean isItemMenuOpen() {
        return this.itemMenuOpen;
    }

    //上下移动选中项
    private void moveSelection(int keyCode) {
        switch(keyCode) {
            case 4100:
                // Adding totalItems keeps the index non-negative, e.g. 0 with 6 entries goes to 5.
                // totalItems must be above 0.
                this.selectedRow = (this.selectedRow - 1 + this.totalItems) % this.totalItems;
                this.updateTopIndex();
                return;
            case 8448:
                // This case falls through to default, which does nothing more.
                this.selectedRow = (this.selectedRow + 1) % this.totalItems;
                this.updateTopIndex();
            default:
                break;
        }

    }

    public final void drawFrame(Graphics g, Image image, int row, int col, int width, int height, int alpha, Object unused, int x, int y, int anchor) {
        // Uses scrollX, set by paintRageTitle or paintTitleBanner, twice: it is passed negated and
        // added at half size to x. For example, scrollX 20 passes −20 and x + 10.
        Layout.drawRegion(g, image, row, col, width, height, 1, 0, -this.scrollX, x + (this.scrollX >> 1), y, anchor);
    }


    // =============================================战斗计费=============================================
     //金钱不足时置位
    boolean retryPending;
    //计费界面打开时置位；置位期间即使菜单打开，战斗画布也执行排队的脚本，执行完后清除
    boolean waitingForScript;
    //计费界面是否显示，以及它的计费点
    private boolean feeShown;
    private int feePoint;
    //计费点
    public final void logBattleBilling(int var1) {
        System.out.println("===================战斗计费点");
    }

    /**
     * Shows the purchase prompt of billing point n (script system.showFee) and logs the point. It
     * pays nothing and sets no fee; the script closes it with system.hideFee.
     */
    public final void showFee(int n) {
        this.feePoint = n;
        this.feeShown = true;
        this.waitingForScript = true;
        this.logBattleBilling(n);
    }

    public final void hideFee() {
        // Clears only the prompt flag; waitingForScript is left for the canvas to clear.
        this.feeShown = false;
    }

    public final boolean isFeeShown() {
        return this.feeShown;
    }

    public final void paintFee(Graphics g) {
        // Full-screen box titled 购买, with the billing point centred below it.
        drawNoticeBox(g, "购买", 0, 0, 176, 208);
        g.drawString(new StringBuffer().append("计费点 ").append(this.feePoint).toString(), 88, 100, 17);
    }
    //end==============================================战斗计费==============================================


    //清除待刷新标志
    public final void clearPendingRefresh() {
        // No method of this class sets pendingRefresh to true; it is only cleared and read here.
        this.pendingRefresh = false;
    }

    //判断是否待刷新
    boolean pendingRefresh;
    public final boolean isPendingRefresh() {
        return this.pendingRefresh;
    }

    // 技能相关
     private void enterBindMode() {
        // While bit 0 is set, the skill list ignores cursor keys and waits for a digit key in
        // handleKeys.
        this.mode = 1;
    }

    private void exitBindMode() {
        this.mode = 0;
    }

    /**
     * Passed to paintMessage as autoClear by paintSkillList. While it is false, the 请按数字键！ prompt
     * stays until a digit or cancel.
     */
    private boolean keyAssigned = false;
    
     //把选中的技能绑定到数字键
     private void bindDigitKey(int keyCode) {
        // Does nothing unless binding mode was entered through the confirm key in handleKeys.
        if ((this.mode & 1) != 1) {
            return;
        }
        int slot = 0;
        StringBuffer label = new StringBuffer();
        label.append("定义为数字");

        // Maps key masks 2, 4, 8, 16, 32 and 64 to slots 0 to 5; any other code stays slot 0. For
        // example, 16 gives slot 3 and the label 定义为数字4键.
        switch(keyCode) {
            // 数字1
            case 2:
                slot = 0;
                break;
            // 数字2
            case 4:
                slot = 1;
                break;
            // 数字3
            case 8:
                slot = 2;
                break;
            // 数字4
            case 16:
                slot = 3;
                break;
            // 数字5
            case 32:
                slot = 4;
                break;
            // 数字6
            case 64:
                slot = 5;
                break;
            default:
                break;
        }
        label.append(slot + 1);


        label.append("键");
        // 检查技能是否可以绑定
        if (this.actions[this.selectedRow].basic) {
            // The slot stores the skill's index from usableSkillIds, not its position in the
            // list.
            this.player.setHotkey(slot, player.usableSkillIds[this.selectedRow]);
            // Clearing first replaces the 请按数字键！ prompt with the result message and restarts the
            // timer.
            this.clearMessage();
            this.showMessage(label.toString());
            this.keyAssigned = true;  // 键位分配成功
        }

        // Binding mode ends even when the skill is not basic and nothing is stored.
        this.exitBindMode();  // 退出绑定模式
    }

    /**
     * The six digit keys are checked first, and each returns at once. Outside binding mode they
     * reach bindDigitKey, which returns straight away.
     */
    public final void handleKeys(int keyMask, int gameAction) {
        if (KeyInput.isPressed(2)) {
            this.bindDigitKey(2);
            return;
        }
        if (KeyInput.isPressed(4)) {
            this.bindDigitKey(4);
            return;
        }
        if (KeyInput.isPressed(8)) {
            this.bindDigitKey(8);
            return;
        }
        if (KeyInput.isPressed(16)) {
            // 数字4
            this.bindDigitKey(16);
            return;
        }

        if (KeyInput.isPressed(32)) {
            // 数字5
            this.bindDigitKey(32);
            return;
        }
        if (KeyInput.isPressed(64)) {
            // 数字6
            this.bindDigitKey(64);
            return;
        }


        // 上
        if (KeyInput.isPressed(4100)) {
            if ((this.mode & 1) != 1) {
                this.moveSelection(4100);
                this.clearTextScroll();
                return;
            }
        } else if (KeyInput.isPressed(8448)) {
            // 下
            if ((this.mode & 1) != 1) {
                this.moveSelection(8448);
                this.clearTextScroll();
                return;
            }
        }
        //确认
        else if (!KeyInput.isPressed(262176) && !KeyInput.isPressed(65536)) {
            if (KeyInput.isPressed(131072)) {
                // In binding mode, cancel leaves binding mode only; the skill list stays open.
                if ((this.mode & 1) == 1) {
                    // 退出键位绑定模式
                    this.exitBindMode();
                    this.clearMessage();
                    this.clearTextScroll();
                    return;
                }

                // The skill list stays open when tryMarkEvent809 returns false.
                if (!this.canvas.tryMarkEvent809()) {
                    return;
                }

                this.closeSkills();
                this.resetMenuState();
                this.resetMenuX();
                this.clearTextScroll();
            }
        } else if ((this.mode & 1) != 1) {
            // Basic skills enter binding mode. keyAssigned false keeps the prompt on screen until
            // a digit or cancel follows.
            if (this.actions[this.selectedRow].basic) {
                this.showMessage("请按数字键！");
                this.keyAssigned = false;
                this.enterBindMode();
                this.clearTextScroll();
                return;
            }

            this.showMessage("技能无法定义!");
            // keyAssigned true lets this refusal clear itself when the timer runs out.
            this.keyAssigned = true;
            this.clearTextScroll();
            return;
        }

    }

    /**
     * 绘制标题框
     * @param g 画布
     * @param text 标题文字
     * @param x X（未使用）
     * @param y Y（未使用）
     * @param width 宽
     * @param height 高
     */
    public final void drawNoticeBox(Graphics g, String text, int x, int y, int width, int height) {
        g.setColor(164, 130, 79);
        // The box is centred on a 176×208 screen from width and height; (176 - width) >> 1 is the
        // left edge. With 176×208 it fills the screen from 0,0, and the title is centred at x 83
        // on its top edge.
        g.fillRect(176 - width >> 1, 208 - height >> 1, width, height);
        g.setColor(65280);
        g.drawString(text, 83, 208 - height >> 1, 17);
    }

    /**
     * 绘制技能列表
     * @param g Graphics对象
     * @param x 左上角X坐标
     * @param y 左上角Y坐标
     * @param width 未使用
     */
    public final void paintSkillList(Graphics g, int x, int y, int width) {
        g.setFont(TextRenderer.font);

        // 1. 绘制标题（"招式"）
        drawNoticeBox(g, "招式", x, y, 176, 208);
        TextRenderer.setClipRect(g, 0, 0, 176, 208);
        TextRenderer.drawSideLabelsAt(g, 0, 1, 0, 0, 176, 208);
        TextRenderer.setClipRect(g, 0, 0, 176, 208);

        // 2. 获取玩家装备的技能槽位
        byte[] slots = player.getHotkeys();
        int lh = TextRenderer.lineHeight2;  // 行高

        // The list and description are drawn only when the player has at least one hotkey slot.
        if (slots != null && slots.length > 0) {
            int maxLines = Math.min(this.visibleCount, this.totalItems);
            int idx = this.topRow;
            int col = this.topCol;

            // 3. 遍历可见行数
            for(int i = 0; i < maxLines; ++i) {
                // actions is indexed in step with usableSkillIds, so both must have the same
                // length as the list.
                ActionData action = actions[idx];
                int rowY = y + i * lh + 10;

                // 4. 绘制高亮
                if (idx == this.selectedRow && col == 0) {
                    drawHighlight(g, x + 5, rowY, 142, lh, true, 0);
                }

                // 5. 绘制技能名称
                g.setColor(0);
                g.drawString(action.name, x + 10, rowY, 0);

                // 6. 绘制快捷键提示（如果技能可以绑定）
                if (action.basic) {
                    // 查找该技能是否已绑定到槽位
                    int boundSlot = -1;
                    for (int s = 0; s < slots.length; ++s) {
                        // A hotkey counts as this skill's binding when it holds the same
                        // index. The first match wins, and the label is 1-based.
                        if (slots[s] == player.usableSkillIds[idx]) {
                            boundSlot = s + 1;
                            break;
                        }
                    }

                    if (boundSlot != -1) {
                        // 已绑定，显示快捷键（如">> 1"）
                        g.setColor(0);
                        // Anchor 24 is TOP|RIGHT, so the bound slot label ends at x + 140.
                        g.drawString(">> " + boundSlot, x + 160 - 20, rowY, 24);
                    }
                }

                // 7. 切换到下一项
                col++;
                if (col >= 1) {
                    col = 0;
                    idx++;
                }
            }

            // 8. 绘制技能描述
            String description = Share.skillNames[player.usableSkillIds[this.selectedRow]];
            int descX = x + 10;
            int descY = y + lh * (this.visibleCount + 1);
            int descWidth = 160 - lh;
            int descHeight = (lh * 2) - 10;

            drawScrollingText(g, descX, descY, descWidth, descHeight, description);
            TextRenderer.setClipRect(g, 0, 0, 176, 208);

            // 9. 绘制滚动条
            drawWrappedPanel(g, x + 160 - 6, y + 10, 0, this.visibleCount * lh, this.topRow, this.totalItems, this.visibleCount);
        }

        TextRenderer.setClipRect(g, 0, 0, 176, 208);
        // keyAssigned decides whether the current message clears itself when the timer runs out.
        this.paintMessage(g, this.keyAssigned);
    }
}
