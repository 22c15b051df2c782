/*
 * Runs one enemy whose whole behaviour is chosen by the unit type that init stores in layer: types
 * 18, 19, 23 and 24 are small units that follow the attack pattern picked by attackPattern, while
 * 20, 21 and 22 are bosses driven by a subState machine and shown with a health bar. The code
 * needs this order: construction with the scene and projectile pool, then init to reset and size
 * the unit, then activate to start its first animation and velocity, then update once per frame.
 * update advances both animations, calls die when a death animation finishes, and dispatches to
 * the pattern method or the boss state code. Hits arrive through collides, which passes them to
 * advanceDamage to count against phaseLength, and draw renders the sprite, shield, line and health
 * bar. The fire helpers share cooldown, shotsLeft, shotsFired, angle and attackMode, so only one
 * firing pattern can run at a time, and resetState clears them between stages.
 */
package unnamed;

public final class Boss3 extends GameObject {
	//Encapsulated Attributes
	private static final byte[] leftFrames = {33, 92, 97};
	/**
	 * Animation ids for the small unit types, indexed by variant; init sets variant to 0 for types
	 * 18 and 19 and to 1 for 23 and 24, so the shown code reads only the first two entries of each
	 * table.
	 */
	private static final byte[] rightFrames = {34, 93, 98};
	private static final byte[] idleFrames = {35, 91, 96};
	private static final byte[] chargeFrames = {36, 91, 96};
	
	//Internal Attributes
	public SpritePool projectiles = null;
	/**
	 * -1 makes draw use the animation for small units; activate patterns 4 and 9 store a static
	 * image id here instead, which draw then paints directly.
	 */
	public int frameId = -1;
	/**
	 * Countdown reduced by Game.delta; the small-unit patterns use it as the delay between their
	 * own shots, and the boss fire helpers reuse the same field between volleys.
	 */
	public int cooldown = 0;
	/**
	 * -1 means no random firing pattern is in progress; fireRandomPattern and fireRandomHigh pick
	 * a new mode only while it is -1, and the fire helpers set it back when their shot count runs
	 * out.
	 */
	public int attackMode = -1;
	/**
	 * Shots left in the current random pattern, loaded from the shotCount argument and reduced by
	 * each helper; a helper ends the pattern only when the count lands exactly on 0.
	 */
	public byte shotsLeft = 0;
	/**
	 * Direction in degrees of the last arc or wide shot; each new random pattern restarts it at
	 * 90, and fireArcStep and fireWideStep step it from there.
	 */
	public int angle = 90;
	/**
	 * Set by the first updateBob call and cleared by stopBob; while true, draw adds the shield
	 * column and update kills the hero on overlap with it.
	 */
	public boolean hovering = false;
	public int bobTimer = 0;
	/**
	 * Half-width growth of the shield column, swung between 0 and 8 by updateBob in steps of
	 * bobStep.
	 */
	public int bobOffset = 0;
	public int bobStep = 2;
	/**
	 * Cached result of GameScreen2.healthColor for healthPercent, refreshed each time
	 * advanceDamage changes the percentage.
	 */
	private int healthBarColor;
	private int healthPercent = 100;
	/**
	 * Hits counted by advanceDamage; reaching phaseLength starts the destruction animation.
	 */
	public byte stateTicks = 0;
	/**
	 * Number of counted hits the unit survives, chosen by difficulty in init and, for pattern 10,
	 * again in activate.
	 */
	public byte phaseLength = 0;
	/**
	 * Per-pattern shot cap for the small units, compared against shotsFired before each allocate.
	 */
	public byte maxShots = 0;
	public byte shotsFired = 0;
	/**
	 * Step within the current pattern or boss state machine; its meaning depends on layer, and
	 * advanceDamage also writes it for the bosses.
	 */
	private byte subState;
	/**
	 * Countdown between random drift choices in wander and summonMinions.
	 */
	private int idleTimer = 0;
	/**
	 * Boss state countdown, decremented by Game.delta while a state waits to expire.
	 */
	private int stateTimer = 0;
	/**
	 * True until the first entry animation has played; enterPhase consumes it for types 21 and 22
	 * and cruiseAndFire for type 20.
	 */
	private boolean introPending = true;
	/**
	 * Passed as the shotCount argument of fireRandomPattern and fireRandomHigh, so every random
	 * pattern lasts six shots.
	 */
	private static byte shotType = 6;
	/**
	 * -1 while type 20 waits before its attack animation, 0 once cruiseAndFire has started it;
	 * advanceDamage counts type 20 hits only while it is not -1.
	 */
	private byte phase = -1;
	/**
	 * Type 21 hits taken in subState 2; the fourth counted one switches the boss into its subState
	 * 5 recovery.
	 */
	private int hitCounter = 0;
	/**
	 * Countdown between random patterns for types 20 and 21, rearmed to 1500 each time a pattern
	 * finishes.
	 */
	private int shootTimer = 0;
	/**
	 * True while type 22 lines up in subState 5; draw adds its line while this is set.
	 */
	private boolean flashing = false;
	/**
	 * Restarts of animation 75 in type 22's subState 6; the fifth ends that stage.
	 */
	private int swingCount = 0;
	/**
	 * Each threshold flag makes type 22's charge stage trigger once per init, at 75, 50 and 25
	 * percent.
	 */
	private boolean passed75 = false;
	private boolean passed50 = false;
	private boolean passed25 = false;
	/**
	 * Reference x taken after positioning in init, and again by activate for pattern 7;
	 * strafeShoot, sweepShoot and patrolShoot measure their turns from it.
	 */
	private int homeX;
	/**
	 * init narrows this to 2 or 6 for the small unit types; the pattern methods branch on those
	 * two values.
	 */
	private byte facing;
	private byte attackPattern = 0;
	private byte difficulty;
	/**
	 * Passed as the last allocate argument by every small-unit pattern: 4 for variant 0 and 12 for
	 * variant 1.
	 */
	private byte damage;
	private byte variant = 0;
	
	//Constructors
	public Boss3(){
		// Preloads the four images that drawShield paints, as the other constructor also does.
		Graphics2.loadImage(350);
		Graphics2.loadImage(348);
		Graphics2.loadImage(349);
		Graphics2.loadImage(347);
	}
	
	/**
	 * The only constructor that creates the animation and overlay objects, which init resets and
	 * update advances; the projectile pool it stores receives every shot this class fires.
	 */
	public Boss3(GameScreen2 game, SpritePool projectiles){
		this.scene = game;
		this.animation = new Animation();
		this.overlay = new Animation();
		this.projectiles = projectiles;
		
		Graphics2.loadImage(350);
		Graphics2.loadImage(348);
		Graphics2.loadImage(349);
		Graphics2.loadImage(347);
	}
	
	//Initialization Methods
	public final void init(byte unitType, int centerX, int centerY, byte attackPattern, byte facing, byte difficulty){
		// Resets all per-spawn state, places the unit at the given centre and configures it by
		// unitType, stored in layer and tested by every later method. It must run before activate,
		// which reads layer, attackPattern, facing and variant. attackPattern and facing matter
		// only for the small unit types; difficulty picks phaseLength for all of them.
		frameId = -1;
		animation.reset();
		overlay.reset();
		
		dirty = true;
		visible = true;
		destroyed = false;
		
		healthPercent = 100;
		shotsFired = 0;
		idleTimer = 0;
		stateTimer = 0;
		swingCount = 0;
		passed75 = false;
		passed50 = false;
		passed25 = false;
		introPending = true;
		attackMode = -1;
		shotsLeft = 0;
		bobTimer = 0;
		bobOffset = 0;
		bobStep = 2;
		cooldown = 0;
		this.difficulty = difficulty;
		
		offsetX = 0;
		offsetY = 0;
		
		topMargin = 0;
		bottomMargin = 0;
		leftMargin = 0;
		rightMargin = 0;
		
		stateTicks = 0;
		
		x = centerX;
		y = centerY;
		
		setX(x);
		setY(y);
		
		// homeX takes the value getX reports after setX, not the raw centerX argument.
		homeX = getX();
		
		moveX(0);
		moveY(0);
		
		layer = unitType;
		priority = 0;
		
		// At full health this is the colour GameScreen2.healthColor gives for 100.
		healthBarColor = GameScreen2.healthColor(healthPercent);
		
		switch (layer) {
			case 18: 
			case 19:
			case 23: 
			case 24: 
				
				// Types 18 and 19 use variant 0 with damage 4 and image 336; 23 and 24 take
				// identical branches with variant 1, damage 12 and image 340.
				if (layer != 18 && layer != 19) {
					if (layer == 23) {
						variant = 1;
						damage = 12;
						
						Graphics2.loadImage(340);
					} else {
						variant = 1;
						damage = 12;
						
						Graphics2.loadImage(340);
					}
				} else {
					variant = 0;
					damage = 4;
					
					Graphics2.loadImage(336);
				}
				
				topMargin = 10;
				bottomMargin = 10;
				
				leftMargin = 15;
				rightMargin = 15;
				
				// Small units shift their draw offset left by half the right margin, 15 >> 1 = 7;
				// the boss types shift right instead.
				offsetX -= (rightMargin >> 1);
				
				this.attackPattern = attackPattern;
				
				subState = 0;
				
				this.facing = facing;
				
				// Facing 1, 2 and 3 become 2, and 5, 6 and 7 become 6. Any other value stays as
				// passed, so methods that test for both 2 and 6 do nothing with it, while
				// diveAttack, spinAttack, chargeAttack and spawnWave send it down their non-2
				// branch.
				if (facing != 2 && facing != 1 && facing != 3) {
					if (facing == 6 || facing == 7 || facing == 5) {
						this.facing = 6;
					}
				} else {
					this.facing = 2;
				}
				
				this.difficulty = difficulty;
				
				// Small units survive 2, 4 or 6 counted hits by difficulty; any other difficulty
				// is rewritten to 0 with 2 hits, which keeps the later difficulty tests of pattern
				// 10 and summonMinions within 0 to 2.
				if (this.difficulty == 0) {
					phaseLength = 2;
				} else if (this.difficulty == 1) {
					phaseLength = 4;
				} else if (this.difficulty == 2) {
					phaseLength = 6;
				} else {
					this.difficulty = 0;
					phaseLength = 2;
				}
				
				break;
				
			// Type 20 has the widest margins; its phaseLength of 40, 55 or 70 hits also scales the
			// health bar, e.g. 10 hits at 40 leave 75 percent.
			case 20:
				topMargin = 20;
				bottomMargin = 20;
				
				leftMargin = 50;
				rightMargin = 50;
				
				// difficulty is this init's argument, assigned above for every unit type.
				// Any value other than 0 to 2 leaves phaseLength
				// unchanged.
				if (this.difficulty == 0) {
					phaseLength = 40;
				} else if (this.difficulty == 1) {
					phaseLength = 55;
				} else if (this.difficulty == 2) {
					phaseLength = 70;
				}
				
				// phase -1 makes cruiseAndFire begin with its waiting stage.
				subState = 0;
				phase = -1;
				offsetX += (rightMargin >> 1);
				
				break;
				
			case 21:
				
				topMargin = 10;
				bottomMargin = 10;
				
				leftMargin = 35;
				// Type 21 has uneven side margins; rightMargin alone feeds the offset, 75 >> 1 =
				// 37, and wander also uses it as the bottom clearance.
				rightMargin = 75;
				
				if (this.difficulty == 0) {
					phaseLength = 50;
				} else if (this.difficulty == 1) {
					phaseLength = 60;
				} else if (this.difficulty == 2) {
					phaseLength = 70;
				}
				
				subState = 0;
				
				offsetX += (rightMargin >> 1);
				
				break;
				
			case 22:
				topMargin = 10;
				bottomMargin = 10;
				
				leftMargin = 40;
				rightMargin = 40;
				
				if (this.difficulty == 0) {
					phaseLength = 60;
				} else if (this.difficulty == 1) {
					phaseLength = 70;
				} else if (this.difficulty == 2) {
					phaseLength = 80;
				}
				
				subState = 0;
				
				offsetX += (rightMargin >> 1);
				
				break;
				
			default:
				break;
		}
		
	}
	
	public final void activate(){
		switch (layer) {
			case 18: 
			case 19:
			case 23: 
			case 24:
				
				// attackPattern selects the start state of a small unit; update later dispatches
				// on the same value, where 0 has no case, so the unit stands still.
				switch (attackPattern) {
					case 0:
						animation.start(idleFrames[variant]);
						unit.setVelocityX(0);
						unit.setVelocityY(0);
						
						break;
						
					case 1:
						// Pattern 1 (strafeShoot) fires a single shot once its starting delay of
						// 150 runs out.
						maxShots = 1;
						cooldown = 150;
						
						animation.start(chargeFrames[variant]);
						animation.setVisible(true);
						unit.setVelocityY(-33);
						
						break;
						
					case 2:
						// Pattern 2 (sweepShoot): its first velocity is replaced once it reaches
						// half height, and the 100 cooldown spaces its three shots.
						cooldown = 100;
						maxShots = 3;
						
						animation.start(rightFrames[variant]);
						animation.setVisible(true);
						unit.setVelocityY(-33);
						
						break;
						
					case 3:
						// Pattern 3 (diveAttack) allows four shots: one on its first pass and
						// three together later.
						maxShots = 4;
						
						animation.start(chargeFrames[variant]);
						animation.setVisible(true);
						unit.limitIndex = 1;
						unit.setVelocityY(0);
						
						break;
						
					case 4:
						// Pattern 4 (rise) draws a static image instead of animating; it starts
						// displaced by half of scene.player.width against its direction of travel
						// and moves sideways at 132 with vertical velocity -33.
						offsetX += (rightMargin >> 1);
						
						if (facing == 2) {
							offsetY -= (leftMargin >> 1);
							
							if (variant == 0) {
								frameId = 218;
							} else if (variant == 1) {
								frameId = 221;
							} else {
								frameId = 221;
							}
							
							setX(getX() - (scene.player.width >> 1));
							
							unit.setVelocityY(-33);
							unit.setVelocityX(132);
							
						} else if (facing == 6){
							offsetY += (leftMargin >> 1);
							
							if (variant == 0) {
								frameId = 219;
							} else if (variant == 1) {
								frameId = 222;
							} else {
								frameId = 222;
							}
							
							setX(getX() + (scene.player.width >> 1));
							
							unit.setVelocityY(-33);
							unit.setVelocityX(-132);
						}
						
						Graphics2.loadImage(frameId);
						
						break;
						
					case 5:
						// Patterns 5 and 6 (spinAttack, chargeAttack) get no velocity here; their
						// subState 0 sets one once getY passes their threshold line.
						maxShots = 3;
						
						animation.start(idleFrames[variant]);
						animation.setVisible(true);
						unit.limitIndex = 1;
						
						break;
						
					case 6:
						maxShots = 3;
						
						animation.start(chargeFrames[variant]);
						animation.setVisible(true);
						unit.limitIndex = 1;
						
						break;
						
					case 7:
						maxShots = 3;
						
						animation.start(chargeFrames[variant]);
						animation.setVisible(true);
						// Pattern 7 (patrolShoot) measures its swing from the current x, so homeX
						// is re-read here.
						homeX = getX();
						
						break;
						
					case 8:
						maxShots = 2;
						// Pattern 8 (hoverShoot) gets two shots after an initial 150 delay and a
						// fixed sideways velocity; hoverShoot never changes velocity, only whether
						// the unit's motion advances.
						cooldown = 150;
						
						animation.start(chargeFrames[variant]);
						animation.setVisible(true);
						
						if (facing == 2) {
							unit.setVelocityY(-17);
							unit.setVelocityX(132);
						} else if (facing == 6) {
							unit.setVelocityY(-17);
							unit.setVelocityX(-132);
						}
						
						break;
						
					case 9:
						// Pattern 9 (spawnWave) also draws a static image; it starts with vertical
						// velocity 33 and no sideways motion.
						unit.limitIndex = 1;
						
						if (variant == 0) {
							frameId = 217;
						} else if (variant == 1) {
							frameId = 220;
						} else {
							frameId = 220;
						}
						
						unit.setVelocityX(0);
						unit.setVelocityY(33);
						offsetY -= (leftMargin >> 1);
						
						break;
						
					case 10:
						
						// Pattern 10 (summonMinions) overrides init's phaseLength with 5, 7 or 10
						// hits by difficulty.
						if (difficulty == 0) {
							phaseLength = 5;
						} else if (difficulty == 1) {
							phaseLength = 7;
						} else {
							phaseLength = 10;
						}
						
						animation.start(chargeFrames[variant]);
						animation.setVisible(true);
						unit.setVelocityY(-33);
						
						break;
						
					default:
						// Unknown patterns are stored back as 0, so update's dispatch finds no
						// case and the unit stays still.
						attackPattern = 0;
						
						animation.start(idleFrames[variant]);
						unit.setVelocityX(0);
						unit.setVelocityY(0);
						
						break;
				}
				
				break;
				
			case 20:
				// The boss types only start their opening animation here; their states begin in
				// update once getY passes the quarter line, the field top plus a quarter of its
				// height.
				if (animation != null) {
					animation.start((byte) 23);
					animation.setVisible(true);
				}
				break;
				
			case 21:
				if (animation != null) {
					animation.start((byte) 70);
					animation.setVisible(true);
				}
				break;
				
			case 22:
				if (animation != null) {
					animation.start((byte) 78);
					animation.setVisible(true);
				}
				break;
				
			default:
				break;
		}
	}
	
	/**
	 * Starts combat for a boss that has crossed the quarter line; update calls it from subState 0
	 * right after scene.lockField(false). Type 20 enters subState 1 with a 1000 wait, type 21
	 * subState 1 and type 22 subState 3; the last two play their entry animation and set
	 * stateTimer only while introPending is still true. Motion is stopped and the drift timer
	 * cleared for all three.
	 */
	public final void enterPhase(){
		switch (layer) {
			case 20:
				subState = 1;
				
				moveX(0);
				moveY(0);
				
				idleTimer = 0;
				stateTimer = 1000;
				
				break;
				
			case 21:
				subState = 1;
				
				if (introPending) {
					animation.startAnimation((byte) 73, false);
					introPending = false;
					stateTimer = 2000;
				}
				
				moveX(0);
				moveY(0);
				
				idleTimer = 0;
				
				break;
				
			case 22:
				subState = 3;
				
				if (introPending) {
					animation.startAnimation((byte) 77, false);
					introPending = false;
					stateTimer = 1000;
				}
				
				moveX(0);
				moveY(0);
				
				idleTimer = 0;
				
				break;
				
			default:
				break;
		}
		
		// The track switch runs for every layer, including those with no case above.
		scene.playTrack(1);
	}
	
	/**
	 * Drops both animation references after the base release; init, update and draw all use them,
	 * so release must be the last call on this object.
	 */
	public final void release(){
		super.release();
		
		animation = null;
		overlay = null;
	}
	
	/**
	 * Ends the object through the base markDone; update and the pattern methods call it when a
	 * death animation ends or the unit leaves the field.
	 */
	public final void die() {
		super.markDone();
	}
	
	//Animation Polling
	public final boolean isHidden(){
		// True while a death animation runs: 79, 74 or 30, the ones advanceDamage starts for types
		// 22, 21 and 20, or overlay 20 for the small unit types.
		if ((animation.frameIndex == (byte) 79 && animation.isPlaying())) {
			return true;
		}
		if ((animation.frameIndex == (byte) 74 && animation.isPlaying())) {
			return true;
		}
		if ((animation.frameIndex == (byte) 30 && animation.isPlaying())) {
			return true;
		}
		
		if ((layer == 18 || 
				layer == 19 || 
				layer == 23 || 
				layer == 24) && 
				(overlay.frameIndex == (byte) 20 && overlay.isPlaying())) {
			return true;
		}
		
		return false;
	}
	
	//Update Methods
	public final void update(){
		// Both animations advance before any test, so the checks below see this frame's state.
		// While a death animation plays the update stops here; once it has stopped, die is called
		// and the rest of the method still runs this frame.
		overlay.advance(Game.delta);
		if (animation != null) {
			animation.advance(Game.delta);
		}
		
		if (animation.frameIndex == (byte) 30 && animation.isPlaying()) {
			return;
		} else if (animation.frameIndex == (byte) 30 && !animation.isPlaying()) {
			die();
		}
		
		if ((animation.frameIndex == (byte) 74 && animation.isPlaying())) {
			return;
		} else if (animation.frameIndex == (byte) 74 && !animation.isPlaying()) {
			die();
		}
		
		if ((animation.frameIndex == (byte) 79 && animation.isPlaying())) {
			return;
		} else if (animation.frameIndex == (byte) 79 && !animation.isPlaying()) {
			die();
		}
		
		// Small units use overlay 20 as their destruction animation; once it ends they are removed
		// from scene.player's list and ended.
		if (layer == 18 || 
				layer == 19 || 
				layer == 23 || 
				layer == 24) {
			if ((overlay.frameIndex == (byte) 20 && overlay.isPlaying())) {
				return;
			} else if (overlay.frameIndex == (byte) 20 && !overlay.isPlaying()) {
				scene.player.remove(this);
				die();
				
				return;
			}
		}
		
		// Base update runs before the shield test and before the destroyed/dirty gate below.
		super.update();
		
		if (hovering) {
			// The shield column spans the image width of 350 plus half of bobOffset on each side
			// of x, and the full field height from y; a hero inside it has its death triggered.
			if (Game.hero.overlaps(
					(getX() - (bobOffset >> 1) - Graphics2.getImageWidth(350)), 
					getY(), 
					(getX() + (bobOffset >> 1) + Graphics2.getImageWidth(350)), 
					getY() + GameScreen2.field.height)) {
				Game.hero.triggerDeath();
			}
		}
		
		// Destroyed or clean units still animate and still run the shield test, but their
		// behaviour stops here.
		if (destroyed || !dirty) {
			return;
		}
		
		switch (layer) {
			case 18: 
			case 19:
			case 23: 
			case 24:
				
				switch (attackPattern) {
					case 1:
						
						strafeShoot();
						
						break;
						
					case 2:
						
						sweepShoot();
						
						break;
						
					case 3:
						
						diveAttack();
						
						break;
						
					case 4:
						
						rise();
						
						break;
						
					case 5:
						
						spinAttack();
						
						break;
						
					case 6:
						
						chargeAttack();
						
						break;
						
					case 7:
						
						patrolShoot();
						
						break;
						
					case 8:
						
						hoverShoot();
						
						break;
						
					case 9:
						
						spawnWave();
						
						break;
						
					case 10:
						
						summonMinions();
						
						break;
						
					default:
						break;
				}
				
				break;
				
			case 20:
				
				// Type 20: 0 waits for the quarter line; 1 cruises through cruiseAndFire, which
				// moves on to 2; 2 plays animation 23 once; 3 fires triples; 4 plays 24 once and
				// returns to 1 with stateTimer 1000. advanceDamage ignores hits in 0, 3 and 5.
				if (subState == 0) {
					if (getY() > GameScreen2.field.getTop() + (GameScreen2.field.height >> 2)) {
						scene.lockField(false);
						enterPhase();
					}
				} else if (subState == 1) {
					
					cruiseAndFire();
				} else if (subState == 2){
					
					// Each one-shot stage starts its animation on the first pass and advances once
					// it has finished; the frameIndex test keeps it from restarting every frame.
					if (animation.frameIndex != (byte) 23) {
						animation.startAnimation((byte) 23, false);
					} else if (!animation.isPlaying()) {
						subState = 3;
						stateTimer = 500;
						// fireTriple waits out this 200 before its first volley and 500 between
						// later ones.
						cooldown = 200;
					}
				} else if (subState == 3){
					// Starting animation 25 resets the timer to 1000 without leaving the state, so
					// triples keep coming for a second window; the next expiry, seen with frame 25
					// current, clears the firing state and moves on.
					if (stateTimer < 0) {
						if (animation.frameIndex != (byte) 25) {
							animation.start((byte) 25);
							stateTimer = 1000;
						} else {
							resetState();
							subState = 4;
						}
					} else {
						stateTimer -= Game.delta;
						fireTriple(getX(), getY() + (bottomMargin >> 1), (byte) 6);
					}
				} else if (subState == 4){
					if (animation.frameIndex != (byte) 24) {
						animation.startAnimation((byte) 24, false);
					} else if (!animation.isPlaying()) {
						stateTimer = 1000;
						subState = 1;
					}
				}
				
				break;
				
			case 21:
				
				// Type 21: 1 drifts until stateTimer runs out, then plays 70 and waits in 4 for it
				// to end; 2 drifts and fires random patterns until stateTimer expires; 3 keeps
				// firing until a pattern completes, then returns to 2 with 1500; 5, set by
				// advanceDamage after four hits, waits for animation 71 and returns to 1 for 4000.
				// Only subState 1 lowers its health.
				if (subState == 0) {
					if (getY() > GameScreen2.field.getTop() + (GameScreen2.field.height >> 2)) {
						scene.lockField(false);
						enterPhase();
					}
				} else if (subState == 1) {
					wander();
					
					if (stateTimer < 0) {
						animation.startAnimation((byte) 70, false);
						subState = 4;
						stateTimer = 1500;
					} else {
						stateTimer -= Game.delta;
					}
				} else if (subState == 4) {
					if (!animation.isPlaying()) {
						subState = 2;
					}
				} else if (subState == 2) {
					wander();
					
					// The pattern advances one step per frame; fireRandomPattern returns true only
					// on the step that completes it, and only then is the 1500 pause armed.
					if (shootTimer < 0) {
						
						if (fireRandomPattern(
								getX(), 
								getY() + bottomMargin, 
								(byte) 4, 
								shotType)) {
							shootTimer = 1500;
						}
					} else {
						shootTimer -= Game.delta;
					}
					
					if (stateTimer < 0) {
						subState = 3;
					} else {
						stateTimer -= Game.delta;
					}
				} else if (subState == 3) {
					
					if (fireRandomPattern(
							getX(), 
							getY() + bottomMargin, 
							(byte) 6, 
							shotType)) {
						
						subState = 2;
						stateTimer = 1500;
					}
				} else if (subState == 5) {
					if (!animation.isPlaying()) {
						subState = 1;
						stateTimer = 4000;
					}
				}
				
				break;
				
			case 22:
				
				// Type 22: enterPhase puts it in 3, a drift pause before 2; 2 drifts and fires
				// fireRandomHigh patterns, pausing 500 in 3 after each. advanceDamage jumps to 4
				// at each health threshold; 4 waits for animation 76, 5 lines up, 6 swings with
				// the shield up, 7 exits left, 8 waits for scene.player to have no projectiles,
				// and 9 re-enters from the right before returning to 2.
				if (subState == 0) {
					if (getY() > GameScreen2.field.getTop() + (GameScreen2.field.height >> 2)) {
						scene.lockField(false);
						enterPhase();
					}
				} else if (subState == 1) {
					wander();
					
					if (stateTimer < 0) {
						subState = 2;
						
						animation.startAnimation((byte) 78, false);
					} else {
						stateTimer -= Game.delta;
					}
				} else if (subState == 2) {
					wander();
					
					if (fireRandomHigh(
							getX(), 
							getY(), 
							(byte) 6, 
							shotType)) {
						subState = 3;
						stateTimer = 500;
					}
				} else if (subState == 3) {
					wander();
					
					if (stateTimer < 0) {
						subState = 2;
					} else {
						stateTimer -= Game.delta;
					}
				} else if (subState == 4) {
					// Only animation 76 finishing releases this state, so any other animation left
					// playing keeps the boss waiting.
					if (animation.frameIndex == (byte) 76 && !animation.isPlaying()) {
						stateTimer = 1500;
						subState = 5;
					}
				} else if (subState == 5) {
					flashing = true;
					
					// Heads for x = half of scene.player.width and y = the quarter line,
					// re-choosing the direction on each axis every frame.
					if (getX() < scene.player.width >> 1) {
						moveX(16);
					} else {
						moveX(-17);
					}
					
					if (getY() > GameScreen2.field.getTop() + (GameScreen2.field.height >> 2)) {
						moveY(-17);
					} else {
						moveY(16);
					}
					
					// Arrival allows 10 of slack on each axis, topMargin for x and bottomMargin
					// for y; only after arriving does the 1500 wait run down before swing
					// animation 75 starts.
					if (Math.abs(getX() - (scene.player.width >> 1)) < topMargin && 
							Math.abs(getY() - (GameScreen2.field.getTop() + 
									(GameScreen2.field.height >> 2))) < bottomMargin) {
						moveX(0);
						moveY(0);
						
						if (stateTimer <= 0) {
							flashing = false;
							animation.startAnimation((byte) 75, false);
							subState = 6;
						} else {
							stateTimer -= Game.delta;
						}
					}
					
					unit.advance(Game.delta);
				} else if (subState == 6) {
					wander();
					
					// Outside the middle half of the screen width the drift is pushed back inward:
					// 66 past the left quarter, -33 past three quarters.
					if (getDx() < 0 && getX() < GameScreen2.getScreenWidth() >> 2) {
						moveX(66);
					} else if (getDx() > 0 && getX() > 3 * (GameScreen2.getScreenWidth() >> 2)){
						moveX(-33);
					}
					
					// The shield is up throughout this stage; the first updateBob call only sets
					// hovering.
					updateBob();
					
					// Each time animation 75 ends it restarts, spawns a type 2 projectile through
					// scene.player and counts a swing; the 75 started in subState 5 is not
					// counted, so five restarts end the stage.
					if (!animation.isPlaying()) {
						animation.startAnimation((byte) 75, false);
						scene.player.spawnProjectile((byte) 2, (byte) 0, getX(), getY());
						swingCount++;
					}
					
					if (swingCount == 5) {
						stopBob();
						swingCount = 0;
						subState = 7;
					}
				} else if (subState == 7) {
					moveY(0);
					moveX(-33);
					
					unit.advance(Game.delta);
					
					// Once x is a quarter field width past the left edge,
					// scene.player.tickProjectiles runs and the boss is placed a quarter width
					// beyond the right edge for its re-entry.
					if (getX() < -(GameScreen2.field.width >> 2)) {
						scene.player.tickProjectiles();
						
						moveX(0);
						subState = 8;
						
						setX(GameScreen2.field.width + (GameScreen2.field.width >> 2));
					}
				} else if (subState == 8) {
					// The boss stays off screen until scene.player reports no projectiles.
					if (scene.player.countProjectiles() == 0) {
						subState = 9;
						
						animation.start((byte) 78);
					}
				} else if (subState == 9) {
					moveX(-33);
					
					unit.advance(Game.delta);
					// Stops three quarters of the field width in, e.g. at 180 for a width of 240
					// (240 - 60).
					if (getX() < GameScreen2.field.width - (GameScreen2.field.width >> 2)) {
						moveX(0);
						animation.startAnimation((byte) 78, false);
						subState = 2;
					}
				}
				
				break;
				
			default:
				break;
		}
	}
	
	/**
	 * Acts only below the quarter line. While within half of scene.player.width of homeX it moves
	 * sideways at 66, plays the turn animation once and, when that has ended and cooldown has run
	 * out, fires angle-90 shots up to maxShots; cooldown is not rearmed, so pattern 1's single
	 * shot comes as soon as its 150 delay ends. Past that distance it reverses the animation and
	 * moves with velocity (0, 66).
	 */
	public final void strafeShoot(){
		if (getY() > GameScreen2.field.getTop() + (GameScreen2.field.height >> 2)) {
			if (facing == 2) {
				if (Math.abs(homeX - getX()) < this.scene.player.width >> 1) { 
					unit.setVelocityX(66);
					
					if (!animation.isPlaying() && animation.frameIndex != leftFrames[variant]) {
						animation.startAnimation(leftFrames[variant], false);
					}

					if (!animation.isPlaying() && animation.frameIndex == leftFrames[variant]) {
						if (cooldown <= 0) {
							if (shotsFired < maxShots) {
								projectiles.allocate(
										getX(), 
										getY(), 
										90, 
										75, 
										damage);
								shotsFired++;
							}
						} else {
							cooldown -= Game.delta;
						}
					}
				} else {
					animation.setReverse(true);
					unit.setVelocityX(0);
					unit.setVelocityY(66);
				}
			} else if (facing == 6) {
				if (Math.abs(getX() - homeX) < this.scene.player.width >> 1) { 
					unit.setVelocityX(-66);
					
					if (!animation.isPlaying() && animation.frameIndex != rightFrames[variant]) {
						animation.startAnimation(rightFrames[variant], false);
					}

					if (!animation.isPlaying() && animation.frameIndex == rightFrames[variant]) {
						if (cooldown <= 0) {
							if (shotsFired < maxShots) {
								projectiles.allocate(
										getX(), 
										getY(), 
										90, 
										75, 
										damage);
								shotsFired++;
							}
						} else {
							cooldown -= Game.delta;
						}
					}
				} else {
					animation.setReverse(true);
					unit.setVelocityX(0);
					unit.setVelocityY(66);
				}
				
			}
			
			unit.advance(Game.delta);
		}
	}
	
	/**
	 * Acts below the half-height line, though unit.advance runs every frame. Facing 2: from rest
	 * it sets (132, -66); past scene.player.width it negates x; heading left past homeX it
	 * reverses the animation and sets (0, 66). Between those it fires while the animation plays,
	 * every 100, up to maxShots. Facing 6 mirrors this, turning at x < 0.
	 */
	public final void sweepShoot(){
		if (getY() > GameScreen2.field.getTop() + (GameScreen2.field.height >> 1)) {
			if (facing == 2) {
				// The getDy() != 66 test compares with the 66 set on exit, so the exit velocity
				// (0, 66) does not restart the sweep.
				if (getDx() == 0 && getDy() != 66) {
					if (!animation.isPlaying() && animation.frameIndex != idleFrames[variant]) {
						animation.start(idleFrames[variant]);
					}
					unit.setVelocityX(132);
					unit.setVelocityY(-66);
				} else if (getDx() > 0 && getX() > this.scene.player.width) { 					
					if (!animation.isPlaying() && animation.frameIndex != chargeFrames[variant]) {
						animation.start(chargeFrames[variant]);
					}
					
					// Reflects the horizontal motion by negating its current value.
					unit.setVelocityX(-getDx());
				} else if (getDx() < 0 && getX() < homeX) {
					animation.setReverse(true);
					unit.setVelocityX(0);
					unit.setVelocityY(66);
				} else {
					if (animation.isPlaying()) {
						if (cooldown <= 0) {
							if (shotsFired < maxShots) {
								projectiles.allocate(
										getX(), 
										getY(), 
										90, 
										75, 
										damage);
								shotsFired++;
							}
							
							cooldown = 100;
						} else {
							cooldown -= Game.delta;
						}
					}
				}
			} else if (facing == 6) {
				if (getDx() == 0 && getDy() != 66) {
					
					if (!animation.isPlaying() && animation.frameIndex != chargeFrames[variant]) {
						animation.start(chargeFrames[variant]);
					}
					
					unit.setVelocityX(-132);
					unit.setVelocityY(-66);
				} else if (getDx() < 0 && getX() < 0) {
					if (!animation.isPlaying() && animation.frameIndex != idleFrames[variant]) {
						animation.start(idleFrames[variant]);
					}
					unit.setVelocityX(-getDx());
				} else if (getDx() > 0 && getX() > homeX) {
					animation.setReverse(true);
					unit.setVelocityX(0);
					unit.setVelocityY(66);
				} else {
					if (animation.isPlaying()) {
						if (cooldown <= 0) {
							if (shotsFired < maxShots) {
								projectiles.allocate(
										getX(), 
										getY(), 
										90, 
										75, 
										damage);
								shotsFired++;
							}
							cooldown = 100;
						} else {
							cooldown -= Game.delta;
						}
					}
				}
			}
		}
		
		unit.advance(Game.delta);
	}
	
	/**
	 * A seven-step dive per facing: 0 waits until the bottom edge passes half height and sets its
	 * first velocity; 1 fires once on crossing three quarters of scene.player.width (a quarter for
	 * the other facing); 2 to 4 wait on the signs of getDx and getDy while steering with
	 * unit.moveX/moveY; 5 fires three shots; 6 flies out and dies past the side or above the field
	 * top. With maxShots 4, one shot in step 1 plus three in step 5 reach the cap, so step 5 fires
	 * only once.
	 */
	public final void diveAttack(){
		if (facing == 2) {
			if (subState == 0) {
				if (getY() + bottomMargin - GameScreen2.field.getTop() > GameScreen2.field.height >> 1) {
					if (!animation.isPlaying() && animation.frameIndex != leftFrames[variant]) {
						animation.startAnimation(leftFrames[variant], false);
					}
					
					unit.setVelocityY(-66);
					unit.setVelocityX(132);
					
					subState++;
				}
			} else if (subState == 1) {
				if (getX() > this.scene.player.width - (this.scene.player.width >> 2)) {
					subState++;
					
					if (shotsFired < maxShots) {
						projectiles.allocate(
								getX(), 
								getY(), 
								90, 
								75, 
								damage);
						
						shotsFired++;
					}
				}
			} else if (subState == 2) {
				if (getDx() > 0 && getDy() < 0) {
					subState++;
					
					if (!animation.isPlaying() && animation.frameIndex == leftFrames[variant]) {
						animation.setReverse(true);
					}
				}
			} else if (subState == 3) {
				if (!animation.isFinished() && animation.frameIndex == leftFrames[variant]) {
					animation.startAnimation(rightFrames[variant], false);
				}
				
				unit.moveX(-132, Game.delta);
				unit.moveY(-132, Game.delta);
				
				if (getDx() <= 0 && getDy() < 0) {
					subState++;
					
					if (!animation.isPlaying() && animation.frameIndex == rightFrames[variant]) {
						animation.setReverse(true);
					}
				}
			} else if (subState == 4) {
				if (!animation.isFinished() && animation.frameIndex == rightFrames[variant]) {
					animation.startAnimation(leftFrames[variant], false);
				}
				
				unit.moveX(-132, Game.delta);
				unit.moveY(264, Game.delta);
				
				if (getDx() <= 0 && getDy() >= 0) {
					subState++;
				}
			} else if (subState == 5) {
				unit.moveX(132, Game.delta);
				unit.moveY(66, Game.delta);
				
				// The facing 2 shots fan to 90, 75 and 105 degrees, while the other facing fires
				// all three at 90.
				if (shotsFired < maxShots) {
					projectiles.allocate(
							getX(), 
							getY(), 
							90, 
							75, 
							damage);
					projectiles.allocate(
							getX() + 5, 
							getY() - 5, 
							75, 
							75, 
							damage);
					projectiles.allocate(
							getX() - 5, 
							getY() - 5, 
							105, 
							75, 
							damage);
					
					shotsFired += 3;
				}
				
				if (getDx() > 0 && getDy() > 0) {
					subState++;
				}
			} else if (subState == 6) {
				unit.moveX(132, Game.delta);
				unit.moveY(-66, Game.delta);
				
				if (getX() > this.scene.player.width + (this.scene.player.width >> 1)) {
					die();
				}
				
				if (getY() < GameScreen2.field.getTop()) {
					die();
				}
			}
			
			unit.advance(Game.delta);
		} else {
			if (subState == 0) {
				if (getY() + bottomMargin - GameScreen2.field.getTop() > GameScreen2.field.height >> 1) {
					
					if (!animation.isPlaying() && animation.frameIndex != rightFrames[variant]) {
						animation.startAnimation(rightFrames[variant], false);
					}
					
					unit.setVelocityY(-66);
					unit.setVelocityX(-132);
					
					subState++;
				}
			} else if (subState == 1) {
				if (getX() < this.scene.player.width >> 2) {
					subState++;
					
					if (shotsFired < maxShots) {
						projectiles.allocate(
								getX(), 
								getY(), 
								90, 
								75, 
								damage);
						
						shotsFired++;
					}
				}
			} else if (subState == 2) {
				if (getDx() < 0 && getDy() < 0) {
					subState++;
					
					if (!animation.isPlaying() && animation.frameIndex == rightFrames[variant]) {
						animation.setReverse(true);
					}
				}
			} else if (subState == 3) {
				if (!animation.isFinished() && animation.frameIndex == rightFrames[variant]) {
					animation.startAnimation(leftFrames[variant], false);
				}
				
				unit.moveX(132, Game.delta);
				unit.moveY(-132, Game.delta);
				
				if (getDx() >= 0 && getDy() < 0) {
					subState++;
					
					if (!animation.isPlaying() && animation.frameIndex == leftFrames[variant]) {
						animation.setReverse(true);
					}
				}
			} else if (subState == 4) {
				if (!animation.isFinished() && animation.frameIndex == leftFrames[variant]) {
					animation.startAnimation(rightFrames[variant], false);
				}
				
				unit.moveX(132, Game.delta);
				unit.moveY(264, Game.delta);
				
				if (getDx() >= 0 && getDy() >= 0) {
					subState++;
				}
			} else if (subState == 5) {
				unit.moveX(-132, Game.delta);
				unit.moveY(66, Game.delta);
				
				if (shotsFired < maxShots) {
					projectiles.allocate(
							getX(), 
							getY(), 
							90, 
							75, 
							damage);
					projectiles.allocate(
							getX() + 5, 
							getY() - 5, 
							90, 
							75, 
							damage);
					projectiles.allocate(
							getX() - 5, 
							getY() - 5, 
							90, 
							75, 
							damage);
					
					shotsFired += 3;
				}
				
				if (getDx() < 0 && getDy() > 0) {
					subState++;
				}
			} else if (subState == 6) {
				unit.moveX(-132, Game.delta);
				unit.moveY(-66, Game.delta);
				
				if (getX() < -(this.scene.player.width >> 1)) {
					die();
				}
				
				if (getY() < GameScreen2.field.getTop()) {
					die();
				}
			}
			
			unit.advance(Game.delta);
		}
	}
	
	/**
	 * Moves only while more than a quarter of the field height below the field top; once at or
	 * above the quarter line the unit stops calling unit.advance.
	 */
	public final void rise(){
		if (getY() - GameScreen2.field.getTop() > GameScreen2.field.height >> 2) {
			unit.advance(Game.delta);
		}
	}
	
	/**
	 * 0 waits for the quarter line and sets velocity (±132, -17); 1 waits to pass half of
	 * scene.player.width; 2 fires three angle-90 shots once (maxShots 3 is reached in one volley),
	 * steers back and climbs until its bottom edge is above the field top; 3 then pins x to three
	 * quarters of the width (one quarter for the other facing) and sets velocity (0, 66) every
	 * frame. The return on leaving 2 skips that frame's unit.advance.
	 */
	public final void spinAttack(){
		if (facing == 2) {
			if (subState == 0) {
				if (getY() + bottomMargin - GameScreen2.field.getTop() > GameScreen2.field.height >> 2) {
					
					if (!animation.isPlaying() && animation.frameIndex != leftFrames[variant]) {
						animation.startAnimation(leftFrames[variant], false);
					}
					
					unit.setVelocityY(-17);
					unit.setVelocityX(132);
					
					subState++;
				}
			} else if (subState == 1) {
				if (getX() > this.scene.player.width - (this.scene.player.width >> 1)) {
					subState++;
				}
			} else if (subState == 2) {
				if (shotsFired < maxShots) {
					projectiles.allocate(
							getX(), 
							getY(), 
							90, 
							75, 
							damage);
					projectiles.allocate(
							getX() + 5, 
							getY() - 5, 
							90, 
							75, 
							damage);
					projectiles.allocate(
							getX() - 5, 
							getY() - 5, 
							90, 
							75, 
							damage);
					
					shotsFired += 3;
				}
				
				if (getDx() > 0) {
					if (!animation.isPlaying() && animation.frameIndex == leftFrames[variant]) {
						animation.setReverse(true);
					} else if (!animation.isFinished() && animation.frameIndex == leftFrames[variant]){
						animation.startAnimation(rightFrames[variant], false);
					}
					unit.moveX(-66, Game.delta);
				}
				
				unit.moveY(-132, Game.delta);
				
				if (getY() + bottomMargin < GameScreen2.field.getTop()) {
					subState++;
					animation.startAnimation(leftFrames[variant], false);
					animation.setVisible(true);
					
					return;
				}
			} else if (subState == 3) {
				setX(this.scene.player.width - (this.scene.player.width >> 2));
				unit.setVelocityY(66);
				unit.setVelocityX(0);
			}
			unit.advance(Game.delta);
		} else {
			if (subState == 0) {
				if (getY() + bottomMargin - GameScreen2.field.getTop() > GameScreen2.field.height >> 2) {
					
					if (!animation.isPlaying() && animation.frameIndex != rightFrames[variant]) {
						animation.startAnimation(rightFrames[variant], false);
					}
					
					unit.setVelocityY(-17);
					unit.setVelocityX(-132);
					
					subState++;
				}
			} else if (subState == 1) {
				if (getX() < this.scene.player.width >> 1) {
					subState++;
				}
			} else if (subState == 2) {
				if (shotsFired < maxShots) {
					projectiles.allocate(
							getX(), 
							getY(), 
							90, 
							75, 
							damage);
					projectiles.allocate(
							getX() + 5, 
							getY() - 5, 
							90, 
							75, 
							damage);
					projectiles.allocate(
							getX() - 5, 
							getY() - 5, 
							90, 
							75, 
							damage);
					
					shotsFired += 3;
				}
				
				if (getDx() < 0) {
					unit.moveX(66, Game.delta);
					
					if (!animation.isPlaying() && animation.frameIndex == rightFrames[variant]) {
						animation.setReverse(true);
					} else if (!animation.isFinished() && animation.frameIndex == rightFrames[variant]){
						animation.startAnimation(leftFrames[variant], false);
					}
				}
				
				unit.moveY(-132, Game.delta);
				
				if (getY() + bottomMargin < GameScreen2.field.getTop()) {
					animation.startAnimation(leftFrames[variant], false);
					animation.setVisible(true);
					
					subState++;
					
					return;
				}
			} else if (subState == 3) {
				setX(this.scene.player.width >> 2);
				unit.setVelocityY(66);
				unit.setVelocityX(0);
			}
			
			unit.advance(Game.delta);
		}
	}
	
	/**
	 * Same opening as spinAttack but with velocity (±132, -33); facing 2 starts at the quarter
	 * line, the other facing at half height. 1 waits to cross three quarters (or one quarter) of
	 * the width, 2 waits on the motion signs, 3 steers back until the horizontal sign flips and
	 * then fires three shots once, and 4 dives with unit.moveY(264); this method has no transition
	 * out of 4.
	 */
	public final void chargeAttack(){
		if (facing == 2) {
			if (subState == 0) {
				if (getY() + bottomMargin - GameScreen2.field.getTop() > GameScreen2.field.height >> 2) {
					
					if (!animation.isPlaying() && animation.frameIndex != leftFrames[variant]) {
						animation.startAnimation(leftFrames[variant], false);
					}
					
					unit.setVelocityY(-33);
					unit.setVelocityX(132);
					
					subState++;
				}
			} else if (subState == 1) {
				if (getX() > this.scene.player.width - (this.scene.player.width >> 2)) {
					subState++;
				}
			} else if (subState == 2) {
				if (getDx() > 0 && getDy() < 0) {
					subState++;
					
					if (!animation.isPlaying() && animation.frameIndex == leftFrames[variant]) {
						animation.setReverse(true);
					}
				}
			} else if (subState == 3) {
				if (!animation.isPlaying() && animation.frameIndex == leftFrames[variant]) {
					animation.setReverse(true);
				}
				
				unit.moveX(-132, Game.delta);
				unit.moveY(-132, Game.delta);
				
				if (getDx() <= 0 && getDy() < 0) {
					subState++;
					
					if (shotsFired < maxShots) {
						projectiles.allocate(
								getX(), 
								getY(), 
								90, 
								75, 
								damage);
						projectiles.allocate(
								getX() + 5, 
								getY() - 5, 
								90, 
								75, 
								damage);
						projectiles.allocate(
								getX() - 5, 
								getY() - 5, 
								90, 
								75, 
								damage);
						
						shotsFired += 3;
					}
				}
			} else if (subState == 4) {
				// Starting only when the frame differs keeps the dive animation from restarting
				// every frame.
				if (animation.frameIndex != chargeFrames[variant]) {
					animation.start(chargeFrames[variant]);
				}
				
				unit.moveX(-132, Game.delta);
				unit.moveY(264, Game.delta);
			}
			
			unit.advance(Game.delta);
		} else {
			if (subState == 0) {
				if (getY() + bottomMargin - GameScreen2.field.getTop() > GameScreen2.field.height >> 1) {
					
					if (!animation.isPlaying() && animation.frameIndex != rightFrames[variant]) {
						animation.startAnimation(rightFrames[variant], false);
					}
					
					unit.setVelocityY(-33);
					unit.setVelocityX(-132);
					
					subState++;
				}
			} else if (subState == 1) {
				if (getX() < this.scene.player.width >> 2) {
					subState++;
				}
			} else if (subState == 2) {
				if (getDx() < 0 && getDy() < 0) {
					subState++;
				}
			} else if (subState == 3) {
				if (!animation.isPlaying() && animation.frameIndex == rightFrames[variant]) {
					animation.setReverse(true);
				}
				
				unit.moveX(132, Game.delta);
				unit.moveY(-132, Game.delta);
				
				if (getDx() >= 0 && getDy() < 0) {
					subState++;
					
					if (shotsFired < maxShots) {
						projectiles.allocate(
								getX(), 
								getY(), 
								90, 
								75, 
								damage);
						projectiles.allocate(
								getX() + 5, 
								getY() - 5, 
								90, 
								75, 
								damage);
						projectiles.allocate(
								getX() - 5, 
								getY() - 5, 
								90, 
								75, 
								damage);
						
						shotsFired += 3;
					}
				} 
			} else if (subState == 4){
				if (animation.frameIndex != idleFrames[variant]) {
					animation.start(idleFrames[variant]);
				}
				
				unit.moveX(132, Game.delta);
				unit.moveY(264, Game.delta);
			}
			
			unit.advance(Game.delta);
		}
	}
	
	/**
	 * Swings the unit back and forth: it sets a sideways velocity of ±66 whenever horizontal
	 * motion is zero, and at each turning condition (more than a quarter of scene.player.width
	 * from homeX, x below 0, or x above scene.player.width) it reverses the stopped turn animation
	 * and fires one shot, up to maxShots 3. While the reversed animation runs it swaps to the
	 * opposite turn animation and negates the horizontal velocity.
	 */
	public final void patrolShoot(){
		// Measured before this frame's unit.advance at the end of the method.
		int dist = Math.abs(getX() - homeX);
		
		if (getDx() == 0) {
			if (facing == 2) {
				unit.setVelocityX(66);
				if (!animation.isPlaying() && animation.frameIndex != leftFrames[variant]) {
					animation.startAnimation(leftFrames[variant], false);
				}
			} else if (facing == 6){
				unit.setVelocityX(-66);
				if (!animation.isPlaying() && animation.frameIndex != rightFrames[variant]) {
					animation.startAnimation(rightFrames[variant], false);
				}
			}
		}
		
		if (dist > this.scene.player.width >> 2) {
			if (!animation.isPlaying() && !animation.isReversing()) {
				animation.setReverse(true);
				if (shotsFired < maxShots) {
					projectiles.allocate(
							getX(), 
							getY(), 
							90, 
							75, 
							damage);
					shotsFired++;
				}
			}
			if (animation.isReversing() && !animation.isFinished() && animation.frameIndex == leftFrames[variant]) {
				animation.startAnimation(rightFrames[variant], false);
				unit.setVelocityX(-getDx());
			} else if (animation.isReversing() && !animation.isFinished() && animation.frameIndex == rightFrames[variant]) {
				animation.startAnimation(leftFrames[variant], false);
				unit.setVelocityX(-getDx());
			}
		}
		
		if (getX() < 0) {
			if (!animation.isPlaying() && !animation.isReversing()) {
				animation.setReverse(true);
				if (shotsFired < maxShots) {
					projectiles.allocate(
							getX(), 
							getY(), 
							90, 
							75, 
							damage);
					shotsFired++;
				}
			}
			
			if (animation.isReversing() && !animation.isFinished() && animation.frameIndex == leftFrames[variant]) {
				animation.startAnimation(rightFrames[variant], false);
				unit.setVelocityX(-getDx());
			} else if (animation.isReversing() && !animation.isFinished() && animation.frameIndex == rightFrames[variant]) {
				animation.startAnimation(leftFrames[variant], false);
				unit.setVelocityX(-getDx());
			}	
		} else if (getX() > this.scene.player.width) {
			if (!animation.isPlaying() && !animation.isReversing()) {
				animation.setReverse(true);
				if (shotsFired < maxShots) {
					projectiles.allocate(
							getX(), 
							getY(), 
							90, 
							75, 
							damage);
					shotsFired++;
				}
			}
			
			if (animation.isReversing() && !animation.isFinished() && animation.frameIndex == leftFrames[variant]) {
				animation.startAnimation(rightFrames[variant], false);
				unit.setVelocityX(-getDx());
			} else if (animation.isReversing() && !animation.isFinished() && animation.frameIndex == rightFrames[variant]) {
				animation.startAnimation(leftFrames[variant], false);
				unit.setVelocityX(-getDx());
			}
		}
		
		unit.advance(Game.delta);
	}
	
	/**
	 * Acts only while Game.hero.getY() minus getY() is under half the field height, which includes
	 * a hero above the unit. It plays the turn animation once, then after each 150 cooldown fires
	 * one angle-90 shot, up to maxShots 2. Outside that band unit.advance is skipped, so the
	 * unit's motion does not advance.
	 */
	public final void hoverShoot(){
		if (Game.hero.getY() - getY() < GameScreen2.field.height >> 1) {
			
			if (facing == 2) {
				if (!animation.isPlaying() && animation.frameIndex != leftFrames[variant]) {
					animation.startAnimation(leftFrames[variant], false);
				}
				
				if (!animation.isPlaying() && animation.frameIndex == leftFrames[variant]) {
					if (cooldown <= 0) {
						if (shotsFired < maxShots) {
							projectiles.allocate(
									getX(), 
									getY(), 
									90, 
									75, 
									damage);
							shotsFired++;
							cooldown = 150;
						}
					} else {
						cooldown -= Game.delta;
					}
				}
			} else if (facing == 6){
				if (!animation.isPlaying() && animation.frameIndex != rightFrames[variant]) {
					animation.startAnimation(rightFrames[variant], false);
				}
				
				if (!animation.isPlaying() && animation.frameIndex == rightFrames[variant]) {
					if (cooldown <= 0) {
						if (shotsFired < maxShots) {
							projectiles.allocate(
									getX(), 
									getY(), 
									90, 
									75, 
									damage);
							shotsFired++;
							cooldown = 150;
						}
					} else {
						cooldown -= Game.delta;
					}
				}
			}
			
			unit.advance(Game.delta);
		}
	}
	
	/**
	 * Fires nothing: 0 waits until the bottom edge passes three quarters of the field height, 1
	 * gives one sideways push of 132, and 2 keeps pushing sideways while getDy is positive, steers
	 * with unit.moveY(-132) and dies once y is above the field top. Facing 2 pushes right; any
	 * other facing pushes left.
	 */
	public final void spawnWave(){
		if (facing == 2) {
			if (subState == 0) {
				if (getY() + bottomMargin > GameScreen2.field.getTop() + 3 * (GameScreen2.field.height >> 2)) {
					subState++;
				}
			} else if (subState == 1) {
				unit.moveX(132, Game.delta);
				subState++;
			} else if (subState == 2) {
				if (getDy() > 0) {
					unit.moveX(132, Game.delta);
				}
				unit.moveY(-132, Game.delta);
				
				if (getY() < GameScreen2.field.getTop()) {
					die();
				}
			}
			
			unit.advance(Game.delta);
			return;
		}
		
		if (subState == 0) {
			if (getY() + bottomMargin > GameScreen2.field.getTop() + 3 * (GameScreen2.field.height >> 2)) {
				subState++;
			}
		} else if (subState == 1) {
			unit.moveX(-132, Game.delta);
			subState++;
		} else if (subState == 2) {
			if (getDy() > 0) {
				unit.moveX(-132, Game.delta);
			}
			unit.moveY(-132, Game.delta);
			
			if (getY() < GameScreen2.field.getTop()) {
				die();
			}
		}
		
		unit.advance(Game.delta);
	}
	
	/**
	 * 0 waits until the bottom edge passes the quarter line and returns that frame. In 1 it
	 * retargets velocity every 100, fires a volley whenever cooldown drops below 0, and steers
	 * back inside a box: x at least 2 * topMargin from 0 and from scene.player.width, y between
	 * the field top plus bottomMargin and the half-height line.
	 */
	public final void summonMinions(){
		if (subState == 0) {
			if (getY() + bottomMargin > GameScreen2.field.getTop() + (GameScreen2.field.height >> 2)) {
				subState++;
				return;
			}
		} else if (subState == 1) {
			if (idleTimer < 0) {
				int roll;
				
				// Java's % keeps the sign of nextInt(), so roll runs from -3 to 3 and the negative
				// values leave the velocity unchanged until the next pick.
				if ((roll = (Game.random.nextInt() % 4)) == 0) {
					unit.setVelocityY(GameScreen2.field.getTopY() - 2);
				} else if (roll == 1) {
					unit.setVelocityY(GameScreen2.field.getTopY() + 10);
				} else if (roll == 2) {
					unit.setVelocityX(-30);
				} else if (roll == 3) {
					unit.setVelocityX(30);
				}
				
				idleTimer = 100;
			} else {
				idleTimer -= Game.delta;
			}
			
			// cooldown starts at 0 from init and must fall below 0, so the first volley comes one
			// decrement after this stage begins. Volleys grow with difficulty: one shot at 0, two
			// at 1, three otherwise.
			if (cooldown < 0) {
				if (difficulty == 0) {
					int roll = Game.random.nextInt() % 200;
					
					projectiles.allocate(
							getX(), 
							getY(), 
							90, 
							75, 
							damage);
					// roll is also signed, so the next volley waits 801 to 1199, e.g. 1000 +
					// (-150) = 850.
					cooldown = 1000 + roll;
				} else if (difficulty == 1) {
					int roll = Game.random.nextInt() % 200;
					
					projectiles.allocate(
							getX() + 5, 
							getY() - 5, 
							90, 
							75, 
							damage);
					projectiles.allocate(
							getX() - 5, 
							getY() - 5, 
							90, 
							75, 
							damage);
					cooldown = 1000 + roll;
				} else {
					int roll = Game.random.nextInt() % 200;
					
					projectiles.allocate(
							getX(), 
							getY(), 
							90, 
							75, 
							damage);
					projectiles.allocate(
							getX() + 5, 
							getY() - 5, 
							90, 
							75, 
							damage);
					projectiles.allocate(
							getX() - 5, 
							getY() - 5, 
							90, 
							75, 
							damage);
					
					// The hardest difficulty waits 601 to 999 between its three-shot volleys.
					cooldown = 800 + roll;
				}
			} else {
				cooldown -= Game.delta;
			}
			
			if (getX() + (topMargin << 1) > this.scene.player.width){
				unit.setVelocityX(-30);
			} else if (getX() - (topMargin << 1) < 0){
				unit.setVelocityX(30);
			}
			
			if (getY() - bottomMargin < GameScreen2.field.getTop()) {
				unit.setVelocityY(GameScreen2.field.getTopY() + 10);
			} else if (getY() > GameScreen2.field.getTop() +
					(GameScreen2.field.height >> 1)) {
				unit.setVelocityY(GameScreen2.field.getTopY() - 5);
			}
			
			unit.advance(Game.delta);
		}
	}
	
	/**
	 * Every 500 it picks one random nudge, then pushes back from the edges: x kept 2 * topMargin
	 * from 0 and from scene.player.width, y kept below the field top and above the line a quarter
	 * field height above getBottom(), less rightMargin. It shares idleTimer with summonMinions;
	 * the two run for different unit types.
	 */
	public final void wander(){
		if (idleTimer < 0) {
			int roll;
			
			// Java's % keeps the sign, so only rolls 0 to 3 move the boss; -3 to -1 leave the
			// drift as it was until the next pick.
			if ((roll = (Game.random.nextInt() % 4)) == 0) {
				moveY(-17);
			} else if (roll == 1) {
				moveY(16);
			} else if (roll == 2) {
				moveX(-33);
			} else if (roll == 3) {
				moveX(66);
			}
			
			idleTimer = 500;
		} else {
			idleTimer -= Game.delta;
		}
		
		if (getX() + (topMargin << 1) > scene.player.width){
			moveX(-33);
		} else if (getX() - (topMargin << 1) < 0){
			moveX(33);
		}
		
		if (getY() < GameScreen2.field.getTop()) {
			moveY(16);
		} else if (getY() + rightMargin > GameScreen2.field.getBottom() - 
				(GameScreen2.field.height >> 2)) {
			moveY(-17);
		}
		
		unit.advance(Game.delta);
	}
	
	// Drifts around while cycling through the attack animations and firing random patterns.
	private void cruiseAndFire() {
		// Runs each frame of type 20's subState 1. With phase -1 it waits out stateTimer (1000
		// after enterPhase) showing animation 29; on expiry phase becomes 0 and the attack
		// animation runs for its own timer, 27 for 3000 the first time and 26 for 4000 later. When
		// that timer expires it plays 24 once and hands over to subState 2, resetting phase.
		// Firing runs alongside, one random pattern at a time with 1500 between.
		wander();
		
		if (stateTimer < 0) {
			if (phase == -1) {
				phase = 0;
				
				if (introPending) {
					animation.startAnimation((byte) 27, false);
					introPending = false;
					stateTimer = 3000;
				} else {
					animation.startAnimation((byte) 26, false);
					stateTimer = 4000;
				}
			} else {
				if (animation.frameIndex != (byte) 24) {
					animation.startAnimation((byte) 24, false);
				}
				
				if (animation.frameIndex == (byte) 24 && !animation.isPlaying()) {
					subState = 2;
					phase = -1;
				}
			}
		} else {
			// animation.start(29) is called on every frame of the wait.
			stateTimer -= Game.delta;
			
			if (phase == -1) {
				animation.start((byte) 29);
			}
		}
		
		if (shootTimer < 0) {
			if (fireRandomPattern(getX(), getY() + bottomMargin, (byte) 4, shotType)) {
				shootTimer = 1500;
				return;
			}
		} else {
			shootTimer -= Game.delta;
		}
	}
	
	//Event Handlers
	public final boolean collides(Unit source){
		// A hit from a source whose mode is 3 flashes overlay 19 unless the overlay is already
		// playing, which leaves a running destruction overlay untouched; every hit, whatever its
		// mode, then goes to advanceDamage, whose result is returned.
		if (source.mode == 3 && !overlay.isPlaying()) {
			overlay.startAnimation((byte) 19, false);
		}
		
		return advanceDamage();
	}
	
	//Rendering Methods
	public final void draw(Graphics2 g){
		// Draws nothing while invisible. The shield goes first so the sprite covers it. Type 20
		// draws its animation at its position; types 21, 22 and any unknown type draw it at getY()
		// - 15, or frameId when animation is null; small units show only overlay 20 while it
		// plays, else the animation at getY() - 15 or the static frameId image. Each branch adds
		// the overlay while it plays.
		if (!visible) {
			return;
		}
		
		if (hovering) {
			drawShield(g);
		}
		
		if (layer == 20) {
			animation.drawPlain(
					g, 
					GameScreen2.field.toScreenX(getX()), 
					GameScreen2.field.toScreenY(getY()));
			
			if (overlay.isPlaying()) {
				overlay.drawPlain(
						g, 
						GameScreen2.field.toScreenX(getX()), 
						GameScreen2.field.toScreenY(getY()));
			}
		} else if (layer != 18 && 
				layer != 19 &&
				layer != 23 && 
				layer != 24) {
			if (animation != null) {
				animation.drawPlain(
						g, 
						GameScreen2.field.toScreenX(getX()), 
						GameScreen2.field.toScreenY(getY() - 15));
			} else {
				g.drawImage(
						frameId, 
						GameScreen2.field.toScreenX(getX()), 
						GameScreen2.field.toScreenY(getY()), 
						3);
			}
			
			if (overlay.isPlaying()) {
				overlay.drawPlain(
						g, 
						GameScreen2.field.toScreenX(getX()), 
						GameScreen2.field.toScreenY(getY()));
			}
		} else if (overlay.frameIndex == (byte) 20 && overlay.isPlaying()) {
			
			if (overlay.isPlaying()) {
				overlay.drawPlain(
						g, 
						GameScreen2.field.toScreenX(getX()), 
						GameScreen2.field.toScreenY(getY()));
			}
		} else {
			if (frameId == -1) {
				animation.drawPlain(
						g, 
						GameScreen2.field.toScreenX(getX()), 
						GameScreen2.field.toScreenY(getY() - 15));
			} else {
				g.drawImage(
						frameId, 
						GameScreen2.field.toScreenX(getX()), 
						GameScreen2.field.toScreenY(getY()), 
						3);
			}
			
			if (overlay.isPlaying()) {
				overlay.drawPlain(
						g, 
						GameScreen2.field.toScreenX(getX()), 
						GameScreen2.field.toScreenY(getY()));
			}
		}
		
		// Targeting line straight down to the bottom of the field
		if (flashing) {
			g.color = 16711680;
			g.drawLine(
					GameScreen2.field.toScreenX(getX()), 
					GameScreen2.field.toScreenY(getY()), 
					GameScreen2.field.toScreenX(getX()), 
					GameScreen2.field.toScreenY(GameScreen2.field.getBottom()));
		}
		
		// Only the boss types get a health bar; the small unit types count hits without one.
		if (layer == 20 || 
				layer == 21 ||
				layer == 22) {
			drawHealthBar(g);
		}
	}
	
	/**
	 * Paints the shield column: a filled rect 1 + bobOffset wide, centred on x and running the
	 * field height down from y, with cap images 349 and 347 at the top of each side and 350 and
	 * 348 tiled beneath them.
	 */
	public final void drawShield(Graphics2 g){
		if (!hovering) {
			return;
		}
		
		g.color = 16777215;
		g.drawMode = 1;
		g.fillColor = 16777215;
		
		int x = GameScreen2.field.
				toScreenX(getX() - (bobOffset >> 1));
		
		g.fillRect(
				x, 
				GameScreen2.field.toScreenY(getY()), 
				1 + bobOffset, 
				GameScreen2.field.height);
		g.drawImage(349, x, 
				GameScreen2.field.toScreenY(getY()), 24);
		g.drawImage(
				347, 
				1 + x + bobOffset, 
				GameScreen2.field.toScreenY(getY()), 
				20);
		
		int offS = Graphics2.getImageHeight(348);
		// Tiles start below the cap, using the height of 347, and step by the height of 348 on
		// both sides.
		int y = getY() + (Graphics2.getImageHeight(347));
		// Integer division leaves any remainder untiled, e.g. a field 200 high with tiles 16 high
		// gives 12 tiles covering 192.
		int count = GameScreen2.field.height/offS;
		
		for(int i = 0; i < count; i++){
			g.drawImage(350, x, GameScreen2.field.toScreenY(y + (i*offS)), 24);
			g.drawImage(348, 1 + x + bobOffset, GameScreen2.field.toScreenY(y + (i*offS)), 20);
		}
	}
	
	/**
	 * Draws a 54 by 9 backing, 2 wider on each side than the bar, only while health is above 0,
	 * then the bar itself, starting 25 left of x and 5 high.
	 */
	public final void drawHealthBar(Graphics2 g){
		if (healthPercent > 0) {
			g.color = 52214;
			g.fillColor = 52214;
			g.drawMode = 2;
			g.fillRect(
					GameScreen2.field.toScreenX(getX() - 25) - 2, 
					GameScreen2.field.toScreenY(getY() - 5) - 2, 
					54, 
					9);
		}
		
		g.fillColor = healthBarColor;
		g.drawMode = 1;
		// Bar width is 50 * healthPercent / 100 in integer steps: 75 percent gives 37, 0 percent
		// an empty bar.
		g.fillRect(
				GameScreen2.field.toScreenX(getX() - 25), 
				GameScreen2.field.toScreenY(getY() - 5), 
				50 * healthPercent / 100, 
				5);
	}
	
	//Aux Functions
	public final boolean advanceDamage(){
		// Counts one hit for the current unit and returns true only when a boss hit was counted;
		// the small unit types always return false. In the states that count hits, reaching
		// phaseLength starts destruction.
		boolean eventBatteryCharged = false;
		
		switch (layer) {
			case 18: 
			case 19:
			case 23: 
			case 24: 
				if (overlay.frameIndex == (byte) 20 && overlay.isPlaying()) {
					return false;
				}
				
				// Small units count every hit outside their destruction overlay; at phaseLength
				// overlay 20 starts, which update waits on before removing the unit. Pattern 10's
				// phaseLength of 5 at difficulty 0 means the fifth hit starts it.
				stateTicks++;
				
				if (stateTicks >= phaseLength) {
					overlay.startAnimation((byte) 20, false);
				} 
				
				break;
				
			case 20:
				// Type 20 ignores hits in 0 (entering), 3 (firing triples) and 5 (dying), and
				// counts them only while cruiseAndFire's phase is not -1.
				if (subState != 0 && subState != 3 && subState != 5) {
					if (phase != -1) {
						stateTicks++;
						
						// Integer math: with phaseLength 40, 10 hits give 100 - 1000 / 40 = 75
						// percent.
						healthPercent = 100 - 100 * stateTicks / phaseLength;
						healthBarColor = GameScreen2.healthColor(healthPercent);
						
						eventBatteryCharged = true;
					}
					
					// On the killing hit the boss starts death animation 30 with overlay 18, is
					// removed from scene.player's list, releases the field lock and switches to
					// track 4; update calls die when 30 ends.
					if (stateTicks >= phaseLength){
						overlay.startAnimation((byte) 18, false);
						animation.startAnimation((byte) 30, false);
						
						subState = 5;
						
						scene.player.remove(this);
						scene.unlockField();
						scene.playTrack(4);
					}
				}
				
				break;
				
			case 21:
				// Type 21 loses health only in subState 1 and only between animations; its killing
				// hit moves it to 6 and plays 74.
				if (subState == 1) {
					if (!animation.isPlaying()) {
						stateTicks++;
						healthPercent = 100 - 100 * stateTicks / phaseLength;
						healthBarColor = GameScreen2.healthColor(healthPercent);
						eventBatteryCharged = true;
					}
					
					if (stateTicks >= phaseLength){
						subState = 6;
						overlay.startAnimation((byte) 18, false);
						animation.startAnimation((byte) 74, false);
						
						scene.player.remove(this);
						scene.unlockField();
						scene.playTrack(4);
					}
					
					break;
				}
				
				// In subState 2 hits only feed hitCounter: each hit that finds the animation
				// stopped adds one, every hit below the limit restarts animation 72, and the
				// fourth counted hit plays 71 and moves to 5.
				if (subState == 2) {
					if (!animation.isPlaying()) {
						hitCounter++;
						eventBatteryCharged = true;
					}
					
					if (hitCounter > 3) {
						hitCounter = 0;
						animation.startAnimation((byte) 71, false);
						subState = 5;
						break;
					}
					
					animation.startAnimation((byte) 72, false);
				}
				
				break;
				
			case 22:
				// Type 22 counts hits only in subState 2, where it fires; e.g. with phaseLength
				// 60, hit 15 gives 100 - 1500 / 60 = 75 and triggers the first charge.
				if (subState == 2) {
					stateTicks++;
					healthPercent = 100 - 100 * stateTicks / phaseLength;
					healthBarColor = GameScreen2.healthColor(healthPercent);
					eventBatteryCharged = true;
					
					//At 75%, 50% and 25% health the boss switches into its charge phase
					if (healthPercent <= 75 && healthPercent > 50 && !passed75) {
						// Each threshold fires once; the else-if chain lets only one trigger per
						// hit.
						passed75 = true;
						subState = 4;
						animation.startAnimation((byte) 76, false);
					} else if (healthPercent <= 50 && healthPercent > 25 && !passed50) {
						passed50 = true;
						subState = 4;
						animation.startAnimation((byte) 76, false);
					} else if (healthPercent <= 25 && healthPercent > 0 && !passed25) {
						passed25 = true;
						subState = 4;
						animation.startAnimation((byte) 76, false);
					}
					
					// subState 10 has no case in update, so the boss only plays animation 79 until
					// update calls die.
					if (stateTicks >= phaseLength){
						subState = 10;
						overlay.startAnimation((byte) 18, false);
						animation.startAnimation((byte) 79, false);
						scene.player.remove(this);
						scene.unlockField();
						scene.playTrack(4);
					}
				}
				break;
				
			default:
				break;
		}
		
		return eventBatteryCharged;
	}
	
	/**
	 * The first call only raises hovering. After that, every 100 it moves bobOffset by bobStep,
	 * bouncing between 0 and 8: with step 2 it goes 0, 2, 4, 6, 8, flips at 8 (>= 7) to 6, 4, 2,
	 * 0, and flips again at 0.
	 */
	public final void updateBob() {
		if (!hovering) {
			hovering = true;
			return;
		}
		
		if (bobTimer < 0) {
			if (bobOffset >= 7) {
				bobStep = -bobStep;
			}
			
			bobOffset += bobStep;
			
			if (bobOffset <= 0) {
				bobOffset = 0;
				bobStep = -bobStep;
			}
			
			bobTimer = 100;
			return;
		}
		
		bobTimer -= Game.delta;
	}
	
	/**
	 * Hides the shield and its hit test; bobOffset, bobStep and bobTimer keep their values for the
	 * next updateBob run.
	 */
	public final void stopBob() {
		hovering = false;
	}
	
	/**
	 * Advances one random firing pattern by one frame and returns true on the frame it completes.
	 * While attackMode is -1 it starts a new one: angle 90, cooldown 0, shotsFired 0, shotsLeft =
	 * shotCount and a mode from 0 to 6. Mode 2 has no case and, like the default, fires triples,
	 * so triples come up two times in seven.
	 */
	public final boolean fireRandomPattern(int x, int y, byte projectileType, byte shotCount) {
        
        if (attackMode == -1) {
            angle = 90;
            cooldown = 0;
            shotsFired = 0;
            shotsLeft = shotCount;
            
            // The remainder runs from -6 to 6, and Math.abs folds it to 0 to 6.
            attackMode = Math.abs(Game.random.nextInt() % 7);
        }

        boolean did;

        switch (attackMode){
        	case 0:

        		did = fireArc(x, y, projectileType);
        			
        		break;
        		
        	case 1:
        		
        		did = fireArcBack(x, y, projectileType);
        		
        		break;

        	case 3:

        		did = fireTriple(x, y, projectileType);

        		break;
        		
        	case 4:
        		
        		did = fireRing(x, y, projectileType);
        		
        		break;
        		
        	case 5:
        		
        		did = fireWide(x, y, projectileType);
        		
        		break;
        		
        	case 6:
        		
        		did = fireWideBack(x, y, projectileType);
        		
        		break;

        	default:

        		did = fireTriple(x, y, projectileType);

        		break;
        }

        return did;
	}
	
	/**
	 * Same contract as fireRandomPattern, but a new mode is 4 plus 0 to 2, so only ring, wide and
	 * wide-back patterns start; the default triple branch is reached only if attackMode already
	 * held another value.
	 */
	public final boolean fireRandomHigh(int x, int y, byte projectileType, byte shotCount){
        
        if (attackMode == -1) {
            angle = 90;
            cooldown = 0;
            shotsFired = 0;
            shotsLeft = shotCount;
            
            attackMode = 4 + Math.abs(Game.random.nextInt() % 3);
        }

        boolean did;

        switch (attackMode){
	        case 4:
	    		
	    		did = fireRing(x, y, projectileType);
	    		
	    		break;
	    		
	    	case 5:
	    		
	    		did = fireWide(x, y, projectileType);
	    		
	    		break;
	    		
	    	case 6:
	    		
	    		did = fireWideBack(x, y, projectileType);
	    		
	    		break;
	
	    	default:
	
	    		did = fireTriple(x, y, projectileType);
	
	    		break;
        }

        return did;
	}
	
	/**
	 * Clears the shared firing state so the next random pattern starts fresh; type 20 calls it
	 * when its triple stage ends.
	 */
	public final void resetState(){
		angle = 90;
        attackMode = -1;
        shotsLeft = 0;
        shotsFired = 0;
        cooldown = 0;
	}
	
	/**
	 * Both arc directions share one stepper that turns 10 degrees per shot; from 90, six clockwise
	 * shots go out at 100 through 150.
	 */
	public final boolean fireArc(int centerX, int centerY, byte projectileType){
		return fireArcStep(centerX, centerY, projectileType, true);
	}
	
	public final boolean fireArcBack(int centerX, int centerY, byte projectileType){
		return fireArcStep(centerX, centerY, projectileType, false);
	}
	
	/**
	 * Fires one shot each time cooldown has fallen below 0, then rearms it to 100; as a new
	 * pattern starts with cooldown 0, the first shot waits one Game.delta decrement. Each shot
	 * turns angle 10 degrees; results above 359 snap to 0 and below 0 snap to 359, e.g. 350 + 10
	 * gives 0 and 5 - 10 gives 359. The pattern ends, resetting angle and attackMode, when
	 * shotsLeft reaches 0.
	 */
	public final boolean fireArcStep(int centerX, int centerY, byte projectileType, boolean clockwise){
		if (cooldown < 0) {
			cooldown = 100;
			int rotation;
			
			if(clockwise){
				if ((rotation = angle + 10) > 359) {
					rotation = 0;
				}
			} else if ((rotation = angle - 10) < 0) {
				rotation = 359;
			}
			
			angle = rotation;
			
			projectiles.allocate(
					centerX, 
					centerY, 
					rotation, 
					55, 
					projectileType);
			
			cooldown = 100;
			
			shotsLeft--;
			shotsFired++;
			
			if (shotsLeft == 0 && shotsLeft != -1) {
				angle = 90;
				shotsLeft = 0;
				attackMode = -1;
				return true;
			}
		} else {
			cooldown -= Game.delta;
		}
		
		return false;
	}

	/**
	 * Fires three shots at 105, 90 and 75 degrees, offset by half of topMargin sideways and by
	 * bottomMargin below centerY, then waits 500. Unlike the arc helpers it fires as soon as
	 * cooldown is at or below 0. Each volley takes 3 from shotsLeft, so a six-shot pattern ends on
	 * its second volley.
	 */
	public final boolean fireTriple(int centerX, int centerY, byte projectileType){
		if (cooldown <= 0) {
			// For type 20 (topMargin 20) the shots start 10 left of, level with and 10 right of
			// centerX.
			projectiles.allocate(
					centerX - (topMargin >> 1), 
					centerY + bottomMargin, 
					105, 
					55, 
					projectileType);
			projectiles.allocate(
					centerX, 
					centerY + bottomMargin, 
					90, 
					55, 
					projectileType);
			projectiles.allocate(
					centerX + (topMargin >> 1), 
					centerY + bottomMargin, 
					75, 
					55, 
					projectileType);
			
			cooldown = 500;
			
			shotsLeft -= 3;
			
			if (shotsLeft == 0 && shotsLeft != -1) {
				shotsLeft = 0;
				attackMode = -1;
				return true;
			}
		} else {
			cooldown -= Game.delta;
		}
		
		return false;
	}
	
	/**
	 * Fires six shots 60 degrees apart, starting at 0, in one volley once cooldown is below 0,
	 * then waits 500; a six-shot pattern ends with this single volley.
	 */
	public final boolean fireRing(int centerX, int centerY, byte projectileType){
		if(cooldown < 0){
			projectiles.allocate(
					centerX, 
					centerY, 
					0, 
					55, 
					projectileType);
			projectiles.allocate(
					centerX, 
					centerY, 
					60, 
					55, 
					projectileType);
			projectiles.allocate(
					centerX, 
					centerY, 
					120, 
					55, 
					projectileType);
			
			projectiles.allocate(
					centerX, 
					centerY, 
					180, 
					55, 
					projectileType);
			projectiles.allocate(
					centerX, 
					centerY, 
					240, 
					55, 
					projectileType);
			
			projectiles.allocate(
					centerX, 
					centerY, 
					300, 
					55, 
					projectileType);
			
			shotsLeft -= 6;
			shotsFired += 6;
			
			cooldown = 500;
			
			if(shotsLeft == 0 && shotsLeft != -1){
				shotsLeft = 0;
				attackMode = -1;
				return true;
			}
		} else {
			cooldown -= Game.delta;
		}
		
		return false;
	}
	
	/**
	 * Wide patterns use the same stepper as the arcs with 60-degree turns.
	 */
	public final boolean fireWide(int centerX, int centerY, byte projectileType){
		return fireWideStep(centerX, centerY, projectileType, true);
	}
	
	public final boolean fireWideBack(int centerX, int centerY, byte projectileType){
		return fireWideStep(centerX, centerY, projectileType, false);
	}
	
	/**
	 * Works like fireArcStep with 60-degree steps. From 90, clockwise gives 150, 210, 270, 330,
	 * then 390 snaps to 0 and 60 follows; counter-clockwise gives 30, then -30 snaps to 359, then
	 * 299, 239, 179 and 119.
	 */
	private boolean fireWideStep(int centerX, int centerY, byte projectileType, boolean clockwise) {
		if (cooldown < 0) {
			cooldown = 100;
			int rotation;
			
			if(clockwise){
				if ((rotation = angle + 60) > 359) {
					rotation = 0;
				}
			} else if ((rotation = angle - 60) < 0) {
				rotation = 359;
			}
			
			angle = rotation;
			
			projectiles.allocate(
					centerX, 
					centerY, 
					rotation, 
					55, 
					projectileType);
			
			cooldown = 100;
			
			shotsLeft--;
			shotsFired++;
			
			if (shotsLeft == 0 && shotsLeft != -1) {
				shotsLeft = 0;
				attackMode = -1;
				return true;
			}
		} else {
			cooldown -= Game.delta;
		}
		
		return false;
	}
}
