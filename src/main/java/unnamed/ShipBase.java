/*
 * Fixed-point motion state: position, velocity, an acceleration vector used as a target point, and
 * an optional orientation. advance moves the position by velocity over time. When useRotation is
 * set, it first turns velocity toward the target, which needs the orientation built by the
 * no-argument constructor. moveX and moveY add to velocity with a speed cap chosen by limitIndex.
 */
package unnamed;

public class ShipBase {
    /**
     * Shared by every instance as temporary storage; values written here are read only within the
     * same call.
     */
    public static Vec2 scratch = new Vec2();
    public Vec2 velocity = new Vec2();
    public Vec2 orientation = null;
    public Vec2 position = new Vec2();
    public Vec2 acceleration = new Vec2();
    public byte limitIndex = 0;
    public boolean useRotation = false;
    
    public ShipBase() {
        this.orientation = new Vec2();
    }
    
    public ShipBase(boolean withOrientation) {
        if(withOrientation) {
            this.orientation = new Vec2();
        }
    }
    
    public final void release() {
        this.velocity = null;
        this.orientation = null;
        this.position = null;
        this.acceleration = null;
    }
    
    public final void advance(int time) {
        if(this.velocity.x != 0 || this.velocity.y != 0) {
            if(this.useRotation) {
                this.rotateVelocity();
            }
            int fixedTime = FixedMath.intToFixed(time);
            scratch.x = this.velocity.x;
            scratch.y = this.velocity.y;
            // Time is converted to fixed point and divided by 1000 before scaling, so velocity
            // applies per 1000 time units; the division truncates any remainder.
            scratch.scale(fixedTime / 1000);
            this.position.add(scratch);
        }
    }
    
    public final void setX(int value) {
        this.position.x = FixedMath.intToFixed(value);
    }
    
    public final int getX() {
        return this.position.getX();
    }
    
    public final void setY(int value) {
        this.position.y = FixedMath.intToFixed(value);
    }
    
    public final int getY() {
        return this.position.getY();
    }
    
    public final void setTargetX(int value) {
        this.acceleration.x = FixedMath.intToFixed(value);
    }
    
    public final void setTargetY(int value) {
        this.acceleration.y = FixedMath.intToFixed(value);
    }
    
    public final int getVelocityX() {
        return this.velocity.getX();
    }
    
    public final void setVelocityX(int value) {
        this.velocity.x = FixedMath.intToFixed(value);
    }
    
    public final void setVelocityY(int value) {
        this.velocity.y = FixedMath.intToFixed(value);
    }
    
    public final int getVelocityY() {
        return this.velocity.getY();
    }
    
    /**
     * Requires an orientation vector; the result is normalised.
     */
    public final void setOrientation(int dirX, int dirY) {
        this.orientation.x = FixedMath.intToFixed(dirX);
        this.orientation.y = FixedMath.intToFixed(dirY);
        this.orientation.normalize();
    }
    
    public final void moveX(int amount, int time) {
        int newVelocity;
        // The increment is divided by 1000 before being multiplied by time, and the result is
        // clamped to plus or minus LayoutConstants.rowPair[limitIndex].
        if((newVelocity = this.velocity.x + FixedMath.intToFixed(amount) / 1000 * time) > LayoutConstants.rowPair[this.limitIndex]) {
            newVelocity = LayoutConstants.rowPair[this.limitIndex];
        }
        if(newVelocity < -LayoutConstants.rowPair[this.limitIndex]) {
            newVelocity = -LayoutConstants.rowPair[this.limitIndex];
        }
        this.velocity.x = newVelocity;
    }
    
    public final void moveY(int amount, int time) {
        int newVelocity;
        if((newVelocity = this.velocity.y + FixedMath.intToFixed(amount) / 1000 * time) > LayoutConstants.rowPair[this.limitIndex]) {
            newVelocity = LayoutConstants.rowPair[this.limitIndex];
        }
        if(newVelocity < -LayoutConstants.rowPair[this.limitIndex]) {
            newVelocity = -LayoutConstants.rowPair[this.limitIndex];
        }
        this.velocity.y = newVelocity;
    }
    
    public final void rotateVelocity() {
        int angle;
        // The angle comes from the dot product of the orientation with the normalised direction
        // from position to the target held in acceleration.
        int sinValue = FixedMath.sinFromAngle(angle = this.orientation.dot(this.acceleration.subtract(this.position).normalize()));
        int cosValue = FixedMath.cosFromAngle(angle);
        // The old x is kept in scratch because the new y needs it after x is overwritten;
        // orientation below is handled the same way.
        scratch.x = this.velocity.x;
        this.velocity.x = FixedMath.fixedMul(this.velocity.x, sinValue) + FixedMath.fixedMul(this.velocity.y, cosValue);
        this.velocity.y = FixedMath.fixedMul(this.velocity.y, sinValue) - FixedMath.fixedMul(scratch.x, cosValue);
        scratch.x = this.orientation.x;
        this.orientation.x = FixedMath.fixedMul(this.orientation.x, sinValue) + FixedMath.fixedMul(this.orientation.y, cosValue);
        this.orientation.y = FixedMath.fixedMul(this.orientation.y, sinValue) - FixedMath.fixedMul(scratch.x, cosValue);
    }
}
