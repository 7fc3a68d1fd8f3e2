package unnamed;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;

/**
 * The bag's screens in a new game: 道具, 装备 and 锻造, and the shop and prompt dialogs the
 * world's scripts open.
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
        this.game.key(-6);
        this.game.key(-6);
        this.game.key(-6);
        assertEquals("铁剑", this.game.hero.getWeapon().id);
        assertEquals(0, this.bag.getBucket(0).size());
        assertTrue(this.game.screen().contains("攻击:防御:183"));
        this.game.key(-7);
        this.game.key(-4);
        this.game.key(-4);
        this.game.key(-6);
        this.game.key(-6);
        this.game.key(-6);
        assertEquals(90, this.game.hero.getCurrentHp());
        assertEquals(2, this.bag.findByName("金疮药").getExtraBonus());
    }

    @Test
    public void equipmentSwapsTheBodyPieceAfterShowingItsFigures() {
        this.game.hero.setArmor(new Item("布衣"), this.game.rpg);
        this.bag.add(new Item("铜甲"));
        this.game.open(3);
        assertTrue(this.game.screen().contains("攻击:防御:107"));
        this.game.key(-2);
        this.game.key(-6);
        assertTrue(this.game.screen().contains("攻击:防御:108"));
        this.game.key(-6);
        this.game.key(-6);
        assertEquals("铜甲", this.game.hero.getArmor().id);
        assertEquals("布衣", ((Item) this.bag.getKind2().elementAt(0)).id);
    }

    @Test
    public void forgingMakesTheItemFromItsMaterialsAndRefusesWithout() {
        this.bag.add(new Item("铜", 30));
        this.game.open(5);
        this.game.key(-6);
        this.game.key(-6);
        assertNull(this.bag.findByName("铜"));
        assertEquals(1, this.bag.findByName("长剑").getExtraBonus());
        this.game.key(-2);
        this.game.key(-6);
        this.game.key(-6);
        assertNull(this.bag.findByName("裂石"));
    }

    @Test
    public void theShopSellsAQuantityBuysOneBackAndCloses() {
        Inventory goods = new Inventory();
        goods.add(new Item("金疮药", 99));
        this.game.hero.setMoney(100);
        this.game.ui.openShop(goods, true);
        // 购买: the list, pick, quantity 1, left for 2, ask, yes; back twice, down to 卖出: the
        // bag, pick, quantity 1, ask, yes; back three times closes the shop
        int[] keys = {-5, -5, -5, -3, -5, -5, -7, -7, -2, -5, -5, -5, -5, -5, -7, -7, -7};
        for (int i = 0; i < keys.length; i++) {
            this.game.key(keys[i]);
        }
        assertEquals(100 - 2 * 20 + 10, this.game.hero.getMoney());
        assertEquals(1, this.bag.findByName("金疮药").getExtraBonus());
        assertFalse(this.game.ui.dialogShown || this.game.ui.shopShown);
    }

    @Test
    public void aPromptRunsTheScriptOfTheChosenAnswer() {
        this.game.ui.openPrompt("是", "game.markEvent(601)", "否", "game.markEvent(602)");
        this.game.key(-5);
        this.game.ui.openPrompt("是", "game.markEvent(603)", "否", "game.markEvent(604)");
        this.game.key(-2);
        this.game.key(-6);
        assertEquals(1L, this.game.rpg.variables.evaluate("event601"));
        assertEquals(0L, this.game.rpg.variables.evaluate("event602"));
        assertEquals(0L, this.game.rpg.variables.evaluate("event603"));
        assertEquals(1L, this.game.rpg.variables.evaluate("event604"));
        assertFalse(this.game.ui.helpShown);
    }
}
