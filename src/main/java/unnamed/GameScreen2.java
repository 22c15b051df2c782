/*
 * Runs one stage of play as a frame-by-frame state machine: onTick advances the value in state
 * (with a sub-step in phase), paint draws the picture for that state, and onPointerPressed and
 * onPointerDragged pass keys to the hero and to the pause, quit and game-over menus. State 1 calls
 * startLevel, after which stepLoad builds the Level and loads sprite groups and images over
 * several frames, then hands over to a banner or curtain intro before play in state 5. Stage
 * clear, death and game over go through finishStage and leave, which record results, release the
 * pools and camera built in reset, and queue the menu screen. reset must run before a stage loads,
 * because stepLoad uses the static field and play uses the layers. Static helpers at the end
 * compute a health colour and test box overlap, including a swept test for moving projectiles.
 */
package unnamed;

/**
 * Core gameplay screen that coordinates level flow, rendering, and player interaction for each stage.
 */
public final class GameScreen2 extends Screen2
{
    
    /** Sprite ids of the stage banner, indexed by difficulty. */
    private static final int bannerIds[] =    { 390, 392 };
    /** Sprite ids drawn behind the stage banner, indexed by difficulty. */
    private static final int altBannerIds[] = { 389, 391 };
    
    /** String ids of the pause-menu items. */
    private static final int  menuIconIds[] =    { 224, 28, 31, 14, 11, 240 };
    
    /**
     * Shared scrolling backdrop. It is built in stepLoad at the level's width and one screen of
     * height, or at screen size by the finale. It is ticked in the intro, play and stage-clear
     * states, drawn through drawBackground, passed to field.setup, and released in leave.
     */
    public static Snowfall background;
    
    /**
     * The scroll controller that manages the camera position and scrolling behavior within the level.
     */
    public static ScrollController field = null;
    
    /** The level being played. Created in {@link #stepLoad} and released in {@link #leave}. */
    public Level player;
    
    /**
     * Sprite pools created once in reset with capacities 40, 20, 36 and 20 and handed to the hero
     * through setLayers. During play they are ticked and painted in this order, and the effect
     * layer is ticked only while scrolling is set. leave releases them and sets them to null, so
     * reset must run again before the next stage plays.
     */
    public SpritePool topLayer = null;
    public SpritePool bottomLayer = null;
    public SpritePool sideLayer = null;
    public SpritePool effectLayer = null;
    
    /**
     * Panel for the second page of the pause screen. onTick creates it the first time subState is
     * 1, and start2 disposes it.
     */
    private CheatPanel menuPanel;
    
    /**
     * Pause-screen page: 0 draws the item list and 1 shows menuPanel. Choosing item 3 sets it to
     * 1, and key -7 or 0 on that page sets it back to 0 with item 3 selected.
     */
    private int				subState	=	0;
    
    /**
     * Highlighted item: 0 to 5 in the pause list, 0 or 1 in the quit and game-over prompts. Key -2
     * moves down and -1 moves up, each stopping at the menu's ends. Entering a quit prompt
     * preselects 1.
     */
    private int				selection	=	0;
    
    /**
     * Same value as getScreenWidth below; used to centre the pause-list text.
     */
    private static final int screenWidth = Screen.getScreenHeight();
    
    /** Height of the pause-menu box. */
    private static final int listHeight = Graphics2.getFontHeight( 6)*12;
    
    /** Top of the pause-menu box, centred vertically. */
    private static final int listTop = (Screen.getScreenWidth()>>1) - (listHeight>>1);
    
    // 1 init, 2 load, 3 stage banner, 4 slide in, 5 play, 6 stage clear, 7 death,
    // 8 boss intro, 9 game over, 10 pause, 11/12 quit prompts, 13 finale
    private int				state		=	1;
    
    /**
     * Cleared by pauseBoard and set by resumeBoard. During play it chooses between ticking the
     * effect layer and refreshing objects, or updating the level's selection and effects.
     * startEffect refuses to start while it is false.
     */
    private boolean			scrolling	=	true;
    
    /**
     * Track last passed to playTrack, or -1 for none. onHide restarts it unless a pause or quit
     * prompt is showing, and game over sets it to -1 once its text band is fully open.
     */
    private int				musicMode	=	-1;
    
    /**
     * Sub-step inside the current state. Most transitions into a new state reset it to 0, and both
     * onTick and paint branch on it.
     */
    private int				phase		=	0;
    
    /** Countdown used by the boss intro and the finale. */
    private	int				count		=	0;
    
    /**
     * Set when the second part of the boss warning begins. It is cleared once the special entity's
     * image is loaded or its sprite groups report loaded, so loadGroups is retried each frame
     * until it returns true.
     */
    private boolean			hasTarget	=	true;
    
    /**
     * Milliseconds left before blinkOn flips. During the boss warning it is reloaded with 100
     * whenever it drops below zero.
     */
    private int				blinkTimer	=	0;
    
    /**
     * Whether the boss warning text is drawn this frame.
     */
    private boolean			blinkOn		=	false;
    
    /**
     * Height of image 388, read in stepLoad. The banner band opens until dropOffset reaches this
     * value, and curtainSprite is this tall.
     */
    private int				bannerHeight	=	0;
    
    /** Height of the horizontal curtain opening. */
    private int				dropOffset	=	0;
    
    /** Width of the vertical curtain opening. */
    private int				slideOffset	=	0;
    
    /** Diameter of the death circle. */
    private int				progress	=	0;
    
    /**
     * Screen position of the centre of the growing circle. It is converted from level coordinates
     * with field.toScreenX and toScreenY once, when death or game over begins, and then kept
     * fixed.
     */
    private int				offsetX		=	0;
    
    private int				offsetY		=	0;
    
    /**
     * Horizontal position of the tiled strip in the stage banner. Banner phase 1 moves it from
     * stripWidth down towards 0.
     */
    private int				stripX		=	Screen.getScreenHeight();
    
    /**
     * Millisecond counter shared by several sequences. It counts up in the banner and counts down
     * in stage clear, game over and the finale.
     */
    private int				timer		=	0;
    
    /**
     * Number of tiles in the banner strip. stripWidth is this many widths of image 388, and paint
     * draws maxTurns + 2 copies (17 with the value 15), stepping one image width left from stripX
     * each time.
     */
    private int				maxTurns	=	15;
    
    /**
     * Width of the whole strip, recomputed on every frame of banner phase 0.
     */
    private int				stripWidth	=	0;
    
    /**
     * Strip sliding under the banner. It is created once in stepLoad when the banner intro is
     * chosen and released when the banner closes.
     */
    private Snowfall		curtainSprite		=	null;
    
    /**
     * Ship flown in the finale; created in finale phase 2 and drawn with images 197 and 198.
     */
    private ShipBase boss	=	null;
    
    /**
     * Message shown during the finale. It is created when the ship comes into view and released
     * before the hero flies out.
     */
    private ScoreItem		messageBox	=	null;
    
    /**
     * True while a stage is loading. reset and startLevel set it, the last loading step clears it,
     * and the loading screen is painted only while it holds.
     */
    private boolean			dirty		=	false;
    
    /**
     * Current step of stepLoad, -1 until startLevel sets 0. Steps 3 and 4 are never run, because
     * step 2 jumps straight to 5.
     */
    private int				loadStep	=	-1;
    
    /**
     * Index into the LayoutConstants tables for the stage shown, taken from PlayerShip.stage.
     */
    private int				levelIndex;
    
    /**
     * X position of the image bouncing under the loading text; paint moves it 5 pixels per frame.
     */
    private int				scrollX		=	Screen.getScreenHeight()>>1;
    
    /**
     * Flips when the image's edge passes either end of the loading text.
     */
    private int				scrollDir	=	0; //0 = right, 1 = left
    
    /**
     * Two moving animations used by effect modes 1 to 3. startEffect creates them lazily and
     * start2 releases them.
     */
    private Scroller scrollers[] = null;
    /**
     * Pool of 7 sprites spawned by the screen-wide effect. reset creates it, startEffect resets
     * it, and leave and start2 release it.
     */
    private SpritePool effects = null;
    /**
     * True while an effect runs. updateEffects clears it once the effect's sprites are gone.
     */
    private boolean effectsActive = false; 
    /**
     * Counts down from 6 to 0, one step per updateEffects call. drawPlaying paints a white frame
     * when it reads 4 and again when it reads 1, giving two flashes.
     */
    private int effectTimer = 0;
    /**
     * Effect chosen by startEffect, cycling 1, 2, 3, 0. It is forced to 0 after five kills on
     * difficulty 3.
     */
    private int effectMode = 0;
    /**
     * Sprites spawned so far by effect mode 0, up to 7.
     */
    private int effectCounter = 0;
    /**
     * Sprites spawned by the left and right scroller. Each counter stops further spawning after
     * its first batch of three.
     */
    private int scrollLeft = 0;
    private int scrollRight = 0;
    
    /**
     * Top-left position of the stage backdrop image, set by computeOffsets.
     */
    private int				backdropX;
    
    private int				backdropY;
    
    /**
     * Singleton kept by getInstance and dropped by start2.
     */
    private static GameScreen2 instance;
    
    /**
     * This screen's width is Screen's height and its height is Screen's width. Throughout the
     * class, horizontal extents come from Screen.getScreenHeight and vertical ones from
     * Screen.getScreenWidth, both directly and through these two methods.
     */
    public static final int getScreenWidth(){return Screen.getScreenHeight();}
    public static final int getScreenHeight(){return Screen.getScreenWidth();}
    
    public final void reset() {
    	// Creates each pool and the scroll controller only if it is null, so repeated calls reuse
    	// what already exists. It also sets dirty so the loading screen shows. Call it before
    	// loading a stage, since stepLoad uses field and play uses the layers.
    	dirty = true;
    	if(topLayer == null) {
    		topLayer = new SpritePool(40,false);
    	}
    	if(bottomLayer == null) {
    		bottomLayer = new SpritePool(20,true);
    	}
    	if(effectLayer == null) {
    		effectLayer = new SpritePool(20,false);
    	}
    	if(sideLayer == null) {
    		sideLayer = new SpritePool(36,false);
    	}
    	if(effects == null) {
    		effects = new SpritePool(7,true);
    	}
    	// The hero receives the pools on every call, including pools recreated after leave.
    	Game.hero.setLayers(topLayer,bottomLayer,sideLayer,this);
    	
    	if(field==null) {
    		field = new ScrollController();
    	}
    }
    
    /**
     * Singleton accessor. Creates the instance on first call.
     */
    public static final Screen2 getInstance()
	{
		// start2 sets instance back to null, so the next call builds a new screen.
		if(instance == null)
			instance = new GameScreen2();
		return instance;
	}
    
	public final void start2()
	{
		// The effect pool is released here only when the scrollers exist; otherwise leave releases
		// it.
		if(scrollers != null)
		{
			scrollers[0].release();
			scrollers[0] = null;
			scrollers[1].release();
			scrollers[1] = null;
			scrollers = null;
			if(effects != null)
			{
				effects.release();
				effects = null;
			}
		}
		if(menuPanel != null)
		{
			menuPanel.dispose();
			menuPanel = null;
		}
		// Releases every loaded image and drops the singleton, so the next getInstance call starts
		// from a fresh object.
		Graphics2.releaseAll();
		instance = null;
	}
	
	public final void onShow()
	{
		// Clears held keys. A stage in play (state 5) is switched to the pause menu, whose tick
		// never updates the level, so play stays frozen until it is resumed.
		Game.hero.clearHeld();
		if(state == 5) state = 10;
	}
	
	public final void onHide()
	{
		// Restarts musicMode except while the pause menu (10) or a quit prompt (11 or 12) is
		// showing.
		if(state != 10 && 
		   state != 12 && 
		   state != 11)
			this.playTrack(musicMode);
	}
	
	public final void playTrack(final int track)
	{
		// Stores the track so onHide can restart it. Tracks 0 and 3 are played with false as the
		// second argument and every other track with true. For example, stage clear and death use
		// 0, game over uses 3, play uses 4 and the boss uses 2.
		musicMode = track;
		if(musicMode != 0 && musicMode != 3)
		{
			Game.audio.play(musicMode, true);
			return;
		}
		Game.audio.play(musicMode, false);
	}
	
	/** Places the level backdrop according to its alignment flags. */
	private void computeOffsets()
	{
		// Reads the backdrop size, then places it by flag bits; on each axis the first matching
		// bit wins. Horizontally 4 is left, 8 is right, 1 is centre, and no match means left.
		// Vertically 0x10 is top, 0x20 is bottom, 2 is centre, and no match means top. Example: a
		// 300-pixel-wide image with flag 1 on a 240-wide screen gets x = 120 - 150 = -30.
		final int w = Graphics2.getImageWidth(LayoutConstants.spriteIdsC[levelIndex]);
		final int h = Graphics2.getImageHeight(LayoutConstants.spriteIdsC[levelIndex]);
		int x = 0;
		if((4 & LayoutConstants.alignFlags[levelIndex]) != 0)
		{
			x = 0;
		}
		else if((8 & LayoutConstants.alignFlags[levelIndex]) != 0)
		{
			x = getScreenWidth() - w;
		}
		else if((1 & LayoutConstants.alignFlags[levelIndex]) != 0)
		{
			x = (getScreenWidth()>>1) - (w>>1);
		}
		int y = 0;
		if((0x10 & LayoutConstants.alignFlags[levelIndex]) != 0)
		{
			y = 0;
		}
		else if((0x20 & LayoutConstants.alignFlags[levelIndex]) != 0)
		{
			y = getScreenHeight() - h;
		}
		else if((2 & LayoutConstants.alignFlags[levelIndex]) != 0)
		{
			y = (getScreenHeight()>>1) - (h>>1);
		}
		backdropX = x;
		backdropY = y;
	}
	
	public final void startLevel(final int j)
	{
		// Arms the loader. From the next frame, onTick's state 2 calls stepLoad once per frame
		// starting at step 0.
		loadStep = 0;
		dirty = true;
		levelIndex = j;
		scrolling = true;
	}
	
	/** Runs one step of the level loading sequence. */
	private final void stepLoad()
	{
		// Each call does one step and returns, which spreads loading across frames. Steps 1 and 2
		// break without advancing until the Level or the sprite bank reports done, so they repeat
		// on later frames.
		switch(loadStep)
		{
			case 0:				
				player = new Level(this,levelIndex);
				loadStep++;
				return;
			case 1:
				// Level 25 is built with initStep; all other levels use loadNext.
				if(levelIndex == 25)
				{
					if(player.initStep())
					{
						loadStep++;
						return;
					}
					break;
				}
				if(player.loadNext())
				{
					loadStep++;
					return;
				}
				break;
			case 2:
			{							
				int c = player.flags;
				// Loads the sprite groups named by the level's flags, plus the 0x2000 group when
				// the shield is on.
				if(Game.hero.shieldEnabled) c |= 0x2000;
				if(Game.spriteBank.loadGroups(c))
				{
					loadStep = 5;
					return;
				}
				break;
			}
			case 5:
				// The background spans the level's width and one screen of height.
				background = new Snowfall(0,0,player.width,getScreenHeight(),true);
				player.sortObjects();
				loadStep++;
				return;
			case 6:
				Game.hero.startStage(player);
				loadStep++;
				return;
			case 7:
				loadStep++;
				return;
			case 8:
				loadStep++;
				return;
			case 9:
				Graphics2.loadImage(LayoutConstants.spriteIdsC[levelIndex]);
				computeOffsets();
				// Banner images are loaded only when difficulty is neither 2 nor 3, so the
				// two-entry banner arrays are read only in that case. The same test chooses the
				// intro in the last step.
				if(PlayerShip.getDifficulty() != 2 &&
				   PlayerShip.getDifficulty() != 3) {
					Graphics2.loadImage(388);
					bannerHeight = Graphics2.getImageHeight(388);
					Graphics2.loadImage(bannerIds[PlayerShip.getDifficulty()]);
					Graphics2.loadImage(altBannerIds[PlayerShip.getDifficulty()]);
				}
				// Binds the camera to the background, the screen size, the level size and the
				// hero's start position.
				field.setup(
						background, 
						getScreenWidth(), 
						getScreenHeight(), 
						player.width, 
						player.viewHeight, 
						Game.hero.getX(), 
						Game.hero.getY());
				System.gc();
				loadStep++;
				return;
			case 10:			
				// Image 451 is loaded after five kills and 447 before.
				if(PlayerShip.kills >= 5) Graphics2.loadImage(451);
				else				Graphics2.loadImage(447);
				Graphics2.loadImage(445);
				Graphics2.loadImage(449);	
				System.gc();
				loadStep++;
				return;
			case 11:
				System.gc();	
				// Last step: clears dirty so the loading screen stops drawing, then picks the
				// banner intro (state 3) or goes straight to the curtain slide (state 4).
				field.setForce(66);
				dirty = false;	
				if(PlayerShip.getDifficulty() != 2 &&
				   PlayerShip.getDifficulty() != 3) {
					dropOffset = 0;
					state = 3;
					phase = 0;
					if(curtainSprite == null) {
						// Created only once and reused; it sits bannerHeight/2 below the vertical
						// middle of the screen.
						curtainSprite = new Snowfall(0,(Screen.getScreenWidth()>>1)+(bannerHeight>>1),Screen.getScreenHeight(),bannerHeight,false);
					}
					// Releases the two bouncing-image sprites drawn by the loading screen.
					Graphics2.releaseImage(248);
					Graphics2.releaseImage(249);
					return;
				}
				slideOffset = 0;
				state = 4;
				phase = 0;
				return;
			default:
				loadStep++;
				break;
		}
	}
	
	public final void leave()
	{
		// Tears down everything a stage built, in this order: hero, level, camera, sprite bank,
		// pools, background, then the backdrop image. field ends up null, so callers that stay on
		// this screen call reset afterwards, as the retry paths in onPointerPressed do.
		Game.hero.stopAll();
		if(player != null)
		{
			player.release();
			player = null;
		}
		if(field != null)
		{
			field.release();
			field = null;
		}
		Game.spriteBank.releaseAllGroups();
		if(topLayer != null)
		{
			topLayer.release();
			topLayer = null;
		}
		if(bottomLayer != null)
		{
			bottomLayer.release();
			bottomLayer = null;
		}
		if(sideLayer != null)
		{
			sideLayer.release();
			sideLayer = null;
		}
		if(effectLayer != null)
		{
			effectLayer.release();
			effectLayer = null;
		}
		if(effects != null)
		{
			effects.release();
			effects = null;
		}
		if(background != null)
		{
			background.release();
			background = null;
		}
		System.gc();
		// levelIndex still names the stage just played, because finishStage changes only
		// PlayerShip.stage.
		Graphics2.releaseImage(LayoutConstants.spriteIdsC[levelIndex]);
		// State 1 starts the next stage or the finale on the following tick.
		state = 1;
	}
	
	/** Starts the death animation centred on the given level position. */
	public final void startDeath(final int x, final int y)
	{
		// Starts track 0 and the growing circle. onTick's state 7 ends the stage once the circle
		// is twice the screen height across.
		playTrack(0);
		state = 7;
		progress = 0;
		offsetX = field.toScreenX(x);
		offsetY = field.toScreenY(y);
	}
	
	public final void startGameOver()
	{
		// Resets the hero and saves before the game-over sequence starts at its first phase.
		Game.hero.reset();
		SaveManager.saveState();
		state = 9;
		phase = 0;
	}
	
	/** Records the results of the stage and advances to the next one. */
	public final void finishStage()
	{
		// The second entry of rateMedal's result is added to both hit counters and passed to
		// ScoreScreen together with the first. Example: finishing stage 3 raises stage to 4 and
		// levelCounter to at least 3.
		final int[] results = player.rateMedal();
		PlayerShip.hits += results[1];
		PlayerShip.sessionCount += results[1];
		ScoreScreen.setStats(Game.hero.deathCount, player.hitCount, player.enemyCount, player.finishedEffectCount, player.effectCount, results[1], results[0]);
		PlayerShip.stage++;
		// levelCounter ends up as the stage just finished, since stage has already been raised.
		if(PlayerShip.stage > PlayerShip.levelCounter)
		{
			PlayerShip.levelCounter = PlayerShip.stage - 1;
		}
		// After the last entry of LayoutConstants.spriteIdsB, play wraps to stage 1, not 0.
		if(PlayerShip.stage >= LayoutConstants.spriteIdsB.length)
		{
			PlayerShip.stage = 1;
		}
		Game.hero.restoreState();
		SaveManager.saveState();
	}
	
    /**
     * Called once per frame. Selects the appropriate state handler based on
     * the current {@link #state} field.
     *
     * @param ticks  passed on to the cheat panel while it is open
     */
	public final void onTick(final int ticks)
	{
		// Only state 10 uses ticks; every other state reads Game.delta directly.
		switch(state)
		{
			case 1:
				// With PlayerShip.enabled set and stage past 17, the finale (state 13) runs
				// instead of a level. The finale clears enabled before it returns to state 1.
				if(PlayerShip.enabled && (PlayerShip.stage > 17))
				{
					this.state = 13;
					this.phase = 0;
					return;
				}
				this.startLevel(PlayerShip.stage);
				Game.hero.updateDifficulty();
				this.state = 2;
				// Loads the title image shown on the loading screen when the stage has one. The
				// banner releases it in its first phase.
				if(LayoutConstants.spriteIdsA[levelIndex] != -1)
				{
					Graphics2.loadImage(LayoutConstants.spriteIdsA[levelIndex]);
					return;
				}
				break;
			case 2:
				this.stepLoad();
				return;
			case 3:
				if(phase == 0)
				{
					if(LayoutConstants.spriteIdsA[levelIndex] != -1) Graphics2.releaseImage(LayoutConstants.spriteIdsA[levelIndex]);
					// Phase 0 opens the band by 2 pixels per frame until it is bannerHeight tall,
					// then starts the slide timer.
					this.stripWidth = (maxTurns*Graphics2.getImageWidth(388));
					dropOffset += 2;
					if(dropOffset >= bannerHeight)
					{
						this.timer = 0;
						phase = 1;
						return;
					}
					break;
				}
				if(phase == 1)
				{
					if(timer > 2000)
					{
						phase = 2;
						timer = 0;
					}
					else
					{
						this.timer += Game.delta;
						// slide the strip across over two seconds
						final int factor = FixedMath.fixedDiv(FixedMath.intToFixed(this.timer), FixedMath.intToFixed(2000));
						final int percent = FixedMath.fixedMul(factor, FixedMath.intToFixed(100));
						// Example: 1000 ms into the slide, factor is 0.5, percent is 50 and stripX
						// is half of stripWidth; at 2000 ms stripX reaches 0.
						this.stripX = this.stripWidth - FixedMath.fixedToInt(percent)*this.stripWidth/100;
					}
					// The curtain strip keeps moving left throughout phases 1 to 3.
					curtainSprite.movingLeft = true;
					curtainSprite.tick(Game.delta);
					return;
				}
				if(phase == 2)
				{
					curtainSprite.movingLeft = true;
					curtainSprite.tick(Game.delta);
					if(this.timer > 2000)
					{
						phase = 3;						
						timer = 0;
						return;
					}
					this.timer += Game.delta;
					return;
				}
				if(phase == 3)
				{
					curtainSprite.movingLeft = true;
					curtainSprite.tick(Game.delta);
					
					// Phase 3 closes the band by 4 pixels per frame; key -6 or -5 also jumps
					// straight here. At -4 the banner images and the curtain are released, and the
					// slide intro begins.
					dropOffset-=4;
					if(dropOffset <= -4)
					{
						Graphics2.releaseImage(388);
						Graphics2.releaseImage(altBannerIds[PlayerShip.getDifficulty()]);
						Graphics2.releaseImage(bannerIds[PlayerShip.getDifficulty()]);
						curtainSprite.release();
						curtainSprite = null;
						slideOffset = 0;
						this.state = 4;
						phase = 0;			
						return;
					}
				}
				break;
			case 4:
				background.tick(Game.delta);
				// Updates the level once before the curtain starts opening.
				if(phase == 0)
				{
					player.updateFrame();
					phase = 1;
					return;
				}
				if(phase == 1)
				{
					// Opens the vertical curtain by 4 pixels per frame. When it covers the width
					// it is reset to 0, which drawSlideLines treats as nothing to draw.
					slideOffset+=4;
					if(slideOffset >= getScreenWidth())
					{
						phase = 2;
						slideOffset = 0;
						return;
					}
					break;
				}
				if(phase == 2)
				{
					Game.hero.updateFrame();
					// While the hero rises above the middle of the view, it is turned to move down
					// at 66. Once it moves down with its lower edge at player.startY, play begins
					// with track 4.
					if(Game.hero.getVelocityY() < 0 && (Game.hero.getY()-Game.hero.halfHeight) <
					   (field.getBottom()-(field.height>>1)))
					{
						Game.hero.setVelocityY(66);
						return;
					}
					if(Game.hero.getVelocityY() > 0 && (Game.hero.getY()+Game.hero.halfHeight) >= player.startY)
					{
						Game.hero.phase = 1;
						Game.hero.clearHeld();
						this.state = 5;
						Game.audio.stop();
						this.playTrack(4);
						return;
					}
				}
				break;
			case 5:
				// Order per frame: background, hero, running effect, camera following the hero,
				// end-of-level check, pools, then level.
				background.tick(Game.delta);
				Game.hero.updateFrame();
				if(effectsActive) updateEffects();
				field.step(
						Game.hero.getX(), 
						Game.hero.getY());	
				// level completed?
				if(field.getTop() == 0	
					&& !Game.hero.isDying())
				{
					// The stage ends when the camera is at the top, the hero is not dying and no
					// entities are left. slideOffset and dropOffset are then set to full size so
					// the stage-clear band starts fully open. If entities remain, the camera is
					// locked instead.
					if(player.countEntities() == 0)
					{
						Game.audio.stop();
						slideOffset = getScreenWidth();
						dropOffset = getScreenHeight();
						this.state = 6;
						phase = 0;
						return;
					}
					lockField(false);
				}
				topLayer.tick();			
				bottomLayer.tick();
				sideLayer.tick();
				player.updateFrame();
				if(scrolling)
				{
					effectLayer.tick();
					effectLayer.collectTouched(Game.hero);
					player.refreshObjects();
					return;
				}
				// With scrolling off, the level's selection (while active) and its effects are
				// updated instead of the effect layer.
				if(player.active) player.updateSelection();
				player.updateEffects();
				return;
			case 6:
				background.tick(Game.delta);
				Game.hero.updateFrame();
				player.updateFrame();
				if(phase == 0)
				{
					// Phase 0 locks the camera, stops the hero, starts track 0 and sets a 1500 ms
					// hold.
					lockField(false);
					Game.hero.setVelocityX(0);
					Game.hero.setVelocityY(0);
					this.playTrack(0);
					Game.hero.phase = 0;
					phase = 1;
					timer = 1500;
					return;
				}
				// Phase 1 steers each axis at 66 towards the level's centre column and the view's
				// middle row until both are within 20 pixels, then waits out timer before phase 2.
				if(phase == 1)
				{
					// move the hero to the centre of the view
					if(Math.abs(Game.hero.getX()-(player.width>>1)) <= 20 &&
					   Math.abs(Game.hero.getY()-(field.getTop()+(field.height>>1))) <= 20)
					{
						Game.hero.setVelocityX(0);
						Game.hero.setVelocityY(0);
						if(timer < 0)
						{
							timer = 0;	
							phase = 2;
							return;
						}
						timer -= Game.delta;	
						return;
					}
					if(Math.abs(Game.hero.getX()-(player.width>>1)) > 20)
					{
						if(Game.hero.getX() < (player.width>>1))
						{
							Game.hero.setVelocityX(66);
						}
						else
						{
							Game.hero.setVelocityX(-66);
						}
					}
					else
					{
						Game.hero.setVelocityX(0);
					}
					if(Math.abs(Game.hero.getY()-(field.getTop()+(field.height>>1))) > 20)
					{
						if(Game.hero.getY() < (field.getTop()+(field.height>>1)))
						{
							Game.hero.setVelocityY(66);
							return;
						}
						Game.hero.setVelocityY(-66);
						return;
					}
					Game.hero.setVelocityY(0);
					return;
				}
				if(phase == 2)
				{
					// Phase 2 narrows the band by 4 per frame to half the screen height, then
					// launches the hero upward at -264. Phase 3 waits until the hero leaves the
					// top of the screen.
					dropOffset-=4;
					if(dropOffset <= (getScreenHeight()>>1))
					{
						Game.hero.setVelocityY(-264);
						this.phase = 3;
						return;
					}
					break;
				}
				if(phase == 3)
				{
					if(field.toScreenY(Game.hero.getY()) < 0)
					{
						this.phase = 4;
						return;
					}
					break;
				}
				if(phase == 4)
				{
					// Phase 4 closes the band. At -4 the stage is recorded and torn down, and the
					// menu screen is queued with action 2.
					dropOffset-=4;
					if(dropOffset <= -4)
					{
						finishStage();
						leave();
						GameMenu.setNextAction(2);
						ScreenManager.getInstance().setPending(GameMenu.getInstance());
						this.state = 1;
						return;
					}
				}
				break;
			case 7:
				player.refreshObjects();
				// The circle's diameter grows by 10 per frame. Example: with a screen height of
				// 320 it ends after 65 frames, at 650 > 640, and the stage then ends the same way
				// as a clear.
				progress += 10;
				if(progress > getScreenHeight()*2)
				{
					finishStage();
					leave();
					GameMenu.setNextAction(2);
					ScreenManager.getInstance().setPending(GameMenu.getInstance());
					this.state = 1;
					return;
				}
				break;
			case 8:
				if(phase == 0)
				{
					// Boss intro: the band starts at full height and narrows by 2 per frame to
					// three quarters before the warning.
					this.dropOffset = Screen.getScreenWidth();
					phase = 1;
					return;
				}
				if(phase == 1)
				{
					dropOffset-=2;
					if(dropOffset <= 3*(Screen.getScreenWidth()>>2))
					{
						// The first part of the warning lasts 2000 ms, with the text blinking
						// every 100 ms.
						count = 2000;
						blinkTimer = 100;
						phase = 2;
						return;
					}
					break;
				}
				if(phase == 2)
				{
					// The hazards' sprite groups are released again every frame of the warning.
					Game.spriteBank.releaseGroups(0x200 | 0x1d020);
					if(blinkTimer < 0)
					{
						blinkOn = !blinkOn;
						blinkTimer = 100;
					}
					else blinkTimer -= Game.delta;
					if(count <= 0)
					{
						// The second part starts another 2000 ms with hasTarget set, so the boss
						// assets start loading.
						hasTarget = true;
						count = 2000;
						blinkTimer = 100;
						phase = 3;
					}
					else count -= Game.delta;
					return;
				}
				if(phase == 3)
				{
					if(hasTarget)
					{
						if(player.specialEntity.targetId == -1)
						{
							hasTarget = false;
							Graphics2.loadImage(player.specialEntity.imageId);
						}
						else if(Game.spriteBank.loadGroups(player.specialEntity.targetId))
							hasTarget = false;
					}
					if(blinkTimer < 0)
					{
						blinkOn = !blinkOn;
						blinkTimer = 100;
					}
					else blinkTimer -= Game.delta;
					if(count <= 0)
					{
						// When the countdown ends, images 303 and 304 are loaded, music stops and
						// the band widens by 4 per frame. At full height, play resumes with track
						// 2.
						Graphics2.loadImage(303);
						Graphics2.loadImage(304);						
						Game.audio.stop();
						phase = 4;
						return;
					}
					count -= Game.delta;
					return;
				}
				if(phase == 4)
				{
					dropOffset+=4;
					if(dropOffset >= Screen.getScreenWidth())
					{
						this.state = 5;
						resumeBoard();
						this.playTrack(2);
						return;
					}
				}
				break;
			case 9:
				if(phase == 0)
				{
					// Game-over phase 0 records the hero's screen position as the circle centre
					// and pauses the board.
					this.offsetX = field.toScreenX( Game.hero.getX());
					this.offsetY = field.toScreenY( Game.hero.getY());
					this.progress = 0;
					pauseBoard();
					phase = 1;					
					return;
				}
				if(phase == 1)
				{					
					// The circle grows by 14 per frame. Past 500 (36 frames), track 3 starts and
					// the band opens from a quarter of the field width after a 1500 ms hold.
					this.progress += 14;
					if(progress > 500)
					{						
						this.playTrack( 3);
						phase = 2;						
						this.dropOffset = (field.width>>2);						
						this.timer = 1500;
						return;
					}
					break;
				}
				if(phase == 2)
				{
					if(timer < 0)
					{
						this.dropOffset += 4;
						if(dropOffset > Screen.getScreenWidth())
						{
							// musicMode is cleared so onHide does not restart the game-over track.
							// Phase 3 waits for input in onPointerPressed.
							this.musicMode = -1;
							phase = 3;
							return;
						}
						break;
					}
					timer -= Game.delta;
					return;
				}
				if(phase == 3)
				{
					return;
				}
				break;
			case 10:
				switch(this.subState)
				{
					case 1:
						// Creates the panel on the first tick of the second page, loading images
						// 264 and 262, and ticks it on later frames.
						if(menuPanel != null)
						{
							menuPanel.onTick( ticks, 0);
							break;
						}
						Graphics2.loadImage(264);
						Graphics2.loadImage(262);
						menuPanel = new CheatPanel();
						CheatPanel.cheatEnabled = false;
						menuPanel.text = Strings.getString(228);
						menuPanel.ready = true;
						menuPanel.init();
						menuPanel.reset(false);
						break;
					default:
						break;
				}
				// The pause state never advances the level, hero or camera.
				return;
			case 13:
				if(phase == 0)
				{
					// Finale phase 0 sets up a screen-sized background and camera around the
					// stage's backdrop, with the hero placed 50 pixels below the bottom of the
					// screen.
					Graphics2.loadImage(197);
					Graphics2.loadImage(198);
					
					slideOffset = 0;
					levelIndex = PlayerShip.stage;
					Graphics2.loadImage(LayoutConstants.spriteIdsC[levelIndex]);
					computeOffsets();
					Game.hero.setX(getScreenWidth()>>1);
					Game.hero.setY(getScreenHeight()+50);
					background = new Snowfall(0,0,getScreenWidth(),getScreenHeight(),true);
					field.setup(background, getScreenWidth(), getScreenHeight(), getScreenWidth(), getScreenHeight(), Game.hero.getX(), Game.hero.getY());
					phase		=	1;
					return;
				}
				if(phase == 1)
				{
					// Retries the finale's sprite groups every frame until loadGroups returns
					// true.
					if(Game.spriteBank.loadGroups(0x80f | 0x20000))
					{
						phase = 2;
					}
					return;
				}
				if(phase == 2)
				{
					Game.hero.phase = 0;
					Game.hero.updateDifficulty();
					slideOffset += 4;
					if(slideOffset >= getScreenWidth())
					{
						// Once the curtain is open, the ship starts half its image height above
						// the top, moving down at 66 while the hero rises at 66.
						boss = new ShipBase(false);
						boss.setX(getScreenWidth()>>1);
						boss.setY(-(Graphics2.getImageHeight(197)>>1));
						boss.setVelocityX(0);
						boss.setVelocityY(66);
						
						Game.hero.setVelocityX(0);
						Game.hero.setVelocityY(-66);
						
						count = 250;
						
						phase = 3;
						return;
					}
					break;
				}
				if(phase == 3)
				{
					Game.hero.updateFrame();
					// Once the hero is above three quarters of the height it stops rising. It then
					// drifts left or right at 33, picking a new direction every 250 ms and turning
					// back if it passes a screen edge.
					if(Game.hero.getY() < getScreenHeight()-(getScreenHeight()>>2))
					{
						Game.hero.setVelocityY(0);
						
						if(count <= 0)
						{
							// drift left or right at random
							final int rnd2 = Math.abs((Game.random.nextInt()%2));
							if(rnd2 == 0)
							{
								Game.hero.setVelocityX(-33);
							}
							else
							{
								Game.hero.setVelocityX(33);
							}
							if(Game.hero.getX() > getScreenWidth()) { Game.hero.setVelocityX(-33); }
							if(Game.hero.getX() < 0) { Game.hero.setVelocityX(33); }
							count = 250;
						}
						else
						{
							count -= Game.delta;
						}
						boss.advance(Game.delta);
						// When the ship's top edge passes below field.getTop(), the ship stops and
						// the message appears. chooseTheme runs while kills reads 5, and kills is
						// restored afterwards.
						if(((boss.getY()-(Graphics2.getImageHeight(197)>>1)))>
						   (field.getTop()))
						{
							int oldK=PlayerShip.kills;
							PlayerShip.kills = 5;
							GameMenu.chooseTheme();
							messageBox = new ScoreItem();
							messageBox.text = Strings.getString(283);
							messageBox.init();
							messageBox.reset(false);
							timer = (int)System.currentTimeMillis();
							messageBox.start();
							boss.setVelocityY(0);
							Game.hero.setVelocityX(0);
							count = 2500;
							timer = 2500;
							PlayerShip.kills = oldK;
							phase = 4;
							return;
						}
					}
					break;
				}
				if(phase == 4)
				{
					Game.hero.updateFrame();
					boss.advance(Game.delta);
					// The ship sways around three quarters of the width. The hero chases it
					// sideways at 33 and rises at 66 until it is 50 pixels above the ship.
					if(boss.getX() < getScreenWidth()-(getScreenWidth()>>2))
					{
						boss.setVelocityX(33);
					}
					else 
					{
						boss.setVelocityX(-33);
					}
					
					if(Game.hero.getX() < boss.getX())
					{
						Game.hero.setVelocityX(33);
					}
					else
					{
						Game.hero.setVelocityX(-33);			
					}
										
					if(Game.hero.getY()+50 > boss.getY())
					{
						Game.hero.setVelocityY(-66);
					}
					else
					{
						Game.hero.setVelocityY(0);
					}
					
					// hero reached the ship or time ran out
					if(((Math.abs(boss.getX()-Game.hero.getX()) < 25) &&
					   (Math.abs(boss.getY()-Game.hero.getY()) < 50)) 
					   || (timer <=0))
					{
						// On contact or timeout both stop, kills becomes 5 and PlayerShip.enabled
						// is cleared, so state 1 loads a normal level next time. The message then
						// ticks until its phase is 4, and count adds 2500 ms before phase 5.
						boss.setVelocityX(0);
						boss.setVelocityY(0);
						
						Game.hero.setVelocityX(0);
						Game.hero.setVelocityY(0);
						
						PlayerShip.kills = 5;						
						Game.hero.updateDifficulty();		
						
						GameMenu.chooseTheme();						
						
						PlayerShip.enabled = false;
						if(messageBox.phase != 4)
						{
							messageBox.onTick(Game.delta,(int)(System.currentTimeMillis()-timer));
							return;
						}
						
						if(count <= 0)
						{	
							messageBox.stop();
							messageBox.text = null;
							messageBox = null;
							// The ship leaves to the right while the hero is moved back by rowX
							// for its speed level and starts descending.
							boss.setVelocityX(33);
							Game.hero.moveX(-LayoutConstants.rowX[PlayerShip.speedLevel],Game.delta);
							Game.hero.setVelocityY(66);
							phase = 5;	
							return;
						}					
						count -= Game.delta;	
						return;
					}
					timer -= Game.delta;					
					return;
				}
				if(phase == 5)
				{
					Game.hero.updateFrame();
					// Past the bottom edge minus 50, the hero stops descending and drifts as in
					// phase 3.
					if(Game.hero.getY()+50 > getScreenHeight())
					{						
						Game.hero.setVelocityY(0);
						
						if(count <= 0)
						{
							// nextInt() % 2 is -1, 0 or 1, so Math.abs maps even draws to 0 and
							// odd draws to 1.
							final int rnd2 = Math.abs((Game.random.nextInt()%2));
							if(rnd2 == 0)
							{
								Game.hero.setVelocityX(-33);
							}
							else
							{
								Game.hero.setVelocityX(33);
							}
							if(Game.hero.getX() > getScreenWidth()) { Game.hero.setVelocityX(-33); }
							if(Game.hero.getX() < 0) { Game.hero.setVelocityX(33); }
							count = 250;
						}
						else
						{
							count -= Game.delta;
						}
					}
					
					boss.advance(Game.delta);
					// Once the ship is a full image width past the right edge, the hero flies up
					// at 116 and phase 6 closes the curtain from full width.
					if(boss.getX() > getScreenWidth()+Graphics2.getImageWidth(197))
					{
						boss.setVelocityX(0);
						
						Game.hero.setVelocityX(0);
						Game.hero.setVelocityY(-116);
						phase = 6;
						slideOffset = getScreenWidth();
						return;
					}
					break;
				}
				if(phase == 6)
				{
					Game.hero.updateFrame();
					slideOffset -= 4;
					if(slideOffset <= -4)
					{
						// Releases all groups and images and returns to state 1. Because enabled
						// is now false, state 1 loads the current stage as a normal level.
						Game.spriteBank.releaseAllGroups();
						Graphics2.releaseAll();
						this.state = 1;
					}
				}
				break;
			default:
				break;
		}
	}
	
	/** Starts the boss intro. */
	public final void startBoss()
	{
		// Pauses the board, which locks the camera, and runs the boss intro from phase 0. Its last
		// phase calls resumeBoard.
		state = 8;
		phase = 0;
		pauseBoard();		
	}
	
	/**
	 * Stops the camera from following the hero and holds the level.
	 */
	public final void lockField(
		boolean dragx
	)
	{
		// Stops camera dragging, switches the level to its alternate update and sets the hero
		// flying. endDrag gets the inverse of dragx: the end-of-level check passes false and so
		// gives true, while pauseBoard passes true and so gives false.
		field.setDragging(false);
		player.useAltUpdate = true;
		Game.hero.setFlying(true);
		field.endDrag(!dragx);
	}
	
	/**
	 * Restores the hero to active gameplay after a section transition ends.
	 */
	public final void unlockField()
	{		
		// Reverses lockField; endDrag receives true here.
		field.setDragging(true);
		Game.hero.setFlying(false);
		player.useAltUpdate = false;
		field.endDrag(true);
	}
	
	/** Locks the field and stops board scrolling. */
	public final void pauseBoard()
	{
		lockField(true);
		scrolling = false;
	}	
	
	/** Unlocks the field and resumes board scrolling. */
	public final void resumeBoard()
	{		
		unlockField();
		scrolling = true;
	}
	
	public final int getBoardX()
	{
		// While dragging is off, the board's left edge is the camera's scrollY; while dragging is
		// on, the board starts at 0.
		if(!field.dragging) return field.scrollY;
		return 0;
	}
	
	public final int getBoardRightX()
	{
		// Matching right edge: scrollY plus the view width while dragging is off, otherwise the
		// level width.
		if(!field.dragging) return (field.scrollY+field.width);
		return player.width;
	}
	
	/** Starts the next screen-wide effect if none runs and the board scrolls; returns whether one started. */
	public final boolean startEffect()
	{
		// Example: after construction effectMode is 0, so the first effect is mode 1, followed by
		// 2, 3 and 0 in turn.
		if(effectsActive || !scrolling) return false;
		
		effectMode++;
		if(effectMode > 3) {
			effectMode = 0;
		}
		
		if(PlayerShip.kills >= 5
			&& PlayerShip.getDifficulty() == 3) {
			effectMode = 0;
		}		
		
		// effectTimer drives the two white flash frames. The counters are reset so each effect
		// spawns its sprites afresh.
		effectTimer = 6;
		effectsActive = true;
		effects.resetAll();		
		effectCounter = 0;
		scrollLeft = 0;
		scrollRight = 0;
		
		if(effects == null) {
			effects = new SpritePool(7);
		}
		if(scrollers == null) {
			scrollers = new Scroller[2];
			scrollers[0] = new Scroller();
			scrollers[1] = new Scroller();
		}
		
		// Mode 0 uses no scrollers. Mode 1 starts them at the left and right level edges at
		// mid-view, moving inward at 132 and down at 33. Mode 2 starts them at the quarter points
		// on the view's bottom, moving up and inward at 165. Mode 3 starts them at the edges one
		// hero height above the bottom, moving inward at 132 and up at 66.
		switch(effectMode) {
			default:
				break;
			case 1:
				scrollers[0].x = 0;
				scrollers[0].y = field.getTop()+(field.height>>1);
				scrollers[0].dx = 132;
				scrollers[0].dy = 33;
				scrollers[0].anim.startAnimation((byte)1,false);
				scrollers[1].x = player.width;
				scrollers[1].y = field.getTop()+(field.height>>1);
				scrollers[1].dx = -132;
				scrollers[1].dy = 33;
				scrollers[1].anim.startAnimation((byte)2,false);
				break;
			case 2:
				scrollers[0].x = player.width>>2;
				scrollers[0].y = field.getBottom();
				scrollers[0].dx = 165;
				scrollers[0].dy = -165;
				scrollers[0].anim.startAnimation((byte)6,false);
				
				scrollers[1].x = (3*player.width)>>2;
				scrollers[1].y = field.getBottom();
				scrollers[1].dx = -165;
				scrollers[1].dy = -165;
				scrollers[1].anim.startAnimation((byte)7,false);
				break;
			case 3:
				scrollers[0].x = 0;
				scrollers[0].y = field.getBottom()-(Game.hero.halfHeight*2);
				scrollers[0].dx = 132;
				scrollers[0].dy = -66;
				scrollers[0].anim.startAnimation((byte)64,false);
				
				scrollers[1].x = player.width;
				scrollers[1].y = field.getBottom()-(Game.hero.halfHeight*2);
				scrollers[1].dx = -132;
				scrollers[1].dy = -66;
				scrollers[1].anim.startAnimation((byte)65,false);
				break;
		}
		
		return true;
	}
	
	/** A moving animation used by the screen-wide effects. */
	private static final class Scroller
	{
		/**
		 * Position and velocity in level units. Velocity is per second, since update scales it by
		 * Game.delta / 1000.
		 */
		int x;
		int y;
		int dx;
		int dy;
		Animation anim;
		
		{
			// Instance initialisers run before any constructor body, so each Scroller has an
			// animation until release.
			if(this.anim == null) this.anim = new Animation();			
		}
		
		void update(
			final int ticks
		)
		{
			// Converts the velocity into a per-frame step in fixed point. Example: dx 132 with a
			// 50 ms delta adds about 6.6 to x before the sum is converted back to an integer.
			// Movement uses Game.delta; only the animation uses ticks.
			final int sX = FixedMath.intToFixed(dx);
			final int sY = FixedMath.intToFixed(dy);
			final int iX = FixedMath.fixedMul(sX,FixedMath.intToFixed(Game.delta)/1000);
			final int iY = FixedMath.fixedMul(sY,FixedMath.intToFixed(Game.delta)/1000);
			x = FixedMath.fixedToInt(FixedMath.intToFixed(x)+iX);
			y = FixedMath.fixedToInt(FixedMath.intToFixed(y)+iY);
			anim.advance(ticks);
		}
		
		void release()
		{
			this.anim = null;
		}
		
		void draw(
			final Graphics2 g
		)
		{
			// Draws at the screen position for its level coordinates, using the shared static
			// field.
			anim.drawPlain(g,field.toScreenX( x), field.toScreenY( y));
		}
	}
		
	public final void updateEffects()
	{
		// Counts the flash timer down to 0 and holds it there.
		if(effectTimer > 0) effectTimer--;

		switch(effectMode) {
			case 0:								
				// Mode 0 spreads sprites along the bottom of the view from its centre: one at the
				// centre, then pairs at ±10, ±30 and ±50 as effectCounter goes 1, 3, 5, 7. That is
				// seven sprites over four calls, the pool's size. The level is ticked only after
				// spawning is done.
				if(effectCounter < 7) {
					final int px = field.scrollY+(field.width>>1);
										
					if(effectCounter == 0) {
						final Unit unit = effects.allocateSprite( px,  field.getBottom(), 270, 175, Game.hero.spriteFrame, (byte)2);
						unit.useRotation = false;
						effectCounter++;
						break;
					}
					final Unit sR = effects.allocateSprite( px+(effectCounter*10),  field.getBottom(), 270, 175, Game.hero.spriteFrame, (byte)2);
					sR.useRotation = false;
					final Unit sL = effects.allocateSprite( px-(effectCounter*10),  field.getBottom(), 270, 175, Game.hero.spriteFrame, (byte)2);
					sL.useRotation = false;
					effectCounter+=2;
					break;
				}
				// Ends the effect once the pool has no active sprite.
				tickLevel();
				if(effects.countActive() == 0) {
					effectsActive = false;
				}
				break;
			case 1:
				{
					this.scrollers[0].update( Game.delta);
					this.scrollers[1].update( Game.delta);
					
					// When a scroller's animation runs in reverse and has not finished, the
					// scroller turns to climb at 264 with the next animation from animD or animE.
					if(scrollers[0].anim.isReversing() && !scrollers[0].anim.isFinished()) {
						scrollers[0].dy = -264;
						scrollers[0].anim.startAnimation(LayoutConstants.animD[0],false);
					}
					
					if(scrollers[1].anim.isReversing() && !scrollers[1].anim.isFinished()) {
						scrollers[1].dy = -264;
						scrollers[1].anim.startAnimation(LayoutConstants.animE[0],false);
					}
					
					// Past a quarter of the width, the left scroller reverses its animation when
					// it rests on frame 1 and drops one batch of three sprites: one 10 above it
					// and one 10 to each side. The right scroller does the same past three
					// quarters.
					if(scrollers[0].x > (this.player.width>>2)) {				
						
						if(scrollers[0].anim.frameIndex == 1 && !scrollers[0].anim.isPlaying()) {
							scrollers[0].anim.setReverse(true);
						}
						
						if(scrollLeft < 3) {
							final Unit unit = effects.allocateSprite(  scrollers[0].x,  scrollers[0].y-10, 270, 175, Game.hero.spriteFrame, (byte)2);
							unit.useRotation = false;
							final Unit sR = effects.allocateSprite(  scrollers[0].x+10,  scrollers[0].y, 270, 175, Game.hero.spriteFrame, (byte)2);
							sR.useRotation = false;
							final Unit sL = effects.allocateSprite(  scrollers[0].x-10,  scrollers[0].y, 270, 175, Game.hero.spriteFrame, (byte)2);
							sL.useRotation = false;
							scrollLeft+=3;
						}
					}				
					
					if(scrollers[1].x < this.player.width-(this.player.width>>2)) {				
						
						if(scrollers[1].anim.frameIndex == 2 && !scrollers[1].anim.isPlaying()) {
							scrollers[1].anim.setReverse(true);
						}
						
						if(scrollRight < 3) {
							final Unit unit = effects.allocateSprite(  scrollers[1].x,  scrollers[1].y-10, 270, 175, Game.hero.spriteFrame, (byte)2);
							unit.useRotation = false;
							final Unit sR = effects.allocateSprite(  scrollers[1].x+10,  scrollers[1].y, 270, 175, Game.hero.spriteFrame, (byte)2);
							sR.useRotation = false;
							final Unit sL = effects.allocateSprite(  scrollers[1].x-10,  scrollers[1].y, 270, 175, Game.hero.spriteFrame, (byte)2);
							sL.useRotation = false;
							scrollRight+=3;
						}
					}
					
					// The effect ends when both scrollers are above the view and all sprites are
					// gone.
					if(scrollers[0].y < field.getTop() &&
					   scrollers[1].y < field.getTop() &&							
					   effects.countActive() == 0
					   ) {
						effects.resetAll();
						effectsActive = false;
					}							
					
					tickLevel();
				}
				break;
			case 2:
				{
					this.scrollers[0].update( Game.delta);
					this.scrollers[1].update( Game.delta);
					
					if(scrollers[0].anim.isReversing() && !scrollers[0].anim.isFinished()) {
						// Mode 2 reverses horizontal direction instead of climbing, with
						// thresholds at three quarters and one quarter of the width. Its sprites
						// use allocate without a type argument.
						scrollers[0].dx = -scrollers[0].dx;
						scrollers[0].anim.startAnimation(LayoutConstants.animD[1],false);
					}
					
					if(scrollers[1].anim.isReversing() && !scrollers[1].anim.isFinished()) {
						scrollers[1].dx = -scrollers[1].dx;
						scrollers[1].anim.startAnimation(LayoutConstants.animE[1],false);
					}
					
					if(scrollers[0].x > (3*this.player.width)>>2) {				
						
						if(scrollers[0].anim.frameIndex == 6 && !scrollers[0].anim.isPlaying()) {
							scrollers[0].anim.setReverse(true);
						}
						
						if(scrollLeft < 3) {
							effects.allocate(  scrollers[0].x,  scrollers[0].y-10, 270, 175, Game.hero.spriteFrame);
							effects.allocate(  scrollers[0].x+10,  scrollers[0].y, 270, 175, Game.hero.spriteFrame);
							effects.allocate(  scrollers[0].x-10,  scrollers[0].y, 270, 175, Game.hero.spriteFrame);
							scrollLeft+=3;
						}
					}				
					
					if(scrollers[1].x < (this.player.width)>>2) {				
						
						if(scrollers[1].anim.frameIndex == 7 && !scrollers[1].anim.isPlaying()) {
							scrollers[1].anim.setReverse(true);
						}
						
						if(scrollRight < 3) {
							effects.allocate(  scrollers[1].x,  scrollers[1].y-10, 270, 175, Game.hero.spriteFrame);
							effects.allocate(  scrollers[1].x+10,  scrollers[1].y, 270, 175, Game.hero.spriteFrame);
							effects.allocate(  scrollers[1].x-10,  scrollers[1].y, 270, 175, Game.hero.spriteFrame);
							scrollRight+=3;
						}
					}
					
					if(scrollers[0].y < field.getTop() &&
					   scrollers[1].y < field.getTop() &&							
					   effects.countActive() == 0
					   ) {
						effects.resetAll();
						effectsActive = false;
					}
					
					tickLevel();
				}
				break;
			case 3:
				{
					this.scrollers[0].update( Game.delta);
					this.scrollers[1].update( Game.delta);
					
					if(scrollers[0].anim.isReversing() && !scrollers[0].anim.isFinished()) {
						// Mode 3 stops sideways motion and climbs at 198, and its sprites use type
						// 1 instead of 2.
						scrollers[0].dx = 0;
						scrollers[0].dy = -198;
						scrollers[0].anim.startAnimation((byte)66,false);
					}
					
					if(scrollers[1].anim.isReversing() && !scrollers[1].anim.isFinished()) {
						scrollers[1].dx = 0;
						scrollers[1].dy = -198;
						scrollers[1].anim.startAnimation((byte)66,false);
					}
					
					if(scrollers[0].x > (3*this.player.width)>>2) {				
						
						if(scrollers[0].anim.frameIndex == 64 && !scrollers[0].anim.isPlaying()) {
							scrollers[0].anim.setReverse(true);
							scrollers[0].dx = 0;
						}
						
						if(scrollLeft < 3) {
							effects.allocateSprite(  scrollers[0].x,  scrollers[0].y-10, 270, 175, Game.hero.spriteFrame, (byte)1);
							effects.allocateSprite(  scrollers[0].x+10,  scrollers[0].y, 270, 175, Game.hero.spriteFrame, (byte)1);
							effects.allocateSprite(  scrollers[0].x-10,  scrollers[0].y, 270, 175, Game.hero.spriteFrame, (byte)1);
							scrollLeft+=3;
						}
					}				
					
					if(scrollers[1].x < (this.player.width)>>2) {				
						
						if(scrollers[1].anim.frameIndex == 65 && !scrollers[1].anim.isPlaying()) {
							scrollers[1].anim.setReverse(true);
							scrollers[1].dx = 0;
						}
						
						if(scrollRight < 3) {
							effects.allocateSprite(  scrollers[1].x,  scrollers[1].y-10, 270, 175, Game.hero.spriteFrame, (byte)1);
							effects.allocateSprite(  scrollers[1].x+10,  scrollers[1].y, 270, 175, Game.hero.spriteFrame, (byte)1);
							effects.allocateSprite(  scrollers[1].x-10,  scrollers[1].y, 270, 175, Game.hero.spriteFrame, (byte)1);
							scrollRight+=3;
						}
					}
					
					if(scrollers[0].y < field.getTop() &&
					   scrollers[1].y < field.getTop() &&							
					   effects.countActive() == 0
					   ) {
						effects.resetAll();
						effectsActive = false;
					}
					
					tickLevel();
				}
				break;
			default:
				break;
		}
		
		// Ticks the pool after whichever mode ran.
		if(effects != null) effects.tick();
	}
	
	public final void tickLevel()
	{
		// Level step run by the effect modes: cancels the effect layer's visible sprites, updates
		// the tile map and moves projectiles.
		effectLayer.cancelVisible();
		player.tileMap.updateA();
		player.advanceProjectiles();
	}
	
	public final int getFlashColor()
	{
		// Colour for curtain edges and menu borders: green after five kills, red before.
		if(PlayerShip.kills >= 5)
			return 0xff00;
		return 0xff0000;
	}					
	
	/** Font id for menu text: 7 after five kills, else 4. */
	public final int getFlashSize()
	{
		if(PlayerShip.kills >= 5)
			return 7;
		return 4;
	}
	
	/** Draws the edges of the horizontal curtain opening. */
	private void drawDropLines(final Graphics2 g)
	{
		if(dropOffset > 1)
		{
			// Subtraction binds tighter than the shift, so the two lines sit dropOffset apart
			// around the middle. Example: a height of 320 and dropOffset 100 give rows 110 and
			// 209. Nothing is drawn at 1 or less.
			final int i = Screen.getScreenWidth()-dropOffset>>1;
			final int i1 = (Screen.getScreenWidth()+dropOffset>>1)-1;
			g.color = getFlashColor();
			g.drawLine(0,i,Screen.getScreenHeight(),i);
			g.drawLine(0,i1,Screen.getScreenHeight(),i1);
		}
	}
	
	/** Draws the edges of the vertical curtain opening. */
	private void drawSlideLines(final Graphics2 g)
	{
		if(slideOffset > 1)
		{
			g.color = getFlashColor();
			// Same as drawDropLines on the vertical axis: a width of 240 and slideOffset 80 give
			// columns 80 and 159.
			final int i = getScreenWidth()-slideOffset>>1;
			final int i1 = (getScreenWidth()+slideOffset>>1)-1;
			g.drawLine(i,0,i,getScreenHeight());
			g.drawLine(i1,0,i1,getScreenHeight());
		}
	}
	
	/** Maps a title sprite id to its variant for the current language. */
	private int localizeId(
		final int id
	)
	{
		// Only ids 393 to 395 have variants, and only when Screen.frameCount is 1 or 2; every
		// other id passes through unchanged.
		if(Screen.frameCount == 1) {
			if(id == 393) return 396;
			if(id == 394) return 397;
			if(id == 395) return 398;
		} else if(Screen.frameCount == 2) {
			if(id == 393) return 399;
			if(id == 394) return 400;
			if(id == 395) return 401;
		}
		
		return id;
	}
	
	/**
	 * Clears the screen and renders the current screen state.
	 */
	public final void paint(
			final Graphics2 g
			)
	{
		// Clears to black before each state draws, so states without a case show only black.
		g.color			= 0x000000;
		g.fillColor 	= 0x000000;
		g.drawMode	= 0x1;
		g.fillRect(0, 0,g.getWidth(), g.getHeight());

		switch(state)
		{
			case 2:
				// Loading screen, shown only while dirty. The image moves 5 pixels per paint and
				// turns back when its half width passes either end of the loading text.
				if(dirty)
				{
					g.setFont(1);
					g.drawString(Strings.getString(60),Screen.getScreenHeight()>>1,
							Screen.getScreenWidth()-Graphics2.getImageHeight(248)-2,33);
					g.setFont(0);
					if(scrollDir == 0)
					{
						scrollX+=5;
						g.drawImage(248,scrollX,Screen.getScreenWidth()-1,33);
					}
					else
					{
						scrollX-=5;
						g.drawImage(249,scrollX,Screen.getScreenWidth()-1,33);
					}
					if(scrollX +(Graphics2.getImageWidth(248)>>1) > (Screen.getScreenHeight()>>1)+
							(Graphics2.getStringWidth(0,Strings.getString(60))>>1)) scrollDir = 1;
					else if(scrollX -(Graphics2.getImageWidth(248)>>1) < (Screen.getScreenHeight()>>1)-
							(Graphics2.getStringWidth(0,Strings.getString(60))>>1)) scrollDir = 0;
					g.color = 0x6db7ff;
					g.setFont(5);
					// Stage names are strings from 61 indexed by stage. The two lines above the
					// bottom text come in pairs per stage starting at 86; for example, stage 3
					// draws strings 90 and 91.
					g.drawString(Strings.getString(61+levelIndex),Screen.getScreenHeight()>>1,2,17);
					final int sY = Screen.getScreenWidth()-Graphics2.getImageHeight(248)-Graphics2.getFontHeight(1)-6;
					final int fY = sY-(Graphics2.getFontHeight(5)*2)-4-(2+Graphics2.getFontHeight(5));
					if(LayoutConstants.spriteIdsA[levelIndex] != -1)
					{
						if(Screen.frameCount != 0)
						{
							g.drawImage(localizeId(LayoutConstants.spriteIdsA[levelIndex]),Screen.getScreenHeight()>>1,
									2+(Graphics2.getFontHeight(5))+(fY>>1),3);
						}
						else
						{
							g.drawImage(LayoutConstants.spriteIdsA[levelIndex],Screen.getScreenHeight()>>1,
									2+(Graphics2.getFontHeight(5))+(fY>>1),3);
						}
					}
					g.drawString(Strings.getString(87+(levelIndex-1)*2),Screen.getScreenHeight()>>1,sY,33);
					g.drawString(Strings.getString(86+(levelIndex-1)*2),Screen.getScreenHeight()>>1,sY-(Graphics2.getFontHeight(5))-1,33);
					return;
				}
				break;
			case 3:
				// Banner band, clipped to the dropOffset-tall strip around the middle. The tiled
				// strip is drawn only in phases 0 and 1.
				g.setClip(0, (Screen.getScreenWidth()>>1)-(dropOffset>>1),Screen.getScreenHeight(), dropOffset-1);
				if(phase == 0)
				{
					final int w = Graphics2.getImageWidth(388);
					for(int l = maxTurns+1;l >= 0;--l)
					{
						g.drawImage(388,
									(stripX-(l*w)),
									(Screen.getScreenWidth()>>1),6);
					}					
					g.drawImage(bannerIds[PlayerShip.getDifficulty()],0,
							(Screen.getScreenWidth()>>1)+(bannerHeight>>1),36);
				}
				else if(phase == 1)
				{
					final int w = Graphics2.getImageWidth(388);
					curtainSprite.draw(g);
					g.drawImage(altBannerIds[PlayerShip.getDifficulty()],Screen.getScreenHeight()>>1,(Screen.getScreenWidth()>>1),40);
					for(int l = maxTurns+1;l >= 0;--l)
					{
						g.drawImage(388,
									(stripX-(l*w)),
									(Screen.getScreenWidth()>>1),6);
					}					
					g.drawImage(bannerIds[PlayerShip.getDifficulty()],0,
							(Screen.getScreenWidth()>>1)+(bannerHeight>>1),36);
				}
				else if(phase == 2)
				{
					Graphics2.getImageWidth(388);
					curtainSprite.draw(g);
					g.drawImage(altBannerIds[PlayerShip.getDifficulty()],Screen.getScreenHeight()>>1,(Screen.getScreenWidth()>>1),40);
					g.drawImage(bannerIds[PlayerShip.getDifficulty()],0,
							(Screen.getScreenWidth()>>1)+(bannerHeight>>1),36);
				}
				else if(phase == 3)
				{
					Graphics2.getImageWidth(388);
					curtainSprite.draw(g);
					g.drawImage(altBannerIds[PlayerShip.getDifficulty()],Screen.getScreenHeight()>>1,(Screen.getScreenWidth()>>1),40);
					g.drawImage(bannerIds[PlayerShip.getDifficulty()],0,
							(Screen.getScreenWidth()>>1)+(bannerHeight>>1),36);
				}
				
				g.setClip(0,0,Screen.getScreenHeight(),Screen.getScreenWidth());
				g.setFont(6);
				// The footer string and band edges are drawn outside the clip.
				g.drawString(Strings.getString(5), 2,Screen.getScreenWidth()-2, 36);
				drawDropLines(g);
				return;
			case 4:
				drawBattleIntro(g);
				return;
			case 5:			
				// Draws the play view, then the special entity's health bar when it is visible,
				// then the selection and HUD.
				drawPlaying(g);
				if((player.specialEntity != null) && player.specialEntity.visible) player.specialEntity.drawHealthBar(g);
				if(player.active)
				{
					player.renderSelection(g);
					Game.hero.drawHud(g);
				}
				Game.hero.drawHud(g);
				return;
			case 6:
				// Stage clear: black bars above and below a dropOffset-tall band around the
				// middle, with the band edges and centred text.
				drawScene(g);
				g.fillColor = 0;
				g.fillRect(0, 0,Screen.getScreenHeight(), (Screen.getScreenWidth()>>1)-(dropOffset>>1));
				g.fillRect(0, (Screen.getScreenWidth()>>1)+(dropOffset>>1),Screen.getScreenHeight(), (Screen.getScreenWidth()>>1)-(dropOffset>>1));
				drawDropLines(g);
				
				g.setFont(1);
				g.drawString(Strings.getString(134),Screen.getScreenHeight()>>1,
				Screen.getScreenWidth()>>1,3);
				return;
			case 7:
				drawGameOver(g);
				g.setFont(1);
				g.drawString(Strings.getString(134),Screen.getScreenHeight()>>1,
				Screen.getScreenWidth()>>1,3);
				return;
			case 8:
				drawIntroFade(g);					
				// The boss intro text for phases 2 and 3 appears only while blinkOn is set.
				if(phase == 2)
				{
					g.setFont(3);
					// The text shows while blinkOn is set, so it blinks every 100 ms.
					if(blinkOn)
					{
						g.drawString(Strings.getString(281),Screen.getScreenHeight()>>1, Screen.getScreenWidth()>>1,3);
						return;
					}
					break;
				}
				if(phase == 3)
				{
					g.setFont(3);				
					if(blinkOn)
					{
						g.drawString(Strings.getString(282),Screen.getScreenHeight()>>1, Screen.getScreenWidth()>>1,3);					
						return;
					}
				}				
				break;
			case 9:
				// Game over: phase 0 shows the board, phase 1 adds the ring, phase 2 shows a white
				// screen with a black band of height dropOffset holding the text, and phase 3
				// shows the retry prompt with red markers beside the selected choice.
				switch(this.phase)
				{
					case 0:
						drawLevelSprite(g);
						drawBackground(g);
						player.paint(g);
						player.renderObjects(g);
						break;
					case 1:
						drawLevelSprite(g);
						drawBackground(g);
						player.paint(g);
						player.renderObjects(g);
						g.color = 0xffffff;
						g.fillColor = 0xffffff;
						g.drawMode = 1;
						g.drawArc(offsetX-(progress>>1),
								  offsetY-(progress>>1),
								  progress,
								  progress,
								  0,
								  360);
						break;
					case 2:
						g.color = 0xffffff;
						g.fillColor = 0xffffff;
						g.drawMode = 1;
						g.fillRect(0, 0, Screen.getScreenHeight(), Screen.getScreenWidth());
						g.setClip(0, (Screen.getScreenWidth()>>1)-(dropOffset>>1), Screen.getScreenHeight(),dropOffset);
						g.color = 0x000000;
						g.fillColor = 0x000000;
						g.drawMode = 1;
						g.fillRect(0, 0,g.getWidth(), g.getHeight());
						g.setFont(1);
						g.drawString(Strings.getString(135),Screen.getScreenHeight()>>1,Screen.getScreenWidth()>>1,3);
						g.setClip(0, 0, Screen.getScreenHeight(), Screen.getScreenWidth());	
						drawDropLines(g);
						break;
					case 3:
					{
						final int y = (Screen.getScreenWidth()>>1)-(Graphics2.getFontHeight( 4)*4);
						g.setFont(1);
						g.drawString(Strings.getString(11),Screen.getScreenHeight()>>1, y,17);	
						final int markHeight = Graphics2.getFontHeight( 6);
						// The selected entry uses font 6 with a 3x3 red square 4 pixels to the
						// right and 6 to the left of its text; the other entry uses getFlashSize.
						if(selection == 0)
						{
							final int y1 = y+(Graphics2.getFontHeight( 1)+3);
							g.setFont(6);
							g.drawString(Strings.getString(8),Screen.getScreenHeight()>>1, y1,17);
							
							g.color = 0xff0000;
							g.fillColor = 0xff0000;
							g.drawMode = 0x1;
							g.fillRect((Screen.getScreenHeight()>>1)+(Graphics2.getStringWidth( 6,Strings.getString(8))>>1)+4,
									y1+(markHeight>>1)-2,
									3,
									3);
							g.fillRect((Screen.getScreenHeight()>>1)-(Graphics2.getStringWidth( 6,Strings.getString(8))>>1)-6,
									y1+(markHeight>>1)-2,
									3,
									3);									
							
							final int y2 = y1+(Graphics2.getFontHeight( 4)+3);
							g.setFont(getFlashSize());
							g.drawString(Strings.getString(9),Screen.getScreenHeight()>>1, y2,17);
							break;
						}
						final int y1 = y+(Graphics2.getFontHeight(1)+3);
						g.setFont(getFlashSize());
						g.drawString(Strings.getString(8),Screen.getScreenHeight()>>1, y1,17);
						
						final int y2 = y1+(Graphics2.getFontHeight( 4)+3);
						g.setFont(6);
						g.drawString(Strings.getString(9),Screen.getScreenHeight()>>1, y2,17);
						
						g.color = 0xff0000;
						g.fillColor = 0xff0000;
						g.drawMode = 0x1;
						g.fillRect((Screen.getScreenHeight()>>1)+(Graphics2.getStringWidth( 6,Strings.getString(9))>>1)+4,
								y2+(markHeight>>1)-2,
								3,
								3);
						g.fillRect((Screen.getScreenHeight()>>1)-(Graphics2.getStringWidth( 6,Strings.getString(9))>>1)-6,
								y2+(markHeight>>1)-2,
								3,
								3);
						break;
					}
					default:
						break;
				}
				return;
			case 10:
				switch(this.subState)
				{
					case 0:
					{
						drawLevelSprite(g);
						drawBackground(g);
						player.paint(g);
						player.renderObjects(g);
						g.fillColor = 0x000000;
						g.drawMode = 1;
						// Pause list: a black box listHeight tall at listTop with coloured
						// borders, a title, then one row per item starting two rows below the top.
						// The text for items 1 and 2 depends on the fire and music settings.
						g.fillRect(0, listTop, Screen.getScreenHeight(), listHeight);
						g.color = getFlashColor();
						g.drawLine(0,listTop,Screen.getScreenHeight(),listTop);
						g.drawLine(0,listTop+listHeight,Screen.getScreenHeight(),listTop+listHeight);
						g.setFont(getFlashSize());
						g.drawString(Strings.getString(223),0+(screenWidth>>1),listTop+3,17);
						int iy = listTop+3+Graphics2.getFontHeight( 4)+3;
						final int markHeight = Graphics2.getFontHeight( 6);
						for(int c = 0; c < menuIconIds.length; c++)
						{
							iy += Graphics2.getFontHeight( 4)+3;
							if(c == selection)
							{										
								g.setFont(6);	
								final int halfWidth = Graphics2.getStringWidth(6,Strings.getString(menuIconIds[c]))>>1;
								// nudges the right marker for odd half widths
								final int odd = halfWidth%2;
								g.color = 0xff0000;
								g.fillColor = 0xff0000;
								g.drawMode = 0x1;
								// Example: a half width of 25 gives odd = 1, which places the
								// right marker at centre + 29.
								g.fillRect((Screen.getScreenHeight()>>1)+halfWidth+3+odd,
										iy+(markHeight>>1)-2,
										3,
										3);
								g.fillRect((Screen.getScreenHeight()>>1)-halfWidth-6,
										iy+(markHeight>>1)-2,
										3,
										3);	
							}
							else
							{
								g.setFont(getFlashSize());
							}
							if(c == 0) g.drawString(Strings.getString(224),0+(screenWidth>>1),iy,17);
							else if(c == 1)
							{
								// Item 1 shows string 27 when fire is held and 28 otherwise. Item
								// 2 picks one of three strings from AudioControl.musicEnabled and
								// musicOn.
								if(PlayerShip.isFireHeld())
									g.drawString(Strings.getString(27),0+(screenWidth>>1),iy,17);
								else g.drawString(Strings.getString(28),0+(screenWidth>>1),iy,17);
							}
							else if(c == 2)
							{
								if(AudioControl.musicEnabled)
									g.drawString(Strings.getString(29),0+(screenWidth>>1),iy,17);
								else if(Game.audio.musicOn)
									g.drawString(Strings.getString(30),0+(screenWidth>>1),iy,17);
								else g.drawString(Strings.getString(31),0+(screenWidth>>1),iy,17);
							}
							else if(c == 3) g.drawString(Strings.getString(14),0+(screenWidth>>1),iy,17);
							else if(c == 4) g.drawString(Strings.getString(11),0+(screenWidth>>1),iy,17);
							else if(c == 5) g.drawString(Strings.getString(240),0+(screenWidth>>1),iy,17);
							if( (player.specialEntity != null) && player.specialEntity.visible) player.specialEntity.drawHealthBar(g);
						}
						break;
					}
					case 1:
						if(menuPanel != null)
						{
							// Panel page, drawn with GameMenu's accent palette offset; the offset
							// is set back to -1 afterwards.
							g.palOffset = GameMenu.accentColor;
							menuPanel.paint(g);
							g.setFont(6);
							g.drawString(Strings.getString(14),Screen.getScreenHeight()>>1,3,17);
							Menu.paintSoftKeys(g, null, Strings.getString(10));
							g.palOffset = -1;
						}
						break;
					default:
						break;
				}
				return;
			case 11:
			case 12:
			{
				drawLevelSprite(g);
				drawBackground(g);
				player.paint(g);
				player.renderObjects(g);
				g.fillColor = 0x000000;
				g.drawMode = 1;
				// Quit prompts: the same box as the pause list with three text rows and two
				// choices. Both rows place their markers by the width of string 8.
				g.fillRect(0, listTop, Screen.getScreenHeight(), listHeight);
				g.color = getFlashColor();
				g.drawLine(0,listTop,Screen.getScreenHeight(),listTop);
				g.drawLine(0,listTop+listHeight,Screen.getScreenHeight(),listTop+listHeight);
				g.setFont(getFlashSize());
				
				g.drawString(Strings.getString(225),Screen.getScreenHeight()>>1,listTop+3,17);
				g.drawString(Strings.getString(226),Screen.getScreenHeight()>>1,listTop+3+(Graphics2.getFontHeight( 4)+3),17);
				g.drawString(Strings.getString(227),Screen.getScreenHeight()>>1,listTop+3+2*(Graphics2.getFontHeight( 4)+3),17);
				
				int iy = listTop+3+3*Graphics2.getFontHeight( 4)+3;
				final int markHeight = Graphics2.getFontHeight( 6);
				for(int c = 0; c < 2; c++)
				{
					iy += Graphics2.getFontHeight( 4)+3;
					if(c == selection)
					{										
						g.setFont(6);													
						g.color = 0xff0000;
						g.fillColor = 0xff0000;
						g.drawMode = 0x1;
						g.fillRect((Screen.getScreenHeight()>>1)+(Graphics2.getStringWidth(6, Strings.getString(8))>>1)+4,iy+(markHeight>>1)-2,3,3);
						g.fillRect((Screen.getScreenHeight()>>1)-(Graphics2.getStringWidth(6, Strings.getString(8))>>1)-6,iy+(markHeight>>1)-2,3,3);
					}
					else
					{
						g.setFont(getFlashSize());			
					}
					if(c == 0) g.drawString(Strings.getString(8),Screen.getScreenHeight()>>1,iy, 17);
					else if(c == 1) g.drawString(Strings.getString(9),Screen.getScreenHeight()>>1,iy, 17);
				}
				return;
			}
			case 13:
				// Finale drawing: nothing during setup, the loading text and bouncing image while
				// groups load, the message box over the scene in phase 4, and drawFinale
				// otherwise.
				if(phase == 0)
				{
					return;
				} 
				if(phase == 1)
				{
					g.setFont(1);
					g.drawString(Strings.getString(60),Screen.getScreenHeight()>>1,Screen.getScreenWidth()-Graphics2.getImageHeight(248)-2,33);
					g.setFont(0);
					if(scrollDir == 0)
					{
						scrollX+=5;
						g.drawImage(248,scrollX,Screen.getScreenWidth()-1,33);
					}
					else
					{
						scrollX-=5;
						g.drawImage(249,scrollX,Screen.getScreenWidth()-1,33);
					}
					if(scrollX +(Graphics2.getImageWidth(248)>>1) > (Screen.getScreenHeight()>>1)+
					(Graphics2.getStringWidth(0,Strings.getString(60))>>1))
					{
						scrollDir = 1;
						return;
					}
					if(scrollX -(Graphics2.getImageWidth(248)>>1) < (Screen.getScreenHeight()>>1)-
					(Graphics2.getStringWidth(0,Strings.getString(60))>>1))
					{
						scrollDir = 0;
						return;
					}
					break;
				}
				if(phase == 4)
				{
					drawFinale(g);
					g.translate(messageBox.x,messageBox.y);
					messageBox.paint(g);
					g.translate(-messageBox.x,-messageBox.y);
					return;
				}
				drawFinale(g);
				break;
			default:
				break;
		}
	}
	
	public final void drawBattleIntro(
		final Graphics2 g
	)
	{
		// Phase 1 fills the columns outside the slideOffset-wide middle band with black. Example:
		// a width of 240 and slideOffset 80 leave columns 80 to 159 visible.
		if(phase == 1)
		{	
			drawLevelSprite(g);
			drawBackground(g);
			player.paint(g);
			g.fillColor = 0x000000;
			g.fillRect(0,0,(getScreenWidth()>>1)-(slideOffset>>1),getScreenHeight());
			g.fillRect((getScreenWidth()>>1)+(slideOffset>>1),0,(Screen.getScreenHeight()>>1)-(slideOffset>>1),getScreenHeight());
			// The same fills are repeated under a clip set to the band, then the clip is reset to
			// the full screen.
			g.setClip((getScreenWidth()>>1)-(slideOffset>>1),0,(slideOffset),getScreenHeight());
			g.fillColor = 0x000000;
			g.fillRect(0,0,(getScreenWidth()>>1)-(slideOffset>>1),getScreenHeight());
			g.fillRect((getScreenWidth()>>1)+(slideOffset>>1),0,(getScreenWidth()>>1)-(slideOffset>>1),getScreenHeight());
			g.setClip(0,0,getScreenWidth(),getScreenHeight());
			drawSlideLines(g);
			return;
		}
		if(phase == 2)
		{
			drawLevelSprite(g);
			drawBackground(g);
			player.paint(g);
			Game.hero.draw(g);
		}
	}
	
	public final void drawScene(
		final Graphics2 g
	)
	{
		drawLevelSprite(g);
		drawBackground(g);
		player.paint(g);
		Game.hero.draw(g);
	}
	
	public final void drawPlaying(
		final Graphics2 g
	)
	{
		// flash the screen white while an effect runs
		if(effectsActive && effectTimer%3 == 1)
		{
			g.fillColor = 0xffffff;
			g.drawMode = 1;
			g.fillRect(0, 0,g.getWidth(), g.getHeight());
			return;
		}
		// Otherwise the layers are drawn back to front: backdrop, background, level, objects,
		// hero, the four pools, then the effect sprites and, outside mode 0, the scrollers.
		drawLevelSprite(g);
		drawBackground(g);
		player.paint(g);
		player.renderObjects(g);
		Game.hero.draw(g);
		topLayer.paint(g);
		bottomLayer.paint(g);
		sideLayer.paint(g);
		effectLayer.paint(g);
		if(effectsActive)
		{
			if(effectMode == 0){
				effects.paint(g);
				return;
			}
			effects.paint(g);
			for(int i = 0;i < scrollers.length;++i)
			{
				if(scrollers[i] != null) scrollers[i].draw(g);
			}
		}
	}
	
	public final void drawGameOver(
		final Graphics2 g
	)
	{
		drawLevelSprite(g);
		drawBackground(g);
		player.paint(g);
		player.renderObjects(g);
		Game.hero.draw(g);
		g.color = 0xffffff;
		g.fillColor = 0xffffff;
		g.drawMode = 1;
		g.setClip(0, 0, getScreenWidth(), getScreenHeight());
		// Ring of diameter progress centred on offsetX and offsetY, drawn with the clip reset to
		// the full screen.
		g.drawArc(offsetX-(progress>>1),
						  offsetY-(progress>>1),
						  progress,
						  progress,
						  0,
						  360);
	}
	
	public final void drawIntroFade(
		final Graphics2 g
	)
	{
		// Shows the scene only inside a dropOffset-tall band around the middle, then draws the
		// band's edges unclipped.
		g.setClip(0, (getScreenHeight()>>1)-(dropOffset>>1), getScreenWidth(),dropOffset);					
		drawLevelSprite(g);
		drawBackground(g);
		player.paint(g);			
		Game.hero.draw(g);
		g.setClip(0, 0, getScreenWidth(), getScreenHeight());
		drawDropLines(g);
	}
	
	public final void drawFinale(
		final Graphics2 g
	)
	{
		// Phases 2 and 6 draw the curtain over the scene, with the hero only in 6. Other phases
		// draw the hero and the ship's two images at the ship's position.
		switch(phase)
		{
			case 2:
				drawLevelSprite(g);
				drawBackground(g);
				g.fillColor = 0x000000;
				g.fillRect(0,0,(getScreenWidth()>>1)-(slideOffset>>1),getScreenHeight());
				g.fillRect((getScreenWidth()>>1)+(slideOffset>>1),0,(getScreenWidth()>>1)-(slideOffset>>1),getScreenHeight());
				g.setClip(0,0,getScreenWidth(),getScreenHeight());
				drawSlideLines(g);
				return;
			case 6:
				drawLevelSprite(g);
				drawBackground(g);
				Game.hero.draw(g);
				g.fillColor = 0x000000;
				g.fillRect(0,0,(getScreenWidth()>>1)-(slideOffset>>1),getScreenHeight());
				g.fillRect((getScreenWidth()>>1)+(slideOffset>>1),0,(getScreenWidth()>>1)-(slideOffset>>1),getScreenHeight());
				g.setClip(0,0,getScreenWidth(),getScreenHeight());
				drawSlideLines(g);
				return;
			default:
				drawLevelSprite(g);
				drawBackground(g);
				Game.hero.draw(g);
				g.drawImage(197, boss.getX(), boss.getY(),6);
				g.drawImage(198, boss.getX(), boss.getY(),10);
				return;
		}
	}
	
	public final void drawLevelSprite(
			final Graphics2 g
	)
	{		
		// Drawn with anchor 20 at backdropX and backdropY from computeOffsets.
		g.drawImage(LayoutConstants.spriteIdsC[levelIndex],backdropX,backdropY,20);												
	}
	
	private final void drawBackground(Graphics2 g) {
		background.draw(g);
	}
	
	/**
	 * Handles a key press for the current state.
	 *
	 * @param key  the key code to process
	 */
	public final void onPointerPressed(
		final int key,
		final int val
	)
	{ 
		// The hero receives every press except while the pause menu is showing.
		if(Game.hero != null && state != 10)
		{
			Game.hero.onKeyPressed(key,val);	
		}
		
		// In play, key -7 or 0 opens the pause menu.
		if(state == 5)
		{
			switch(key)
			{				
				case -7:
				case 0:
					state = 10;
					Game.audio.setMusic(true);
					break;
				default:
					break;
			}
			return;
		}
		if(state == 3)
		{
			// Key -6 or -5 skips the banner straight to its closing phase.
			if(key == -6 || key == -5)
			{
				phase = 3;
				return;
			}
		}
		else if(state == 9 && phase == 3)
		{
			switch(key)
			{
				case -5:			
					// Retry (0) tears down and rebuilds the pools and camera, then state 1 reloads
					// the stage. Choice 1 queues the menu screen with action 1.
					if(selection == 0)
					{
						selection = 0;
						leave();
						reset();
						state = 1;
						break;
					}
					if(selection == 1)
					{
						selection = 0;
						leave();
						GameMenu.setNextAction(1);
						ScreenManager.getInstance().setPending(GameMenu.getInstance());
					}
					break;
				case -2:
					if(selection != 1) selection++;
					break;
				case -1:
					if(selection != 0) selection--;
					break;
				default:
					break;
			}
			return;
		}
		else if(10 == state)
		{
			// The panel gets the key first; then -7 and -5 act on whichever page is shown.
			if(subState == 1
			&& menuPanel != null) menuPanel.handleKey(key,val);
			switch(key)
			{
				case -7:
				case -5:
					// On the panel page only -7 acts: it sets cheatEnabled and returns to the list
					// at item 3.
					if(subState == 1)
					{
						if(key != -7) break;
						CheatPanel.cheatEnabled = true;
						selection = 3;
						subState = 0;
						break;
					}
					if(key == -7) break;
					// On the list, -5 runs the selected item. Item 0 resumes play, 1 toggles fire
					// held, 2 toggles musicOn unless AudioControl.musicEnabled is set, 3 opens the
					// panel, 4 opens the restart prompt (state 12) and 5 the quit prompt (state
					// 11); both prompts preselect 1.
					if(selection == 0) {
						selection = 0;
						Game.audio.setMusic(!Game.audio.musicOn);
						playTrack(musicMode);
						Graphics2.releaseImage(264);
						Graphics2.releaseImage(262);
						Game.hero.clearHeld();						
						state = 5;						
						break;
					}
					if(selection == 1) {
						PlayerShip.setFireHeld(!PlayerShip.isFireHeld());
						break;
					}
					if(selection == 2 && !AudioControl.musicEnabled) {
						Game.audio.musicOn = !Game.audio.musicOn;
						break;
					}
					if(selection == 3) 
					{
						CheatPanel.cheatEnabled = false;
						subState = 1;
						break;
					}
					if(selection == 4)
					{
						selection = 1;
						state = 12;
						Graphics2.releaseImage(264);
						Graphics2.releaseImage(262);
						break;
					}
					if(selection == 5) 
					{
						selection = 1;
						state = 11;
					}						
					break;
				case -2:
					if(selection != 5) selection++;
					break;
				case -1:
					if(selection != 0) selection--;
					break;
				// Key 0 leaves the panel page, or on the list resumes play like item 0 without
				// releasing images 264 and 262.
				case 0:
					if(subState == 1)
					{
						subState = 0;
						selection = 3;
						break;
					}
					selection = 0;
					Game.audio.setMusic(!Game.audio.musicOn);
					playTrack(musicMode);
					Game.hero.clearHeld();						
					state = 5;
					break;
				default:
					break;
			}
			return;
		}
		else if(state == 12)
		{
			switch(key)
			{
				case -5:									
					// Confirming restarts the stage: the shield is released first if it is on,
					// then teardown, reset and state 1 follow. Declining returns to the pause list
					// at item 4.
					if(selection == 0)
					{
						selection = 0;
						if(Game.hero.shieldEnabled)
						{
							Game.hero.releaseShield();
						}
						leave();
						reset();
						Game.audio.stop();
						Game.audio.setMusic(!Game.audio.musicOn);
						state = 1;
						break;
					}
					if(selection == 1)
					{
						selection = 4;
						state = 10;
					}						
					break;
				case -2:
					if(selection != 1) selection++;
					break;
				case -1:
					if(selection != 0) selection--;
					break;
				default:
					break;
			}
			return;
		}
		else if(state == 11)
		{
			switch(key)
			{
				case -5:									
					// Confirming leaves for the menu screen with action 1; declining returns to
					// the pause list at item 5.
					if(selection == 0)
					{
						if(Game.audio.musicOn) Game.audio.stop();
						Game.audio.setMusic(!Game.audio.musicOn);
						selection = 0;
						leave();
						GameMenu.setNextAction(1);
						ScreenManager.getInstance().setPending(GameMenu.getInstance());
						return;
					}
					if(selection == 1)
					{
						selection = 5;
						state = 10;
					}						
					break;
				case -2:
					if(selection != 1)
					{
						selection++;
						return;
					}
					break;
				case -1:
					if(selection != 0)
					{
						selection--;
						return;
					}
					break;
				default:
					break;
			}
		}
	}
	
	public final void onPointerDragged(
		final int key,
		final int val
	)
	{
		// Passes the key to the hero as a release unless the pause menu is showing, and to the
		// panel while it is open.
		if(Game.hero != null && state != 10)
		{
			Game.hero.onKeyReleased(key,val);
		}
		
		if(subState == 1
		&& menuPanel != null) menuPanel.onRelease(key,val);
	}	
	
	/** Blends from red (0) over yellow (50) to green (100). */
	public static final int healthColor(
		final int hpColor
	)
	{
		// Example: 25 gives 0xff0000 plus 127 << 8, which is 0xff7f00, and 75 gives (127 << 16) +
		// 0xff00, which is 0x7fff00. So 0 is red, 50 is yellow and 100 is green.
		if(hpColor <= 50)
		{
			return 0xff0000 + (255*hpColor/50 << 8);
		}
		return (255*(100-hpColor)/50 << 16) + 0xff00;
	}

	/** Checks whether two centred rectangles overlap. */
	public static final boolean rectsOverlap(final int px,final int py,final int pw,final int ph,final int ex,final int ey,final int ew,final int eh)
	{
		// Widths and heights are halved with a shift, so odd sizes lose a pixel. Edges are
		// inclusive: two boxes of width 10 at x 0 and x 10 meet at 5 and count as overlapping.
		final int pLeft = px-(pw>>1);
		final int pRight = px+(pw>>1);
		final int pTop = py-(ph>>1);
		final int pBottom = py+(ph>>1);
														
		final int rectLeft = ex-(ew>>1);
		final int rectRight = ex+(ew>>1);
		final int rectTop = ey-(eh>>1);
		final int rectBottom = ey+(eh>>1);
													
		// Check for intersection
		if (rectBottom >= pTop && 
			rectTop <= pBottom && 
			rectRight >= pLeft && 
			rectLeft <= pRight)
		{
			return true;
		}
		else
		{
			return false;
		}		
	}
	
	/**
	 * just like rectsOverlap but handles
	 * collisions for moving stuff
	 */
	public static final boolean movingRectsCollide(final int projX,final int projY,final int projXF,final int projYF,
			final int enemyX,final int enemyY,final int enemyWidth,final int enemyHeight)
	{
		// Slab test of the segment from (projX, projY) to (projXF, projYF) against the centred
		// box, with entry and exit times as fixed-point fractions from 0 to 1. Each axis narrows
		// the window from tEnter to tExit, and the segment hits when the window stays non-empty.
		int tEnter = FixedMath.intToFixed(0); // Entry time
	    int tExit = FixedMath.intToFixed(1); // Exit time
	    int s,e;
	    
	    final int edgeLeft = enemyX-(enemyWidth>>1);
	    final int edgeRight = enemyX+(enemyWidth>>1);
	    
	    {
			if (projX < projXF)
			{
				// pointer approaches left edge moving right
				if (projX > edgeRight || projXF < edgeLeft) return false;
				// Example: x from 0 to 20 against edges 10 and 20 gives entry 10/20 = 0.5 and,
				// since 20 is not past the right edge, exit 1.
				final int NS = FixedMath.intToFixed(projXF - projX);
				if (projX < edgeLeft)
				{
					s = FixedMath.fixedDiv(FixedMath.intToFixed(edgeLeft - projX), NS);
				}
				else s = FixedMath.intToFixed(0);
				if (projXF > edgeRight)
				{
					e = FixedMath.fixedDiv(FixedMath.intToFixed(edgeRight - projX), NS);
				}
				else e = FixedMath.intToFixed(1);
			}
			else
			{
				// pointer approaches right edge moving left
				if (projXF > edgeRight || projX < edgeLeft) return false;
				// Also covers no movement: when projX equals projXF, any position outside the
				// edges has already returned false, so neither division runs and the window stays
				// 0 to 1. Example moving left from 30 to 10 against edges 10 and 20: NS is -20 and
				// entry is (20 - 30) / -20 = 0.5.
				final int NS = FixedMath.intToFixed(projXF - projX);
				if (projX > edgeRight)
				{
					s = FixedMath.fixedDiv(FixedMath.intToFixed(edgeRight - projX), NS);
				}
				else s = FixedMath.intToFixed(0);
				if (projXF < edgeLeft)
				{
					e = FixedMath.fixedDiv(FixedMath.intToFixed(edgeLeft - projX), NS);
				}
				else e = FixedMath.intToFixed(1);
			}
			// biggest entry time
			if (s > tEnter) tEnter = s;
			// smallest exit time
			if (e < tExit) tExit = e;
		}
	    
	    // Rejects as soon as the x window is empty, before the y axis is examined.
	    if (tExit < tEnter) return false;
	    
	    final int edgeTop = enemyY-(enemyHeight>>1);
	    final int edgeBottom = enemyY+(enemyHeight>>1);
	    
	    {
			// The y axis repeats the x logic with the top and bottom edges.
			if (projY < projYF)
			{
				// pointer approaches top edge moving down
				if (projY > edgeBottom || projYF < edgeTop) return false;
				final int NS = FixedMath.intToFixed(projYF - projY);
				if (projY < edgeTop)
				{
					s = FixedMath.fixedDiv(FixedMath.intToFixed(edgeTop - projY), NS);
				}
				else s = FixedMath.intToFixed(0);
				if (projYF > edgeBottom)
				{
					e = FixedMath.fixedDiv(FixedMath.intToFixed(edgeBottom - projY), NS);
				}
				else e = FixedMath.intToFixed(1);
			}
			else
			{
				// pointer approaches bottom edge moving up
				if (projYF > edgeBottom || projY < edgeTop) return false;
				final int NS = FixedMath.intToFixed(projYF - projY);
				if (projY > edgeBottom)
				{
					s = FixedMath.fixedDiv(FixedMath.intToFixed(edgeBottom-projY), NS);
				}
				else s = FixedMath.intToFixed(0);
				if (projYF < edgeTop)
				{
					e = FixedMath.fixedDiv(FixedMath.intToFixed(edgeTop - projY), NS);
				}
				else e = FixedMath.intToFixed(1);
			}
			// biggest entry time
			if (s > tEnter) tEnter = s;
			// smallest exit time
			if (e < tExit) tExit = e;
		}
	    
	    // A hit only when both axes' time windows overlap.
	    if (tExit < tEnter) return false;
	    
		return true;
	}
}
