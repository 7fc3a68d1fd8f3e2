/*
 * Runs a fresh world through WorldDriver without the tutorial and checks what answers the hero:
 * the NPC's two lines, a small stone lifted, carried, thrown and broken, the big stone pushed or
 * traded away, and the squirrel fleeing. Keys are held for a set number of frames with hold.
 * Results are read from the hero, the stones list, the bag and the interface's fields. Each test
 * builds its own world and closes it afterwards so the engine's loop can run again.
 */
package unnamed;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import java.util.Random;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;

/** What answers in the world: the NPC, the stones, the squirrel. */
public class WorldActionTest {
    /**
     * Rebuilt before each test.
     */
    private WorldDriver w;

    @Before
    public void newGame() throws Exception {
        this.w = new WorldDriver(false);
    }

    @After
    public void resume() {
        this.w.close();
    }

    /** Talks, checks that the hero stays while the line shows, pages it away, returns it. */
    private String talk() throws Exception {
        // One frame of FIRE opens the line; its text is read at once, before paging replaces it.
        this.w.hold(GameDriver.FIRE, 1);
        String text = (String) GameDriver.get(GameDriver.get(this.w.rpg, "dialogBox"), "text");
        // Three frames of UP leave y at 78, the NPC test's start, because the hero does not move
        // while the line shows.
        this.w.hold(GameDriver.UP, 3);
        assertEquals(78, this.w.hero.getY());
        // Pages at most nine times, so a line that never closes fails the busy check instead of
        // looping on.
        for (int i = 0; i < 9 && this.w.rpg.isBusy(); i++) {
            this.w.hold(GameDriver.FIRE, 3);
        }
        assertFalse(this.w.rpg.isBusy());
        return text;
    }

    @Test
    public void theNpcSaysItsLineAndAnotherOnceItsEventIsMarked() throws Exception {
        // The first talk sets event1 to 1, and the NPC's next line then differs.
        this.w.hero.setPosition(72, 78);
        this.w.hero.setDirection(1);
        assertTrue(talk().endsWith("帮忙推开吧。"));
        assertEquals(1, this.w.rpg.variables.evaluate("event1"));
        assertTrue(talk().endsWith("路上小心。"));
    }

    @Test
    public void aSmallStoneIsLiftedCarriedThrownAndBreaks() throws Exception {
        Stone stone = (Stone) this.w.rpg.getStones().elementAt(1);
        // From x 140 - 11 and direction 8, one frame of FIRE makes this stone the hero's.
        this.w.hero.setPosition(140 - 11, 120);
        this.w.hero.setDirection(8);
        this.w.hold(GameDriver.FIRE, 1);
        assertTrue(this.w.hero.getStone() == stone);
        this.w.hold(GameDriver.DOWN, 4);
        // The carried stone moves with the hero: four frames down move it 4 × cfgHeroCarrySpeed
        // from y 120.
        assertEquals(120 + 4 * Share.cfgHeroCarrySpeed, stone.getY());
        this.w.hold(GameDriver.FIRE, 1);
        assertNull(this.w.hero.getStone());
        assertEquals("smallstone_fly", stone.getAnimator().name);
        // The game's shared Random is reseeded inside the loop, so every frame draws the same
        // values.
        Random random = GameDriver.random();
        boolean breaking = false;
        for (int i = 0; i < 30; i++) {
            // from this seed the first 16 draws all fall in the lower half: a frame's chance(1, 2) holds
            random.setSeed(217800);
            this.w.frames(1);
            // Notes whether the break animation was ever seen on the map. By the end the stone is
            // gone, one stone is left, and the bag holds exactly one ore of either kind.
            breaking |= this.w.onMap(stone) && stone.getAnimator().name.equals("smallstone_break");
        }
        assertTrue(breaking);
        assertFalse(this.w.onMap(stone));
        assertEquals(1, this.w.rpg.getStones().size());
        Inventory bag = ((HeroData) GameDriver.get(this.w.rpg, "hero")).getBag();
        assertEquals(1, bag.countOf(new Item("铁矿石")) + bag.countOf(new Item("铜矿石")));
    }

    @Test
    public void theBigStoneIsPushedUntilTheHeroTurns() throws Exception {
        Stone stone = (Stone) this.w.rpg.getStones().elementAt(0);
        // From x 200 - 18 with direction 8, one frame of FIRE puts the hero in state 3.
        this.w.hero.setPosition(200 - 18, 180);
        this.w.hero.setDirection(8);
        this.w.hold(GameDriver.FIRE, 1);
        assertEquals(3, this.w.hero.getState());
        // Ten frames of RIGHT move stone and hero together by 10 × cfgHeroPushSpeed. Two frames of
        // UP then leave the hero holding no stone.
        this.w.hold(GameDriver.RIGHT, 10);
        assertEquals(200 + 10 * Share.cfgHeroPushSpeed, stone.getX());
        assertEquals(200 - 18 + 10 * Share.cfgHeroPushSpeed, this.w.hero.getX());
        this.w.hold(GameDriver.UP, 2);
        assertNull(this.w.hero.getStone());
    }

    /** The bag's items, each stack counted whole. */
    private int bagCount() throws Exception {
        Inventory bag = ((HeroData) GameDriver.get(this.w.rpg, "hero")).getBag();
        int count = 0;
        for (int i = 0; i < 5; i++) {
            for (int j = 0; j < bag.getBucket(i).size(); j++) {
                count += ((Item) bag.getBucket(i).elementAt(j)).getCount();
            }
        }
        return count;
    }

    @Test
    public void walkingIntoTheBigStoneAsksTheTradeWhoseNoKeepsItAndYesTakesItForAReward() throws Exception {
        Stone stone = (Stone) this.w.rpg.getStones().elementAt(0);
        GameUI ui = (GameUI) GameDriver.get(this.w.rpg, "ui");
        int items = bagCount();
        // Walking right from x 200 - 24 runs into the big stone and shows the trade. DOWN then
        // FIRE answers no, which keeps the stone and leaves the bag's count unchanged. Walking in
        // again and pressing FIRE at once answers yes, which removes the stone and adds one item.
        this.w.hero.setPosition(200 - 24, 180);
        this.w.hold(GameDriver.RIGHT, 5);
        assertTrue(ui.tradeShown);
        this.w.hold(GameDriver.DOWN, 1);
        this.w.hold(GameDriver.FIRE, 1);
        assertFalse(ui.tradeShown);
        this.w.frames(2);
        assertTrue(this.w.onMap(stone));
        assertEquals(items, bagCount());
        this.w.hold(GameDriver.RIGHT, 2);
        assertTrue(ui.tradeShown);
        this.w.hold(GameDriver.FIRE, 1);
        assertFalse(this.w.onMap(stone));
        assertEquals(1, this.w.rpg.getStones().size());
        assertEquals(items + 1, bagCount());
    }

    @Test
    public void theSquirrelFleesAlongItsPathWhenTheHeroComesNear() throws Exception {
        Squirrel squirrel = (Squirrel) this.w.find(Squirrel.class);
        // After the hero steps near, 40 frames give the squirrel time to finish its run at 30,210.
        this.w.hero.setPosition(100, 218);
        this.w.hold(GameDriver.DOWN, 2);
        this.w.frames(40);
        assertEquals(30, squirrel.getX());
        assertEquals(210, squirrel.getY());
    }
}
