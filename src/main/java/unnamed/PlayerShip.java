package unnamed;

public final class PlayerShip extends ShipBase
{
	// -------------------------------------------------------------------------
	// Static lookup tables
	// -------------------------------------------------------------------------

	/** Charge animation ids, indexed by chargeDelay (1-4). */
	private static final byte[] chargeFrames = {-1, 11, 12, 13, 14};

	/** Bomb icon image ids, indexed by bombType (1-4). */
	private static final int[] bombSprites = {-1, 226, 224, 227, 225};

	/** Projectile type for each bomb type (index 1-4). */
	private static final byte[] bombTypes = {-1, 7, 9, 11, 10};

	/** Number of hits the ship can take, indexed by weaponTier (0-4). */
	private static final int[] shotDelays = {
		3,
		4,
		6,
		8,
		10
	};

	/** Overheat cost of a side/wave volley, indexed by missileTier (0-4). */
	private static final int[] enemyCosts = {
		1000,
		850,
		600,
		500,
		400
	};

	// -------------------------------------------------------------------------
	// Difficulty tier (0-3)
	// -------------------------------------------------------------------------

	private static int difficulty;

	/** Returns the current difficulty tier (0-3). */
	public static final int getDifficulty() { return difficulty; }

	/** Sets the difficulty tier (0-3). */
	public static final void setDifficulty(int d)
	{
		difficulty = d;
	}

	// -------------------------------------------------------------------------
	// Ship state
	// -------------------------------------------------------------------------

	private int startX;

	private int startY;

	// Phase: 0=entering, 1=active
	public int phase;

	/** Vertical speed the ship settles to when no key is held. */
	private int restingY;

	/** Hit box size: 1=medium, 2=small, anything else=none. */
	private int hitboxSize = 1;

	/** Bombs owned. */
	public static int bonusCount = 0;

	public boolean shieldEnabled = true;

	/** True while the ship death animation is playing. */
	private boolean dying = false;
	private int invulnTimer = 0;
	private int blinkTimer = 0;
	private boolean invulnerable = false;
	private int blinkCount;

	/** Whether the fire button is currently held. */
	private static boolean fireHeld = false;

	/** Whether auto-fire of the main pattern is engaged. */
	private static boolean autoFireActive = false;

	/** Main-pattern volleys left before auto-fire stops (while fire is not held). */
	private int fireTimer = 0;

	/** Remaining duration of the special fire mode. */
	private int shieldTimer = 0;

	/** True while the special fire mode is active. */
	private boolean specialActive = false;

	// -------------------------------------------------------------------------
	// Upgrade levels (each 0-4)
	// -------------------------------------------------------------------------

	public static int chargeLevel = 0;

	public static int weaponTier = 0;

	public static int missileTier = 0;

	public static int sidePattern = 0;

	public static int mainPattern = 0;

	public static int wavePattern = 0;

	public static int[] stageTiers = new int[25];

	// -------------------------------------------------------------------------
	// HUD
	// -------------------------------------------------------------------------

	public static char[] playerName = new char[25];

	public static int stage = 1;
	public static int levelCounter = 0;

	/** Values checked by updateUpgrades for weaponTier, chargeLevel and missileTier. */
	public static int[] tierThresholds = new int[3];

	/** Values checked by updateUpgrades for mainPattern, sidePattern and wavePattern. */
	public static int[] patternThresholds = new int[3];

	/** Remaining lives. */
	public static int lives = 3;

	/** Also drives the difficulty tier. */
	public static int kills = 0;

	public static int hits = 0;

	public static int sessionCount;

	/** Currently active bomb type (0=none, 1-4). */
	public static int bombType = 0;

	public static boolean enabled = true;

	// Lives and bombs used during the current stage
	private int savedLives;
	private int savedBombs;

	public byte spriteFrame;

	private int bottomMargin = 5;

	/** Time until the next automatic shot. */
	private int fireCooldown = 0;

	// Homing shot slots
	private boolean[] slotUsed;
	private short[] slotAge;
	/** Homing slot target: -1=ship, 500=special entity, else sprite index. */
	private int[] slotTarget2;

	private boolean fireQueued = false;
	private boolean ceaseFire = false;
	private int overheat = 2000;
	private int bombTimer;

	/** Lives lost in the current stage. */
	public int deathCount = 0;

	/** Remaining charge layers. */
	private int chargeDelay = 0;
	/** Hits taken. */
	private int timeSinceShot = 0;
	/** Hits allowed before the ship is destroyed. */
	private int maxShotGap = 0;
	private boolean shockActive = false;
	private boolean shockReady = false;
	private boolean flashToggle = false;
	private int pulseTimer = 0;
	/** True while the pick-up feedback animation is running. */
	private boolean bombing = false;
	private boolean toggleFlash = false;

	public static int speedLevel = 3;

	/** Reference to the host GameScreen2 (for callbacks). */
	private GameScreen2 arena;

	// -------------------------------------------------------------------------
	// Animations
	// -------------------------------------------------------------------------

	/** Main ship body animation. */
	private final Animation shipAnim = new Animation();

	/** Charge layer animation. */
	private final Animation chargeAnim = new Animation();

	private final Animation flashAnim = new Animation();

	/** Ship death/explosion animation. */
	private final Animation deathAnim = new Animation();

	/** Warning pulse shown one hit before destruction. */
	private final Animation bombAnim = new Animation();

	/** Pick-up feedback animation. */
	private final Animation exhaustAnim = new Animation();

	/** Shield animation (nullable). */
	public Animation shield = null;

	// -------------------------------------------------------------------------
	// SpritePool references (wired after construction)
	// -------------------------------------------------------------------------

	/** Pool for forward shots and bombs. */
	public SpritePool effectLayer = null;

	/** Pool for homing shots. */
	public SpritePool bulletLayer = null;

	/** Pool for wave shots. */
	public SpritePool waveLayer = null;

	// -------------------------------------------------------------------------
	// Input state
	// -------------------------------------------------------------------------

	private boolean rightHeld = false;

	private boolean leftHeld = false;

	/** True while UP direction is held. */
	private boolean upHeld = false;

	/** True while DOWN is held. */
	public boolean downHeld = false;

	/** True while FIRE is held. */
	public boolean specialHeld = false;

	/** Double-tap timing for up/left/right. */
	private long upPressTime = 0;
	private long rightPressTime = 0;
	private long leftPressTime = 0;

	/** Double-tap detected flags (consumed each frame). */
	private boolean upTap = false;
	private boolean leftTap = false;
	private boolean rightTap = false;

	// Ship dimensions
	public int fieldWidth = 25;
	public int halfWidth = fieldWidth >> 1;

	public int fieldHeight = 50;
	public int halfHeight = fieldHeight >> 1;

	// Lives counter text "X<n>"
	private static StringBuffer scoreBuilder = new StringBuffer(4);
	private char[] scoreChars = new char[4];
	private int scoreLength = 0;

	private boolean bombFacingLeft2 = true;

	/** Returns true while the ship is dying or respawning. */
	public final boolean isDying()
	{
		if (!dying && !invulnerable)
		{
			return false;
		}
		return true;
	}

	public static final void setFireHeld(boolean held)
	{
		fireHeld = held;
		if (fireHeld)
		{
			autoFireActive = true;
		}
	}

	public static final boolean isFireHeld()
	{
		return fireHeld;
	}

	// -------------------------------------------------------------------------
	// State reset
	// -------------------------------------------------------------------------

	public final void reset()
	{
		deathCount = 0;
		lives = 3;
		bonusCount = 0;
		dying = false;
		shipAnim.setVisible(true);
		shockActive = false;
		shockReady = false;
		specialActive = false;
		bombType = 0;
		releaseShield();
	}

	/**
	 * Releases held resources (shield animation).
	 */
	public final void releaseShield()
	{
		if (shield != null)
		{
			shield.setVisible(false);
			shield.reset();
			shield = null;
		}
	}

	/**
	 * Wire SpritePool references and screen arena -- called from GameScreen2.
	 */
	public final void setLayers(SpritePool effectLayer, SpritePool bulletLayer,
	                             SpritePool waveLayer, GameScreen2 arena)
	{
		this.effectLayer = effectLayer;
		this.bulletLayer = bulletLayer;
		this.waveLayer   = waveLayer;
		this.arena       = arena;
	}

	/**
	 * Update difficulty based on the current stage and kills.
	 */
	public final void updateDifficulty()
	{
		// Stages 3, 6, 9, 12 and 15 always use tier 2. Otherwise 5 or more kills after stage 17
		// gives tier 3, 3 or more kills gives tier 1, and anything else gives tier 0.
		if (stage != 3 && stage != 6 && stage != 9 && stage != 12 && stage != 15)
			if (kills >= 5 && stage > 17)
				difficulty = 3;
			else if (kills >= 3)
				difficulty = 1;
			else difficulty = 0;
		else difficulty = 2;
	}

	public static final int computeDifficulty(int level)
	{
		// This uses the same rule as updateDifficulty but does not store the result, and level is
		// not used.
		return stage != 3 && stage != 6 && stage != 9 && stage != 12 && stage != 15?(kills >= 5 && stage > 17?3:(kills >= 3?1:0)):2;
	}

	// -------------------------------------------------------------------------
	// Construction / init
	// -------------------------------------------------------------------------

	/**
	 * Initialise the ship body state (position, targets, speeds).
	 */
	public final void initState()
	{
		// startStage sets spriteFrame to 2 and then calls this, so after a stage start spriteFrame
		// ends up 3 or 1.
		if (difficulty == 3) spriteFrame = 3; else spriteFrame = 1;
		setX(startX);
		setY(startY - halfHeight);
		setTargetX(-1);
		setTargetY(-1);
		setVelocityX(0);
		setVelocityY(-66);
		restingY = getVelocityY();
		limitIndex = 0;
		// Initialise homing slot arrays if not yet allocated.

		if (slotUsed == null)
			slotUsed = new boolean[10];
		if (slotTarget2 == null)
			slotTarget2 = new int[10];
		if (slotAge == null)
			slotAge = new short[10];
		for (int slot = 0; slot < 10; slot++)
		{
			slotUsed[slot] = false;
			slotTarget2[slot] = -1;
			slotAge[slot] = 0;
		}
	}

	/** Prepares the ship for the given level and loads its resources. */
	public final void startStage(Level level)
	{
		if (!fireHeld)
		{
			autoFireActive = false;
		}
		// Snapshot current lives and bombs for the stage.
		savedLives = lives;
		savedBombs = bonusCount;
		bombType = 0;
		// Rebuild the lives text: "X<n>".
		scoreBuilder.delete(0, scoreLength);
		scoreBuilder.append("X");
		scoreBuilder.append(savedLives);
		scoreLength = scoreBuilder.length();
		scoreBuilder.getChars(0, scoreLength, scoreChars, 0);
		deathCount = 0;
		// Create the shield animation if enabled and none exists yet.
		if (shieldEnabled && shield == null)
		{
			shield = new Animation();
		}
		spriteFrame = 2;
		// Cache level start position.
		startX = level.startX;
		startY = level.startY;
		
		// Start ship entrance animation.
		shipAnim.start(LayoutConstants.animA[difficulty]);
		// Configure charge layers and hit allowance.
		if (difficulty == 2)
		{
			chargeAnim.setVisible(false);
			chargeDelay = chargeLevel;
			// maxShotGap is taken from shotDelays by weaponTier when the stage starts, so a later
			// tier change does not alter it until the next stage.
			maxShotGap = shotDelays[weaponTier];
		} else if (chargeLevel != 0)
		{
			chargeDelay = chargeLevel;
			// chargeFrames index 0 is a filler, so chargeDelay has to be 1-4 whenever it is used
			// as an index.
			chargeAnim.start(chargeFrames[chargeDelay]);
			maxShotGap = shotDelays[weaponTier];
		} else
		{
			chargeAnim.setVisible(false);
			chargeDelay = chargeLevel;
			maxShotGap = shotDelays[weaponTier];
		}
		// The keys enabled here must match those disabled in stopAll for the same difficulty, so
		// difficulty must not change in between.
		if (difficulty == 0)
		{
			Graphics2.loadImage(2, 80);
			Graphics2.loadImage(2, 82);
		} else if (difficulty == 1)
		{
			Graphics2.loadImage(3, 81);
			Graphics2.loadImage(3, 83);
		}
		Graphics2.loadImage(237);
		Graphics2.loadImage(244);
		Graphics2.loadImage(246);
		Graphics2.loadImage(245);
		Graphics2.loadImage(247);
		Graphics2.loadImage(238);
		Graphics2.loadImage(239);
		Graphics2.loadImage(240);
		Graphics2.loadImage(241);
		Graphics2.loadImage(242);
		Graphics2.loadImage(243);
		if (difficulty == 2)
		{
			Graphics2.loadImage(339);
			Graphics2.loadImage(341);
		} else if (difficulty == 3)
		{
			Graphics2.loadImage(338);
			Graphics2.loadImage(346);
			Graphics2.loadImage(226);
			Graphics2.loadImage(224);
			Graphics2.loadImage(225);
			Graphics2.loadImage(227);
		} else
		{
			Graphics2.loadImage(336);
			Graphics2.loadImage(346);
			Graphics2.loadImage(226);
			Graphics2.loadImage(224);
			Graphics2.loadImage(225);
			Graphics2.loadImage(227);
		}
		initState();
	}

	// -------------------------------------------------------------------------
	// Lifecycle
	// -------------------------------------------------------------------------

	/** Stops the ship: resets state, drops pools, releases resources. */
	public final void stopAll()
	{
		bombType = 0;
		timeSinceShot = 0;
		shockActive = false;
		shockReady = false;
		dying = false;
		invulnerable = false;
		specialActive = false;
		bulletLayer = null;
		waveLayer = null;
		effectLayer = null;
		arena = null;
		deathAnim.setVisible(false);
		bombAnim.setVisible(false);
		exhaustAnim.setVisible(false);
		flashAnim.setVisible(false);
		phase = 0;
		fireQueued = false;
		clearHeld();
		if (difficulty == 0)
		{
			Graphics2.releaseImage(2, 80);
			Graphics2.releaseImage(2, 82);
		} else if (difficulty == 1)
		{
			Graphics2.releaseImage(3, 81);
			Graphics2.releaseImage(3, 83);
		}
		Graphics2.releaseImage(237);
		Graphics2.releaseImage(237);
		Graphics2.releaseImage(244);
		Graphics2.releaseImage(246);
		Graphics2.releaseImage(245);
		Graphics2.releaseImage(247);
		Graphics2.releaseImage(238);
		Graphics2.releaseImage(239);
		Graphics2.releaseImage(240);
		Graphics2.releaseImage(241);
		Graphics2.releaseImage(242);
		Graphics2.releaseImage(243);
		if (difficulty == 2)
		{
			Graphics2.releaseImage(339);
			Graphics2.releaseImage(341);
			return;
		} else if (difficulty == 3)
		{
			Graphics2.releaseImage(338);
			Graphics2.releaseImage(346);
			Graphics2.releaseImage(224);
			Graphics2.releaseImage(226);
			Graphics2.releaseImage(225);
			Graphics2.releaseImage(227);
			return;
		} else
		{
			Graphics2.releaseImage(336);
			Graphics2.releaseImage(346);
			Graphics2.releaseImage(224);
			Graphics2.releaseImage(226);
			Graphics2.releaseImage(225);
			Graphics2.releaseImage(227);
			return;
		}
	}

	/**
	 * Writes the stage's lives and bombs back to lives and bonusCount.
	 */
	public final void restoreState()
	{
		lives = savedLives;
		bonusCount = savedBombs;
	}

	/**
	 * Inactive sets the resting vertical speed to -66; active resets it to 0.
	 */
	public final void setFlying(boolean active)
	{
		// When active is true, only a negative resting speed is reset. A resting speed of 0
		// already set is left alone.
		if (!active)
		{
			restingY = -66;
		} else if (restingY < 0)
		{
			restingY = 0;
			setVelocityY(0);
		}
	}

	// -------------------------------------------------------------------------
	// Upgrade application
	// -------------------------------------------------------------------------

	/**
	 * Raises each upgrade level to its threshold value divided by 6 when higher.
	 */
	public static final void updateUpgrades()
	{
		// scaleDown divides by 6, so a threshold of 13 gives level 2. Levels only go up here and
		// are capped at 4 by the setters.
		if (scaleDown(tierThresholds[0]) > weaponTier) setWeaponTier(scaleDown(tierThresholds[0]));
		if (scaleDown(tierThresholds[1]) > chargeLevel) setChargeLevel(scaleDown(tierThresholds[1]));
		if (scaleDown(tierThresholds[2]) > missileTier) setMissileTier(scaleDown(tierThresholds[2]));
		if (scaleDown(patternThresholds[0]) > mainPattern) setMainPattern(scaleDown(patternThresholds[0]));
		if (scaleDown(patternThresholds[1]) > sidePattern) setSidePattern(scaleDown(patternThresholds[1]));
		if (scaleDown(patternThresholds[2]) > wavePattern) setWavePattern(scaleDown(patternThresholds[2]));
	}

	/** Sets main pattern (0-4). */
	public static final void setMainPattern(int val)
	{
		mainPattern = val;
		if (mainPattern > 4) mainPattern = 4;
	}

	/** Sets side pattern (0-4). */
	public static final void setSidePattern(int val)
	{
		sidePattern = val;
		if (sidePattern > 4) sidePattern = 4;
	}

	/** Sets wave pattern (0-4). */
	public static final void setWavePattern(int val)
	{
		wavePattern = val;
		if (wavePattern > 4) wavePattern = 4;
	}

	/** Sets weapon tier (0-4). */
	public static final void setWeaponTier(int val)
	{
		weaponTier = val;
		if (weaponTier > 4) weaponTier = 4;
	}

	/** Sets charge level (0-4). */
	public static final void setChargeLevel(int val)
	{
		chargeLevel = val;
		if (chargeLevel > 4) chargeLevel = 4;
	}

	/** Sets missile tier (0-4). */
	public static final void setMissileTier(int val)
	{
		missileTier = val;
		if (missileTier > 4) missileTier = 4;
	}

	/**
	 * Fire main (forward) pattern. While fire is not held, each call uses up
	 * one of the remaining volleys. Each pattern variant adds bullets with
	 * random spread angles, then resets {@link #fireCooldown} to a
	 * variant-specific interval.
	 */
	public final void fireMainPattern()
	{
		// Outside special mode, when fire is not held, each volley uses up one of the fireTimer volleys that a fire
		// press set to 3. Once it drops below zero, auto-fire stops and nothing is fired.
		if (!fireHeld && !specialActive)
		{
			fireTimer--;
			if (fireTimer < 0)
			{
				autoFireActive = false;
				return;
			}
		}
		// Fire a short barrage based on current pattern tier.
		switch (mainPattern)
		{
			case 0:
			{
				// Two forward shots with slight spread.

				int abs = Math.abs(Game.random.nextInt() % 3);
				effectLayer.allocate(getX(), getY() - halfHeight, 270 + abs, 264, spriteFrame);
				int abs1 = Math.abs(Game.random.nextInt() % 3);
				effectLayer.allocate(getX(), getY() - halfHeight, 270 - abs1, 264, spriteFrame);
				// The remainder keeps its sign, so the cooldowns are 151-349, 151-249, 111-139 and
				// 71-79 for tiers 0-3.
				fireCooldown = 250 + (Game.random.nextInt() % 100);

				break;
			}
			case 1:
			{
				// Three forward shots with slight spread.

				int abs1 = Math.abs(Game.random.nextInt() % 3);
				effectLayer.allocate(getX(), getY() - halfHeight, 270 + abs1, 264, spriteFrame);
				int abs2 = Math.abs(Game.random.nextInt() % 3);
				effectLayer.allocate(getX(), getY() - halfHeight, 270 - abs2, 264, spriteFrame);
				int abs3 = Math.abs(Game.random.nextInt() % 3);
				effectLayer.allocate(getX(), getY() - halfHeight, 270 - abs3, 264, spriteFrame);
				fireCooldown = 200 + (Game.random.nextInt() % 50);

				break;
			}
			case 2:
			{
				// Four shots with wider spread.

				int abs2 = Math.abs(Game.random.nextInt() % 5);
				effectLayer.allocate(getX(), getY() - halfHeight, 270 + abs2, 264, spriteFrame);
				int abs3 = Math.abs(Game.random.nextInt() % 5);
				effectLayer.allocate(getX(), getY() - halfHeight, 270 - abs3, 264, spriteFrame);
				int abs4 = Math.abs(Game.random.nextInt() % 5);
				effectLayer.allocate(getX(), getY() - halfHeight, 270 + abs4, 264, spriteFrame);
				int abs5 = Math.abs(Game.random.nextInt() % 5);
				effectLayer.allocate(getX(), getY() - halfHeight, 270 - abs5, 264, spriteFrame);
				fireCooldown = 125 + (Game.random.nextInt() % 15);

				break;
			}
			case 3:
			{
				// Four shots, widest spread.

				int abs3 = Math.abs(Game.random.nextInt() % 7);
				effectLayer.allocate(getX(), getY() - halfHeight, 270 + abs3, 264, spriteFrame);
				int abs4 = Math.abs(Game.random.nextInt() % 7);
				effectLayer.allocate(getX(), getY() - halfHeight, 270 - abs4, 264, spriteFrame);
				int abs5 = Math.abs(Game.random.nextInt() % 7);
				effectLayer.allocate(getX(), getY() - halfHeight, 270 + abs5, 264, spriteFrame);
				int abs6 = Math.abs(Game.random.nextInt() % 7);
				effectLayer.allocate(getX(), getY() - halfHeight, 270 - abs6, 264, spriteFrame);
				fireCooldown = 75 + (Game.random.nextInt() % 5);

				break;
			}
			case 4:
			{
				// Five shots (including centre).

				int abs3 = Math.abs(Game.random.nextInt() % 7);
				effectLayer.allocate(getX(), getY() - halfHeight, 270 + abs3, 264, spriteFrame);
				int abs4 = Math.abs(Game.random.nextInt() % 7);
				effectLayer.allocate(getX(), getY() - halfHeight, 270 - abs4, 264, spriteFrame);
				int abs5 = Math.abs(Game.random.nextInt() % 7);
				effectLayer.allocate(getX(), getY() - halfHeight, 270 + abs5, 264, spriteFrame);
				int abs6 = Math.abs(Game.random.nextInt() % 7);
				effectLayer.allocate(getX(), getY() - halfHeight, 270 - abs6, 264, spriteFrame);
				effectLayer.allocate(getX(), getY() - halfHeight, 270, 264, spriteFrame);
				fireCooldown = 75 + (Game.random.nextInt() % 5);
				break;
			}
		}
		return;
	}

	/**
	 * Fire side pattern: homing shots from the ship according to sidePattern.
	 */
	public final void fireSidePattern()
	{
		switch (sidePattern)
		{
			case 0:

				fireTargeted(getX(), getY() - halfHeight, 270);
				return;
			case 1:

				fireTargeted(getX() - (halfWidth >> 1), getY(), 240);
				fireTargeted(getX() + (halfWidth >> 1), getY(), 300);
				return;
			case 2:

				fireTargeted(getX(), getY() - halfHeight, 270);
				fireTargeted(getX() - (halfWidth >> 1), getY(), 240);
				fireTargeted(getX() + (halfWidth >> 1), getY(), 300);
				return;
			case 3:

				fireTargeted(getX() - (halfWidth >> 1), getY(), 270);
				fireTargeted(getX() + (halfWidth >> 1), getY(), 270);
				fireTargeted(getX() - (halfWidth >> 1), getY(), 240);
				fireTargeted(getX() + (halfWidth >> 1), getY(), 300);
				return;
			case 4:

				fireTargeted(getX() + (halfWidth >> 1), getY(), 280);
				fireTargeted(getX() - (halfWidth >> 1), getY(), 250);
				fireTargeted(getX() + (halfWidth >> 1), getY(), 300);
				fireTargeted(getX(), getY(), 270);
				fireTargeted(getX() - (halfWidth >> 1), getY(), 240);

				return;
		}
		return;
	}

	/**
	 * Fire wave pattern. Spawns symmetric shot waves off the left and right
	 * edges of the ship.
	 */
	public final void fireWavePattern()
	{
		switch (wavePattern)
		{
			case 0:

				waveLayer.allocateSprite(getX() + halfWidth, getY(), 270, 660, spriteFrame, (byte) 3);
				waveLayer.allocateSprite(getX() - halfWidth, getY(), 270, 660, spriteFrame, (byte) 3);
				return;
			case 1:

				waveLayer.allocateSprite(getX() + halfWidth, getY(), 270, 660, spriteFrame, (byte) 3);
				waveLayer.allocateSprite(getX() + halfWidth - 2, getY() - 2, 270, 660, spriteFrame, (byte) 3);
				waveLayer.allocateSprite(getX() - halfWidth, getY(), 270, 660, spriteFrame, (byte) 3);
				waveLayer.allocateSprite(getX() - halfWidth + 2, getY() - 2, 270, 660, spriteFrame, (byte) 3);
				return;
			case 2:

				waveLayer.allocateSprite(getX() + halfWidth, getY(), 270, 660, spriteFrame, (byte) 3);
				waveLayer.allocateSprite(getX() + halfWidth - 2, getY() - 2, 270, 660, spriteFrame, (byte) 3);
				waveLayer.allocateSprite(getX() + halfWidth - 4, getY() - 4, 270, 660, spriteFrame, (byte) 3);
				waveLayer.allocateSprite(getX() - halfWidth, getY(), 270, 660, spriteFrame, (byte) 3);
				waveLayer.allocateSprite(getX() - halfWidth + 2, getY() - 2, 270, 660, spriteFrame, (byte) 3);
				waveLayer.allocateSprite(getX() - halfWidth + 4, getY() - 4, 270, 660, spriteFrame, (byte) 3);
				return;
			case 3:

				waveLayer.allocateSprite(getX() + halfWidth, getY(), 270, 660, spriteFrame, (byte) 3);
				waveLayer.allocateSprite(getX() + halfWidth - 2, getY() - 2, 270, 660, spriteFrame, (byte) 3);
				waveLayer.allocateSprite(getX() + halfWidth - 4, getY() - 4, 270, 660, spriteFrame, (byte) 3);
				waveLayer.allocateSprite(getX() + halfWidth - 6, getY() - 6, 270, 660, spriteFrame, (byte) 3);
				waveLayer.allocateSprite(getX() - halfWidth, getY(), 270, 660, spriteFrame, (byte) 3);
				waveLayer.allocateSprite(getX() - halfWidth + 2, getY() - 2, 270, 660, spriteFrame, (byte) 3);
				waveLayer.allocateSprite(getX() - halfWidth + 4, getY() - 4, 270, 660, spriteFrame, (byte) 3);
				waveLayer.allocateSprite(getX() - halfWidth + 6, getY() - 6, 270, 660, spriteFrame, (byte) 3);
				return;
			case 4:

				waveLayer.allocateSprite(getX(), getY() - 8, 270, 660, spriteFrame, (byte) 3);
				waveLayer.allocateSprite(getX() + halfWidth, getY(), 270, 660, spriteFrame, (byte) 3);
				waveLayer.allocateSprite(getX() + halfWidth - 2, getY() - 2, 270, 660, spriteFrame, (byte) 3);
				waveLayer.allocateSprite(getX() + halfWidth - 4, getY() - 4, 270, 660, spriteFrame, (byte) 3);
				waveLayer.allocateSprite(getX() + halfWidth - 6, getY() - 6, 270, 660, spriteFrame, (byte) 3);
				waveLayer.allocateSprite(getX() - halfWidth, getY(), 270, 660, spriteFrame, (byte) 3);
				waveLayer.allocateSprite(getX() - halfWidth + 2, getY() - 2, 270, 660, spriteFrame, (byte) 3);
				waveLayer.allocateSprite(getX() - halfWidth + 4, getY() - 4, 270, 660, spriteFrame, (byte) 3);
				waveLayer.allocateSprite(getX() - halfWidth + 6, getY() - 6, 270, 660, spriteFrame, (byte) 3);
				return;
		}
		return;
	}

	/**
	 * Update the bomb drop counter: depending on {@code bombType} drops bombs
	 * at the ship's wingtips at a fixed interval.
	 */
	public final void updateBomb()
	{
		// Handle bombs with different firing schemes depending on type.

		if (bombType == 1 || bombType == 3)
		{
			// Single bomb that alternates side (left/right) each shot.

			if (bombTimer <= 0)
			{
				// Type 1 or 3 fires one bomb every 250 ms, alternating sides. Type 2 or 4 fires
				// two every 400 ms. A new type waits 500 ms before its first drop.
				if (bombFacingLeft2) effectLayer.allocate(getX() - halfWidth - 7, getY(), 270, 198, bombTypes[bombType]);
				else
					effectLayer.allocate(getX() + halfWidth + 7, getY(), 270, 198, bombTypes[bombType]);
				bombFacingLeft2 = !bombFacingLeft2;
				bombTimer = 250;
			} else bombTimer -= Game.delta;
		} else if (bombType == 2 || bombType == 4)
		{
			// Dual bomb - drop from both wingtips simultaneously.

			if (bombTimer <= 0)
			{
				effectLayer.allocate(getX() + halfWidth + 7, getY(), 270, 198, bombTypes[bombType]);
				effectLayer.allocate(getX() - halfWidth - 7, getY(), 270, 198, bombTypes[bombType]);
				bombTimer = 400;
			} else bombTimer -= Game.delta;
		}
		return;
	}

	/**
	 * Frame update for the player ship.
	 * Processes death and respawn, entrance, movement, firing, bombs,
	 * homing shots and animations.
	 */
	public final void updateFrame()
	{
		// Handle death animation/lifecycle before normal movement states.

		if (dying)
		{

			shockActive = false;
			shockReady = false;
			bombType = 0;
			// Once the death animation has ended, consume a life.

			if (!deathAnim.isPlaying() && !invulnerable)
			{
				// Consume a life and refresh the lives text.

				savedLives -= 1;
				scoreBuilder.delete(0, scoreLength);
				scoreBuilder.append("X");
				scoreBuilder.append(savedLives);
				scoreLength = scoreBuilder.length();
				scoreBuilder.getChars(0, scoreLength, scoreChars, 0);
				deathCount += 1;
				// Game over happens only when savedLives goes below zero, so a value of 0 still
				// means one more ship.
				if (savedLives < 0)
				{
					arena.startGameOver();
				} else
				{
					// Reset player placement and start invulnerability blink.

					pulseTimer = 0;
					resetPosition();
					timeSinceShot = 0;
					invulnerable = true;
					blinkCount = 0;
					invulnTimer = 1500;
					blinkTimer = 100;
				}
			}
			// During invulnerability window count down and toggle blink visibility.

			if (invulnerable)
			{

				// dying stays true through the 1500 ms window, and isDying() reports true the
				// whole time. blinkCount goes up every 100 ms, and paintShip draws the ship only
				// on even counts.
				if (invulnTimer <= 0)
				{
					dying = false;
					invulnerable = false;
					invulnTimer = 0;
				} else invulnTimer -= Game.delta;
				if (blinkTimer <= 0)
				{
					blinkCount += 1;
					blinkTimer = 100;
				} else blinkTimer -= Game.delta;
			}
		}
		// Movement/horizontal/vertical handling by phase.

		switch (phase)
		{

			case 0:
			// entry phase

			{
				advance(Game.delta);
				// During entry, any frame other than the idle animation is played backwards until
				// the idle animation can start again.
				if (shipAnim.frameIndex != LayoutConstants.animA[difficulty]) shipAnim.setReverse(true);
				if (!shipAnim.isPlaying()) shipAnim.start(LayoutConstants.animA[difficulty]);
				shipAnim.advance(Game.delta);
				chargeAnim.advance(Game.delta);
				flashAnim.advance(Game.delta);
				deathAnim.advance(Game.delta);
				bombAnim.advance(Game.delta);
				return;
			}
			case 1:
			// active gameplay (player controlling)

			{
				if (leftHeld) steerLeft();
				else if (rightHeld) steerRight();
				else
				if (upHeld)
				{
					if (upTap)
					{
						setVelocityY(-83);
						upTap = false;
						if (difficulty == 2) shipAnim.startAnimation((byte) 66, false);
					} else
					{
						// With a resting speed of -66 (drifting upward), speeds are offset by 66
						// so that holding a key is measured against the drift.
						if (restingY == 0) moveY(-LayoutConstants.rowX[speedLevel], Game.delta);
						else moveY(-(LayoutConstants.rowX[speedLevel] + 66), Game.delta);
						if (difficulty == 2 && shipAnim.frameIndex != 66) shipAnim.startAnimation((byte) 66, false);
					}
				} else
				if (downHeld)
				{
					if (restingY == 0) moveY(LayoutConstants.rowX[speedLevel], Game.delta);
					else moveY(LayoutConstants.rowX[speedLevel] - 66, Game.delta);
					if (difficulty == 2 && shipAnim.frameIndex == 66 && !shipAnim.isPlaying()) shipAnim.setReverse(true);
				} else
				if (!specialHeld)
				{
					// No key held: settle back to the resting state.
					if (shipAnim.frameIndex == LayoutConstants.animE[difficulty])
					{
						if (!shipAnim.isPlaying()) shipAnim.start(LayoutConstants.animA[difficulty]);
					} else
					if (shipAnim.frameIndex == LayoutConstants.animD[difficulty] && !shipAnim.isPlaying()) shipAnim.start(LayoutConstants.animA[difficulty]);
					// Horizontal speed drops by rowY toward zero. If it crosses zero it is set to
					// 0 and the idle animation restarts.
					if (getVelocityX() > 0)
					{
						if (shipAnim.frameIndex == LayoutConstants.animB[difficulty]) if (shipAnim.isPlaying()) shipAnim.setReverse(true);
						else
							shipAnim.setReverse(true);
						moveX(-LayoutConstants.rowY[speedLevel], Game.delta);
						if (getVelocityX() < 0)
						{
							setVelocityX(0);
							shipAnim.start(LayoutConstants.animA[difficulty]);
						}
					}
					if (getVelocityX() < 0)
					{
						if (shipAnim.frameIndex == LayoutConstants.animC[difficulty]) if (shipAnim.isPlaying()) shipAnim.setReverse(true);
						else
							shipAnim.setReverse(true);
						moveX(LayoutConstants.rowY[speedLevel], Game.delta);
						if (getVelocityX() > 0)
						{
							setVelocityX(0);
							shipAnim.start(LayoutConstants.animA[difficulty]);
						}
					}
					// With no key held, vertical speed moves by rowStep toward restingY and stops
					// exactly at it, so it does not swing past.
					if (getVelocityY() > restingY)
					{
						moveY(-LayoutConstants.rowStep[speedLevel], Game.delta);
						if (difficulty == 2) shipAnim.setReverse(true);
						if (getVelocityY() < restingY)
						{
							setVelocityY(restingY);
							shipAnim.start(LayoutConstants.animA[difficulty]);
						}
					}
					if (getVelocityY() < restingY)
					{
						moveY(LayoutConstants.rowStep[speedLevel], Game.delta);
						if (getVelocityY() > restingY)
						{
							setVelocityY(restingY);
							shipAnim.start(LayoutConstants.animA[difficulty]);
						}
					}
					if (getVelocityX() == 0)
					{
						if (shipAnim.frameIndex == LayoutConstants.animC[difficulty]) if (shipAnim.isPlaying()) {
							shipAnim.setVisible(true);
							shipAnim.start(LayoutConstants.animA[difficulty]);
						} else shipAnim.setReverse(true);
						if (shipAnim.frameIndex == LayoutConstants.animB[difficulty])
						{
							if (shipAnim.isPlaying())
							{
								shipAnim.setVisible(true);
								shipAnim.start(LayoutConstants.animA[difficulty]);
							} else shipAnim.setReverse(true);
						}
					}
				}
				// Movement stops while the death animation plays and starts again during the
				// invulnerability window.
				if (!dying || invulnerable) advance(Game.delta);
				// Keep player inside vertical field bounds.

				if (getY() + halfHeight > GameScreen2.field.getBottom() - bottomMargin)
				{
					setY(GameScreen2.field.getBottom() - bottomMargin - halfHeight - 2);
					moveY(-116, Game.delta);
				}
				if (getY() - halfHeight < GameScreen2.field.getTop())
				{
					setVelocityY(0);
					setY(GameScreen2.field.getTop() + halfHeight);
					moveY(115, Game.delta);
				}
				// Keep player inside horizontal field bounds.

				if (getX() - halfWidth < arena.getBoardX())
				{
					setX(arena.getBoardX() + halfWidth);
					setVelocityX(0);
				}
				if (getX() + halfWidth > arena.getBoardRightX())
				{
					setX(arena.getBoardRightX() - halfWidth);
					setVelocityX(0);
				}
				if (getY() - halfHeight < 0)
				{
					setY(halfHeight);
					setVelocityY(0);
				}
				// Handle special fire mode or normal fire patterns.

				if (specialActive)
				{

					// For as long as the special mode runs, all three patterns fire together every
					// 200 ms and the overheat rules do not apply. When it ends, the background
					// effect is turned off as well.
					if (shieldTimer <= 0)
					{
						GameScreen2.background.stormy = false;
						specialActive = false;
						shieldTimer = 0;
						fireCooldown = 200;
					} else
					{
						if (fireCooldown <= 0)
						{
							fireMainPattern();
							fireSidePattern();
							fireWavePattern();
							fireCooldown = 200;
						} else fireCooldown -= Game.delta;
						shieldTimer -= Game.delta;
					}
				} else
				{
					// Normal auto-fire logic with difficulty variations.

					if (fireCooldown <= 0 && (!dying || dying && invulnerable))
					{

						if (difficulty == 2)
						{

							// Math.abs is taken before % here, so the spread is 0-4. In
							// fireMainPattern % is taken first, and the same range comes out
							// through abs of the remainder.
							int spread = Math.abs(Game.random.nextInt()) % 5;
							effectLayer.allocateSprite(getX(), getY() - halfHeight, 270 + spread, 198, spriteFrame, (byte) 1);
							int spread1 = Math.abs(Game.random.nextInt()) % 5;
							effectLayer.allocateSprite(getX(), getY() - halfHeight, 270 - spread1, 198, spriteFrame, (byte) 1);
							effectLayer.allocateSprite(getX(), getY() - halfHeight, 270, 198, spriteFrame, (byte) 1);
							// nextInt() % 50 can be negative, so the cooldown is somewhere from 1
							// to 99.
							fireCooldown = 50 + (Game.random.nextInt() % 50);
						} else if (autoFireActive)
						{

							fireMainPattern();
						}
					} else fireCooldown -= Game.delta;
					if (fireQueued && !ceaseFire && (!dying || dying && invulnerable))
					{
						fireSidePattern();
						fireWavePattern();
						// Every side/wave volley costs enemyCosts[missileTier] from a pool of
						// 2000. At tier 0 (1000) two volleys set ceaseFire, and it stays set until
						// overheat refills past 2000, one unit per delta millisecond.
						overheat -= enemyCosts[missileTier];
						if (overheat <= 0) ceaseFire = true;
						fireQueued = false;
					} else
					{
						// Refilling happens on every frame with no volley, including frames where
						// ceaseFire blocks a queued volley.
						overheat += Game.delta;
						if (overheat > 2000)
						{
							overheat = 2000;
							ceaseFire = false;
						}
					}
				}
				if (bombType != 0) updateBomb();
				updateHomingShots();
				shipAnim.advance(Game.delta);
				chargeAnim.advance(Game.delta);
				flashAnim.advance(Game.delta);
				deathAnim.advance(Game.delta);
				bombAnim.advance(Game.delta);
				// Warning pulse: periodically re-trigger the animation while active.

				if (shockActive)
				{
					if (pulseTimer < 0)
					{
						bombAnim.startAnimation((byte) 68, false);
						pulseTimer = 1000 + Math.abs(Game.random.nextInt() % 500);
					} else if (!bombAnim.isPlaying()) pulseTimer -= Game.delta;
				}
				exhaustAnim.advance(Game.delta);
				// Clear the pick-up feedback once its animation ends.

				if (exhaustAnim.frameIndex == 69 && !exhaustAnim.isPlaying()) bombing = false;
				if (shield != null) shield.advance(Game.delta);
				break;
			}
		}
		return;
	}

	/** Fires a homing shot from (x, y) at the given angle toward the nearest target. */
	public final void fireTargeted(int x, int y, int angle)
	{
		// Find first free homing slot.

		int slot;
		// The slot index has to match the bulletLayer index, because updateHomingShots reads
		// bulletLayer.get(slot) for the same slot. When all 10 slots are used, no shot is fired.
		for (slot = 0; slot < 10 && slotUsed[slot];) ++slot;
		if (slot < 10)
		{
			if (arena.player.specialEntity == null || !arena.player.specialEntity.dirty)
			{

				// Only targets closer than this squared distance count, which is about 316 units.
				// If none is that close, the shot aims ahead of the ship instead.
				int bestDist = 100000;
				int bestIndex = -1;
				for (int j = 0; j < 12; ++j)
					if (arena.player.tileMap.activeA[j] && arena.player.tileMap.objectsA[j].isAlive())
					{
						int dx = getX() - arena.player.tileMap.objectsA[j].getWidth();
						int dy = getY() - arena.player.tileMap.objectsA[j].getHeight();
						long distSq;
						// dx * dx + dy * dy is worked out in int before it is widened to long.
						if ((distSq = dx * dx + dy * dy) < bestDist)
						{
							bestIndex = j;
							bestDist = (int) distSq;
						}
					}
				if (bestIndex != -1)
				{
					slotUsed[slot] = true;
					slotTarget2[slot] = bestIndex;
					Unit unit;
					(unit = bulletLayer.allocateSprite(x, y, angle, 198, spriteFrame, (byte) 2)).setTargetX(arena.player.tileMap.objectsA[bestIndex].getWidth());
					unit.setTargetY(arena.player.tileMap.objectsA[bestIndex].getHeight());
				} else
				{
					// No target; aim ahead of the ship (homing slot -1).
					slotUsed[slot] = true;
					slotTarget2[slot] = -1;
					Unit unit;
					(unit = bulletLayer.allocateSprite(x, y, angle, 198, spriteFrame, (byte) 2)).setTargetX(getX());
					unit.setTargetY(getY() - GameScreen2.field.height);
				}
			} else
			{
				// Special entity targeting takes precedence when present.
				slotUsed[slot] = true;
				// 500 is a marker for specialEntity. It must stay outside 0-11 so it cannot be
				// read as a tileMap sprite index.
				slotTarget2[slot] = 500;
				Unit unit;
				(unit = bulletLayer.allocateSprite(x, y, angle, 198, spriteFrame, (byte) 2)).setTargetX(arena.player.specialEntity.getWidth());
				unit.setTargetY(arena.player.specialEntity.getHeight());
			}
			slotAge[slot] = 0;
		}
		return;
	}

	/** Advances homing shot slots, guides missiles, handles lifetime. */
	public final void updateHomingShots()
	{
		int countA = 0;
		int countB = 0;
		for (int slot = 0; slot < 10; ++slot)
			if (slotUsed[slot])
			{
				// Homing shots expire after max age.

				if (slotAge[slot] >= 2000)
				{
					slotTarget2[slot] = -1;
					Unit unit;
					(unit = bulletLayer.get(slot)).useRotation = false;
					unit.setVelocityY(-264);
					unit.setVelocityX(0);
				} else slotAge[slot] += Game.delta;
				// Keep projectiles tracking targets.
				Unit unit;
				// When bulletLayer no longer holds an active unit for this slot, the slot is freed
				// for fireTargeted to reuse.
				if ((unit = bulletLayer.get(slot)) != null && bulletLayer.isActive(slot))
					if (slotTarget2[slot] == -1)
					{
						unit.setTargetX(getX());
						unit.setTargetY(getY() - GameScreen2.field.height);
					} else if (slotTarget2[slot] == 500)
					{
						// This reads specialEntity without a null check. It relies on the entity
						// still existing while any slot is marked 500.
						unit.setTargetX(arena.player.specialEntity.getWidth());
						unit.setTargetY(arena.player.specialEntity.getHeight());
					} else if (arena.player.tileMap.objectsA[slotTarget2[slot]].isAlive())
					{
						int targetIndex = slotTarget2[slot];
						unit.setTargetX(arena.player.tileMap.objectsA[targetIndex].getWidth());
						unit.setTargetY(arena.player.tileMap.objectsA[targetIndex].getHeight());
					} else
					{
						int targetX = 0;
						int targetY = 0;
						int bestIndex = -1;
						for (int j = 0; j < 12; ++j)
							if (arena.player.tileMap.objectsA[j].isAlive())
							{
								int dx = getX() - arena.player.tileMap.objectsA[j].getWidth();
								int dy = getY() - arena.player.tileMap.objectsA[j].getHeight();
								long distSq;
								// bestIndex is a living sprite within distance 100 of the
								// Pointer, and the shot homes on it next. When none is, the shot stops homing
								// and flies straight up.
								if ((distSq = dx * dx + dy * dy) < 10000) bestIndex = j;
							}
						if (bestIndex == -1)
						{
							unit.useRotation = false;
							unit.setVelocityY(-264);
							unit.setVelocityX(0);
						}
						else slotTarget2[slot] = bestIndex;
					}
				else slotUsed[slot] = false;
			}
		else slotUsed[slot] = false;
		return;
	}

	// -------------------------------------------------------------------------
	// HUD drawing
	// -------------------------------------------------------------------------

	/** Draws the ship's HUD gauges. */
	public final void drawHud(Graphics2 graphics)
	{
		paintScoreBar(graphics);
		if (difficulty != 2) paintOverheatBar(graphics);
	}

	/** Renders the hit gauge and the lives counter. */
	private final void paintScoreBar(Graphics2 graphics)
	{
		// Hits left before destruction.
		int gap = shotDelays[weaponTier] - timeSinceShot;

		if (kills >= 5) graphics.setFont(4);
		else graphics.setFont(5);
		int fullWidth = Graphics2.getImageWidth(244);
		int barLength;
		// The integer division comes first, so with an image height of 50, 8 shots and gap 3, the
		// bar is 6 * 3 = 18.
		if (gap >= shotDelays[weaponTier]) barLength = Graphics2.getImageHeight(244);
		else barLength = Graphics2.getImageHeight(244) / shotDelays[weaponTier] * gap;
		// Here getScreenWidth is used for the vertical position and getScreenHeight for the
		// horizontal one.
		int barY = Screen.getScreenWidth() - Graphics2.getFontHeight(4) - 2;
		graphics.drawString(Strings.getString(223), Screen.getScreenHeight(), Screen.getScreenWidth() - 1, 40);
		if (barLength != 0)
		{
			// Filled portion of the gauge.
			graphics.setClip(Screen.getScreenHeight() - 1 - Graphics2.getImageWidth(247), barY - barLength, Graphics2.getImageWidth(244), barLength);
			graphics.drawImage(246, Screen.getScreenHeight() - 1, barY, 40);
			graphics.setClip(0, 0, Screen.getScreenHeight(), Screen.getScreenWidth());
		}
		graphics.drawImage(247, Screen.getScreenHeight() - 1, barY, 40);
		// Lives counter next to the gauge.
		graphics.drawChars(scoreChars, 0, scoreLength, Screen.getScreenHeight() - fullWidth - 3, barY, 40);
		graphics.drawImage(237, Screen.getScreenHeight() - fullWidth - 4 - Graphics2.getStringWidth(5, scoreChars, 0, scoreLength), barY + 1, 40);
	}

	/** Renders the overheat gauge, the shield and the bomb icons. */
	private final void paintOverheatBar(Graphics2 graphics)
	{
		if (kills >= 5) graphics.setFont(4);
		else graphics.setFont(5);
		int iconWidth = Graphics2.getImageWidth(243);
		int barY = Screen.getScreenWidth() - Graphics2.getFontHeight(4) - 2;
		// The fill is proportional to overheat out of 2000. For example, 1000 of 2000 on a
		// 40-pixel image gives 20.
		int fillWidth = overheat * Graphics2.getImageHeight(238) / 2000;
		if (shield != null && shield.isPlaying()) shield.drawPlain(graphics, 13, Screen.getScreenWidth() - 35);
		graphics.drawString(Strings.getString(222), 0, Screen.getScreenWidth() - 1, 36);
		graphics.drawImage(240, 1, barY, 36);
		graphics.setClip(1, barY - fillWidth, Graphics2.getImageWidth(238), fillWidth);
		graphics.drawImage(238, 1, barY, 36);
		graphics.setClip(0, 0, Screen.getScreenHeight(), Screen.getScreenWidth());
		int iconX = Graphics2.getImageWidth(238) + 3;
		for (int k = 0; k < 4; ++k)
		{
			// The icons show savedBombs, not bonusCount, so they reflect bombs used in the current
			// stage.
			if (savedBombs > k) graphics.drawImage(242, iconX, barY, 36);
			else graphics.drawImage(243, iconX, barY, 36);
			iconX += iconWidth + 2;
		}
	}

	/**
	 * Draws the player ship sprite and its overlays at the current scroll
	 * position.
	 */
	public final void draw(Graphics2 graphics)
	{
		if (!dying || invulnerable)
		{
			if (!invulnerable)
			{
				if (bombing)
					if (difficulty == 0)
					{
						// The flash overlay is pushed only on every other call, so it blinks at
						// the paint rate.
						if (toggleFlash) shipAnim.pushFrame(82);
						shipAnim.draw(graphics, GameScreen2.field.toScreenX(getX()), GameScreen2.field.toScreenY(getY()) + halfHeight);
						shipAnim.popFrame();
						toggleFlash = !toggleFlash;
					} else
						if (difficulty == 1)
						{
							if (toggleFlash) shipAnim.pushFrame(83);
							shipAnim.draw(graphics, GameScreen2.field.toScreenX(getX()), GameScreen2.field.toScreenY(getY()) + halfHeight);
							shipAnim.popFrame();
							toggleFlash = !toggleFlash;
						} else shipAnim.drawPlain(graphics, GameScreen2.field.toScreenX(getX()), GameScreen2.field.toScreenY(getY()) + halfHeight);
				else if (shockReady)
					if (difficulty == 0)
					{
						if (flashToggle) shipAnim.pushFrame(80);
						shipAnim.draw(graphics, GameScreen2.field.toScreenX(getX()), GameScreen2.field.toScreenY(getY()) + halfHeight);
						shipAnim.popFrame();
						flashToggle = !flashToggle;
					} else
						if (difficulty == 1)
						{
							if (flashToggle) shipAnim.pushFrame(81);
							shipAnim.draw(graphics, GameScreen2.field.toScreenX(getX()), GameScreen2.field.toScreenY(getY()) + halfHeight);
							shipAnim.popFrame();
							flashToggle = !flashToggle;
						} else shipAnim.drawPlain(graphics, GameScreen2.field.toScreenX(getX()), GameScreen2.field.toScreenY(getY()) + halfHeight);
				// This draws the normal ship when neither the pick-up nor the one-left feedback is
				// showing, so each state draws the ship only once.
				if (!shockReady && !bombing) shipAnim.drawPlain(graphics, GameScreen2.field.toScreenX(getX()), GameScreen2.field.toScreenY(getY()) + halfHeight);
				if (bombType != 0) graphics.drawImage(bombSprites[bombType], GameScreen2.field.toScreenX(getX()), GameScreen2.field.toScreenY(getY()), 17);
				if (phase == 1) chargeAnim.drawPlain(graphics, GameScreen2.field.toScreenX(getX()), GameScreen2.field.toScreenY(getY()) + halfHeight);
				if (shockActive) bombAnim.drawPlain(graphics, GameScreen2.field.toScreenX(getX()), GameScreen2.field.toScreenY(getY()) + halfHeight);
			} else if (blinkCount % 2 == 0) shipAnim.drawPlain(graphics, GameScreen2.field.toScreenX(getX()), GameScreen2.field.toScreenY(getY()) + halfHeight);
		}
		if (deathAnim.isPlaying()) deathAnim.drawPlain(graphics, GameScreen2.field.toScreenX(getX()), GameScreen2.field.toScreenY(getY()) + halfHeight);
		exhaustAnim.drawPlain(graphics, GameScreen2.field.toScreenX(getX()), GameScreen2.field.toScreenY(getY()) + halfHeight);
		return;
	}

	// -------------------------------------------------------------------------
	// Private input / move helpers
	// -------------------------------------------------------------------------

	private final void steerRight()
	{
		// Right movement with tilt animation; a double tap dashes.

		if (difficulty == 2)
		{
			if (shipAnim.frameIndex != LayoutConstants.animA[difficulty] && shipAnim.frameIndex != 66)
			{
				if (shipAnim.frameIndex == LayoutConstants.animC[difficulty]) {
					if (getVelocityX() < 0)
					{
						shipAnim.setReverse(true);
					} else
					{
						shipAnim.startAnimation(LayoutConstants.animB[difficulty], false);
					}
				}
			} else
			{
				shipAnim.startAnimation(LayoutConstants.animB[difficulty], false);
			}
		} else if (shipAnim.frameIndex == LayoutConstants.animA[difficulty])
		{
			shipAnim.startAnimation(LayoutConstants.animB[difficulty], false);
		} else if (shipAnim.frameIndex == LayoutConstants.animC[difficulty])
		{

			if (getVelocityX() < 0)
			{
				shipAnim.setReverse(true);
			} else
			{
				shipAnim.startAnimation(LayoutConstants.animB[difficulty], false);
			}
		}
		if (getVelocityX() < 0)
		{
			moveX(LayoutConstants.rowY[speedLevel], Game.delta);
		} else
		{
			// A double tap sets a fixed dash speed only when the ship is not already moving the
			// other way. Otherwise the ship first slows down.
			if (rightTap)
			{
				setVelocityX(82);
				shipAnim.startAnimation(LayoutConstants.animD[difficulty], false);
				rightTap = false;
			} else
			{
				moveX(LayoutConstants.rowX[speedLevel], Game.delta);
			}
		}

	}

	private final void steerLeft()
	{
		// Left movement with tilt animation; a double tap dashes.

		if (difficulty == 2)
		{

			if (shipAnim.frameIndex != LayoutConstants.animA[difficulty] && shipAnim.frameIndex != 66)
			{

				if (shipAnim.frameIndex == LayoutConstants.animB[difficulty])
				{
					if (getVelocityX() > 0)
					{

						shipAnim.setReverse(true);
					} else
					{
						shipAnim.startAnimation(LayoutConstants.animC[difficulty], false);
					}
				}
			} else
			{
				shipAnim.startAnimation(LayoutConstants.animC[difficulty], false);
			}
		} else if (shipAnim.frameIndex != LayoutConstants.animA[difficulty])
		{

			if (shipAnim.frameIndex == LayoutConstants.animB[difficulty])
			{
				if (getVelocityX() > 0)
				{

					shipAnim.setReverse(true);
				} else
				{
					shipAnim.startAnimation(LayoutConstants.animC[difficulty], false);
				}
			}
		} else
		{
			shipAnim.startAnimation(LayoutConstants.animC[difficulty], false);
		}
		if (getVelocityX() > 0)
		{
			moveX(-LayoutConstants.rowY[speedLevel], Game.delta);
		} else
		{
			if (leftTap)
			{
				setVelocityX(-83);
				shipAnim.startAnimation(LayoutConstants.animE[difficulty], false);
				leftTap = false;
			} else
			{
				moveX(-LayoutConstants.rowX[speedLevel], Game.delta);
			}
		}

	}

	// -------------------------------------------------------------------------
	// Key state setters
	// -------------------------------------------------------------------------

	/**
	 * Sets whether UP is held, detecting double-tap.
	 *
	 * @param pressed true when UP key is pressed
	 */
	public final void setUpPressed(boolean pressed)
	{
		if (phase == 1)
		{
			// Presses outside phase 1 are ignored, so a key held through the entrance does not
			// count as held.
			long currentTimeMillis = System.currentTimeMillis();
			if (!pressed) upPressTime = System.currentTimeMillis();
			// A double tap counts when a press follows the last release within 150 ms. Clearing
			// the time to 0 stops a third press from counting as another tap.
			if (pressed && !upHeld && ((currentTimeMillis - upPressTime)) < 150)
			{
				upTap = true;
				upPressTime = 0;
				upHeld = pressed;
			} else
			{
				upHeld = pressed;
			}
		}
	}

	/**
	 * Sets whether LEFT is held, detecting double-tap for fast dodge.
	 *
	 * @param pressed true when LEFT key is pressed
	 */
	public final void setLeftPressed(boolean pressed)
	{
		if (phase == 1)
		{
			long currentTimeMillis = System.currentTimeMillis();
			if (!pressed) leftPressTime = System.currentTimeMillis();
			long elapsed = (currentTimeMillis - leftPressTime);
			if (pressed && !leftHeld && elapsed < 150)
			{
				leftTap = true;
				leftPressTime = 0;
				leftHeld = pressed;
			} else
			{
				leftHeld = pressed;
			}
		}
	}

	/**
	 * Sets whether RIGHT is held, detecting double-tap for fast dodge.
	 *
	 * @param pressed true when RIGHT key is pressed
	 */
	public final void setRightPressed(boolean pressed)
	{
		if (phase == 1)
		{
			long currentTimeMillis = System.currentTimeMillis();
			if (!pressed) rightPressTime = System.currentTimeMillis();
			long elapsed = (currentTimeMillis - rightPressTime);
			if (pressed && !rightHeld && elapsed < 150)
			{
				rightTap = true;
				rightPressTime = 0;
				rightHeld = pressed;
			} else
			{
				rightHeld = pressed;
			}
		}
	}

	/** Clears all directional and fire key states. */
	public final void clearHeld()
	{
		specialHeld = false;
		rightHeld = false;
		leftHeld = false;
		downHeld = false;
		upHeld = false;
	}

	// -------------------------------------------------------------------------
	// Input key dispatch
	// -------------------------------------------------------------------------

	/**
	 * Handles key-down events.
	 */
	public final void onKeyPressed(int key, int param2)
	{
		switch (key)
		{
			default:
				return;
			case -1:
				setUpPressed(true);
				return;
			case -2:
				downHeld = true;
				return;
			case -3:
				setLeftPressed(true);
				return;
			case -4:
				setRightPressed(true);
				return;
			case -5:
				// In difficulty 2 the fire key swaps spriteFrame between 0 and 1 and queues no
				// volley.
				if (phase == 1)
				{
					if (difficulty == 2)
					{
						if (spriteFrame == 1) spriteFrame = 0;
						else if (spriteFrame == 0) spriteFrame = 1;
					} else if (fireHeld)
					{
						fireQueued = true;
					} else
					{
						fireQueued = true;
						// A tap without fire held allows 3 auto-fire volleys of the main pattern.
						fireTimer = 3;
						PlayerShip.autoFireActive = true;
					}
				}
				specialHeld = true;
				return;
			case -6:
				// Bomb/special attack.

				if (phase == 1 && savedBombs > 0 && difficulty != 2)
				{

					// A bomb is used up only if arena.startEffect() accepts it. Using one also
					// drops the shield for good by clearing shieldEnabled.
					if (arena.startEffect())
					{
						savedBombs--;
						if (shield != null)
						{
							shield.reset();
							shield = null;
							shieldEnabled = false;
						}
						return;
					}
				}
				return;
		}
	}

	/**
	 * Handles key-up events. Clears the matching held-state flag.
	 */
	public final void onKeyReleased(int key, int param2)
	{
		switch (key)
		{
			default:
				return;
			case -1:
				setUpPressed(false);
				return;
			case -2:
				downHeld = false;
				return;
			case -3:
				setLeftPressed(false);
				return;
			case -4:
				setRightPressed(false);
				return;
			case -5:
				specialHeld = false;
				return;
		}
	}

	/**
	 * Handles power-up action by code.
	 * Returns true if the action was accepted (entity should be marked dirty).
	 */
	public final boolean handleAction(int action)
	{
		boolean handled = true;
		switch (action)
		{
			case 0:

				shockActive = false;
				shockReady = false;
				bombAnim.setVisible(false);
				timeSinceShot = 0;
				break;
			case 1:

				specialActive = true;
				shieldTimer = 10000;
				GameScreen2.background.stormy = true;
				break;
			case 2:

				// Bombs are capped at 4, which matches the four icons in paintOverheatBar. When
				// full, the pick-up is refused and no feedback plays.
				if (savedBombs < 4)
				{
					savedBombs += 1;
					if (shield != null) shield.start((byte) 67);
				} else handled = false;
				break;
			case 3:
				// Refill the charge layers.

				chargeDelay = chargeLevel;
				if (chargeLevel != 0)
				{
					chargeAnim.start(chargeFrames[chargeDelay]);
					shockReady = false;
				}
				break;
			case 4:
				// Extra life pick-up: +1 life.

				savedLives += 1;
				scoreBuilder.delete(0, scoreLength);
				scoreBuilder.append("X");
				scoreBuilder.append(savedLives);
				scoreLength = scoreBuilder.length();
				scoreBuilder.getChars(0, scoreLength, scoreChars, 0);
				break;
			case 5:
				bombType = 1;
				bombTimer = 500;
				break;
			case 6:
				bombType = 2;
				bombTimer = 500;
				break;
			case 7:
				bombType = 3;
				bombTimer = 500;
				break;
			case 8:
				bombType = 4;
				bombTimer = 500;
				break;
		}
		// handled is still true for action codes not in the switch, so the feedback animation
		// plays for them too.
		if (handled)
		{
			// Start the pick-up feedback animation.
			exhaustAnim.startAnimation((byte) 69, false);
			bombing = true;
		}
		return handled;
	}

	/**
	 * Called when a projectile hits the ship: removes a charge layer if any,
	 * otherwise counts the hit and destroys the ship past maxShotGap.
	 */
	public final void onBulletHit(Unit bullet)
	{
		if (dying)
		{
			return;
		}
		if (chargeDelay != 0)
		{
			chargeDelay -= 1;
			if (chargeDelay == 0) chargeAnim.setVisible(false);
			else
				chargeAnim.start(chargeFrames[chargeDelay]);
		} else
		{
			timeSinceShot += 1;
			// Hits fall through here only after every charge layer is gone. With maxShotGap 6, the
			// pulse starts at the 5th hit, shockReady is set at the 6th, and the 7th hit starts
			// the death.
			if (maxShotGap - timeSinceShot == 1)
			{
				shockActive = true;
				pulseTimer = 1000 + Math.abs(Game.random.nextInt() % 500);
			}
			if (maxShotGap - timeSinceShot == 0) shockReady = true;
			if (timeSinceShot > maxShotGap)
			{
				shockActive = false;
				dying = true;
				deathAnim.startAnimation((byte) 21, false);
			}
		}
		return;
	}

	/**
	 * Starts the death sequence unless the ship is already dying or invulnerable.
	 */
	public final void triggerDeath()
	{
		if (!dying && !invulnerable)
		{
			dying = true;
			deathAnim.startAnimation((byte) 21, false);
		}
		return;
	}

	/**
	 * Resets ship to centre of field at bottom.
	 */
	public final void resetPosition()
	{
		// Respawn player at arena bottom centre and clear hit state.

		setX(arena.player.width >> 1);
		// The ship respawns 2 units lower than the clamp position used in updateFrame.
		setY(GameScreen2.field.getBottom() - bottomMargin - (halfHeight - 2));
		timeSinceShot = 0;
		chargeDelay = chargeLevel;
		// Difficulty 2 refills the charge count but does not show its animation, as in startStage.
		if (chargeDelay == 0 || difficulty == 2) return;
		else
		{
			chargeAnim.start(chargeFrames[chargeDelay]);
			return;
		}
	}

	/**
	 * Handles collision responses from the entity that collided with the player.
	 * Priorities 0, 2, 3 and 5 destroy the ship, 1 may only damage it,
	 * 4 is a power-up.
	 */
	public final void onEvent(Entity event)
	{
		// invulnerable is checked first, so the later tests of invulnerable within the cases
		// always pass.
		if (invulnerable) return;
		// Dispatch collision reactions by priority constant.

		switch (event.priority)

		{
			case 1:

				if (dying || invulnerable) return;
				if (event.layer == 14 || event.layer == 13)
				{
					if (((Sprite) event).hitting)
					{
						// A hitting sprite on layer 13 or 14 adds a third of maxShotGap in one go.
						// With maxShotGap 8 that is 2, so hits go 2, 4, 6, 8, and the fifth pass
						// goes over 8 and destroys the ship.
						int spacing = maxShotGap / 3;
						timeSinceShot += spacing;
						// These checks use ==, so a jump of several hits can step past the
						// one-left and zero-left values. The pulse or flash then never starts
						// before the ship is destroyed.
						if (maxShotGap - timeSinceShot == 1)
						{
							shockActive = true;
							pulseTimer = 1000 + Math.abs(Game.random.nextInt() % 500);
						}
						if (maxShotGap - timeSinceShot == 0) shockReady = true;
						if (timeSinceShot > maxShotGap)
						{
							shockActive = false;
							timeSinceShot = 0;
							dying = true;
							deathAnim.startAnimation((byte) 21, false);
						}
						return;
					} else
					{
						dying = true;
						deathAnim.startAnimation((byte) 21, false);
						return;
					}
				} else
				{
					dying = true;
					deathAnim.startAnimation((byte) 21, false);
					// This break leaves the switch, so a priority-1 collision on any other layer
					// never reaches case 5.
					break;
				}
			case 5:

				if (!dying && !invulnerable)
				{
					dying = true;
					deathAnim.startAnimation((byte) 21, false);
					return;
				} else return;
			case 2:

				if (!dying && !invulnerable)
				{
					dying = true;
					deathAnim.startAnimation((byte) 21, false);
					return;
				} else return;
			case 3:

				if (!dying && !invulnerable)
				{
					dying = true;
					deathAnim.startAnimation((byte) 21, false);

					return;
				} else return;
			case 0:

				if (!dying && !invulnerable)
				{
					dying = true;
					deathAnim.startAnimation((byte) 21, false);
					return;
				} else return;
			case 4:

				// For a priority-4 entity, its layer is used as the action code for handleAction.
				if (handleAction(event.layer))
				{
					event.markDone();
					return;
				}
				return;
		}

	}

	// -------------------------------------------------------------------------
	// Collision - hit tests
	// -------------------------------------------------------------------------

	/** Returns the ship's hitbox half-width based on hitboxSize. */
	public final int getHitWidth()
	{
		// Any hitboxSize other than 1 or 2 gives width 0, so only the vertical line through the
		// ship's centre can be hit.
		int width = 0;
		switch (hitboxSize)
		{
			case 1:
				width = 12;
				break;
			case 2:
				width = 9;
				break;
		}
		return width;
	}

	/** Returns true if point (px, py) falls within the ship's bounding box. */
	public final boolean containsPoint(int px, int py)
	{
		if (dying) return false;
		int hitWidth = getHitWidth();
		int shipX = getX();
		int shipY = getY();
		// The height is a fixed ±20 and does not use halfHeight. A dying ship can never be hit.
		return shipX - hitWidth <= px && px <= shipX + hitWidth && shipY - 20 <= py && py <= shipY + 20;
	}

	/** Returns true if the rectangle (x1,y1)-(x2,y2) overlaps the ship's bounds. */
	public final boolean overlaps(int x1, int y1, int x2, int y2)
	{
		if (dying) return false;
		int shipX = getX();
		int shipY = getY();
		int hitWidth = getHitWidth();
		return x2 >= shipX - hitWidth && x1 <= shipX + hitWidth && y2 >= shipY - 20 && y1 <= shipY + 20;
	}

	/** Scales a threshold value to an upgrade level (divide by 6). */
	public static final int scaleDown(int value)
	{
		return value / 6;
	}
}
