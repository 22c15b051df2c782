/*
 * A field object that picks its sprite from its layer in setup, is drawn only during the "on" half
 * of a blink cycle, and calls Game.hero.onEvent on each update while its box overlaps the hero.
 * setup must run before update and draw, because it loads the images that release later frees.
 * After kill, or once it falls below the field bottom, update returns at once.
 */
package unnamed;

public final class Alien extends GameObject {
    private boolean blinkOn = true;
    public boolean killed = false;
    /**
     * Counts down by Game.delta each update; once below zero, blinkOn flips and the timer restarts
     * at 400 for the shown phase or 200 for the hidden one.
     */
    private short blinkTimer = 200;
    public short spriteId;
    
    public Alien(GameScreen2 screen) {
        super(screen, (byte)0, 0, 0);
        this.priority = 4;
    }
    
    /**
     * Layers 0 to 8 each map to one sprite, and any other layer gives spriteId -1, which release
     * skips. Layer 5 also loads image 344, which release frees for that layer only.
     */
    public final void setup(byte layer, int startX, int startY) {
        this.layer = layer;
        this.x = startX;
        this.y = startY;
        // Copies the plain coordinates into the fixed-point unit inherited from GameObject,
        // because getX and getY read from there.
        this.setX(this.x);
        this.setY(this.y);
	this.killed = false;
        this.dirty = true;
        this.destroyed = false;
        this.topMargin = 10;
        this.bottomMargin = 10;
        switch(this.layer) {
            case 5: {
                this.spriteId = 233;
                Graphics2.loadImage(344);
                break;
            }
            case 2: {
                this.spriteId = 231;
                break;
            }
            case 0: {
                this.spriteId = 229;
                break;
            }
            case 1: {
                this.spriteId = 230;
                break;
            }
            case 4: {
                this.spriteId = 232;
                break;
            }
	    case 3: {
		    this.spriteId = 228;
		    break;
	    }
            case 6: {
                this.spriteId = 236;
                break;
            }
            case 7: {
                this.spriteId = 234;
                break;
            }
            case 8: {
                this.spriteId = 235;
                break;
            }
            default: {
                this.spriteId = -1;
            }
        }
        Graphics2.loadImage(spriteId);
    }
    
    public final void release() {
        super.release();
        if(this.layer == 5) {
            Graphics2.releaseImage(344);
        }
        if(this.spriteId != -1) {
            Graphics2.releaseImage(spriteId);
        }
    }
    
    public final boolean isInvulnerable() {
        return false;
    }
    
    public final boolean collides(Unit unit) {
        return this.isInvulnerable();
    }
    
    public final void draw(Graphics2 g) {
        if(this.visible) {
            if(this.blinkOn) {
                g.drawImage(this.spriteId, GameScreen2.field.toScreenX(this.x), GameScreen2.field.toScreenY(this.y), 3);
            }
        }
    }
    
    public final void kill() {
        super.markDone();
        this.killed = true;
        this.visible = false;
    }
    
    public final boolean isAlive() {
        if(!this.killed && this.dirty) {
            return true;
        }
        return false;
    }
    
    public final void update() {
        if(super.destroyed) {
            return;
        }
        // Stays hidden until y plus bottomMargin passes the field top; for example, with top 0 and
        // bottomMargin 10, y must exceed -10.
        if(!this.visible) {
            if(this.getY() + this.bottomMargin <= GameScreen2.field.getTop()) {
                return;
            }
            this.visible = true;
        }
        if(this.getY() > GameScreen2.field.getBottom()) {
            this.dirty = false;
            this.visible = false;
            super.destroyed = true;
            return;
        } else if(Game.hero.overlaps(
			this.getWidth() - (this.leftMargin >> 1),
			this.getHeight() - (this.rightMargin >> 1),
			this.getWidth() + (this.leftMargin >> 1),
			this.getHeight() + (this.rightMargin >> 1))) {
            Game.hero.onEvent(this);
        }
        if(this.blinkTimer < 0) {
            this.blinkOn = !this.blinkOn;
            if(this.blinkOn) {
                this.blinkTimer = 400;
            } else {
                this.blinkTimer = 200;
            }
        } else {
            this.blinkTimer -= Game.delta;
        }
    }
}
