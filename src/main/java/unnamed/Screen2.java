/*
 * Abstract screen: subclasses must implement start2, pointer handling, reset and paint, while
 * tick, show and hide do nothing by default.
 */
package unnamed;

public abstract class Screen2
{

	public abstract void start2();

	public abstract void onPointerPressed(int x, int y);

	public abstract void onPointerDragged(int x, int y);

	public abstract void reset();

	public abstract void paint(Graphics2 graphics);

	public void onTick(int pTimeOffset)
	{
	}

	public void onShow()
	{
	}

	public void onHide()
	{
	}
}
