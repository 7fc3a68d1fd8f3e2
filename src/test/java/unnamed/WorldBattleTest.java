package unnamed;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static unnamed.BattleDriver.*;
import static unnamed.GameDriver.*;

import org.junit.After;
import org.junit.Test;

/**
 * Fights from the world: a monster's touch won (the result screens) or lost, and a new game's
 * tutorial fight.
 */
public class WorldBattleTest {
    private WorldDriver w;

    @After
    public void resume() {
        this.w.close();
    }

    /** The hero goes near the wolf, which chases and touches him; the loop runs the fight. */
    private BattleCanvas touch() throws Exception {
        this.w.hero.setPosition(200, 230);
        this.w.frames(1);
        // One frame near the wolf starts the chase. Ten more bring the touch, which stops the hero
        // acting.
        assertTrue(this.w.rpg.isChasing);
        this.w.frames(10);
        assertFalse(this.w.rpg.canAct);
        // The WorldDriver holds the loop, so it must run again for the fight canvas to show.
        this.w.layout.resume();
        return GameDriver.waitFor(BattleCanvas.class);
    }

    @Test
    public void aMonsterTouchOpensAFightWonWithItsResultsBackIntoTheWorldWithoutTheMonster() throws Exception {
        this.w = new WorldDriver(false);
        HeroData hero = (HeroData) GameDriver.get(this.w.rpg, "hero");
        hero.addExp(95);
        int money = hero.getMoney();
        Monster monster = (Monster) this.w.find(Monster.class);
        // This marker gives two enemies, one of them a 山贼, in either order.
        monster.userData = "monster(2,1,0,-1)";
        BattleCanvas bc = touch();
        int x = this.w.hero.getX(), y = this.w.hero.getY();
        EnemyUnit bandit = enemy(bc, 0), wolf = enemy(bc, 1);
        // The order isn't fixed, so the two are swapped to keep the 山贼 in bandit.
        if (wolf.getNameKey().equals("山贼")) {
            wolf = bandit;
            bandit = enemy(bc, 1);
        }
        int exp = (Integer) GameDriver.get(bandit, "experience") + (Integer) GameDriver.get(wolf, "experience");
        int gold = (Integer) GameDriver.get(bandit, "gold");
        // Both are set to power 1, so one skill ends the fight.
        bandit.setPower(1);
        wolf.setPower(1);
        calm(bc);
        turn(bc);
        // 旋风腿 on the digit 2 hits both
        hero.setHotkey(1, (byte) 3);
        GameDriver.key('2');
        // the result screen's last line is set once the rewards are in
        until(() -> GameDriver.get(bc, "resultLinesLevel") != null);
        assertArrayEquals(new String[] {"获得阅历  " + exp, "获得金钱  " + gold}, (String[]) GameDriver.get(bc, "resultLinesExp"));
        assertEquals("你的等级提升了！", ((String[]) GameDriver.get(bc, "resultLinesLevel"))[0]);
        assertEquals(2, hero.getLevel());
        // The gained experience takes 95 past the 100 a level needs, leaving 95 + exp - 100 at
        // level 2.
        assertEquals(95 + exp - 100, hero.getExp());
        assertEquals(money + gold, hero.getMoney());
        // the bandit's sword and the wolf's copper
        assertEquals(1, hero.getBag().findByName("铁剑").getCount());
        assertEquals(3, hero.getBag().findByName("铜").getCount());
        assertTrue(GameDriver.waitFor(RolePlayingCanvas.class) == this.w.rpg);
        this.w.layout.suspend();
        // Three loop intervals let frames already under way finish before canAct is read.
        Thread.sleep(3 * this.w.layout.getInterval());
        assertTrue(this.w.rpg.canAct);
        // The hero is back where the fight began.
        assertEquals(x, this.w.hero.getX());
        assertEquals(y, this.w.hero.getY());
        assertFalse(this.w.onMap(monster));
    }

    @Test
    public void aFightLostGoesToTheMainMenu() throws Exception {
        this.w = new WorldDriver(false);
        BattleCanvas bc = touch();
        // the marker monster(1|2,-1|1,50,-1): a wolf or a bandit, maybe a wolf more, 50% escape
        assertTrue("野狼山贼".indexOf(enemy(bc, 0).getNameKey()) >= 0);
        assertEquals(50, GameDriver.get(bc, "escapeRate"));
        // The hero is set to power 1, so the enemy's first hit ends the fight.
        hud(bc).setPower(1);
        // the enemy's turn comes at once, not after its bar fills at the pace of the data
        enemy(bc, 0).setStamina(enemy(bc, 0).getMaxStamina());
        GameDriver.waitFor(MenuCanvas.class);
    }

    @Test
    public void aNewGameOpensWithTheTutorialFightThenGoesIntoTheWorld() throws Exception {
        this.w = new WorldDriver(true);
        assertTrue(this.w.tutorial.noRpg);
        assertEquals(72, this.w.hero.getX());
        assertEquals(150, this.w.hero.getY());
    }
}
