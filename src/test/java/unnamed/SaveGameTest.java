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
 * A game saved into slot 1 from the in-game menu, left through 退出游戏 and continued from 旧的回忆.
 */
public class SaveGameTest {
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

    /** 系统, then the entry; the slot lists start at slot 0. */
    private void system(int entry) {
        this.game.open(7);
        for (int i = 0; i < entry; i++) {
            this.game.key(-2);
        }
        this.game.key(-6);
    }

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
        hero.addExp(250);
        hero.setMoney(1234);
        hero.setPulseOpen(0, 1, true);
        hero.setEquipSlot(2, (byte) 3);
        this.game.rpg.runScript("game.openTask(1)", null);
        hero.getBag().add(new Item("金疮药", 3));
        hero.getBag().add(new Item("布衣"));
        hero.setWeapon(new Item("铁剑"), this.game.rpg);
        hero.setHp(77);
        this.game.rpg.variables.evaluate("event1=1");
        PlayScreen player = this.game.rpg.player;
        int[] place = {player.getX(), player.getY(), 8};
        byte[] fees = fees();
        system(0);
        this.game.key(-2);
        this.game.key(-6);
        assertTrue(this.game.screen().contains(Share.savedRecords[1].getTimeText()));
        this.game.key(-7);
        for (int i = 0; i < 4; i++) {
            this.game.key(i < 3 ? -2 : -6);
        }
        this.game.key(-6);
        this.game.key(-7);
        Layout.getInstance().resume();
        GameDriver.waitFor(MenuCanvas.class);
        GameDriver.key(-2);
        GameDriver.key(-5);
        GameDriver.key(-2);
        GameDriver.key(-6);
        RolePlayingCanvas rpg = GameDriver.waitFor(RolePlayingCanvas.class);
        Layout.getInstance().suspend();
        HeroData back = (HeroData) GameDriver.get(rpg, "hero");
        assertArrayEquals(place, new int[] {rpg.player.getX(), rpg.player.getY(), rpg.player.getDirection()});
        assertArrayEquals(hero.getSaveValues(), back.getSaveValues());
        assertEquals(77, back.getCurrentHp());
        assertEquals(hero.getMaxHp(), back.getMaxHp());
        assertEquals(hero.getItemText(), back.getItemText());
        assertEquals(1, back.getBag().getKind2().size());
        assertEquals(1L, rpg.variables.evaluate("event1"));
        assertArrayEquals(fees, fees());
    }
}
