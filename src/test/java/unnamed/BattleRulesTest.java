/*
 * Checks the battle's numbers through the running game. Damage is attack less defence, while a
 * crit is the full attack. A human enemy low on power drinks its medicine under a fixed random
 * seed. Experience levels the hero up to a cap of 40, and a timed item's speed bonus lasts only as
 * long as its time. The fights have a single enemy, and leave() returns to the main menu after
 * each test.
 */
package unnamed;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;
import static unnamed.BattleDriver.*;
import static unnamed.GameDriver.*;

import org.junit.After;
import org.junit.Test;
import org.lorrarix.micro.engine.Layout;

/**
 * The rules under the fight: damage and crits, a 人类 enemy's choice (an enemy attacks in
 * WorldBattleTest's lost fight), levelling, timed items.
 */
public class BattleRulesTest {

    @After
    public void backToTheMenu() throws Exception {
        leave();
    }

    private static BattleCanvas fight(String idsA, HeroData hero) throws Exception {
        return BattleDriver.fight(new RolePlayingCanvas(null, false), idsA, "-1", "", 0, hero);
    }

    /**
     * Must be called on the hero's turn: it presses '1', waits for the enemy's power to drop and
     * returns how much was lost.
     */
    private static int hit(BattleCanvas bc, EnemyUnit enemy) throws Exception {
        int before = enemy.getPower();
        GameDriver.key('1');
        until(() -> enemy.getPower() < before);
        return before - enemy.getPower();
    }

    @Test
    public void damageIsAttackLessDefenceAndACritIgnoresDefence() throws Exception {
        BattleCanvas bc = fight("1", hero());
        calm(bc);
        BattleHero hud = hud(bc);
        EnemyUnit wolf = enemy(bc, 0);
        turn(bc);
        // The damage may exceed attack less defence by 0 to 2.
        int plain = hit(bc, wolf) - (hud.getAttack() - wolf.getDefense());
        assertTrue(plain >= 0 && plain <= 2);
        turn(bc);
        // A crit rate of 1000 makes the crit certain for this hit.
        hud.baseCrit = 1000;
        int crit = hit(bc, wolf) - hud.getAttack();
        assertTrue(crit >= 0 && crit <= 2);
        assertEquals("致命一击", GameDriver.get(bc, "floatingText"));
    }

    @Test
    public void aHumanLowOnHitPointsMayDrinkItsMedicine() throws Exception {
        BattleCanvas bc = fight("2", hero());
        EnemyUnit bandit = enemy(bc, 0);
        // Suspending the layout and waiting stops the game loop, so only the test's own update()
        // call moves the bandit.
        Layout.getInstance().suspend();
        Thread.sleep(100);
        bandit.setPower(bandit.getMaxPower() / 10);
        int low = bandit.getPower();
        bandit.setStamina(bandit.getMaxStamina());
        // the pick of the one 金疮药, then chance(50, 100) draws 48: it drinks
        GameDriver.random().setSeed(0);
        bandit.update();
        assertSame(bandit, bc.getActor());
        // The medicine restores 50 and is removed from the bandit's items.
        assertEquals(low + 50, bandit.getPower());
        assertNull(bandit.itemManager.findByName("金疮药"));
    }

    @Test
    public void expLevelsTheHeroUpAndStopsAtLevel40WithoutFee13() throws Exception {
        GameDriver.start();
        HeroData hero = new HeroData();
        int points = hero.getTrainingPoints();
        // 250 experience at level 1 reaches level 2 with 150 left over, so that level took 100 and
        // granted 25 training points.
        hero.addExp(250);
        assertEquals(2, hero.getLevel());
        assertEquals(150, hero.getExp());
        assertEquals(points + 25, hero.getTrainingPoints());
        // Enough experience passes level 40, and the 5000 beyond it stays as experience at the
        // cap.
        hero.addExp(77750 + 5000);
        assertEquals(40, hero.getLevel());
        assertEquals(5000, hero.getExp());
    }

    @Test
    public void aTimedItemSpeedsTheBarUpUntilItsTimeRunsOut() throws Exception {
        HeroData hero = hero();
        hero.getBag().add(new Item("神行散"));
        BattleCanvas bc = fight("1", hero);
        calm(bc);
        BattleHero hud = hud(bc);
        int speed = hud.getSpeed();
        turn(bc);
        GameDriver.key('8');
        GameDriver.key(FIRE);
        // 神行散 raises speed by 2 while it lasts.
        assertEquals(speed + 2, hud.getSpeed());
        ((Item) hud.stats.entries.elementAt(0)).setTime(300);
        until(() -> hud.getSpeed() == speed);
        assertEquals(0, hud.stats.entries.size());
    }
}
