/*
 * Works the in-game 系统 menu through MenuDriver: saving into slot 1, loading it, quitting through
 * the score dialog, and continuing a saved game from the main menu. Tests that leave the world
 * resume the engine's Layout loop and wait for the next canvas. Where a new RolePlayingCanvas is
 * read, they suspend the loop again before reading it. After each test the slot-1 store is deleted
 * and Share.loadRecords rereads the slots.
 */
package unnamed;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import javax.microedition.rms.RecordStore;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.lorrarix.micro.engine.Layout;

/**
 * 系统 in the in-game menu: a game saved into slot 1, left through 退出游戏 and continued from
 * 旧的回忆; 保存游戏 over a filled slot, 读取游戏, and 退出游戏 with the score, answered 否 and 是.
 */
public class SaveSlotTest {
    /**
     * Replaced inside the quit test after its first round returns to the main menu.
     */
    private MenuDriver game;

    @Before
    public void newGame() throws Exception {
        this.game = new MenuDriver();
    }

    @After
    public void emptySlotOne() throws Exception {
        this.game.close();
        RecordStore.deleteRecordStore("/GYKD_TITLE1");
        Share.loadRecords();
    }

    /** 系统, the entry, then slot 1. */
    private void slotOne(int entry) {
        // One DOWN from the list's first slot lands on slot 1 before the final select.
        this.game.open(7);
        for (int i = 0; i < entry; i++) {
            this.game.key(-2);
        }
        this.game.key(-6);
        this.game.key(-2);
        this.game.key(-6);
    }

    @Test
    public void savingOverASlotReplacesIt() throws Exception {
        slotOne(0);
        // Money changes after slot 1 is chosen, and the next -6 writes the save, so 55 is what is
        // stored. The store still holds one record afterwards, so the save replaced the record and
        // added none.
        this.game.hero.setMoney(55);
        this.game.key(-6);
        RecordStore store = RecordStore.openRecordStore("/GYKD_TITLE1", false);
        assertEquals(1, store.getNumRecords());
        store.closeRecordStore();
        // Cleared so the value checked next comes from the store.
        Share.savedRecords[1] = null;
        Share.loadRecords();
        // the hero's place, then level, exp, hit points, money
        assertEquals(55, Share.savedRecords[1].rewards[6]);
    }

    @Test
    public void loadGameFromTheInGameMenuBringsBackTheSavedPlaceMoneyAndEvents() throws Exception {
        PlayScreen player = this.game.rpg.player;
        // The saved place, money and event are each changed after saving, so the loaded game can
        // only show the saved values by reading them back.
        player.setPosition(100, 120);
        this.game.hero.setMoney(321);
        this.game.rpg.variables.evaluate("event5=1");
        this.game.rpg.saveGame(1);
        player.setPosition(72, 150);
        this.game.hero.setMoney(999);
        this.game.rpg.variables.evaluate("event5=0");
        slotOne(1);
        // The driver holds the loop; resuming lets the load build a new canvas, and suspending
        // holds that canvas still while its fields are read.
        Layout.getInstance().resume();
        RolePlayingCanvas rpg = GameDriver.waitFor(RolePlayingCanvas.class);
        Layout.getInstance().suspend();
        assertTrue(rpg != this.game.rpg);
        assertEquals(321, ((HeroData) GameDriver.get(rpg, "hero")).getMoney());
        assertArrayEquals(new int[] {100, 120}, new int[] {rpg.player.getX(), rpg.player.getY()});
        assertEquals(1L, rpg.variables.evaluate("event5"));
    }

    @Test
    public void quitShowsTheScoreWhereNoGoesToTheMenuAndYesFailsToSubmitThenBackDoes() throws Exception {
        // Round 0 answers 否 and goes to the main menu, so a new MenuDriver is built for round 1.
        // Round 1 answers 是, its score submission fails, and BACK then leaves.
        for (int yes = 0; yes < 2; yes++) {
            this.game.hero.setMoney(1234);
            this.game.open(7);
            // Three DOWN presses and a select reach 退出游戏 inside 系统.
            for (int i = 0; i < 4; i++) {
                this.game.key(i < 3 ? -2 : -6);
            }
            assertTrue(this.game.screen().contains("返回主菜单？"));
            this.game.key(-6);
            // With money at 1234, the screen must show a score text starting with 123.
            assertTrue(this.game.screen().contains("您当前积分为：123"));
            if (yes == 1) {
                this.game.key(-6);
                // Waits for the submission attempt, then paints one more frame so the failure text
                // is on screen.
                Thread.sleep(100);
                this.game.frames(1);
                assertTrue(this.game.screen().contains("发送失败"));
            }
            this.game.key(-7);
            Layout.getInstance().resume();
            GameDriver.waitFor(MenuCanvas.class);
            if (yes == 0) {
                this.game = new MenuDriver();
            }
        }
    }

    /**
     * Returns the first record of the "/dyd_GYKD" store, creating the store if it is missing, or
     * null when the store holds no records.
     */
    private static byte[] fees() throws Exception {
        RecordStore store = RecordStore.openRecordStore("/dyd_GYKD", true);
        byte[] data = store.getNumRecords() == 0 ? null : store.getRecord(1);
        store.closeRecordStore();
        return data;
    }

    @Test
    public void savedGameComesBackFromTheMainMenu() throws Exception {
        HeroData hero = this.game.hero;
        Layout.getInstance().keyPressed(-4);
        this.game.frames(10);
        Layout.getInstance().keyReleased(-4);
        // Experience, money, a node, a hotkey, a task, bag items, a worn weapon, hit points and an
        // event all change before saving, so each is checked after the reload.
        hero.addExp(250);
        hero.setMoney(1234);
        hero.setPulseOpen(0, 1, true);
        hero.setHotkey(2, (byte) 3);
        this.game.rpg.runScript("game.openTask(1)", null);
        hero.getBag().add(new Item("金疮药", 3));
        hero.getBag().add(new Item("布衣"));
        hero.setWeapon(new Item("铁剑"), this.game.rpg);
        hero.setHp(77);
        this.game.rpg.variables.evaluate("event1=1");
        PlayScreen player = this.game.rpg.player;
        // The place and direction taken just before saving, compared with the loaded player's.
        int[] place = {player.getX(), player.getY(), 8};
        byte[] fees = fees();
        slotOne(0);
        // The slot list shows slot 1's time text, so the save landed there before the game is
        // left.
        assertTrue(this.game.screen().contains(Share.savedRecords[1].getTimeText()));
        // BACK, then 退出游戏, its confirmation and 否 on the score screen lead to the main menu.
        this.game.key(-7);
        for (int i = 0; i < 4; i++) {
            this.game.key(i < 3 ? -2 : -6);
        }
        this.game.key(-6);
        this.game.key(-7);
        Layout.getInstance().resume();
        GameDriver.waitFor(MenuCanvas.class);
        // These keys go to 旧的回忆, move to slot 1 and load it.
        GameDriver.key(-2);
        GameDriver.key(-5);
        GameDriver.key(-2);
        GameDriver.key(-6);
        RolePlayingCanvas rpg = GameDriver.waitFor(RolePlayingCanvas.class);
        Layout.getInstance().suspend();
        HeroData back = (HeroData) GameDriver.get(rpg, "hero");
        assertArrayEquals(place, new int[] {rpg.player.getX(), rpg.player.getY(), rpg.player.getDirection()});
        // The hero's save values, current and maximum hit points, item text and single worn-off
        // armour must all come back equal.
        assertArrayEquals(hero.getSaveValues(), back.getSaveValues());
        assertEquals(77, back.getCurrentHp());
        assertEquals(hero.getMaxHp(), back.getMaxHp());
        assertEquals(hero.getItemText(), back.getItemText());
        assertEquals(1, back.getBag().getArmours().size());
        assertEquals(1L, rpg.variables.evaluate("event1"));
        // The "/dyd_GYKD" store is unchanged, byte for byte, across the save, quit and reload.
        assertArrayEquals(fees, fees());
    }
}
