/*
 * Holds one screen's items and drives them as a unit: the constructor sorts them by ascending
 * priority and selects the first focusable one. show(), setFocus(), hide() and release() pass the
 * call on to each item, and update() starts each item once the screen's elapsed time reaches its
 * activateAt. Keys and drags go only to the selected item. paint() draws each visible, enabled
 * item in its own translated and clipped area and adds a soft-key bar unless the screen is the
 * root.
 */
package unnamed;

public final class Menu {
    public Menu3[] items;
    public String title;
    public String subtitle;
    // screen opened on select: -1 goes back, -2 passes the key on to the items
    public int actionId = -1;
    /**
     * Guards show() so that items are initialised only once per Menu, however often it is pushed.
     */
    public boolean initialized = false;
    public boolean isRoot = false;

    /**
     * Index of the item that receives keys and drags; stays 0 when no item is focusable.
     */
    private int selectedIndex;
    /**
     * Time accumulated by update(), reset by the first show() and by each setFocus(), and compared
     * with each item's activateAt.
     */
    private int elapsed = 0;

    public Menu(Menu3[] items, String title, String subtitle) {
        // A null items array leaves every field at its default, and the methods that check items
        // then do nothing.
        if (null == items)
            return;
        this.items = items;
        this.title = title;
        this.subtitle = subtitle;
        this.selectDefault();
    }

    public final void selectDefault() {
        if (null == items)
            return;

        sortItems();
        for (int i = 0; i < items.length; i++) {
            if (items[i].focusable) {
                selectedIndex = i;
                break;
            }
        }
    }

    public final void show() {
        if (initialized)
            return;
        initialized = true;
        elapsed = 0;
        if (null == items)
            return;
        for (int i = 0; i < items.length; i++) {
            items[i].init();
        }
    }

    public final void release() {
        if (null == items)
            return;

        for (int i = 0; i < items.length; i++) {
            items[i].dispose();
        }
        title = null;
        subtitle = null;
    }

    public final void setFocus(boolean f) {
        if (null == items)
            return;

        // Restarting elapsed here means staged items come in again on the same schedule each time
        // the menu is refocused or unfocused.
        elapsed = 0;
        for (int i = 0; i < items.length; i++) {
            items[i].reset(f);
        }
    }

    public final void hide() {
        if (null == items)
            return;

        for (int i = 0; i < items.length; i++) {
            items[i].stop();
        }
    }

    public final void handleKey(int key, int action) {
        if (Screen.showOverlay)
            return;
        if (null == items)
            return;
        // Keys -6 and -5 are first offered to the selected item's onSelect(); if it accepts, sound
        // 5 plays, the item handles the key, and the general handling below is skipped.
        switch (key) {
            case -6:
                // on the start screen this key skips the select handling
                if (this == GameMenu.getInstance().screens[0])
                    break;
                // falls through
            case -5:
                if (items[selectedIndex].onSelect(key)) {
                    Game.audio.play(5, false);
                    items[selectedIndex].handleKey(key, action);
                    return;
                }
                break;
            default:
                break;
        }
        // Keys not consumed by a select play sound 6 only when the item reports that it handled
        // them.
        if (items[selectedIndex].handleKey(key, action))
            Game.audio.play(6, false);
    }

    public final void handleDrag(int x, int y) {
        this.items[selectedIndex].onRelease(x, y);
    }

    public final void paint(Graphics2 g) {
        if (null == items)
            return;

        int count = items.length;
        // Items draw in array order, which after sorting is ascending priority, so higher-priority
        // items paint over lower ones.
        for (int i = 0; i < count; i++) {
            if (false != items[i].visible && items[i].enabled) {
                g.translate(items[i].x, items[i].y);
                g.graphics.setClip(0, 0, items[i].width, items[i].height);
                items[i].paint(g);
                // restore translate
                g.translate(-items[i].x, -items[i].y);
                // restore clip
                g.setClip(0, 0, Screen.getScreenHeight(), Screen.getScreenWidth());
            }
        }

        if (false == isRoot)
            paintSoftKeys(g, title, subtitle);
    }

    /**
     * Draws the two bar images, using the alternate pair when titleColor holds the alternate
     * theme's value, then the left and right labels over them; a null label is skipped.
     */
    public static final void paintSoftKeys(Graphics2 g, String leftLabel, String rightLabel) {
        if (GameMenu.titleColor == 1427968) {
            g.drawImage(265, 2, Screen.getScreenWidth() - 2, 36);
            g.drawImage(263, Screen.getScreenHeight() - 2, Screen.getScreenWidth() - 2, 40);
        } else {
            g.drawImage(264, 2, Screen.getScreenWidth() - 2, 36);
            g.drawImage(262, Screen.getScreenHeight() - 2, Screen.getScreenWidth() - 2, 40);
        }
        g.setFont(6);
        if (null != leftLabel)
            g.drawString(leftLabel, 2, Screen.getScreenWidth() - 2 - 0, 36);

        if (null != rightLabel)
            g.drawString(rightLabel, Screen.getScreenHeight() - 2 - 0, Screen.getScreenWidth() - 2 - 0, 40);
    }

    /**
     * Exchange sort by ascending priority: priorities 2, 0, 1 become 0, 2, 1 after the first pass
     * and 0, 1, 2 after the second; two items with equal priority are not swapped with each other.
     */
    private void sortItems() {
        if (null == items)
            return;
        int count = items.length;
        for (int i = 0; i < count; i++) {
            for (int j = i + 1; j < count; j++) {
                if (items[i].priority > items[j].priority) {
                    swapItems(i, j);
                }
            }
        }
    }

    private void swapItems(int a, int b) {
        Menu3 temp = items[a];
        items[a] = items[b];
        items[b] = temp;
    }

    public final void update(int dt) {
        elapsed += dt;
        for (int i = 0; i < items.length; i++) {
            // Items that are not visible get start() on every tick once elapsed reaches their
            // activateAt; visible ones get the tick delta and the total elapsed, including one
            // started in the same tick.
            if (!items[i].visible && items[i].activateAt <= elapsed) {
                items[i].start();
            }
            if (items[i].visible)
                items[i].onTick(dt, elapsed);
        }
    }
}
