/*
 * Drives the real MIDlet's MenuCanvas with GameDriver's key helpers and reads its private fields
 * by name to check the main menu's entries. Every test starts in state 1 with the highlight on
 * entry 0, so choose(n) can reach entry n by counting DOWN presses. The host's message texts are
 * gathered in a static list that the 更多游戏 test reads.
 */
package unnamed;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static unnamed.GameDriver.*;

import java.util.Vector;

import javax.microedition.lcdui.Canvas;

import org.junit.Before;
import org.junit.Test;
import org.microemu.MIDletAccess;
import org.microemu.MIDletBridge;
import org.microemu.app.ui.Message;

/**
 * The main menu's jobs, run on the real MIDlet: 新的旅程, 旧的回忆, 更多游戏, 游戏帮助, 关于我们, 结束旅程.
 */
public class MainMenuTest {
    /**
     * Shared by all tests; only the 更多游戏 test clears it and reads it.
     */
    private static final Vector<String> messages = new Vector<String>();

    static {
        // Registered once when the class loads; the text of each message is kept, whatever its
        // level.
        Message.addListener((level, title, text, error) -> messages.addElement(text));
    }

    private MenuCanvas menu;

    @Before
    public void startAtTheMainMenu() throws Exception {
        start();
        this.menu = waitFor(MenuCanvas.class);
        // Backs out of whatever screen an earlier test left open, then moves the highlight up to
        // entry 0.
        while ((Integer) get(this.menu, "state") != 1) {
            key(BACK);
        }
        while ((Integer) get(this.menu, "selection") != 0) {
            key(UP);
        }
    }

    private int state() throws Exception {
        return (Integer) get(this.menu, "state");
    }

    /**
     * Relies on the highlight starting at 0: n DOWN presses then FIRE open entry n.
     */
    private void choose(int entry) throws Exception {
        for (int i = 0; i < entry; i++) {
            key(DOWN);
        }
        key(FIRE);
    }

    @Test
    public void startsAtTheMainMenuAndTheHighlightWraps() throws Exception {
        assertArrayEquals(new String[] {"新的旅程", "旧的回忆", "更多游戏", "游戏帮助", "关于我们", "结束旅程"},
                (String[]) get(this.menu, "menuItems"));
        // From entry 0, UP wraps to the last entry, 5. DOWN wraps back to 0, and KEY_NUM8 moves
        // down as DOWN does, giving 1.
        key(UP);
        assertEquals(5, get(this.menu, "selection"));
        key(DOWN);
        key(Canvas.KEY_NUM8);
        assertEquals(1, get(this.menu, "selection"));
    }

    @Test
    public void helpAndAboutPagesScrollAndGoBack() throws Exception {
        choose(3);
        assertEquals(4, state());
        assertEquals(get(this.menu, "helpLines"), get(this.menu, "textLines"));
        // Two DOWN presses scroll two lines and UP one back. BACK returns to state 1 with the
        // highlight still on 游戏帮助, so choose(1) reaches 关于我们.
        key(DOWN);
        key(DOWN);
        assertEquals(2, get(this.menu, "scrollOffset"));
        key(UP);
        assertEquals(1, get(this.menu, "scrollOffset"));
        key(BACK);
        assertEquals(1, state());
        choose(1);
        assertEquals(get(this.menu, "aboutLines"), get(this.menu, "textLines"));
        key(DOWN);
        assertEquals(1, get(this.menu, "scrollOffset"));
    }

    @Test
    public void saveSlotsShowEmptyAndIgnoreConfirm() throws Exception {
        choose(1);
        assertEquals(2, state());
        assertNull(Share.savedRecords[0]);
        // UP moves the slot index to 2. Confirming that empty slot keeps state 2 and leaves the
        // menu as the scene.
        key(UP);
        assertEquals(2, get(this.menu, "slotIndex"));
        key(CONFIRM);
        assertEquals(2, state());
        assertTrue(scene() == this.menu);
        key(BACK);
        assertEquals(1, state());
    }

    @Test
    public void pausingShowsTheBannerAndStarResumes() throws Exception {
        MIDletAccess access = MIDletBridge.getMIDletAccess(midlet());
        // Pausing and starting the MIDlet through the emulator's access object leaves
        // Startup.paused set. While paused, DOWN leaves the highlight at 0, and KEY_STAR clears
        // the pause.
        access.pauseApp();
        access.startApp();
        assertTrue(Startup.paused);
        key(DOWN);
        assertEquals(0, get(this.menu, "selection"));
        key(Canvas.KEY_STAR);
        assertFalse(Startup.paused);
    }

    @Test
    public void exitAsksFirstThenBackReturnsAndConfirmQuits() throws Exception {
        // 结束旅程 opens a confirmation. BACK closes it, FIRE on the still highlighted entry reopens
        // it, and CONFIRM ends the MIDlet.
        choose(5);
        assertTrue((Boolean) get(this.menu, "confirmingExit"));
        key(BACK);
        assertFalse((Boolean) get(this.menu, "confirmingExit"));
        key(FIRE);
        key(CONFIRM);
        assertFalse(running());
    }

    @Test
    public void moreGamesHandsTheLinkToTheHostAndQuits() throws Exception {
        messages.removeAllElements();
        choose(2);
        // The wait gives the MIDlet time to hand the link to the host and stop before running() is
        // checked. The link must appear in a reported text, past its first character.
        Thread.sleep(200);
        assertFalse(running());
        assertTrue(messages.toString().indexOf("g.10086.cn/gamecms/go/game/jpgd") > 0);
    }
}
