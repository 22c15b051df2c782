/*
 * Plays the game in the emulator from start-up to the menu, the options, a stage and its pause
 * menu, and checks at each step which sound ids have a running clip. Helpers read private fields
 * through Emulator.get: the screen stack of GameMenu, the Menu2 row of screens[13] and the fields
 * of GameScreen2. running maps a sound id through SoundManager's snd slot table to its players
 * entry, then to the clip proxy of that player. Mixers is the only mixer Java Sound sees here.
 * Each line it hands out is a Fake proxy that records open and running.
 */
package unnamed;

import static org.junit.Assert.*;

import java.lang.reflect.InvocationHandler;
import java.lang.reflect.Method;
import java.lang.reflect.Proxy;
import java.util.Arrays;
import java.util.Stack;

import javax.microedition.media.Player;
import javax.sound.sampled.AudioFormat;
import javax.sound.sampled.AudioInputStream;
import javax.sound.sampled.Clip;
import javax.sound.sampled.Control;
import javax.sound.sampled.Line;
import javax.sound.sampled.Mixer;
import javax.sound.sampled.spi.MixerProvider;

import org.junit.Test;

/**
 * Sound through MicroEmulator's Manager.createPlayer. The host has no sound device, so the test
 * puts a silent mixer under Java Sound (META-INF/services): its clips only record whether they run.
 */
public class SoundTest {
    @Test
    public void tracksAndEffectsStartOnTheirScreensAndSoundOffSilencesThem() throws Exception {
        Emulator.start();
        Emulator.press(Emulator.FIRE);
        Emulator.waitFor("the music question", () -> (Integer) Emulator.get(GameFlow.getInstance(), "state") == 6);
        // These keys must leave music on, because the next wait expects sound 1 to run on the
        // menu.
        Emulator.press(Emulator.UP, Emulator.FIRE, Emulator.FIRE);
        Emulator.waitFor("the menu track", () -> Emulator.current() == GameMenu.getInstance() && running(1));
        // Both parts of the condition are needed: the move effect (6) plays in place of the menu
        // track (1), so the track has to stop as well.
        pressUntil(Emulator.DOWN, "the move effect, in place of the track", () -> running(6) && !running(1));
        pressUntil(Emulator.FIRE, "the options", () -> top() == 13);
        // soundRow is looked up again on each poll, and its selected field reaches 1 when the
        // cursor is on the sound row.
        pressUntil(Emulator.DOWN, "the sound row", () -> (Integer) Emulator.get(soundRow(), "selected") == 1);
        pressUntil(Emulator.FIRE, "sound off", () -> !Game.audio.musicOn);
        // Right after the toggle turns sound off, neither the select effect (5) nor the move
        // effect (6) may still be running.
        assertFalse(running(5) || running(6));
        pressUntil(Emulator.FIRE, "sound on", () -> Game.audio.musicOn);
        assertTrue("the select effect follows the toggle", running(5));

        // the title menu's PLAY, then the stage
        pressUntil(Emulator.SOFT_RIGHT, "the title menu", () -> top() == 0);
        // Cursor 0 of the title screen's items[1] is the entry this test labels PLAY.
        pressUntil(Emulator.UP, "PLAY", () -> (Integer) Emulator.get(GameMenu.getInstance().screens[0].items[1], "cursor") == 0);
        pressUntil(Emulator.FIRE, "the campaign hub", () -> top() == 1);
        pressUntil(Emulator.FIRE, "the mission panel", () -> top() == 2);
        pressUntil(Emulator.FIRE, "the stage", () -> Emulator.current() == GameScreen2.getInstance());
        // State 5 is the one the test names the start line, and the stage track is sound 4.
        Emulator.waitFor("the stage track at the start line", () -> stage("state") == 5 && running(4));
        // the pause menu mutes; its sound item turned off keeps the track off on resuming
        Emulator.press(Emulator.SOFT_RIGHT);
        // A single SOFT_RIGHT press takes effect at once, so the state is read without waiting.
        assertEquals("paused", 10, stage("state"));
        assertFalse(running(4));
        pressUntil(Emulator.DOWN, "the pause menu's sound item", () -> stage("selection") == 2);
        pressUntil(Emulator.FIRE, "sound off", () -> !Game.audio.musicOn);
        pressUntil(Emulator.UP, "the resume item", () -> stage("selection") == 0);
        // Resuming brings state back to 5, but with the sound item off, sound 4 must not start
        // again.
        pressUntil(Emulator.FIRE, "play again", () -> stage("state") == 5);
        assertFalse("the track stays off", running(4));
    }

    /**
     * The condition is checked before each press, so no key is sent if it already holds. The loop
     * fails after 20 presses that did not bring it about.
     */
    static void pressUntil(int key, String what, Emulator.Condition condition) throws Exception {
        for (int i = 0; !condition.holds(); i++) {
            assertTrue("pressing until " + what, i < 20);
            Emulator.press(key);
        }
    }

    /**
     * Gives the index of the top screen in the screens array, or -1 if that screen is not in it.
     * peek throws if the stack is empty.
     */
    static int top() throws Exception {
        return Arrays.asList(GameMenu.getInstance().screens).indexOf(((Stack<?>) Emulator.get(GameMenu.getInstance(), "screenStack")).peek());
    }

    /**
     * Gives the first Menu2 among the items of screens[13], or null if there is none.
     */
    static Menu2 soundRow() {
        for (Object item : GameMenu.getInstance().screens[13].items)
            if (item instanceof Menu2) return (Menu2) item;
        return null;
    }

    static int stage(String field) throws Exception {
        return (Integer) Emulator.get(GameScreen2.getInstance(), field);
    }

    /** Whether the clip of the player that SoundManager holds for this sound id is playing. */
    static boolean running(int id) throws Exception {
        // snd maps a sound id to a slot in players, so several ids may share one player.
        short[] slots = (short[]) Emulator.get(SoundManager.class, "snd");
        Player player = ((Player[]) Emulator.get(SoundManager.class, "players"))[slots[id]];
        if (player == null) return false;
        // The clip field holds a proxy made by Fake.make, so its handler is the Fake that records
        // its state.
        Fake clip = (Fake) Proxy.getInvocationHandler(Emulator.get(player, "clip"));
        return clip.running;
    }

    public static class Mixers extends MixerProvider {
        /**
         * This is an anonymous subclass because the Mixer.Info constructor is protected.
         */
        static final Mixer.Info INFO = new Mixer.Info("silent", "test", "records clips", "1") {};
        static final Mixer MIXER = (Mixer) Fake.make(Mixer.class);

        public Mixer.Info[] getMixerInfo() {
            return new Mixer.Info[] {INFO};
        }

        /**
         * The same mixer is returned whatever info is asked for.
         */
        public Mixer getMixer(Mixer.Info info) {
            return MIXER;
        }
    }

    /**
     * Each proxy has its own handler. Each clip therefore keeps its own open, running and format,
     * and the mixer's copies of these fields go unused.
     */
    static class Fake implements InvocationHandler {
        boolean open, running;
        AudioFormat format;

        static Object make(Class<?> type) {
            return Proxy.newProxyInstance(SoundTest.class.getClassLoader(), new Class<?>[] {type}, new Fake());
        }

        public Object invoke(Object self, Method method, Object[] args) {
            // Dispatch goes by name only, so all overloads of open share one case. Only the
            // AudioInputStream form records a format.
            switch (method.getName()) {
                case "getMixerInfo": return Mixers.INFO;
                case "getSourceLineInfo": return new Line.Info[] {new Line.Info(Clip.class)};
                case "getTargetLineInfo": return new Line.Info[0];
                case "getSourceLines": case "getTargetLines": return new Line[0];
                case "getControls": return new Control[0];
                case "getLineInfo": return new Line.Info(Clip.class);
                case "isLineSupported": return ((Line.Info) args[0]).getLineClass() == Clip.class;
                case "getMaxLines": return -1;
                // A new clip is made on every call, so two players never share a running flag.
                case "getLine": return make(Clip.class);
                case "open":
                    if (args != null && args[0] instanceof AudioInputStream) format = ((AudioInputStream) args[0]).getFormat();
                    open = true;
                    return null;
                case "isOpen": return open;
                case "close": open = running = false; return null;
                // A clip that is started or looped before it is opened stays not running.
                case "start": case "loop": running = open; return null;
                case "stop": running = false; return null;
                case "isRunning": case "isActive": return running;
                case "getFormat": return format;
                // Identity-based hashCode and equals let the proxies be stored in hashed
                // collections and compared.
                case "hashCode": return System.identityHashCode(self);
                case "equals": return self == args[0];
                case "toString": return "silent " + method.getDeclaringClass().getSimpleName();
            }
            // Any method not listed above returns false, 0, 0L or 0f for those primitive types,
            // and null otherwise, void included.
            Class<?> type = method.getReturnType();
            return type == boolean.class ? (Object) false : type == int.class ? (Object) 0 : type == long.class ? (Object) 0L
                : type == float.class ? (Object) 0f : null;
        }
    }
}
