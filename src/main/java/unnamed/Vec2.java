package unnamed;

// Vector2 with fixed-point components
public final class Vec2 {

    public int x;
    public int y;

    /**
     * add, subtract and scale change this vector in place and return it so calls can be chained.
     */
    public final Vec2 add(Vec2 other) {
        x += other.x;
        y += other.y;
        return this;
    }

    public final Vec2 subtract(Vec2 other) {
        x -= other.x;
        y -= other.y;
        return this;
    }

    public final Vec2 scale(int factor) {
        x = FixedMath.fixedMul(x, factor);
        y = FixedMath.fixedMul(y, factor);
        return this;
    }

    public final int dot(Vec2 other) {
        return FixedMath.fixedMul(y, other.y) + FixedMath.fixedMul(x, other.x);
    }

    // Divides both components by the length computed from their integer parts
    public final Vec2 normalize() {
        int wx = FixedMath.fixedToInt(x);
        int wy = FixedMath.fixedToInt(y);

        int magSq = wx * wx + wy * wy;

        int magFixed = magSq << 14;

        int mag = FixedMath.fixedSqrt(magFixed) << 2;

        x = FixedMath.fixedDiv(x, mag);
        y = FixedMath.fixedDiv(y, mag);
        return this;
    }

    // Get x component as integer
    public final int getX() {
        return FixedMath.fixedToInt(x);
    }

    // Get y component as integer
    public final int getY() {
        return FixedMath.fixedToInt(y);
    }
}
