/*
 * Static drawing helpers for a 176 by 208 pixel area that use the small system font: arrows,
 * soft-key labels, bars, wrapped and colour-coded text, plus point tests and easing. In the text
 * markup, "@" followed by a palette digit switches the colour and "#" restores the caller's
 * colour. stripColorCodes removes the same markup so that drawColoredText can measure the visible
 * text for centring. wrapText inserts newlines where lines must break, and splitLines cuts the
 * result into an array. The label methods read their texts from dialogButtons, which comes from
 * GameConstants.
 */
package unnamed;

import javax.microedition.lcdui.Font;
import javax.microedition.lcdui.Graphics;

public final class TextRenderer implements GameConstants {

    /* <------------------------ CONSTANTS ------------------------> */
    public static final Font font = Font.getFont(Font.FACE_SYSTEM,
            Font.STYLE_PLAIN, Font.SIZE_SMALL);
    /**
     * Line step for drawColoredText: the font height plus one pixel of spacing.
     */
    public static final int lineHeight2 = font.getHeight() + 1;
    /**
     * Width of a single CJK glyph plus one pixel of spacing.
     */
    public static final int cellWidth = font.charWidth('靠') + 1;
    private static int[] colorPalette = new int[]{
            0xff0000, 0x00ff00
    };
    /* <------------------------ CONSTANTS ------------------------> */

    public static final void drawDirectionArrow(Graphics g, int toX, int toY,
                                                boolean pointsDown) {
        g.setColor(0x00ff00);
        for (int dy = 0; dy < 5; dy++) {
            // ~dy equals -dy-1, so an up arrow mirrors the rows above toY. The rows shrink from 9
            // pixels down to 1.
            g.drawLine(toX + dy,
                    toY + (pointsDown ? dy : ~dy),
                    toX + 8 - dy,
                    toY + (pointsDown ? dy : ~dy));
        }
    }

    public static final void drawSideLabels(Graphics g, int labelLeft, int labelRight) {
        // -1 sets every colour bit, so the labels draw white.
        g.setColor(-1);
        // An index past the end of dialogButtons hides both labels, not only the bad one, while -1
        // hides a single side.
        if (labelLeft >= dialogButtons.length ||
                labelRight >= dialogButtons.length) {
            labelLeft = -1;
            labelRight = -1;
        }
        if (labelLeft != -1)
            g.drawString(dialogButtons[labelLeft], 1, 207, Graphics.BOTTOM | Graphics.LEFT);
        if (labelRight != -1)
            g.drawString(dialogButtons[labelRight], 175, 207, Graphics.BOTTOM | Graphics.RIGHT);
    }

    public static final void drawSideLabelsAt(Graphics g, int labelLeft, int labelRight, int slotX, int slotY, int slotW, int slotH) {
        g.setColor(0x00ff00);
        if (labelLeft >= dialogButtons.length ||
                labelRight >= dialogButtons.length) {
            labelLeft = -1;
            labelRight = -1;
        }
        if (labelLeft != -1)
            g.drawString(dialogButtons[labelLeft], slotX + 1, slotH - 1 + slotY, Graphics.BOTTOM | Graphics.LEFT);
        if (labelRight != -1)
            g.drawString(dialogButtons[labelRight], slotW - 1 + slotX, slotH - 1 + slotY, Graphics.BOTTOM | Graphics.RIGHT);
    }

    public static final void setClipRect(Graphics g, int x, int y, int width, int height) {
        g.setClip(x, y, width, height);
    }

    public static final void fillScreen(Graphics g, int color) {
        g.setColor(color);
        g.fillRect(0, 0, 176, 208);
    }

    public static final String[] wrapText(String text, Font font, int lineWidth) {
        // Null text or a null font yields a one-line array that carries a debug message instead of
        // throwing.
        if (text == null || font == null)
            return new String[]{"BUG split: " + text};
        StringBuffer sb = new StringBuffer(text);
        char[] chars = text.toCharArray();
        int col = 0;
        int inserts = 0;
        int lines = 0;
        // Each character costs its width plus one pixel. With lineWidth 20 and 6-pixel glyphs,
        // "abcde" costs 7, 14 and then 21 at c, so a newline goes before c and c starts the new
        // line at 7; the same happens before e, giving "ab", "cd", "e".
        for (int i = 0, max = chars.length; i < max; i++) {
            if (chars[i] == '\n') {
                lines++;
                col = 0;
            } else {
                if ((col += font.charWidth(chars[i]) + 1) > lineWidth) {
                    // inserts counts the newlines already added and shifts the index from the
                    // original char array into the growing buffer.
                    sb.insert(i + inserts, '\n');
                    lines++;
                    inserts++;
                    col = font.charWidth(chars[i]) + 1;
                }
            }
        }
        // Counts the last line and ends the text with a newline, so splitLines finds a delimiter
        // after every line, the final one included.
        lines++;
        sb.append('\n');
        return splitLines(sb.toString(), '\n', lines);
    }

    private static String[] splitLines(String str, char delimiter, int elementCount) {
        if (elementCount <= 0) {
            elementCount = 1;
            char index = 0xFFFF;
            while ((index = (char) str.indexOf('\n', index + 1)) >= 0)
                elementCount++;
            if (elementCount < 0)
                return new String[]{str};
        }
        String[] lines = new String[elementCount];
        // Each pass takes the text up to the next newline and keeps the rest; once no newline is
        // left, the remainder fills the slot. With "ab\ncd\ne\n" and 3 slots, the empty remainder
        // after the last newline is never stored.
        for (int i = 0; i < elementCount; i++) {
            int index;
            if ((index = str.indexOf('\n')) == -1) {
                lines[i] = str;
            } else {
                lines[i] = str.substring(0, index);
                str = str.substring(index + 1);
            }
        }
        return lines;
    }

    public static final void drawBar(Graphics g, int maxValue, int value, int barValue, int barX, int barY, int barH) {
        // This skips drawing when the filled part would exceed the maximum, or when the maximum
        // is 0, which the divisions below cannot take.
        if (maxValue < barValue || maxValue == 0)
            return;

        g.setColor(0x414128);
        g.fillRect(barX + 1, barY, 2, barH);
        g.setColor(0x92985e);
        g.fillRect(barX + 3, barY, 2, barH);
        g.setColor(0x54491f);
        g.drawRect(barX, barY, 4 + 1, barH);

        // Scales value and barValue from 0..maxValue onto the inner height. With barH 52, maxValue
        // 100, value 25 and barValue 50, the offset is 12 and the fill is 25 pixels.
        int valueY = (barH - 2) * value / maxValue;
        int barHV = (barH - 2) * barValue / maxValue;
        g.setColor(0x736c53);
        g.fillRect(barX + 1, barY + 1 + valueY, 2, barHV);
        g.setColor(0xffffff);
        g.fillRect(barX + 3, barY + 1 + valueY, 2, barHV);
    }

    public static final int drawColoredText(Graphics g, String text, int canvasWidth,
                                            int x, int y, int originalColor) {
        if (text == null)
            return -1;
        String plainText = stripColorCodes(text);
        // Centres text that is narrower than canvasWidth: a width of 60 on 176 moves x right by 88
        // - 30 = 58. Wider text starts at x and wraps.
        if (font.stringWidth(plainText) < canvasWidth)
            x = x + canvasWidth / 2 - font.stringWidth(plainText) / 2;

        int lineIndex = 0;
        int lineX = 0;

        g.setColor(originalColor);
        for (int i = 0; i < text.length(); i++) {
            char ch;
            // An "@" that is not followed by a palette digit, or that is the last character, falls
            // through and is drawn.
            if ((ch = text.charAt(i)) == '@' && i + 1 < text.length()) {
                char digit;
                if ((digit = text.charAt(i + 1)) >= '0' && digit <= '9' &&
                        digit - '0' < colorPalette.length) {
                    g.setColor(colorPalette[digit - '0']);
                    i++;
                    continue; // "@N" switches the colour and is not drawn
                }
            } else if (ch == '#') {
                g.setColor(originalColor);
                continue;
            }

            if (ch == '\n') {
                lineIndex++;
                lineX = 0;
            } else {
                // Wrapping here uses bare glyph widths, without the extra pixel that wrapText
                // adds, and lineX counts from x after centring.
                if (lineX + font.charWidth(ch) > canvasWidth) {
                    lineIndex++;
                    lineX = 0;
                    g.drawChar(ch, x, y + lineHeight2 * lineIndex, Graphics.TOP | Graphics.LEFT);
                } else {
                    g.drawChar(ch, x + lineX, y + lineHeight2 * lineIndex, Graphics.TOP | Graphics.LEFT);
                }
                lineX += font.charWidth(ch);
            }
        }
        // Returns the number of lines used, counting both wraps and explicit newlines.
        return lineIndex + 1;
    }

    public static final String stripColorCodes(String text) {
        if (text == null)
            return null;
        final StringBuffer sb = new StringBuffer();
        for (int i = 0; i < text.length(); i++) {
            char ch;
            // Uses the same markup tests as drawColoredText, so the measured string matches the
            // drawn glyphs.
            if ((ch = text.charAt(i)) == '@' && i + 1 < text.length()) {
                char digit;
                if ((digit = text.charAt(i + 1)) >= '0' && digit <= '9' &&
                        digit - '0' < colorPalette.length) {
                    i++;
                    continue;
                }
            } else if (ch == '#') {
                continue;
            }
            sb.append(ch);
        }
        return sb.toString();
    }

    public static final boolean containsPoint(int px, int py, int rx, int ry, int rw, int rh) {
        // Edges are inclusive: with rx 10 and rw 5, px from 10 to 15 passes and 16 fails.
        return px < rx ? false :
                px > rx + rw ? false :
                        py < ry ? false :
                                py > ry + rh ? false :
                                        true;
    }

    private static int smoothStep(int current, int target) {
        int moveDist = 0;
        if (current != target) {
            // Moves halfway toward the target and snaps once within 2, so from 0 toward 10 it goes
            // 5, 7, 8 and then 10. A negative gap rounds toward negative infinity, so a gap of -7
            // moves by -4.
            if (Math.abs(moveDist = target - current) <= 2)
                current = target;
            else
                current += (moveDist >> 1);
        }
        return current;
    }

    public static final int[] smoothPair(int x, int y, int targetX, int targetY) {
        int newX = smoothStep(x, targetX);
        int newY = smoothStep(y, targetY);
        // Returns a new array on each call holding the eased x and y.
        return new int[]{newX, newY};
    }
}
