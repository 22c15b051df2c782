package unnamed;

public final class InfoPanel extends Menu3 {
    private String[] labels;
    private String[] values;

    public InfoPanel(String text, int x, int y, int width, int height, int color, Menu3 parent, boolean visible, boolean selectable, boolean framed) {
        super(text, x, y, width, height, color, parent, visible, selectable, framed);
        labels = new String[3];
        values = new String[3];
    }

    // Draws the frame, then three rows of labels on the left and values aligned right
    public final void paint(Graphics2 g) {
        drawFrame(g, 0, 0, width - 1, height - 1);
        int fontH = Graphics2.getFontHeight(GameMenu.fontSize);
        int lineY = 2;
        for (int i = 0; i < 3; i++) {
            g.setFont(GameMenu.fontSize);
            g.drawString(labels[i], 16, lineY, 20);
            g.setFont(6);
            g.drawString(values[i], width - 16, lineY, 24);
            lineY += fontH;
        }
    }

    // Fills the labels and the player's current values
    public final void reset(boolean reload) {
        labels[0] = Strings.getString(26);
        labels[1] = Strings.getString(36);
        labels[2] = Strings.getString(37);
        // The kill count picks a string index, so it must stay within the string table range
        // starting at 38.
        values[0] = Strings.getString(38 + PlayerShip.kills);
        values[1] = Integer.toString(PlayerShip.hits);
        StringBuffer sb;
        (sb = new StringBuffer(10)).delete(0, sb.length());
        sb.append(PlayerShip.stage);
        sb.append("/24");
        values[2] = sb.toString();
    }

    // Sizes the panel from the label and value widths and places it against the screen edges
    public final void init() {
        width = Graphics2.getStringWidth(6, Strings.getString(37));
        width += Graphics2.getStringWidth(6, Strings.getString(39 + (ResourceLoader.currentLocale().equals("en") ? 1 : 0)));
        width += 10;
        width += 32;
        // Screen width feeds y and screen height feeds x, so the panel is laid out against swapped
        // axes.
        y = Screen.getScreenWidth() - (Graphics2.getFontHeight(GameMenu.fontSize) * 3 + Graphics2.getImageHeight(274) + 16);
        // Right-aligned: for a 240 screen height and a 100 wide panel, x is 140.
        x = Screen.getScreenHeight() - width;
        height = Screen.getScreenWidth() - y - Graphics2.getImageHeight(262);
    }

    // Clears the label and value strings before the base release
    public final void dispose() {
        for (int i = 0; i < 3; i++) {
            if (labels != null) {
                labels[i] = null;
            }
            if (values != null) {
                values[i] = null;
            }
        }
        labels = null;
        values = null;
        super.dispose();
    }
}
