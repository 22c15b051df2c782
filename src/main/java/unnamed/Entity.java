package unnamed;

/**
 * Base of every game object: spawn position, layer/kind, priority, box margins and the life-cycle
 * flags. GameObject implements the four abstract methods.
 */
public abstract class Entity {
    public GameScreen2 scene;
    public byte layer;
    public int priority;
    public int speed;
    public byte variant;
    public int x, y;
    public int offsetX, offsetY;
    public int topMargin, bottomMargin, leftMargin, rightMargin;
    public boolean dirty, destroyed, visible;

    public Entity() {
    }

    /**
     * Only scene, layer and position are set; priority, speed, margins and flags stay 0 and false.
     */
    public Entity(GameScreen2 scene, byte layer, int x, int y) {
        this.scene = scene;
        this.layer = layer;
        this.x = x;
        this.y = y;
    }

    public abstract int getWidth();

    public abstract int getHeight();

    public abstract boolean collides(Unit unit);

    public abstract void markDone();
}
