/*
 * Runs one field object of kind 9 to 17. spawn sets its mode, hit limit and margins, and
 * startKindAnimation picks its sequence from the kind and variant. Each update wakes it once it
 * reaches the field and retires it below the field bottom or when sequence 20 ends. It also tests
 * the hero against a shape chosen by kind and reports contact through Game.hero.onEvent. collides
 * counts hits from units, draw renders the current frame in field coordinates, and kind 17 objects
 * also fire pairs of shots into the shared SpritePool.
 */
package unnamed;

public final class Sprite extends GameObject {
    /**
     * Animation ids indexed by variant, so variant must be 0, 1 or 2. seqA and seqB are kind 9's
     * far and near sequences, and seqC to seqG serve kinds 10 to 14 in order.
     */
    private static final byte[] seqA = {49, 56, 42};
    private static final byte[] seqB = {50, 57, 43};
    private static final byte[] seqC = {51, 58, 44};
    private static final byte[] seqD = {52, 59, 45};
    private static final byte[] seqE = {53, 60, 46};
    private static final byte[] seqF = {54, 61, 47};
    private static final byte[] seqG = {55, 62, 48};
    /**
     * True only while onEvent runs for a span hit of kind 13 or 14.
     */
    public boolean hitting = false;
    /**
     * Countdown to kind 17's next volley, lowered by Game.delta on each update without a volley.
     */
    private short pauseTimer = 0;
    private byte hitCounter = 0;
    /**
     * A mode 1 or 2 sprite takes hitLimit counted hits and starts sequence 20 on the next one;
     * with hitLimit 3 that is the fourth.
     */
    private byte hitLimit;
    /**
     * Its frameIndex, loopCount and frameCount drive the hit shapes, the drawing offset and the
     * retirement check.
     */
    private Animation owner;
    /**
     * Pool that supplies kind 17's shots; only the two-argument constructor sets it.
     */
    private SpritePool target;
    /**
     * Set to 1 for kinds 9 to 14, 2 for kinds 15 and 16, and 5 for kind 17, and left unchanged for
     * other kinds. It selects the branch in collides, update and draw.
     */
    private byte mode;

    public Sprite() {
        owner = new Animation();
    }

    /**
     * Binds the sprite to its screen and shot pool and gives it priority 1.
     */
    public Sprite(GameScreen2 gameScreen, SpritePool pool) {
        this.scene = gameScreen;
        this.priority = 1;
        owner = new Animation();
        this.target = pool;
    }

    // Resets the state and sets position, mode and hit limits for the given kind
    public final void spawn(byte kind, int x, int y, byte variant) {
        // Clears every per-life flag and counter so a reused sprite carries nothing over from its
        // previous kind.
        dirty = true;
        visible = true;
        destroyed = false;
        hitting = false;
        pauseTimer = 0;
        hitCounter = 0;
        this.x = x;
        this.y = y;
        setX(this.x);
        setY(this.y);
        this.layer = kind;
        this.variant = variant;
        // Kind 17 has no hit limit and waits 500 before its first volley; its margins are left as
        // they were.
        if (this.layer == 17) {
            mode = 5;
            pauseTimer = 500;
            return;
        } else if (this.layer == 15 || this.layer == 16) {
            topMargin = 15;
            bottomMargin = 15;
            hitLimit = 5;
            mode = 2;
            return;
        } else if (this.layer == 9 || this.layer == 10 || this.layer == 11 || this.layer == 12 || this.layer == 13 || this.layer == 14) {
            mode = 1;
            hitLimit = 3;
            topMargin = 18;
            bottomMargin = 18;
            // Bars are moved back by 34 along their axis: x for 13 and y for 14. For example, x
            // 100 becomes 66.
            switch (this.layer) {
                case 9:
                case 10:
                case 11:
                case 12:
                    setX(x);
                    setY(y);
                    return;
                case 13:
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
    public final void startKindAnimation() {
        if (layer == 17) {
            // Kind 17 always uses sequence 80, and kinds 15 and 16 share sequence 15 started at a
            // random frame.
            owner.start((byte) 80);
        } else if (layer == 15 || layer == 16) {
            owner.startAtRandomFrame((byte) 15, true);
        } else if (layer == 9 || layer == 10 || layer == 11 || layer == 12 || layer == 13 || layer == 14) {
            switch (layer) {
                case 9:
                    // Kind 9 begins on its far sequence; update swaps it to seqB when the ship
                    // comes near.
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
        // Returns true when a mode 1 or mode 2 sprite took the hit, and false while sequence 20
        // plays or for any other mode.
        if (mode == 1) {
            if (owner.frameIndex == 20) {
                return false;
            }
            // A unit whose kind differs from the variant is not counted, but true is still
            // returned.
            if (variant == unit.kind) {
                hitCounter++;
                if (hitCounter > hitLimit) {
                    // Removes itself from scene.player as it starts sequence 20.
                    scene.player.remove(this);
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

    public final int getScreenX() {
        return getX();
    }

    public final int getBaseHeight() {
        return getY();
    }

    // Scrolls the sprite in and out of view, advances its animation and checks hits against the ship
    public final void update() {
        if (this.destroyed) {
            return;
        }
        if (!this.dirty) {
            // Stays dormant until its lower edge, y plus bottomMargin, passes below the top of the field.
            if (getY() + bottomMargin <= GameScreen2.field.getTop()) {
                return;
            }
            visible = true;
            this.dirty = true;
        }
        // Once active, passing below the field bottom retires it at once.
        if (this.dirty && getY() > GameScreen2.field.getBottom()) {
            markDone();
            return;
        }
        // Advancing first lets the sequence 20 checks see the latest frame, so retirement happens
        // on the update where that sequence stops.
        owner.advance(Game.delta);
        if (owner.frameIndex == 20 && owner.isPlaying()) {
            return;
        } else if (owner.frameIndex == 20 && !owner.isPlaying()) {
            markDone();
            return;
        }
        switch (mode) {
            case 1:
                if (this.dirty) {
                    if (owner.frameIndex == 20 && owner.isPlaying()) {
                        return;
                    } else if (owner.frameIndex == 20 && !owner.isPlaying()) {
                        markDone();
                    }
                    switch (this.layer) {
                        case 9: {
                            // switches animation when the ship comes near
                            int size = owner.currentFrameId();
                            int px = getScreenX();
                            int py = getBaseHeight();
                            // Near means within 72 on both axes. For example, a ship 50 to the
                            // right and 60 below counts as near. The contact box is centred on the
                            // sprite, with the current frame id used as its side, so id 24 spans
                            // px-12 to px+12.
                            if (Math.abs(Game.hero.getX() - px) < 72 && Math.abs(Game.hero.getY() - py) < 72) {
                                if (owner.frameIndex != seqB[variant]) {
                                    owner.start(seqB[variant]);
                                }
                                if (Game.hero.overlaps(px - (size >> 1), py - (size >> 1), px + (size >> 1), py + (size >> 1))) {
                                    // Contact starts sequence 20, so a kind 9 object reacts to the
                                    // ship only once.
                                    owner.startAnimation((byte) 20, false);
                                    Game.hero.onEvent(this);
                                }
                            } else if (owner.frameIndex != seqA[variant]) {
                                owner.start(seqA[variant]);
                            }
                            break;
                        }
                        case 10:
                            // After the first loop and before the last one, the hit area runs
                            // rightward from x-9 for the frame id's value, 9 above and below; at
                            // other times only the base point counts.
                            if (owner.loopCount != 0 && owner.loopCount != owner.frameCount - 1) {
                                int size = owner.currentFrameId();
                                int x = getScreenX() - 9;
                                if (Game.hero.overlaps(x, getBaseHeight() - 9, x + size, getBaseHeight() + 9)) {
                                    Game.hero.onEvent(this);
                                }
                                break;
                            } else if (Game.hero.containsPoint(getScreenX(), getBaseHeight())) {
                                Game.hero.onEvent(this);
                            }
                            break;
                        case 11:
                            // Mirror of kind 10: the area runs leftward from x+9.
                            if (owner.loopCount != 0 && owner.loopCount != owner.frameCount - 1) {
                                int size = owner.currentFrameId();
                                int x = getScreenX() + 9;
                                if (Game.hero.overlaps(x - size, getBaseHeight() - 9, x, getBaseHeight() + 9)) {
                                    Game.hero.onEvent(this);
                                }
                                break;
                            }
                            else if (Game.hero.containsPoint(getScreenX(), getBaseHeight())) {
                                Game.hero.onEvent(this);
                            }
                            break;
                        case 12:
                            // Restarts its looping sequence whenever it stops, so kind 12 keeps
                            // cycling.
                            if (!owner.isPlaying()) {
                                owner.startAnimation(seqE[variant], true);
                            }
                            if (owner.loopCount != 0 && owner.loopCount != owner.frameCount - 1) {
                                // Fixed square offset by 9. For a sprite at (100,100) the box is x
                                // 82 to 127 and y 73 to 136.
                                int halfSpan = 27;
                                if (Game.hero.overlaps(getScreenX() - halfSpan + 9, getBaseHeight() - halfSpan, getScreenX() + halfSpan, getBaseHeight() + 9 + halfSpan)) {
                                    Game.hero.onEvent(this);
                                }
                                break;
                            } else if (Game.hero.containsPoint(getScreenX(), getBaseHeight())) {
                                Game.hero.onEvent(this);
                            }
                            break;
                        case 13:
                            // horizontal bar: both ends, then the span between them
                            if (Game.hero.containsPoint(getScreenX(), getBaseHeight())) {
                                Game.hero.onEvent(this);
                            }
                            // The far end sits 68 past the first, since -18 + 86 is 68; for x 100
                            // that is 168.
                            if (Game.hero.containsPoint(getScreenX() - 18 + 86, getBaseHeight())) {
                                Game.hero.onEvent(this);
                            }
                            if (owner.loopCount != 0) {
                                // The span reaches from X to X+68 with 9 above and below, so it
                                // lies exactly between the two end points.
                                int x = getScreenX() - 9;
                                if (Game.hero.overlaps(x + 9, getBaseHeight() - 9, x + 86 - 9, getBaseHeight() + 9)) {
                                    // The flag is raised just for this call so onEvent can tell a
                                    // bar-span hit from an end hit.
                                    hitting = true;
                                    Game.hero.onEvent(this);
                                    hitting = false;
                                }
                            }
                            break;
                        case 14:
                            // vertical bar: both ends, then the span between them
                            if (Game.hero.containsPoint(getScreenX(), getBaseHeight())) {
                                Game.hero.onEvent(this);
                            }
                            if (Game.hero.containsPoint(getScreenX(), getBaseHeight() - 18 + 86)) {
                                Game.hero.onEvent(this);
                            }
                            // Like kind 13, the vertical span only hits while loopCount is not 0.
                            if (owner.loopCount != 0) {
                                int y = getBaseHeight() - 9;
                                // The span reaches from Y to Y+68 with 9 on each side of X.
                                if (Game.hero.overlaps(getScreenX() - 9, y + 9, getScreenX() + 9, y + 86 - 9)) {
                                    hitting = true;
                                    Game.hero.onEvent(this);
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
                // The box is centred on getWidth() and getHeight() and reaches half of leftMargin
                // and half of rightMargin each way; every overlapping update calls onEvent again.
                if (!Game.hero.overlaps(getWidth() - (leftMargin >> 1), getHeight() - (rightMargin >> 1), getWidth() + (leftMargin >> 1), getHeight() + (rightMargin >> 1))) {
                    return;
                }
                Game.hero.onEvent(this);
                break;
            case 5:
                // checks contact, and fires two shots whenever the timer runs out
                if (Game.hero.overlaps(getWidth() - (leftMargin >> 1), getHeight() - (rightMargin >> 1), getWidth() + (leftMargin >> 1), getHeight() + (rightMargin >> 1))) {
                    Game.hero.onEvent(this);
                }
                // Once the countdown drops below zero, it allocates two shots at its own point
                // that differ only in 0 versus 180. The next wait is 750 plus nextInt() % 250, and
                // that remainder can be negative, so the wait lies between 501 and 999.
                if (pauseTimer < 0) {
                    target.allocate(getScreenX(), getBaseHeight(), 0, 132, (byte) 5);
                    target.allocate(getScreenX(), getBaseHeight(), 180, 132, (byte) 5);
                    pauseTimer = (short) (750 + Game.random.nextInt() % 250);
                    return;
                }
                pauseTimer -= Game.delta;
                return;
        }
    }

    // Draws the current animation frame at the sprite's screen position
    public final void draw(Graphics2 g) {
        // Mode 1 draws 9 up and to the left of its point, except during sequence 20, which is
        // drawn at the point itself. Modes 2 and 5 always draw at the point, and other modes draw
        // nothing.
        if (mode == 1) {
            if (visible) {
                if (owner.frameIndex == 20) {
                    owner.drawPlain(g, GameScreen2.field.toScreenX(getScreenX()), GameScreen2.field.toScreenY(getBaseHeight()));
                } else {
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
