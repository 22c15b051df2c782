/*
 * Runs two fixed pools of 12 objects, Boss3 in objectsA and Sprite in objectsB, and spawns them
 * from byte record streams as GameScreen2.field.getTop() changes. update advances each live object
 * and hit-tests it against the owner's top, bottom and side layers. It frees the slot once the
 * object is no longer dirty or is destroyed. It then reads new records from active and dataB into
 * free slots and reports each spawn to owner.player.tallyTarget. initA, initB, active and dataB
 * must all be set before update, and the read cursors only move forward, so each record is handled
 * at most once.
 */
package unnamed;

public final class EntityPool {
  public GameScreen2 owner;
  public Boss3[] objectsA = null;
  public Sprite[] objectsB = null;
  public boolean activeA[] = null;
  public boolean activeB[] = null;
  /**
   * Byte offsets of the next unread record in active and dataB; as shorts they hold offsets up to
   * 32767.
   */
  private short iA = 0, iB = 0;
  public byte[] dataB = null;
  public byte[] active = null;
  
  public EntityPool(GameScreen2 owner) {
    this.owner = owner;
    iA = 0; iB = 0;
    activeA = new boolean[12];
    activeB = new boolean[12];
    for (int i = 0; i < 12; i++) {
      activeA[i] = false;
      activeB[i] = false;
    }    
  }
  
  public final void release() {
    for (int i = 0; i < 12; i++) {
      objectsA[i].release();
      objectsA[i] = null;
      objectsB[i].release();
      objectsB[i] = null;
    }
    objectsA = null;
    objectsB = null;
    dataB = null;
    active = null;
    activeA = null;
    activeB = null;
    owner = null;
  }
  
  public final void initB(SpritePool pool_yuck) {
    objectsB = new Sprite[12];
    for (int i = 0; i < objectsB.length; i++) {
      objectsB[i] = new Sprite(owner, pool_yuck);
    }
  }
  
  public final void initA(SpritePool pool_yuck) {
    objectsA = new Boss3[12];
    for (int i = 0; i < objectsA.length; i++) {
      objectsA[i] = new Boss3(owner, pool_yuck);
    }
  }
  
  public final void update() {
    int len = 0;
    int x = 0, y = 0;
    for (int i = 0; i < 12; i++) {
      if (activeA[i] == true) { // it's up and running
        objectsA[i].update();
        // Each layer test repeats the guard because an earlier test may destroy the object or
        // clear dirty; hidden Boss3 objects still update but skip hit tests.
        if (objectsA[i].dirty == true && objectsA[i].destroyed == false && objectsA[i].isHidden() == false) {
          owner.topLayer.hitTest(objectsA[i]);
        }
        
        if (objectsA[i].dirty == true && objectsA[i].destroyed == false && objectsA[i].isHidden() == false) {
          owner.bottomLayer.hitTest(objectsA[i]);
        } 

        if (objectsA[i].dirty == true && objectsA[i].destroyed == false && objectsA[i].isHidden() == false) {
          owner.sideLayer.hitTest(objectsA[i]);
        }
        if (objectsA[i].dirty == false || objectsA[i].destroyed == true) {
          activeA[i] = false;
        }
      }
      if (activeB[i] == true) { // it's up and running
        objectsB[i].update();
        
        if (objectsB[i].dirty == true && objectsB[i].destroyed == false) {
          owner.topLayer.hitTest(objectsB[i]);
        }
        
        if (objectsB[i].dirty == true && objectsB[i].destroyed == false) {
          owner.bottomLayer.hitTest(objectsB[i]);
        } 

        if (objectsB[i].dirty == true && objectsB[i].destroyed == false) {
          owner.sideLayer.hitTest(objectsB[i]);
        }
        if (objectsB[i].dirty == false || objectsB[i].destroyed == true) {
          activeB[i] = false;
        }
      }
    }
    len = active.length;
    // active records are 8 bytes: type, x (little-endian 16-bit), y (likewise), three parameters.
    for (int i = iA; i < len; i += 8) {
      // Reads an unsigned little-endian value: the masks stop sign extension, so bytes 0x34 then
      // 0x12 give 0x1234 = 4660.
      x = (int) 0 | active[i + 1] & 0x000000FF | (active[i + 2] << 8) & 0x0000FF00;
      y = (int) 0 | active[i + 3] & 0x000000FF | (active[i + 4] << 8) & 0x0000FF00;
      // Stops at the first record not yet reached and leaves it and all later records for a later
      // update, so records must be stored in spawn order.
      if (y + 22 <= GameScreen2.field.getTop())
        break;
      int j=0;
      for (j=0; j<12; j++) {
        if (!activeA[j]) {
          break;
        }
      }
      if (j<12) {      
        objectsA[j].init(active[i], x, y, active[i + 5], active[i + 6], active[i + 7]);
        objectsA[j].activate();
        activeA[j] = true;
        iA = (short) (i + 8);
        owner.player.tallyTarget(objectsA[j]);
      } else {
        // When no slot is free the record is still consumed, so it never spawns.
        iA = (short) (i + 8);
      }
    }
    len = dataB.length;
    for (int i = iB; i < len; i += 6) {
      x = (int) 0 | dataB[i + 1] & 0x000000FF | (dataB[i + 2] << 8) & 0x0000FF00;
      y = (int) 0 | dataB[i + 3] & 0x000000FF | (dataB[i + 4] << 8) & 0x0000FF00;
      // Six-byte records carry one parameter and spawn earlier, once y exceeds field.getTop()
      // minus a quarter of field.width.
      if (y <= GameScreen2.field.getTop() - (GameScreen2.field.width>>2)) break;
      int j=0;
      for (j=0; j<12; j++) {
        if (!activeB[j]) {
          break;
        }
      }
      if (j<12) {      
        objectsB[j].spawn(dataB[i], x, y, dataB[i + 5]);
        objectsB[j].startKindAnimation();
        activeB[j] = true;
        iB = (short) (i + 6);
        owner.player.tallyTarget(objectsB[j]);
      } else {
        iB = (short) (i + 6);
      }
    }    
  }

  /**
   * Only advances damage on live Boss3 objects and frees finished slots; it does no hit tests or
   * spawning.
   */
  public final void updateA() {
    for (int i = 0; i < 12; i++) {
      if (activeA[i] == true) { // it's up and running
        objectsA[i].advanceDamage();
        if (objectsA[i].dirty == false || objectsA[i].destroyed == true) {
          activeA[i] = false;
        }
      }
    }
  }

  public final int countActive() {
    int c=0;
    for (int i=0; i<12; i++) {
      if (activeA[i]==true) {
        c++;
      }
    }
    return c;
  }
  
  /**
   * At each index the Sprite draws first, so a Boss3 in the same slot index appears over it.
   */
  public final void draw(Graphics2 g) {
    for (int i = 0; i < 12; i++) {
      if (true == activeB[i]) {
        objectsB[i].draw(g);
      }
      if (true == activeA[i]) {
        objectsA[i].draw(g);
      }
    }
  }

}
