/*
 * Runs the menu system: reset() starts a worker thread that loads images and sprites, builds
 * fourteen Menu screens and pushes the opening ones onto a stack. While that runs, the volatile
 * loading flag makes the input, tick and paint callbacks leave the stack alone, and paint() draws
 * an animated loading text instead. Once loading clears, each callback goes to the Menu on top of
 * the stack, and keys 0 and -7 either pop it or open the screen named by its actionId. Static
 * layout values and the theme chosen from PlayerShip.kills are shared with the menus. start2()
 * tears everything down so the next getInstance() builds a fresh instance.
 */
package unnamed;

import java.util.Stack;

public final class GameMenu extends Screen2 implements Runnable {
    /**
     * Layout values shared with the menus, all recomputed by reset() from the screen size; they
     * stay 0 until reset() has run.
     */
    public static int panelWidth = 0;
    public static int panelX = 0;
    public static int titleX = 0;
    public static int centerX = 0;
    public static int textX = 0;
    public static int textRight = 0;
    public static int textWidth = 0;
    public static int screenCenterX = 0;
    public static int labelX = 0;

    /**
     * Created lazily by getInstance() and cleared by start2(), so a later getInstance() call
     * builds a new menu system.
     */
    private static GameMenu instance;


    /**
     * Starts in the loading state so no callback peeks the menu stack before reset() has created
     * it and the worker thread has filled it.
     */
    public GameMenu() {
        loading = true;
    }

    /**
     * Forwards a zero drag to the top menu's selected item; while loading is still set the drag is
     * dropped.
     */
    public final void onShow() {
        GameScreen.firstLayout = true;
        onPointerDragged(0, 0);
    }


    public final void onHide() {
    }

    /**
     * Filled by buildMenus() with fourteen screens, indexed by actionId and by the openMenu()
     * argument; the stack holds the opened ones with the visible one on top.
     */
    public Menu[] screens = null;
    private Stack screenStack = null;
    /**
     * Read once by run(): 1 starts with screens[1] over the root, 2 also pushes screens[11], and
     * any other value leaves only the root; run() then resets it to 0.
     */
    private static int nextAction = 0;

    public static Animation loader = new Animation();
    /**
     * Position of the bouncing loading image, starting at half of getScreenHeight(), the same
     * centre the loading text is drawn around.
     */
    private int sliderX = Screen.getScreenHeight() >> 1;
    /**
     * Set by the constructor and reset(), cleared by run() when the menus are built; volatile
     * because the worker thread writes it while the callbacks read it.
     */
    public static volatile boolean loading = false;
    public static volatile boolean paused = false;

    /**
     * Theme values that chooseTheme() switches as a set; Menu.paintSoftKeys() picks its images by
     * comparing titleColor with 1427968, and accentColor becomes the palette offset in paint() and
     * the image load in run().
     */
    public static int titleColor = 11149395;
    public static int accentColor = -1;
    public static int fontSize = 4;
    /**
     * 0 moves sliderX by +5 per frame and draws image 248, 1 moves it by -5 and draws image 249.
     */
    private int bounceDirection = 0;

    /**
     * Tears the menu system down: each screen is hidden before it is released, then every
     * reference is nulled so getInstance() rebuilds from scratch; screens and screenStack are used
     * without checks, so buildMenus() must have run first.
     */
    public final void start2() {
        Game.spriteBank.releaseAllGroups();
        loader.reset();
        screenStack.removeAllElements();
        screenStack = null;
        for (int i = 0; i < screens.length; i++) {
            screens[i].hide();
            screens[i].release();
            screens[i] = null;
        }
        screens = null;
        instance = null;
        Graphics2.releaseAll();
        System.gc();
    }

    public final void onPointerDragged(int x, int y) {
        // While loading, the stack may be empty or half built, so input is dropped rather than
        // peeked.
        if (!loading)
            ((Menu) screenStack.peek()).handleDrag(x, y);
    }

    public final void onTick(int dt) {
        if (!loading)
            ((Menu) screenStack.peek()).update(dt);
    }

    public final void onPointerPressed(int key, int action) {
        if (loading) {
            return;
        }
        // Keys 0 and -7 act on the top menu's actionId: -1 pops back, -2 passes the key to the
        // menu's items like any other key, and any other value opens screens[actionId]. A menu
        // left at the default -1 closes on key 0, while screens[0], which uses -2, hands it to its
        // selected item.
        switch (key) {
            case -7:
            case 0:
                if (((Menu) screenStack.peek()).actionId == -1) {
                    getInstance().popMenu();
                    return;
                } else if (((Menu) screenStack.peek()).actionId != -2) {
                    getInstance().openMenu(((Menu) screenStack.peek()).actionId);
                    return;
                }
                // falls through
            default:
                ((Menu) screenStack.peek()).handleKey(key, action);
                break;
        }
    }

    public final void paint(Graphics2 g) {
        if (!loading) {
            // The accent is applied only while the menu draws, and is set back to -1 so other
            // painting is unaffected.
            g.palOffset = accentColor;
            ((Menu) screenStack.peek()).paint(g);
            g.palOffset = -1;
        } else {
            paintLoading(g);
        }
    }

    /**
     * Draws string 60 centred on half of getScreenHeight() and slides an image back and forth
     * across the width of that text.
     */
    public final void paintLoading(Graphics2 g) {
        // Clears the translation and clip that menu painting may have left, so the loading frame
        // is drawn in absolute coordinates over the whole surface.
        g.translateX = 0;
        g.translateY = 0;
        g.fontId = 1;
        g.setClip(0, 0, g.getWidth(), g.getHeight());
        g.setFont(1);
        g.drawString(Strings.getString(60),
                Screen.getScreenHeight() >> 1,
                Screen.getScreenWidth() - 50, 33);

        g.setFont(0);

        // the loading image bounces between the ends of the loading text
        if (bounceDirection == 0) {
            sliderX += 5;
            g.drawImage(248, sliderX,
                    Screen.getScreenWidth() - 50 + (Graphics2.getFontHeight(1) >> 1), 17);
        } else {
            sliderX -= 5;
            g.drawImage(249, sliderX,
                    Screen.getScreenWidth() - 50 + (Graphics2.getFontHeight(1) >> 1), 17);
        }
        // Once the image's right edge (sliderX plus half its width) passes the centre plus half
        // the text width, direction flips to 1; once its left edge passes the centre minus half
        // the text width, it flips back to 0. With a 100-wide text centred at 120 and a 20-wide
        // image, it reverses when sliderX goes above 160 or below 80.
        if (sliderX + (Graphics2.getImageWidth(248) >> 1) > (Screen.getScreenHeight() >> 1)
                + (Graphics2.getStringWidth(1, Strings.getString(60)) >> 1)) {
            bounceDirection = 1;
        } else if (sliderX - (Graphics2.getImageWidth(248) >> 1) < (Screen.getScreenHeight() >> 1)
                - (Graphics2.getStringWidth(1, Strings.getString(60)) >> 1)) {
            bounceDirection = 0;
        }
    }

    /**
     * Recomputes layout for the current screen, picks the theme and starts the loader thread; it
     * must run before input reaches this object, because it creates the stack that the callbacks
     * peek.
     */
    public final void reset() {
        final int w = Screen.getScreenWidth();

        // Panel width falls in steps: a 240-wide screen gets 170, which leaves panelX = 70;
        // screens narrower than 112 keep whatever panelWidth already held.
        if (w >= 289) {
            panelWidth = 245;
        } else if (w >= 200) {
            panelWidth = 170;
        } else if (w >= 140) {
            panelWidth = 125;
        } else if (w >= 112) {
            panelWidth = 95;
        }

        panelX = w - panelWidth;
        // Subtraction binds tighter than the shift, so this adds half of (panelWidth minus image
        // 264's height), minus half of image 287's height, to panelX.
        titleX = panelX + ((panelWidth - Graphics2.getImageHeight(264) >> 1)
                - (Graphics2.getImageHeight(287) >> 1));
        centerX = Screen.getScreenHeight() >> 1;
        textX = titleX + (Graphics2.getImageHeight(287) >> 1);
        textRight = titleX + Graphics2.getImageHeight(287);
        // labelX centres this width of nine font heights within the panel; panelX 70, panelWidth
        // 170 and textWidth 90 give labelX = 70 + 85 - 45 = 110.
        textWidth = Graphics2.getFontHeight(6) * 9;
        screenCenterX = Screen.getScreenHeight() >> 1;
        labelX = panelX + ((panelWidth / 2) - (textWidth / 2));

        // Must come before the thread starts, since buildMenus() copies fontSize into the main
        // menu's option items and run() loads images with accentColor.
        GameMenu.chooseTheme();

        // A fresh, empty stack for the worker thread to fill; the loading flag set just below
        // keeps the callbacks away from it until then.
        screenStack = new Stack();
        try {
            loading = true;
            new Thread(this).start();
        } catch (Exception e) {
            // If the thread cannot start, loading is cleared so the flag is not left set with no
            // thread to clear it.
            loading = false;
            e.printStackTrace();
        }

    }

    /**
     * Five or more kills select the alternate theme; anything less restores the default values, so
     * a later call with fewer kills reverts the look.
     */
    public static final void chooseTheme() {
        if (PlayerShip.kills >= 5) {
            titleColor = 1427968;
            fontSize = 7;
            accentColor = 0x70;
        } else {
            accentColor = -1;
            fontSize = 4;
            titleColor = 11149395;
        }
    }

    public final void openMenu(int screenIndex) {
        // Indexes screens directly, so the argument must be 0 to 13 and buildMenus() must have
        // run.
        pushMenu(screens[screenIndex]);
    }

    private void pushMenu(Menu menu) {
        // A null menu is ignored. The previous top is hidden before the new menu is pushed, and
        // the new one is shown (its items are initialised only the first time) and then reset
        // unfocused.
        if (null == menu)
            return;
        if (false == screenStack.isEmpty()) {
            ((Menu) screenStack.peek()).hide();
        }
        screenStack.push(menu);
        menu.show();
        menu.setFocus(false);
    }

    /**
     * Does nothing on an empty stack; otherwise hides and pops the top menu, and refocuses the one
     * revealed beneath unless the pop left the stack empty.
     */
    public final void popMenu() {
        if (screenStack.empty())
            return;
        ((Menu) screenStack.peek()).hide();
        screenStack.pop();
        if (screenStack.empty())
            return;
        ((Menu) screenStack.peek()).setFocus(true);
    }

    public final Menu getMenu(int index) {
        return screens[index];
    }

    public static final void setNextAction(int action) {
        nextAction = action;
    }

    /**
     * Creates the instance on first use, and again after start2() has cleared it.
     */
    public static final GameMenu getInstance() {
        if (null == instance)
            instance = new GameMenu();
        return instance;
    }

    /**
     * Builds four option items of the same size stacked at y 20, 40, 60 and 80, all with
     * parents[1] as parent; they differ only in label (strings 12 to 15) and in the trailing int
     * (1, 13, 3, -2).
     */
    private final Menu3[] buildSubItems(Menu3[] parents) {
        final Menu3[] items = new Menu3[4];
        items[0] = new OptionItem(Strings.getString(12), 100, 20,
                1, 100, 20, parents[1], false, true, true, 1, null);
        items[1] = new OptionItem(Strings.getString(13), 100, 40,
                1, 100, 20, parents[1], false, true, true, 13, null);
        items[2] = new OptionItem(Strings.getString(14), 100, 60,
                1, 100, 20, parents[1], false, true, true, 3, null);
        items[3] = new OptionItem(Strings.getString(15), 100, 80,
                1, 100, 20, parents[1], false, true, true, -2, null);
        return items;
    }

    public final void buildMenus() {

        // The index of each screen in this array is what openMenu(), actionId values and run()
        // refer to, so reordering them changes navigation.
        screens = new Menu[14];

        Menu3[] rootItems = new Menu3[2];
        rootItems[0] = new GameScreen(Strings.getString(239), 0, 0,
                -1, 100, 100, null, false, true, true, 0);
        rootItems[1] = new ListMenu(null, 0, 25,
                0, 95, 60, null, true, true, true);
        // The list's children are attached after the list is built, since each child needs the
        // list as its parent; their skin is set to screens[0] once that menu exists.
        Menu3[] mainSubItems = buildSubItems(rootItems);
        rootItems[1].items = mainSubItems;
        for (int i = 0; i < mainSubItems.length; i++) {
            ((OptionItem) mainSubItems[i]).labelSize = 24;
        }
        // Root screen: actionId -2 sends keys 0 and -7 to its items instead of popping or opening,
        // and isRoot suppresses the soft-key bar in Menu.paint().
        screens[0] = new Menu(rootItems, null, null);
        screens[0].actionId = -2;
        screens[0].isRoot = true;
        for (int i = 0; i < mainSubItems.length; i++) {
            mainSubItems[i].skin = screens[0];
        }

        final Menu3[] pauseItems = new Menu3[4];
        pauseItems[0] = new GameScreen(Strings.getString(240), 0, 0,
                -1, 100, 100, null, false, true, true, 1);
        ((GameScreen) pauseItems[0]).showHelp = true;
        // These items come in stages: Menu.update() starts the selection menu once the menu's
        // elapsed time reaches 700 and the info panel at 1000, counted from when the menu was last
        // shown for the first time or focused.
        pauseItems[1] = new SelectionMenu(null, 0, 0,
                2, 100, 100, null, true, false, false);
        pauseItems[2] = new InfoPanel(null, 0, 0,
                1, 100, 100, null, false, true, false);
        ((Menu3) pauseItems[1]).activateAt = 700;
        ((Menu3) pauseItems[2]).activateAt = 1000;
        pauseItems[3] = new ScoreItem(Strings.getString(233), 0, 0, 1, 98, 25, null,
                false, true, false, 1500);
        ((ScoreItem) pauseItems[3]).iconId = 324;
        screens[1] = new Menu(pauseItems, Strings.getString(6),
                Strings.getString(10));

        final Menu3[] gameOverItems = new Menu3[2];
        gameOverItems[0] = new GameScreen(Strings.getString(20),
                0, 0, -1, 100, 100, null, false, true, true, 1);
        ((GameScreen) gameOverItems[0]).footerText = Strings.getString(243);
        gameOverItems[1] = new SaveSlotsScreen(null, 0, 0,
                0, 100, 100, null, true, true, true);
        ((Menu3) gameOverItems[1]).activateAt = 600;
        screens[2] = new Menu(gameOverItems, Strings.getString(7), Strings
                .getString(10));

        final Menu3[] mainItems = new Menu3[3];
        mainItems[0] = new GameScreen(Strings.getString(14), 0, 0,
                -1, 100, 100, null, false, true, true, 1);
        mainItems[1] = new ListMenu(null, 0, 40,
                0, 100, 60, null, true, true, true);
        final Menu3[] mainMenuItems = new Menu3[4];
        mainItems[1].items = mainMenuItems;
        mainMenuItems[0] = new OptionItem(Strings.getString(16), 50, 10,
                0, 50, 20, mainItems[1], true, true, true, 8, null);
        mainMenuItems[1] = new OptionItem(Strings.getString(17), 50, 20,
                0, 50, 20, mainItems[1], true, true, true, 7, null);
        mainMenuItems[2] = new OptionItem(Strings.getString(18), 50, 30,
                0, 50, 20, mainItems[1], true, true, true, 9, null);
        mainMenuItems[3] = new OptionItem(Strings.getString(19), 50, 40,
                0, 50, 20, mainItems[1], true, true, true, 10, null);
        mainItems[2] = new ScoreItem(Strings.getString(238), 0, 0,
                2, 100, 100, null, false, true, false, 100);
        ((ScoreItem) mainItems[2]).iconId = 324;

        // The four main-menu options share their scales: pressedScale is 6, while the resting and
        // current scales take the theme's fontSize as it stood when the menus were built.
        for (int i = 0; i < 4; i++) {
            ((OptionItem) mainMenuItems[i]).pressedScale = 6;
            ((OptionItem) mainMenuItems[i]).normalScale = fontSize;
            ((OptionItem) mainMenuItems[i]).currentScale = fontSize;
            ((OptionItem) mainMenuItems[i]).labelSize = 17;
        }
        ((ListMenu) mainItems[1]).audible = false;
        screens[3] = new Menu(mainItems, Strings.getString(6),
                Strings.getString(10));

        final Menu3[] optionItems = new Menu3[3];
        optionItems[0] = new GameScreen(Strings.getString(21), 0, 0,
                -1, 100, 100, null, false, true, true, 1);
        ((GameScreen) optionItems[0]).showExtras = true;
        optionItems[1] = new SettingsMenu(null, 0, 0,
                1, 100, 100, null, true, false, false, 0);
        ((Menu3) optionItems[1]).activateAt = 700;
        optionItems[2] = new ScoreItem(Strings.getString(234), 0, 0,
                2, 100, 100, null, false, true, false, 100);
        ((ScoreItem) optionItems[2]).iconId = 320;
        screens[4] = new Menu(optionItems, Strings.getString(6), Strings
                .getString(10));

        final Menu3[] optionItems2 = new Menu3[3];
        optionItems2[0] = new GameScreen(Strings.getString(22), 0, 0,
                -1, 100, 100, null, false, true, true, 1);
        ((GameScreen) optionItems2[0]).showExtras = true;
        optionItems2[1] = new SettingsMenu(null, 0, 0,
                1, 100, 100, null, true, false, false, 1);
        ((Menu3) optionItems2[1]).activateAt = 700;
        optionItems2[2] = new ScoreItem(Strings.getString(235), 0, 0,
                2, 100, 100, null, false, true, false, 100);
        ((ScoreItem) optionItems2[2]).iconId = 320;
        screens[5] = new Menu(optionItems2, Strings.getString(6), Strings
                .getString(10));

        final Menu3[] playEventItems = new Menu3[3];
        playEventItems[0] = new GameScreen(Strings.getString(25), 0, 0,
                -1, 100, 100, null, false, true, true, 1);
        playEventItems[1] = new PageSelectScreen(null, 0, 0,
                0, 100, 100, null, true, true, true, 500);
        playEventItems[2] = new ScoreItem(Strings.getString(236), 0, 0,
                2, 100, 100, null, false, true, false, 100);
        ((ScoreItem) playEventItems[2]).iconId = 321;
        screens[6] = new Menu(playEventItems, Strings.getString(6),
                Strings.getString(10));
        // The page selector gets screens[6] as its skin only after that menu is constructed, since
        // the menu did not exist when the item was created.
        playEventItems[1].skin = screens[6];

        final Menu3[] creditsItems = new Menu3[2];
        creditsItems[0] = new GameScreen(Strings.getString(17), 0, 0,
                -1, 100, 100, null, false, true, true, 1);
        creditsItems[1] = new CheatPanel(Strings.getString(230), 0, 0,
                1, 100, 100, null, true, true, true, true);
        screens[7] = new Menu(creditsItems, null, Strings
                .getString(10));

        final Menu3[] mainCreditsItems = new Menu3[2];
        mainCreditsItems[0] = new GameScreen(Strings
                .getString(16), 0, 0, -1, 100, 100, null, false, true, true, 1);
        // Formats string 229 with the value of the MIDlet-Version application property.
        mainCreditsItems[1] = new CheatPanel(Strings.getFormattedString(
                229, new String[]{
                        Screen.getProperty("MIDlet-Version")}), 0, 0,
                1, 100, 100, null, true, true, true, true);
        screens[8] = new Menu(mainCreditsItems, null, Strings
                .getString(10));

        final Menu3[] helpItems = new Menu3[2];
        helpItems[0] = new GameScreen(Strings
                .getString(18), 0, 0, -1, 100, 100, null, false, true, true, 1);
        helpItems[1] = new CheatPanel(Strings.getString(232), 0, 0,
                1, 100, 100, null, true, true, true, true);
        screens[9] = new Menu(helpItems, null, Strings
                .getString(10));

        final Menu3[] levelIntroItems = new Menu3[2];
        levelIntroItems[0] = new GameScreen(Strings
                .getString(19), 0, 0, -1, 100, 100, null, false, true, true, 1);
        levelIntroItems[1] = new CheatPanel(Strings.getString(
                231), 0, 0, 1, 100, 100, null, true, true, true, true);
        screens[10] = new Menu(levelIntroItems, null, Strings
                .getString(10));

        final Menu3[] gameOverItems2 = new Menu3[3];
        gameOverItems2[0] = new GameScreen(Strings
                .getString(134), 0, 0, -1, 100, 100, null, false, true, true, 1);
        gameOverItems2[1] = new ScoreScreen(null, 0, 0,
                1, 100, 100, null, true, true, true, false);
        gameOverItems2[2] = new ScoreItem(null, 0, 0, 2, 100, 100, null, false,
                true, false, 100);
        ((ScoreItem) gameOverItems2[2]).iconId = 324;
        screens[11] = new Menu(gameOverItems2, Strings.getString(6), null);
        // Both score screens use -2, so keys 0 and -7 go to their items instead of closing the
        // screen.
        screens[11].actionId = -2;

        final Menu3[] gameOverItems2b = new Menu3[4];
        gameOverItems2b[0] = new GameScreen(Strings
                .getString(134), 0, 0, -1, 100, 100, null, false, true, true, 1);
        gameOverItems2b[1] = new ScoreScreen(Strings.getString(
                242), 0, 0, 1, 100, 100, null, true, true, true, true);
        gameOverItems2b[2] = new InfoPanel(null, 0, 0, 3, 100, 100,
                null, false, true, true);
        gameOverItems2b[3] = new ScoreItem(null, 0, 0, 2, 100, 100,
                null, false, true, false, 100);
        ((ScoreItem) gameOverItems2b[3]).iconId = 322;
        screens[12] = new Menu(gameOverItems2b, Strings
                .getString(6), null);
        screens[12].actionId = -2;

        final Menu3[] passwordItems = new Menu3[3];
        passwordItems[0] = new GameScreen(
                Strings.getString(13), 0, 0, -1, 100, 100, null, false, true, true, 1);
        passwordItems[1] = new Menu2(null,
                0, 0,
                1, 100, 100, null, true, true, true);
        passwordItems[2] = new ScoreItem(Strings.getString(237), 0, 0,
                2, 100, 100, null, false, true, false, 100);
        ((ScoreItem) passwordItems[2]).iconId = 324;
        screens[13] = new Menu(passwordItems, Strings.getString(6),
                Strings
                        .getString(10));

        // Re-runs the sort and default selection now that every item's fields are set; each Menu
        // already did this once in its constructor.
        for (int i = 0; i < screens.length; i++) {
            screens[i].selectDefault();
        }

        System.gc();
    }

    /**
     * Worker body started by reset(): loads image 4 with the theme's accent, waits for sprite
     * group 2048, builds the menus and stacks the opening screens. Any exception is printed and
     * the whole sequence retried, since loading stays set until the last step succeeds.
     */
    public final void run() {
        while (loading) {
            try {
                Graphics2.loadImage(4, accentColor);
                if (accentColor != -1) {
                    // Releases the -1 variant of image 4 only when the load above used a different
                    // accent.
                    Graphics2.releaseImage(4, -1);
                }
                // wait until sprite group 2048 is loaded
                while (!Game.spriteBank.loadGroups(2048)) {
                }
                loader.start((byte) (84));
                buildMenus();
                // The root is pushed first, so any screens chosen by nextAction stack on top of
                // it.
                pushMenu(screens[0]);

                if (nextAction == 1) {
                    pushMenu(screens[1]);
                } else if (nextAction == 2) {
                    pushMenu(screens[1]);
                    pushMenu(screens[11]);
                }
                // Shows the remaining screens so their items are initialised up front; index 0 was
                // already shown by pushMenu(), and Menu.show() returns early for any screen
                // already shown, such as those just pushed. Yielding between screens gives other
                // threads time while this runs.
                for (int i = 1; i < screens.length; i++) {
                    screens[i].show();
                    Thread.yield();
                }
                // Clearing loading last hands the finished stack to the callbacks and ends the
                // loop.
                loading = false;
                nextAction = 0;
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
    }
}
