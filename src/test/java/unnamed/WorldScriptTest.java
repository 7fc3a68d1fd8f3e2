/*
 * Runs scripts through the world's interpreter on a fresh new-game world and reads the results
 * back from event variables, hero money and the dialog box. Immediate statements are checked
 * straight after runScript, and a queued block is advanced by hand with frames and a sleep.
 */
package unnamed;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;

/**
 * The world's script interpreter: statements, parameters and conditions, the event variables, an
 * unknown command, queued blocks with break and wait.
 */
public class WorldScriptTest {
    private WorldDriver w;
    private RolePlayingCanvas rpg;

    @Before
    public void newGame() throws Exception {
        this.w = new WorldDriver(false);
        this.rpg = this.w.rpg;
    }

    @After
    public void resume() {
        this.w.close();
    }

    /**
     * An event never marked reads as 0 and a marked one as 1.
     */
    private long event(int n) {
        return this.rpg.variables.evaluate("event" + n);
    }

    @Test
    public void statementsRunInOrderWithTheirParametersAndConditions() throws Exception {
        HeroData hero = (HeroData) GameDriver.get(this.rpg, "hero");
        int money = hero.getMoney();
        // Traced: 5 is marked, so 6 runs and 7 is skipped, and then 5 is unmarked again. Neither
        // the unknown no.such nor the spaces round the first statement stop the rest.
        this.rpg.runScript(" game.markEvent(5) ; no.such(1);game.markEvent(6)[eventMarked(5)];game.markEvent(7)[!eventMarked(5)];"
                + "player.addGold(30);game.unmarkEvent(5);dialogBox.showDialogBox(type_right,说话);", null);
        assertEquals(0, event(5));
        assertEquals(1, event(6));
        assertEquals(0, event(7));
        assertEquals(money + 30, hero.getMoney());
        assertEquals("说话", GameDriver.get(GameDriver.get(this.rpg, "dialogBox"), "text"));
        assertTrue(this.rpg.isBusy());
        // A blank condition does not fail the check.
        assertTrue(this.rpg.checkConditions(new String[] {"eventMarked(6)", " ", "!eventMarked(5)"}));
        assertFalse(this.rpg.checkConditions(new String[] {"isDay()"}));
    }

    @Test
    public void aQueuedBlockRunsUpToEachBreakAndWaitAndAFailedOneIsDropped() throws Exception {
        // The first block's condition eventMarked(9) is false, so its markEvent(4) never runs. The
        // second block only queues and starts running from the next frame.
        this.rpg.runScript("script.openScriptList()[eventMarked(9)];game.markEvent(4);script.closeScriptList();"
                + "script.openScriptList();game.markEvent(1);script.break();game.markEvent(2);script.break()[eventMarked(9)];"
                + "script.wait(300);game.markEvent(3);script.closeScriptList()", null);
        assertEquals(0, event(1));
        assertTrue(this.rpg.isBusy());
        this.w.frames(1);
        assertEquals(1, event(1));
        assertEquals(0, event(2));
        this.w.frames(2);
        assertEquals(1, event(2));
        assertEquals(0, event(3));
        // 350 ms outlasts the 300 ms wait.
        Thread.sleep(350);
        this.w.frames(1);
        assertEquals(1, event(3));
        assertEquals(0, event(4));
        assertFalse(this.rpg.isBusy());
    }
}
