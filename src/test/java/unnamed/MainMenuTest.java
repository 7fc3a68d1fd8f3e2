package unnamed;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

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
    private static final int UP = -1, DOWN = -2, FIRE = -5, CONFIRM = -6, BACK = -7;
    private static final Vector<String> messages = new Vector<String>();

    static {
        Message.addListener((level, title, text, error) -> messages.addElement(text));
    }

    private MenuCanvas menu;

    @Before
    public void startAtTheMainMenu() throws Exception {
        GameDriver.start();
        this.menu = GameDriver.waitFor(MenuCanvas.class);
        while ((Integer) GameDriver.get(this.menu, "state") != 1) {
            GameDriver.key(BACK);
        }
        while ((Integer) GameDriver.get(this.menu, "selection") != 0) {
            GameDriver.key(UP);
        }
    }

    private int state() throws Exception {
        return (Integer) GameDriver.get(this.menu, "state");
    }

    private void choose(int entry) throws Exception {
        for (int i = 0; i < entry; i++) {
            GameDriver.key(DOWN);
        }
        GameDriver.key(FIRE);
    }

    @Test
    public void startsAtTheMainMenuAndTheHighlightWraps() throws Exception {
        assertEquals(6, ((String[]) GameDriver.get(this.menu, "menuItems")).length);
        GameDriver.key(UP);
        assertEquals(5, GameDriver.get(this.menu, "selection"));
        GameDriver.key(DOWN);
        GameDriver.key(Canvas.KEY_NUM8);
        assertEquals(1, GameDriver.get(this.menu, "selection"));
    }

    @Test
    public void helpAndAboutPagesScrollAndGoBack() throws Exception {
        choose(3);
        assertEquals(4, state());
        assertEquals(GameDriver.get(this.menu, "helpLines"), GameDriver.get(this.menu, "textLines"));
        GameDriver.key(DOWN);
        GameDriver.key(DOWN);
        assertEquals(2, GameDriver.get(this.menu, "scrollOffset"));
        GameDriver.key(UP);
        assertEquals(1, GameDriver.get(this.menu, "scrollOffset"));
        GameDriver.key(BACK);
        assertEquals(1, state());
        choose(1);
        assertEquals(GameDriver.get(this.menu, "aboutLines"), GameDriver.get(this.menu, "textLines"));
        GameDriver.key(DOWN);
        assertEquals(1, GameDriver.get(this.menu, "scrollOffset"));
    }

    @Test
    public void saveSlotsShowEmptyAndIgnoreConfirm() throws Exception {
        choose(1);
        assertEquals(2, state());
        assertNull(Share.savedRecords[0]);
        GameDriver.key(UP);
        assertEquals(2, GameDriver.get(this.menu, "slotIndex"));
        GameDriver.key(CONFIRM);
        assertEquals(2, state());
        assertTrue(GameDriver.scene() == this.menu);
        GameDriver.key(BACK);
        assertEquals(1, state());
    }

    @Test
    public void pausingShowsTheBannerAndStarResumes() throws Exception {
        MIDletAccess access = MIDletBridge.getMIDletAccess(GameDriver.midlet());
        access.pauseApp();
        access.startApp();
        assertTrue(Startup.paused);
        GameDriver.key(DOWN);
        assertEquals(0, GameDriver.get(this.menu, "selection"));
        GameDriver.key(Canvas.KEY_STAR);
        assertFalse(Startup.paused);
    }

    @Test
    public void exitAsksFirstThenBackReturnsAndConfirmQuits() throws Exception {
        choose(5);
        assertTrue((Boolean) GameDriver.get(this.menu, "confirmingExit"));
        GameDriver.key(BACK);
        assertFalse((Boolean) GameDriver.get(this.menu, "confirmingExit"));
        GameDriver.key(FIRE);
        GameDriver.key(CONFIRM);
        assertFalse(GameDriver.running());
    }

    @Test
    public void moreGamesHandsTheLinkToTheHostAndQuits() throws Exception {
        messages.removeAllElements();
        choose(2);
        Thread.sleep(200);
        assertFalse(GameDriver.running());
        assertTrue(messages.toString().indexOf("g.10086.cn/gamecms/go/game/jpgd") > 0);
    }
}
