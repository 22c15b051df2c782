package unnamed;

/**
 * Position and velocity live in motion, created without orientation; the accessors below convert
 * between ints and its fixed-point storage.
 */
public class GameObject extends Entity {
    public ShipBase motion = new ShipBase(false);
    public Animation targetA = null;
    public Animation targetB = null;

    public GameObject() {
    }
    
    public GameObject(GameScreen2 screen, byte layer, int startX, int startY) {
        super(screen, layer, startX, startY);
        this.motion.setPositionX(this.x);
        this.motion.setPositionY(this.y);
    }
    
    /**
     * After dispose, motion is null, so every position or velocity accessor throws
     * NullPointerException.
     */
    public void dispose() {
        this.motion.release();
        this.motion = null;
        this.targetA = null;
        this.targetB = null;
    }
    
    public boolean collides(Unit unit) {
        return false;
    }
    
    public final void setX(int value) {
        this.motion.setPositionX(value);
    }
    
    public final void setY(int value) {
        this.motion.setPositionY(value);
    }
    
    public final int getX() {
        return this.motion.getPositionX();
    }
    
    public final int getY() {
        return this.motion.getPositionY();
    }
    
    public final void setVelocityX(int value) {
        this.motion.setVelocityX(value);
    }
    
    public final void setVelocityY(int value) {
        this.motion.setVelocityY(value);
    }
    
    public final int getVelocityX() {
        return this.motion.getVelocityX();
    }
    
    public final int getVelocityY() {
        return this.motion.getVelocityY();
    }
    
    /**
     * Returns a coordinate, not a size: the X position plus offsetX. getHeight likewise returns Y
     * plus offsetY.
     */
    public final int getWidth() {
        return this.getX() + this.offsetX;
    }
    
    public final int getHeight() {
        return this.getY() + this.offsetY;
    }
    
    public final boolean isLocked() {
        if(this.dirty && !this.destroyed && this.visible) {
            return true;
        }
        return false;
    }
    
    public void markDone() {
        this.destroyed = true;
        this.dirty = false;
        this.visible = false;
    }
    
    /**
     * Becomes dirty and visible once Y plus bottomMargin passes the start limit. Past the end
     * limit it is destroyed. Otherwise a box with half-extents leftMargin/2 and rightMargin/2
     * around getWidth/getHeight is tested against spatialGrid.
     */
    public void updateTarget() {
        if(this.destroyed) {
            return;
        }
        if(!this.dirty) {
            if(this.getY() + this.bottomMargin <= GameScreen2.field.getStartLimit()) {
                return;
            }
            this.visible = true;
            this.dirty = true;
        }
        if(this.dirty) {
            if(this.getY() > GameScreen2.field.getEndLimit()) {
                this.dirty = false;
                this.visible = false;
                this.destroyed = true;
            } else if(!Game.spatialGrid.overlaps(
			this.getWidth() - (this.leftMargin >> 1),
			this.getHeight() - (this.rightMargin >> 1), 
			this.getWidth() + (this.leftMargin >> 1), 
			this.getHeight() + (this.rightMargin >> 1))) {
                return;
            } else {
                Game.spatialGrid.onEvent(this);                
            }
        }
    }

    public void render(Graphics2 g) {
    }
}
