/*
 * Builds a menu item that slides in from the right, types out its text and shows an icon or the
 * loader animation under it, all driven by phase in onTick. Phase 0 slides x to 0, phase 2 waits
 * for the loader, phase 1 types, and phase 4 waits a second and retypes unless startAnimating was
 * called. Phases 5 and 6 grow the frame over two seconds and then return to typing. init must run
 * before start, since reset() uses the TextBlock that init creates.
 */
package unnamed;

public final class ScoreItem extends Menu3
{
	private boolean animationDone = false;
	private int barMax;
	private int displayedValue = 0;

	public int phase = 0;
	/**
	 * 325 when PlayerShip.kills was at least 5 at construction, else 320.
	 */
	public int iconId;
	public TextBlock detail;

	private int phaseTimer = 0;
	public boolean compact = false;

	public final void start()
	{
		super.start();
		enabled = true;
		reset(false);
	}

	public final void init()
	{
		// Frame height is getScreenWidth() minus GameMenu.panelWidth; compact items shorter than
		// four font-4 lines get five font-6 lines instead.
		height = Screen.getScreenWidth() - GameMenu.panelWidth;
		if ((true == compact) && height < Graphics2.getFontHeight(4) * 4) height = Graphics2.getFontHeight(6) * 5;
		Graphics2.loadImage(320);
		width -= Graphics2.getImageWidth(320);
		detail = new TextBlock();
		detail.x = 4;
		detail.y = 2;
		detail.text = text;
		detail.height = height;
		detail.width = width - (((2 * 8) + detail.x));
		detail.enabled = true;
		detail.wordWrap = true;
		detail.layout(false);
		// Scaled per 1000 ms: panelWidth 100 and image height 20 give barMax 40, so displayedValue
		// reaches 80 at the 2000 ms cap.
		barMax = (GameMenu.panelWidth - Graphics2.getImageHeight(264)) * 1000 / 2000;
		displayedValue = 0;
		parent = null;
	}

	public final void reset(boolean whichText)
	{
		phase = 0;
		phaseTimer = 0;
		// Starts a full screen width to the right, and phase 0 slides it in.
		x = Screen.getScreenHeight();
		y = 2;
		detail.reset();
	}

	public ScoreItem()
	{
		Graphics2.loadImage(320);
		if (PlayerShip.kills >= 5)
		{
			iconId = 325;
			return;
		}
		iconId = 320;
	}

	public ScoreItem(String text, int x, int y, int w, int h, int kind, Menu3 owner, boolean enabled, boolean active, boolean visible, int navId)
	{
		super(text, x, y, w, h, kind, owner, enabled, active, visible);
		activateAt = navId;
		Graphics2.loadImage(320);
		if (PlayerShip.kills >= 5)
		{
			iconId = 325;
			return;
		}
		iconId = 320;
	}

	public final void dispose()
	{
		if (detail != null) detail.dispose();
		detail = null;
		super.dispose();
	}

	public final void stop()
	{
		visible = false;
	}

	public final void refreshDetail()
	{
		detail.skipToEnd();
	}

	public final void paint(Graphics2 g)
	{
		int savedPalOffset = g.palOffset;
		// GameMenu.titleColor and palOffset are overridden for this draw and restored at the end.
		int panelColorSave = GameMenu.titleColor;
		g.palOffset = GameMenu.accentColor;
		if (PlayerShip.kills >= 5 || iconId == 325)
		{
			GameMenu.titleColor = 1427968;
		}
		g.setClip(0, 0, Screen.getScreenHeight(), Screen.getScreenWidth());
		g.fillColor = 0;
		g.clearRect(0, 0, Screen.getScreenHeight(), height);
		super.drawFrame(g, 0, 0, width - 1, height + displayedValue);
		g.translate(detail.x, detail.y);
		// Text is hidden while the frame grows in phase 5.
		if (phase != 5) detail.paint(g);
		g.translate(-detail.x, -detail.y);
		if (0 != phase)
		{
			if (2 == phase)
			{
				g.translate(-x, 0);
				GameMenu.loader.pushFrame(GameMenu.accentColor);
				GameMenu.loader.draw(g, width, height + 5);
				GameMenu.loader.popFrame();
				g.translate(x, 0);
			}
			else
			{
				if (PlayerShip.kills >= 5)
				{
					g.drawImage(325, width, height + 5, 36);
				}
				else
				{
					g.drawImage(iconId, width, height + 5, 36);
				}
			}
		}
		GameMenu.titleColor = panelColorSave;
		g.palOffset = savedPalOffset;
	}

	public final void onTick(int dt, int navId)
	{
		switch (phase)
		{
			case 0:
				GameMenu.loader.advance(dt);
				// Crosses the full width in 500 ms: dt 50 over 240 pixels gives (50 * 100 / 500) *
				// 240 / 100 = 24 pixels per tick, and a dt under 5 moves nothing.
				x -= (dt * 100 / 500) * Screen.getScreenHeight() / 100;
				if (x <= 0)
				{
					GameMenu.loader.startAnimation((byte) 85, false);
					// High-kill items skip waiting for the loader animation.
					if (PlayerShip.kills >= 5 || iconId == 325) phase = 1;
					else phase = 2;
					x = 0;
				}
				break;
			case 1:
				detail.typeChars(dt, navId);
				if (detail.lineDone) phase = 4;
				break;
			case 2:
				GameMenu.loader.advance(dt);
				if (!GameMenu.loader.isPlaying()) phase = 1;
				break;
			case 4:
				phaseTimer += dt;
				// Once animationDone is set the item stays in phase 4 instead of retyping.
				if (phaseTimer >= 1000)
				{
					if (false == animationDone)
					{
						phaseTimer = 0;
						phase = 1;
						detail.reset();
					}
				}
				break;
			case 5:
				phaseTimer += dt;
				// displayedValue grows linearly and is capped at 2000 ms; phase 6 then returns to
				// typing.
				if (phaseTimer > 2000)
				{
					phaseTimer = 2000;
					displayedValue = phaseTimer * barMax / 1000;
					phase = 6;
				}
				else
				{
					displayedValue = phaseTimer * barMax / 1000;
				}
				break;
			case 6:
				phase = 1;
				break;
		}
	}

	public final void startAnimating()
	{
		animationDone = true;
		phaseTimer = 0;
		phase = 5;
	}

	/**
	 * Clears the flag and the growth but leaves phase unchanged.
	 */
	public final void stopAnimating()
	{
		animationDone = false;
		displayedValue = 0;
	}
}
