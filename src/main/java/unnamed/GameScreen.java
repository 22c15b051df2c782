/*
 * Paints a Menu3 screen in one of two layouts chosen by state. State 0 tiles a background image
 * upward, draws the shared snowfall and a centred image. State 1 draws a framed panel. While the
 * static firstLayout flag is true, the whole border is drawn once; later paints clip to the inner
 * area. It then draws the title images and up to three strings, with stage deciding how much
 * appears. onTick advances stage and toggles flashing from elapsed time, start sets stage back to
 * 0, and reset re-arms the full border.
 */
package unnamed;

public final class GameScreen extends Menu3
{

	/**
	 * Picks the layout paint draws: 0 for the snow background, 1 for the framed panel; any other
	 * value only sets colour and draw mode.
	 */
	public int state;
	private boolean flashing;
	public boolean showExtras;
	public boolean showHelp = false;
	/**
	 * Static, so every GameScreen shares one snowfall and its flake positions; init creates a new
	 * one if it has been cleared.
	 */
	private static Snowfall snowfall = new Snowfall();
	/**
	 * Reveal stage. At 0 paint draws only the frame, at 1 the texts blink, and at 3 the texts stay
	 * on and the extras appear.
	 */
	private int stage;
	public String headerText;
	public String footerText;
	/**
	 * Static, so clearing it in one screen's paint affects every instance until reset sets it
	 * again.
	 */
	public static boolean firstLayout = true;


	public GameScreen()
	{
		state = 1;
		flashing = false;
		stage = 0;
	}

	public GameScreen(String name, int x, int y, int width, int height, int flags, Menu3 parent, boolean enabled, boolean transitions, boolean sounds, int state)
	{
		super(name, x, y, width, height, flags, parent, enabled, transitions, sounds);
		this.state = 1;
		flashing = false;
		stage = 0;
		this.state = state;
	}

	public final void stop()
	{
		super.stop();
	}

	public final void init()
	{
		Graphics2.loadImage(355, GameMenu.accentColor);
		Graphics2.loadImage(356, GameMenu.accentColor);
		if(snowfall == null)
			snowfall = new Snowfall();
	}

	public final void paint(Graphics2 g)
	{
		g.color = 0;
		g.drawMode = 1;
		if(state == 0){
			g.setClip(0, 0, Screen.getScreenHeight(), Screen.getScreenWidth());
			g.setClip(0, 0, Screen.getScreenHeight(), Screen.getScreenWidth());
			g.drawImage(355, 0, Screen.getScreenWidth(), 36);

			// tile the background upwards from the top of the bottom image
			int i = Screen.getScreenWidth() - Graphics2.getImageHeight(355);
			int k = Graphics2.getImageHeight(356);
			// Ceiling division gives enough tiles to cover i: with i = 300 and k = 64, (300 + 63)
			// / 64 = 5 tiles, each drawn k pixels above the last.
			int l = (i + k - 1) / k;
			for(int i1 = 0; i1 < l; i1++)
				g.drawImage(356, 0, i + i1 * -k, 36);

			snowfall.draw(g);
			g.drawImage(354, Screen.getScreenHeight() >> 1, 5, 17);
			return;
		}
		if(state == 1){
			if(firstLayout){
				g.setClip(0, 0, Screen.getScreenHeight(), Screen.getScreenWidth());
				g.drawMode = 3;
				g.setClip(0, 0, Screen.getScreenHeight(), Screen.getScreenWidth());
				g.setClip(0, GameMenu.panelX, Screen.getScreenHeight(), GameMenu.panelWidth);

				int j1 = Graphics2.getImageHeight(266);
				// Same ceiling division, so the tiles fill the whole panel height even when it is
				// not a multiple of the image height.
				int k1 = (GameMenu.panelWidth + j1 - 1) / j1;
				for(int l1 = 0; l1 < k1; l1++)
					g.drawImage(266, 0, Screen.getScreenWidth() - l1 * j1, 36);

				int i2 = Graphics2.getImageHeight(274);
				int j2 = Graphics2.getImageHeight(269);
				int k2 = (GameMenu.panelWidth - i2 + j2 - 1) / j2;
				for(int l2 = 0; l2 < k2; l2++)
					g.drawImage(269, Screen.getScreenHeight(), (Screen.getScreenWidth() - i2) - l2 * j2, 40);

				int i3 = Graphics2.getImageWidth(273);
				int j3 = (Screen.getScreenHeight() + i3 - 1) / i3;
				for(int k3 = 0; k3 < j3; k3++)
					g.drawImage(273, k3 * i3, Screen.getScreenWidth(), 36);

				int l3 = Graphics2.getImageWidth(267);
				int i4 = (Screen.getScreenHeight() + l3 - 1) / l3;
				for(int j4 = 0; j4 < i4; j4++)
					g.drawImage(267, j4 * l3, Screen.getScreenWidth() - GameMenu.panelWidth, 20);

				g.drawImage(274, Screen.getScreenHeight() >> 1, Screen.getScreenWidth(), 33);
				g.setClip(0, 0, Screen.getScreenHeight(), Screen.getScreenWidth());
				// Cleared here; reset sets it again so the next paint redraws the frame.
				firstLayout = false;
			} else{
				// After the first paint the border stays on screen, so only the panel interior
				// inside the border images is clipped for redrawing.
				g.setClip(0, Screen.getScreenWidth() - GameMenu.panelWidth, Screen.getScreenHeight(), Screen.getScreenWidth());
				g.setClip(Graphics2.getImageWidth(266), GameMenu.panelX + Graphics2.getImageHeight(267), Screen.getScreenHeight() - (Graphics2.getImageWidth(266) + Graphics2.getImageWidth(269)), Screen.getScreenWidth() - (GameMenu.panelX + (Graphics2.getImageHeight(267) + Graphics2.getImageHeight(274))));
			}
			// The title colour picks which image height, 265 or 264, sets the vertical position of
			// image 276.
			if(GameMenu.titleColor == 1427968)
				g.drawImage(276, -1, Screen.getScreenWidth() - Graphics2.getImageHeight(265), 36);
			else
				g.drawImage(276, -1, Screen.getScreenWidth() - Graphics2.getImageHeight(264), 36);
			g.drawImage(278, Screen.getScreenHeight() - Graphics2.getImageWidth(269), Screen.getScreenWidth() - Graphics2.getImageHeight(264), 40);
			g.drawImage(279, Screen.getScreenHeight() - Graphics2.getImageWidth(269), (Screen.getScreenWidth() - GameMenu.panelWidth) + Graphics2.getImageHeight(267), 24);
			if(flashing)
				g.drawImage(277, -1, Screen.getScreenWidth() - Graphics2.getImageHeight(264), 36);
			g.drawImage(287, GameMenu.centerX, GameMenu.titleX, 24);
			g.drawImage(288, GameMenu.centerX, GameMenu.titleX, 20);
			// Five or more kills adds images 289 and 290 over the title; the same threshold hides
			// the help images further down.
			if(PlayerShip.kills >= 5){
				g.drawImage(289, GameMenu.centerX, GameMenu.titleX, 24);
				g.drawImage(290, GameMenu.centerX, GameMenu.titleX, 20);
			}
			g.setFont(6);
			// Stage 0 stops here, so only the frame and title images show.
			if(0 == stage)
				return;
			// In stage 1 each text shows only while flashing is true, so it blinks.
			if(headerText != null && (1 != stage || flashing))
				g.drawString(headerText, Screen.getScreenHeight() >> 1, GameMenu.titleX + 1, 17);
			if(text != null && (1 != stage || flashing))
				g.drawString(text, Screen.getScreenHeight() >> 1, (Screen.getScreenWidth() - GameMenu.panelWidth) + Graphics2.getImageHeight(267) + 3, 17);
			g.setFont(GameMenu.fontSize);
			if(footerText != null && (1 != stage || flashing))
				g.drawString(footerText, Screen.getScreenHeight() >> 1, GameMenu.titleX + 12, 17);
			if(1 == stage)
				return;
			if(showExtras){
				// k4 is the row below the body text: panel top plus image 267's height, the
				// 3-pixel text offset, one font-6 line and one pixel.
				int k4 = (Screen.getScreenWidth() - GameMenu.panelWidth) + Graphics2.getImageHeight(267) + 3 + Graphics2.getFontHeight(6) + 1;
				// l4 places the icon and hit count two pixels plus the width of string 36 from the
				// left edge.
				int l4 = 2 + Graphics2.getStringWidth(GameMenu.fontSize, Strings.getString(36));
				g.setFont(GameMenu.fontSize);
				g.drawString(Strings.getString(35), 2, k4, 20);
				g.drawImage(268, l4, k4, 20);
				g.setFont(8);
				g.drawString(Integer.toString(PlayerShip.hits), l4 + Graphics2.getImageWidth(268), k4, 20);
				g.setFont(GameMenu.fontSize);
				g.drawString(Strings.getString(36), 2, k4 + 2 + Graphics2.getFontHeight(GameMenu.fontSize), 20);
			}
			if(showHelp && PlayerShip.kills < 5){
				g.drawImage(427, LayoutConstants.panelWidth, LayoutConstants.panelX, 10);
				g.drawImage(426, LayoutConstants.panelWidth - Graphics2.getImageWidth(427), LayoutConstants.panelX, 10);
			}
			g.setClip(0, 0, Screen.getScreenHeight(), Screen.getScreenWidth());
		}
	}

	public final void start()
	{
		super.start();
		stage = 0;
	}

	/**
	 * Ignores its argument and only makes the next state 1 paint draw the full border.
	 */
	public final void reset(boolean reset)
	{
		firstLayout = true;
	}

	public final void onTick(int i, int j)
	{
		// (j / 150) % 2 alternates every 150 units: j = 160 gives 1, so flashing is on; j = 310
		// gives 2, so it is off.
		flashing = (j / 150) % 2 == 1;
		if(state == 0)
			snowfall.tick(i);
		// Stage only moves forward with j: above 500 it becomes 3, above 200 it becomes 1, and
		// otherwise it keeps its value, which is 0 after start.
		if(j > 500){
			stage = 3;
			return;
		}
		if(j > 200){
			stage = 1;
			return;
		}
	}
}
