/*
 * Draws the screen overlays used around scenes: full-screen fade clips, black letterbox bars, a
 * typewriter text reveal, boxed captions, multi-line text with highlighted spans or inline color
 * tags, a load percentage and a scrolling marquee. state picks which of the four fade animators
 * startFade or the letterbox calls last started; stepFade, drawEffect and isFadeDone all act on
 * that one, so state must stay within 0 to 3. The typewriter is set up by startTypewriter,
 * advanced and drawn by drawTypewriter each frame, and reset by stopTypewriter. The static
 * colorAlt flags are shared by every instance and carry a highlight span from one line of
 * drawLines to the next.
 */
package unnamed;

import javax.microedition.lcdui.Font;
import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.Image;

import org.lorrarix.micro.engine.Layout;
import org.lorrarix.micro.engine.Timer;
import org.lorrarix.micro.game.AnimationData;
import org.lorrarix.micro.game.Animator;
import org.lorrarix.micro.game.Attachable;
import org.lorrarix.micro.util.GameUtil;

public final class TextPanel {
    /**
     * These four constants are the indexes into fades.
     */
    private static final int TYPE_LETTERBOX_UP = 0;
    private static final int TYPE_FADE_OUT_PLAIN = 1;
    private static final int TYPE_LETTERBOX_DN = 2;
    private static final int TYPE_FADE_OUT_BW = 3;
    /**
     * Highlight color used for alternate segments between separator markers.
     */
    private static final int ALT_HIGHLIGHT_COLOR = 14155724;
    private int posX;
    private int posY;
    private Image[] images;
    private Animator[] fades;
    private int state;
    /**
     * Either flag turns on drawLetterbox; startFade clears both.
     */
    private boolean letterboxUp;
    private int barX;
    private int barY;
    private int barGap;
    private int barHeight;
    private boolean letterboxDown;
    public boolean active;
    private int textX;
    private int textY;
    private String[] pages;
    /**
     * Reveal steps per line: when tick reaches this the typewriter moves to the next line.
     */
    private int charsPerLine;
    private int speed;
    private int lineSpacing;
    /**
     * Characters of the current line revealed so far, raised by speed each time the timer runs
     * out.
     */
    private int tick;
    /**
     * Index of the line being revealed; earlier lines are drawn in full, later ones not at all.
     */
    private int pageIndex = 0;
    private Timer timer;
    /**
     * Whether the next text drawn continues a highlighted span, and whether that carry-over has
     * already been settled for the current block.
     */
    static boolean colorAlt = false;
    static boolean colorAltDone = false;
    private String marqueeText;
    private int marqueeLeft;
    private int marqueeY;
    private int marqueeGap;
    private int marqueeStep;
    private int marqueeX;

    /**
     * Each clip is looked up by its name in the animation data. The images are the ones the clips
     * draw with.
     */
    public TextPanel(Image[] images, AnimationData anim) {
        this.images = images;
        this.fades = new Animator[4];
        this.fades[TYPE_LETTERBOX_UP] = anim.findClip("淡出1");
        this.fades[TYPE_FADE_OUT_PLAIN] = anim.findClip("淡出2");
        this.fades[TYPE_LETTERBOX_DN] = anim.findClip("淡入");
        this.fades[TYPE_FADE_OUT_BW] = anim.findClip("半黑");
    }

    public final void startFade(int type, Attachable target) {
        this.state = type;
        this.letterboxDown = false;
        this.letterboxUp = false;
        // The target is notified by the clip; the clip plays once from its first frame.
        this.fades[this.state].setListener(target);
        this.fades[this.state].setPlayCount(1);
        this.fades[this.state].setFrame(0);
        this.fades[this.state].play();
    }

    /**
     * Reuses the first fade clip without setting a listener, so whichever listener was last set on
     * it stays; letterboxDown keeps its previous value.
     */
    public final void showLetterboxTop(int barX, int barY, int barGap, int barHeight) {
        this.state = TYPE_LETTERBOX_UP;
        this.letterboxUp = true;
        this.barX = barX;
        this.barY = barY;
        this.barGap = barGap;
        this.barHeight = barHeight;
        this.fades[TYPE_LETTERBOX_UP].setPlayCount(1);
        this.fades[TYPE_LETTERBOX_UP].setFrame(0);
        this.fades[TYPE_LETTERBOX_UP].play();
    }

    public final void showLetterboxBottom(int barX, int barY, int barGap, int barHeight) {
        this.state = TYPE_LETTERBOX_DN;
        this.letterboxDown = true;
        this.barX = barX;
        this.barY = barY;
        this.barGap = barGap;
        this.barHeight = barHeight;
        this.fades[TYPE_LETTERBOX_DN].setPlayCount(1);
        this.fades[TYPE_LETTERBOX_DN].setFrame(0);
        this.fades[TYPE_LETTERBOX_DN].play();
    }

    public final void startTypewriter(int left, int top, int speed, int lineSpacing, int lineWidth, String text, long timerDelay) {
        this.textX = 10;
        this.textY = 20;
        this.speed = speed;
        this.lineSpacing = lineSpacing;
        this.pages = GameUtil.wrapText(text, lineWidth, Share.defaultFont);
        // Lines are laid out on a fixed grid of one glyph width plus 1 pixel; e.g. lineWidth 120
        // and glyph width 11 give 120 / 12 + 1 = 11 steps per line.
        this.charsPerLine = (lineWidth / (Share.defaultFont.stringWidth("字") + 1)) + 1;
        this.timer = new Timer(timerDelay);
        this.timer.reset();
        this.timer.start();
        this.active = true;
    }

    public final void stopTypewriter() {
        // With active false drawTypewriter draws nothing until startTypewriter runs again.
        this.active = false;
        this.textX = 0;
        this.textY = 0;
        this.speed = 0;
        this.lineSpacing = 0;
        this.pages = null;
        this.charsPerLine = 0;
        this.timer = null;
        this.tick = 0;
        this.pageIndex = 0;
    }

    public final void clearFadeListeners() {
        for (int i = 0; i < this.fades.length; i++) {
            this.fades[i].setListener(null);
        }
    }

    public final int getState() {
        return this.state;
    }

    public final boolean isFadeDone() {
        // Reports only on the clip chosen by the last start call.
        return this.fades[this.state].isFinished();
    }

    public final void setPosition(int x, int y) {
        this.posX = x;
        this.posY = y;
    }

    public final void stepFade() {
        // Must be called once per frame for the current clip to move on.
        this.fades[this.state].advance();
    }

    /**
     * Draws the current frame of the last started fade over the whole screen.
     */
    public final void drawEffect(Graphics g) {
        Layout s = Layout.getInstance();
        this.fades[this.state].paint(g, this.images, 0, 0, 0, 0, s.width, s.height, null);
    }

    /**
     * The letterbox has no state that changes per update; its bars stay where they were set.
     */
    public final void updateFilter() {
    }

    /**
     * Clears the area to black, the backdrop a scene draws on.
     */
    public final void drawPanel(Graphics g, int x, int y, int w, int h) {
        fillRectColor(g, x, y, w, h, 0, 0);
    }

    public final void drawLetterbox(Graphics g, int clipX, int clipY, int clipW, int clipH) {
        // Four black rectangles surround an open window barGap wide and barHeight tall at (barX,
        // barY): clip 240x320 with bars (20, 60, 200, 200) fills 240x60 on top, 20x200 to each
        // side and 240x60 from y 260 down.
        if (this.letterboxUp || this.letterboxDown) {
            g.setColor(0);
            g.setClip(clipX, clipY, clipW, clipH);
            g.fillRect(0, 0, clipW, this.barY);
            g.fillRect(0, this.barY, this.barX, this.barHeight);
            g.fillRect(this.barX + this.barGap, this.barY, (clipW - this.barX) - this.barGap, this.barHeight);
            g.fillRect(0, this.barY + this.barHeight, clipW, (clipH - this.barY) - this.barHeight);
        }
    }

    public final void fillRectColor(Graphics g, int x, int y, int w, int h, int color, int style) {
        g.setColor(color);
        // The clip stays on this rectangle, so later drawing is cut to it until someone resets the
        // clip.
        g.setClip(x, y, w, h);
        g.fillRect(x, y, w, h);
    }

    public final void drawPercent(Graphics g, int done, int total, int width, int height) {
        g.setColor(0);
        g.fillRect(0, 0, width, height);
        g.setColor(-1);
        // Integer percentage, e.g. 3 of 8 gives 37; a total of 0 throws ArithmeticException.
        // Anchor 17 centres the text horizontally 50 pixels above the bottom.
        g.drawString(new StringBuffer().append((done * 100) / total).append("%..").toString(), width >> 1, height - 50, 17);
    }

    public final void drawText(Graphics g, String text) {
        // Anchor 3 centres the box on the stored position.
        drawBoxedText(g, text, this.posX, this.posY, Share.defaultFont, 3);
    }

    public final void drawBoxedText(Graphics g, String text, int x, int y, Font font, int anchor) {
        // The box is the text plus padding on both sides, then shifted by the MIDP anchor bits
        // RIGHT (8), HCENTER (1), BOTTOM (32) and VCENTER (2): padding 4 and text width 60 give
        // width 68, and HCENTER puts its left edge at x - 34.
        int boxW = (Share.cfgSystemBoxMaxPaddingX << 1) + font.stringWidth(text);
        int boxH = (Share.cfgSystemBoxMaxPaddingY << 1) + font.getHeight();
        int boxX = x - (((anchor & 8) != 0 ? boxW : (anchor & 1) != 0 ? boxW >> 1 : 0));
        int boxY = y - (((anchor & 32) != 0 ? boxH : (anchor & 2) != 0 ? boxH >> 1 : 0));
        fillRectColor(g, boxX, boxY, boxW, boxH, Share.cfgSystemBoxColor, 0);
        // Text outside the box is cut off by this clip.
        g.setClip(boxX, boxY, boxW, boxH);
        g.setColor(16776960);
        g.setFont(font);
        g.setColor(0);
        g.drawString(text, boxX + Share.cfgSystemBoxMaxPaddingX, boxY + Share.cfgSystemBoxMaxPaddingY, 20);
    }

    public static final void drawColoredString(Graphics g, int color, String text, int x, int y, int anchor) {
        g.setColor(color);
        g.drawString(text, x, y, anchor);
    }

    public static final void drawLines(Graphics g, int colorHi, String[] lines, int startLine, int maxLines, int x, int y, int lineH, Font font) {
        g.setFont(font);
        int defaultColor = g.getColor();
        int drawnLines = 0;
        // A negative start is treated as 0, and rows are placed from y downward counting only
        // drawn lines, so a later start scrolls the text up.
        int sLine = Math.max(startLine, 0);
        for (int j = sLine; j < Math.min(sLine + maxLines, lines.length); j++) {
            // Only the first line may carry a label: the part before the full-width colon is drawn
            // highlighted with the colon, and the second part follows after it; text after a
            // second colon is not drawn. The span flags restart here.
            if (j == 0) {
                String[] parts = GameUtil.split(lines[j], "：");
                colorAlt = false;
                colorAltDone = false;
                if (parts.length > 1) {
                    int labelW = font.stringWidth(new StringBuffer().append(parts[0]).append("：").toString());
                    g.setColor(ALT_HIGHLIGHT_COLOR);
                    Layout.drawOutlinedString(g, 468970, new StringBuffer().append(parts[0]).append("：").toString(), x + 1, y + (drawnLines * lineH), 20);
                    g.setColor(defaultColor);
                    // drawAlternating returns false when it drew nothing, and the text is then
                    // drawn plain.
                    if (!drawAlternating(g, colorHi, 468970, Share.mapMarkerText, x + 1, y + (drawnLines * lineH), font, parts[1], labelW)) {
                        Layout.drawOutlinedString(g, colorHi, parts[1], x + 1 + labelW, y + (drawnLines * lineH), 20);
                    }
                } else {
                    g.setColor(defaultColor);
                    if (!drawAlternating(g, colorHi, 468970, Share.mapMarkerText, x + 1, y + (drawnLines * lineH), font, lines[j], 0)) {
                        Layout.drawOutlinedString(g, colorHi, lines[j], x + 1, y + (drawnLines * lineH), 20);
                    }
                }
            } else {
                // When the first line splits into an even number of parts, that is an odd number
                // of separators, the span flags restart before every later line.
                String[] markerParts = GameUtil.split(lines[0], Share.mapMarkerText);
                if (markerParts.length % 2 == 0) {
                    colorAlt = false;
                    colorAltDone = false;
                }
                g.setColor(defaultColor);
                if (!drawAlternating(g, colorHi, 468970, Share.mapMarkerText, x + 1, y + (drawnLines * lineH), font, lines[j], 0)) {
                    Layout.drawOutlinedString(g, colorHi, lines[j], x + 1, y + (drawnLines * lineH), 20);
                }
            }
            if (j == lines.length) {
                colorAltDone = false;
                colorAlt = false;
            }
            drawnLines++;
        }
    }

    // A "<color>" tag switches the text color, "</>" restores the original one.
    public static final void drawTaggedLines(Graphics g, int outlineColor, String[] lines, int sLine, int maxLines, int x, int y, int lineH, Font font) {
        g.setFont(font);
        int defaultColor = g.getColor();
        // Color persists across lines, so a span opened on one line continues on the next until
        // "</>".
        int currentColor = defaultColor;
        String pending = "";
        int drawnLines = 0;
        int first = Math.max(sLine, 0);
        // Example: "a<255>b</>c" draws "a" in the starting color, "b" in color 255 and "c" back in
        // the starting color, each placed right after the previous piece.
        for (int i = first; i < Math.min(first + maxLines, lines.length); i++) {
            int offset = 0;
            String rest = new StringBuffer().append(pending).append(lines[i]).toString();
            while (true) {
                if (rest.indexOf("<") == -1) {
                    break;
                }
                g.setColor(currentColor);
                String before = rest.substring(0, rest.indexOf("<"));
                Layout.drawOutlinedString(g, outlineColor, rest.substring(0, rest.indexOf("<")), x + 1 + offset, y + (drawnLines * lineH), 20);
                offset += font.stringWidth(before);
                rest = rest.substring(rest.indexOf("<"));
                int end = rest.indexOf(">");
                // A tag other than "/" must be a decimal number or parseInt throws
                // NumberFormatException.
                if (end != -1) {
                    String tag = rest.substring(1, end);
                    if (tag.equals("/")) {
                        currentColor = defaultColor;
                    } else {
                        currentColor = Integer.parseInt(tag);
                    }
                    int nextStart = rest.indexOf(">") + 1;
                    if (nextStart < rest.length()) {
                        rest = rest.substring(nextStart);
                    } else {
                        rest = "";
                    }
                } else {
                    // A "<" with no closing ">" ends tag handling and the rest, "<" included, is
                    // drawn as text.
                    break;
                }
            }
            g.setColor(currentColor);
            Layout.drawOutlinedString(g, outlineColor, rest, x + 1 + offset, y + (drawnLines * lineH), 20);
            pending = "";
            drawnLines++;
        }
    }

    /**
     * Splits the text on the separator and draws the pieces side by side: even pieces in the saved
     * color and odd ones in the highlight, swapped while colorAlt is set, with the other color
     * passed to drawOutlinedString alternating between colorA and colorB. With separator "|",
     * "a|b|c" highlights only "b", while "a|b" leaves an open span. Returns true when it drew
     * anything.
     */
    private static boolean drawAlternating(Graphics g, int colorA, int colorB, String separator, int x, int y, Font font, String text, int drawX) {
        String[] parts = GameUtil.split(text, separator);
        int startColor = colorAlt ? colorB : colorA;
        int savedColor = g.getColor();
        if (parts.length > 1) {
            g.setColor(savedColor);
            for (int i = 0; i < parts.length; i++) {
                if (i % 2 == 0) {
                    g.setColor(colorAlt ? ALT_HIGHLIGHT_COLOR : savedColor);
                    Layout.drawOutlinedString(g, startColor, parts[i], x + drawX, y, 20);
                    if (startColor == colorB) {
                        startColor = colorA;
                    } else {
                        startColor = colorB;
                    }
                } else {
                    g.setColor(colorAlt ? savedColor : ALT_HIGHLIGHT_COLOR);
                    Layout.drawOutlinedString(g, startColor, parts[i], x + drawX, y, 20);
                    if (startColor == colorA) {
                        startColor = colorB;
                    } else {
                        startColor = colorA;
                    }
                }
                drawX += font.stringWidth(parts[i]);
            }
            g.setColor(savedColor);
            // On the first call after a reset an odd separator count flips colorAlt so the open
            // span carries to the next line; on later calls it only switches the span off.
            if (!colorAltDone) {
                if (parts.length % 2 == 0) {
                    if (colorAlt) {
                        colorAlt = false;
                    } else {
                        colorAlt = true;
                    }
                }
                colorAltDone = true;
            } else if (colorAlt && parts.length % 2 == 0) {
                colorAlt = false;
            }
            return true;
        } else if (colorAlt) {
            g.setColor(ALT_HIGHLIGHT_COLOR);
            Layout.drawOutlinedString(g, 468970, parts[0], x + drawX, y, 20);
            return true;
        } else {
            return false;
        }
    }

    public final void drawTypewriter(Graphics g) {
        if (this.active && this.pages != null) {
            Layout s = Layout.getInstance();
            g.setClip(0, 0, s.width, s.height);
            g.setColor(0);
            g.fillRect(0, 0, s.width, s.height);
            Font font = Share.defaultFont;
            g.setFont(font);
            int chW = font.stringWidth("字");
            int chH = font.getHeight();
            // Each time the timer runs out tick rises by speed; once it reaches charsPerLine, e.g.
            // speed 2 and 11 steps going 10 then 12, the next line starts, never past
            // pages.length.
            if (this.timer.getRemaining() == 0) {
                this.timer.reset();
                this.timer.start();
                this.tick += this.speed;
                if (this.tick >= this.charsPerLine) {
                    this.tick = 0;
                    this.pageIndex = this.pageIndex < this.pages.length ? this.pageIndex + 1 : this.pages.length;
                }
            }
            for (int i = 0; i < this.pages.length; i++) {
                char[] line = this.pages[i].toCharArray();
                g.setColor(16777215);
                g.drawString("跳过", s.width - 5, s.height - 8, 72);
                // Lines after the current one end the drawing.
                if (i > this.pageIndex) {
                    return;
                }
                for (int j = 0; j < line.length; j++) {
                    int x = j * (chW + 1);
                    int y = i * (chH + this.lineSpacing);
                    // Unrevealed characters of the current line are drawn in 0, the same color as
                    // the background just filled, so they stay hidden.
                    if (i < this.pageIndex) {
                        g.setColor(16777215);
                    } else if (j < this.tick) {
                        g.setColor(16777215);
                    } else {
                        g.setColor(0);
                    }
                    g.drawChar(line[j], this.textX + x, this.textY + y, 0);
                }
            }
        }
    }

    public final void drawMarquee(Graphics g) {
        if (this.marqueeText != null) {
            // Clips to a band marqueeGap wide starting at marqueeLeft and 2 pixels taller than the
            // font above and below.
            g.setClip(this.marqueeLeft, this.marqueeY - 2, this.marqueeGap, Share.defaultFont.getHeight() + 4);
            drawColoredString(g, 0, this.marqueeText, this.marqueeX, this.marqueeY, 0);
        }
    }

    public final void scrollMarquee() {
        if (this.marqueeText != null) {
            this.marqueeX -= this.marqueeStep;
            // Once the text's right edge passes the band's left edge it restarts at the band's
            // right edge: left 10, gap 100, width 50 and x -41 give 9 < 10, so x becomes 110.
            if ((Share.defaultFont.stringWidth(this.marqueeText) + this.marqueeX) < this.marqueeLeft) {
                this.marqueeX = this.marqueeLeft + this.marqueeGap;
            }
        }
    }
}
