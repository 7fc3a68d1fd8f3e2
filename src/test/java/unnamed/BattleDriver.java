package unnamed;

import org.lorrarix.micro.engine.Layout;
import org.lorrarix.micro.game.AnimationData;

/**
 * Starts fights as a monster of map cun does, through FastSwitchCanvas mode 5, and waits on them.
 */
final class BattleDriver {
    private BattleDriver() {
    }

    /** A new hero, placed on a map as the world does. */
    static HeroData hero() throws Exception {
        GameDriver.start();
        HeroData hero = new HeroData();
        hero.body = new PlayScreen(AnimationData.load("/yitianyizhandou.ant"), null, 0, 0);
        return hero;
    }

    static BattleCanvas fight(RolePlayingCanvas rpg, String idsA, String idsB, String script, int escape, HeroData hero)
            throws Exception {
        // The tests pass "-1" for idsB when they want a single enemy.
        Layout.getInstance().setScene(new FastSwitchCanvas(rpg, idsA, idsB, "cun", false, null, script, escape, 0, hero, 1));
        return GameDriver.waitFor(BattleCanvas.class);
    }

    static BattleHero hud(BattleCanvas bc) throws Exception {
        return (BattleHero) GameDriver.get(bc, "hud");
    }

    static EnemyUnit enemy(BattleCanvas bc, int slot) throws Exception {
        return ((EnemyUnit[]) GameDriver.get(bc, "enemies"))[slot];
    }

    /** Stops the enemies' bars, so they never take a turn. */
    static void calm(BattleCanvas bc) throws Exception {
        // There are two enemy slots, and an empty one holds null.
        for (int slot = 0; slot < 2; slot++) {
            if (enemy(bc, slot) != null) {
                // With zero speed and an empty bar, the enemy's bar never fills.
                enemy(bc, slot).baseSpeed = 0;
                enemy(bc, slot).setStamina(0);
            }
        }
    }

    static String message(BattleCanvas bc) throws Exception {
        return (String) GameDriver.get(bc.getMenu(), "relatedMsg");
    }

    /** Waits for the hero's turn: his bar full. */
    static void turn(BattleCanvas bc) throws Exception {
        BattleHero hud = hud(bc);
        // A full bar counts only while the fight is on.
        GameDriver.until(() -> bc.isInBattle() && hud.getStamina() == hud.getMaxStamina());
    }

    /** Back to the main menu, where the game's tests start. */
    static void leave() throws Exception {
        // Clears the pause and the suspend that some tests leave, so the switch to the menu can
        // run.
        Startup.paused = false;
        Layout.getInstance().resume();
        Layout.getInstance().setScene(new FastSwitchCanvas(2));
        GameDriver.waitFor(MenuCanvas.class);
    }
}
