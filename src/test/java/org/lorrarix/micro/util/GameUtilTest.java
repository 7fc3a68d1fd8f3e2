/*
 * Checks GameUtil.split, which cuts at a literal separator and keeps empty parts, including a
 * trailing one. It also checks wrapText, which breaks lines at a pixel width and at newlines. For
 * the wrap test, MicroEmulator's DeviceFactory gets a proxy device whose font manager measures
 * every character as 10 px.
 */
package org.lorrarix.micro.util;

import static org.junit.Assert.assertArrayEquals;

import java.lang.reflect.Field;
import java.lang.reflect.Proxy;

import javax.microedition.lcdui.Font;

import org.junit.Test;
import org.microemu.device.Device;
import org.microemu.device.DeviceFactory;
import org.microemu.device.FontManager;

public class GameUtilTest {

    @Test
    public void splitIsLiteralAndKeepsEmptyParts() {
        // Cutting at "},{" gives "1,2", "", "3" and a final "" after the trailing separator.
        assertArrayEquals(new String[] {"1,2", "", "3", ""}, GameUtil.split("1,2},{},{3},{", "},{"));
        // As a regex, "|" would split between every character; here it is taken literally.
        assertArrayEquals(new String[] {"a", "b"}, GameUtil.split("a|b", "|"));
    }

    @Test
    public void wrapsAtWidthAndNewline() throws Exception {
        // Every character is 10 px wide.
        final FontManager fonts = (FontManager) Proxy.newProxyInstance(getClass().getClassLoader(),
                new Class[] {FontManager.class}, (p, m, a) -> m.getName().equals("charWidth") ? 10
                        : m.getName().equals("stringWidth") ? 10 * ((String) a[1]).length() : 0);
        // Every method of this proxy device except getFontManager returns null, so only font
        // measurement is in place.
        Device device = (Device) Proxy.newProxyInstance(getClass().getClassLoader(),
                new Class[] {Device.class}, (p, m, a) -> m.getName().equals("getFontManager") ? fonts : null);
        Device old = DeviceFactory.getDevice();
        DeviceFactory.setDevice(device);
        try {
            Font font = Font.getDefaultFont();
            // A width of 35 fits three 10 px characters: "abcde" gives "abc" and "de", and the
            // newline starts "fghi" afresh as "fgh" and "i".
            assertArrayEquals(new String[] {"abc", "de", "fgh", "i"}, GameUtil.wrapText("abcde\nfghi", 35, font));
            // At a width of 5 no character fits, yet each line still takes one, so wrapping keeps
            // making progress.
            assertArrayEquals(new String[] {"a", "b"}, GameUtil.wrapText("ab", 5, font));
        } finally {
            // Puts the previous device (possibly none) back without re-initialising it.
            Field field = DeviceFactory.class.getDeclaredField("device");
            field.setAccessible(true);
            field.set(null, old);
        }
    }
}
