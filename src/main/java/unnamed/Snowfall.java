/*
 * Animates 25 snowflakes over a fixed layer of 25 static images. Each drift moves the flakes down,
 * wrapping at height, and shifts them one pixel when a caller such as ScrollController has set
 * movingLeft or movingRight. Both flags are cleared after every drift. tick calls drift once
 * whenever the accumulated amount is positive, and draw paints both layers, using the storm flake
 * image while stormy is set.
 */
package unnamed;

public final class Snowfall
{

	public static final int SPEED[] = {
		3, 4, 5
	};
	public boolean movingLeft = false;
	public boolean movingRight = false;
	public boolean stormy = false;
	private final int width;
	private final int height;
	public int baseX[];
	public int baseY[];
	public int flakeX[];
	public int flakeY[];
	private int accumulator = 0;
	private boolean falling = true;

	public Snowfall()
	{
		// Covers at least a 240 by 320 area even on smaller screens.
		width = Math.max(Screen.getScreenHeight(), 240);
		height = Math.max(Screen.getScreenWidth(), 320);
		Graphics2.loadImage(214);
		Graphics2.loadImage(215);
		Graphics2.loadImage(213);
		baseX = new int[25];
		baseY = new int[25];
		flakeX = new int[25];
		flakeY = new int[25];
		for(int i = 0; i < 25; i++){
			// Java's % keeps the sign of the dividend, so starting positions range from -(width -
			// 1) to width - 1, and likewise for height.
			flakeX[i] = Game.random.nextInt() % width;
			flakeY[i] = Game.random.nextInt() % height;
		}

		for(int j = 0; j < 25; j++){
			baseX[j] = Game.random.nextInt() % width;
			baseY[j] = Game.random.nextInt() % height;
		}

	}

	public Snowfall(int pX, int pY, int pWidth, int pHeight, boolean pFalling)
	{
		Graphics2.loadImage(214);
		Graphics2.loadImage(215);
		Graphics2.loadImage(213);
		baseX = new int[25];
		baseY = new int[25];
		flakeX = new int[25];
		flakeY = new int[25];
		width = pWidth;
		height = pHeight;
		for(int i = 0; i < 25; i++){
			flakeX[i] = Game.random.nextInt() % pWidth + pX;
			flakeY[i] = Game.random.nextInt() % pHeight + pY;
		}

		for(int j = 0; j < 25; j++){
			baseX[j] = Game.random.nextInt() % pWidth + pX;
			baseY[j] = Game.random.nextInt() % pHeight + pY;
		}

		falling = pFalling;
	}

	public final void release()
	{
		baseX = null;
		baseY = null;
		flakeX = null;
		flakeY = null;
	}

	private void drift()
	{
		for(int i = 0; i < 25; i++){
			if(falling){
				if(stormy)
					flakeY[i] += 2 * SPEED[2];
				else
					flakeY[i] += SPEED[2];
				if(flakeY[i] > height)
					flakeY[i] -= height;
			}
			if(movingLeft){
				flakeX[i]--;
				if(flakeX[i] < 0)
					flakeX[i] += width;
			}
			if(movingRight){
				flakeX[i]++;
				if(flakeX[i] > width)
					flakeX[i] -= width;
			}
		}

		movingLeft = false;
		movingRight = false;
	}

	public final void tick(int pAmount)
	{
		accumulator += pAmount;
		// Any positive total triggers exactly one drift and resets the total, so a larger amount
		// does not move the flakes further.
		if(accumulator > 0){
			drift();
			accumulator = 0;
		}
	}

	private void drawFlakes(Graphics2 pGraphics)
	{
		pGraphics.color = 0xffffff;
		pGraphics.drawMode = 1;
		for(int i = 0; i < 25; i++){
			if(i < 25)
				pGraphics.drawImage(214, baseX[i], baseY[i], 20);
			if(stormy)
				pGraphics.drawImage(215, flakeX[i], flakeY[i], 20);
			else
				pGraphics.drawImage(213, flakeX[i], flakeY[i], 20);
		}

	}

	public final void draw(Graphics2 pGraphics)
	{
		drawFlakes(pGraphics);
	}

}
