/*
 * A panel for choosing one of 24 pages that slides in from the right. reset places it off screen
 * in mode 1, onTick moves it left to its resting x and sets mode 2, and only in mode 2 does it
 * paint the label, tier stars, neighbouring rows and arrows. handleKey steps pageIndex within 0 to
 * 23 and calls refreshLabel, which rebuilds the label and writes header and footer text to the
 * GameScreen item of screen 6. onSelect accepts only pages up to PlayerShip.levelCounter.
 */
package unnamed;

public final class PageSelectScreen extends Menu3 {
	private int mode = 0;
	private boolean blinkOn = true;
	private int lastKey = -1;
	private int pageIndex = 0;
	public StringBuffer label = new StringBuffer(25);
	public char[] labelChars = new char[25];
	private int labelLength;
	private static final int ROW_GAP = Graphics2.getImageHeight(291);
	private static final int ROW_HEIGHT = Graphics2.getImageHeight(308);
	private static final int HALF_ROW_OFFSET = (Graphics2.getImageHeight(308) - Graphics2.getImageHeight(275)) >> 1;

	public final void dispose() {
		this.labelChars = null;
		this.label.delete(0, this.label.length());
		this.label = null;
		super.dispose();
	}

	public PageSelectScreen(String name, int x, int y, int width, int height, int color, Menu3 parent,
							boolean visible, boolean disabled, boolean hidden, int offset) {
		super(name, x, y, width, height, color, parent, visible, disabled, hidden);

		this.activateAt = offset;
	}

	public final void start() {
		super.start();
		reset(false);
	}

	public final void paint(Graphics2 paramGraphics2) {
		// The draw calls below add this.x and this.y themselves, so the origin is shifted back
		// first; the closing translate must mirror this one.
		paramGraphics2.translate(-this.x, -this.y);
		paramGraphics2.setClip(0, 0, Screen.getScreenHeight(), Screen.getScreenWidth());
		paintPageGrid(paramGraphics2);
		paintNavArrows(paramGraphics2);
		paramGraphics2.translate(this.x, this.y);
	}

	private void paintPageGrid(Graphics2 paramGraphics2) {
		int tileWidth = Graphics2.getImageWidth(275);
		// The extra tile covers the remainder of the division, e.g. a width of 200 with 64-pixel
		// tiles gives 4 tiles spanning 256 pixels.
		int tileCount = this.width / Graphics2.getImageWidth(275) + 1;
		for (int col = 0; col < tileCount; col++) {
			paramGraphics2.drawImage(275, this.x + tileWidth * col, this.y, 20);
		}
		tileWidth = Graphics2.getImageWidth(271);
		tileCount = this.width / tileWidth + 1;
		int barOffset = (Graphics2.getImageHeight(275) - Graphics2.getImageHeight(271)) / 2;

		for (int col = 0; col < tileCount; col++) {
			paramGraphics2.drawImage(271, this.x + tileWidth * col, this.y + barOffset, 20);
		}
		paramGraphics2.drawImage(270, this.x, this.y + barOffset, 20);

		int textOffset = (Graphics2.getImageHeight(275) - Graphics2.getFontHeight(6)) / 2;

		if (this.mode == 2) {
			paramGraphics2.translate(0, 0);
			int starWidth = Graphics2.getImageWidth(272);
			paramGraphics2.setFont(6);
			// Locked pages show string 255 instead of the label. Either text ends three star
			// widths plus 3 pixels left of the right edge.
			if (this.pageIndex > PlayerShip.levelCounter) {
				paramGraphics2.drawString(Strings.getString(255), Screen.getScreenHeight() - (Graphics2.getImageWidth(272) * 3 + 3),
					this.y + textOffset, 24);
			} else {
				paramGraphics2.drawChars(this.labelChars, 0, this.labelLength, Screen.getScreenHeight() - (starWidth * 3 + 3),
					this.y + textOffset, 24);
			}
			int starHeight = Graphics2.getImageHeight(272);
			barOffset = (Graphics2.getImageHeight(275) - Graphics2.getImageHeight(272)) / 2;
			paramGraphics2.drawImage(272, Screen.getScreenHeight() - (starWidth >> 1) - 2, this.y + barOffset + (starHeight >> 1), 3);

			paramGraphics2.drawImage(272, Screen.getScreenHeight() - starWidth * 1 - (starWidth >> 1) - 2, this.y + barOffset + (starHeight >> 1), 3);
			paramGraphics2.drawImage(272, Screen.getScreenHeight() - starWidth * 2 - (starWidth >> 1) - 2, this.y + barOffset + (starHeight >> 1), 3);
			// stageTiers is read at pageIndex + 1, so it needs at least 25 entries. Tier 2 draws
			// 305 in the left slot and 306 in the middle while the right slot keeps 272; only tier
			// 3 or more draws 307.
			if (PlayerShip.stageTiers[this.pageIndex + 1] > 0) {
				paramGraphics2.drawImage((PlayerShip.stageTiers[this.pageIndex + 1] > 2) ? 307 : 272,
					Screen.getScreenHeight() - (starWidth >> 1) - 2, this.y + barOffset + (starHeight >> 1), 3);
				paramGraphics2.drawImage((PlayerShip.stageTiers[this.pageIndex + 1] > 1) ? 306 : 272,
					Screen.getScreenHeight() - starWidth * 1 - (starWidth >> 1) - 2, this.y + barOffset + (starHeight >> 1), 3);
				paramGraphics2.drawImage((PlayerShip.stageTiers[this.pageIndex + 1] > 0) ? 305 : 272,
					Screen.getScreenHeight() - starWidth * 2 - (starWidth >> 1) - 2, this.y + barOffset + (starHeight >> 1), 3);
			}
			paramGraphics2.translate(0, 0);
		}
	}

	private void paintNavArrows(Graphics2 paramGraphics2) {
		int i = 3;
		if (this.mode == 2) {
			if (this.pageIndex != 0) {
				paramGraphics2.drawImage(291 + wrapPage(this.pageIndex - 1), this.x,
					this.y - HALF_ROW_OFFSET, 40);
			}
			paramGraphics2.drawImage(308 + wrapPage(this.pageIndex), this.x, this.y - HALF_ROW_OFFSET,
				24);

			// Draws up to two following pages and stops before page 24. Afterwards i is one past
			// the last row drawn, e.g. at pageIndex 22 one row is drawn, i stays 2, and the down
			// arrow goes below that row.
			for (i = 1; (i < 3) && (i + this.pageIndex != 24); i++) {
				paramGraphics2.drawImage(291 + wrapPage(this.pageIndex + i), this.x,
					this.y + ((i == 1) ? ROW_HEIGHT : (ROW_HEIGHT + ROW_GAP)) - HALF_ROW_OFFSET, 24);
			}
			if (GameMenu.titleColor == 1427968) {
				if (this.pageIndex != 0) {
					// lastKey 0 comes from key -1 and is cleared by onRelease, so the alternate
					// image shows only while that key is held.
					paramGraphics2.drawImage((this.lastKey != 0) ? 261 : 259,
						this.x - Graphics2.getImageWidth(255),
						this.y - (ROW_GAP + 2) - HALF_ROW_OFFSET - 3, 3);
				}
				if (this.pageIndex != 23) {
					paramGraphics2.drawImage((this.lastKey != 1) ? 260 : 258,
						this.x - Graphics2.getImageWidth(255),
						this.y + (ROW_HEIGHT + ROW_GAP * (i - 1)) + 2, 3);
				}
			} else {
				if (this.pageIndex != 0) {
					paramGraphics2.drawImage((this.lastKey != 0) ? 257 : 255,
						this.x - Graphics2.getImageWidth(255),
						this.y - (ROW_GAP + 2) - HALF_ROW_OFFSET - 3, 3);
				}
				if (this.pageIndex != 23)
					paramGraphics2
						.drawImage((this.lastKey != 1) ? 256 : 254, this.x - Graphics2.getImageWidth(255),
							this.y + (ROW_HEIGHT + ROW_GAP * (i - 1)) + 2, 3);
			}
		}
	}

	/**
	 * Folds pages 12 to 23 onto 0 to 11 so both halves share twelve images and strings, e.g. 15
	 * gives 3.
	 */
	private int wrapPage(int paramInt) {
		if (paramInt >= 12)
			return paramInt - 12;
		return paramInt;
	}

	public final void onTick(int paramInt1, int paramInt2) {
		switch (this.mode) {
			case 1:
				// The division truncates left to right: a tick value of 33 gives 3300 / 500 = 6,
				// then 6 times the screen value over 100. Tick values below 5 move nothing.
				this.x -= paramInt1 * 100 / 500 * Screen.getScreenHeight() / 100;
				if (Screen.getScreenHeight() - this.width >= this.x) {
					this.mode = 2;
					this.x = (Screen.getScreenHeight() - this.width);
					this.mode = 2;
				}
		}
	}

	public final boolean handleKey(int paramInt1, int paramInt2) {
		boolean bool = false;
		// Key -1 moves back and -2 moves forward, clamped at pages 0 and 23; any other code still
		// refreshes the label but returns false.
		switch (paramInt1) {
			case -1:
				this.lastKey = 0;
				if (this.pageIndex != 0)
					this.pageIndex -= 1;
				bool = true;
				break;
			case -2:
				this.lastKey = 1;
				if (this.pageIndex != 23) {
					this.pageIndex += 1;
				}
				bool = true;
			default:
		}
		refreshLabel();
		return bool;
	}

	public final boolean onSelect(int paramInt) {
		if (this.pageIndex <= PlayerShip.levelCounter) {
			PlayerShip.stage = this.pageIndex + 1;
			GameMenu.getInstance().popMenu();
			GameMenu.getInstance().openMenu(2);
			return true;
		}
		return false;
	}

	public final void onRelease(int paramInt1, int paramInt2) {
		this.lastKey = -1;
	}

	public final void reset(boolean paramBoolean) {
		// Starts at the right edge so onTick can slide it in. The resting x is the width of image
		// 308 plus a quarter of the width of image 276.
		this.x = Screen.getScreenHeight();
		this.y = (Screen.getScreenWidth() - ((GameMenu.panelWidth >> 1)
			+ (Graphics2.getImageHeight(275) >> 1)));
		this.width = (Screen.getScreenHeight() - (Graphics2.getImageWidth(308) + (Graphics2.getImageWidth(276) >> 2)));
		this.width -= 0;
		this.mode = 1;
		// Stage is one-based, so stage 1 opens page 0; stage must lie in 1 to 24.
		this.pageIndex = PlayerShip.stage - 1;
		refreshLabel();
	}

	private void refreshLabel() {
		this.label.delete(0, this.label.length());
		// E.g. page 14 uses string 259 with suffix 2, and page 2 uses string 259 with suffix 1.
		this.label.append(Strings.getString(257 + wrapPage(this.pageIndex)));
		this.blinkOn = (this.pageIndex < 12);
		if (this.blinkOn)
			this.label.append(" 1");
		else {
			this.label.append(" 2");
		}
		this.labelLength = this.label.length();
		// labelChars holds 25 chars, so the name plus its suffix must fit in 25. The header then
		// ends in, e.g., ": 5 / 24" on page 4, and the footer is string 273 plus the page's tier.
		this.label.getChars(0, this.labelLength, this.labelChars, 0);
		((GameScreen) GameMenu.getInstance().screens[6].items[0])
			.headerText = new String(new StringBuffer()
			.append(Strings.getString(326)).append(": ").append(this.pageIndex + 1).append(" / 24")
			.toString());
		((GameScreen) GameMenu.getInstance().screens[6].items[0])
			.footerText = Strings.getString(273 + PlayerShip.stageTiers[(this.pageIndex + 1)]);
		// Clearing the item text on pages past levelCounter matches onSelect refusing them.
		if (this.pageIndex > PlayerShip.levelCounter) {
			this.skin.title = null;
		} else
			this.skin.title = Strings.getString(6);
	}
}
