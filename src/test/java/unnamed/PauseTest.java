package unnamed;

import static org.junit.Assert.*;

import org.junit.Test;

/** The in-game menu of GameScreen2 and its two confirmations. */
public class PauseTest {
    /**
     * The play states are read back as Integer fields.
     */
    static int get(String name) throws Exception {
        return (Integer) Emulator.get(PlayTest.play, name);
    }

    @Test
    public void pauseMenuTogglesHelpRestartResumeAndQuit() throws Exception {
        PlayTest.toPlay();
        // State 10 is the in-game menu; its entries run resume, fire mode, sound, help, restart
        // and quit.
        Emulator.press(Emulator.SOFT_RIGHT);
        assertEquals(10, get("state"));
        boolean autoFire = PlayerShip.isFireHeld();
        Emulator.press(Emulator.DOWN, Emulator.FIRE);
        assertEquals(!autoFire, PlayerShip.isFireHeld());
        boolean sound = Game.audio.musicOn;
        Emulator.press(Emulator.DOWN, Emulator.FIRE);
        assertEquals(!sound, Game.audio.musicOn);
        Emulator.press(Emulator.DOWN, Emulator.FIRE);
        assertEquals("help opens", 1, get("subState"));
        Emulator.press(Emulator.SOFT_RIGHT);
        assertEquals("help closes", 0, get("subState"));

        // Restart: No (preselected) goes back to the menu, Yes loads the stage again.
        Emulator.press(Emulator.DOWN, Emulator.FIRE);
        // State 12 is the restart question; answering No returns to state 10.
        assertEquals(12, get("state"));
        Emulator.press(Emulator.FIRE);
        assertEquals(10, get("state"));
        Emulator.press(Emulator.FIRE, Emulator.UP, Emulator.FIRE);
        // A restart goes through the stage banner, state 3, and a press brings back play, state 5.
        Emulator.waitFor("the stage to load again", () -> get("state") == 3);
        Emulator.press(Emulator.FIRE);
        Emulator.waitFor("play", () -> get("state") == 5);

        // Resume with auto-fire on: the gun fires with no key held.
        PlayerShip.setFireHeld(false);
        // Turn auto-fire on from the menu, then resume from the top entry.
        Emulator.press(Emulator.SOFT_RIGHT, Emulator.DOWN, Emulator.FIRE, Emulator.UP, Emulator.FIRE);
        assertEquals(5, get("state"));
        Emulator.waitFor("auto-fire", () -> PlayTest.shotOfKind(PlayTest.play.topLayer, Game.hero.spriteFrame) != null);

        // Quit to the campaign: No goes back, Yes leaves the stage.
        Emulator.press(Emulator.SOFT_RIGHT, Emulator.DOWN, Emulator.DOWN, Emulator.DOWN, Emulator.DOWN, Emulator.DOWN, Emulator.FIRE);
        // State 11 is the quit question; this menu opens at its first entry, so five steps down
        // reach quit.
        assertEquals(11, get("state"));
        Emulator.press(Emulator.FIRE);
        assertEquals(10, get("state"));
        Emulator.press(Emulator.FIRE, Emulator.UP, Emulator.FIRE);
        Emulator.waitFor("the campaign menu", () -> Emulator.current() == GameMenu.getInstance());
    }
}
