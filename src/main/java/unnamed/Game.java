/*
 * Top-level screen that owns shared static state (frame time, the hero, the random source, audio
 * and the sprite bank) and forwards lifecycle, key and paint events to the ScreenManager
 * singleton. getKeyDelay is the per-frame tick: it measures elapsed time into delta, which other
 * classes read, and drives screen transitions.
 */
package unnamed;

import java.util.Random;

public final class Game extends Screen {
    public static int currentTime;
    /**
     * Elapsed time of the last frame, kept within 30..125 by getKeyDelay when its sleep succeeds.
     */
    public static int delta;
    private static int lastTime;
    public static PlayerShip hero = new PlayerShip();
    public static Random random;
    public static AudioControl audio = new AudioControl();
    public static SpriteBank spriteBank;
    private boolean initialized = false;
    
    /**
     * random and spriteBank are static, so only the first Game constructed creates them; later
     * instances reuse them.
     */
    public Game() {
        if(random == null) {
            random = new Random(System.currentTimeMillis());
        }
        if(spriteBank == null) {
            spriteBank = new SpriteBank();
            spriteBank.initParts();
        }
    }
    
    public final void onEnter() {
        super.repeatLimit = Integer.MAX_VALUE;
        if(!initialized) {
            SaveManager.loadState();
            initialized = true;
            ScreenManager.getInstance();
            Graphics2.setReady(true);
        }
    }

    public final void onExit() {
        ScreenManager.getInstance().current.onShow();
    }

    public final void onPause() {
	// Same one-time start-up as onEnter, for whichever of the two runs first.
	if(!initialized) {
		SaveManager.loadState();
		initialized = true;
		ScreenManager.getInstance();
		Graphics2.setReady(true);
	}
	ScreenManager.getInstance().current.onHide();
    }

    public final void onResume() {
        SaveManager.saveState();
    }

    public final int getKeyDelay(int time) {
        currentTime = time;
        delta = currentTime - lastTime;
        // lastTime is taken before any sleep, so the padding time counts toward the next frame's
        // delta.
        lastTime = currentTime;
        // Example: a 10 ms gap sleeps 20 ms and reports 30, and a 300 ms gap is reported as 125,
        // so timers counting down by delta never jump more than 125 in one frame.
        if(delta > 125) {
            delta = 125;
        }
        try {
            if(delta < 30) {
                // If the sleep throws, delta keeps its value below 30.
                Thread.sleep(30 - delta);
                delta = 30;
            }
        } catch(Exception e) {
            e.printStackTrace();
        }
        ScreenManager.getInstance().transition(delta);
        return 0;
    }

    public final int mapKeyCode(int keyCode) {
        // Five key codes become the negative codes -1 to -5; all other codes pass through
        // unchanged.
        switch (keyCode) {
            case 50: {
                return -1;
            }
            case 52: {
                return -3;
            }
            case 54: {
                return -4;
            }
            case 56: {
                return -2;
            }
            case 53: {
                return -5;
            }
        }
        return keyCode;
    }

    public final void onKeyPress(int keyCode) {
	if(keyCode == 0) {
		return;
	}
        int mappedKey = this.mapKeyCode(keyCode);
        ScreenManager.getInstance().pressAt(mappedKey, keyCode);
    }

    public final void onKeyRelease(int keyCode) {
	if(keyCode == 0) {
		return;
	}
	int mappedKey = this.mapKeyCode(keyCode);
        ScreenManager.getInstance().releaseAt(mappedKey, keyCode);
    }

    public final boolean isBusy(Graphics2 g) {
	// Paints a black screen with two message strings around the centre; with no graphics context
	// it still reports busy.
	if(g == null) {
		return true;
	}
	g.drawMode = 1;
	g.fillColor = 0;
	g.fillRect(0, 0, Screen.getScreenHeight(), Screen.getScreenWidth());
	g.setFont(6);
        g.drawString(Strings.getString(58), Screen.getScreenHeight() >> 1, Screen.getScreenWidth() >> 1, 33);
	g.drawString(Strings.getString(59), Screen.getScreenHeight() >> 1, Screen.getScreenWidth() >> 1, 17);
        return true;
    }

    public final boolean acceptsKey(int keyCode) {
        if(keyCode == 48) {
            return true;
        }
        return false;
    }

    public final void paint(Graphics2 g) {
        ScreenManager.getInstance().render(g);
    }
}
