/*
 * Runs the MIDlet life cycle and one game thread. The constructor builds the canvas and the Game
 * screen, startApp starts the thread, and run keeps calling update. update steps the screen under
 * the canvas lock, repaints, and returns how long to wait. state goes from 0 to 2 on start,
 * between 2 and 1 on pause and resume, and to 3 on shutdown. A nonzero pauseStart freezes the
 * loop, and on resume it shifts startTime so elapsed time skips the pause. wakeThread cuts a wait
 * short through the shared lock, and shutdown clears alive so the loop ends.
 */
package vallevel;

import javax.microedition.lcdui.Display;
import javax.microedition.midlet.MIDlet;
import javax.microedition.midlet.MIDletStateChangeException;

import unnamed.Game;
import unnamed.GameCanvas;
import unnamed.Graphics2;
import unnamed.ResourceLoader;
import unnamed.Screen;
import unnamed.SoundManager;

public final class Framework extends MIDlet implements Runnable {
    public static boolean locked = false;
    public static boolean started = false;

    public static Framework instance;

    public static Display display;
    public static GameCanvas gameCanvas;
    private static boolean running;
    public static Screen screen;
    private static boolean alive = true;
    /**
     * Tells the loop to skip or end its wait. It is volatile because wakeThread and the loop also
     * read it outside the lock.
     */
    private static volatile boolean wakePending;
    private static boolean destroying;

    /**
     * Origin for elapsedMillis; it stays -1 until startGame sets it.
     */
    private long startTime = -1L;
    private long pauseStart = 0L;
    private int elapsed;

    // 0 = not started, 1 = paused, 2 = running, 3 = shut down
    public static int state;

    private static final Object lock = new Object();

    public static int tickRate = 13;

    public static final void wakeThread() {
        // Sends no second notify while one is pending or during shutdown.
        if (wakePending || destroying) return;
        wakePending = true;
        synchronized (lock) {
            lock.notify();
        }
    }

    public static final void exit() {
        shutdown();
        instance.notifyDestroyed();
    }

    public Framework() {
        instance = this;
        display = Display.getDisplay(this);
        running = false;
        gameCanvas = new GameCanvas();
        gameCanvas.framework = this;
        state = 0;
        ResourceLoader.init(this);
        screen = new Game();
    }

    public final void render(Graphics2 g) {
        if (!running) return;
        screen.render(g);
    }

    public final void startApp() throws MIDletStateChangeException {
        if (0 == state) {
            startGame();
        } else if (1 == state) {
            state = 2;
            if (screen != null) {
                screen.suspend();
            }
            // Moves the origin forward by the time spent paused; a 3000 ms pause moves startTime
            // 3000 later.
            startTime += (int) (System.currentTimeMillis() - pauseStart);
            pauseStart = 0L;
            wakePending = false;
            wakeThread();
        }
    }

    public final void suspendGame() {
        if (1 == state) {
            state = 2;
            if (screen != null) {
                screen.suspend();
            }
            startTime += (int) (System.currentTimeMillis() - pauseStart);
            pauseStart = 0L;
            wakePending = false;
        }
    }

    private final void startGame() {
        state = 2;
        startTime = System.currentTimeMillis();
        display.setCurrent(gameCanvas);
        new Thread(this).start();
    }

    /**
     * Pauses only after started is set, and only a running, unlocked game. Setting pauseStart
     * makes run stop updating.
     */
    public final void pauseGame(boolean sound) {
        if (!started) return;
        try {
            synchronized (gameCanvas) {
                if (2 == state && !locked) {
                    wakePending = false;
                    SoundManager.onVisibility(sound);
                    screen.activate();
                    pauseStart = System.currentTimeMillis();
                    state = 1;
                }
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    public final void pauseApp() {
        if (state == 3) return;
        pauseGame(true);
    }

    /**
     * The state 3 check makes the teardown run once, even when exit and destroyApp both call it.
     */
    public static final void shutdown() {
        synchronized (gameCanvas) {
            if (3 != state) {
                destroying = true;
                alive = false;
                screen.onResume();
                SoundManager.releaseAll();
                state = 3;
            }
        }
    }

    public final void destroyApp(boolean unconditional) throws MIDletStateChangeException {
        shutdown();
    }

    public final void run() {
        SoundManager.prefetchFirst();
        screen.onEnter();
        running = true;
        try {
            int delay = 0;
            while (true) {
                // A nonzero pauseStart means paused: there is no update, and the wait becomes
                // untimed.
                if (0L == pauseStart) {
                    delay = update(elapsedMillis());
                } else {
                    delay = Integer.MAX_VALUE;
                }
                if (!alive) {
                    break;
                }
                if (!wakePending && delay > -1) {
                    // wait(0) waits with no time limit, so a 0 delay becomes 1, and MAX_VALUE
                    // becomes 0 so that only wakeThread ends the wait.
                    if (0 == delay) {
                        delay = 1;
                    } else if (Integer.MAX_VALUE == delay ) {
                        delay = 0;
                    }
                    synchronized (lock) {
                        // Rechecks the flag inside the lock, so a notify sent just before the wait
                        // is not lost.
                        if (!wakePending) lock.wait(delay);
                    }
                } else {
                    Thread.yield();
                }
            }
        } catch (InterruptedException ie) {
            // exit the run method
        } catch (Throwable t) {
            // exit the run method
        }
    }

    public final int update(int nowMs) {
        int delay;
        wakePending = false;
        synchronized (gameCanvas) {
            delay = screen.getKeyAction(nowMs);
        }
        if (!destroying) {
            gameCanvas.refresh();
        }
        if (Integer.MAX_VALUE != delay) {
            // Subtracts the time this update took; a delay of 40 with 15 ms spent gives 25, and a
            // negative result is held at 0.
            delay -= elapsedMillis() - nowMs;
            if (delay < 0) {
                delay = 0;
            }
            wakePending = delay <= -1;
        }
        return delay;
    }

    public final int elapsedMillis() {
        elapsed = (int) (System.currentTimeMillis() - startTime);
        return elapsed;
    }
}
