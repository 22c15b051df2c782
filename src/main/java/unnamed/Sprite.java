package unnamed;

public final class Sprite extends Widget {
    private static final byte[] seqA = {49, 56, 42};
    private static final byte[] seqB = {50, 57, 43};
    private static final byte[] seqC = {51, 58, 44};
    private static final byte[] seqD = {52, 59, 45};
    private static final byte[] seqE = {53, 60, 46};
    private static final byte[] seqF = {54, 61, 47};
    private static final byte[] seqG = {55, 62, 48};
    public boolean hitting = false;
    private short pauseTimer = 0;
    private byte hitCounter = 0;
    private byte hitLimit;

    public Sprite() {
        owner = new Animation();
    }

    public Sprite(GameScreen2 gameScreen, SpritePool pool) {
        this.gameScreen = gameScreen;
        owner = new Animation();
        this.target = pool;
    }

    // Resets the state and sets position, mode and hit limits for the given kind
    public final void spawn(byte kind, int x, int y, byte variant) {
        scrolledIn = true;
        visible = true;
        inactive = false;
        hitting = false;
        pauseTimer = 0;
        hitCounter = 0;
        this.x = x;
        this.y = y;
        coords.x = FixedMath.intToFixed(this.x);
        coords.y = FixedMath.intToFixed(this.y);
        this.kind = kind;
        this.variant = variant;
        if (this.kind == 17) {
            mode = 5;
            // Kind 17 is the shooter of mode 5 and waits 500 ms before its first volley.
            pauseTimer = 500;
            return;
        } else if (this.kind == 15 || this.kind == 16) {
            hitSize = 15;
            reach = 15;
            hitLimit = 5;
            mode = 2;
            return;
        } else if (this.kind == 9 || this.kind == 10 || this.kind == 11 || this.kind == 12 || this.kind == 13 || this.kind == 14) {
            mode = 1;
            hitLimit = 3;
            hitSize = 18;
            reach = 18;
            switch (this.kind) {
                case 9:
                case 10:
                case 11:
                case 12:
                    setX(x);
                    setY(y);
                    return;
                case 13:
                    // Kind 13 is shifted left by 34 and kind 14 up by 34 so the bar spans are
                    // measured from the adjusted origin.
                    setX(x - 43 + 9);
                    setY(y);
                    return;
                case 14:
                    setX(x);
                    setY(y - 43 + 9);
                    return;
            }
        }
    }

    // Starts the animation sequence that matches the kind and variant
    public final void playSound() {
        if (kind == 17) {
            owner.start((byte) 80);
        } else if (kind == 15 || kind == 16) {
            owner.startLooping((byte) 15, true);
        } else if (kind == 9 || kind == 10 || kind == 11 || kind == 12 || kind == 13 || kind == 14) {
            switch (kind) {
                case 9:
                    owner.start(seqA[variant]);
                    return;
                case 10:
                    owner.start(seqC[variant]);
                    return;
                case 11:
                    owner.start(seqD[variant]);
                    return;
                case 12:
                    owner.start(seqE[variant]);
                    return;
                case 13:
                    owner.start(seqF[variant]);
                    return;
                case 14:
                    owner.start(seqG[variant]);
                    return;
                default:
                    owner.start(seqA[variant]);
                    break;
            }
        }
    }

    public final void release() {
        super.release();
    }

    // Counts hits from a unit; once the limit is passed the destroy animation starts
    public final boolean collides(Unit unit) {
        if (mode == 1) {
            if (owner.frameIndex == 20) {
                return false;
            }
            // In mode 1 only units whose kind equals the variant count as hits; other units still
            // report a collision.
            if (variant == unit.kind) {
                hitCounter++;
                // Destruction happens on the hit after the limit, so a limit of 3 needs four
                // matching hits.
                if (hitCounter > hitLimit) {
                    gameScreen.player.onSpriteDestroyed(this);
                    owner.startAnimation((byte) 20, false);
                }
            }
            return true;
        } else if (mode == 2) {
            if (owner.frameIndex == 20) {
                return false;
            }
            hitCounter++;
            if (hitCounter > hitLimit) {
                owner.startAnimation((byte) 20, false);
            }
            return true;
        }
        return false;
    }

    public final void setX(int x) {
        coords.x = FixedMath.intToFixed(x);
    }

    public final void setY(int y) {
        coords.y = FixedMath.intToFixed(y);
    }

    /**
     * These return the fixed-point position plus offsets, not a size; mode 2 and 5 use them as the
     * box centre.
     */
    public final int getWidth() {
        return coords.getX() + offsetX;
    }

    public final int getHeight() {
        return coords.getY() + offsetY;
    }

    public final int getScreenX() {
        return coords.getX();
    }

    public final int getBaseHeight() {
        return coords.getY();
    }

    public final void deactivate() {
        inactive = true;
        scrolledIn = false;
        visible = false;
    }

    // Scrolls the sprite in and out of view, advances its animation and checks hits against the ship
    public final void updateState() {
        if (this.inactive) {
            return;
        }
        if (!this.scrolledIn) {
            // Stays dormant until its lower edge, y plus reach, passes below the top of the field.
            if (coords.getY() + reach <= GameScreen2.field.getTop()) {
                return;
            }
            visible = true;
            this.scrolledIn = true;
        }
        if (this.scrolledIn && coords.getY() > GameScreen2.field.getBottom()) {
            deactivate();
            return;
        }
        owner.advance(Game.frameTime);
        // While the destroy animation plays nothing else is checked; when it has finished the
        // sprite is deactivated.
        if (owner.frameIndex == 20 && owner.isPlaying()) {
            return;
        } else if (owner.frameIndex == 20 && !owner.isPlaying()) {
            deactivate();
            return;
        }
        switch (mode) {
            case 1:
                if (this.scrolledIn) {
                    if (owner.frameIndex == 20 && owner.isPlaying()) {
                        return;
                    } else if (owner.frameIndex == 20 && !owner.isPlaying()) {
                        deactivate();
                    }
                    switch (this.kind) {
                        case 9: {
                            // switches animation when the ship comes near
                            int size = owner.currentFrameId();
                            int px = getScreenX();
                            int py = getBaseHeight();
                            // Within 72 units on both axes the sprite switches to its near
                            // sequence, otherwise back to its idle one.
                            if (Math.abs(Game.ship.getX() - px) < 72 && Math.abs(Game.ship.getY() - py) < 72) {
                                if (owner.frameIndex != seqB[variant]) {
                                    owner.start(seqB[variant]);
                                }
                                if (Game.ship.intersects(px - (size >> 1), py - (size >> 1), px + (size >> 1), py + (size >> 1))) {
                                    owner.startAnimation((byte) 20, false);
                                    Game.ship.hitBy(this);
                                }
                            } else if (owner.frameIndex != seqA[variant]) {
                                owner.start(seqA[variant]);
                            }
                            break;
                        }
                        case 10:
                            // The long hit box applies only between the first and last loop; at
                            // the ends only the centre point hits.
                            if (owner.loopCount != 0 && owner.loopCount != owner.frameCount - 1) {
                                int size = owner.currentFrameId();
                                int x = getScreenX() - 9;
                                if (Game.ship.intersects(x, getBaseHeight() - 9, x + size, getBaseHeight() + 9)) {
                                    Game.ship.hitBy(this);
                                }
                                break;
                            } else if (Game.ship.contains(getScreenX(), getBaseHeight())) {
                                Game.ship.hitBy(this);
                            }
                            break;
                        case 11:
                            if (owner.loopCount != 0 && owner.loopCount != owner.frameCount - 1) {
                                int size = owner.currentFrameId();
                                int x = getScreenX() + 9;
                                if (Game.ship.intersects(x - size, getBaseHeight() - 9, x, getBaseHeight() + 9)) {
                                    Game.ship.hitBy(this);
                                }
                                break;
                            }
                            else if (Game.ship.contains(getScreenX(), getBaseHeight())) {
                                Game.ship.hitBy(this);
                            }
                            break;
                        case 12:
                            if (!owner.isPlaying()) {
                                owner.startAnimation(seqE[variant], true);
                            }
                            if (owner.loopCount != 0 && owner.loopCount != owner.frameCount - 1) {
                                int hitLimitHalf = 27;
                                if (Game.ship.intersects(getScreenX() - hitLimitHalf + 9, getBaseHeight() - hitLimitHalf, getScreenX() + hitLimitHalf, getBaseHeight() + 9 + hitLimitHalf)) {
                                    Game.ship.hitBy(this);
                                }
                                break;
                            } else if (Game.ship.contains(getScreenX(), getBaseHeight())) {
                                Game.ship.hitBy(this);
                            }
                            break;
                        case 13:
                            // horizontal bar: both ends, then the span between them
                            if (Game.ship.contains(getScreenX(), getBaseHeight())) {
                                Game.ship.hitBy(this);
                            }
                            if (Game.ship.contains(getScreenX() - 18 + 86, getBaseHeight())) {
                                Game.ship.hitBy(this);
                            }
                            if (owner.loopCount != 0) {
                                int x = getScreenX() - 9;
                                if (Game.ship.intersects(x + 9, getBaseHeight() - 9, x + 86 - 9, getBaseHeight() + 9)) {
                                    // The flag is raised just for this call so hitBy can tell a
                                    // bar-span hit from an end hit.
                                    hitting = true;
                                    Game.ship.hitBy(this);
                                    hitting = false;
                                }
                            }
                            break;
                        case 14:
                            // vertical bar: both ends, then the span between them
                            if (Game.ship.contains(getScreenX(), getBaseHeight())) {
                                Game.ship.hitBy(this);
                            }
                            if (Game.ship.contains(getScreenX(), getBaseHeight() - 18 + 86)) {
                                Game.ship.hitBy(this);
                            }
                            // Unlike kind 13, the vertical span only hits while loopCount is 0.
                            if (owner.loopCount == 0) {
                                int y = getBaseHeight() - 9;
                                if (Game.ship.intersects(getScreenX() - 9, y + 9, getScreenX() + 9, y + 86 - 9)) {
                                    hitting = true;
                                    Game.ship.hitBy(this);
                                    hitting = false;
                                }
                                break;
                            }
                            break;
                    }
                    return;
                }
                break;
            case 2:
                if (!Game.ship.intersects(getWidth() - (boxWidth >> 1), getHeight() - (boxHeight >> 1), getWidth() + (boxWidth >> 1), getHeight() + (boxHeight >> 1))) {
                    return;
                }
                Game.ship.hitBy(this);
                break;
            case 5:
                // checks contact, and fires two shots whenever the timer runs out
                if (Game.ship.intersects(getWidth() - (boxWidth >> 1), getHeight() - (boxHeight >> 1), getWidth() + (boxWidth >> 1), getHeight() + (boxHeight >> 1))) {
                    Game.ship.hitBy(this);
                }
                if (pauseTimer < 0) {
                    // Two shots from the same point at angles 0 and 180 with speed 132.
                    target.allocate(getScreenX(), getBaseHeight(), 0, 132, (byte) 5);
                    target.allocate(getScreenX(), getBaseHeight(), 180, 132, (byte) 5);
                    // Java remainder keeps the sign of nextInt, so the next delay falls between
                    // 501 and 999 ms.
                    pauseTimer = (short) (750 + Game.random.nextInt() % 250);
                    return;
                }
                pauseTimer -= Game.frameTime;
                return;
        }
    }

    // Draws the current animation frame at the sprite's screen position
    public final void paint(Graphics2 g) {
        if (mode == 1) {
            if (visible) {
                if (owner.frameIndex == 20) {
                    owner.drawPlain(g, GameScreen2.field.toScreenX(getScreenX()), GameScreen2.field.toScreenY(getBaseHeight()));
                } else {
                    // Mode 1 frames are drawn offset by 9 to centre them, except the destroy
                    // frame.
                    owner.drawPlain(g, GameScreen2.field.toScreenX(getScreenX() - 9), GameScreen2.field.toScreenY(getBaseHeight() - 9));
                }
            }
        } else if (mode == 2) {
            if (visible) {
                owner.drawPlain(g, GameScreen2.field.toScreenX(getScreenX()), GameScreen2.field.toScreenY(getBaseHeight()));
                return;
            }
        } else if (mode == 5) {
            if (visible) {
                owner.drawPlain(g, GameScreen2.field.toScreenX(getScreenX()), GameScreen2.field.toScreenY(getBaseHeight()));
                return;
            }
        }
    }
}
