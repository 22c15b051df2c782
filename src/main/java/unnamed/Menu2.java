/*
 * Draws and drives a settings list whose first row toggles held fire, second row toggles music and
 * third row opens a two-choice confirmation overlay. handleKey moves the row or overlay choice,
 * and onSelect applies the current row. Both close the overlay the same way: screen 13 of GameMenu
 * gets back the title and subtitle saved when the overlay opened, and its actionId becomes -1.
 * Overlay choice 0 also runs startGame, which resets saved state, picks a theme, pops the menu and
 * rescales four list items of menu 3.
 */
package unnamed;

// Options menu — fire mode, audio and a confirmation dialog for leaving the game
public final class Menu2
extends Menu3 {
    /**
     * Baseline the rows stack from. init sets it, so init must run before the first paint.
     */
    private int labelY;
    /**
     * Highlighted row, kept between 0 and 2 by the up and down keys.
     */
    private int selected;
    /**
     * Overlay choice, 0 or 1. Opening the overlay starts it at 1.
     */
    private int subIndex;
    private boolean inSubmenu;
    /**
     * Set when the overlay was opened with key -5. The next -5 seen by handleKey then only clears
     * this flag and confirms nothing.
     */
    public boolean pendingBack;
    /**
     * savedPath holds screen 13's title and savedLabel its subtitle while the overlay has both set
     * to null.
     */
    public String savedLabel;
    public String savedPath;

    public Menu2() {
        labelY = 0;
        selected = 0;
        subIndex = 0;
        inSubmenu = false;
        pendingBack = false;
        savedLabel = null;
        savedPath = null;
    }

    public Menu2(String label, int x, int y, int w, int h,
            int textOffset, Menu3 parent,
            boolean hMiddle, boolean vMiddle, boolean wrap) {
        super(label, x, y, w, h, textOffset, parent, hMiddle, vMiddle, wrap);
    }

    @Override
    public final void init() {
        // Starts two font heights above GameMenu.textX, so the first row, one step lower, sits
        // about one line above it.
        labelY = GameMenu.textX - 2 * Graphics2.getFontHeight(GameMenu.fontSize);
    }

    @Override
    public final void paint(Graphics2 display) {
        // Each row first moves rowY down by one font height plus 3. For example, with a 12-pixel
        // font the rows land at labelY+15, +30 and +45.
        int rowY = labelY;
        for (int i = 0; i < 4; i++) {
            rowY += Graphics2.getFontHeight(GameMenu.fontSize) + 3;
            // The highlighted row uses font 6, and the others use GameMenu.fontSize.
            if (i == selected)
                display.setFont(6);
            else
                display.setFont(GameMenu.fontSize);

            // Index 3 draws nothing; the loop only advances rowY for it.
            if (i == 0) {
                if (PlayerShip.isFireHeld())
                    display.drawString(Strings.getString(27), GameMenu.screenCenterX, rowY, 17);
                else
                    display.drawString(Strings.getString(28), GameMenu.screenCenterX, rowY, 17);
            } else if (i == 1) {
                // While AudioControl.musicEnabled is set, string 29 shows whatever
                // Game.audio.musicOn holds. This matches onSelect, which refuses the toggle in
                // that case.
                if (AudioControl.musicEnabled)
                    display.drawString(Strings.getString(29), GameMenu.screenCenterX, rowY, 17);
                else if (Game.audio.musicOn)
                    display.drawString(Strings.getString(30), GameMenu.screenCenterX, rowY, 17);
                else
                    display.drawString(Strings.getString(31), GameMenu.screenCenterX, rowY, 17);
            } else if (i == 2)
                display.drawString(Strings.getString(32), GameMenu.screenCenterX, rowY, 17);
        }
        // The overlay is a band starting at GameMenu.labelX, GameMenu.textWidth tall, filled with
        // colour 0 and edged above and below by red lines.
        if (inSubmenu) {
            int subTop = GameMenu.labelX;
            display.fillColor = 0;
            display.drawMode = 1;
            display.fillRect(0, subTop, Screen.getScreenHeight(), GameMenu.textWidth);
            display.color = 0xFF0000;
            display.drawLine(0, subTop, Screen.getScreenHeight(), subTop);
            display.drawLine(0, subTop + GameMenu.textWidth, Screen.getScreenHeight(), subTop + GameMenu.textWidth);
            display.setFont(GameMenu.fontSize);
            int rowH6 = Graphics2.getFontHeight(6);
            int rowH4 = Graphics2.getFontHeight(4);
            // Width of string 8 in font 6, used to place the marker squares. The else branch
            // measures string 9 instead.
            int labelW = Graphics2.getStringWidth(6, Strings.getString(8));
            display.drawString(Strings.getString(33), GameMenu.screenCenterX, subTop + rowH6, 17);
            display.drawString(Strings.getString(34), GameMenu.screenCenterX, subTop + rowH6 * 2, 17);
            display.drawString(Strings.getString(241), GameMenu.screenCenterX, subTop + 4 * rowH6, 17);
            // The chosen entry is drawn in font 6 with a 3-pixel red square on each side, 4 pixels
            // beyond half its width on the right and 6 on the left. For example, labelW 40 puts
            // the squares at centerX+24 and centerX-26.
            if (subIndex == 0) {
                display.setFont(6);
                display.drawString(Strings.getString(8), GameMenu.screenCenterX, subTop + Graphics2.getFontHeight(4) * 6, 3);
                display.color = 0xFF0000;
                display.fillColor = 0xFF0000;
                display.drawMode = 1;
                display.fillRect(GameMenu.screenCenterX + (labelW >> 1) + 4, subTop + rowH4 * 6 - 2, 3, 3);
                display.fillRect(GameMenu.screenCenterX - (labelW >> 1) - 6, subTop + rowH4 * 6 - 2, 3, 3);
                display.setFont(GameMenu.fontSize);
                display.drawString(Strings.getString(9), GameMenu.screenCenterX, subTop + Graphics2.getFontHeight(4) * 7 + 3, 3);
            } else {
                labelW = Graphics2.getStringWidth(6, Strings.getString(9));
                display.setFont(GameMenu.fontSize);
                display.drawString(Strings.getString(8), GameMenu.screenCenterX, subTop + Graphics2.getFontHeight(4) * 6, 3);
                display.setFont(6);
                display.drawString(Strings.getString(9), GameMenu.screenCenterX, subTop + Graphics2.getFontHeight(4) * 7 + 3, 3);
                display.color = 0xFF0000;
                display.fillColor = 0xFF0000;
                display.drawMode = 1;
                display.fillRect(GameMenu.screenCenterX + (labelW >> 1) + 4, subTop + rowH4 * 7 + 1, 3, 3);
                display.fillRect(GameMenu.screenCenterX - (labelW >> 1) - 6, subTop + rowH4 * 7 + 1, 3, 3);
            }
        }
    }

    @Override
    public final boolean handleKey(int keyCode, int extra) {
        // Returns false only for keys other than -5, -1 and -2, so the caller can handle those.
        switch (keyCode) {
            case -5:
                // Absorbs the -5 that follows an opening onSelect with the same key.
                if (true == pendingBack) {
                    pendingBack = false;
                    break;
                }
                // Outside the overlay, -5 does nothing more. Inside it, subIndex is always 0 or 1,
                // so both choices reach the close steps below.
                if (!inSubmenu || subIndex != 0)
                    if (!inSubmenu || subIndex != 1)
                        break;

                inSubmenu = false;
                // Choice 1 only closes the overlay and restores screen 13. Choice 0 does the same
                // and then runs startGame.
                if (subIndex == 1) {
                    GameScreen.firstLayout = true;
                    GameMenu.getInstance().screens[13].actionId = -1;
                    GameMenu.getInstance().screens[13].title = savedPath;
                    GameMenu.getInstance().screens[13].subtitle = savedLabel;
                    break;
                }
                GameMenu.getInstance().screens[13].actionId = -1;
                GameMenu.getInstance().screens[13].title = savedPath;
                GameMenu.getInstance().screens[13].subtitle = savedLabel;
                startGame();
                break;
            // -1 decrements whichever index is active, stopping at 0. -2 below increments it,
            // stopping at 2 for rows and at 1 for the overlay choice.
            case -1:
                if (false == inSubmenu && 0 != selected)
                    selected--;
                if (inSubmenu && 0 != subIndex)
                    subIndex--;
                break;
            case -2:
                if (false == inSubmenu && 2 != selected)
                    selected++;
                if (inSubmenu && 1 != subIndex)
                    subIndex++;
                break;
            default:
                return false;
        }
        return true;
    }

    /**
     * The first four items of the ListMenu at items[1] of menu 3 get pressed scale 6, and both
     * normal and current scale GameMenu.fontSize. The casts throw if those items have other types.
     */
    private void startGame() {
        GameScreen.firstLayout = true;
        SaveManager.resetState();
        GameMenu.chooseTheme();
        GameMenu.getInstance().popMenu();
        ListMenu list = (ListMenu) GameMenu.getInstance().getMenu(3).items[1];
        for (int i = 0; i < 4; i++) {
            ((OptionItem) list.items[i]).pressedScale = 6;
            ((OptionItem) list.items[i]).normalScale = GameMenu.fontSize;
            ((OptionItem) list.items[i]).currentScale = GameMenu.fontSize;
        }
    }

    @Override
    public final boolean onSelect(int keyCode) {
        // In the overlay, key -6 returns false and leaves it open. Any other key closes it with
        // the current choice, as -5 does in handleKey.
        if (inSubmenu) {
            if (keyCode == -6)
                return false;
            if (inSubmenu && subIndex == 0) {
                inSubmenu = false;
                GameMenu.getInstance().screens[13].actionId = -1;
                GameMenu.getInstance().screens[13].title = savedPath;
                GameMenu.getInstance().screens[13].subtitle = savedLabel;
                startGame();
                return true;
            }
            if (inSubmenu && subIndex == 1) {
                inSubmenu = false;
                GameScreen.firstLayout = true;
                GameMenu.getInstance().screens[13].actionId = -1;
                GameMenu.getInstance().screens[13].title = savedPath;
                GameMenu.getInstance().screens[13].subtitle = savedLabel;
                return true;
            }
            return false;
        }
        if (selected == 0)
            PlayerShip.setFireHeld(!PlayerShip.isFireHeld());
        else if (selected == 1) {
            // While AudioControl.musicEnabled is set, the toggle is refused and false is returned.
            if (AudioControl.musicEnabled)
                return false;
            Game.audio.musicOn = !Game.audio.musicOn;
            // setMusic receives the negation of the just-flipped musicOn, which is the value it
            // had before this call.
            Game.audio.setMusic(!Game.audio.musicOn);
        } else if (selected == 2) {
            // Opening the overlay sets actionId -2, saves and clears screen 13's title and
            // subtitle, and preselects choice 1.
            inSubmenu = true;
            GameMenu.getInstance().screens[13].actionId = -2;
            savedPath = GameMenu.getInstance().screens[13].title;
            savedLabel = GameMenu.getInstance().screens[13].subtitle;
            GameMenu.getInstance().screens[13].title = null;
            GameMenu.getInstance().screens[13].subtitle = null;
            subIndex = 1;
            if (keyCode == -5)
                pendingBack = true;
        }
        return true;
    }

    @Override
    public final void reset(boolean preserve) {
        // reset(false) returns the highlight to row 0, and reset(true) keeps it. The overlay
        // fields are left as they are.
        if (false == preserve)
            selected = 0;
    }
}
