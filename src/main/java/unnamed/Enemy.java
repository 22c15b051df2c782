/*
 * Base for enemies that fire bullet patterns from a SpritePool, show a health bar and draw a
 * pulsing vertical beam. Each hit through collides or tickDefeat raises chargeCount, and health is
 * derived from it. attack is called repeatedly: the first call picks a pattern, and later calls
 * run that fire method until the shot budget reaches zero and attackPattern returns to -1.
 * Cooldowns count down by Game.delta. updatePulse must run once before renderPulse draws anything,
 * and reset hides the beam again.
 */
package unnamed;

public abstract class Enemy extends GameObject {
    /**
     * chargeCount rises toward chargeMax and health is the remaining share in percent; chargeMax
     * must not be zero because it is a divisor.
     */
    public int chargeCount = 0;
    public int chargeMax = 100;
    public int health = 100;
    public boolean autoFire = false;
    public boolean vulnerable = false;
    public int imageId;
    public int targetId = -1;
    public SpritePool bulletFactory;
    public int cooldown = 0;
    public boolean initialized = false;
    /**
     * pulse is the extra beam width; each time pulseTimer runs out it moves by pulseStep, giving
     * 0, 2, 4, 6, 8, 6, 4, 2, 0 with the default step of 2.
     */
    public int pulseTimer = 0;
    public int pulse = 0;
    public int pulseStep = 2;
    /**
     * -1 means no pattern is in progress, and only then does attack choose a new one.
     */
    public int attackPattern = -1;
    public byte shotsLeft = 0;

    public int aimAngle = 90;

    public byte shotsFired = 0;
    
    public Enemy(GameScreen2 screen, SpritePool bulletFactory, byte layer, int startX, int startY) {
        super(screen, layer, startX, startY);
        this.priority = 0;
        this.bulletFactory = bulletFactory;
        this.animation = new Animation();
        this.overlay = new Animation();
    }

    public final void release() {
        super.release();
    }
    
    public boolean tickDefeat() {
        this.chargeCount++;
        if(this.chargeCount > this.chargeMax) {
            this.chargeCount = this.chargeMax;
        }
        // Example: chargeMax 100 and chargeCount 25 give health 75; at the cap, health is 0.
        this.health = 100 - 100 * this.chargeCount / this.chargeMax;
        return true;
    }
    
    public boolean collides(Unit unit) {
        this.chargeCount++;
        if(this.chargeCount > this.chargeMax) {
            this.chargeCount = this.chargeMax;
        }
        this.health = 100 - 100 * this.chargeCount / this.chargeMax;
        return true;
    }
    
    public final void markDone() {
        super.markDone();
    }
    
    public final void drawHealthBar(Graphics2 g) {
        if(this.visible) {
            g.drawImage(303, 0, 0, 20);
            // Clips the bar image to the health share of its width, so a 120-pixel image at health
            // 75 shows 90 pixels; the clip is widened again afterwards so later drawing is not
            // cut.
            g.setClip(29, 2, Graphics2.getImageWidth(304) * this.health / 100, Graphics2.getImageHeight(304));
            g.drawImage(304, 29, 2, 20);
            g.setClip(0, 0, Screen.getScreenHeight(), Screen.getScreenWidth());
        }
    }
    
    public final void updatePulse() {
        // The first call after construction or reset only sets initialized, without stepping the
        // pulse; renderPulse draws nothing before that.
        if(!this.initialized) {
            this.initialized = true;
            return;
        }
        if(this.pulseTimer < 0) {
            if(this.pulse >= 7) {
                this.pulseStep = -this.pulseStep;
            }
            this.pulse += this.pulseStep;
            if(this.pulse <= 0) {
                this.pulse = 0;
                this.pulseStep = -this.pulseStep;
            }
            this.pulseTimer = 100;
        } else {
            this.pulseTimer -= Game.delta;
        }
    }
    
    public final void reset() {
        this.initialized = false;
    }
    
    public final void renderPulse(Graphics2 g) {
        if(!this.initialized) {
            return;
        }
        int screenX;
        g.color = 0xFFFFFF;
        g.drawMode = 1;
        g.fillColor = 0xFFFFFF;
        // The beam is a white bar 1 + pulse wide, shifted left by pulse/2 to centre it on x,
        // running from the enemy's y for the field height; edge images are drawn on both sides.
        g.fillRect(screenX = GameScreen2.field.toScreenX(this.getX() - (this.pulse >> 1)), GameScreen2.field.toScreenY(this.getY()), 1 + this.pulse, GameScreen2.field.height);
        g.drawImage(349, screenX, GameScreen2.field.toScreenY(this.getY()), 24);
        g.drawImage(347, 1 + screenX + this.pulse, GameScreen2.field.toScreenY(this.getY()), 20);
        int segmentHeight = Graphics2.getImageHeight(348);
        int segmentStart = this.getY() + Graphics2.getImageHeight(347);
        int segmentCount = GameScreen2.field.height / segmentHeight;
        for(int segment = 0; segment < segmentCount; segment++) {
            g.drawImage(350, screenX, GameScreen2.field.toScreenY(segmentStart + segment * segmentHeight), 24);
            g.drawImage(348, 1 + screenX + this.pulse, GameScreen2.field.toScreenY(segmentStart + segment * segmentHeight), 20);
        }
    }
    
    public final boolean attack(int originX, int originY, byte team, byte shotCount) {
        int pattern = 0;
        if(attackPattern == -1) {
            aimAngle = 90;
            cooldown = 0;
            shotsFired = 0;
            shotsLeft = shotCount;
            // nextInt() % 3 lies in -2..2, so its absolute value is 0..2 and the pattern is 4, 5
            // or 6.
            attackPattern = 4 + Math.abs(Game.random.nextInt() % 3);
        }
        boolean done;
        switch(pattern = attackPattern) {
            case 5: {
                done = fireLargeClockwise(originX, originY, team);
                break;
            }
            case 6: {
                done = fireLargeCounterClockwise(originX, originY, team);
                break;
            }
            case 4: {
                done = fireSixWay(originX, originY, team);
                break;
            }
            default: {
                done = fireThreeWay(originX, originY, team);
                break;
            }
        }
        return done;
    }
    
    /**
     * Abandons any pattern in progress, so the next attack call starts fresh with a new random
     * choice.
     */
    public final void resetAttack() {
        aimAngle = 90;
        attackPattern = -1;
        shotsLeft = 0;
        shotsFired = 0;
        cooldown = 0;
    }
    
    /**
     * Fires one shot per cooldown and turns aimAngle 10 degrees down each time; going below 0
     * jumps to 359 rather than wrapping by remainder.
     */
    public final boolean fireCounterClockwise(int originX, int originY, byte team) {
        boolean finished = false;
        if(cooldown < 0) {
            cooldown = 100;
            int angle;
            if((angle = this.aimAngle - 10) < 0) {
                angle = 359;
            }
            aimAngle = angle;
            bulletFactory.allocate(originX, originY, angle, 55, team);
            cooldown = 100;
            shotsLeft--;
            shotsFired++;
            if(shotsLeft == 0 && shotsLeft != -1) {
                this.aimAngle = 90;
                shotsLeft = 0;
                this.attackPattern = -1;
                finished = true;
            }
        } else {
            this.cooldown -= Game.delta;
        }
        return finished;
    }

    public final boolean fireClockwise(int originX, int originY, byte team) {
        boolean finished = false;
        if(cooldown < 0) {
            cooldown = 100;
            int angle;
            if((angle = this.aimAngle + 10) > 359) {
                angle = 0;
            }
            aimAngle = angle;
            bulletFactory.allocate(originX, originY, angle, 55, team);
            cooldown = 100;
            shotsLeft--;
            shotsFired++;
            if(shotsLeft == 0 && shotsLeft != -1) {
                this.aimAngle = 90;
                shotsLeft = 0;
                this.attackPattern = -1;
                finished = true;
            }
        } else {
            this.cooldown -= Game.delta;
        }
        return finished;
    }

    public final boolean fireThreeWay(int originX, int originY, byte team) {
        boolean finished = false;
        // Uses <= 0, so after attack resets cooldown to 0 the first volley fires on the first
        // call; the other patterns test < 0 and wait for one decrement first.
        if(cooldown <= 0) {
            // Fires three shots at 105, 90 and 75 degrees; the outer two are offset sideways by
            // half of topMargin, and all start bottomMargin below the origin.
            bulletFactory.allocate(originX - (topMargin >> 1), originY + bottomMargin, 105, 55, team);
            bulletFactory.allocate(originX, originY + bottomMargin, 90, 55, team);
            bulletFactory.allocate(originX + (topMargin >> 1), originY + bottomMargin, 75, 55, team);
            cooldown = 500;
            shotsLeft -= 3;
            if(shotsLeft == 0 && shotsLeft != -1) {
                shotsLeft = 0;
                this.attackPattern = -1;
                finished = true;
            }
        } else {
            this.cooldown -= Game.delta;
        }
        return finished;
    }

    /**
     * Fires six shots 60 degrees apart per volley; for example, shotCount 12 finishes after the
     * second volley, with 500 units of cooldown between volleys.
     */
    public final boolean fireSixWay(int originX, int originY, byte team) {
        boolean finished = false;
        if(cooldown < 0) {
            bulletFactory.allocate(originX, originY, 0, 55, team);
            bulletFactory.allocate(originX, originY, 60, 55, team);
            bulletFactory.allocate(originX, originY, 120, 55, team);
            bulletFactory.allocate(originX, originY, 180, 55, team);
            bulletFactory.allocate(originX, originY, 240, 55, team);
            bulletFactory.allocate(originX, originY, 300, 55, team);
            shotsLeft -= 6;
            shotsFired += 6;
            cooldown = 500;
            if(shotsLeft == 0 && shotsLeft != -1) {
                shotsLeft = 0;
                this.attackPattern = -1;
                finished = true;
            }
        } else {
            this.cooldown -= Game.delta;
        }
        return finished;
    }

    public final boolean fireLargeClockwise(int originX, int originY, byte team) {
        boolean finished = false;
        if(cooldown < 0) {
            cooldown = 100;
            int angle;
            // Each shot moves the aim 60 degrees: from 90 it goes 150, 210, 270, 330, then 390 is
            // replaced by 0 rather than 30, then 60, 120 and so on.
            if((angle = this.aimAngle + 60) > 359) {
                angle = 0;
            }
            aimAngle = angle;
            bulletFactory.allocate(originX, originY, angle, 55, team);
            cooldown = 100;
            shotsLeft--;
            shotsFired++;
            if(shotsLeft == 0 && shotsLeft != -1) {
                shotsLeft = 0;
                this.attackPattern = -1;
                finished = true;
            }
        } else {
            this.cooldown -= Game.delta;
        }
        return finished;
    }
    
    public final boolean fireLargeCounterClockwise(int originX, int originY, byte team) {
        boolean finished = false;
        if(cooldown < 0) {
            cooldown = 100;
            int angle;
            // Stepping down from 90 gives 30, then -30 becomes 359, then 299, 239 and onward.
            if((angle = this.aimAngle - 60) < 0) {
                angle = 359;
            }
            aimAngle = angle;
            bulletFactory.allocate(originX, originY, angle, 55, team);
            cooldown = 100;
            shotsLeft--;
            shotsFired++;
            if(shotsLeft == 0 && shotsLeft != -1) {
                shotsLeft = 0;
                this.attackPattern = -1;
                finished = true;
            }
        } else {
            this.cooldown -= Game.delta;
        }
        return finished;
    }
}
