/*
 * Checks the hero's figures from worn gear and opened cultivation nodes, and the shop's money
 * checks, on a fresh game run frame by frame through MenuDriver. Each test gets a new driver in
 * newGame and closes it afterwards so the engine's loop can run again. The shop test drives the
 * menu only by key codes fed through that driver, then reads the bag and the money.
 */
package unnamed;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;

/**
 * The rules the menu's figures rest on: worn gear and its preview, the cultivation nodes, and
 * the shop's money checks.
 */
public class GameUIRulesTest {
    /**
     * Rebuilt before each test; the bag field is this driver's hero's bag.
     */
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

    /**
     * An item with only its attack and defence bonuses set, used for previews against worn gear
     * without equipping it.
     */
    private static Item gear(String name, int attack, int defence) {
        Item item = new Item(name);
        item.setAttackBonus(attack);
        item.setDefenseBonus(defence);
        return item;
    }

    @Test
    public void wornGearAddsToTheFiguresAndThePreviewSwapsOnlyItsOwnPart() {
        HeroData hero = this.game.hero;
        hero.setWeapon(new Item("铁剑"), this.game.rpg);
        hero.setArmor(new Item("布衣"), this.game.rpg);
        hero.setHelmet(new Item("铜盔"), this.game.rpg);
        // Weapon, armour and helmet together give 8 attack and 4 defence, and maximum hit points
        // read 20 above the base 100.
        assertEquals(8, hero.getGearAttack());
        assertEquals(4, hero.getGearDefense());
        assertEquals(100 + 20, hero.getMaxHp());
        // Each preview swaps only its own slot. A 10-attack weapon in place of 铁剑 makes the total
        // 10. A 5-defence body armour in place of 布衣 gives 5. 铜靴 fills a slot nothing is worn in,
        // so its 2 adds to the current 4.
        assertEquals(10, hero.getGearAttackWith(gear("长剑", 10, 0)));
        assertEquals(5, hero.getGearDefenseWith(gear("铜甲", 0, 5)));
        assertEquals(4 + 2, hero.getGearDefenseWith(gear("铜靴", 0, 2)));
    }

    @Test
    public void aNodeCostsItsSectionsPointsWhenAffordableAndAddsWhatItsTextSays() {
        HeroData hero = new HeroData();
        // With no points, section 0's first node reads 25 and section 1's reads 0. After 100
        // points, section 1 reads 50 and section 3's third node 100.
        assertEquals(25, hero.getPulseCost(0, 0));
        assertEquals(0, hero.getPulseCost(1, 0));
        hero.setTrainingPoints(100);
        assertEquals(50, hero.getPulseCost(1, 0));
        assertEquals(100, hero.getPulseCost(3, 2));
        hero.setPulseOpen(0, 5, true);
        hero.setPulseOpen(1, 3, true);
        hero.setPulseOpen(3, 2, true);
        // The hit points, attack and defence below are read after refreshStats recomputes them
        // from the opened nodes.
        hero.refreshStats();
        assertEquals(100 + 30, hero.getMaxHp());
        assertEquals(10 + 5, hero.getAtk());
        assertEquals(3 + 4, hero.getDef());
        assertTrue(hero.pulse3Node2Open);
    }

    @Test
    public void theShopRefusesWhatTheMoneyCannotPayAndSellsNoMoreThanHeld() {
        Inventory goods = new Inventory();
        goods.add(new Item("大还丹", 99));
        this.bag.add(new Item("金疮药", 2));
        this.game.hero.setMoney(100);
        this.game.ui.openShop(goods, true);
        // Whatever these keys try, the end state shows that nothing was bought and both 金疮药 were
        // sold at 10 each. The held stack went in full and no more.
        for (int key : new int[] {-5, -5, -5, -3, -5, -5, -7, -7, -2, -5, -5, -5, -3, -3, -3, -5, -5}) {
            this.game.key(key);
        }
        assertNull(this.bag.findByName("大还丹"));
        assertNull(this.bag.findByName("金疮药"));
        assertEquals(100 + 2 * 10, this.game.hero.getMoney());
    }
}
