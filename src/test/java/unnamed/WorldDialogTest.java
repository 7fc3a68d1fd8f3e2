/*
 * Drives the NPC by key presses on the suspended world. Each test marks story events with
 * runScript, which picks whether talking opens the shop or the question. It then steps the frames
 * key by key and checks money, bag, event variables and which overlays remain.
 */
package unnamed;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;

/** The NPC's shop and question, opened by its triggers; their keys do not act in the world. */
public class WorldDialogTest {
    private WorldDriver w;
    private HeroData hero;
    private GameUI ui;

    @Before
    public void faceTheNpc() throws Exception {
        this.w = new WorldDriver(false);
        this.hero = (HeroData) GameDriver.get(this.w.rpg, "hero");
        this.ui = (GameUI) GameDriver.get(this.w.rpg, "ui");
        this.w.hero.setPosition(72, 78);
        this.w.hero.setDirection(1);
    }

    @After
    public void resume() {
        this.w.close();
    }

    /**
     * Each code is held for one frame and released with one more, so every key costs two frames
     * and never repeats.
     */
    private void keys(int... codes) {
        for (int i = 0; i < codes.length; i++) {
            this.w.hold(codes[i], 1);
        }
    }

    private String line() throws Exception {
        return (String) GameDriver.get(GameDriver.get(this.w.rpg, "dialogBox"), "text");
    }

    @Test
    public void theShopIsBoughtFromAndSoldToAndBackLeavesItForTheWorld() throws Exception {
        // With events 1 to 3 marked, the NPC opens its shop rather than its question.
        this.w.rpg.runScript("game.markEvent(1);game.markEvent(2);game.markEvent(3)", null);
        this.hero.setMoney(100);
        int held = this.hero.getBag().countOf(new Item("金疮药"));
        keys(-5);
        assertTrue(this.ui.shopShown);
        // 购买: the list, pick, quantity 1, left for 2, ask, yes; back twice, up to 卖出: the bag,
        // pick, quantity 1, ask, yes; back three times closes the shop
        keys(-5, -5, -5, -3, -5, -5, -7, -7, -2, -5, -5, -5, -5, -5, -7, -7, -7);
        // Two are bought at 20 and one is sold at 10, so 100 - 40 + 10 = 70, and the bag ends one
        // up.
        assertEquals(100 - 2 * 20 + 10, this.hero.getMoney());
        assertEquals(held + 1, this.hero.getBag().countOf(new Item("金疮药")));
        assertFalse(this.ui.dialogShown || this.ui.shopShown || this.ui.menuShown);
    }

    @Test
    public void theQuestionIsAnsweredBothWays() throws Exception {
        this.w.rpg.runScript("game.markEvent(1);game.markEvent(2)", null);
        int money = this.hero.getMoney();
        for (int answer = 1; answer >= 0; answer--) {
            keys(-5);
            assertTrue(line().startsWith("山里的怪物"));
            // Pages the lines until the choice shows, with nine presses at most, so a missing
            // choice fails rather than hangs.
            for (int i = 0; i < 9 && !this.ui.helpShown; i++) {
                keys(-5);
            }
            if (answer == 1) {
                keys(-2);
            }
            keys(-5);
            assertTrue(line().startsWith(answer == 1 ? "那就在村里" : "好！这些盘缠"));
            for (int i = 0; i < 9 && this.w.rpg.isBusy(); i++) {
                keys(-5);
            }
        }
        // Only one of the two answers pays 50 and sets event3. The question coming back on the
        // second pass shows that the first answer left it open.
        assertEquals(money + 50, this.hero.getMoney());
        assertEquals(1, this.w.rpg.variables.evaluate("event3"));
    }
}
