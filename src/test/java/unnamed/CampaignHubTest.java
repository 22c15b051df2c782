/*
 * Checks the campaign hub reached from the title menu. The test sets rank, cubits and stage before
 * toHub presses FIRE, then compares the three strings of the hub's info panel.
 */
package unnamed;

import static org.junit.Assert.*;

import org.junit.Test;

public class CampaignHubTest {
    /** From the title menu, PLAY opens the hub (screen 1) and waits until its entries take keys. */
    static GameMenu toHub() throws Exception {
        GameMenu menu = TitleMenuTest.toTitle();
        Emulator.press(Emulator.FIRE);
        assertSame(menu.screens[1], TitleMenuTest.top(menu));
        Emulator.waitFor("the hub entries take keys", () -> Emulator.get(menu.screens[1].items[3], "active").equals(1));
        return menu;
    }

    @Test
    public void hubPanelShowsRankCubitsAndStage() throws Exception {
        // Rank 2 shows as string 38 + 2, and stage 5 shows as "5/24".
        PlayerShip.kills = 2;
        PlayerShip.hits = 17;
        PlayerShip.stage = 5;
        GameMenu menu = toHub();
        Menu3 panel = menu.screens[1].items[1];
        assertTrue(panel instanceof InfoPanel);
        assertArrayEquals(new String[] {Strings.getString(38 + 2), "17", "5/24"}, (String[]) Emulator.get(panel, "values"));
        Emulator.waitFor("the panel shows", () -> panel.visible);
        Emulator.paint();
    }
}
