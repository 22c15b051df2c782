/*
 * Shared constant tables: short byte rows, pixel coordinate rows, sprite id tables indexed by
 * position with -1 for an empty slot, and two panel values computed once, at class initialisation,
 * from image widths and GameMenu fields.
 */
package unnamed;

public final class LayoutConstants
{
	public static final byte[] animA = { 0, 5, 63, 90 };

	public static final byte[] animB = { 1, 6, 64, 86 };
	public static final byte[] animC = { 2, 7, 65, 87 };
	public static final byte[] animD = { 1, 6, 64, 88 };
	public static final byte[] animE = { 2, 7, 65, 89 };
	public static final int[] rowX = { 165, 198, 165, 264 };
	public static final int[] rowY = { 132, 264, 396, 528 };
	/**
	 * rowStep holds 66 times 1 to 4, and rowY holds 66 times 2, 4, 6 and 8.
	 */
	public static final int[] rowStep = { 66, 132, 198, 264 };
	/**
	 * Fixed-point forms of 165 and 264, the same values as rowX[0] and rowX[3], converted once by
	 * FixedMath.intToFixed.
	 */
	public static final int[] rowPair = { FixedMath.intToFixed(165), FixedMath.intToFixed(264) };

	public static final int[] spriteIdsA = {
			-1, 393, 394, 395, -1, -1, -1, -1, -1, -1, -1,
			-1, -1, -1, -1, -1,
			-1, -1, -1, -1, -1,
			-1, -1, -1, -1
	};

	/**
	 * Entry i for i from 1 to 24 is 118 + i, and spriteIdsC below follows 401 + i. spriteIdsA,
	 * spriteIdsB, spriteIdsC and alignFlags each have 25 entries.
	 */
	public static final int[] spriteIdsB = { -1, 119, 120, 121, 122, 123, 124, 125, 126, 127, 128, 129, 130, 131, 132, 133, 134, 135, 136, 137, 138, 139, 140, 141, 142 };

	public static final int[] spriteIdsC =
			{
					-1, 402, 403, 404, 405, 406, 407, 408, 409, 410, 411, 412, 413, 414, 415,
					416, 417,
					418, 419, 420, 421, 422, 423, 424, 425
			};

	public static final int[] alignFlags = { -1, 20, 40, 10, 40, 24, 24, 20, 20, 20, 33, 24, 36, 17, 36, 20, 20, 24, 24, 40, 6, 20, 36, 36, 24 };

	public static final int[] spriteIdsD = { -1, 305, 306, 307 };

	public static final int[] spriteSequence = { 378, 382, 386, 358, 359, 360, 361, 361, 361, 362, 362, 362, 363, 364, 365, 365, 365, 366, 366, 366, 367, 368, 369, 370, 371, 372, 373, 374, 375, 376, 377, 216 };

	public static final short[] iconIds = { -1, 322, 322, 322, 321, 323, 323, 322, 322, 321, 321, 323, 322, 321, 321, 323, 322, 322, 321, 323, 322, 322, 323, 322, 321, 325, 321, 325, 325, 325, 325, 325, 325, 325, 325, 325 };

	/**
	 * Evaluated once when the class is initialised, from the width of image 277 plus twice the
	 * width of image 426.
	 */
	public static final int panelWidth = Graphics2.getImageWidth(277) + Graphics2.getImageWidth(426) * 2;
	public static final int panelX = GameMenu.panelX + GameMenu.panelWidth / 2;

	public static final int[] phaseOffsets = { 0, 3, 4, 6 };
}
