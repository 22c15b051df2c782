/*
 * Drives the emulated game through stage 8's boss fight into the results. The tests run in name
 * order because each continues from the state the previous one left, and the static play and level
 * fields carry that state. Test a enters the stage and waits for the boss to fire, b kills it with
 * controlled shots, and c checks the results, the promotion and the save. Field values are read by
 * name through Emulator.get and compared with fixed state numbers.
 */
package unnamed;

import static org.junit.Assert.*;

import javax.microedition.lcdui.Image;

import org.junit.FixMethodOrder;
import org.junit.Test;
import org.junit.runners.MethodSorters;

import vallevel.Framework;

/** The stage-8 boss (warning, arrival, fight, death); the rules the bosses rest on. */
@FixMethodOrder(MethodSorters.NAME_ASCENDING)
public class BossTest {
    static GameScreen2 play;
    static Level level;

    static int state(Object o) throws Exception {
        // Going through Number works whatever integer type the state field has.
        return ((Number) Emulator.get(o, "state")).intValue();
    }

    /** Picks English, then starts the given stage as the briefing's START does. */
    static GameScreen2 toStageStart(int stage) throws Exception {
        Emulator.start();
        Emulator.press(Emulator.FIRE);
        // The stage is set before the screen is made pending, so the game screen starts that
        // stage.
        PlayerShip.stage = stage;
        ScreenManager.getInstance().setPending(GameScreen2.getInstance());
        return play = (GameScreen2) GameScreen2.getInstance();
    }

    static GameScreen2 toStage(int stage) throws Exception {
        toStageStart(stage);
        Emulator.waitFor("the banner or the fly-in", () -> state(play) == 3 || state(play) == 4);
        // State 3 waits for FIRE and state 4 goes on alone; both lead to state 5.
        if (state(play) == 3) Emulator.press(Emulator.FIRE);
        Emulator.waitFor("the ship to take the controls", () -> state(play) == 5);
        return play;
    }

    /** One hero shot on the object's shot box, tested as Level.updateFrame does, under the game loop's lock. */
    static void shoot(SpritePool pool, Entity target) {
        // Holding the canvas lock keeps a frame update from running between the shot and the hit
        // test.
        synchronized (Framework.gameCanvas) {
            pool.allocate(target.getWidth(), target.getHeight(), 270, 0, (byte) 0);
            pool.hitTest(target);
        }
    }

    @Test
    public void aStage8BossIsAnnouncedDropsInFiresAndTakesTheShipsHits() throws Exception {
        toStage(8);
        Emulator.waitFor("the boss warning", () -> state(play) == 8);
        Boss boss = (Boss) play.player.specialEntity;
        Emulator.waitFor("the warning to blink", () -> (Integer) Emulator.get(play, "phase") == 2);
        // Attaching to a 240x320 image, taller than wide, paints the frame outside the loop while
        // the warning blinks; painting must not fail on freed groups.
        Graphics2 picture = (Graphics2) Emulator.get(Framework.gameCanvas, "display");
        synchronized (Framework.gameCanvas) {
            // The warning frees the hazards' sprite groups, so none of them may still be on the board.
            picture.attach(Image.createImage(240, 320).getGraphics());
            play.paint(picture);
        }
        Emulator.waitFor("the boss intro, vulnerable", () -> state(boss) == 9 && boss.vulnerable);
        assertEquals("the field locks", false, GameScreen2.field.dragging);
        Emulator.paint();
        // Keeps pressing FIRE until the boss's health has dropped below 100.
        Emulator.waitFor("the ship's missiles to hit the boss", () -> {
            Emulator.press(Emulator.FIRE);
            return boss.health < 100;
        });
        Emulator.waitFor("a gun volley", () -> (state(boss) == 4 || state(boss) == 5) && play.effectLayer.countActive() > 0);
        // The animation index is 34 plus the state, so state 4 shows 38 and state 5 shows 39.
        assertEquals("anim 38 left gun, 39 right gun", 34 + state(boss), boss.animation.frameIndex);
    }

    @Test
    public void bBossHitsCountOnlyWhileVulnerableAndChangePhaseThenKill() throws Exception {
        // Kept for test c, which compares the results text with this level's counts.
        level = play.player;
        Boss boss = (Boss) level.specialEntity;
        int health = boss.health;
        // The boss is still firing from test a, so this hit must leave its health unchanged.
        shoot(play.topLayer, boss);
        assertEquals("no damage while firing", health, boss.health);
        Emulator.waitFor("the vulnerable pause", () -> state(boss) == 7 && boss.vulnerable);
        synchronized (Framework.gameCanvas) {
            // chargeCount sets the shot's strength: 25 takes the boss to 74 and into phase 1, and
            // 99 then kills it.
            boss.chargeCount = 25;
            shoot(play.topLayer, boss);
            assertEquals(74, boss.health);
            assertEquals("phase 1: both guns", 6, state(boss));
            boss.chargeCount = 99;
            int hits = play.player.hitCount;
            shoot(play.topLayer, boss);
            assertEquals(8, state(boss));
            assertEquals("the stage-ending death circle", 7, state(play));
            assertEquals("the kill counts", hits + 1, play.player.hitCount);
        }
        Emulator.waitFor("the results", () -> Emulator.current() == GameMenu.getInstance());
    }

    /** The results of stage 8, the first promotion, then the hub; the progress is saved. */
    @Test
    public void cStageClearShowsTheResultsThenThePromotion() throws Exception {
        GameMenu menu = GameMenu.getInstance();
        Emulator.waitFor("the results screen", () -> !GameMenu.loading && TitleMenuTest.top(menu) == menu.screens[11]);
        assertEquals(level.hitCount + "/" + level.enemyCount, ScoreScreen.timeText);
        assertEquals(Strings.getString(256 + 8) + " 1", ScoreScreen.dateText);
        assertEquals(9, PlayerShip.stage);
        assertEquals(8, PlayerShip.levelCounter);
        Emulator.paint();
        Emulator.press(Emulator.FIRE);
        assertSame("the first stage clear promotes", menu.screens[12], TitleMenuTest.top(menu));
        assertEquals(1, PlayerShip.kills);
        ScoreItem message = (ScoreItem) menu.screens[12].items[2];
        Emulator.waitFor("the promotion message", () -> message.detail.lines != null && Strings.getString(269).startsWith((String) message.detail.lines.firstElement()));
        Emulator.paint();
        Emulator.press(Emulator.FIRE);
        assertSame("back in the hub", menu.screens[1], TitleMenuTest.top(menu));
        // Zeroing the fields before loadState shows the checked values come from the save, not
        // from memory.
        PlayerShip.stage = PlayerShip.levelCounter = PlayerShip.kills = 0;
        SaveManager.loadState();
        assertEquals("saved", 9, PlayerShip.stage);
        assertEquals(8, PlayerShip.levelCounter);
    }
}
