/*
 * Runs a boss enemy as a state machine that advances one step per update. It waits for the field
 * to reach it, descends into place, then alternates left and right bullet volleys with vulnerable
 * rest periods. Damage comes in through collides and tickDefeat, which read health after Enemy's
 * tickDefeat. Each quarter of health lost switches the boss into a double volley, a retreat upward
 * and a bullet sweep, after which it descends again. state, resumeState and the shot counters are
 * shared by update and both damage methods, so a hit can redirect the sequence at any point.
 */
package unnamed;

public final class Boss extends Enemy {

    /**
     * Main body image for each phase. Only the damage methods raise phase, and only from 0 up to
     * 3, so the index stays within these four entries.
     */
    public final int[] phaseImages = {120, 119, 118, 117};

    /**
     * Counts tickDefeat calls. Only its parity matters: it lets the Enemy damage step run on every
     * second call.
     */
    private int tickCount;

    /**
     * True until the first descent ends. That first arrival locks the field and plays the intro
     * (state 9) instead of going straight to firing.
     */
    private boolean firstPhase;
    private int phase;

    /**
     * Values: -1 and 0 start the fight, 1 descends, 2 retreats upward, 3 sweeps, 4 is the left
     * volley, 5 the right volley, 6 both sides, 7 a vulnerable pause, 8 defeated, 9 the intro
     * animation.
     */
    private int state;
    /**
     * Countdown for state 7, reduced by Game.delta on each update. The pause ends on the first
     * update that finds it below zero.
     */
    private int stateTimer;
    /**
     * State entered after a descent, the intro or a pause. Flipping it between 4 and 5 makes the
     * single-side volleys alternate.
     */
    private int resumeState;

    /**
     * Shared by both sides. A shot fires only while it is negative, and firing resets it to 100.
     * As a result, in fireBoth the left side empties its whole volley before the right side fires
     * at all.
     */
    private int shotCooldown;
    private int leftShots;
    private int rightShots;
    /**
     * Both angles start at 90 and step by 10 per shot. Left falls toward 0 and right rises toward
     * 359, so six shots fan out from 90 to 40 and from 90 to 140.
     */
    private int leftAngle;
    private int rightAngle;

    /**
     * Next sweep slot. It runs from 0 to 11 and returns to 0 when the sweep finishes.
     */
    private int sweepIndex;
    /**
     * Slot in 0..7 that the sweep leaves empty.
     */
    private int sweepTarget;

    public Boss(GameScreen2 owner, SpritePool shots, byte archType, int spawnX, int spawnY) {
        super(owner, shots, archType, spawnX, spawnY);
        this.firstPhase = true;
        this.phase = 0;
        // Starting at -1 makes the first active update call scene.startBoss before anything else.
        this.state = -1;
        this.stateTimer = 0;
        // The first volley after the intro is the left one.
        this.resumeState = 4;
        this.shotCooldown = 0;
        this.leftShots = 0;
        this.rightShots = 0;
        this.leftAngle = 90;
        this.rightAngle = 90;
        this.sweepIndex = 0;
        this.sweepTarget = 0;
        // No vertical movement until state 0 sets it.
        moveY(0);
        this.topMargin = 35;
        this.bottomMargin = 50;
        this.targetId = 1024;
    }

    /**
     * Each call handles activation and removal first, then the hero hit zones, then one step of
     * the state machine. Most states return right after switching, so the new state first runs on
     * the next update.
     */
    public final void update() {
        if (this.destroyed) {
            return;
        }
        // The boss stays dormant until getY() plus the field height passes the field top. From
        // then on dirty stays true until the boss drops below the field bottom, where it is
        // destroyed for good.
        if (!this.dirty) {
            if (GameScreen2.field.getTop() >= getY() + GameScreen2.field.height) {
                return;
            }
            this.visible = true;
            this.dirty = true;
        }
        if (this.dirty) {
            if (getY() > GameScreen2.field.getBottom()) {
                this.dirty = false;
                this.visible = false;
                this.destroyed = true;
                return;
            }
            // The six hit tests are independent. A hero inside several zones receives onEvent once
            // per zone in the same update.
            if (Game.hero.overlaps(getWidth() - (GameScreen2.field.width >> 1),
                    getHeight(),
                    getWidth() + (GameScreen2.field.width >> 1),
                    getHeight() + (this.bottomMargin / 6))) {
                Game.hero.onEvent(this);
            }
            if (Game.hero.overlaps(getWidth() - (this.topMargin >> 1),
                    getHeight(),
                    getWidth() + (this.topMargin >> 1),
                    getHeight() + this.bottomMargin)) {
                Game.hero.onEvent(this);
            }
            if (Game.hero.overlaps(GameScreen2.field.scrollY,
                    getY(),
                    GameScreen2.field.scrollY + (GameScreen2.field.width / 5),
                    getY() + this.bottomMargin)) {
                Game.hero.onEvent(this);
            }
            if (Game.hero.overlaps(GameScreen2.field.scrollY + (4 * (GameScreen2.field.width / 5)),
                    getY(),
                    GameScreen2.field.scrollY + GameScreen2.field.width,
                    getY() + this.bottomMargin)) {
                Game.hero.onEvent(this);
            }
            // The last two zones span getY()+201 to getY()+258, the vertical offset at which draw
            // places images 114 and 122. They test the hero with a fixed height of 40.
            if (GameScreen2.movingRectsCollide(GameScreen2.field.scrollY + GameScreen2.field.width,
                    getY() + 201,
                    GameScreen2.field.scrollY + (3 * (GameScreen2.field.width >> 2)),
                    getY() + 258,
                    Game.hero.getX(),
                    Game.hero.getY(),
                    Game.hero.getHitWidth(),
                    40)) {
                Game.hero.onEvent(this);
            }
            if (GameScreen2.movingRectsCollide(GameScreen2.field.scrollY,
                    getY() + 201,
                    GameScreen2.field.scrollY + (GameScreen2.field.width >> 2),
                    getY() + 258,
                    Game.hero.getX(),
                    Game.hero.getY(),
                    Game.hero.getHitWidth(),
                    40)) {
                Game.hero.onEvent(this);
            }
        }
        if (!this.destroyed && this.dirty) {
            // Both animations keep advancing in every state, including the defeated state 8, which
            // falls to default.
            this.animation.advance(Game.delta);
            this.overlay.advance(Game.delta);
            switch (this.state) {
                case -1:
                    this.scene.startBoss();
                    this.state = 0;
                    return;
                case 0:
                    moveY(10);
                    this.animation.start((byte) 37);
                    setX(GameScreen2.field.scrollY + (GameScreen2.field.width >> 1));
                    this.state = 1;
                    return;
                case 1:
                    this.vulnerable = false;
                    this.unit.advance(Game.delta);
                    // The descent stops once Y passes top+8. Y is then set back to exactly that
                    // line, so any overshoot from a large delta is removed.
                    if (getY() > GameScreen2.field.getTop() + 8) {
                        moveY(0);
                        setY(GameScreen2.field.getTop() + 8);
                        // Later descents, after a sweep, refill both sides with six shots and
                        // return straight to resumeState.
                        if (!this.firstPhase) {
                            this.rightShots = 6;
                            this.leftShots = 6;
                            this.state = this.resumeState;
                            return;
                        }
                        // Only on the first arrival: the field is locked and the intro plays.
                        // Clearing firstPhase means this branch never runs again.
                        this.scene.lockField(true);
                        this.state = 9;
                        this.firstPhase = false;
                        return;
                    }
                    break;
                case 2:
                    this.vulnerable = false;
                    // The retreat continues until the boss is more than a quarter field height
                    // above the top. It then stays put until the bullet factory reports no active
                    // bullets, and only then starts a sweep.
                    if (getY() < GameScreen2.field.getTop() - (GameScreen2.field.height >> 2)) {
                        if (this.bulletFactory.countActive() == 0) {
                            // nextInt() % 8 lies in -7..7, so its absolute value is 0..7. Slots 8
                            // to 10 are therefore never skipped.
                            this.sweepTarget = Math.abs(Game.random.nextInt() % 8);
                            this.state = 3;
                            return;
                        }
                        return;
                    }
                    this.unit.advance(Game.delta);
                    return;
                case 3:
                    this.vulnerable = false;
                    sweepShots();
                    return;
                case 4:
                    this.vulnerable = false;
                    // The animation starts only when a different one is showing, so it does not
                    // restart on every update.
                    if (this.animation.frameIndex != 38) {
                        this.animation.start((byte) 38);
                    }
                    fireLeft();
                    if (this.leftShots <= 0) {
                        this.animation.setVisible(true);
                        this.leftAngle = 90;
                        this.rightShots = 0;
                        this.shotCooldown = 0;
                        // The pause lasts 2000 units of Game.delta. With a delta of 50, state 7
                        // first sees a negative timer after 41 decrements.
                        this.stateTimer = 2000;
                        this.state = 7;
                        this.resumeState = 5;
                        return;
                    }
                    return;
                case 5:
                    this.vulnerable = false;
                    if (this.animation.frameIndex != 39) {
                        this.animation.start((byte) 39);
                    }
                    fireRight();
                    if (this.rightShots <= 0) {
                        this.animation.setVisible(true);
                        this.rightAngle = 90;
                        this.rightShots = 0;
                        this.shotCooldown = 0;
                        this.stateTimer = 2000;
                        this.state = 7;
                        this.resumeState = 4;
                        return;
                    }
                    return;
                case 6:
                    this.vulnerable = false;
                    if (this.animation.frameIndex != 40) {
                        this.animation.start((byte) 40);
                    }
                    fireBoth();
                    // Both counters must reach zero. Because the shared cooldown lets the left
                    // side fire first, this happens after the sixth right shot, and the boss is
                    // then sent upward into state 2.
                    if (this.leftShots <= 0 && this.rightShots <= 0) {
                        this.leftAngle = 90;
                        this.rightAngle = 90;
                        this.state = 2;
                        moveY(-30);
                        return;
                    }
                    return;
                case 7:
                    if (this.animation.frameIndex != 37) {
                        this.animation.start((byte) 37);
                    }
                    // Hits count only in this pause and in the intro (state 9). Every firing,
                    // moving and sweeping state clears vulnerable.
                    this.vulnerable = true;
                    if (this.stateTimer < 0) {
                        this.rightShots = 6;
                        this.leftShots = 6;
                        this.state = this.resumeState;
                        this.animation.setVisible(true);
                        // Clearing vulnerable here keeps the next volley state from taking hits
                        // before it runs.
                        this.vulnerable = false;
                        return;
                    }
                    this.stateTimer -= Game.delta;
                    return;
                case 9:
                    this.vulnerable = true;
                    if (this.animation.frameIndex != 41) {
                        // The intro animation is started non-looping. The next branch waits for it
                        // to stop before the first volley begins.
                        this.animation.startAnimation((byte) 41, false);
                        return;
                    } else if (!this.animation.isPlaying()) {
                        this.rightShots = 6;
                        this.leftShots = 6;
                        this.state = this.resumeState;
                        return;
                    } else {
                        return;
                    }
                default:
                    return;
            }
        }
    }

    /**
     * While the cooldown is running or no shots are left, the call only subtracts Game.delta from
     * the cooldown. Otherwise it launches one bullet 68 left of getX() and a quarter field height
     * below getY(), then turns the next shot by 10, never below 0.
     */
    public final void fireLeft() {
        if (this.shotCooldown >= 0 || this.leftShots <= 0) {
            this.shotCooldown -= Game.delta;
            return;
        }
        this.shotCooldown = 100;
        this.bulletFactory.allocate(getX() - 68,
                getY() + (GameScreen2.field.height >> 2),
                this.leftAngle,
                40,
                (byte) 6);
        this.leftAngle -= 10;
        if (this.leftAngle < 0) {
            this.leftAngle = 0;
        }
        this.leftShots--;
    }

	/**
	 * Mirrors fireLeft: the bullet starts 68 to the right, the angle rises by 10 up to 359, and
	 * the same cooldown is used.
	 */
	public final void fireRight() {
		if (this.shotCooldown >= 0 || this.rightShots <= 0) {
            this.shotCooldown -= Game.delta;
            return;
        }
        this.shotCooldown = 100;
        this.bulletFactory.allocate(getX() + 68,
                getY() + (GameScreen2.field.height >> 2),
                this.rightAngle,
                40,
                (byte) 6);
        this.rightAngle += 10;
        if (this.rightAngle > 359) {
            this.rightAngle = 359;
        }
        this.rightShots--;
	}

    /**
     * Left is tried first, so it takes each expired cooldown for as long as it still has shots.
     */
    public final void fireBoth() {
        fireLeft();
        fireRight();
    }

    /**
     * Each call places up to two straight bullets (angle 90, value 60) at growing distances on
     * alternating sides. Slot 0 is the center, then slot 1 at +10 and slot 2 at -20, slot 3 at +30
     * and slot 4 at -40, and so on up to slot 10 at -100. The slot equal to sweepTarget is left
     * out.
     */
    public final void sweepShots() {
        if (this.sweepIndex < 11) {
            if (this.sweepIndex == 0) {
                if (this.sweepIndex != this.sweepTarget) {
                    this.bulletFactory.allocate(getX(),
                            getY(),
                            90,
                            60,
                            (byte) 4);
                }
                this.sweepIndex++;
                return;
            }
            if (this.sweepIndex != this.sweepTarget) {
                this.bulletFactory.allocate(getX() + (this.sweepIndex * 10),
                        getY(),
                        90,
                        60,
                        (byte) 4);
            }
            this.sweepIndex++;
            if (this.sweepIndex != this.sweepTarget) {
                this.bulletFactory.allocate(getX() - (this.sweepIndex * 10),
                        getY(),
                        90,
                        60,
                        (byte) 4);
            }
            this.sweepIndex++;
            return;
        }
        // The call after slot 11 is reached resets the sweep. It sends the boss back down through
        // state 1 with a left volley queued.
        this.sweepIndex = 0;
        moveY(30);
        this.state = 1;
        this.resumeState = 4;
    }

    /**
     * Returns false, so the projectile is not consumed, when the boss is defeated or not
     * vulnerable. The phase checks form an else-if chain, so one hit advances phase by at most one
     * step. For example, a hit taking health from 80 to 40 moves phase from 0 to 1, and the next
     * hit, seeing phase 1 with health below 50, moves it to 2.
     */
    public final boolean collides(Unit projectile) {
        if (this.state == 8 || !this.vulnerable) {
            return false;
        }
        super.tickDefeat();
        if (this.health <= 0) {
            this.scene.unlockField();
            this.overlay.startAnimation((byte) 20, false);
            this.scene.startDeath(getX(), getY() + this.bottomMargin);
            this.vulnerable = false;
            // State 8 makes both damage methods return false from now on.
            this.state = 8;
            this.scene.player.remove(this);
        } else if (this.phase == 0 && this.health < 75) {
            this.overlay.startAnimation((byte) 20, false);
            this.rightShots = 6;
            this.leftShots = 6;
            this.state = 6;
            this.phase++;
        } else if (this.phase == 1 && this.health < 50) {
            this.overlay.startAnimation((byte) 20, false);
            this.rightShots = 6;
            this.leftShots = 6;
            this.state = 6;
            this.phase++;
        } else if (this.phase == 2 && this.health < 25) {
            this.overlay.startAnimation((byte) 20, false);
            this.rightShots = 6;
            this.leftShots = 6;
            this.state = 6;
            this.phase++;
        }
        return true;
    }

    /**
     * Reacts the same way as collides, but the Enemy damage step runs only on even values of
     * tickCount, which halves the rate. On defeat this method does not remove the boss from
     * scene.player.
     */
    public final boolean tickDefeat() {
        if (this.state == 8 || !this.vulnerable) {
            return false;
        }
        this.tickCount++;
        if (this.tickCount % 2 == 0) {
            super.tickDefeat();
        }
        if (this.health <= 0) {
            this.scene.unlockField();
            this.overlay.startAnimation((byte) 20, false);
            this.scene.startDeath(getX(), getY() + this.bottomMargin);
            this.vulnerable = false;
            this.state = 8;
        } else if (this.phase == 0 && this.health < 75) {
            this.overlay.startAnimation((byte) 20, false);
            this.rightShots = 6;
            this.leftShots = 6;
            this.state = 6;
            this.phase++;
        } else if (this.phase == 1 && this.health < 50) {
            this.overlay.startAnimation((byte) 20, false);
            this.rightShots = 6;
            this.leftShots = 6;
            this.state = 6;
            this.phase++;
        } else if (this.phase == 2 && this.health < 25) {
            this.overlay.startAnimation((byte) 20, false);
            this.rightShots = 6;
            this.leftShots = 6;
            this.state = 6;
            this.phase++;
        }
        return true;
    }

    /**
     * Draws the phase image, the animation, the two side images at the hit-zone offset and, while
     * it plays, the overlay. Every position is converted from field to screen coordinates.
     */
    public final void draw(Graphics2 g) {
        if (this.visible) {
            g.drawImage(this.phaseImages[this.phase],
                    GameScreen2.field.toScreenX(getX()),
                    GameScreen2.field.toScreenY(getY()),
                    17);
            this.animation.drawPlain(g,
                    GameScreen2.field.toScreenX(getX()),
                    GameScreen2.field.toScreenY(getY()));
            g.drawImage(114,
                    GameScreen2.field.toScreenX(getX() - 119),
                    GameScreen2.field.toScreenY(getY() + 201),
                    20);
            g.drawImage(122,
                    GameScreen2.field.toScreenX(getX() + 80),
                    GameScreen2.field.toScreenY(getY() + 201),
                    20);
            if (this.overlay.isPlaying()) {
                this.overlay.drawPlain(g,
                        GameScreen2.field.toScreenX(getX() - (this.overlay.currentFrameId() >> 1)),
                        GameScreen2.field.toScreenY(getY() + (this.bottomMargin >> 1)));
            }
        }
    }
}
