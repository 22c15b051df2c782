/*
 * Moving sprite whose look and behaviour are chosen by mode and kind in reset. Mode 2 leaves a
 * fading line trail drawn from a 12-slot position history. Mode 3 draws a vertical beam that grows
 * with the distance travelled, and other modes draw a single image or an effect animation. reset
 * converts an angle and speed into a velocity using the fixed-point sine and cosine tables. update
 * moves the unit, records its history, completes effect animations and hides it once it leaves the
 * screen; setAttacking and cancel start the animations that update later finishes.
 */
package unnamed;

public final class Unit extends ShipBase {

    /**
     * Cleared when the unit leaves the screen or its effect finishes. paint draws nothing while it
     * is false.
     */
    public boolean visible;
    /**
     * Image for the plain sprite. It stays -1 when reset matches neither the mode nor the kind.
     */
    private int animId; // Graphics2 anim id
    /**
     * Used by the special kinds and by the hit and removal sequences. paint shows it instead of
     * animId while special or attacking is set.
     */
    private Animation effect;
    /**
     * While true, update stops moving the unit.
     */
    public boolean attacking;

    public byte kind;

    public byte mode;
    private boolean special;
    /**
     * Starting Y recorded by reset; the mode 3 beam measures its length from it.
     */
    private int targetY;

    /**
     * Mode 3 beam length: the distance from targetY, capped at 150.
     */
    private int elapsed;

    /**
     * The newest position is at index 0, and -1 marks an unused slot. The arrays are allocated
     * only by the Unit(boolean) constructor when passed true.
     */
    private short[] histX;
    private short[] histY;
    /**
     * Number of filled history slots. It is held at 11 even once all 12 slots are filled.
     */
    private byte histCount;

    private short cellIndex;

    public byte moveSpeed;
    public byte fallSpeed;

    /**
     * Leaves histX and histY null. Mode 2 reads them, so trailing units need the history
     * constructor.
     */
    public Unit() {
        super(false);
        this.animId = -1;
        this.special = false;
        this.targetY = 0;
        this.histX = null;
        this.histY = null;
        this.histCount = (byte) 0;
        this.effect = null;
        this.attacking = false;
        this.kind = (byte) 1;
        this.effect = new Animation();
        this.visible = false;
        fallSpeed = 3;
        moveSpeed = 3;
    }

    /**
     * Every slot starts at -1, so update and paint treat the history as empty.
     */
    public Unit(boolean withHistory) {
        super(withHistory);
        this.animId = -1;
        this.special = false;
        this.targetY = 0;
        this.histX = null;
        this.histY = null;
        this.histCount = (byte) 0;
        this.effect = null;
        this.attacking = false;
        this.kind = (byte) 1;
        this.effect = new Animation();
        this.visible = false;
        if (withHistory) {
            this.histX = new short[12];
            this.histY = new short[12];
            for (int i = 0; i < 12; i++) {
                this.histX[i] = (short) -1;
                this.histY[i] = (short) -1;
            }
        }
        fallSpeed = 3;
        moveSpeed = 3;
    }

    public Unit(int posX, int posY, int flightAngle, int speed, byte kind) {
        this.animId = -1;
        this.special = false;
        this.targetY = 0;
        this.histX = null;
        this.histY = null;
        this.histCount = (byte) 0;
        this.effect = new Animation();
        this.attacking = false;
        this.kind = (byte) 1;
        // reset does the real setup, including velocity. Mode 0 takes the kind-based image path.
        reset(posX, posY, flightAngle, speed, kind, (byte) 0);
    }

    public Unit(int posX, int posY, int flightAngle, int speed, byte kind, byte mode) {
        this.animId = -1;
        this.special = false;
        this.targetY = 0;
        this.histX = null;
        this.histY = null;
        this.histCount = (byte) 0;
        this.effect = new Animation();
        this.attacking = false;
        this.kind = (byte) 1;
        reset(posX, posY, flightAngle, speed, kind, mode);
    }

    /**
     * Restores all per-use state so the unit can be reused, then chooses speeds, sprite and
     * effect. Modes 2 and 3 ignore kind, mode 1 has its own kind list, and every other mode uses
     * the longer list. Kinds 6, 9, 10 and 11 set special and start an effect, so paint shows that
     * effect instead of animId.
     */
    public final void reset(int posX, int posY, int flightAngle, int speed, byte kind, byte mode) {
        fallSpeed = 3;
        moveSpeed = 3;
        elapsed = 0;
        // The angle is used directly as a table index, so it must lie within the sine and cosine
        // tables.
        cellIndex = (short) flightAngle;
        this.kind = kind;
        this.mode = mode;
        this.animId = -1;
        this.attacking = false;
        this.effect.reset();
        clearHistory();
        this.special = false;
        if (mode == 2) {
            fallSpeed = 5;
            moveSpeed = 5;
            this.animId = 346;
            this.useRotation = true;
        } else if (mode == 3) {
            moveSpeed = 3;
            fallSpeed = 127;
        } else if (mode == 1) {
            if (kind == 1) {
                this.animId = 339;
            } else if (kind == 12) {
                this.animId = 340;
            } else if (kind == 0) {
                this.animId = 341;
            } else if (kind == 4) {
                this.animId = 345;
            } else if (kind == 5) {
                this.animId = 351;
            } else {
                this.animId = 339;
            }
            moveSpeed = 3;
            fallSpeed = 3;
        } else if (kind == 1) {
            this.animId = 336;
        } else if (kind == 12) {
            this.animId = 340;
        } else if (kind == 8) {
            this.animId = 343;
        } else if (kind == 0) {
            this.animId = 337;
        } else if (this.kind == 3) {
            this.animId = 338;
        } else if (kind == 4) {
            this.animId = 345;
        } else if (kind == 5) {
            this.animId = 351;
        } else if (kind == 6) {
            this.special = true;
            if (this.effect == null) {
                this.effect = new Animation();
            }
            this.effect.start((byte) 31);
        } else if (kind == 7) {
            fallSpeed = 3;
            moveSpeed = 3;
            if (this.effect == null) {
                this.effect = new Animation();
            }
            this.animId = 344;
        } else if (kind == 9) {
            this.moveSpeed = 10;
            this.fallSpeed = 5;
            if (this.effect == null) {
                this.effect = new Animation();
            }
            this.effect.startAnimation((byte) 81, false);
            this.special = true;
        } else if (kind == 10) {
            fallSpeed = 3;
            moveSpeed = 3;
            if (this.effect == null) {
                this.effect = new Animation();
            }
            this.effect.start((byte) 82);
            this.special = true;
        } else if (kind == 11) {
            this.moveSpeed = 3;
            this.fallSpeed = 5;
            if (this.effect == null) {
                this.effect = new Animation();
            }
            this.effect.start((byte) 83);
            this.special = true;
        }
        // Each velocity component is speed times the table value, converted back from fixed point.
        // Sine drives X and cosine drives Y.
        int x = speed * FixedMath.SIN_TABLE[cellIndex];
        int y = speed * FixedMath.COS_TABLE[cellIndex];
        int desp = FixedMath.fixedToInt(y);
        int despX = FixedMath.fixedToInt(x);
        if (cellIndex < 0) {
            setVelocityY(-desp);
        } else {
            setVelocityY(desp);
        }
        setVelocityX(despX);
        if (mode == 2) {
            this.useRotation = true;
            // Rotated units face their velocity, with Y negated for setOrientation.
            setOrientation(despX, -desp);
        }
        setX(posX);
        setY(posY);
        targetY = posY;
        this.visible = true;
    }

    /**
     * Drops the effect and history arrays, then calls release.
     */
    public final void clear() {
        effect = null;
        histX = null;
        histY = null;
        release();
    }

    public final void clearHistory() {
        if (histX != null && histY != null) {
            for (int i = 0; i < 12; i++) {
                histX[i] = -1;
                histY[i] = -1;
            }
        }
    }

    /**
     * Clamped to 127 so the value fits a byte.
     */
    public final int getElapsed() {
        if (elapsed > 127) {
            return 127;
        }
        return elapsed;
    }

    private int posX;

    private int posY;

    /**
     * Moves the unit unless it is attacking, updates the trail or beam, and completes any finished
     * effect animation. It then hides the unit once it passes the screen edge it is moving toward.
     */
    public final void update() {
        if (!attacking) {
            advance(Game.delta);
        }
        
        posX = getX();
        posY = getY();
        if (mode == 2) {
            // Each existing entry moves one slot older and the new position goes into slot 0.
            // histCount grows whenever a -1 slot is overwritten, so starting empty, three updates
            // give 1, 2, 3. It is held at 11 instead of 12, which keeps histX[i] in bounds when
            // the loop starts at histCount.
            int i = histCount;
            if (i == 0) {
                histX[0] = (short) posX;
                histY[0] = (short) posY;
                histCount++;
            } else {
                for (i = histCount; i >= 1; i--) {
                    if (histX[i] == -1) {
                        this.histCount++;
                        if (this.histCount == 12) {
                            this.histCount = (byte) 11;
                        }
                    }
                    histX[i] = histX[i - 1];
                    histY[i] = histY[i - 1];
                }
                histX[0] = (short) posX;
                histY[0] = (short) posY;
            }
        }
        if (effect != null) {
            effect.advance(Game.delta);
            // Animation 32 is the kind 6 fade started by cancel. Animation 19 is the hit sequence
            // from setAttacking and ends by calling cancel. Animation 22 ends the attack and hides
            // the unit.
            if (effect.frameIndex == 32 && !effect.isPlaying()) {
                effect.reset();
                visible = false;
            } else if (effect.frameIndex == 19 && !effect.isPlaying()) {
                cancel();
                return;
            } else if (effect.frameIndex == 22 && !effect.isPlaying()) {
                attacking = false;
                effect.reset();
                visible = false;
                return;
            }
        }
        int xScreenPos = GameScreen2.field.toScreenX(getX());
        int yScreenPos = GameScreen2.field.toScreenY(getY());
        if (mode == 2) {
            if (mode == 3) {
                return;
            }
            // Uses the oldest trail point, so the unit hides only after its whole trail has left
            // the screen.
            if ((GameScreen2.field.toScreenY(histY[histCount - 1]) <= 0 && getVelocityY() < 0)
                    || (GameScreen2.field.toScreenY(histY[histCount - 1]) >= GameScreen2.getScreenHeight() && getVelocityY() > 0)) {
                visible = false;
                histCount = 0;
                clearHistory();
            }
        } else if (mode == 3) {
            // Once the beam reaches 150 it is no longer recomputed. Before that it is the distance
            // from targetY, so a start of 100 and a current Y of 40 give 60.
            if (elapsed == 150) {
                elapsed = 150;
            } else {
                elapsed = Math.abs(targetY - getY());
            }
            if (elapsed > 150) {
                elapsed = 150;
            }
            // The 150 margin lets a beam of up to 150 clear the edge before the unit is hidden.
            if ((yScreenPos + 150 <= 0 && getVelocityY() < 0)
                    || (yScreenPos - 150 >= GameScreen2.getScreenHeight() && getVelocityY() > 0)) {
                if (effect != null) {
                    visible = false;
                } else {
                    visible = false;
                    histCount = 0;
                    clearHistory();
                }
            }
        } else {
            // Other modes hide as soon as the position passes the edge the unit is moving toward.
            if ((yScreenPos <= 0 && getVelocityY() < 0)
                    || (yScreenPos >= GameScreen2.getScreenHeight() && getVelocityY() > 0)) {
                if (effect != null) {
                    visible = false;
                } else {
                    visible = false;
                    histCount = 0;
                    clearHistory();
                }
            }
            if ((xScreenPos <= 0 && getVelocityX() < 0)
                    || (xScreenPos >= Screen.getScreenHeight() && getVelocityX() > 0)) {
                if (effect != null) {
					visible = false;
				} else {
                    visible = false;
                    histCount = 0;
                    clearHistory();
                }
            }
        }
    }

    /**
     * Kind 6 fades out through animation 32, and update hides the unit when that animation ends.
     * Every other kind is hidden and has its trail cleared at once.
     */
    public final void cancel() {
        if (kind == 6) {
            effect.startAnimation((byte) 32, false);
        } else {
            attacking = false;
            effect.reset();
            visible = false;
            histCount = 0;
            clearHistory();
        }
    }

    /**
     * Every branch sets attacking and plays the non-looping animation 19, except that in mode 3 a
     * false argument changes nothing. When that animation ends, update calls cancel.
     */
    public final void setAttacking(boolean attacking1) {
        if (this.mode == 3) {
            if (attacking1) {
                this.attacking = true;
                this.effect.startAnimation((byte) 19, false);
            }
        } else if (this.kind == 1 || this.kind == 0 || this.kind == 12) {
            if (attacking1) {
                this.attacking = true;
                this.effect.startAnimation((byte) 19, false);
            } else {
                this.attacking = true;
                this.effect.startAnimation((byte) 19, false);
            }
        } else if (attacking1) {
            this.attacking = true;
            this.effect.startAnimation((byte) 19, false);
        } else {
            this.attacking = true;
            this.effect.startAnimation((byte) 19, false);
        }
    }

    public final void paint(Graphics2 g) {
        if (visible) {
            int i;
            if (mode == 2) {
                for (i = 0; i < 11; i++) {
                    if (histX[i] != -1) {
                        // Trail colour fades with age: the channel value is 255*11/12-1 = 232 at i
                        // 0 and 21-1 = 20 at i 10. Kinds 0 and 3 use red and green, kind 1 uses
                        // red and blue, and other kinds stay black.
                        int color = 0;
                        int tk = 0;
                        if (kind == 0) {
                            tk = (255 * (11 - i) / 12) - 1;
                            color |= tk << 16;
                            color |= tk << 8;
                        } else if (kind == 1) {
                            tk = (255 * (11 - i) / 12) - 1;
                            color |= tk << 16;
                            color |= tk;
                        } else if (kind == 3) {
                            tk = (255 * (11 - i) / 12) - 1;
                            color |= tk << 16;
                            color |= tk << 8;
                        }
                        g.color = color;
                        g.fillColor = 16777215;
                        g.drawMode = 1;
                        // A segment is drawn only when the older neighbour exists. i stops at 10,
                        // so i+1 stays within the 12 slots.
                        if (histX[i + 1] != -1) {
                            g.drawLine(GameScreen2.field.toScreenX(histX[i]), GameScreen2.field.toScreenY(histY[i]), GameScreen2.field.toScreenX(histX[i + 1]), GameScreen2.field.toScreenY(histY[i + 1]));
                        }
                    }
                }
            } else if (mode == 3) {
                // The beam is ten segments of about elapsed/10, stacked downward from getY(); with
                // elapsed 60 they cover getY() to getY()+60. Brightness falls from 241 on the
                // first segment to 126 on the last.
                for (i = 0; i < 10; i++) {
                    int color = 0;
                    if (kind == 0) {
                        color |= ((255 * (19 - i) / 20) - 1) << 16;
                        color |= ((255 * (19 - i) / 20) - 1) << 8;
                    } else if (kind == 1) {
                        color |= ((255 * (19 - i) / 20) - 1) << 8;
                    } else if (kind == 3) {
                        color |= ((255 * (19 - i) / 20) - 1) << 16;
                        color |= ((128 * (19 - i) / 20) - 1) << 8;
                    }
                    g.color = color;
                    g.fillColor = 16777215;
                    g.drawMode = 1;
                    g.drawLine(GameScreen2.field.toScreenX(getX()), GameScreen2.field.toScreenY(getY() + i * elapsed / 10), GameScreen2.field.toScreenX(getX()), GameScreen2.field.toScreenY(getY() + i * elapsed / 10 + elapsed / 10));
                }
            }
            // Mode 3 units that are neither special nor attacking show only the beam.
            if (special || attacking) {
                effect.drawPlain(g, GameScreen2.field.toScreenX(getX()), GameScreen2.field.toScreenY(getY()));
            } else if (mode != 3) {
                g.drawImage(animId, GameScreen2.field.toScreenX(getX()), GameScreen2.field.toScreenY(getY()), 3);
            }
        }
    }

}
