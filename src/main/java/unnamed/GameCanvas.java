/*
 * Hosts the full-screen canvas that hands each frame to the framework's render step and each key
 * press and release to the current screen. refresh forces a repaint and waits for it. Visibility
 * and size changes drive resume, restart, pause and suspend calls on the framework, chosen by bit
 * flags in Framework.tickRate. paint and the key and size handlers are synchronized on the canvas,
 * so a size change cannot run in the middle of a frame.
 */
package unnamed;

import javax.microedition.lcdui.Canvas;
import javax.microedition.lcdui.Graphics;
import javax.microedition.midlet.MIDletStateChangeException;

import vallevel.Framework;

// GameCanvas — the Canvas subclass that bridges MIDP Canvas with our framework
public final class GameCanvas
extends Canvas {
    /**
     * Reused for every frame: paint attaches the platform Graphics to it, then flushes it at the
     * current size.
     */
    private Graphics2 display;
    public int width;
    public int height;
    public Framework framework;

    public GameCanvas() {
        display = new Graphics2();
        this.setFullScreenMode(true);
        width = getWidth();
        height = getHeight();
    }

    /**
     * repaint only queues a paint, and serviceRepaints blocks until it has run, so the frame is
     * drawn before this returns. Any throwable is swallowed.
     */
    public final void refresh() {
        try {
            this.repaint();
            this.serviceRepaints();
        }
        catch (Throwable t) {}
    }

    /**
     * framework must be assigned before the first paint; otherwise the exception is caught and
     * nothing is flushed.
     */
    public synchronized final void paint(Graphics graphics) {
        try {
            display.attach(graphics);
            framework.render(display);
            display.flush(width, height);
        }
        catch (Throwable t) {}
    }

    public synchronized final void keyPressed(int keyCode) {
        Framework.screen.keyPressed(keyCode);
    }

    public synchronized final void keyReleased(int keyCode) {
        Framework.screen.keyReleased(keyCode);
    }

    public synchronized final void keyRepeated(int keyCode) {}

    public synchronized final void sizeChanged(int nw, int nh) {
        // Only an exact 240 by 320 size hides the overlay. Any other size shows it and also pauses
        // and suspends Framework.instance if one exists.
        if (nw == 240 && nh == 320)
            Screen.showOverlay = false;
        else {
            Screen.showOverlay = true;
            try {
                if (Framework.instance != null) {
                    Framework.instance.pauseGame(false);
                    Framework.instance.suspendGame();
                }
            }
            catch (Exception ex) {}
        }
        width = nw;
        height = nh;
    }

    public final void showNotify() {
        int nw = getWidth();
        int nh = getHeight();
        // The size may have changed while the canvas was hidden, so it is checked again before the
        // tickRate bits 1 and 2 pick resume and restart.
        if (width != nw || height != nh)
            sizeChanged(nw, nh);
        if ((Framework.tickRate & 1) != 0)
            framework.resumeRequest();
        if ((Framework.tickRate & 2) != 0) {
            try {
                framework.startApp();
            }
            catch (MIDletStateChangeException ex) {}
        }
    }

    public final void hideNotify() {
        // State 3 skips both pause steps.
        if (Framework.state == 3) {
            return;
        }
        if ((Framework.tickRate & 8) != 0)
            framework.pauseGame(false);
        if ((Framework.tickRate & 4) != 0)
            framework.notifyPaused();
    }
}
