/*
 * Drives the real game through a fight against enemies from map cun, started with
 * BattleDriver.fight. Each test starts the MIDlet if needed, builds a RolePlayingCanvas, then
 * stills the enemies with calm and waits for the hero's full bar before pressing keys through
 * GameDriver. Afterwards leave() clears the pause and goes back to the main menu, so the next test
 * starts where start() expects it.
 */
package unnamed;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;
import static unnamed.BattleDriver.*;
import static unnamed.GameDriver.*;

import javax.microedition.lcdui.Canvas;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.microemu.MIDletAccess;
import org.microemu.MIDletBridge;

/**
 * A fight started by a monster of map cun: the menu on a full bar, skills, targets, pausing.
 */
public class BattleFightTest {
    private RolePlayingCanvas rpg;

    @Before
    public void startTheGame() throws Exception {
        GameDriver.start();
        this.rpg = new RolePlayingCanvas(null, false);
    }

    @After
    public void backToTheMenu() throws Exception {
        leave();
    }

    @Test
    public void aFullBarOpensTheCommandMenuWhoseChoicesFollowTheirLabels() throws Exception {
        BattleCanvas bc = fight(rpg, "1", "2", "", 0, hero());
        // Enemy ids "1" and "2" fill slots 0 and 1, and their name keys are joined in slot order.
        assertEquals("野狼山贼", enemy(bc, 0).getNameKey() + enemy(bc, 1).getNameKey());
        // calm comes before turn, so no enemy acts while the test waits for the hero's bar.
        calm(bc);
        turn(bc);
        // Two DOWNs move the cursor to the third command, and FIRE opens the item menu.
        GameDriver.key(DOWN);
        GameDriver.key(DOWN);
        GameDriver.key(FIRE);
        assertTrue(bc.getMenu().isItemMenuOpen());
    }

    @Test
    public void leftPicksATargetThatDownChangesAndTheDigitKeyAttacksIt() throws Exception {
        BattleCanvas bc = fight(rpg, "1", "2", "", 0, hero());
        BattleHero hud = hud(bc);
        EnemyUnit second = enemy(bc, 1);
        calm(bc);
        turn(bc);
        // LEFT starts picking a target, DOWN moves to the second enemy, and RIGHT confirms it.
        GameDriver.key(LEFT);
        GameDriver.key(DOWN);
        GameDriver.key(RIGHT);
        assertSame(second, hud.getOpponent());
        GameDriver.key('1');
        assertSame(hud, bc.getActor());
        // The attack lands over later frames, so the test polls for the enemy's power to fall.
        until(() -> second.getPower() < second.getMaxPower());
        // The digit-key attack costs 40 of the bar.
        assertEquals(hud.getMaxStamina() - 40, hud.getStamina());
    }

    @Test
    public void pausingStopsTheFightAndStarGoesOnWithMovingUnits() throws Exception {
        BattleCanvas bc = fight(rpg, "1", "-1", "", 0, hero());
        MIDletAccess access = MIDletBridge.getMIDletAccess(GameDriver.midlet());
        // Pausing and restarting through MicroEmulator leaves the game paused, with the hero's
        // animation stopped, until the star key resumes it.
        access.pauseApp();
        access.startApp();
        assertTrue(Startup.paused && hud(bc).getAnimator().isFinished());
        GameDriver.key(Canvas.KEY_STAR);
        assertFalse(Startup.paused || hud(bc).getAnimator().isFinished());
    }
}
