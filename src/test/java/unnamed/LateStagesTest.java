/*
 * Runs in name order (a to f) on one stage session: test a reaches stage 18 and stores the screen
 * in play, and the later tests build bosses, Shooters, levels and results on top of it. Tests that
 * touch game objects hold the gameCanvas lock so the game loop can't change them at the same time.
 * set writes private fields through reflection, and several tests save a static value and restore
 * it before they finish.
 */
package unnamed;

import static org.junit.Assert.*;

import java.lang.reflect.Field;
import java.lang.reflect.Method;

import org.junit.FixMethodOrder;
import org.junit.Test;
import org.junit.runners.MethodSorters;

import vallevel.Framework;

/** Bosses and results late in the campaign: the finale after stage 17, the message after stage 24; their rules. */
@FixMethodOrder(MethodSorters.NAME_ASCENDING)
public class LateStagesTest {
    /**
     * Set only by test a; run alone, tests b to f find it null.
     */
    static GameScreen2 play;

    static void set(Object target, String name, Object value) throws Exception {
        // Only fields declared on the object's own class are found; unlike Emulator.get, this does
        // not search superclasses.
        Field field = target.getClass().getDeclaredField(name);
        field.setAccessible(true);
        field.set(target, value);
    }

    @Test
    public void aTheFinaleRunsOnceBeforeStage18() throws Exception {
        // Rank 4 is set before stage 18; the finale must raise it to 5.
        PlayerShip.kills = 4;
        play = BossTest.toStageStart(18);
        // The states waited for are 13 for the finale, then 2 for the next stage, then 5 once the
        // ship has the controls.
        Emulator.waitFor("the finale", () -> BossTest.state(play) == 13);
        Emulator.waitFor("the flagship's message", () -> Emulator.get(play, "messageBox") != null);
        Emulator.paint();
        assertEquals(Strings.getString(283), ((ScoreItem) Emulator.get(play, "messageBox")).text);
        Emulator.waitFor("stage 18 after the finale", () -> BossTest.state(play) == 2);
        assertFalse("only once", PlayerShip.enabled);
        assertEquals("the top rank", 5, PlayerShip.kills);
        Emulator.waitFor("the ship to take the controls", () -> BossTest.state(play) == 5);
    }

    @Test
    public void bEachBossTargetIdLoadsTheSpriteGroupsItsAnimationsUse() throws Exception {
        synchronized (Framework.gameCanvas) {
            Enemy[] bosses = {new Boss(play, play.effectLayer, (byte) 7, 100, 100), new Boss2(play, play.effectLayer, (byte) 8, 100, 100)};
            int[][] parts = {{37, 38, 39, 40, 41}, {101, 103, 104, 105, 106, 107, 108}};
            for (int b = 0; b < bosses.length; b++) {
                Enemy boss = bosses[b];
                // as the boss warning does (GameScreen2 state 8, phase 3)
                Game.spriteBank.releaseGroups(boss.targetId);
                // Releasing first makes loadGroups do a real load, instead of returning groups
                // already in memory.
                Emulator.waitFor("the boss's sprite groups", () -> Game.spriteBank.loadGroups(boss.targetId));
                // Every animation part of the boss must have at least one frame once its targetId
                // groups are loaded.
                for (int part : parts[b])
                    assertTrue(Game.spriteBank.getFrameCount(part) > 0);
            }
        }
    }

    @Test
    public void cBoss2LeavesItsBeamAtAQuarterOfTheWidthAndShootersTakeHitsOnlyWhenAttacking() throws Exception {
        synchronized (Framework.gameCanvas) {
            Boss2 boss = new Boss2(play, play.effectLayer, (byte) 8, 20, GameScreen2.field.getTop() + 100);
            boss.dirty = boss.visible = true;
            set(boss, "state", (byte) 6);
            set(Game.hero, "invulnerable", true);
            // The ship is set to x 5, beside the boss at x 20, and kept invulnerable for this one
            // update; one update from state 6 must reach state 7.
            Game.hero.setX(5);
            boss.update();
            set(Game.hero, "invulnerable", false);
            assertEquals("it climbs away to drop its Shooters", (byte) 7, Emulator.get(boss, "state"));

            // With the ship right below it, it sweeps to one side and still climbs away.
            Boss2 sweeper = new Boss2(play, play.effectLayer, (byte) 8, 160, GameScreen2.field.getTop() + 100);
            sweeper.dirty = sweeper.visible = true;
            set(sweeper, "state", (byte) 6);
            Game.hero.setX(160);
            // The loop ends once the state is the byte 7, or after 200 rounds, and each update is
            // followed by moving the boss's unit on by 50.
            for (int i = 0; i < 200 && !Emulator.get(sweeper, "state").equals((byte) 7); i++) {
                sweeper.update();
                sweeper.unit.advance(50);
            }
            assertEquals((byte) 7, Emulator.get(sweeper, "state"));

            // A boss unit's health follows the difficulty it is set up with.
            Boss3 unit = new Boss3(play, play.effectLayer);
            unit.init((byte) 20, 100, 100, (byte) 0, (byte) 2, (byte) 2);
            // Set up with kind 20 and difficulty 2, the unit must have a phase length of 70.
            assertEquals(70, unit.phaseLength);

            Shooter shooter = new Shooter(play);
            shooter.init((byte) 0, (byte) 0, (byte) 0, play.effectLayer, 100, 100);
            Unit shot = new Unit(100, 100, 270, 0, (byte) 0);
            // This hit comes before the attack starts and must not count toward the five.
            shooter.collides(shot);
            shooter.startAttack();
            // Hits one to four are reported as hits but leave the Shooter alive; the check on
            // dying works whether the field holds false or null.
            for (int hit = 1; hit <= 4; hit++)
                assertTrue(shooter.collides(shot));
            assertFalse(Emulator.get(shooter, "dying").equals(true));
            shooter.collides(shot);
            assertTrue("the fifth hit after the attack starts destroys it", (Boolean) Emulator.get(shooter, "dying"));
        }
    }

    @Test
    public void dMedalTiersAndTheBonusPaidOnlyForABetterTier() throws Exception {
        // Each case is {hits out of 10, expected tier, expected bonus}, and the best tier is reset
        // to 0 first. The cases run in order, so the bonus depends on the tier reached so far: 8
        // of 10 after a best tier of 0 pays 3, and the second 10 and the final 8 pay 0 because
        // they are not better.
        Level level = play.player;
        int stage = PlayerShip.stage;
        int best = PlayerShip.stageTiers[stage];
        level.enemyCount = 10;
        int[][] cases = {{7, 0, 0}, {8, 1, 3}, {9, 2, 1}, {10, 3, 2}, {10, 3, 0}, {8, 1, 0}};
        PlayerShip.stageTiers[stage] = 0;
        for (int[] c : cases) {
            level.hitCount = c[0];
            int[] result = level.rateMedal();
            assertEquals(c[0] + " of 10: tier", c[1], result[0]);
            assertEquals(c[0] + " of 10: bonus", c[2], result[1]);
        }
        // Restores the saved best tier for the later tests.
        PlayerShip.stageTiers[stage] = best;
    }

    @Test
    public void ePromotionsFollowTheRankThresholds() throws Exception {
        // advanceDate is private and returns whether a promotion was given, with kills holding the
        // rank.
        Method promote = ScoreScreen.class.getDeclaredMethod("advanceDate");
        promote.setAccessible(true);
        ScoreScreen results = new ScoreScreen();
        PlayerShip.kills = 1;
        PlayerShip.sessionCount = 23;
        // Traced: at rank 1, 23 sessions refuse and 24 promote to 2; 42 sessions promote to 3;
        // rank 3 also needs levelCounter 16, since 15 refuses; rank 5 is never promoted.
        assertFalse((Boolean) promote.invoke(results));
        PlayerShip.sessionCount = 24;
        assertTrue((Boolean) promote.invoke(results));
        assertEquals(2, PlayerShip.kills);
        PlayerShip.sessionCount = 42;
        assertTrue((Boolean) promote.invoke(results));
        PlayerShip.levelCounter = 15;
        assertFalse((Boolean) promote.invoke(results));
        PlayerShip.levelCounter = 16;
        assertTrue((Boolean) promote.invoke(results));
        assertEquals(4, PlayerShip.kills);
        PlayerShip.kills = 5;
        assertFalse((Boolean) promote.invoke(results));
    }

    /** Clearing stage 24 opens every stage and shows the closing message on the results. */
    @Test
    public void fAfterStage24TheResultsShowTheClosingMessage() throws Exception {
        synchronized (Framework.gameCanvas) {
            PlayerShip.stage = 24;
            // Ending the run at stage 24 leads to the results on menu screen 11.
            play.startDeath(Game.hero.getX(), Game.hero.getY());
        }
        GameMenu menu = GameMenu.getInstance();
        Emulator.waitFor("the results", () -> Emulator.current() == menu && !GameMenu.loading
            && TitleMenuTest.top(menu) == menu.screens[11]);
        assertEquals("play starts over at stage 1", 1, PlayerShip.stage);
        assertEquals("every stage open", 24, PlayerShip.levelCounter);
        ScoreItem message = (ScoreItem) menu.screens[11].items[2];
        ScoreScreen results = (ScoreScreen) menu.screens[11].items[1];
        synchronized (Framework.gameCanvas) {
            // A promotion due after stage 24 is left to the promotion screen, and checking for it promotes no one.
            int kills = PlayerShip.kills;
            PlayerShip.kills = 3;
            set(results, "mode", 0);
            // With rank 3 set, reset(false) must leave both the rank and mode 0 as they are.
            results.reset(false);
            assertEquals(3, PlayerShip.kills);
            assertEquals(0, Emulator.get(results, "mode"));
            PlayerShip.kills = kills;
            // The real rank is restored and the results are reset again before the key checks.
            results.reset(false);
            // A press refused while the text slides in keeps the title for later ones.
            int phase = message.phase;
            message.phase = 0;
            // Both presses are refused while phase is 0, and the screen title must still be string
            // 6.
            assertFalse(results.onSelect(Emulator.FIRE));
            assertFalse(results.onSelect(Emulator.FIRE));
            assertEquals(Strings.getString(6), menu.screens[11].title);
            // The saved phase is put back so that the slide-in goes on from where it was.
            message.phase = phase;
        }
        Emulator.waitFor("the results text to show", () -> message.phase >= 1);
        Emulator.press(Emulator.FIRE);
        // The message wraps, so only its first shown line is compared, as a prefix of string 221.
        assertTrue(Strings.getString(221).startsWith((String) message.detail.lines.firstElement()));
        Emulator.paint();
        Emulator.waitFor("the message to finish", () -> message.phase == 4);
        // Two presses close the results and the campaign hub, leaving menu screen 0 on top.
        Emulator.press(Emulator.FIRE, Emulator.FIRE);
        assertSame("both the results and the hub close", menu.screens[0], TitleMenuTest.top(menu));
    }
}
