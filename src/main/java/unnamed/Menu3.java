/*
 * Base node of a menu tree. Each node keeps its rectangle, a parent and its child items, and
 * subclasses override the empty paint, key and tick hooks. Sizes are given as percentages of the
 * parent's size, or of the screen when there is no parent. Both constructors load the four corner
 * images that drawFrame uses, and dispose tears the tree down recursively.
 */
package unnamed;

public abstract class Menu3 {
    public String text;
    public Menu3[] items;
    public Menu3 parent;
    public boolean enabled;
    public boolean visible;
    public boolean focusable;
    public int x;
    public int y;
    public int width;
    public int height;
    public int hitWidth; 
    public int priority;
    public Menu skin;
    public int activateAt;
    
    public Menu3() {
        this.focusable = false;
        this.x = 0;
        this.y = 0;
        this.priority = Integer.MIN_VALUE; // -2^31
        this.height = Screen.getScreenWidth();
        this.width = Screen.getScreenHeight();
        this.focusable = false;
        this.enabled = true;
        this.visible = false;
        Graphics2.loadImage(250);
        Graphics2.loadImage(251);
        Graphics2.loadImage(252);
        Graphics2.loadImage(253);
    }
    
    /**
     * parent is assigned before the percentage conversions because they measure against it.
     */
    public Menu3(String label, int xPercent, int yPercent, int priority, int widthPercent, int heightPercent, Menu3 parent, boolean focusable, boolean enabled, boolean selected) {
        this.focusable = false;
        this.text = label;
        this.focusable = focusable;
        this.enabled = enabled;
        this.visible = selected;
        this.parent = parent;
        this.x = this.xFromPercent(xPercent);
        this.y = this.yFromPercent(yPercent);
        this.priority = priority;
        this.width = this.widthFromPercent(widthPercent);
        this.height = this.heightFromPercent(heightPercent);
        Graphics2.loadImage(250);
        Graphics2.loadImage(251);
        Graphics2.loadImage(252);
        Graphics2.loadImage(253);
    }
    
    /**
     * Every child must be non-null, since dispose is called on each entry before it is cleared.
     */
    public void dispose() {
        this.text = null;
        this.parent = null;
        if(this.items != null) {
            for(int i = 0; i < this.items.length; i++) {
                this.items[i].dispose();
                this.items[i] = null;
            }
        }
        this.items = null;
        this.skin = null;
    }
    
    public void paint(Graphics2 g) {
    }
    
    public void init() {
    }
    
    public boolean handleKey(int keyCode, int rawKey) {
        return false;
    }
    
    public void onTick(int dt, int elapsed) {
    }
    
    public void onRelease(int keyCode, int rawKey) {
    }
    
    public boolean onSelect(int key) {
        return false;
    }
    
    public void reset(boolean pressed) {
    }
    
    public final int xFromPercent(int percent) {
        // Example: inside a parent 240 wide, 25 percent gives 60; without a parent the base is
        // Screen.getScreenHeight().
        return this.parent == null ? Screen.getScreenHeight() * percent / 100 : this.parent.width * percent / 100;
    }
    
    public final int yFromPercent(int percent) {
        return this.parent == null ? Screen.getScreenWidth() * percent / 100 : this.parent.height * percent / 100;
    }
    
    public final int widthFromPercent(int percent) {
        return this.parent == null ? Screen.getScreenHeight() * percent / 100 : this.parent.width * percent / 100;
    }
    
    public final int heightFromPercent(int percent) {
        return this.parent == null ? Screen.getScreenWidth() * percent / 100 : this.parent.height * percent / 100;
    }
    
    public final void drawFrame(Graphics2 g, int x, int y, int w, int h) {
        g.fillColor = 0;
        g.drawMode = 1;
	// The two fills leave a 16-pixel square empty at the bottom-left. The border lines stop 16
	// pixels short at the top-right and bottom-left corners, where the corner images are drawn.
	g.fillRect(x + 16, y, w - 16, h);
	g.fillRect(x, y, 16, h - 16);            
        g.color = GameMenu.titleColor;
        g.drawLine(x, y, x + w - 16, y);
        g.drawLine(x + 16, y + h, x + w, y + h);
        // Uses images 251 and 250 for this colour, and 253 and 252 for any other.
        if(GameMenu.titleColor == 0x15CA00) { //green
            g.drawImage(251, x + w, y, 24);
            g.drawImage(250, x, y + h, 36);
        } else {
            g.drawImage(253, x + w, y, 24);
            g.drawImage(252, x, y + h, 36);
        }
        g.drawLine(x + w, y + 16, x + w, y + h);
        g.drawLine(x, y, x, y + h - 16);            
    }
    
    /**
     * start and stop change visibility and the enabled state together.
     */
    public void start() {
        this.visible = true;
        this.enabled = true;
    }
    
    public void stop() {
        this.visible = false;
        this.enabled = false;
    }
}
