/*
 * Drives the in-game menu in a new game through MenuDriver. Its entries run 属性, 修为, 道具, 装备, 招数,
 * 锻造, 任务, 系统, so open(n) picks entry n. The keys are GameDriver's codes (-2 DOWN, -4 RIGHT, -5
 * FIRE, -6 CONFIRM, -7 BACK), and the screen text is checked after each step. close() in @After
 * resumes the loop.
 */
package unnamed;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;

/**
 * The in-game menu's own screens in a new game: 属性, 修为, 招数, 任务 and 系统 → 游戏帮助.
 */
public class GameUIMenuTest {
    private MenuDriver game;

    @Before
    public void newGame() throws Exception {
        this.game = new MenuDriver();
    }

    @After
    public void resumeTheLoop() {
        this.game.close();
    }

    @Test
    public void theMenuOpensOverTheWorldAndBackClosesIt() {
        this.game.menu();
        // While the menu shows, the world reports itself busy.
        assertTrue(this.game.rpg.isBusy());
        assertTrue(this.game.screen().startsWith("属性修为道具装备招数锻造任务系统"));
        this.game.key(-7);
        // The menu needs frames after BACK before it is hidden and the world is free again.
        this.game.frames(20);
        assertFalse(this.game.ui.menuShown);
        assertFalse(this.game.rpg.isBusy());
    }

    @Test
    public void attributesShowHpLevelExperienceAttackDefenceAndMoney() {
        HeroData hero = this.game.hero;
        hero.addExp(150);
        hero.setMoney(345);
        hero.setWeapon(new Item("铁剑"), this.game.rpg);
        this.game.open(0);
        // The screen text runs its figures together, so the assertion checks them in order: name,
        // HP, experience, attack and defence, then money.
        assertTrue(this.game.screen().contains("易天一100/120250/200204345"));
    }

    @Test
    public void cultivationOpensANodeForItsPointsAndRefusesWithoutThem() {
        HeroData hero = this.game.hero;
        this.game.open(1);
        // Three confirms open the first node, which spends all the training points and raises HP
        // to 110.
        this.game.key(-6);
        this.game.key(-6);
        this.game.key(-6);
        assertTrue(hero.isPulseOpen(0, 0));
        assertEquals(0, hero.getTrainingPoints());
        assertEquals(110, hero.getCurrentHp());
        // The next node is refused with no points left.
        this.game.key(-2);
        this.game.key(-6);
        this.game.key(-6);
        assertFalse(hero.isPulseOpen(0, 1));
        assertTrue(this.game.screen().contains("修为不够!"));
    }

    @Test
    public void skillsStayLockedUntilEvent11100ThenBindAHotkey() throws Exception {
        this.game.open(4);
        // The skills screen stays in mode 9 until event11100 is set; after that, a confirm moves
        // it to mode 4.
        assertEquals(9, this.game.mode());
        this.game.rpg.variables.evaluate("event11100=1");
        this.game.key(-6);
        assertEquals(4, this.game.mode());
        this.game.key(-6);
        this.game.key(-4);
        this.game.key(-4);
        this.game.key(-6);
        // Two RIGHTs move to key slot 2, and the confirm binds skill 0 there.
        assertEquals(0, this.game.hero.getHotkeys()[2]);
        assertTrue(this.game.screen().startsWith("招数"));
    }

    @Test
    public void tasksListTheMainTaskAndAnOpenSideTaskWithTheirTexts() {
        // Opening side task 1 puts it after main task 0 in the list, marked (支线).
        this.game.rpg.runScript("game.openTask(1)", null);
        this.game.open(6);
        String screen = this.game.screen();
        assertTrue(screen.contains(Share.mainTasks[0][0] + Share.sideTasks[1][0] + "(支线)"));
        assertTrue(screen.contains(Share.mainTasks[0][1]));
        // DOWN selects the side task and shows its text.
        this.game.key(-2);
        assertTrue(this.game.screen().contains(Share.sideTasks[1][1]));
    }

    @Test
    public void systemHelpShowsTheHelpTextUntilBack() {
        this.game.open(7);
        // Two DOWNs reach 游戏帮助, the third system entry, and the confirm opens it.
        this.game.key(-2);
        this.game.key(-2);
        this.game.key(-6);
        assertTrue(this.game.screen().contains("【操作说明】"));
        // BACK returns to the system list of four entries.
        this.game.key(-7);
        assertTrue(this.game.screen().contains("保存游戏读取游戏游戏帮助退出游戏"));
    }
}
