/*
 * Runs the startup sequence as a state machine held in `state`. The steps are an optional language
 * picker (-1), two image screens (0, 1), a save attempt (2) whose failure shows a message (3), a
 * music question (6), then an intro (7, 8) in which a bar image descends over a tiled background
 * before GameMenu takes over. onTick advances the timed states, onPointerPressed advances those
 * waiting for keys, and paint draws the current one. reset() must run before the intro, since it
 * creates the snow layer and the bar speed. getInstance() shares one object, and start2() drops
 * it.
 */
package unnamed;

import vallevel.Framework;

public final class GameFlow extends Screen2
{
	/**
	 * Both delays are compared with `>` against summed tick times, and elapsed is zeroed on
	 * leaving each screen, so the intro starts timing from 0.
	 */
	private static final int MIN_SPLASH_DELAY = 2000;
	private static final int MIN_LOAD_DELAY = 2000;
	/**
	 * Together with spacing (2880, set in reset) each hint cycle lasts 800 + 2880 = 3680 ms, and
	 * the hint is hidden for its first 800 ms.
	 */
	private static final int STEP_DELAY = 800;
	/**
	 * Lets panelY = elapsed * speed / 100000 keep sub-pixel precision in integer maths.
	 */
	private static final int ACCEL_DIVISOR = 100000;
	/**
	 * Intro times at which medal becomes 1, 2 and 3; BAR_SILVER_AT is also the time the bar takes
	 * to reach its end, see reset().
	 */
	private static final int BAR_MIN_AT = 19000;
	private static final int BAR_BRONZE_AT = 19500;
	private static final int BAR_SILVER_AT = 20000;
	private static final int SKY_DEPTH = 36;
	/**
	 * Values of Screen.frameCount, which the picker reuses as its selected row: 0 English, 1
	 * Spanish, 2 Portuguese.
	 */
	private static final int LANG_ES = 1;
	private static final int LANG_PT = 2;
	/**
	 * Rows framing the picker and the music question, four font-6 lines either side of half
	 * getScreenWidth(), which this class uses as the vertical extent.
	 */
	private static final int MAIN_SCREEN_TOP = (Screen.getScreenWidth()>>1) - 4 * Graphics2.getFontHeight(6);
	private static final int MAIN_SCREEN_BOT = (Screen.getScreenWidth()>>1) + 4 * Graphics2.getFontHeight(6);
	private static GameFlow instance = null;

	/**
	 * True when option string 8 is highlighted in the music question; on confirm it becomes
	 * Game.audio.musicOn.
	 */
	private boolean confirmSelected = false;
	private boolean hintVisible = true;
	/**
	 * Toggles every 150 ms of intro time and flashes string 249 once the bar has landed.
	 */
	private boolean blinkOn = false;
	/**
	 * 0 for none, else 1 to 3, picking image 352, 353 or 354; it only grows because elapsed only
	 * grows.
	 */
	private int medal = 0;
	private int panelY = 0;
	// -1 while the language is being picked, 6 while asking about music, 7 and 8 during the intro
	private int state = (Screen.showMenu) ? -1 : 0;
	/**
	 * Current intro hint, elapsed / 3680; it stays -1 until the first intro tick.
	 */
	private int stepCount = -1;
	private int elapsed = 0;
	/**
	 * Height of image 357, read each intro tick; paint clears everything below panelY + barHeight.
	 */
	private int barHeight = 0;
	private Snowfall layer;
	/**
	 * Static, written by reset().
	 */
	private static int spacing;
	private static int speed;

	public final void onShow()
	{
		if ((7 == state) || (8 == state)) Game.audio.setMusic(true);
	}

	/**
	 * Leaving during the intro passes the negated musicOn to setMusic, the same call the music
	 * question makes, and plays audio track 1.
	 */
	public final void onHide()
	{
		if ((7 == state) || (8 == state))
		{
			Game.audio.setMusic(!Game.audio.musicOn);
			Game.audio.play(1, true);
		}
	}

	public final void onPointerPressed(int key, int action)
	{
		// On the two image screens, key 0 saves and shuts down; other keys are ignored.
		if ((state == 1) || (state == 0))
		{
			if (key != 0) return;
			SaveManager.saveState();
			Screen.shutdown();
		}
		// Keys -1 and -2 move the highlight between the two answers; -5 stores it in musicOn and
		// starts the intro.
		if (6 == state)
		{
			switch (key)
			{
				case -1:
					confirmSelected = true;
					break;
				case -2:
					confirmSelected = false;
					break;
				case -5:
					Game.audio.musicOn = confirmSelected;
					Game.audio.setMusic(!Game.audio.musicOn);
					state = 7;
					break;
			}
			return;
		}
		if (-1 == state)
		{
			// locked stays set while the picker is open and is cleared only when a language is
			// confirmed.
			Framework.locked = true;
			switch (key)
			{
				// These two cases keep frameCount within 0..2.
				case -1:
					if (Screen.frameCount > 0)
					{
						Screen.frameCount--;
					}
					break;
				case -2:
					if (Screen.frameCount < LANG_PT)
					{
						Screen.frameCount++;
					}
					break;
				case -5:
					// Any index other than 1 or 2 falls back to English.
					if (Screen.frameCount == LANG_ES)
					{
						ResourceLoader.setLocale("es");
					}
					else if (Screen.frameCount == LANG_PT)
					{
						ResourceLoader.setLocale("ptbr");
					}
					else
					{
						ResourceLoader.setLocale("en");
					}
					Framework.started = true;
					state = 0;
					Framework.locked = false;
					break;
			}
			return;
		}
		// The message after a failed save: -5 dismisses it, and the next tick opens the music
		// question.
		if (3 == state)
		{
			if (key == -5)
			{
				state = 4;
			}
			return;
		}
		if (5 == state)
		{
			if (key == -5)
			{
				state = 7;
			}
			return;
		}
		// Once the bar has landed only -5 leaves, stopping audio and freeing image 331 before
		// GameMenu is queued.
		if (8 == state)
		{
			if (key == -5)
			{
				Game.audio.stop();
				Graphics2.releaseImage(331);
				ScreenManager.getInstance().setPending(GameMenu.getInstance());
			}
			return;
		}
		// The remaining states (2, 4 and 7) leave on -6 or -5, so the intro can be skipped.
		if ((key != -6) && (key != -5)) return;
		Game.audio.stop();
		Graphics2.releaseImage(331);
		ScreenManager.getInstance().setPending(GameMenu.getInstance());
	}

	public final void onPointerDragged(int x, int y)
	{
		return;
	}

	public final void drawBackground(Graphics2 g)
	{
		// Image 355 goes at the bottom edge, then copies of tile 356 stack upward from its top.
		g.drawImage(355, 0, Screen.getScreenWidth(), SKY_DEPTH);
		int startY = Screen.getScreenWidth() - Graphics2.getImageHeight(355);
		int tileH = Graphics2.getImageHeight(356);
		// Ceiling division gives enough tiles to cover 0..startY: startY 280 and tileH 64 give
		// (280 + 63) / 64 = 5 tiles at 280, 216, 152, 88 and 24.
		int i = (startY + tileH - 1) / tileH;
		int i0 = 0;
		while (i0 < i)
		{
			g.drawImage(356, 0, startY + i0 * -tileH, SKY_DEPTH);
			i0++;
		}
	}

	public final void onTick(int t)
	{
		// A gap over 300 ms, as after a pause, counts as 1 ms, so timers and the bar don't jump.
		if (t > 300) t = 1;
		if (-1 == state) return;
		// States 3, 5 and 6 only wait for keys.
		if ((6 != state) && (3 != state) && (5 != state))
		{
			if (0 == state)
			{
				elapsed += t;
				if (elapsed > MIN_SPLASH_DELAY)
				{
					elapsed = 0;
					Graphics2.releaseImage(330);
					state = 1;
				}
			}
			else if (1 == state)
			{
				elapsed += t;
				if (elapsed > MIN_LOAD_DELAY)
				{
					elapsed = 0;
					state = 2;
				}
			}
			else
			{
				if (2 == state)
				{
					try
					{
						// A false result or an exception shows message screen 3; success skips it.
						if (!SaveManager.saveState()) state = 3;
						else state = 4;
					}
					catch (Exception e)
					{
						state = 3;
					}
					return;
				}
				// State 4 lasts one tick and is drawn as image 331 before the music question
				// opens.
				if (4 == state)
				{
					state = 6;
					return;
				}
				// Only states 7 and 8 reach here; elapsed keeps growing in 8, so blinkOn keeps
				// toggling and the snow keeps moving.
				elapsed += t;
				blinkOn = ((elapsed / 150) % 2 == 1);
				layer.tick(t);
				if (7 != state) return;
				barHeight = Graphics2.getImageHeight(357);
				// This test uses the previous tick's panelY, so the bar is clamped and state 8
				// entered one tick after it reaches its end.
				if (panelY >= Screen.getScreenWidth() - barHeight)
				{
					panelY = Screen.getScreenWidth() - barHeight;
					state = 8;
					return;
				}
				// With a vertical extent of 320 and a 40-pixel bar, speed is 1400, so at 10000 ms
				// panelY is 10000 * 1400 / 100000 = 140, and at 20000 ms it is 280, the end.
				panelY = elapsed * speed / ACCEL_DIVISOR;
				stepCount = elapsed / (STEP_DELAY + spacing);
				// At 4000 ms stepCount is 1 and the remainder 320 keeps the hint hidden; at 5000
				// ms the remainder 1320 shows hint 1.
				hintVisible = ((elapsed - stepCount * (STEP_DELAY + spacing)) > STEP_DELAY);
				if (stepCount >= 5) hintVisible = false;
				if (elapsed >= BAR_SILVER_AT) medal = 3;
				else
				{
					if (elapsed >= BAR_BRONZE_AT) medal = 2;
					else if (elapsed >= BAR_MIN_AT) medal = 1;
				}
			}
			return;
		}
	}

	public final void paint(Graphics2 g)
	{
		// getScreenHeight() serves as the width and getScreenWidth() as the height throughout this
		// class.
		int sw = Screen.getScreenHeight();
		int sh = Screen.getScreenWidth();
		if (0 == state)
		{
			g.fillColor = 0;
			g.drawMode = 1;
			g.fillRect(0, 0, sw, sh);
			g.setFont(1);
			g.drawImage(330, sw >> 1, sh >> 1, 3);
			return;
		}
		// The image screens: state 0 shows image 330, and states 1, 2 and 4 show image 331.
		if ((1 == state) || (2 == state) || (4 == state) || (4 == state))
		{
			g.fillColor = 0;
			g.drawMode = 1;
			g.fillRect(0, 0, sw, sh);
			g.setFont(1);
			g.drawImage(331, sw >> 1, sh >> 1, 3);
			return;
		}
		// Two message lines meet at the centre, and strings 58 and 59 are stacked at the bottom.
		if (3 == state)
		{
			g.drawMode = 1;
			g.fillColor = 0;
			g.fillRect(0, 0, sw, sh);
			g.setFont(6);
			g.drawString(Strings.getString(0), sw >> 1, sh >> 1, 33);
			g.drawString(Strings.getString(1), sw >> 1, sh >> 1, 17);
			g.drawString(Strings.getString(58), sw >> 1, sh - Graphics2.getFontHeight(6), 33);
			g.drawString(Strings.getString(59), sw >> 1, sh, 33);
			return;
		}
		if (5 == state)
		{
			g.drawMode = 1;
			g.fillColor = 0;
			g.fillRect(0, 0, sw, sh);
			g.setFont(6);
			g.drawString(Strings.getString(2), sw >> 1, sh >> 1, 33);
			g.drawString(Strings.getString(3), sw >> 1, sh >> 1, 17);
			g.drawString(Strings.getString(58), sw >> 1, sh - Graphics2.getFontHeight(6), 33);
			g.drawString(Strings.getString(59), sw >> 1, sh, 33);
			return;
		}
		// The selected row (frameCount) is drawn in font 6 and the others in GameMenu.fontSize.
		// Two 3x3 markers flank it, spaced by one fixed string's width, so they sit in the same
		// columns on every row.
		if (-1 == state)
		{
			g.fillColor = 0;
			g.drawMode = 3;
			g.fillRect(0, 0, sw, sh);
			g.color = GameMenu.titleColor;
			g.drawLine(0, MAIN_SCREEN_TOP, sw, MAIN_SCREEN_TOP);
			g.drawLine(0, MAIN_SCREEN_BOT, sw, MAIN_SCREEN_BOT);
			int space = Graphics2.getFontHeight(6);
			int baseY = 2 * space + (space >> 1);
			int lineH = Graphics2.getFontHeight(6);
			if (LANG_ES == Screen.frameCount)
			{
				g.setFont(GameMenu.fontSize);
				g.drawString(Images.languageNames[0], sw >> 1, MAIN_SCREEN_TOP + baseY, 3);
				g.setFont(6);
				int promptY = Graphics2.getFontHeight(GameMenu.fontSize) + 3;
				g.drawString(Images.languageNames[1], sw >> 1, MAIN_SCREEN_TOP + baseY + promptY, 3);
				g.setFont(GameMenu.fontSize);
				int selY = Graphics2.getFontHeight(GameMenu.fontSize)
						+ Graphics2.getFontHeight(GameMenu.fontSize) + 5;
				g.drawString(Images.languageNames[2], sw >> 1, MAIN_SCREEN_TOP + baseY + selY, 3);
				g.color = 16711680;
				g.fillColor = 16711680;
				g.drawMode = 1;
				g.fillRect((sw >> 1) + (Graphics2.getStringWidth(6, "PORTUGU\u00c3\u0160S") >> 1) + 4, MAIN_SCREEN_TOP + baseY + (lineH >> 1) + 5, 3, 3);
				g.fillRect((sw >> 1) - (Graphics2.getStringWidth(6, "PORTUGU\u00c3\u0160S") >> 1) - 6, MAIN_SCREEN_TOP + baseY + (lineH >> 1) + 5, 3, 3);
			}
			else if (LANG_PT == Screen.frameCount)
			{
				g.setFont(GameMenu.fontSize);
				g.drawString(Images.languageNames[0], sw >> 1, MAIN_SCREEN_TOP + baseY, 3);
				g.setFont(GameMenu.fontSize);
				int promptY = Graphics2.getFontHeight(GameMenu.fontSize) + 3;
				g.drawString(Images.languageNames[1], sw >> 1, MAIN_SCREEN_TOP + baseY + promptY, 3);
				g.setFont(6);
				int selY = Graphics2.getFontHeight(GameMenu.fontSize)
						+ Graphics2.getFontHeight(GameMenu.fontSize) + 5;
				g.drawString(Images.languageNames[2], sw >> 1, MAIN_SCREEN_TOP + baseY + selY, 3);
				g.color = 16711680;
				g.fillColor = 16711680;
				g.drawMode = 1;
				g.fillRect((sw >> 1) + (Graphics2.getStringWidth(6, "PORTUGU\u00c3\u0160S") >> 1) + 4, MAIN_SCREEN_TOP + baseY + 2 * (lineH >> 1) + 10, 3, 3);
				g.fillRect((sw >> 1) - (Graphics2.getStringWidth(6, "PORTUGU\u00c3\u0160S") >> 1) - 6, MAIN_SCREEN_TOP + baseY + 2 * (lineH >> 1) + 10, 3, 3);
			}
			else
			{
				g.setFont(6);
				g.drawString(Images.languageNames[0], sw >> 1, MAIN_SCREEN_TOP + baseY, 3);
				g.setFont(GameMenu.fontSize);
				int promptY = Graphics2.getFontHeight(GameMenu.fontSize) + 3;
				g.drawString(Images.languageNames[1], sw >> 1, MAIN_SCREEN_TOP + baseY + promptY, 3);
				g.setFont(GameMenu.fontSize);
				int selY = Graphics2.getFontHeight(GameMenu.fontSize)
						+ Graphics2.getFontHeight(GameMenu.fontSize) + 5;
				g.drawString(Images.languageNames[2], sw >> 1, MAIN_SCREEN_TOP + baseY + selY, 3);
				g.color = 16711680;
				g.fillColor = 16711680;
				g.drawMode = 1;
				g.fillRect((sw >> 1) + (Graphics2.getStringWidth(6, "PORTUGU\u00c3\u0160S") >> 1) + 4, MAIN_SCREEN_TOP + baseY - 2, 3, 3);
				g.fillRect((sw >> 1) - (Graphics2.getStringWidth(6, "PORTUGU\u00c3\u0160S") >> 1) - 6, MAIN_SCREEN_TOP + baseY - 2, 3, 3);
			}
			return;
		}
		if (6 == state)
		{
			g.fillColor = 0;
			g.drawMode = 3;
			g.fillRect(0, 0, sw, sh);
			g.color = GameMenu.titleColor;
			g.drawLine(0, MAIN_SCREEN_TOP, sw, MAIN_SCREEN_TOP);
			g.drawLine(0, MAIN_SCREEN_BOT, sw, MAIN_SCREEN_BOT);
			g.setFont(GameMenu.fontSize);
			g.drawString(Strings.getString(4), sw >> 1, MAIN_SCREEN_TOP + 5, 17);
			int space = Graphics2.getFontHeight(6);
			int baseY = 3 * space + (space >> 1);
			int lineH = Graphics2.getFontHeight(6);
			// confirmSelected true highlights string 8, false string 9, with markers placed as in
			// the picker.
			if (true == confirmSelected)
			{
				g.setFont(6);
				g.drawString(Strings.getString(8), sw >> 1, MAIN_SCREEN_TOP + baseY, 17);
				g.color = 16711680;
				g.fillColor = 16711680;
				g.drawMode = 1;
				g.fillRect((sw >> 1) + (Graphics2.getStringWidth(6, Strings.getString(8)) >> 1) + 4, MAIN_SCREEN_TOP + baseY + (lineH >> 1) - 2, 3, 3);
				g.fillRect((sw >> 1) - (Graphics2.getStringWidth(6, Strings.getString(8)) >> 1) - 6, MAIN_SCREEN_TOP + baseY + (lineH >> 1) - 2, 3, 3);
				g.setFont(GameMenu.fontSize);
				g.drawString(Strings.getString(9), sw >> 1, MAIN_SCREEN_TOP + baseY + Graphics2.getFontHeight(GameMenu.fontSize) + 2, 17);
			}
			else
			{
				g.setFont(GameMenu.fontSize);
				g.drawString(Strings.getString(8), sw >> 1, MAIN_SCREEN_TOP + baseY, 17);
				g.setFont(6);
				g.drawString(Strings.getString(9), sw >> 1, MAIN_SCREEN_TOP + baseY + Graphics2.getFontHeight(GameMenu.fontSize) + 2, 17);
				g.color = 16711680;
				g.fillColor = 16711680;
				g.drawMode = 1;
				g.fillRect((sw >> 1) + (Graphics2.getStringWidth(6, Strings.getString(9)) >> 1) + 4, MAIN_SCREEN_TOP + baseY + Graphics2.getFontHeight(GameMenu.fontSize) + (lineH >> 1), 3, 3);
				g.fillRect((sw >> 1) - (Graphics2.getStringWidth(6, Strings.getString(9)) >> 1) - 6, MAIN_SCREEN_TOP + baseY + Graphics2.getFontHeight(GameMenu.fontSize) + (lineH >> 1), 3, 3);
			}
			return;
		}
		// Intro order matters: background, then snow, then clearing below the bar so the bar hides
		// the scenery, then the bar at panelY and any medal.
		g.setFont(GameMenu.fontSize);
		g.drawMode = 3;
		g.fillColor = 0;
		g.fillRect(0, 0, sw, sh);
		drawBackground(g);
		layer.draw(g);
		g.fillColor = 16777215;
		g.clearRect(0, panelY + barHeight, sw, sh - panelY);
		g.drawImage(357, sw, panelY, 24);
		if (0 != medal) g.drawImage(352 + (medal - 1), sw >> 1, sh >> 1, 3);
		if (7 == state)
		{
			if (true == hintVisible)
			{
				g.setFont(6);
				if (0 == stepCount)
				{
					g.drawSubstring(Strings.getString(244), 0, 16, sw >> 1, (sh >> 1), 17);
					g.drawSubstring(Strings.getString(244), 16, Strings.getString(244).length() - 16, sw >> 1, (sh >> 1) + 8, 17);
				}
				else if (stepCount > 0)
				{
					g.drawString(Strings.getString(244 + stepCount), sw >> 1, sh >> 1, 17);
				}
			}
			g.setFont(6);
			return;
		}
		// Reached only in state 8.
		if (true == blinkOn)
		{
			g.setFont(GameMenu.fontSize);
			g.drawString(Strings.getString(249), sw >> 1, sh - 20, 3);
		}
	}

	public final void reset()
	{
		// Without the picker the locale comes from Screen.language; otherwise the picker sets it
		// on confirm.
		if (!Screen.showMenu) ResourceLoader.setLocale(Screen.language);
		layer = new Snowfall();
		// The bar's whole travel takes BAR_SILVER_AT ms, so it lands as medal 3 is reached: a
		// travel of 280 gives 280 * 100000 / 20000 = 1400.
		speed = (Screen.getScreenWidth() - Graphics2.getImageHeight(357)) * ACCEL_DIVISOR / BAR_SILVER_AT;
		spacing = 2880;
	}

	public final void start2()
	{
		instance = null;
	}

	public static final GameFlow getInstance()
	{
		if (null == instance) instance = new GameFlow();
		return instance;
	}
}
