/*
 * Shows a scrolling list of Menu3 items with one selected entry, a loader animation beside it and
 * a quit dialog laid over the list. handleKey moves cursor and scrollTop and hands keys to the
 * selected item. paint draws only the visible slice, shifted by scrollTop rows. While the static
 * paused flag is set, keys and drawing go to the dialog, where confirming decides between saving
 * and shutting down or closing it. init must run before painting, since it sets rowHeight and
 * visibleCount.
 */
package unnamed;

public final class ListMenu extends Menu3
{
	/**
	 * cursor indexes items; scrollTop is the first item drawn, and visibleCount is how many are
	 * drawn from it.
	 */
	private int cursor = 0;
	private int scrollTop = 0;
	private int visibleCount = 0;
	/**
	 * Static, so an open dialog is shared by every instance; while it is set, up and down pick a
	 * dialog answer instead of moving the cursor.
	 */
	private static boolean paused = false;
	/**
	 * When true, the loader animation is drawn beside the selection and advanced each tick.
	 */
	public boolean audible = true;
	public static int rowHeight;

	/**
	 * Horizontal offset of the loader left of the selected item: width of string 13 in font 1,
	 * plus image 161's width, plus 5.
	 */
	private static final int titleY = Graphics2.getStringWidth(1, Strings.getString(13)) + Graphics2.getImageWidth(161) + 5;

	/**
	 * True when dialog option 8 is highlighted; -5 then saves and shuts down.
	 */
	private boolean confirming = false;

	public ListMenu(String text, int x, int y, int w, int h, int kind, Menu3 owner, boolean visible, boolean active, boolean loaded)
	{
		super(text, x, y, w, h, kind, owner, visible, active, loaded);
	}

	public ListMenu()
	{
	}

	public final void init()
	{
		rowHeight = Graphics2.getFontHeight(6) + 2;
		updateScroll();
	}

	public final void updateScroll()
	{
		if (items == null) return;
		if (items.length * rowHeight > height)
		{
			// One row is held back: height 100, rowHeight 14 and ten items (140) give (100 - 14) /
			// 14 = 6 rows. Each item also moves down by its own height, so calling this twice
			// moves them twice.
			visibleCount = (height - rowHeight) / rowHeight;
			int i = 0;
			while (i < items.length)
			{
				items[i].y += ((Menu3) items[i]).height;
				i++;
			}
		}
		else
		{
			visibleCount = items.length;
		}
	}

	public final boolean onSelect(int idx)
	{
		// Refused while the dialog is open; idx is unused, and the item always receives 0.
		if (paused) return false;
		items[cursor].onSelect(0);
		return true;
	}

	public final void paint(Graphics2 g)
	{
		if (items == null) return;
		if (true == audible)
		{
			int ox = g.clipX();
			int oy = g.clipY();
			int cw = g.clipWidth();
			int ch = g.clipHeight();
			// The clip is widened to a fixed 240 by 320 for the loader, then restored.
			g.setClip(0, 0, 240, 320);
			GameMenu.loader.drawPlain(g, ((Menu3) items[cursor]).x - titleY, items[cursor].y);
			g.setClip(ox, oy, cw, ch);
		}
		int k = scrollTop;
		while (k < scrollTop + visibleCount)
		{
			int sx;
			int sy;
			// Reading past the end of items ends the whole paint, dialog included, while an
			// exception inside one item's paint is dropped so later rows still draw.
			try
			{
				sx = ((Menu3) items[k]).x;
				// Rows move up by scrollTop whole item heights.
				sy = items[k].y - scrollTop * ((Menu3) items[k]).height;
			}
			catch (Exception e)
			{
				return;
			}
			g.translate(sx, sy);
			try
			{
				items[k].paint(g);
			}
			catch (Exception e)
			{
			}
			g.translate(-sx, -sy);
			k++;
		}
		if (paused) drawDialog(g);
	}

	private void drawDialog(Graphics2 g)
	{
		// Undoes the list's translation so the dialog is placed in screen coordinates; it is
		// restored at the end.
		int ox = g.originX();
		int oy = g.originY();
		g.translate(-ox, -oy);
		g.setClip(0, 0, Screen.getScreenHeight(), Screen.getScreenWidth());
		g.fillColor = 0;
		g.drawMode = 1;
		// A band GameMenu.textWidth tall starting at row GameMenu.labelX, with a line along each
		// edge.
		g.fillRect(0, GameMenu.labelX, Screen.getScreenHeight(), GameMenu.textWidth);
		g.color = 16711680;
		g.drawLine(0, GameMenu.labelX, Screen.getScreenHeight(), GameMenu.labelX);
		g.drawLine(0, GameMenu.labelX + GameMenu.textWidth, Screen.getScreenHeight(), GameMenu.labelX + GameMenu.textWidth);
		g.setFont(GameMenu.fontSize);
		g.drawString(Strings.getString(241), GameMenu.screenCenterX, GameMenu.labelX + Graphics2.getFontHeight(4) * 2, 3);
		if (true == confirming)
		{
			g.setFont(6);
			g.drawString(Strings.getString(8), GameMenu.screenCenterX, GameMenu.labelX + Graphics2.getFontHeight(4) * 4, 3);
			g.color = 16711680;
			g.fillColor = 16711680;
			g.drawMode = 1;
			g.fillRect(GameMenu.screenCenterX + (Graphics2.getStringWidth(6, Strings.getString(8)) >> 1) + 4, GameMenu.labelX + Graphics2.getFontHeight(4) * 4 - 2, 3, 3);
			g.fillRect(GameMenu.screenCenterX - (Graphics2.getStringWidth(6, Strings.getString(8)) >> 1) - 6, GameMenu.labelX + Graphics2.getFontHeight(4) * 4 - 2, 3, 3);
			g.setFont(GameMenu.fontSize);
			g.drawString(Strings.getString(9), GameMenu.screenCenterX, GameMenu.labelX + Graphics2.getFontHeight(4) * 5 + 3, 3);
		}
		else
		{
			g.setFont(GameMenu.fontSize);
			g.drawString(Strings.getString(8), GameMenu.screenCenterX, GameMenu.labelX + Graphics2.getFontHeight(4) * 4, 3);
			g.setFont(6);
			g.drawString(Strings.getString(9), GameMenu.screenCenterX, GameMenu.labelX + Graphics2.getFontHeight(4) * 5 + 3, 3);
			g.color = 16711680;
			g.fillColor = 16711680;
			g.drawMode = 1;
			g.fillRect(GameMenu.screenCenterX + (Graphics2.getStringWidth(6, Strings.getString(9)) >> 1) + 4, GameMenu.labelX + Graphics2.getFontHeight(4) * 5 + 1, 3, 3);
			g.fillRect(GameMenu.screenCenterX - (Graphics2.getStringWidth(6, Strings.getString(9)) >> 1) - 6, GameMenu.labelX + Graphics2.getFontHeight(4) * 5 + 1, 3, 3);
		}
		g.translate(ox, oy);
	}

	public final void reset(boolean bForActive)
	{
		if (false == bForActive)
		{
			// When deactivated, a paused GameMenu sends the cursor to item 2; otherwise the old
			// item is stopped and the cursor returns to the top.
			if (true == GameMenu.paused)
			{
				GameMenu.paused = false;
				cursor = 2;
			}
			else
			{
				items[cursor].stop();
				cursor = 0;
			}
		}
		items[cursor].reset(bForActive);
		GameMenu.loader.start((byte) 84);
	}

	public final boolean handleKey(int key, int action)
	{
		if (items == null) return false;
		int type = ((OptionItem) items[cursor]).actionId;
		// An item with actionId -2 opens the dialog on -5; if the dialog is already open, -5 falls
		// through to the confirm case below.
		if (type == -2 && key == -5)
		{
			if (!paused)
			{
				paused = true;
				return true;
			}
		}
		else if (items[cursor].skin == GameMenu.getInstance().screens[0]
				&& key == 0 && !paused)
		{
			paused = true;
			return true;
		}
		if (paused && key == 0)
		{
			paused = false;
			return true;
		}
		// The selected item sees the key first, even while the dialog is open.
		if (items[cursor].handleKey(key, action))
		{
			return true;
		}
		switch (key)
		{
			case -5:
				if (paused)
				{
					if (true == confirming)
					{
						SaveManager.saveState();
						Screen.shutdown();
					}
					else
					{
						paused = false;
					}
					return true;
				}
				break;
			case -2:
				if (paused)
				{
					confirming = false;
					return true;
				}
				items[cursor].stop();
				cursor++;
				if (cursor >= items.length) cursor = items.length - 1;
				items[cursor].reset(false);
				// Scrolls one row once the cursor passes the last visible row: visibleCount 6,
				// scrollTop 0 and cursor 5 to 6 give scrollTop 1.
				if (cursor >= scrollTop + visibleCount) scrollTop++;
				break;
			case -1:
				if (paused)
				{
					confirming = true;
					return true;
				}
				items[cursor].stop();
				cursor--;
				if (cursor < 0) cursor = 0;
				items[cursor].reset(false);
				if (cursor < scrollTop) scrollTop--;
				break;
			default:
				return false;
		}
		return true;
	}

	public final void onTick(int dt, int event)
	{
		if (true == audible) GameMenu.loader.advance(dt);
	}
}
