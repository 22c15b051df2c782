/*
 * Provides 16.16 fixed-point multiply, divide and square root, degree-to-radian conversion and
 * polynomial trigonometry. It fills two 360-entry lookup tables from the polynomials once, when
 * the class loads.
 */
package unnamed;

// 16.16 fixed-point arithmetic; angles are in fixed-point radians.
public final class FixedMath
{
    /**
     * Fixed-point 2 pi: 205887 is pi in 16.16, so it is doubled.
     */
    public static final int TWO_PI = fixedMul(205887, intToFixed(2));
    /**
     * DEG_SCALE is 360 / (2 pi), about 57.3 in 16.16, so dividing degrees by it gives radians.
     */
    public static final int DEG_SCALE = fixedDiv(intToFixed(360), FixedMath.TWO_PI);
    public static final int[] SIN_TABLE = new int[360];
    public static final int[] COS_TABLE = new int[360];

    static {
        for (int i = 0; i < 360; ++i) {
            SIN_TABLE[i] = sinFromAngle(degreesToRadians(i));
        }
        for (int j = 0; j < 360; ++j) {
            COS_TABLE[j] = cosFromAngle(degreesToRadians(j));
        }
        // The entries at 0, 90, 180 and 270 are overwritten with exact values of 65536, 0 and
        // -65536 instead of the polynomial results.
        SIN_TABLE[0] = 65536;
        SIN_TABLE[90] = 0;
        SIN_TABLE[180] = -65536;
        SIN_TABLE[270] = 0;
        COS_TABLE[0] = 0;
        COS_TABLE[90] = 65536;
        COS_TABLE[180] = 0;
        COS_TABLE[270] = -65536;
    }

    public static final int degreesToRadians(final int degrees) {
        return fixedDiv(intToFixed(degrees), FixedMath.DEG_SCALE);
    }

    public static final int fixedToInt(final int value) {
        return value >> 16;
    }

    public static final int intToFixed(final int value) {
        return value << 16;
    }

    public static final int fixedMul(final int a, final int b) {
        if (a == 0 || b == 0) {
            return 0;
        }
        // The product is formed in a long before the shift: 2.0 * 3.0 is 131072 * 196608 >> 16 =
        // 393216, which is 6.0.
        return (int)(((long)a * b) >> 16);
    }

    public static final int fixedDiv(final int a, final int b) {
        // Shifting by 32, dividing and shifting back by 16 keeps the 16.16 scale, so 6.0 / 2.0
        // gives 196608, which is 3.0. A zero b throws ArithmeticException.
        return (int)(((long)a << 32) / b >> 16);
    }

    public static final int fixedDivShort(final int a, final int b) {
        return (int)(((long)a << 30) / b >> 14);
    }

    // Newton iteration, four steps.
    public static final int fixedSqrt(final int value) {
        // Starts from (value + 0.25) / 2; for 4.0 (262144) the guess goes 2.125, then about 2.004,
        // then close to 2.0.
        int guess = value + 16384 >> 1;
        for (int i = 0; i < 4; ++i) {
            guess = guess + fixedDivShort(value, guess) >> 1;
        }
        return guess;
    }

    // Polynomial approximation after folding the angle into the first quadrant.
    public static final int cosFromAngle(int angle) {
        int sign = 1;
        // 102943, 308830 and 411774 are a half, three halves and twice the pi value 205887, so
        // each branch folds an angle back into the range 0 to pi/2 and records the sign.
        if (angle > 102943 && angle <= 205887) {
            angle = 205887 - angle;
        }
        else if (angle > 205887 && angle <= 308830) {
            angle -= 205887;
            sign = -1;
        }
        else if (angle > 308830) {
            angle = 411774 - angle;
            sign = -1;
        }
        final int fixedMul = fixedMul(angle, angle);
        return sign * fixedMul(65536 + fixedMul(fixedMul(fixedMul, 498) - 10882, fixedMul), angle);
    }

    // Polynomial approximation after folding the angle into the first quadrant.
    public static final int sinFromAngle(int angle) {
        int sign = 1;
        if (angle > 102943 && angle <= 205887) {
            angle = 205887 - angle;
            sign = -1;
        }
        else if (angle > 102943 && angle <= 308830) {
            angle -= 205887;
            sign = -1;
        }
        else if (angle > 308830) {
            angle = 411774 - angle;
        }
        final int fixedMul = fixedMul(angle, angle);
        return (65536 + fixedMul(fixedMul(fixedMul, 2328) - 32551, fixedMul)) * sign;
    }
}
