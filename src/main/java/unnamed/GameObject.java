/*
 * Base for field objects. Position and velocity live in a ShipBase unit built without an
 * orientation vector, so the plain coordinates here are converted to and from its fixed-point
 * values. update activates an object once it passes the field top, destroys it below the field
 * bottom, and otherwise calls Game.hero.onEvent while the two overlap.
 */
package unnamed;

public class GameObject extends Entity {
    public ShipBase unit = new ShipBase(false);
    public Animation animation = null;
    public Animation overlay = null;

    public GameObject() {
    }
    
    public GameObject(GameScreen2 screen, byte layer, int startX, int startY) {
        super(screen, layer, startX, startY);
        this.unit.setX(this.x);
        this.unit.setY(this.y);
    }
    
    /**
     * After release the unit is null, so position getters and setters must not be called again.
     */
    public void release() {
        this.unit.release();
        this.unit = null;
        this.animation = null;
        this.overlay = null;
    }
    
    public boolean collides(Unit unit) {
        return false;
    }
    
    public final void setX(int value) {
        this.unit.setX(value);
    }
    
    public final void setY(int value) {
        this.unit.setY(value);
    }
    
    public final int getX() {
        return this.unit.getX();
    }
    
    public final int getY() {
        return this.unit.getY();
    }
    
    public final void moveX(int value) {
        this.unit.setVelocityX(value);
    }
    
    public final void moveY(int value) {
        this.unit.setVelocityY(value);
    }
    
    public final int getDx() {
        return this.unit.getVelocityX();
    }
    
    public final int getDy() {
        return this.unit.getVelocityY();
    }
    
    /**
     * Returns x plus offsetX; update uses it as the horizontal centre of the hit box.
     */
    public final int getWidth() {
        return this.getX() + this.offsetX;
    }
    
    public final int getHeight() {
        return this.getY() + this.offsetY;
    }
    
    public boolean isAlive() {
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
    
    public void update() {
        if(this.destroyed) {
            return;
        }
        if(!this.dirty) {
            if(this.getY() + this.bottomMargin <= GameScreen2.field.getTop()) {
                return;
            }
            this.visible = true;
            this.dirty = true;
        }
        // The hit box spans half of leftMargin on each side horizontally and half of rightMargin
        // vertically; for example, centre (50, 80) with margins 10 and 6 gives 45..55 by 77..83.
        if(this.dirty) {
            if(this.getY() > GameScreen2.field.getBottom()) {
                this.dirty = false;
                this.visible = false;
                this.destroyed = true;
            } else if(!Game.hero.overlaps(
			this.getWidth() - (this.leftMargin >> 1),
			this.getHeight() - (this.rightMargin >> 1), 
			this.getWidth() + (this.leftMargin >> 1), 
			this.getHeight() + (this.rightMargin >> 1))) {
                return;
            } else {
                Game.hero.onEvent(this);                
            }
        }
    }

    public void draw(Graphics2 g) {
    }
}
