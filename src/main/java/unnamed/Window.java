package unnamed;

import javax.microedition.lcdui.Graphics;

import org.lorrarix.micro.engine.Layout;
import org.lorrarix.micro.util.GameUtil;

/**
 * A scrolling text window: the text is wrapped to the window width, up and down scroll it a line
 * at a time, and only the lines that fit below offsetY are drawn. The text may hold the
 * {@code <rgb>...</>} colour tags of TextPanel.drawTaggedLines.
 */
public final class Window {
    public int offsetX;
    public int offsetY;
    public int spacing;
    private final int x;
    private final int y;
    private final int height;
    private final String[] lines;
    private int firstLine;

    private Window(String[] lines, int x, int y, int height) {
        this.lines = lines;
        this.x = x;
        this.y = y;
        this.height = height;
        this.spacing = Share.defaultFont.getHeight();
    }

    /**
     * A negative x or y centres the window on the screen.
     */
    public static Window create(String text, int x, int y, int width, int height) {
        Layout layout = Layout.getInstance();
        return new Window(GameUtil.wrapText(text, width, Share.defaultFont),
                x < 0 ? (layout.screenWidth - width) / 2 : x,
                y < 0 ? (layout.screenHeight - height) / 2 : y, height);
    }

    private int visibleLines() {
        // Counts only whole lines below offsetY, e.g. height 100, offsetY 10, spacing 15 gives 6;
        // spacing must stay above zero.
        return (this.height - this.offsetY) / this.spacing;
    }

    public void update() {
        if (KeyInput.isRepeated(4100)) {
            this.firstLine = Math.max(this.firstLine - 1, 0);
        } else if (KeyInput.isRepeated(8448)) {
            // The last line may scroll up to the bottom row but no further: 10 lines with 4
            // visible stop at firstLine 6. The outer max keeps 0 when all lines fit.
            this.firstLine = Math.max(Math.min(this.firstLine + 1, this.lines.length - visibleLines()), 0);
        }
    }

    /**
     * Draws the visible lines in white with a black outline, shifted by (dx, dy).
     */
    public void paint(Graphics g, int dx, int dy) {
        g.setColor(16777215);
        TextPanel.drawTaggedLines(g, 0, this.lines, this.firstLine, visibleLines(), this.x + dx + this.offsetX, this.y + dy + this.offsetY, this.spacing, Share.defaultFont);
    }

    /**
     * Draws an up arrow ending at (arrowX, upY) while lines are hidden above, and a down arrow
     * from (arrowX, downY) while lines are hidden below.
     */
    public void paintIndicator(Graphics g, int downY, int arrowX, int upY) {
        if (this.firstLine > 0) {
            TextRenderer.drawDirectionArrow(g, arrowX, upY, false);
        }
        // Uses the same limit as update, so the down arrow shows exactly while scrolling down can
        // still move.
        if (this.firstLine < this.lines.length - visibleLines()) {
            TextRenderer.drawDirectionArrow(g, arrowX, downY, true);
        }
    }
}
