/*
 * Sets stage 3, opens the mission from the campaign hub, checks that the briefing shows that
 * stage's text, and presses FIRE once the launch item is enabled to start play.
 */
package unnamed;

import static org.junit.Assert.*;

import org.junit.Test;

public class MissionLaunchTest {
    @Test
    public void missionShowsTheStageBriefingThenStartsPlay() throws Exception {
        PlayerShip.stage = 3;
        GameMenu menu = CampaignHubTest.toHub();
        Emulator.press(Emulator.FIRE);
        assertSame(menu.screens[2], TitleMenuTest.top(menu));
        SaveSlotsScreen launch = (SaveSlotsScreen) menu.screens[2].items[1];
        Emulator.waitFor("the briefing", () -> launch.selected.visible);
        // The briefing for stage n is string 136 + n, so stage 3 shows string 139.
        assertEquals(Strings.getString(137 + 2), launch.selected.text);
        Emulator.waitFor("the launch item takes keys", () -> launch.enabled);
        Emulator.press(Emulator.FIRE);
        Emulator.waitFor("play", () -> Emulator.current() == GameScreen2.getInstance());
    }
}
