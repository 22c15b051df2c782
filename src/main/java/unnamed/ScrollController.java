/*
 * Tracks a horizontal scroll offset and a fixed-point vector pushed by a constant force, and tells
 * a Snowfall which way the view moved. setup must run before step, because step writes to the
 * snowfall it stores. release drops the vectors, so methods that use them must not run afterwards.
 * Each step moves the vector by the force scaled by Game.delta, adds the elapsed time to scrollY
 * while dragging, and clamps scrollY to the content.
 */
package unnamed;

public final class ScrollController
{

	public int scrollY;
	private int maxScroll;
	private Vec2 scroller = new Vec2();
	private Vec2 target = new Vec2();
	private Vec2 snapshot = new Vec2();
	public int width;
	public int height;
	private int currentTime;
	private int previousTime;
	private int contentHeight;
	private int force;
	public boolean dragging = false;
	private Snowfall snowfall;

	public ScrollController()
	{
	}

	public final void release()
	{
		scroller = null;
		target = null;
		snapshot = null;
		snowfall = null;
	}

	public final void setup(Snowfall pSnowfall, int pViewHeight, int pBaseY, int pScrollAmount, int pMaxScrollY, int pCurrentTime, int pPreviousTime)
	{
		snowfall = pSnowfall;
		scrollY = 0;
		if(scrollY < 0)
			scrollY = 0;
		maxScroll = pMaxScrollY - pBaseY;
		scroller.x = FixedMath.intToFixed(scrollY);
		scroller.y = FixedMath.intToFixed(maxScroll);
		width = pViewHeight;
		height = pBaseY;
		contentHeight = pScrollAmount;
		setCurrentTime(pCurrentTime, pPreviousTime);
	}

	public final void setCurrentTime(int pCurrentTime, int pPreviousTime)
	{
		currentTime = pCurrentTime;
	}

	/**
	 * Stores the negated force in fixed point as target's y, so a positive argument drives
	 * scroller.y down; setDragging passes 66 or 0.
	 */
	public final void setForce(int pForce)
	{
		force = FixedMath.intToFixed(-pForce);
		target.y = force;
		target.x = 0;
	}

	public final int getTopY()
	{
		return FixedMath.fixedToInt(force);
	}

	public final void setDragging(boolean pDragging)
	{
		if(pDragging){
			setForce(66);
			return;
		} else{
			setForce(0);
			return;
		}
	}

	public final void endDrag(boolean flag)
	{
		dragging = false;
	}

	public final int getTop()
	{
		return scroller.getY();
	}

	public final int getBottom()
	{
		return scroller.getY() + height;
	}

	public final void step(int pCurrentTime, int pPreviousTime)
	{
		previousTime = currentTime;
		setCurrentTime(pCurrentTime, pPreviousTime);
		snapshot.x = target.x;
		snapshot.y = target.y;
		// Scales a copy of the force by Game.delta / 1000 so that movement per step follows frame
		// time; target itself is left unchanged.
		snapshot.scale(FixedMath.intToFixed(Game.delta) / 1000);
		scroller.add(snapshot);
		maxScroll = scroller.getY();
		int i = currentTime - previousTime;
		int j = scrollY;
		if(dragging)
			scrollY += i;
		if(scrollY < 0)
			scrollY = 0;
		// Clamps scrollY to 0..contentHeight - width: with contentHeight 300 and width 240, a
		// value of 100 becomes 60. If the content is narrower than width, the later check sets 0.
		if(scrollY + width > contentHeight)
			scrollY = contentHeight - width;
		if(scrollY < 0)
			scrollY = 0;
		else
		if(scrollY + width > contentHeight)
			scrollY = contentHeight - width;
		if(scroller.getY() < 0)
			scroller.y = 0;
		// A drop in scrollY sets the snowfall's movingRight flag and a rise sets movingLeft;
		// Snowfall clears both after its next drift.
		if((i = scrollY - j) < 0)
			snowfall.movingRight = true;
		if(i > 0)
			snowfall.movingLeft = true;
	}

	public final int toScreenX(int pCanvasY)
	{
		return pCanvasY - scrollY;
	}

	public final int toScreenY(int pLocalY)
	{
		return pLocalY - FixedMath.fixedToInt(scroller.y);
	}
}
