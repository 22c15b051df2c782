/*
 * Shows a stage result screen or, in daily mode, a promotion screen. The static setStats turns a
 * finished stage's figures into the strings that paint draws. reset takes the ScoreItem button
 * from menu 11 or 12, fills its text, and picks mode 1 on stage 24. onSelect and onRelease then
 * step through modes 1, 2 and 3 to show a final message before popping two menus. Mode 0 pops one
 * menu and, outside daily mode, calls advanceDate, which raises PlayerShip.kills when a counter
 * reaches its threshold; when that happens, it opens menu 12.
 */
package unnamed;

public final class ScoreScreen extends Menu3
{
    private static int currentDay;
    private static int scoreValue;
    private static int timeHours;
    private static int levelSize;
    private static int bonusType;
    private int titleX = 0;
    private ScoreItem button;
    /**
     * mode is 0 by default, 1 once reset picks it, 2 while the button's message animates after
     * onSelect, and 3 after onRelease sees the animation end.
     */
    private int mode = 0;
    public static String scoreText = new String();
    public static String timeText = new String();
    public static String levelText = new String();
    public static String bonusText = new String();
    public static String dateText;
    private boolean isDailyMode = false;
    private String savedName;
    private String savedValue;
    public static final int rowSpacing;
    public static final int valueX;
    
    @Override
    public final void dispose() {
        if (this.button != null) {
            this.button.dispose();
        }
        this.button = null;
        ScoreScreen.scoreText = null;
        ScoreScreen.timeText = null;
        ScoreScreen.levelText = null;
        ScoreScreen.bonusText = null;
        ScoreScreen.dateText = null;
        super.dispose();
    }
    
    public ScoreScreen() {
    }
    
    public ScoreScreen(final String title, final int x, final int y, final int width, final int height, final int style, final Menu3 parent, final boolean closable, final boolean scrollable, final boolean animated, final boolean isDailyMode) {
        super(title, x, y, width, height, style, parent, closable, scrollable, animated);
        this.isDailyMode = isDailyMode;
    }
    
    @Override
    public final void reset(final boolean refresh) {
        // On day 24, advanceDate() is called once here to see whether a promotion is due, and
        // PlayerShip.kills is put back, so this check changes no state.
        final int kills = PlayerShip.kills;
        // On stage 24 mode 1 is chosen unless a promotion is due outside daily mode; on other
        // stages mode keeps its value.
        if (ScoreScreen.currentDay == 24 && !this.advanceDate()) {
            this.mode = 1;
        }
        else if (ScoreScreen.currentDay == 24 && this.isDailyMode) {
            this.mode = 1;
        }
        PlayerShip.kills = kills;
        if (this.isDailyMode) {
            this.button = (ScoreItem)GameMenu.getInstance().getMenu(12).items[2];
            // The daily text is indexed by kills, so kills 2 selects string 270. The footer wraps
            // string 38 + kills in "::", and titleX centres the header on half of
            // Screen.getScreenHeight().
            this.button.detail.text = Strings.getString(269 + (PlayerShip.kills - 1));
            this.button.detail.layout(false);
            final GameScreen header = (GameScreen)GameMenu.getInstance().screens[12].items[0];
            header.headerText = Strings.getString(242);
            header.footerText = new StringBuffer().append("::").append(Strings.getString(38 + PlayerShip.kills)).append("::").toString();
            this.titleX = (Screen.getScreenHeight() >> 1) - (Graphics2.getStringWidth(GameMenu.fontSize, header.headerText) >> 1);
        }
        else {
            this.button = (ScoreItem)GameMenu.getInstance().getMenu(11).items[2];
            // Stage text is indexed from 197, so stage 1 uses string 197 and stage 24 uses string
            // 220.
            this.button.detail.text = Strings.getString(197 + (ScoreScreen.currentDay - 1));
            this.button.detail.layout(false);
        }
    }
    
    @Override
    public final void stop() {
        // Clears the four stat strings, but leaves dateText as it is.
        ScoreScreen.scoreText = null;
        ScoreScreen.timeText = null;
        ScoreScreen.levelText = null;
        ScoreScreen.bonusText = null;
    }
    
    public static final void setStats(final int score, final int hours, final int hoursTotal, final int level, final int levelTotal, final int bonus, final int type) {
        ScoreScreen.currentDay = PlayerShip.stage;
        // One StringBuffer is reused for both fractions and emptied with delete between them;
        // hours 3 of 5 gives "3/5".
        final StringBuffer sb = new StringBuffer(10);
        ScoreScreen.scoreValue = score;
        ScoreScreen.scoreText = Integer.toString(ScoreScreen.scoreValue);
        ScoreScreen.timeHours = hours;
        sb.append(ScoreScreen.timeHours);
        sb.append("/");
        sb.append(hoursTotal);
        ScoreScreen.timeText = sb.toString();
        sb.delete(0, sb.length());
        ScoreScreen.levelSize = level;
        sb.append(ScoreScreen.levelSize);
        sb.append("/");
        sb.append(levelTotal);
        ScoreScreen.levelText = sb.toString();
        sb.delete(0, sb.length());
        ScoreScreen.bonusText = Integer.toString(bonus);
        ScoreScreen.bonusType = type;
        int stageIndex;
        // Stages 1-12 and 13-24 share date names 257..268, with " 1" or " 2" marking the half; for
        // example stage 14 gives name 258 plus " 2".
        if ((stageIndex = PlayerShip.stage) > 12) {
            stageIndex -= 12;
        }
        ScoreScreen.dateText = Strings.getString(256 + stageIndex);
        int firstHalf;
        if ((firstHalf = ((PlayerShip.stage <= 12) ? 1 : 0)) != 0) {
            ScoreScreen.dateText = new StringBuffer().append(ScoreScreen.dateText).append(" 1").toString();
        }
        else {
            ScoreScreen.dateText = new StringBuffer().append(ScoreScreen.dateText).append(" 2").toString();
        }
    }
    
    private boolean advanceDate() {
        // The checks run from the highest rank down, so each call takes at most one step. kills 0
        // always becomes 1, 1 becomes 2 at sessionCount 24, 2 becomes 3 at sessionCount 42, and 3
        // becomes 4 at levelCounter 16. Any other value, or a threshold not yet reached, returns
        // false with no change.
        if (PlayerShip.kills == 3 && PlayerShip.levelCounter >= 16) {
            PlayerShip.kills = 4;
        }
        else if (PlayerShip.kills == 2 && PlayerShip.sessionCount >= 42) {
            PlayerShip.kills = 3;
        }
        else if (PlayerShip.kills == 1 && PlayerShip.sessionCount >= 24) {
            PlayerShip.kills = 2;
        }
        else {
            if (PlayerShip.kills != 0) {
                return false;
            }
            PlayerShip.kills = 1;
        }
        return true;
    }
    
    @Override
    public final void onRelease(final int x, final int y) {
        // Restores the saved title and subtitle only once the button reaches phase 4, then moves
        // to mode 3 so the next select closes the screen.
        if (2 == this.mode && 4 == this.button.phase) {
            final Menu menu;
            if (this.isDailyMode) {
                menu = GameMenu.getInstance().getMenu(12);
            }
            else {
                menu = GameMenu.getInstance().getMenu(11);
            }
            menu.title = this.savedName;
            menu.subtitle = this.savedValue;
            this.mode = 3;
        }
    }
    
    @Override
    public final boolean onSelect(final int action) {
        if (1 == this.mode) {
            final Menu menu;
            if (this.isDailyMode) {
                menu = GameMenu.getInstance().getMenu(12);
            }
            else {
                menu = GameMenu.getInstance().getMenu(11);
            }
            // Title and subtitle are saved and cleared while the message shows; onRelease restores
            // them.
            this.savedName = menu.title;
            this.savedValue = menu.subtitle;
            menu.title = null;
            menu.subtitle = null;
            // Before the button reaches phase 1, the action is refused and the title is restored, not left
            // cleared.
            if (1 > this.button.phase) {
                menu.title = this.savedName;
                menu.subtitle = this.savedValue;
                return false;
            }
            // Switches to the menu's third item and reflows it with string 221, at the screen
            // width less the height of image 264.
            this.button = (ScoreItem)menu.items[2];
            this.button.detail.text = Strings.getString(221);
            this.button.detail.lines = null;
            this.button.detail.width = Screen.getScreenWidth() - Graphics2.getImageHeight(264);
            this.button.detail.layout(false);
            this.button.detail.reset();
            this.button.startAnimating();
            this.mode = 2;
            return true;
        }
        else {
            // Selection is ignored while the message is animating.
            if (2 == this.mode) {
                return false;
            }
            if (3 == this.mode) {
                // Mode 3 stops the animation and pops two menu levels at once.
                this.button.stopAnimating();
                GameMenu.getInstance().popMenu();
                GameMenu.getInstance().popMenu();
                return true;
            }
            // Mode 0 closes this menu. Outside daily mode it then tries a promotion, which changes
            // PlayerShip.kills, and opens daily menu 12 when one was made.
            GameMenu.getInstance().popMenu();
            if (false == this.isDailyMode) {
                this.isDailyMode = this.advanceDate();
                if (true == this.isDailyMode) {
                    GameMenu.getInstance().openMenu(12);
                }
            }
            return true;
        }
    }
    
    @Override
    public final void paint(final Graphics2 graphics2) {
        if (this.isDailyMode) {
            // Daily mode draws only image 326 + kills - 1 at titleX and skips the stat rows.
            graphics2.drawImage(326 + PlayerShip.kills - 1, this.titleX, GameMenu.titleX, 10);
            return;
        }
        this.drawFrame(graphics2, Graphics2.getImageWidth(264) >> 2, GameMenu.titleX, Screen.getScreenHeight() - ((Graphics2.getImageWidth(264) >> 2) + 10), Screen.getScreenWidth() - (GameMenu.titleX + Graphics2.getImageHeight(274) + Graphics2.getImageHeight(264)));
        graphics2.setFont(GameMenu.fontSize);
        graphics2.drawString(Strings.getString(256), Screen.getScreenHeight() >> 1, GameMenu.titleX + 5, 17);
        graphics2.drawString(ScoreScreen.dateText, Screen.getScreenHeight() >> 1, GameMenu.titleX + 5 + Graphics2.getFontHeight(GameMenu.fontSize), 17);
        // Rows are rowSpacing apart, with labels at labelX and values at valueX. A two-row gap
        // sits above the score row and another above the heading row.
        final int scoreY = GameMenu.titleX + 16 + ScoreScreen.rowSpacing * 2;
        final int labelX = (Graphics2.getImageWidth(264) >> 2) + 16;
        graphics2.setFont(6);
        graphics2.drawString(Strings.getString(52), labelX, scoreY, 20);
        graphics2.drawString(ScoreScreen.scoreText, ScoreScreen.valueX, scoreY, 24);
        final int timeY = scoreY + ScoreScreen.rowSpacing;
        graphics2.drawString(Strings.getString(53), labelX, timeY, 20);
        graphics2.drawString(ScoreScreen.timeText, ScoreScreen.valueX, timeY, 24);
        final int levelY = timeY + ScoreScreen.rowSpacing;
        graphics2.drawString(Strings.getString(55), labelX, levelY, 20);
        graphics2.drawString(ScoreScreen.levelText, ScoreScreen.valueX, levelY, 24);
        final int headingY = levelY + ScoreScreen.rowSpacing * 2;
        graphics2.drawString(Strings.getString(57), labelX + 15, headingY, 17);
        final int bonusY = headingY + ScoreScreen.rowSpacing;
        graphics2.drawString(Strings.getString(36), labelX, bonusY, 20);
        graphics2.drawString(ScoreScreen.bonusText, ScoreScreen.valueX, bonusY, 24);
        final int rankY = bonusY + ScoreScreen.rowSpacing;
        graphics2.drawString(Strings.getString(56), labelX, rankY, 20);
        // Bonus type 0, or a type whose sprite entry is -1, shows string 280. Types 1 to 3 draw
        // their sprite at valueX and a label (277, 278 or 279) one pixel to its left.
        if (ScoreScreen.bonusType != 0 && LayoutConstants.spriteIdsD[ScoreScreen.bonusType] != -1) {
            graphics2.drawImage(LayoutConstants.spriteIdsD[ScoreScreen.bonusType], ScoreScreen.valueX, rankY, 24);
            if (ScoreScreen.bonusType == 3) {
                graphics2.drawString(Strings.getString(279), ScoreScreen.valueX - Graphics2.getImageWidth(LayoutConstants.spriteIdsD[ScoreScreen.bonusType]) - 1, rankY, 24);
            }
            else if (ScoreScreen.bonusType == 2) {
                graphics2.drawString(Strings.getString(278), ScoreScreen.valueX - Graphics2.getImageWidth(LayoutConstants.spriteIdsD[ScoreScreen.bonusType]) - 1, rankY, 24);
            }
            else if (ScoreScreen.bonusType == 1) {
                graphics2.drawString(Strings.getString(277), ScoreScreen.valueX - Graphics2.getImageWidth(LayoutConstants.spriteIdsD[ScoreScreen.bonusType]) - 1, rankY, 24);
            }
        }
        else {
            graphics2.drawString(Strings.getString(280), ScoreScreen.valueX, rankY, 24);
        }
    }
    
    static {
        // rowSpacing is the height of font 6 plus 2, and valueX sits 20 in from
        // Screen.getScreenHeight().
        rowSpacing = Graphics2.getFontHeight(6) + 2;
        valueX = Screen.getScreenHeight() - 20;
    }
}
