/*
 * Opens the About page from the title menu, checks the version line taken from the system
 * property, scrolls it and reopens it, then opens the help pages 7, 9 and 10 in turn.
 */
package unnamed;

import static org.junit.Assert.*;

import org.junit.Test;

public class InfoTest {
    static {
        // Without a jar manifest the version comes from the system property (Screen.getProperty).
        System.setProperty("MIDlet-Version", "9.8.7");
    }

    /**
     * The page's text sits in the private list field of item 1 of the menu screen.
     */
    private static TextBlock page(GameMenu menu, int screen) throws Exception {
        return (TextBlock) Emulator.get(menu.screens[screen].items[1], "list");
    }

    @Test
    public void aboutShowsTheVersionAndScrollsAndTheHelpPagesOpen() throws Exception {
        GameMenu menu = TitleMenuTest.toTitle();
        Emulator.press(Emulator.DOWN, Emulator.DOWN, Emulator.FIRE, Emulator.FIRE);
        assertSame(menu.screens[8], TitleMenuTest.top(menu));
        TextBlock about = page(menu, 8);
        assertTrue(about.lines.contains("Version 9.8.7"));
        Emulator.press(Emulator.DOWN);
        assertTrue("scrolled down", about.firstLine > 0);
        // Leaving with SOFT_RIGHT and opening again with FIRE must reset the scroll to the first
        // line.
        Emulator.press(Emulator.SOFT_RIGHT, Emulator.FIRE);
        assertEquals("reopened at the top", 0, about.firstLine);

        int[] opens = {7, 9, 10};
        for (int screen : opens) {
            // Each round goes back with SOFT_RIGHT and moves down one entry, so this relies on the
            // cursor staying on the entry last opened.
            Emulator.press(Emulator.SOFT_RIGHT, Emulator.DOWN, Emulator.FIRE);
            assertSame(menu.screens[screen], TitleMenuTest.top(menu));
        }
    }
}
