/*
 * Keeps a fixed number of Unit objects with a parallel array of active flags so units are reused
 * rather than reallocated. The allocate methods claim the first inactive slot and reset its unit,
 * tick() updates active units and frees those that stop being visible, and paint() draws the
 * active ones. Two collision passes test active, non-attacking units against a player ship or an
 * entity. tick() also runs a cooldown that lets mode 3 units hit only on the tick where it has
 * just run out.
 */
package unnamed;

public final class SpritePool {
    private boolean[] activeFlags;
    private Unit[] sprites = null;
    private int capacity;
    /**
     * Counts down by Game.delta in tick(); ready is true before the first tick and afterwards only
     * on the tick that refills the cooldown to 100.
     */
    private int cooldown = 100;
    private boolean ready = true;

    public SpritePool(int count) {
        capacity = count;
        activeFlags = new boolean[capacity];
        sprites = new Unit[capacity];
        for (int i = 0; i < capacity; i++) {
            sprites[i] = new Unit();
            activeFlags[i] = false;
        }
    }

    /**
     * Same as the plain constructor, except that flag is passed to every Unit.
     */
    public SpritePool(int count, boolean flag) {
        capacity = count;
        activeFlags = new boolean[capacity];
        sprites = new Unit[capacity];
        for (int i = 0; i < capacity; i++) {
            sprites[i] = new Unit(flag);
            activeFlags[i] = false;
        }
    }

    /**
     * Frees every slot without releasing any unit, clearing each unit's history so it is ready for
     * reuse.
     */
    public final void resetAll() {
        for (int i = 0; i < capacity; i++) {
            activeFlags[i] = false;
            sprites[i].clearHistory();
        }
    }

    public final void release() {
        activeFlags = null;
        for (int i = 0; i < capacity; i++) {
            if (null != sprites[i])
                sprites[i].clear();
            sprites[i] = null;
        }
        sprites = null;
    }

    /**
     * Returns the claimed slot index, or capacity when every slot is active, in which case nothing
     * changes; get() and isActive() treat that index as out of range. A reused unit is reset with
     * mode 0.
     */
    public final int allocate(int x, int y, int dx, int dy, byte type) {
        int slot = 0;
        while (slot < capacity && activeFlags[slot] != false)
            slot++;
        if (slot < capacity) {
            if (sprites[slot] == null) {
                sprites[slot] = new Unit(x, y, dx, dy, type);
                activeFlags[slot] = true;
            } else {
                sprites[slot].reset(x, y, dx, dy, type, (byte) 0);
                activeFlags[slot] = true;
            }
        }
        return slot;
    }

    /**
     * Same first-free search, but returns the unit itself, or null when the pool is full.
     */
    public final Unit allocateSprite(int x, int y, int dx, int dy, byte type, byte mode) {
        int slot = 0;
        while (slot < capacity && activeFlags[slot] != false)
            slot++;
        if (slot < capacity) {
            if (sprites[slot] == null) {
                activeFlags[slot] = true;
                sprites[slot] = new Unit(x, y, dx, dy, type, mode);
            } else {
                activeFlags[slot] = true;
                sprites[slot].reset(x, y, dx, dy, type, mode);
            }
            return sprites[slot];
        } else {
            return null;
        }
    }

    public final void cancelVisible() {
        for (int i = 0; i < capacity; i++) {
            if (activeFlags[i] && sprites[i].visible)
                sprites[i].cancel();
        }
    }

    public final void tick() {
        for (int i = 0; i < capacity; i++) {
            if (activeFlags[i]) {
                sprites[i].update();
                // A unit that is not visible after its update gives up its slot in the same tick.
                if (false == sprites[i].visible) {
                    activeFlags[i] = false;
                }
            }
        }

        // With Game.delta 30 the cooldown goes 70, 40, 10, -20 over four ticks with ready false,
        // and the fifth tick refills it and sets ready, so mode 3 hits can happen at most once in
        // five ticks.
        if (cooldown <= 0) {
            cooldown = 100;
            ready = true;
        } else {
            ready = false;
            cooldown -= Game.delta;
        }
    }

    public final void paint(Graphics2 g) {
        for (int i = 0; i < capacity; i++) {
            if (activeFlags[i]) {
                sprites[i].paint(g);
            }
        }
    }

    public final Unit get(int slot) {
        if (slot < 0 || slot >= capacity)
            return null;
        return sprites[slot];
    }

    public final boolean isActive(int slot) {
        if (slot < 0 || slot >= capacity)
            return false;
        return activeFlags[slot];
    }

    public final int countActive() {
        int i,
        count = 0;

        for (i = 0; i < capacity; i++) {
            if (activeFlags[i]) {
                count++;
            }
        }
        return count;
    }

    /**
     * Tests the unit's position as a point; a unit that hits is marked attacking, so later passes
     * skip it.
     */
    public final void collectTouched(PlayerShip target) {
        for (int i = 0; i < capacity; i++) {
            if (activeFlags[i] && !sprites[i].attacking) {
                if (target.containsPoint(sprites[i].getX(), sprites[i].getY())) {
                    target.onBulletHit(sprites[i]);
                    sprites[i].setAttacking(true);
                }
            }
        }
    }

    /**
     * Skips units that are inactive or already attacking, and tests nothing while the entity is
     * not dirty. Units outside mode 3 are marked attacking with whatever collides() returns, so
     * one that reports a hit is not tested again.
     */
    public final void hitTest(Entity object) {
        int myWidth = object.getWidth();
        int myHeight = object.getHeight();

        for (int i = 0; i < capacity; i++) {
            if (!activeFlags[i] || sprites[i].attacking || !object.dirty)
                continue;

            if (sprites[i].mode != 3) {
                if (GameScreen2.rectsOverlap(myWidth, myHeight, object.topMargin * 2,
                        object.bottomMargin * 2, sprites[i].getX(), sprites[i].getY(),
                        sprites[i].moveSpeed, sprites[i].fallSpeed)) {
                    sprites[i].setAttacking(object.collides(sprites[i]));
                }
            } else {
                // mode 3 sprites only hit while the cooldown is ready
                if (!ready)
                    continue;
                // The unit's y is shifted by half its elapsed value, and elapsed takes the place
                // fallSpeed has in the other branch; a hit here does not mark the unit attacking,
                // so it can hit again on a later ready tick.
                if (GameScreen2.rectsOverlap(myWidth, myHeight, object.topMargin * 2,
                        object.bottomMargin * 2, sprites[i].getX(), sprites[i].getY()
                                + (sprites[i].getElapsed() >> 1), sprites[i].moveSpeed,
                        sprites[i].getElapsed())) {
                    object.collides(sprites[i]);
                }
            }
        }
    }

}
