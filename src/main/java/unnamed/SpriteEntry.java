/*
 * Holds one parsed sprite: a header value in width, and frames, each a flat list of triples of
 * image id, x offset and y offset. show and release load or release every image id through
 * Graphics2 with layer. The draw methods paint each triple relative to a point with palOffset set
 * to layer or a given value, then restore it. measure returns a frame's horizontal span.
 */
package unnamed;

public final class SpriteEntry
{
	short width;
	short[][] frames;
	short layer;

	public SpriteEntry() {
	}

	/**
	 * Shares the frames array, so release on one copy clears the rows that every copy sees.
	 */
	public SpriteEntry(SpriteEntry sprite, short layerx) {
		this.width = sprite.width;
		this.frames = sprite.frames;
		this.layer = layerx;
	}

	public final void show() {
		for (int frame = 0; frame < this.frames.length; frame++) {
			short[] parts;

			int offset = 0;

			for (int i = 0; i < (parts = this.frames[frame]).length; i += 3) {
				Graphics2.loadImage(parts[(i + 0)], this.layer);
			}
		}
	}

	public final void release() {
		if (this.frames == null)
			return;

		for (int j = 0; j < this.frames.length; j++) {
			short[] parts;

			if ((parts = this.frames[j]) != null) {
				for (int i = 0; i < parts.length; i += 3) {
					Graphics2.releaseImage(parts[(i + 0)], this.layer);
				}
			}

			this.frames[j] = null;
		}

		this.frames = ((short[][]) null);
	}

	public final void draw(Graphics2 g, int frame, int x, int y) {
		int savedLayer = g.palOffset;
		short[] parts = this.frames[frame];

		g.palOffset = this.layer;

		for (int i = 0; i < parts.length; i += 3) {
			g.drawImage(parts[(i + 0)], x + parts[(i + 1)], y + parts[(i + 2)], 20);
		}

		g.palOffset = savedLayer;
	}

	public final void drawTinted(Graphics2 g, int frame, int x, int y, int color) {
		int savedLayer = g.palOffset;
		short[] parts = this.frames[frame];

		g.palOffset = color;

		for (int v = 0; v < parts.length; v += 3) {
			g.drawImage(parts[(v + 0)], x + parts[(v + 1)], y + parts[(v + 2)], 20);
		}

		g.palOffset = savedLayer;
	}

	public final int measure(int frame) {
		short[] parts = this.frames[frame];

		// E.g. parts at x -4 with width 10 and at x 8 with width 6 give left -4, right 14 and a
		// span of 18.
		int left = parts[1];
		int right = left + Graphics2.getImageWidth(parts[0]);

		for (int k = 0; k < parts.length; k += 3) {
			short sx = parts[(k + 1)];

			if (sx < left)
				left = parts[(k + 1)];
			int rightSide = sx + Graphics2.getImageWidth(parts[(k + 0)]);

			if (rightSide > right) {
				right = rightSide;
			}
		}

		return right - left;
	}
}
