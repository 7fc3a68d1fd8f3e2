/*
 * Runs battle scripts through the fight's interpreter. A script passed to BattleDriver.fight shows
 * a line in the dialog box, and a fee script holds the hero's bar at 0 while the fee screen shows.
 * Direct runScript calls check which commands their bracketed conditions let through and how
 * waitForKey builds its key mask. leave() returns to the main menu after each test.
 */
package unnamed;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static unnamed.BattleDriver.*;
import static unnamed.GameDriver.*;

import org.junit.After;
import org.junit.Test;
import org.lorrarix.micro.engine.Layout;

/**
 * The battle's scripts: a scripted line, the fee screen, and the commands and conditions of the
 * interpreter.
 */
public class BattleScriptTest {

    @After
    public void backToTheMenu() throws Exception {
        leave();
    }

    @Test
    public void aBattleScriptSpeaksInTheDialogBox() throws Exception {
        HeroData hero = hero();
        BattleCanvas bc = fight(new RolePlayingCanvas(null, false), "2", "-1", "script.include(battle,1)", 0, hero);
        DialogBox box = (DialogBox) GameDriver.get(bc, "dialogBox");
        until(() -> box.isBusy());
        assertEquals("此路是我开！留下买路钱！", GameDriver.get(box, "text"));
        // Up to 10 presses of FIRE to page through and close the box; the loop stops early once it
        // is no longer busy.
        for (int i = 0; i < 10 && box.isBusy(); i++) {
            GameDriver.key(FIRE);
        }
        assertFalse(box.isBusy());
    }

    @Test
    public void theFeeScreenShowsUntilItsScriptHidesItAndPaysNothing() throws Exception {
        HeroData hero = hero();
        BattleCanvas bc = fight(new RolePlayingCanvas(null, false), "1", "-1",
                "script.openScriptList();system.showFee(3);script.wait(600);system.hideFee();script.closeScriptList()", 0, hero);
        until(() -> bc.getMenu().isFeeShown());
        // While the fee screen shows, the hero's bar stays at 0, and it starts filling only after
        // hideFee.
        assertEquals(0, hud(bc).getStamina());
        until(() -> !bc.getMenu().isFeeShown());
        // Hiding the fee screen does not mark fee 3 as paid.
        assertFalse(Share.isFee(3));
        until(() -> hud(bc).getStamina() > 0);
    }

    @Test
    public void commandsRunWhenTheirConditionsHold() throws Exception {
        HeroData hero = hero();
        BattleCanvas bc = fight(new RolePlayingCanvas(null, false), "1", "-1", "", 0, hero);
        // The game loop is suspended, so the scripts below run only through the test's calls.
        Layout.getInstance().suspend();
        Thread.sleep(100);
        // After markEvent(7), only the first addGold runs: the negated condition fails, and so
        // does the unknown condition bogus(7).
        bc.runScript("game.markEvent(7);player.addGold(5)[eventMarked(7)];player.addGold(50)[!eventMarked(7)];"
                + "player.addGold(500)[bogus(7)];game.waitForKey(5|fire|shoft_left,go)", bc);
        assertEquals(5, hero.getMoney());
        // waitForKey ORs one flag for each key it names into waitKeyMask.
        assertEquals(1024 | 1 | 131072, bc.waitKeyMask);
        bc.runScript("game.unmarkEvent(7)", bc);
        // After unmarking, "!eventMarked(7)" holds, and the blank entry does not make the check
        // fail.
        assertTrue(bc.checkConditions(new String[] {"!eventMarked(7)", " "}));
    }
}
