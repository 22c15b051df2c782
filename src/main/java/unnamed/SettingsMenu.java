package unnamed;

// Upgrade shop of hub screens 4 and 5: spends cubits (PlayerShip.hits) on the upgrade thresholds
public final class SettingsMenu
extends Menu3 {
    private int cursor;
    // 0 spends on tierThresholds (weapon, charge, missile), 1 on patternThresholds (main, side, wave)
    private int variant;

    public SettingsMenu(String label, int xPercent, int yPercent, int priority, int widthPercent,
            int heightPercent, Menu3 parent,
            boolean focusable, boolean enabled, boolean visible, int variant) {
        super(label, xPercent, yPercent, priority, widthPercent, heightPercent, parent, focusable, enabled, visible);
        this.variant = variant;
    }

    private int[] thresholds() {
        return variant == 0 ? PlayerShip.tierThresholds : PlayerShip.patternThresholds;
    }

    /**
     * Three rows in a frame centred as in SaveSlotsScreen: row name (strings 43..45, or 46..48 for
     * variant 1) and the level that updateUpgrades gives for its threshold, 0 to 4.
     */
    public final void paint(Graphics2 display) {
        int rowH = Graphics2.getFontHeight(6) + 3;
        // Centres three rows on GameMenu.textX: with rowH 14 the first row starts 21 above it.
        int rowY = GameMenu.textX - (3 * rowH >> 1);
        drawFrame(display, GameMenu.screenCenterX >> 1, rowY - 4, GameMenu.screenCenterX, 3 * rowH + 6);
        for (int i = 0; i < 3; i++) {
            display.setFont(i == cursor ? 6 : GameMenu.fontSize);
            // The level is shown capped at 4, even if a threshold lies beyond it.
            display.drawString(Strings.getString(43 + 3 * variant + i) + " "
                    + Math.min(PlayerShip.scaleDown(thresholds()[i]), 4) + "/4",
                    GameMenu.screenCenterX, rowY + i * rowH, 17);
        }
    }

    public final boolean handleKey(int keyCode, int extra) {
        // -1 moves up and -2 moves down, within rows 0 to 2. Other keys return false so the caller
        // can handle them.
        if (keyCode == -1 && cursor > 0)
            cursor--;
        else if (keyCode == -2 && cursor < 2)
            cursor++;
        else
            return false;
        return true;
    }

    /**
     * A level costs six cubits and adds six to the threshold of the row (scaleDown divides by 6);
     * a row already at level 4 takes no more.
     */
    public final boolean onSelect(int keyCode) {
        // thresholds() hands back PlayerShip's own array, so the += below changes the upgrade
        // itself.
        if (PlayerShip.hits < 6 || PlayerShip.scaleDown(thresholds()[cursor]) >= 4)
            return false;
        PlayerShip.hits -= 6;
        thresholds()[cursor] += 6;
        PlayerShip.updateUpgrades();
        return true;
    }

    public final void reset(boolean preserve) {
        // reset(false) returns the cursor to the first row; reset(true) keeps it.
        if (false == preserve)
            cursor = 0;
    }
}
