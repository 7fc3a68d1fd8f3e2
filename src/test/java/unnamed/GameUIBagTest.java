/*
 * Drives the bag's screens in a new game through MenuDriver: open(n) picks the nth entry of the
 * in-game menu, 2 items, 3 equipment and 5 forging, and the keys are GameDriver's codes (-1 UP, -2
 * DOWN, -4 RIGHT, -5 FIRE, -6 CONFIRM, -7 BACK). Each test fills the hero's Inventory first, then
 * checks the hero and the bag after the keys. close() in @After resumes the loop.
 */
package unnamed;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;

/**
 * The bag's screens in a new game: 道具, 装备 and 锻造 (the shop and the prompt are bought
 * from and answered in WorldDialogTest).
 */
public class GameUIBagTest {
    private MenuDriver game;
    private Inventory bag;

    @Before
    public void newGame() throws Exception {
        this.game = new MenuDriver();
        this.bag = this.game.hero.getBag();
    }

    @After
    public void resumeTheLoop() {
        this.game.close();
    }

    @Test
    public void itemsEquipAWeaponAndUseAHealingItem() {
        this.bag.add(new Item("铁剑"));
        this.bag.add(new Item("金疮药", 3));
        this.game.hero.setHp(40);
        this.game.open(2);
        // Three confirms equip the sword, which leaves bucket 0 empty.
        this.game.key(-6);
        this.game.key(-6);
        this.game.key(-6);
        assertEquals("铁剑", this.game.hero.getWeapon().id);
        assertEquals(0, this.bag.getBucket(0).size());
        assertTrue(this.game.screen().contains("攻击:防御:183"));
        // BACK, two RIGHTs to the medicine's bucket, then three confirms use one dose: HP goes
        // from 40 to 90 and the count from 3 to 2.
        this.game.key(-7);
        this.game.key(-4);
        this.game.key(-4);
        this.game.key(-6);
        this.game.key(-6);
        this.game.key(-6);
        assertEquals(90, this.game.hero.getCurrentHp());
        assertEquals(2, this.bag.findByName("金疮药").getCount());
    }

    @Test
    public void equipmentShowsItsTipOverTheMenuThenSwapsTheBodyPieceAfterShowingItsFigures() throws Exception {
        DialogBox tip = (DialogBox) GameDriver.get(this.game.rpg, "dialogBox");
        // event11203 is set to 0 before opening, the state in which the test expects the tip to
        // appear.
        this.game.rpg.variables.evaluate("event11203=0");
        this.game.hero.setArmor(new Item("布衣"), this.game.rpg);
        this.bag.add(new Item("铜甲"));
        this.game.open(3);
        this.game.frames(10);
        String screen = this.game.screen();
        // The tip text comes after the figures on screen, so it is drawn over them.
        assertTrue(screen.indexOf("装备：") > screen.indexOf("攻击:防御:107"));
        // Up to 5 presses of FIRE to dismiss the tip.
        for (int i = 0; i < 5 && tip.isBusy(); i++) {
            this.game.key(-5);
        }
        assertTrue(this.game.screen().contains("攻击:防御:107"));
        assertFalse(this.game.screen().contains("装备："));
        this.game.key(-2);
        this.game.key(-6);
        // Selecting 铜甲 shows its figure of 108 in place of 107 before anything is swapped.
        assertTrue(this.game.screen().contains("攻击:防御:108"));
        this.game.key(-6);
        this.game.key(-6);
        assertEquals("铜甲", this.game.hero.getArmor().id);
        // The 布衣 taken off goes back into the armour list.
        assertEquals("布衣", ((Item) this.bag.getArmours().elementAt(0)).id);
    }

    @Test
    public void forgingTakesEachMaterialsCountAndRefusesWhatTheRestCannotMake() {
        this.bag.add(new Item("青铜", 30));
        this.bag.add(new Item("铜", 40));
        this.game.open(5);
        // down to 斩风 (青铜x30, 铜x30) and forge it; up to 长剑 (铜x30), which the 10 left cannot make
        for (int key : new int[] {-2, -2, -2, -6, -6, -1, -1, -1, -6, -6}) {
            this.game.key(key);
        }
        // All 30 of 青铜 are used, so the entry disappears instead of staying at a count of 0.
        assertNull(this.bag.findByName("青铜"));
        // 40 less the 30 used gives 10, which is short of the 30 that 长剑 needs.
        assertEquals(10, this.bag.findByName("铜").getCount());
        assertEquals(1, this.bag.findByName("斩风").getCount());
        assertNull(this.bag.findByName("长剑"));
    }
}
