package unnamed;

/**
 * Boss enemy driven by a byte state machine in update(): -1 announces the boss, 0 starts the
 * descent, 1 descends, 2 plays the intro animation, 3 and 4 alternate firing and wandering, 5 to 8
 * run the phase-change attack, and 9 means dead.
 */
public final class Boss2 extends Enemy
{
    private boolean firstCharge = true;
    private boolean attacking = false;
    private int timer = 0;
    private int wanderTimer = 0;

    private int shotCount = 0;

    private byte hitFrames;
    /**
     * Animation offset added to 105; it steps 0, 3, 2, 1 as health drops below 75, 50 and 25.
     */
    private byte phaseIndex = 0;
    /**
     * Starts at -1 so the first update after entering only calls startBoss().
     */
    private byte state = -1;

    public Boss2(final GameScreen2 game, final SpritePool pool, final byte x, final int y, final int z) {
        super(game, pool, x, y, z);
        this.maxHealth = 200;
        this.scale = 1048576;
        this.setSpeedY(0);
        this.halfWidth = 30;
        this.halfHeight = 50;
    }

    /**
     * Every 200 ms of frame time, picks one of four random directions; each pick changes only one
     * axis, so the other axis keeps its last speed.
     */
    public final void randomMove() {
        if (this.wanderTimer < 0) {
            // Math.abs of Integer.MIN_VALUE stays negative, so dir can be -3..0 on that one value;
            // a negative dir matches no branch and only resets the timer.
            final int dir = Math.abs(Game.random.nextInt()) % 4;
            if (dir == 0) {
                this.setSpeedY(-13);
            } else if (dir == 1) {
                this.setSpeedY(13);
            } else if (dir == 2) {
                this.setSpeedX(-33);
            } else if (dir == 3) {
                this.setSpeedX(33);
            }
            this.wanderTimer = 200;
        } else {
            this.wanderTimer -= Game.frameTime;
        }
    }

    @Override
    public final void update() {
        if (this.gone) {
            return;
        }
        if (!this.entered) {
            // Stays hidden and inactive until its y plus the field width has passed the field
            // bottom.
            if (this.getY() + GameScreen2.field.width <= GameScreen2.field.getBottom()) {
                return;
            }
            this.visible = true;
            this.entered = true;
        }
        if (this.entered) {
            // Past the field limit the boss leaves for good; gone stops every later update and
            // draw of the body.
            if (this.getY() > GameScreen2.field.getLimit()) {
                this.entered = false;
                this.visible = false;
                this.gone = true;
                return;
            }
            // Four collision boxes are tested one after another, and each hit registers with
            // Game.bullets separately, so one frame can add the boss up to four times.
            if (GameScreen2.movingRectsCollide(this.getX(), this.getY() - 128, this.getX() + 132, this.getY() + 147, Game.bullets.getWidth(), Game.bullets.getHeight(), Game.bullets.getDamage(), 40)) {
                Game.bullets.add(this);
            }
            if (GameScreen2.movingRectsCollide(this.getX(), this.getY() - 128, this.getX() - 132, this.getY() + 147, Game.bullets.getWidth(), Game.bullets.getHeight(), Game.bullets.getDamage(), 40)) {
                Game.bullets.add(this);
            }
            if (GameScreen2.movingRectsCollide(this.getX() - 61, this.getY() - 128, this.getX() + 132, this.getY() + 147, Game.bullets.getWidth(), Game.bullets.getHeight(), Game.bullets.getDamage(), 40)) {
                Game.bullets.add(this);
            }
            if (GameScreen2.movingRectsCollide(this.getX() + 61, this.getY() - 128, this.getX() - 132, this.getY() + 147, Game.bullets.getWidth(), Game.bullets.getHeight(), Game.bullets.getDamage(), 40)) {
                Game.bullets.add(this);
            }
            if (this.showBar && Game.bullets.overlaps(this.getX() - (this.width >> 1) - Graphics2.scale(350), this.getY(), this.getX() + (this.width >> 1) + Graphics2.scale(350), this.getY() + GameScreen2.field.height)) {
                Game.bullets.clear();
            }
        }
        // Checked again because the block above can set gone and clear entered.
        if (this.gone || !this.entered) {
            return;
        }
        this.trail.advance(Game.frameTime);
        this.anim.advance(Game.frameTime);
        this.glow.advance(Game.frameTime);
        switch (this.state) {
            case -1: {
                this.game.startBoss();
                this.state = 0;
                return;
            }
            case 0: {
                this.game.lockField(true);
                this.setSpeedY(13);
                this.anim.start((byte)101);
                this.anim.setVisible(true);
                this.setTargetX(GameScreen2.field.left + (GameScreen2.field.width >> 1));
                this.state = 1;
                return;
            }
            case 1: {
                // Invulnerable while descending; updateHealthPhase ignores hits whenever active is
                // false.
                this.active = false;
                // trail advances a second time in this state, so it runs at double speed while
                // descending.
                this.trail.advance(Game.frameTime);
                if (this.getY() - 64 > GameScreen2.field.getBottom()) {
                    this.setSpeedY(0);
                    // Only the first arrival plays the intro (state 2); later returns from state 8
                    // go straight to wandering.
                    if (this.firstCharge) {
                        this.game.lockField(true);
                        this.state = 2;
                        this.firstCharge = false;
                        return;
                    }
                    this.hitFrames = 6;
                    this.state = 4;
                    return;
                }
                break;
            }
            case 2: {
                this.active = true;
                // The first pass only starts animation 105; the next passes wait for it to finish.
                if (this.anim.frameIndex != 105) {
                    this.anim.startAnimation((byte)105, false);
                    return;
                }
                if (!this.anim.isPlaying()) {
                    this.timer = 1500;
                    this.hitFrames = 6;
                    this.anim.startAnimation((byte)103, false);
                    this.anim.setVisible(true);
                    this.state = 4;
                    return;
                }
                break;
            }
            case 3: {
                this.active = true;
                // The horizontal bounce uses player.width as the right edge and keeps the boss two
                // half-widths inside it.
                if (this.getX() + (this.halfWidth << 1) > this.game.player.width) {
                    this.setSpeedX(-33);
                }
                else if (this.getX() - (this.halfWidth << 1) < 0) {
                    this.setSpeedX(33);
                }
                if (this.getY() + this.halfHeight < GameScreen2.field.getBottom()) {
                    this.setSpeedY(16);
                }
                else if (this.getY() - 128 > GameScreen2.field.getBottom()) {
                    this.setSpeedY(-17);
                }
                // Leaves state 3 only once animation 103 has finished and tryFire succeeds; a
                // failed fire retries on the next frame.
                if (this.anim.frameIndex == 103 && !this.anim.isPlaying() && this.tryFire(this.getX(), this.getY() + 50, (byte)6, this.hitFrames)) {
                    this.timer = 1500;
                    this.anim.startAnimation((byte)104, false);
                    this.state = 4;
                    return;
                }
                break;
            }
            case 4: {
                this.active = true;
                // Phase 0 plays its animation once; the other phases loop it through start().
                if (this.phaseIndex == 0) {
                    if (this.anim.frameIndex != 105 + this.phaseIndex) {
                        this.anim.startAnimation((byte)(105 + this.phaseIndex), false);
                        this.anim.setVisible(true);
                    }
                }
                else if (this.anim.frameIndex != (byte)(105 + this.phaseIndex)) {
                    this.anim.start((byte)(105 + this.phaseIndex));
                }
                this.randomMove();
                if (this.getX() + (this.halfWidth << 1) > this.game.player.width) {
                    this.setSpeedX(-33);
                }
                else if (this.getX() - (this.halfWidth << 1) < 0) {
                    this.setSpeedX(33);
                }
                if (this.getY() + this.halfHeight < GameScreen2.field.getBottom()) {
                    this.setSpeedY(16);
                }
                else if (this.getY() - 128 > GameScreen2.field.getBottom()) {
                    this.setSpeedY(-17);
                }
                // After the 1500 ms timer runs out, switches to the firing animation and state 3.
                if (this.timer <= 0) {
                    this.anim.startAnimation((byte)103, false);
                    this.state = 3;
                    return;
                }
                this.timer -= Game.frameTime;
                return;
            }
            case 5: {
                this.active = false;
                // Steers toward the point at half the player width and a quarter field height
                // below the field bottom.
                if (this.getX() < this.game.player.width >> 1) {
                    this.setSpeedX(16);
                }
                else {
                    this.setSpeedX(-17);
                }
                if (this.getY() > GameScreen2.field.getBottom() + (GameScreen2.field.height >> 2)) {
                    this.setSpeedY(-17);
                }
                else {
                    this.setSpeedY(16);
                }
                // The charge animation 101 starts only after the phase-change glow has finished.
                if (!this.glow.isPlaying() && this.anim.frameIndex != 101) {
                    this.anim.startAnimation((byte)101, false);
                }
                if (!this.anim.isPlaying() && this.anim.frameIndex == 101) {
                    this.attacking = true;
                    // Once it sits within one half-size box of the target, it waits out the 1000
                    // ms phase timer, then dives in state 6.
                    if (Math.abs(this.getX() - (this.game.player.width >> 1)) < this.halfWidth && Math.abs(this.getY() - (GameScreen2.field.getBottom() + (GameScreen2.field.height >> 2))) < this.halfHeight) {
                        if (this.timer <= 0) {
                            this.setSpeedY(20);
                            this.attacking = false;
                            this.state = 6;
                            return;
                        }
                        this.timer -= Game.frameTime;
                        return;
                    }
                }
                break;
            }
            case 6: {
                this.active = false;
                this.stepMotion();
                if (this.getY() - 64 > GameScreen2.field.getBottom()) {
                    this.setSpeedY(0);
                    if (Game.bullets.getWidth() < this.getX()) {
                        this.setSpeedX(-33);
                    }
                    else {
                        this.setSpeedX(33);
                    }
                    // getSpeedY() was set to 0 just above, so neither exit condition can hold
                    // while still in this branch.
                    if (this.getSpeedY() < 0 && this.getX() < Screen.getScreenHeight() >> 2) {
                        this.setSpeedX(0);
                        this.setSpeedY(-33);
                        this.resetPath();
                        this.state = 7;
                        return;
                    }
                    if (this.getSpeedY() > 0 && this.getX() > 3 * (Screen.getScreenHeight() >> 2)) {
                        this.setSpeedX(0);
                        this.setSpeedY(-33);
                        this.resetPath();
                        this.state = 7;
                        return;
                    }
                }
                break;
            }
            case 7: {
                this.active = false;
                // Fires five shots, one per frame while high enough, then climbs above the field
                // bottom and clears the player's shield.
                if (this.shotCount == 5) {
                    if (this.getY() + 128 < GameScreen2.field.getBottom()) {
                        this.setSpeedY(0);
                        this.game.player.clearShield();
                        this.shotCount = 0;
                        this.state = 8;
                        return;
                    }
                    break;
                }
                if (this.getY() <= GameScreen2.field.getBottom() + (GameScreen2.field.height >> 2)) {
                    this.game.player.fireAt((byte)0, (byte)0, this.getX(), this.getY());
                    ++this.shotCount;
                    return;
                }
                break;
            }
            case 8: {
                this.active = false;
                // Waits until the player holds nothing, then descends again through state 1
                // without the intro.
                if (this.game.player.getHeld() == 0) {
                    this.setSpeedY(16);
                    this.state = 1;
                }
                break;
            }
            default:
                break;
        }
    }

    @Override
    public final boolean isHitBy(final Unit unit) {
        return this.updateHealthPhase();
    }

    @Override
    public final boolean updateHealthPhase() {
        // Dead (state 9) or inactive states take no damage and report no hit.
        if (this.state == 9 || !this.active) {
            return false;
        }
        super.updateHealthPhase();
        if (this.health <= 0) {
            this.game.unlockField();
            this.game.startDeath(this.getX(), this.getY() + this.halfHeight);
            this.active = false;
            this.state = 9;
            this.game.player.registerBoss(this);
            return true;
        }
        // Each threshold moves only one phase forward, so a single big hit that crosses two
        // thresholds advances just one phase per call.
        if (this.phaseIndex == 0 && this.health < 75) {
            this.phaseIndex = 3;
            this.timer = 1000;
            this.state = 5;
            this.glow.startAnimation((byte)20, false);
        }
        else if (this.phaseIndex == 3 && this.health < 50) {
            this.phaseIndex = 2;
            this.timer = 1000;
            this.state = 5;
            this.glow.startAnimation((byte)20, false);
        }
        else if (this.phaseIndex == 2 && this.health < 25) {
            this.phaseIndex = 1;
            this.timer = 1000;
            this.state = 5;
            this.glow.startAnimation((byte)20, false);
        }
        return true;
    }

    @Override
    public final void draw(final Graphics2 graphics2) {
        if (this.visible) {
            graphics2.drawImage(197, GameScreen2.field.toScreenX(this.getX()), GameScreen2.field.toScreenY(this.getY()), 6);
            graphics2.drawImage(198, GameScreen2.field.toScreenX(this.getX()), GameScreen2.field.toScreenY(this.getY()), 10);
            this.anim.drawPlain(graphics2, GameScreen2.field.toScreenX(this.getX()), GameScreen2.field.toScreenY(this.getY()));
            // While the charge is lined up, draws a red (0xFF0000) line straight down to the field
            // limit.
            if (this.attacking) {
                graphics2.color = 16711680;
                graphics2.drawLine(GameScreen2.field.toScreenX(this.getX()), GameScreen2.field.toScreenY(this.getY()), GameScreen2.field.toScreenX(this.getX()), GameScreen2.field.toScreenY(GameScreen2.field.getLimit()));
            }
            if (this.showBar) {
                this.paintBar(graphics2);
            }
        }
        // The glow is drawn even when the body is hidden.
        if (this.glow.isPlaying()) {
            this.glow.drawPlain(graphics2, GameScreen2.field.toScreenX(this.getX()), GameScreen2.field.toScreenY(this.getY()));
        }
    }
}
