/*
 * Keeps the active Screen2 and swaps in a queued one over two transition calls. The first call
 * with a pending screen sets swapping, which blocks render and input for one tick. The next call
 * hides the current screen, installs and resets the pending one, and clears swapping. Without a
 * pending screen, transition just ticks the current one.
 */
package unnamed;

public final class ScreenManager
{
    public Screen2 current = null;
    private Screen2 pending = null;
    private static ScreenManager instance = null;
    private boolean swapping = false;

    public final void setPending(final Screen2 screen) {
        // Queuing the screen already shown is ignored, and a later call before the swap replaces
        // the queued screen.
        if (screen != this.current) {
            this.pending = screen;
        }
    }

    public final void render(final Graphics2 graphics2) {
        if (this.swapping) {
            return;
        }
        this.current.paint(graphics2);
    }

    public final void pressAt(final int x, final int y) {
        if (!this.swapping) {
            this.current.onPointerPressed(x, y);
        }
    }

    public final void releaseAt(final int x, final int y) {
        if (!this.swapping) {
            // Release coordinates are passed to onPointerDragged.
            this.current.onPointerDragged(x, y);
        }
    }

    public final void transition(final int delta) {
        if (this.pending != null) {
            if (this.swapping) {
                this.current.onHide();
                this.current = null;
                this.current = this.pending;
                this.pending = null;
                this.current.reset();
            }
            this.swapping = !this.swapping;
        }
        else {
            this.current.onTick(delta);
        }
    }

    /**
     * Registers itself as the instance and starts on a freshly reset GameFlow.
     */
    public ScreenManager() {
        this.current = GameFlow.getInstance();
        ScreenManager.instance = this;
        GameFlow.getInstance().reset();
    }

    public static final ScreenManager getInstance() {
        if (ScreenManager.instance == null) {
            ScreenManager.instance = new ScreenManager();
        }
        return ScreenManager.instance;
    }
}
