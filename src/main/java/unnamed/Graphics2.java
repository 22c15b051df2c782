package unnamed;

import java.util.Hashtable;

import javax.microedition.lcdui.Font;
import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.Image;
import javax.microedition.lcdui.game.Sprite;

// Graphics2 — draws the game's logical 320x240 picture into an off-screen image with lcdui calls;
// images are loaded by id from /i/<id>.png, fonts 0-8 are lcdui fonts with a fixed colour each.
public final class Graphics2 {
    public static final int WIDTH = 320;
    public static final int HEIGHT = 240;

    // The menu and dialog fonts 4, 6 and 7 are small: the intro splits hint 244 onto two lines 8 pixels
    // apart in font 6, and GameScreen stacks fonts 6 and 4 11 pixels apart.
    private static final int[] FONT_SIZE = {Font.SIZE_SMALL, Font.SIZE_LARGE, Font.SIZE_MEDIUM, Font.SIZE_LARGE,
        Font.SIZE_SMALL, Font.SIZE_SMALL, Font.SIZE_SMALL, Font.SIZE_SMALL, Font.SIZE_SMALL};
    private static final int[] FONT_STYLE = {Font.STYLE_PLAIN, Font.STYLE_BOLD, Font.STYLE_BOLD, Font.STYLE_BOLD,
        Font.STYLE_PLAIN, Font.STYLE_BOLD, Font.STYLE_PLAIN, Font.STYLE_PLAIN, Font.STYLE_BOLD};
    private static final int[] FONT_COLOR = {0xffffff, 0xffffff, 0xffd040, 0xff6040,
        0xe0e0e0, 0xffffff, 0xffd040, 0x80ff80, 0xffffff};

    private static final Hashtable images = new Hashtable();
    private static boolean ready;

    public Graphics graphics;   // lcdui Graphics of the off-screen picture, in logical coordinates
    public int color;           // stroke colour: lines and outlines
    public int fillColor;       // fill colour: fillRect, clearRect, filled arcs
    /**
     * 3 does both. 0 makes fillRect and drawArc draw nothing, while clearRect still fills.
     */
    public int drawMode = 1;    // bit mask: 1 fills, 2 outlines
    public int palOffset = -1;  // palette id for the images drawn next; -1 none
    public int fontId;
    public int translateX, translateY;

    private Image buffer;
    private Graphics target;

    public Graphics2() {}

    /** Binds this frame's canvas Graphics and starts a new frame with origin and clip reset. */
    public final void attach(Graphics g) {
        target = g;
        // The off-screen image is created on the first attach and reused; graphics is null until
        // then.
        if (buffer == null) {
            buffer = Image.createImage(WIDTH, HEIGHT);
            graphics = buffer.getGraphics();
        }
        // Translating by minus the current origin undoes the previous frame's translate calls, and
        // translateX/Y are reset to match.
        graphics.translate(-graphics.getTranslateX(), -graphics.getTranslateY());
        graphics.setClip(0, 0, WIDTH, HEIGHT);
        translateX = translateY = 0;
    }

    /** Shows the picture on the canvas, turned 90 degrees clockwise when the canvas is taller than wide. */
    public final void flush(int w, int h) {
        if (target == null) return;
        // The canvas Graphics can carry an origin from earlier drawing, so it is reset before
        // copying.
        target.translate(-target.getTranslateX(), -target.getTranslateY());
        target.setClip(0, 0, w, h);
        // There is no scaling. Rotated, the 320x240 picture becomes 240 wide and 320 tall, fitting
        // a 240x320 canvas; other canvas sizes crop it or leave a margin.
        target.drawRegion(buffer, 0, 0, WIDTH, HEIGHT, h > w ? Sprite.TRANS_ROT90 : Sprite.TRANS_NONE, 0, 0,
            Graphics.TOP | Graphics.LEFT);
    }

    public final int getWidth() { return WIDTH; }

    public final int getHeight() { return HEIGHT; }

    public final void translate(int dx, int dy) {
        translateX += dx;
        translateY += dy;
        graphics.translate(dx, dy);
    }

    public final int originX() { return graphics.getTranslateX(); }

    public final int originY() { return graphics.getTranslateY(); }

    public final void setClip(int x, int y, int w, int h) { graphics.setClip(x, y, w, h); }

    public final int clipX() { return graphics.getClipX(); }

    public final int clipY() { return graphics.getClipY(); }

    public final int clipWidth() { return graphics.getClipWidth(); }

    public final int clipHeight() { return graphics.getClipHeight(); }

    public final void fillRect(int x, int y, int w, int h) {
        if ((drawMode & 1) != 0) {
            graphics.setColor(fillColor);
            graphics.fillRect(x, y, w, h);
        }
        if ((drawMode & 2) != 0) {
            graphics.setColor(color);
            // w - 1, h - 1, so the outline covers the same w by h pixels as the fill.
            graphics.drawRect(x, y, w - 1, h - 1);
        }
    }

    public final void clearRect(int x, int y, int w, int h) {
        graphics.setColor(fillColor);
        graphics.fillRect(x, y, w, h);
    }

    public final void drawLine(int x1, int y1, int x2, int y2) {
        graphics.setColor(color);
        graphics.drawLine(x1, y1, x2, y2);
    }

    public final void drawArc(int x, int y, int w, int h, int start, int arc) {
        if ((drawMode & 1) != 0) {
            graphics.setColor(fillColor);
            graphics.fillArc(x, y, w, h, start, arc);
        }
        if ((drawMode & 2) != 0) {
            graphics.setColor(color);
            graphics.drawArc(x, y, w, h, start, arc);
        }
    }

    public final void drawImage(int id, int x, int y, int anchor) {
        Image img = image(id);
        // An image that is missing or fails to load is skipped without error.
        if (img == null) return;
        // The anchor is resolved here and the draw is always TOP|LEFT. BASELINE is treated as top.
        graphics.drawImage(img, alignX(x, img.getWidth(), anchor), alignY(y, img.getHeight(), anchor),
            Graphics.TOP | Graphics.LEFT);
    }

    public final void setFont(int id) { fontId = id; }

    public final int getFontId() { return fontId; }

    public final void drawString(String s, int x, int y, int anchor) {
        drawChars(s.toCharArray(), 0, s.length(), x, y, anchor);
    }

    public final void drawSubstring(String s, int off, int len, int x, int y, int anchor) {
        drawChars(s.toCharArray(), off, len, x, y, anchor);
    }

    public final void drawChars(char[] c, int off, int len, int x, int y, int anchor) {
        Font f = font(fontId);
        graphics.setFont(f);
        // Each font has one fixed colour, and fontId must be 0 to 8.
        graphics.setColor(FONT_COLOR[fontId]);
        // The height used is the ascent, so a BOTTOM anchor puts the baseline at y and the descent
        // below it.
        graphics.drawChars(c, off, len, alignX(x, f.charsWidth(c, off, len), anchor),
            alignY(y, f.getBaselinePosition(), anchor), Graphics.TOP | Graphics.LEFT);
    }

    private static int alignX(int x, int w, int anchor) {
        // HCENTER wins over RIGHT. Width 31 at x 100 starts at 85, since w/2 rounds down.
        if ((anchor & Graphics.HCENTER) != 0) return x - w / 2;
        if ((anchor & Graphics.RIGHT) != 0) return x - w;
        return x;
    }

    private static int alignY(int y, int h, int anchor) {
        if ((anchor & Graphics.VCENTER) != 0) return y - h / 2;
        if ((anchor & Graphics.BOTTOM) != 0) return y - h;
        return y;
    }

    private static Font font(int id) {
        return Font.getFont(Font.FACE_PROPORTIONAL, FONT_STYLE[id], FONT_SIZE[id]);
    }

    public static final void setReady(boolean flag) { ready = flag; }

    public static final int getImageWidth(int id) {
        Image img = image(id);
        // Reports 1 rather than 0 when the image cannot load.
        return img == null ? 1 : img.getWidth();
    }

    public static final int getImageHeight(int id) {
        Image img = image(id);
        return img == null ? 1 : img.getHeight();
    }

    /** The line height the layouts step by: the font's ascent, leaving out the descent and leading. */
    public static final int getFontHeight(int font) { return font(font).getBaselinePosition(); }

    public static final int getStringWidth(int font, String s) { return font(font).stringWidth(s); }

    public static final int getStringWidth(int font, char[] c, int off, int len) { return font(font).charsWidth(c, off, len); }

    public static final void loadImage(int id) { image(id); }

    /** The palette of a variant is not drawn; the image itself is loaded. */
    public static final void loadImage(int id, int palette) { image(id); }

    /**
     * Only drops the cached image; the next use loads it again from the jar.
     */
    public static final void releaseImage(int id) { images.remove(new Integer(id)); }

    public static final void releaseImage(int id, int palette) { releaseImage(id); }

    public static final void releaseAll() { images.clear(); }

    private static Image image(int id) {
        // A negative id means no image.
        if (id < 0) return null;
        Integer key = new Integer(id);
        Image img = (Image) images.get(key);
        if (img == null) {
            try {
                img = Image.createImage("/i/" + id + ".png");
                images.put(key, img);
            }
            catch (Exception e) {}
        }
        return img;
    }
}
