/*
 * Drives a boss enemy as a state machine that runs once per tick. update waits until the boss
 * nears the field, then checks hitboxes and a pulse beam against Game.hero, advances three
 * animations and runs the current state. The states cover entry and descent, an attack cycle
 * between states 3 and 4, and a charge, sweep and volley sequence in states 5 to 8. tickDefeat,
 * reached through collides, applies hits only while the boss is vulnerable and steps phaseIndex
 * through 0, 3, 2, 1 as health falls, sending the boss to state 5 each time.
 */
package unnamed;

public final class Boss2 extends Enemy
{
    private boolean firstCharge = true;
    private boolean attacking = false;
    private int timer = 0;
    private int wanderTimer = 0;

    private int shotCount = 0;

    private byte hitFrames;
    private byte phaseIndex = 0;
    private byte state = -1;

    public Boss2(final GameScreen2 game, final SpritePool pool, final byte layer, final int startX, final int startY) {
        super(game, pool, layer, startX, startY);
        // topMargin and bottomMargin are the horizontal and vertical tolerances used to keep the
        // boss inside the field and to home on the point in state 5.
        this.chargeMax = 200;
        this.targetId = 1048576;
        this.moveY(0);
        this.topMargin = 30;
        this.bottomMargin = 50;
    }

    public final void randomMove() {
        // wanderTimer counts down by Game.delta, and once it is below zero one of four directions
        // is picked and the timer is set back to 200. With delta 50 the boss changes direction
        // every sixth call.
        if (this.wanderTimer < 0) {
            final int dir = Math.abs(Game.random.nextInt()) % 4;
            if (dir == 0) {
                this.moveY(-13);
            } else if (dir == 1) {
                this.moveY(13);
            } else if (dir == 2) {
                this.moveX(-33);
            } else if (dir == 3) {
                this.moveX(33);
            }
            this.wanderTimer = 200;
        } else {
            this.wanderTimer -= Game.delta;
        }
    }

    @Override
    public final void update() {
        if (this.destroyed) {
            return;
        }
        // dirty marks an active boss; until getY() plus the field width passes field.getTop(),
        // update does nothing.
        if (!this.dirty) {
            if (this.getY() + GameScreen2.field.width <= GameScreen2.field.getTop()) {
                return;
            }
            this.visible = true;
            this.dirty = true;
        }
        if (this.dirty) {
            // Once the boss is active, moving below the field bottom removes it for good.
            if (this.getY() > GameScreen2.field.getBottom()) {
                this.dirty = false;
                this.visible = false;
                this.destroyed = true;
                return;
            }
            // Four boxes around the boss are each tested against the hero's hit box, and each
            // match calls hero.onEvent, so several can fire in one tick.
            if (GameScreen2.movingRectsCollide(this.getX(), this.getY() - 128, this.getX() + 132, this.getY() + 147, Game.hero.getX(), Game.hero.getY(), Game.hero.getHitWidth(), 40)) {
                Game.hero.onEvent(this);
            }
            if (GameScreen2.movingRectsCollide(this.getX(), this.getY() - 128, this.getX() - 132, this.getY() + 147, Game.hero.getX(), Game.hero.getY(), Game.hero.getHitWidth(), 40)) {
                Game.hero.onEvent(this);
            }
            if (GameScreen2.movingRectsCollide(this.getX() - 61, this.getY() - 128, this.getX() + 132, this.getY() + 147, Game.hero.getX(), Game.hero.getY(), Game.hero.getHitWidth(), 40)) {
                Game.hero.onEvent(this);
            }
            if (GameScreen2.movingRectsCollide(this.getX() + 61, this.getY() - 128, this.getX() - 132, this.getY() + 147, Game.hero.getX(), Game.hero.getY(), Game.hero.getHitWidth(), 40)) {
                Game.hero.onEvent(this);
            }
            // While initialized, the hero dies on overlapping a column centred on the boss that is
            // widened on each side by half of pulse plus the width of image 350 and reaches one
            // field height below it.
            if (this.initialized && Game.hero.overlaps(this.getX() - (this.pulse >> 1) - Graphics2.getImageWidth(350), this.getY(), this.getX() + (this.pulse >> 1) + Graphics2.getImageWidth(350), this.getY() + GameScreen2.field.height)) {
                Game.hero.triggerDeath();
            }
        }
        if (this.destroyed || !this.dirty) {
            return;
        }
        this.unit.advance(Game.delta);
        this.animation.advance(Game.delta);
        this.overlay.advance(Game.delta);
        switch (this.state) {
            // Runs only once: it starts the boss sequence in the scene, and the entry state
            // follows on the next tick.
            case -1: {
                this.scene.startBoss();
                this.state = 0;
                return;
            }
            case 0: {
                this.scene.lockField(true);
                this.moveY(13);
                this.animation.start((byte)101);
                this.animation.setVisible(true);
                // Starts looping animation 101 and places the boss at field.scrollY plus half the
                // field width while it moves down.
                this.setX(GameScreen2.field.scrollY + (GameScreen2.field.width >> 1));
                this.state = 1;
                return;
            }
            case 1: {
                this.vulnerable = false;
                this.unit.advance(Game.delta);
                // Descent ends once the boss is 64 below the field top. The first arrival plays
                // the intro in state 2. Later arrivals, coming from state 8, go straight to state
                // 4 without resetting timer, so state 4 leaves as soon as timer is at or below
                // zero.
                if (this.getY() - 64 > GameScreen2.field.getTop()) {
                    this.moveY(0);
                    if (this.firstCharge) {
                        this.scene.lockField(true);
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
                this.vulnerable = true;
                // Plays animation 105 once; when it finishes, it sets the 1500 attack timer and
                // moves to state 4.
                if (this.animation.frameIndex != 105) {
                    this.animation.startAnimation((byte)105, false);
                    return;
                }
                if (!this.animation.isPlaying()) {
                    this.timer = 1500;
                    this.hitFrames = 6;
                    this.animation.startAnimation((byte)103, false);
                    this.animation.setVisible(true);
                    this.state = 4;
                    return;
                }
                break;
            }
            case 3: {
                this.vulnerable = true;
                // Pushes the boss back when it comes within topMargin * 2 (60) of either edge of
                // scene.player.width, or strays more than bottomMargin above or 128 below the
                // field top.
                if (this.getX() + (this.topMargin << 1) > this.scene.player.width) {
                    this.moveX(-33);
                }
                else if (this.getX() - (this.topMargin << 1) < 0) {
                    this.moveX(33);
                }
                if (this.getY() + this.bottomMargin < GameScreen2.field.getTop()) {
                    this.moveY(16);
                }
                else if (this.getY() - 128 > GameScreen2.field.getTop()) {
                    this.moveY(-17);
                }
                // After animation 103 finishes, attack is retried every tick until it returns
                // true; then the 1500 timer restarts and state 4 resumes.
                if (this.animation.frameIndex == 103 && !this.animation.isPlaying() && this.attack(this.getX(), this.getY() + 50, (byte)6, this.hitFrames)) {
                    this.timer = 1500;
                    this.animation.startAnimation((byte)104, false);
                    this.state = 4;
                    return;
                }
                break;
            }
            case 4: {
                this.vulnerable = true;
                // Phase 0 plays its animation 105 once, while later phases loop 105 + phaseIndex,
                // which is 108, 107 and 106 for phases 3, 2 and 1.
                if (this.phaseIndex == 0) {
                    if (this.animation.frameIndex != 105 + this.phaseIndex) {
                        this.animation.startAnimation((byte)(105 + this.phaseIndex), false);
                        this.animation.setVisible(true);
                    }
                }
                else if (this.animation.frameIndex != (byte)(105 + this.phaseIndex)) {
                    this.animation.start((byte)(105 + this.phaseIndex));
                }
                this.randomMove();
                if (this.getX() + (this.topMargin << 1) > this.scene.player.width) {
                    this.moveX(-33);
                }
                else if (this.getX() - (this.topMargin << 1) < 0) {
                    this.moveX(33);
                }
                if (this.getY() + this.bottomMargin < GameScreen2.field.getTop()) {
                    this.moveY(16);
                }
                else if (this.getY() - 128 > GameScreen2.field.getTop()) {
                    this.moveY(-17);
                }
                // When the timer runs out, animation 103 begins and state 3 attacks; a timer of
                // 1500 with delta 30 lasts about 50 ticks.
                if (this.timer <= 0) {
                    this.animation.startAnimation((byte)103, false);
                    this.state = 3;
                    return;
                }
                this.timer -= Game.delta;
                return;
            }
            case 5: {
                this.vulnerable = false;
                // Steers toward the point at half the player width and a quarter field height
                // below the top. Every step is 16 or -17, so the boss keeps hovering around that
                // point.
                if (this.getX() < this.scene.player.width >> 1) {
                    this.moveX(16);
                }
                else {
                    this.moveX(-17);
                }
                if (this.getY() > GameScreen2.field.getTop() + (GameScreen2.field.height >> 2)) {
                    this.moveY(-17);
                }
                else {
                    this.moveY(16);
                }
                // Animation 101 starts only after the overlay started by tickDefeat has finished.
                if (!this.overlay.isPlaying() && this.animation.frameIndex != 101) {
                    this.animation.startAnimation((byte)101, false);
                }
                if (!this.animation.isPlaying() && this.animation.frameIndex == 101) {
                    this.attacking = true;
                    // Once 101 has played, the beam line is drawn, and the 1000 timer counts down
                    // only while the boss is within topMargin and bottomMargin of the point. When
                    // the timer reaches zero, the boss drops at speed 20 into state 6.
                    if (Math.abs(this.getX() - (this.scene.player.width >> 1)) < this.topMargin && Math.abs(this.getY() - (GameScreen2.field.getTop() + (GameScreen2.field.height >> 2))) < this.bottomMargin) {
                        if (this.timer <= 0) {
                            this.moveY(20);
                            this.attacking = false;
                            this.state = 6;
                            return;
                        }
                        this.timer -= Game.delta;
                        return;
                    }
                }
                break;
            }
            case 6: {
                this.vulnerable = false;
                this.updatePulse();
                if (this.getY() - 64 > GameScreen2.field.getTop()) {
                    this.moveY(0);
                    // Keeps sweeping left once it is moving left; otherwise, unless it is already
                    // moving right, it heads toward the hero's side.
                    if (this.getDx() == -33 || this.getDx() != 33 && Game.hero.getX() < this.getX()) {
                        this.moveX(-33);
                    }
                    else {
                        this.moveX(33);
                    }
                    // The sweep ends below a quarter of Screen.getScreenHeight() in x when moving
                    // left, or beyond three quarters when moving right, and the boss then rises in
                    // state 7.
                    if (this.getDx() < 0 && this.getX() < Screen.getScreenHeight() >> 2) {
                        this.moveX(0);
                        this.moveY(-33);
                        this.reset();
                        this.state = 7;
                        return;
                    }
                    if (this.getDx() > 0 && this.getX() > 3 * (Screen.getScreenHeight() >> 2)) {
                        this.moveX(0);
                        this.moveY(-33);
                        this.reset();
                        this.state = 7;
                        return;
                    }
                }
                break;
            }
            case 7: {
                this.vulnerable = false;
                // While rising, the boss spawns one projectile per tick once it is at or above a
                // quarter field height below the top, five in all. After the fifth it keeps rising
                // until it is 128 above the field top, then stops and calls tickProjectiles.
                if (this.shotCount == 5) {
                    if (this.getY() + 128 < GameScreen2.field.getTop()) {
                        this.moveY(0);
                        this.scene.player.tickProjectiles();
                        this.shotCount = 0;
                        this.state = 8;
                        return;
                    }
                    break;
                }
                if (this.getY() <= GameScreen2.field.getTop() + (GameScreen2.field.height >> 2)) {
                    this.scene.player.spawnProjectile((byte)0, (byte)0, this.getX(), this.getY());
                    ++this.shotCount;
                    return;
                }
                break;
            }
            case 8: {
                this.vulnerable = false;
                // Waits until no projectiles remain, then descends back into state 1.
                if (this.scene.player.countProjectiles() == 0) {
                    this.moveY(16);
                    this.state = 1;
                }
                break;
            }
            default:
                break;
        }
    }

    @Override
    public final boolean collides(final Unit unit) {
        return this.tickDefeat();
    }

    @Override
    public final boolean tickDefeat() {
        // Hits in the death state 9 or while invulnerable are refused and return false.
        if (this.state == 9 || !this.vulnerable) {
            return false;
        }
        super.tickDefeat();
        // At zero health or below, the field is unlocked, the death effect starts at the boss, and
        // the boss is removed from the player's list in state 9.
        if (this.health <= 0) {
            this.scene.unlockField();
            this.scene.startDeath(this.getX(), this.getY() + this.bottomMargin);
            this.vulnerable = false;
            this.state = 9;
            this.scene.player.remove(this);
            return true;
        }
        // A hit advances the phase by at most one step. Health falling from 80 to 40 in one hit
        // enters only phase 3, and phase 2 follows on the next accepted hit while health is below
        // 50.
        if (this.phaseIndex == 0 && this.health < 75) {
            this.phaseIndex = 3;
            this.timer = 1000;
            this.state = 5;
            this.overlay.startAnimation((byte)20, false);
        }
        else if (this.phaseIndex == 3 && this.health < 50) {
            this.phaseIndex = 2;
            this.timer = 1000;
            this.state = 5;
            this.overlay.startAnimation((byte)20, false);
        }
        else if (this.phaseIndex == 2 && this.health < 25) {
            this.phaseIndex = 1;
            this.timer = 1000;
            this.state = 5;
            this.overlay.startAnimation((byte)20, false);
        }
        return true;
    }

    @Override
    public final void draw(final Graphics2 graphics2) {
        if (this.visible) {
            graphics2.drawImage(197, GameScreen2.field.toScreenX(this.getX()), GameScreen2.field.toScreenY(this.getY()), 6);
            graphics2.drawImage(198, GameScreen2.field.toScreenX(this.getX()), GameScreen2.field.toScreenY(this.getY()), 10);
            this.animation.drawPlain(graphics2, GameScreen2.field.toScreenX(this.getX()), GameScreen2.field.toScreenY(this.getY()));
            // attacking, set in state 5, adds a vertical line from the boss down to the field
            // bottom.
            if (this.attacking) {
                graphics2.color = 16711680;
                graphics2.drawLine(GameScreen2.field.toScreenX(this.getX()), GameScreen2.field.toScreenY(this.getY()), GameScreen2.field.toScreenX(this.getX()), GameScreen2.field.toScreenY(GameScreen2.field.getBottom()));
            }
            if (this.initialized) {
                this.renderPulse(graphics2);
            }
        }
        // The overlay is drawn whenever it is playing, even while the boss is not visible.
        if (this.overlay.isPlaying()) {
            this.overlay.drawPlain(graphics2, GameScreen2.field.toScreenX(this.getX()), GameScreen2.field.toScreenY(this.getY()));
        }
    }
}
