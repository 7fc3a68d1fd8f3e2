/*
 * Builds a fresh new-game world for each test and moves the hero by setting his position or
 * holding keys. It steps the frames itself to check positions, animation clips, the camera and the
 * wandering entities.
 */
package unnamed;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import org.junit.After;
import org.junit.Test;
import org.lorrarix.micro.game.Stage;

/** A new game's world: walking, running, walls, the camera, birds, NPC and monster moving. */
public class WorldTest {
    private WorldDriver w;

    @After
    public void resume() {
        this.w.close();
    }

    private void assertHero(int x, int y, String clip) {
        assertEquals(x, this.w.hero.getX());
        assertEquals(y, this.w.hero.getY());
        assertEquals(clip, this.w.clip());
    }

    @Test
    public void newGameHeroWalksWithTheArrowsAndRunsOnADoublePress() throws Exception {
        this.w = new WorldDriver(false);
        assertHero(72, 150, "stand_down");
        this.w.layout.keyPressed(GameDriver.RIGHT);
        // Three frames take him 6 pixels, 2 a frame while walking.
        this.w.frames(3);
        assertHero(78, 150, "walk_right");
        this.w.layout.keyReleased(GameDriver.RIGHT);
        this.w.frames(1);
        assertHero(78, 150, "stand_right");
        // Pressed again one frame after the release, which counts as a double press and runs.
        this.w.layout.keyPressed(GameDriver.RIGHT);
        this.w.frames(3);
        assertHero(78 + 3 * Share.cfgHeroRunSpeed, 150, "run_right");
        this.w.layout.keyReleased(GameDriver.RIGHT);
        this.w.frames(1);
        this.w.hold(GameDriver.UP, 3);
        // The run ended at 90 = 78 + 3 × 4, and three walking frames up take him from 150 to 144.
        assertHero(90, 144, "stand_up");
        this.w.hold(GameDriver.LEFT, 1);
        this.w.hold(GameDriver.DOWN, 1);
        // One frame left takes him from 90 to 88, then one down from 144 to 146.
        assertHero(88, 146, "stand_down");
    }

    @Test
    public void aWallStopsTheHeroAndAtACornerHeSlidesRound() throws Exception {
        this.w = new WorldDriver(false);
        this.w.hero.setPosition(100, 40);
        this.w.hold(GameDriver.UP, 20);
        // He stops with his y 7 below the wall's edge at 16.
        assertHero(100, 16 + 7, "stand_up");
        // the block's lower left corner is at (144, 64), 8 pixels from clearing it with the feet box
        this.w.hero.setPosition(146, 80);
        this.w.hold(GameDriver.UP, 20);
        // He is pushed left to 138 and on up past the block's lower edge at 64.
        assertEquals(144 - 6, this.w.hero.getX());
        assertTrue(this.w.hero.getY() < 64);
    }

    @Test
    public void theCameraFollowsTheHeroAndStopsAtTheMapEdges() throws Exception {
        this.w = new WorldDriver(false);
        this.w.hero.setPosition(160, 160);
        this.w.frames(1);
        // After a single frame the camera sits at Share.cfgCameraFollowSpeed, one step toward the
        // hero.
        assertEquals(Share.cfgCameraFollowSpeed, this.w.rpg.getCameraX());
        this.w.frames(30);
        // Centred: 88 and 104 are half of the 176 by 208 screen.
        assertEquals(160 - 88, this.w.rpg.getCameraX());
        assertEquals(160 - 104, this.w.rpg.getCameraY());
        this.w.hero.setPosition(300, 460);
        this.w.frames(60);
        // Clamped at map size minus screen: centring on the hero would give 212, 356.
        assertEquals(320 - 176, this.w.rpg.getCameraX());
        assertEquals(480 - 208, this.w.rpg.getCameraY());
    }

    @Test
    public void birdsCrossAndLeaveWhileTheNpcAndTheMonsterWander() throws Exception {
        this.w = new WorldDriver(false);
        Stage sky = this.w.rpg.getMap().layers[2];
        assertEquals(2, sky.entityCount());
        Npc npc = (Npc) this.w.find(Npc.class);
        Monster monster = (Monster) this.w.find(Monster.class);
        boolean npcMoved = false, monsterMoved = false;
        for (int i = 0; i < 200 && !(npcMoved && monsterMoved && sky.entityCount() == 0); i++) {
            this.w.frames(1);
            // The loop stops early once both have moved and the sky is empty, or else after 200
            // frames.
            Thread.sleep(25);
            npcMoved |= npc.getX() != 72 || npc.getY() != 72;
            monsterMoved |= monster.getX() != 230 || monster.getY() != 240;
            // the NPC keeps to its area, which it may leave by one step
            assertTrue(Math.abs(npc.getX() - 72) <= 24 + npc.speed && Math.abs(npc.getY() - 72) <= 16 + npc.speed);
        }
        assertEquals(0, sky.entityCount());
        assertTrue(npcMoved && monsterMoved);
    }
}
