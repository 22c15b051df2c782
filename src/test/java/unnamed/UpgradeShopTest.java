/*
 * Tests the upgrade shop, where PlayerShip.hits is spent as money. The first test buys from
 * screens[4]: hits drop from 13 to 7 and weaponTier becomes 1. It then goes back to the hub and
 * launches the mission, waiting until the hero's maxShotGap is 4. The second test builds a
 * SettingsMenu directly. With 5 hits, or with 30 hits once patternThresholds[0] is 24, the first
 * row is refused and nothing is spent. On the third row a purchase takes 6 hits, sets wavePattern
 * to 1 and clears tierThresholds[2].
 */
package unnamed;

import static org.junit.Assert.*;

import org.junit.Test;

public class UpgradeShopTest {
    @Test
    public void buyingArmourRaisesTheLevelShownAndTheShipInPlayUsesIt() throws Exception {
        PlayerShip.hits = 13;
        GameMenu menu = CampaignHubTest.toHub();
        Emulator.press(Emulator.DOWN, Emulator.FIRE);
        assertSame(menu.screens[4], TitleMenuTest.top(menu));
        Menu3 shop = menu.screens[4].items[1];
        // Keys sent before the shop is enabled would not reach it, hence the wait.
        Emulator.waitFor("the shop takes keys", () -> shop.enabled);
        Emulator.press(Emulator.FIRE);
        assertEquals(7, PlayerShip.hits);
        assertEquals(1, PlayerShip.weaponTier);
        assertEquals(1, PlayerShip.scaleDown(PlayerShip.tierThresholds[0]));

        Emulator.press(Emulator.SOFT_RIGHT);
        Emulator.waitFor("the hub entries take keys", () -> Emulator.get(menu.screens[1].items[3], "active").equals(1));
        Emulator.press(Emulator.UP, Emulator.FIRE);
        Emulator.waitFor("the launch item takes keys", () -> menu.screens[2].items[1].enabled);
        Emulator.press(Emulator.FIRE);
        // The condition paints on each poll, as toTitle does, until the stage has started.
        Emulator.waitFor("the stage starts with armour level 1", () -> {
            Emulator.paint();
            return Emulator.get(Game.hero, "maxShotGap").equals(4);
        });
    }

    @Test
    public void shopRefusesWithoutSixCubitsOrAtLevelFourAndSpendsOnItsOwnRows() throws Exception {
        Emulator.start();
        SettingsMenu weapons = new SettingsMenu(null, 0, 0, 1, 100, 100, null, true, false, false, 1);
        PlayerShip.hits = 5;
        assertFalse(weapons.onSelect(Emulator.FIRE));
        assertEquals(5, PlayerShip.hits);

        PlayerShip.hits = 30;
        // 30 hits would cover the cost, so the refusal that follows comes from this threshold.
        PlayerShip.patternThresholds[0] = 24;
        assertFalse(weapons.onSelect(Emulator.FIRE));
        assertEquals(30, PlayerShip.hits);

        weapons.handleKey(Emulator.DOWN, 0);
        weapons.handleKey(Emulator.DOWN, 0);
        // The third DOWN returns false, meaning the cursor cannot go past the third row.
        assertFalse("the cursor stops at the third row", weapons.handleKey(Emulator.DOWN, 0));
        assertTrue(weapons.onSelect(Emulator.FIRE));
        // 30 - 24 = 6, the same price as in the first test's 13 - 7.
        assertEquals(24, PlayerShip.hits);
        assertEquals(1, PlayerShip.wavePattern);
        assertEquals(0, PlayerShip.tierThresholds[2]);
    }
}
