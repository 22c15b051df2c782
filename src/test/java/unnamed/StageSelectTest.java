/*
 * Tests the page selector at screens[6] of the campaign hub. With levelCounter 2, going three
 * pages down leaves a locked page with no title, and FIRE keeps the selector on top. One page
 * back, FIRE sets stage 3 and opens screens[2], with the hub below it. Thirty DOWN presses leave
 * the page index at 23.
 */
package unnamed;

import static org.junit.Assert.*;

import org.junit.Test;

public class StageSelectTest {
    @Test
    public void lockedPagesRefuseAndAReachedPageOpensItsMission() throws Exception {
        PlayerShip.levelCounter = 2;
        GameMenu menu = CampaignHubTest.toHub();
        Emulator.press(Emulator.DOWN, Emulator.DOWN, Emulator.DOWN, Emulator.FIRE);
        Menu selector = menu.screens[6];
        assertSame(selector, TitleMenuTest.top(menu));
        Emulator.press(Emulator.DOWN, Emulator.DOWN, Emulator.DOWN);
        assertNull("a locked page hides SELECT", selector.title);
        Emulator.press(Emulator.FIRE);
        assertSame(selector, TitleMenuTest.top(menu));

        Emulator.press(Emulator.UP);
        assertNotNull(selector.title);
        Emulator.press(Emulator.FIRE);
        assertEquals(3, PlayerShip.stage);
        assertSame(menu.screens[2], TitleMenuTest.top(menu));
        // Index 1 of the stack is the hub, so the mission panel replaced the selector instead of
        // being pushed above it.
        assertSame(menu.screens[1], ((java.util.Stack) Emulator.get(menu, "screenStack")).elementAt(1));
    }

    @Test
    public void theSelectorHasTwentyFourPages() throws Exception {
        PageSelectScreen pages = (PageSelectScreen) CampaignHubTest.toHub().screens[6].items[1];
        for (int i = 0; i < 30; i++)
            pages.handleKey(Emulator.DOWN, 0);
        assertEquals(23, Emulator.get(pages, "pageIndex"));
    }
}
