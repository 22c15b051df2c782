/*
 * A text menu entry whose font scale switches between a pressed and a normal size. Selecting it
 * queues a new screen, closes the current menu, or opens another menu by id.
 */
package unnamed;

public final class OptionItem extends Menu3 {
    public int actionId = -1;
    public int pressedScale = 2;
    public int normalScale = 1;
    public int currentScale = this.normalScale;
    public int labelSize = 20;
    public Screen2 nextScreen = null;
    
    public OptionItem(String label, int xPercent, int yPercent, int priority, int widthPercent, int heightPercent, Menu3 parent, boolean focusable, boolean enabled, boolean selected, int actionId, Screen2 nextScreen) {
        super(label, xPercent, yPercent, priority, widthPercent, heightPercent, parent, focusable, enabled, selected);
        this.actionId = actionId;
        this.nextScreen = nextScreen;
    }
    
    public final void paint(Graphics2 g) {
        g.setFont(this.currentScale);
        g.drawString(this.text, 0, 0, this.labelSize);
    }
    
    public final void reset(boolean pressed) {
        this.currentScale = this.pressedScale;
    }
    
    /**
     * Unlike Menu3.stop, this only restores the normal scale and leaves visible and enabled
     * unchanged.
     */
    public final void stop() {
        this.currentScale = this.normalScale;
    }
    
    /**
     * nextScreen takes precedence over actionId; an actionId below -1 does nothing, yet the key
     * still counts as handled.
     */
    public final boolean onSelect(int key) {
        if(this.nextScreen != null) {
            ScreenManager.getInstance().setPending(this.nextScreen);
        } else if(this.actionId == -1) {
            GameMenu.getInstance().popMenu();
        } else if(this.actionId >= 0) {
            GameMenu.getInstance().openMenu(this.actionId);
        }
        return true;
    }
}
