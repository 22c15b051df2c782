package unnamed;

import static org.junit.Assert.*;

import java.util.Arrays;

import javax.microedition.lcdui.Image;

import org.junit.Test;

import vallevel.Framework;

/** The rules under the start jobs: strings per language, resources and the turn-the-device notice. */
public class LocaleTest {
    @Test
    public void formatInsertsArgumentsByDigitAndDropsWhatItCannotRead() {
        String[] args = {"3", "5"};
        assertEquals("3 of 5", Strings.format("%0 of %1", args));
        assertEquals("100%", Strings.format("100%%", args));
        assertEquals("x  y", Strings.format("x %2 y", args));
        assertEquals("50", Strings.format("50%", args));
    }

    @Test
    public void aLocaleSwitchReloadsTheStringsTable() throws Exception {
        Emulator.start();
        ResourceLoader.setLocale("ptbr");
        assertEquals("SIM", Strings.getString(8));
        assertEquals("N\u00c3O", Strings.getString(9));
        ResourceLoader.setLocale(null);
        assertEquals("en", ResourceLoader.currentLocale());
        assertEquals("NO", Strings.getString(9));
    }

    @Test
    public void resourcesComeFromTheLocaleThenTheJarRootThenTheRecordStore() throws Exception {
        Emulator.start();
        ResourceLoader.setLocale("es");
        byte[] spanish = ResourceLoader.readResourceBytes(1);
        assertNotNull(ResourceLoader.readResourceBytes(0));
        ResourceLoader.setLocale("en");
        assertFalse(Arrays.equals(spanish, ResourceLoader.readResourceBytes(1)));
        assertNull(ResourceLoader.readResourceBytes(9000));
        assertTrue(ResourceLoader.writeRecord(9000, new byte[] {1, 2}, null));
        assertTrue(ResourceLoader.writeRecord(9000, new byte[] {3}, null));
        assertArrayEquals(new byte[] {3}, ResourceLoader.readResourceBytes(9000));
    }

    /** Once a language is set, a landscape canvas shows that language's notice alone. */
    @Test
    public void theNoticeIsInTheChosenLanguage() throws Exception {
        Emulator.start();
        Emulator.waitFor("the game loop", () -> (Boolean) Emulator.get(Framework.class, "running"));
        String[] locales = {"en", "es", "ptbr"};
        for (int i = 0; i < 3; i++) {
            ResourceLoader.setLocale(locales[i]);
            Framework.gameCanvas.sizeChanged(320, 240);
            int[] shown = pixels(Emulator.paint());
            Framework.gameCanvas.sizeChanged(240, 320);
            Image expected = Image.createImage(320, 240);
            Graphics2 g = new Graphics2();
            g.attach(expected.getGraphics());
            g.fillColor = 0;
            g.fillRect(0, 0, 320, 240);
            g.setFont(6);
            g.drawString(Images.restartMessages[i], 160, 90, 17);
            g.flush(320, 240);
            assertArrayEquals(locales[i], pixels(expected), shown);
        }
    }

    private static int[] pixels(Image image) {
        int[] rgb = new int[320 * 240];
        image.getRGB(rgb, 0, 320, 0, 0, 320, 240);
        return rgb;
    }
}
