/*
 * From the title options screen, toggles fire mode and sound, then opens the progress reset dialog
 * twice: first it answers No and keeps the progress, then it answers Yes and clears it.
 */
package unnamed;

import static org.junit.Assert.*;

import org.junit.Test;

public class OptionsTest {
    @Test
    public void fireModeAndSoundToggleAndResetProgressAsksFirst() throws Exception {
        GameMenu menu = TitleMenuTest.toTitle();
        Emulator.press(Emulator.DOWN, Emulator.FIRE);
        assertSame(menu.screens[13], TitleMenuTest.top(menu));
        boolean fire = PlayerShip.isFireHeld(), music = Game.audio.musicOn;
        // FIRE toggles fire mode, then DOWN and FIRE toggle sound; each must flip its setting.
        Emulator.press(Emulator.FIRE, Emulator.DOWN, Emulator.FIRE);
        assertEquals(!fire, PlayerShip.isFireHeld());
        assertEquals(!music, Game.audio.musicOn);

        PlayerShip.hits = 40;
        PlayerShip.stage = 5;
        // Opening the reset dialog hides the screen title, and the FIRE after it answers No.
        Emulator.press(Emulator.DOWN, Emulator.FIRE);
        assertNull("the soft keys are hidden under the dialog", menu.screens[13].title);
        Emulator.press(Emulator.FIRE);
        assertEquals("no keeps the progress", 40, PlayerShip.hits);
        assertNotNull(menu.screens[13].title);
        assertSame(menu.screens[13], TitleMenuTest.top(menu));

        // FIRE reopens the dialog and UP moves to Yes; confirming clears the points and the stage,
        // turns fire mode off and goes back to the title.
        Emulator.press(Emulator.FIRE, Emulator.UP, Emulator.FIRE);
        assertEquals(0, PlayerShip.hits);
        assertEquals(1, PlayerShip.stage);
        assertFalse(PlayerShip.isFireHeld());
        assertSame(menu.screens[0], TitleMenuTest.top(menu));
    }
}
