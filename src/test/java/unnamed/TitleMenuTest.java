package unnamed;

import static org.junit.Assert.*;

import java.util.Stack;

import org.junit.Test;

import vallevel.Framework;

/**
 * toTitle starts the MIDlet and polls a wait condition that also drives the game. On each poll it
 * paints, and while the flow state is -1, 6, 7 or 8 it presses FIRE, until a GameMenu is current
 * and done loading. It then backs out to screens[0] and moves the cursor to the top. The test
 * opens screens 1, 13 and 3 in turn and returns from each, then checks the exit dialog through
 * Framework.state.
 */
public class TitleMenuTest {
    /** Starts the MIDlet and goes through the start-up flow (English, no music, intro skipped) to the title menu, cursor on PLAY. */
    static GameMenu toTitle() throws Exception {
        Emulator.start();
        Emulator.waitFor("the title menu", () -> {
            Emulator.paint();
            if (Emulator.current() instanceof GameMenu)
                return !GameMenu.loading;
            Object state = Emulator.get(GameFlow.getInstance(), "state");
            // Pressing FIRE inside the condition is what moves the flow on, so the wait would
            // stall without it.
            if (state.equals(-1) || state.equals(6) || state.equals(7) || state.equals(8)) Emulator.press(Emulator.FIRE);
            return false;
        });
        GameMenu menu = GameMenu.getInstance();
        while (top(menu) != menu.screens[0])
            Emulator.press(Emulator.SOFT_RIGHT);
        Emulator.press(Emulator.UP, Emulator.UP, Emulator.UP);
        return menu;
    }

    static Menu top(GameMenu menu) throws Exception {
        return (Menu) ((Stack) Emulator.get(menu, "screenStack")).peek();
    }

    @Test
    public void playOptionsAndHelpOpenTheirScreensAndExitQuitsOnlyOnYes() throws Exception {
        GameMenu menu = toTitle();
        int[] opens = {1, 13, 3};
        for (int screen : opens) {
            Emulator.press(Emulator.FIRE);
            assertSame(menu.screens[screen], top(menu));
            // SOFT_RIGHT goes back, and DOWN moves to the next entry, so the next FIRE opens the
            // next screen in opens.
            Emulator.press(Emulator.SOFT_RIGHT, Emulator.DOWN);
            assertSame(menu.screens[0], top(menu));
        }
        // After the three screens, the cursor is on the last entry. FIRE opens its dialog, and
        // DOWN then FIRE answers no.
        Emulator.press(Emulator.FIRE, Emulator.DOWN, Emulator.FIRE);
        assertEquals("no closes the dialog", 2, Framework.state);
        Emulator.press(Emulator.FIRE, Emulator.UP, Emulator.FIRE);
        assertEquals("yes quits", 3, Framework.state);
    }
}
