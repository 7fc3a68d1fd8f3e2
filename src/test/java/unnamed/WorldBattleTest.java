package unnamed;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static unnamed.BattleDriver.*;

import org.junit.After;
import org.junit.Test;
import org.lorrarix.micro.game.Stage;

/** Fights from the world: a monster's touch won or lost, and a new game's tutorial fight. */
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
        assertTrue(this.w.rpg.isChasing);
        this.w.frames(10);
        assertFalse(this.w.rpg.canAct);
        this.w.layout.resume();
        return GameDriver.waitFor(BattleCanvas.class);
    }

    @Test
    public void aMonsterTouchOpensAFightWonBackIntoTheWorldWithoutTheMonster() throws Exception {
        this.w = new WorldDriver(false);
        Monster monster = (Monster) this.w.find(Monster.class);
        monster.userData = "monster(1,-1,0,-1)";
        BattleCanvas bc = touch();
        int x = this.w.hero.getX(), y = this.w.hero.getY();
        enemy(bc, 0).setPower(1);
        calm(bc);
        turn(bc);
        GameDriver.key('1');
        assertTrue(GameDriver.waitFor(RolePlayingCanvas.class) == this.w.rpg);
        this.w.layout.suspend();
        Thread.sleep(3 * this.w.layout.getInterval());
        assertTrue(this.w.rpg.canAct);
        assertEquals(x, this.w.hero.getX());
        assertEquals(y, this.w.hero.getY());
        Stage stage = this.w.rpg.getMap().layers[1];
        for (int i = 0; i < stage.entityCount(); i++) {
            assertTrue(stage.getEntity(i) != monster);
        }
    }

    @Test
    public void aFightLostGoesToTheMainMenu() throws Exception {
        this.w = new WorldDriver(false);
        BattleCanvas bc = touch();
        // the marker monster(1|2,-1|1,50,-1): a wolf or a bandit, maybe a wolf more, 50% escape
        assertTrue("野狼山贼".indexOf(enemy(bc, 0).getNameKey()) >= 0);
        assertEquals(50, GameDriver.get(bc, "escapeRate"));
        hud(bc).setPower(1);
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
