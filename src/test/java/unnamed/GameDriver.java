package unnamed;

import java.lang.reflect.Field;
import java.util.Random;
import java.util.concurrent.Callable;

import javax.microedition.midlet.MIDlet;

import org.lorrarix.micro.engine.Layout;
import org.lorrarix.micro.engine.ProgressScene;
import org.lorrarix.micro.util.GameUtil;
import org.microemu.MIDletBridge;
import org.microemu.app.Headless;

/**
 * Runs the real MIDlet in MicroEmulator's Headless host, with record stores in memory, and drives
 * it through Layout's key handling.
 */
final class GameDriver {
    /** Key codes for key and Layout.keyPressed; CONFIRM and BACK are the soft keys. */
    static final int UP = -1, DOWN = -2, LEFT = -3, RIGHT = -4, FIRE = -5, CONFIRM = -6, BACK = -7;

    private GameDriver() {
    }

    /** Starts the MIDlet unless it runs already, and waits for the main menu. */
    static Layout start() throws Exception {
        // Once started, the MIDlet stays running across tests. Starting it again would launch a
        // second one.
        if (!running()) {
            // With the system class loader, the MIDlet's classes are the ones the tests touch
            // directly, such as Startup.paused and Share.
            Headless.main(new String[] {"--usesystemclassloader", "--rms", "memory", "unnamed.Startup"});
        }
        waitFor(MenuCanvas.class);
        return Layout.getInstance();
    }

    static boolean running() {
        return MIDletBridge.getCurrentMIDlet() instanceof Startup;
    }

    static MIDlet midlet() {
        return MIDletBridge.getCurrentMIDlet();
    }

    /** The current scene once it has loaded. */
    static ProgressScene scene() throws Exception {
        Layout layout = Layout.getInstance();
        // Returns null while a scene loads or changes, so callers never see one half set up.
        if (layout == null || (Boolean) get(layout, "loading") || (Boolean) get(layout, "sceneChanged")) {
            return null;
        }
        return (ProgressScene) get(layout, "scene");
    }

    @SuppressWarnings("unchecked")
    static <T> T waitFor(Class<T> type) throws Exception {
        until(() -> type.isInstance(scene()));
        // Reads the scene again, after the wait has seen it of the right type.
        return (T) scene();
    }

    /** Waits up to 10 s for the condition. */
    static void until(Callable<Boolean> condition) throws Exception {
        // 200 checks 50 ms apart: up to 10 s.
        for (int i = 0; i < 200 && !condition.call(); i++) {
            Thread.sleep(50);
        }
        // Checked once more after the loop, so a condition that came true during the last sleep
        // still passes.
        if (!condition.call()) {
            throw new AssertionError("timed out at " + scene());
        }
    }

    /** Presses and releases a key, letting the game run a few frames after each. */
    static void key(int keyCode) throws Exception {
        Layout layout = Layout.getInstance();
        layout.keyPressed(keyCode);
        // The key is held for 4 frames and left 2 more after release, so the game handles the
        // press on one of its frames.
        Thread.sleep(4 * layout.getInterval());
        layout.keyReleased(keyCode);
        Thread.sleep(2 * layout.getInterval());
    }

    /** GameUtil's random source, for a test that seeds it. */
    static Random random() throws Exception {
        // RANDOM is private. Seeding it makes the game's random draws repeatable.
        Field field = GameUtil.class.getDeclaredField("RANDOM");
        field.setAccessible(true);
        return (Random) field.get(null);
    }

    static Object get(Object owner, String name) throws Exception {
        Class<?> type = owner.getClass();
        while (true) {
            try {
                // getDeclaredField sees only one class's own fields, so the loop walks up the
                // superclasses. It rethrows once none declares the name.
                Field field = type.getDeclaredField(name);
                field.setAccessible(true);
                return field.get(owner);
            } catch (NoSuchFieldException e) {
                type = type.getSuperclass();
                if (type == null) {
                    throw e;
                }
            }
        }
    }
}
