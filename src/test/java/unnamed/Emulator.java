package unnamed;

import java.lang.reflect.Field;
import java.util.ArrayList;
import java.util.Arrays;

import javax.microedition.lcdui.Image;

import org.microemu.app.Common;
import org.microemu.app.Headless;
import org.microemu.app.util.DeviceEntry;
import org.microemu.device.j2se.J2SEDevice;

import vallevel.Framework;

/**
 * Runs the MIDlet in MicroEmulator's headless host, in this JVM's class loader, so that tests can
 * press keys on the game's canvas and read its state. Each test class gets its own JVM (pom).
 */
public final class Emulator {
    /**
     * Key codes are handed straight to the canvas's keyPressed and keyReleased.
     */
    public static final int UP = -1, DOWN = -2, LEFT = -3, RIGHT = -4, FIRE = -5, SOFT_LEFT = -6, SOFT_RIGHT = -7;

    public interface Condition {
        boolean holds() throws Exception;
    }

    private static boolean started;

    /**
     * Starts at most once per JVM; a second call returns at once, and synchronized keeps two
     * callers from both starting it.
     */
    public static synchronized void start() throws Exception {
        if (started) return;
        started = true;
        Headless headless = new Headless();
        Common common = (Common) get(headless, "emulator");
        // Using the system class loader puts the MIDlet's classes in the test's class loader, so
        // static fields read here are the game's own; record stores live in memory, and the screen
        // is 240 by 320.
        common.initParams(new ArrayList<>(Arrays.asList("--usesystemclassloader", "--rms", "memory",
            "--resizableDevice", "240", "320", "vallevel.Framework")),
            new DeviceEntry("Default device", null, "org/microemu/device/default/device.xml", true, false),
            J2SEDevice.class);
        common.initMIDlet(true);
        // Tests may only press keys once the game loop runs and a screen manager exists.
        waitFor("the game loop runs", () -> Boolean.TRUE.equals(get(Framework.class, "running"))
            && get(ScreenManager.class, "instance") != null);
    }

    /** Presses and releases each key in turn, giving the game thread time to see it. */
    public static void press(int... keys) throws InterruptedException {
        for (int key : keys) {
            Framework.gameCanvas.keyPressed(key);
            // The key is held for 120 ms, then 180 ms pass before the next one.
            Thread.sleep(120);
            Framework.gameCanvas.keyReleased(key);
            Thread.sleep(180);
        }
    }

    public static void waitFor(String what, Condition condition) throws Exception {
        // Polls every 50 ms for at most 20 seconds, then fails the test with the name of what it
        // waited for.
        long end = System.currentTimeMillis() + 20000;
        while (!condition.holds()) {
            if (System.currentTimeMillis() > end) throw new AssertionError("timed out waiting until " + what);
            Thread.sleep(50);
        }
    }

    public static Screen2 current() {
        return ScreenManager.getInstance().current;
    }

    /** Paints the canvas as the phone would into an image of the canvas's size. */
    public static Image paint() {
        GameCanvas canvas = Framework.gameCanvas;
        Image image = Image.createImage(canvas.width, canvas.height);
        canvas.paint(image.getGraphics());
        return image;
    }

    public static Object get(Object target, String name) throws Exception {
        // A Class target means a static field, which is read with a null instance.
        Class<?> type = target instanceof Class ? (Class<?>) target : target.getClass();
        // getDeclaredField sees only the class's own fields, so inherited ones are looked for up
        // the chain.
        for (; type != null; type = type.getSuperclass()) {
            try {
                Field field = type.getDeclaredField(name);
                field.setAccessible(true);
                return field.get(target instanceof Class ? null : target);
            } catch (NoSuchFieldException e) {
                // look in the superclass
            }
        }
        throw new NoSuchFieldException(name);
    }
}
