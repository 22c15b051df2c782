/*
 * Runs one enemy that moves in random steps, is nudged back when it leaves a band at the sides and
 * top of the play field, and shoots bullet groups through a SpritePool. init must run before use;
 * it picks image and bullet type, behaviour mode and start position, and clears the hit state.
 * state begins at 0, becomes 1 through startAttack and, in mode 2, becomes 2 on the first counted
 * hit. Hits arrive through collides, which defers to tickState. After more than maxTicks counted
 * hits the enemy enters a dying phase, and markDone is called once effect 20 stops. update
 * advances every timer by Game.delta.
 */
package unnamed;

// Shooter — enemy that moves around the field and fires bullets in one of three patterns
public final class Shooter
extends GameObject {

    private byte pattern; // 0=single, 1=double, otherwise triple
    /**
     * 0 selects image 223 and bullet type 4. Any other value selects image 220 and bullet type 1.
     */
    private byte type;
    /**
     * Chooses the branch in update. Modes 0, 1 and 2 are handled, and only mode 2 switches state
     * to 2 in tickState.
     */
    private byte mode;
    /**
     * 0 wanders and ignores hits, 1 attacks, and 2 chases Game.hero; only mode 2 reaches 2.
     */
    private byte state;
    /**
     * Incremented once per counted hit. With maxTicks 4 from init, the fifth counted hit starts
     * dying.
     */
    private byte stateTicks;
    private byte maxTicks;
    /**
     * Once set, hits are refused, the image stops drawing and update skips the base update.
     */
    private boolean dying;

    private int imageId;
    private Animation effects;
    /**
     * Decremented by Game.delta each update. When it drops below zero, a new step is chosen and it
     * is reset to 100.
     */
    private int shotTimer;
    /**
     * fire shoots only when this is negative. It starts at 0, so the first fire call only
     * decrements it.
     */
    private int fireCooldown;
    private SpritePool renderer;

    public Shooter(GameScreen2 screen) {
        super(screen, (byte) 0, 0, 0);
        effects = new Animation();
        renderer = null;
        pattern = 0;
        stateTicks = 0;
        priority = 3;
        dying = false;
    }

    public final void init(byte variant, byte type, byte mode, SpritePool renderer, int posX, int posY) {
        this.type = type;
        if (this.type == 0)
            imageId = 223;
        else
            imageId = 220;

        // Loaded here and released again in release.
        Graphics2.loadImage(imageId);
        this.variant = variant;
        this.renderer = renderer;
        this.mode = mode;
        this.x = posX;
        this.y = posY;
        setX(this.x);
        setY(this.y);
        moveX(0);
        moveY(0);
        // Together with the resets below, this revives the object: isAlive is true again and no
        // hits are counted.
        dirty = true;
        visible = true;
        destroyed = false;
        state = 0;
        stateTicks = 0;
        dying = false;
        maxTicks = 4;
    }

    public final void startAttack() {
        state = 1;
    }

    @Override
    public final void release() {
        super.release();
        if (imageId != -1)
            Graphics2.releaseImage(imageId);
        effects = null;
    }

    @Override
    public final boolean isAlive() {
        // Dying changes neither flag, so a dying enemy stays alive until other code clears dirty
        // or sets destroyed.
        return dirty && !destroyed;
    }

    /**
     * Returns false once dying. In state 0 it returns true without counting the hit. In mode 2 the
     * first counted hit moves state to 2.
     */
    public final boolean tickState() {
        if (state == 0)
            return true;
        if (dying) return false;
        stateTicks++;
        if (mode == 2)
            state = 2;
        if (stateTicks > maxTicks) {
            dying = true;
            effects.startAnimation((byte) 20, false);
        }
        return true;
    }

    @Override
    public final boolean collides(Unit other) {
        if (state == 0)
            return true;
        if (dying) return false;
        // Only a unit whose mode is 3 starts effect 19, but every collision outside state 0 and
        // dying is counted by tickState.
        if (other.mode == 3)
            effects.startAnimation((byte) 19, false);
        return tickState();
    }

    public final void fire() {
        // Each call either shoots or spends one Game.delta of the cooldown. For example, with
        // delta 50 the single pattern's 900 first drops below zero after 19 calls, so the 20th
        // call shoots.
        if (fireCooldown < 0) {
            int bulletType;
            if (type == 0)
                bulletType = 4;
            else
                bulletType = 1;

            // Pattern 0 fires one bullet at the centre with cooldown 900. Pattern 1 fires two, 5
            // to each side with y minus 5, with 700. Any other value fires all three with 500.
            if (pattern == 0) {
                renderer.allocate(getX(), getY(), 90, 75, (byte) bulletType);
                fireCooldown = 900;
            } else if (pattern == 1) {
                renderer.allocate(getX() + 5, getY() - 5, 90, 75, (byte) bulletType);
                renderer.allocate(getX() - 5, getY() - 5, 90, 75, (byte) bulletType);
                fireCooldown = 700;
            } else {
                renderer.allocate(getX(), getY(), 90, 75, (byte) bulletType);
                renderer.allocate(getX() + 5, getY() - 5, 90, 75, (byte) bulletType);
                renderer.allocate(getX() - 5, getY() - 5, 90, 75, (byte) bulletType);
                fireCooldown = 500;
            }
        } else {
            fireCooldown -= Game.delta;
        }
    }

    @Override
    public final void update() {
        // Effects advance on every frame, even while dying. While dying, the base update is
        // skipped but the movement switch below still runs.
        effects.advance(Game.delta);
        if (dying) {
            if (effects.frameIndex == 20 && !effects.isPlaying())
                markDone();
        } else {
            super.update();
            // When the base update leaves the object destroyed or not dirty, nothing else runs
            // this frame.
            if (destroyed || !dirty) return;
        }
        switch (mode) {
            case 0:
                if (state == 0) {
                    if (shotTimer < 0) {
                        // nextInt() % 4 ranges from -3 to 3. A negative result matches no branch,
                        // so that step leaves the motion alone but still resets shotTimer.
                        int r = Game.random.nextInt() % 4;
                        if (r == 0)
                            moveY(GameScreen2.field.getTopY() - 2);
                        else if (r == 1)
                            moveY(GameScreen2.field.getTopY() + 10);
                        else if (r == 2)
                            moveX(-33);
                        else if (r == 3)
                            moveX(33);
                        shotTimer = 100;
                    } else {
                        shotTimer -= Game.delta;
                    }
                    // X is bounded by twice topMargin from 0 and from scene.player.width. Past the
                    // right bound it steps by -17, and past the left bound by 16.
                    if (getX() + (topMargin << 1) > scene.player.width)
                        moveX(-17);
                    else if (getX() - (topMargin << 1) < 0)
                        moveX(16);
                    // Y is tested against the band from getTop()+bottomMargin to getTop() plus
                    // half the field height. For example, top 0, height 200 and bottomMargin 8
                    // give 8 to 100; leaving it on either side picks the opposite moveY.
                    if (getY() - bottomMargin < GameScreen2.field.getTop())
                        moveY(GameScreen2.field.getTopY() + 10);
                    else if (getY() > GameScreen2.field.getTop() + (GameScreen2.field.height >> 1))
                        moveY(GameScreen2.field.getTopY() - 5);
                    unit.advance(Game.delta);
                } else if (state == 1) {
                    if (shotTimer < 0) {
                        int r2 = Game.random.nextInt() % 4;
                        if (r2 == 0)
                            moveY(GameScreen2.field.getTopY() - 2);
                        else if (r2 == 1)
                            moveY(GameScreen2.field.getTopY() + 10);
                        else if (r2 == 2)
                            moveX(-33);
                        else if (r2 == 3)
                            moveX(33);
                        shotTimer = 100;
                    } else {
                        shotTimer -= Game.delta;
                    }
                    // In this state fire runs every frame, so only its cooldown paces the shots.
                    // The side correction here uses steps of 33.
                    fire();
                    if (getX() + (topMargin << 1) > scene.player.width)
                        moveX(-33);
                    else if (getX() - (topMargin << 1) < 0)
                        moveX(33);
                    if (getY() - bottomMargin < GameScreen2.field.getTop())
                        moveY(GameScreen2.field.getTopY() + 10);
                    else if (getY() > GameScreen2.field.getTop() + (GameScreen2.field.height >> 1))
                        moveY(GameScreen2.field.getTopY() - 5);
                    unit.advance(Game.delta);
                }
                break;
            case 1:
                if (state == 0) {
                    if (shotTimer < 0) {
                        int r3 = Game.random.nextInt() % 4;
                        if (r3 == 0)
                            moveY(GameScreen2.field.getTopY() - 2);
                        else if (r3 == 1)
                            moveY(GameScreen2.field.getTopY() + 10);
                        else if (r3 == 2)
                            moveX(-33);
                        else if (r3 == 3)
                            moveX(33);
                        shotTimer = 100;
                    } else {
                        shotTimer -= Game.delta;
                    }
                    if (getX() + (topMargin << 1) > scene.player.width)
                        moveX(-17);
                    else if (getX() - (topMargin << 1) < 0)
                        moveX(16);
                    if (getY() - bottomMargin < GameScreen2.field.getTop())
                        moveY(GameScreen2.field.getTopY() + 10);
                    else if (getY() > GameScreen2.field.getTop() + (GameScreen2.field.height >> 1))
                        moveY(GameScreen2.field.getTopY() - 5);
                    unit.advance(Game.delta);
                } else if (state == 1) {
                    if (shotTimer < 0) {
                        // Random steps are vertical only, and % 2 can yield -1, which changes
                        // nothing. Horizontal steps follow Game.hero instead.
                        int r4 = Game.random.nextInt() % 2;
                        if (r4 == 0)
                            moveY(GameScreen2.field.getTopY() - 2);
                        else if (r4 == 1)
                            moveY(GameScreen2.field.getTopY() + 10);
                        if (getX() < Game.hero.getX())
                            moveX(16);
                        else if (getX() > Game.hero.getX())
                            moveX(-17);
                        // This compares a signed difference, so the condition holds whenever the
                        // shooter is left of the target or less than topMargin to its right.
                        if (getX() - Game.hero.getX() < topMargin)
                            fire();
                        // fire is reached only when a new step is chosen, so its cooldown also
                        // falls by one Game.delta per cycle rather than per frame.
                        shotTimer = 100;
                    } else {
                        shotTimer -= Game.delta;
                    }
                    if (getX() + (topMargin << 1) > scene.player.width)
                        moveX(-17);
                    else if (getX() - (topMargin << 1) < 0)
                        moveX(16);
                    if (getY() - bottomMargin < GameScreen2.field.getTop())
                        moveY(GameScreen2.field.getTopY() + 10);
                    else if (getY() > GameScreen2.field.getTop() + (GameScreen2.field.height >> 1))
                        moveY(GameScreen2.field.getTopY() - 5);
                    unit.advance(Game.delta);
                }
                break;
            case 2:
                if (state == 0) {
                    if (shotTimer < 0) {
                        int r5 = Game.random.nextInt() % 4;
                        if (r5 == 0)
                            moveY(GameScreen2.field.getTopY() - 2);
                        else if (r5 == 1)
                            moveY(GameScreen2.field.getTopY() + 10);
                        else if (r5 == 2)
                            moveX(-33);
                        else if (r5 == 3)
                            moveX(33);
                        shotTimer = 100;
                    } else {
                        shotTimer -= Game.delta;
                    }
                    if (getX() + (topMargin << 1) > scene.player.width)
                        moveX(-17);
                    else if (getX() - (topMargin << 1) < 0)
                        moveX(16);
                    if (getY() - bottomMargin < GameScreen2.field.getTop())
                        moveY(GameScreen2.field.getTopY() + 10);
                    else if (getY() > GameScreen2.field.getTop() + (GameScreen2.field.height >> 1))
                        moveY(GameScreen2.field.getTopY() - 5);
                    unit.advance(Game.delta);
                } else if (state == 1) {
                    if (shotTimer < 0) {
                        // Same as mode 1's attack. In mode 2 this state lasts only until the first
                        // counted hit switches it to 2.
                        int r6 = Game.random.nextInt() % 2;
                        if (r6 == 0)
                            moveY(GameScreen2.field.getTopY() - 2);
                        else if (r6 == 1)
                            moveY(GameScreen2.field.getTopY() + 10);
                        if (getX() < Game.hero.getX())
                            moveX(16);
                        else if (getX() > Game.hero.getX())
                            moveX(-17);
                        if (getX() - Game.hero.getX() < topMargin)
                            fire();
                        shotTimer = 100;
                    } else {
                        shotTimer -= Game.delta;
                    }
                    if (getX() + (topMargin << 1) > scene.player.width)
                        moveX(-17);
                    else if (getX() - (topMargin << 1) < 0)
                        moveX(16);
                    if (getY() - bottomMargin < GameScreen2.field.getTop())
                        moveY(GameScreen2.field.getTopY() + 10);
                    else if (getY() > GameScreen2.field.getTop() + (GameScreen2.field.height >> 1))
                        moveY(GameScreen2.field.getTopY() - 5);
                    unit.advance(Game.delta);
                } else if (state == 2) {
                    // Chase the target
                    if (shotTimer < 0) {
                        // Steps toward Game.hero on both axes, adding 10 to or subtracting it from
                        // getDx() and 5 from getDy(). In this state fire is never called and y
                        // gets no band correction.
                        if (getX() < Game.hero.getX())
                            moveX(getDx() + 10);
                        else if (getX() > Game.hero.getX())
                            moveX(getDx() - 10);
                        if (getY() < Game.hero.getY())
                            moveY(getDy() + 5);
                        else if (getY() > Game.hero.getY())
                            moveY(getDy() - 5);
                        shotTimer = 100;
                    } else {
                        shotTimer -= Game.delta;
                    }
                    // Only the side correction applies here, with steps of 33.
                    if (getX() + (topMargin << 1) > scene.player.width)
                        moveX(-33);
                    else if (getX() - (topMargin << 1) < 0)
                        moveX(33);
                    unit.advance(Game.delta);
                }
                break;
        }
    }

    @Override
    public final void draw(Graphics2 g) {
        if (visible) {
            // The image is hidden while dying, leaving only the effect animation. Both are drawn
            // at the field position converted by toScreenX and toScreenY.
            if (!dying)
                g.drawImage(imageId, GameScreen2.field.toScreenX(getX()), GameScreen2.field.toScreenY(getY()), 3);
            if (effects.isPlaying())
                effects.drawPlain(g, GameScreen2.field.toScreenX(getX()), GameScreen2.field.toScreenY(getY()));
        }
    }
}
