/*
 * Base class for game screens. Key presses and releases are buffered in a fixed ring queue and
 * replayed to onKeyPress and onKeyRelease each time getKeyAction is polled. Subclasses supply
 * paint and may override isBusy, acceptsKey, getKeyDelay and the lifecycle hooks. While isBusy
 * reports true and active is set, releases are used to finish a pending suspend instead of being
 * queued. render paints the screen and can cover it with a full-screen restart message; static
 * helpers give the screen size, application properties and resource bytes.
 */
package unnamed;

import vallevel.Framework;

public abstract class Screen {

    /**
     * Shared by all screens. While it is set, getKeyAction skips queue processing and render
     * paints only when isBusy returns false.
     */
    public static boolean active = false;
    private boolean suspended = false;
    public static int frameCount = 0;
    public static String language;
    public static boolean soundOn = false;
    // input
    private int[] keyCodes;
    /**
     * Parallel to keyCodes. A key code may appear more than once, and getKeyMask ORs every
     * matching entry.
     */
    private long[] keyMasks;
    /**
     * Bits of keys pressed during the current drain. It is cleared at the end of drainQueue, so
     * onKeyPress callbacks can read it but it does not last between polls.
     */
    private long pressedMask = 0;
    /**
     * Bits of keys currently held: set by a press event and cleared by the matching release.
     */
    private long releasedMask = 0;
    /**
     * Age limit for queued events. While it is Integer.MAX_VALUE, expireKeys does nothing and
     * events wait to be drained.
     */
    private int keyRepeatDelay = Integer.MAX_VALUE;
    /**
     * Maximum number of events dispatched per drainQueue call.
     */
    public int repeatLimit = 1;
    /**
     * Ring buffer in which queueHead is the next event to dispatch and queueTail the next free
     * slot. One slot always stays empty, so at most 63 events can wait.
     */
    private int[] queuedKeys = new int[64];
    private byte[] queuedTypes = new byte[64];
    private long[] queuedTimes = new long[64];
    private int queueHead = 0;
    private int queueTail = 0;
    private boolean resetPending = false;

    // Overlay
    public static boolean showOverlay = false; // language overlay
    public static boolean showMenu;

    public void onEnter() {
    }

    public void onExit() {

    }

    /**
     * Only a busy screen is marked active. onExit runs either way.
     */
    public final void activate() {
        if (isBusy(null)) {
            suspended = false;
            active = true;
        }
        this.onExit();
    }

    public void onPause() {
    }

    /**
     * Finishes a suspend that was postponed while the screen was busy. It clears active, discards
     * queued input at the next drain and calls onPause.
     */
    private void deactivate() {
        if (suspended) {
            active = false;
            requestReset();
            onPause();
        }
    }

    /**
     * A busy screen only records the request; deactivate completes it later when an accepted key
     * is released.
     */
    public final void suspend() {
        if (isBusy(null)) {
            suspended = true;
        } else {
            requestReset();
            onPause();
        }
    }

    public void onResume() {
    }

    public int getKeyDelay(int keyCode) {
        return Integer.MAX_VALUE;
    }

    public final long getKeyMask(int keyCode) {
        if (keyCodes == null) {
            return (long) 0;
        }
        long mask = (long) 0;
        for (int i = 0; i < keyCodes.length; i++) {
            if (keyCode == keyCodes[i]) {
                mask |= keyMasks[i];
            }
        }
        return mask;
    }

    /**
     * Drops all queued events and both masks without firing any callbacks.
     */
    public final void resetQueue() {
        queueHead = 0;
        queueTail = 0;
        pressedMask = 0;
        releasedMask = 0;
    }

    /**
     * The reset is deferred to the next drainQueue, which then skips dispatching for that poll.
     */
    public final void requestReset() {
        resetPending = true;
    }

    private int nextIndex(int index) {
        return (index + 1) % queuedKeys.length;
    }

    private void dispatchNext(boolean triggerCallback) {
        int key = queuedKeys[queueHead];
        byte type = queuedTypes[queueHead];
        long mask = getKeyMask(key);
        switch (type) {
            case 1:
                releasedMask |= mask;
                if (triggerCallback) {
                    pressedMask |= mask;
                    onKeyPress(key);
                }
                break;
            case 2:
                releasedMask &= ~mask;
                if (triggerCallback) {
                    onKeyRelease(key);
                } else {
                    pressedMask &= ~mask;
                }
                break;
        }
        queueHead = nextIndex(queueHead);
    }

    private void expireKeys() {
        if (keyRepeatDelay != Integer.MAX_VALUE) {
            // Old events are applied to the masks without callbacks, so a stale press still marks
            // its key as held.
            while (queueHead != queueTail && queuedTimes[queueHead] + (long) keyRepeatDelay <= System.currentTimeMillis()) {
                dispatchNext(false);
            }
        }
    }

    private void enqueue(int keyCode, byte type) {
        long now = System.currentTimeMillis();
        // Expiring first can free slots before the full-queue check.
        expireKeys();
        int next = nextIndex(queueTail);
        // When the buffer is full, the new event is discarded.
        if (next != queueHead) {
            queuedKeys[queueTail] = keyCode;
            queuedTypes[queueTail] = type;
            queuedTimes[queueTail] = now;
            queueTail = next;
        }
    }

    private void drainQueue() {
        if (resetPending) {
            resetQueue();
            resetPending = false;
            return;
        }
        expireKeys();
        int dispatched = repeatLimit;
        // With repeatLimit 1 and three queued presses, three polls are needed to deliver them all.
        while (queueHead != queueTail && dispatched-- > 0) {
            dispatchNext(true);
        }
        pressedMask = 0;
    }

    /**
     * While active, returns 100 without touching the queue. Otherwise it delivers queued input and
     * returns getKeyDelay, which is Integer.MAX_VALUE unless overridden.
     */
    public final int getKeyAction(int keyCode) {
        if (active) {
            return 100;
        }
        drainQueue();
        return getKeyDelay(keyCode);
    }

    public final void render(Graphics2 g) {
        if (active) {
            if (!isBusy(g)) {
                paint(g);
            }
        } else {
            paint(g);
        }
        if (showOverlay) {
            int savedFont = g.getFontId();
            g.fillColor = 0x00000000;
            g.setClip(0, 0, 320, 240);
            g.fillRect(0, 0, 320, 240);
            g.setFont(6);
            int posY = 90;
            // The menu form stacks every restart message 20 pixels apart, starting at y 90.
            // Otherwise a single message is chosen by language, falling back to entry 0.
            if (showMenu) {
                for (int i = 0; i < Images.restartMessages.length; i++) {
                    g.drawString(Images.restartMessages[i], 160, posY, 17);
                    posY += 20;
                }
            } else if (language.equals("es")) {
                g.drawString(Images.restartMessages[1], 160, 90, 17);
            } else if (language.equals("ptbr")) {
                g.drawString(Images.restartMessages[2], 160, 90, 17);
            } else {
                g.drawString(Images.restartMessages[0], 160, 90, 17);
            }
            g.setFont(savedFont);
        }
    }

    public abstract void paint(Graphics2 g);

    public boolean isBusy(Graphics2 g) {
        return false;
    }

    public boolean acceptsKey(int keyCode) {
        return true;
    }

    public void onKeyPress(int keyCode) {
    }

    public final void keyPressed(int keyCode) {
        // Presses are dropped only while the screen is both busy and active.
        if (!isBusy(null) || !active) {
            enqueue(keyCode, (byte) 1);
        }
    }

    public void onKeyRelease(int keyCode) {
    }

    public final void keyReleased(int keyCode) {
        if (isBusy(null) && active) {
            if (acceptsKey(keyCode)) {
                deactivate();
            }
        } else {
            enqueue(keyCode, (byte) 2);
        }
    }

    /**
     * Falls back to 320 wide, matching the area the overlay covers, when no canvas exists.
     */
    public static final int getScreenWidth() {
        if (Framework.gameCanvas != null) {
            return Framework.gameCanvas.width;
        }
        return 320;
    }

    public static final int getScreenHeight() {
        if (Framework.gameCanvas != null) {
            return Framework.gameCanvas.height;
        }
        return 240;
    }

    public static final void shutdown() {
        Framework.exit();
    }

    /**
     * Tries the application property first, then the system property. Any exception yields null.
     */
    public static final String getProperty(String jadKey) {
        String value = null;
        try {
            value = Framework.instance.getAppProperty(jadKey);
            if (value == null) {
                value = System.getProperty(jadKey);
            }
        } catch (Exception error) {
            value = null;
        }
        return value;
    }

    public final void copyResource(byte[] dest, int dstOffset, int maxLength, int type, int index) {
        byte[] resource = ResourceLoader.readResourceBytes(index);
        // Copies at most maxLength bytes. dest must have that much room from dstOffset, or
        // arraycopy throws.
        System.arraycopy(resource, 0, dest, dstOffset, Math.min(resource.length, maxLength));
    }
}
