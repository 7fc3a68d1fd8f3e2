/*
 * Exercises the four command-menu entries on the hero's turn, each opened by its digit key. Each
 * test creates the hero first, because fightOnTurn passes the hero field to a one-enemy fight,
 * stills the enemy and waits for the hero's full bar. Messages are read from the menu's relatedMsg
 * field, and leave() returns to the main menu afterwards.
 */
package unnamed;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static unnamed.BattleDriver.*;
import static unnamed.GameDriver.*;

import org.junit.After;
import org.junit.Test;

/**
 * The command menu's entries on the hero's turn: 招式 (digit '0'), 商城 ('7'), 物品 ('8'), 逃跑 ('9').
 */
public class BattleMenuTest {
    private HeroData hero;
    private BattleCanvas bc;

    /**
     * Needs hero to be set first, since it passes that field into the fight.
     */
    private void fightOnTurn() throws Exception {
        bc = fight(new RolePlayingCanvas(null, false), "1", "-1", "", 0, hero);
        calm(bc);
        turn(bc);
    }

    @After
    public void backToTheMenu() throws Exception {
        leave();
    }

    @Test
    public void aSkillBoundIn招式IsUsedByItsDigitKey() throws Exception {
        hero = hero();
        fightOnTurn();
        // '0' opens the skill list, DOWN selects the second skill, and FIRE asks for a digit key.
        GameDriver.key('0');
        GameDriver.key(DOWN);
        GameDriver.key(FIRE);
        assertEquals("请按数字键！", message(bc));
        GameDriver.key('3');
        assertEquals("定义为数字3键", message(bc));
        // Key '3' maps to slot 2, which now holds skill index 1; after BACK, pressing '3' uses
        // hero.skills[1].
        assertEquals(1, hero.getHotkeys()[2]);
        GameDriver.key(BACK);
        assertFalse(bc.getMenu().isSkillsOpen());
        GameDriver.key('3');
        until(() -> hud(bc).getCurrentAttack() == hero.skills[1]);
    }

    @Test
    public void anItemFrom物品HealsAndIsUsedUp() throws Exception {
        hero = hero();
        hero.getBag().add(new Item("金疮药"));
        fightOnTurn();
        hud(bc).setPower(30);
        GameDriver.key('8');
        GameDriver.key(FIRE);
        assertEquals("使用金疮药", message(bc));
        // The medicine adds 50: power goes from 30 to 80, and the only one in the bag is used up.
        assertEquals(80, hud(bc).getPower());
        assertNull(hero.getBag().findByName("金疮药"));
    }

    @Test
    public void the商城SellsForTwiceTheValueAndRefusesWithoutTheMoney() throws Exception {
        hero = hero();
        hero.setMoney(50);
        fightOnTurn();
        GameDriver.key('7');
        GameDriver.key(FIRE);
        assertEquals("购买成功！！", message(bc));
        // The purchase costs 40, taking 50 down to 10.
        assertEquals(10, hero.getMoney());
        assertEquals(1, hero.getBag().findByName("金疮药").getCount());
        GameDriver.key(FIRE);
        assertEquals("金钱不足！！", message(bc));
        assertEquals(10, hero.getMoney());
        // The refused purchase leaves the money unchanged and closes the shop, while the fight
        // goes on.
        assertFalse(bc.getMenu().isShopOpen());
        assertTrue(bc.isInBattle());
    }

    @Test
    public void fleeingFailsOrSucceedsByTheEscapeRate() throws Exception {
        HeroData hero = hero();
        BattleCanvas bc = fight(new RolePlayingCanvas(null, false), "1", "-1", "", 0, hero);
        calm(bc);
        turn(bc);
        GameDriver.key('9');
        // With an escape rate of 0 the flight fails and still uses up part of the bar.
        assertEquals("逃跑失败", message(bc));
        assertTrue(hud(bc).getStamina() < hud(bc).getMaxStamina());
        bc = fight(new RolePlayingCanvas(null, false), "1", "-1", "", 100, hero);
        hud(bc).setPower(77);
        calm(bc);
        turn(bc);
        GameDriver.key('9');
        GameDriver.waitFor(RolePlayingCanvas.class);
        // At rate 100 the fight ends in the world, and the unit's power of 77 becomes the hero's
        // current HP.
        assertEquals(77, hero.getCurrentHp());
    }
}
