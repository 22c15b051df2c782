package unnamed;

import static org.junit.Assert.*;

import java.lang.reflect.Proxy;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import javax.microedition.lcdui.Image;
import javax.microedition.rms.RecordStoreException;

import org.junit.FixMethodOrder;
import org.junit.Test;
import org.junit.runners.MethodSorters;
import org.microemu.MIDletBridge;
import org.microemu.RecordStoreManager;
import org.microemu.app.Common;

import vallevel.Framework;

/** The start, the language picker, the intro and a system pause, in the order a player meets them: one MIDlet run, so the tests run by name. */
@FixMethodOrder(MethodSorters.NAME_ASCENDING)
public class StartTest {
    private static int state() throws Exception {
        return (Integer) Emulator.get(GameFlow.getInstance(), "state");
    }

    /** The colour of the logical 320x240 picture's pixel (x, y) in a painted canvas image. */
    private static int pixel(Image image, int x, int y) {
        int[] rgb = new int[1];
        // A 240-wide canvas is the portrait one holding the 320x240 picture turned: logical (x, y)
        // lies at column 239 - y, row x, so (0, 0) reads (239, 0).
        if (image.getWidth() == 240) image.getRGB(rgb, 0, 1, 239 - y, x, 1, 1);
        else image.getRGB(rgb, 0, 1, x, y, 1, 1);
        // Alpha is dropped so colours compare as 0xRRGGBB.
        return rgb[0] & 0xffffff;
    }

    /** Whether any pixel of logical row y between x0 and x1 differs from the row's pixel at x = 1. */
    private static boolean drawnOn(Image image, int y, int x0, int x1) {
        for (int x = x0; x < x1; x++)
            if (pixel(image, x, y) != pixel(image, 1, y)) return true;
        return false;
    }

    @Test
    public void aStartsTurnedOnThePortraitCanvasAndOtherSizesShowTheNotice() throws Exception {
        Emulator.start();
        Emulator.waitFor("the game loop", () -> (Boolean) Emulator.get(Framework.class, "running"));
        assertSame(GameFlow.getInstance(), Emulator.current());
        assertEquals(-1, state());
        Image image = Emulator.paint();
        assertEquals(240, image.getWidth());
        assertEquals(320, image.getHeight());
        // The picker's band line runs across the 320-wide picture, so down the turned canvas.
        int top = (Integer) Emulator.get(GameFlow.class, "MAIN_SCREEN_TOP");
        for (int x = 0; x < 320; x += 40)
            assertEquals(GameMenu.titleColor, pixel(image, x, top));
        // Landscape only for this paint; portrait is restored before the next test, which runs in
        // the same MIDlet.
        Framework.gameCanvas.sizeChanged(320, 240);
        image = Emulator.paint();
        Framework.gameCanvas.sizeChanged(240, 320);
        // No language is chosen yet: the notice in all three, 20 pixels apart from y = 90.
        assertEquals(320, image.getWidth());
        // Lines at y = 90, 110 and 130, each probed 6 pixels below its top.
        for (int y = 90; y < 150; y += 20)
            assertTrue("notice line at " + y, drawnOn(image, y + 6, 0, 320));
        // Row 160, below the third line, must be blank.
        assertFalse(drawnOn(image, 160, 0, 320));
        assertFalse(Screen.showOverlay);
    }

    @Test
    public void bThePickerSetsTheLanguageOfTheTextsThatFollow() throws Exception {
        Emulator.press(Emulator.DOWN, Emulator.FIRE);
        assertEquals("es", ResourceLoader.currentLocale());
        assertEquals("\u00bfACTIVAR M\u00daSICA?", Strings.getString(4));
        assertTrue(Framework.started);
    }

    @Test
    public void cSplashesSaveCheckMusicQuestionIntroThenTheTitleMenu() throws Exception {
        GameFlow flow = GameFlow.getInstance();
        Common host = (Common) MIDletBridge.getMicroEmulator();
        final RecordStoreManager store = host.getRecordStoreManager();
        // openRecordStore fails, so the save check ends on state 3's message; the finally puts the
        // real store back for the tests after.
        host.setRecordStoreManager((RecordStoreManager) Proxy.newProxyInstance(getClass().getClassLoader(),
            new Class<?>[] {RecordStoreManager.class}, (proxy, method, args) -> {
                if (method.getName().equals("openRecordStore")) throw new RecordStoreException("full");
                return method.invoke(store, args);
            }));
        try {
            assertEquals(0, state());
            // The centre pixel must change between the two splashes.
            int first = pixel(Emulator.paint(), 160, 120);
            Emulator.waitFor("the second splash", () -> state() == 1);
            assertNotEquals(first, pixel(Emulator.paint(), 160, 120));
            Emulator.waitFor("the failed save's message", () -> state() == 3);
        } finally {
            host.setRecordStoreManager(store);
        }
        Emulator.press(Emulator.FIRE);
        Emulator.waitFor("the music question", () -> state() == 6);
        Emulator.press(Emulator.UP, Emulator.FIRE);
        assertTrue(Game.audio.musicOn);
        Emulator.waitFor("hint 244 in the intro", () -> state() == 7 && (Boolean) Emulator.get(flow, "hintVisible")
            && (Integer) Emulator.get(flow, "stepCount") == 0);
        // Hint 244 is split onto two lines 8 pixels apart from y = 120: between their letters must lie a
        // row with no more on it than the tails of commas (font 6 no taller than the spacing).
        Image image = Emulator.paint();
        // Differing pixels per row for y = 116 to 149 (34 rows), x = 20 to 299.
        int[] count = new int[34];
        int most = 0;
        for (int y = 116; y < 150; y++) {
            for (int x = 20; x < 300; x++)
                if (pixel(image, x, y) != pixel(image, 1, y)) count[y - 116]++;
            most = Math.max(most, count[y - 116]);
        }
        // The first and last rows holding any letter pixels.
        int first = 0, last = 33;
        while (count[first] == 0) first++;
        while (count[last] == 0) last--;
        int least = most;
        // Three rows at each edge are left out so the search stays between the two lines; with
        // most = 200 some row must hold fewer than 25.
        for (int i = first + 3; i <= last - 3; i++) least = Math.min(least, count[i]);
        assertTrue("a row parting the two lines: " + Arrays.toString(count), least * 8 < most);
        // Run the intro's clock on: the medals rise through 1, 2 and 3 and the flow waits for a key.
        List<Integer> medals = new ArrayList<>();
        while (state() == 7) {
            synchronized (Framework.gameCanvas) {
                // The test drives the intro's clock in steps of 300 until it leaves state 7.
                flow.onTick(300);
            }
            int medal = (Integer) Emulator.get(flow, "medal");
            // Each medal is kept once in the order it first shows, so the list proves 1, 2, 3 in
            // turn.
            if (medal != 0 && !medals.contains(medal)) medals.add(medal);
        }
        assertEquals("[1, 2, 3]", medals.toString());
        assertEquals(8, state());
        Emulator.press(Emulator.FIRE);
        Emulator.waitFor("the title menu", () -> Emulator.current() == GameMenu.getInstance());
    }

    @Test
    public void dHidingPausesTheGameAndKey0ResumesIt() throws Exception {
        Framework.gameCanvas.hideNotify();
        assertEquals(1, Framework.state);
        assertTrue(Screen.active);
        // Shown again, the MIDlet is started again (as MicroEmulator does when the window comes back).
        MIDletBridge.getMIDletAccess(Framework.instance).startApp();
        Framework.gameCanvas.showNotify();
        Emulator.press(Emulator.FIRE);
        // Sampled after FIRE: a key other than 0 must leave the clock where it was.
        int time = Game.currentTime;
        Thread.sleep(200);
        assertEquals("still paused", time, Game.currentTime);
        Emulator.press('0');
        assertFalse(Screen.active);
        Emulator.waitFor("the game runs again", () -> Game.currentTime > time);
    }
}
