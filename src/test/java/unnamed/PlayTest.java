/*
 * Plays one stage reached from the title menu, in name order: test a sets the shared screen in
 * play through toPlay, and the later tests use it and the hero ship. bPickUps runs before
 * bTheShots, because 'P' sorts before 'T'. The checks on live play press keys or wait on private
 * state through Emulator. The checks on rules call game methods directly while holding the
 * gameCanvas lock. cLives ends the session by quitting to the menu.
 */
package unnamed;

import static org.junit.Assert.*;

import org.junit.FixMethodOrder;
import org.junit.Test;
import org.junit.runners.MethodSorters;

import vallevel.Framework;

/** A stage played from the title menu, in order: fly-in and controls, pick-ups, lives. */
@FixMethodOrder(MethodSorters.NAME_ASCENDING)
public class PlayTest {
    static GameScreen2 play;

    static int state() throws Exception {
        return (Integer) Emulator.get(play, "state");
    }

    /** Language, music question, intro, title PLAY, hub "next mission", briefing START; skips the banner. */
    static void toPlay() throws Exception {
        Emulator.start();
        // Up to 12 FIRE presses, each followed by 300 ms and a paint, until the current screen is
        // GameScreen2.
        for (int i = 0; i < 12 && !(Emulator.current() instanceof GameScreen2); i++) {
            Emulator.press(Emulator.FIRE);
            Thread.sleep(300);
            Emulator.paint();
        }
        play = (GameScreen2) Emulator.current();
        // State 3 is the banner, which FIRE skips; state 5 is the ship flying in under player
        // control.
        Emulator.waitFor("the stage banner", () -> state() == 3);
        Emulator.press(Emulator.FIRE);
        Emulator.waitFor("the ship to fly in", () -> state() == 5);
    }

    static Unit shotOfKind(SpritePool pool, int kind) {
        // The scan stops at the first slot for which get returns null, and returns the first
        // active unit of the given kind.
        for (int i = 0; pool.get(i) != null; i++)
            if (pool.isActive(i) && pool.get(i).kind == kind) return pool.get(i);
        return null;
    }

    @Test
    public void aFliesInShowsTheRadioMessageMovesAndFires() throws Exception {
        toPlay();
        PlayerShip hero = Game.hero;
        assertEquals(1, hero.phase);
        Level level = play.player;
        // The first radio message stops the board while it shows, then lets it scroll on.
        Emulator.waitFor("the first radio message to show and close",
            () -> !SpawnSlot.isEnabled(level.entities[0]) && !level.active && (Boolean) Emulator.get(play, "scrolling"));
        int x = hero.getX();
        // RIGHT is held for 400 ms, which must move the ship more than 10 px.
        Framework.gameCanvas.keyPressed(Emulator.RIGHT);
        Thread.sleep(400);
        Framework.gameCanvas.keyReleased(Emulator.RIGHT);
        assertTrue("the ship moves right", hero.getX() > x + 10);

        Framework.gameCanvas.keyPressed(Emulator.FIRE);
        Thread.sleep(150);
        Framework.gameCanvas.keyReleased(Emulator.FIRE);
        assertTrue("homing missiles", play.bottomLayer.countActive() > 0);
        assertTrue("the wave", play.sideLayer.countActive() > 0);
        Unit shot = shotOfKind(play.topLayer, hero.spriteFrame);
        assertNotNull("a main-gun volley", shot);
        // A shot counts as flying up when vy is negative and 4|vx| < |vy|; for example, vx 2 and
        // vy -10 give 8 < 10.
        assertTrue("main-gun shots fly up", shot.getVelocityY() < 0 && 4 * Math.abs(shot.getVelocityX()) < -shot.getVelocityY());
    }

    @Test
    public void bPickUpsTheWingmanStrikeAndBombs() throws Exception {
        PlayerShip hero = Game.hero;
        int lives = (Integer) Emulator.get(hero, "savedLives");
        // Action 4 adds a life, and the score text becomes "X" and the new count; with 3 lives it
        // reads "X4".
        assertTrue(hero.handleAction(4));
        assertEquals("X" + (lives + 1), new String((char[]) Emulator.get(hero, "scoreChars"), 0, (Integer) Emulator.get(hero, "scoreLength")));
        // Four wingmen are accepted and a fifth is refused.
        for (int i = 0; i < 4; i++)
            assertTrue(hero.handleAction(2));
        assertFalse("a fifth wingman is refused", hero.handleAction(2));

        Emulator.waitFor("the board to scroll", () -> (Boolean) Emulator.get(play, "scrolling"));
        // The strike key is pressed only once the board scrolls; afterwards 3 bombs must be saved
        // and the shield gone.
        Emulator.press(Emulator.SOFT_LEFT);
        assertEquals(3, Emulator.get(hero, "savedBombs"));
        assertNull("the strike drops the shield", hero.shield);

        hero.handleAction(5);
        // Action 5 must put a unit of kind 7 in the top layer.
        Emulator.waitFor("a wingtip bomb", () -> shotOfKind(play.topLayer, 7) != null);
    }

    /** The rules the shots, the radio box and the bars rest on, under the game loop's lock. */
    @Test
    public void bTheShotsTurnAndHitAndTheRadioBoxAndBarsFollowTheirRules() throws Exception {
        PlayerShip hero = Game.hero;
        synchronized (Framework.gameCanvas) {
            // Special mode fires the main gun on every volley, whatever a tap allowed.
            SpritePool gun = (SpritePool) Emulator.get(hero, "effectLayer");
            PlayerShip.setFireHeld(false);
            LateStagesTest.set(hero, "specialActive", true);
            LateStagesTest.set(hero, "fireTimer", 0);
            int shots = gun.countActive();
            // With fire not held and the fire timer at 0, special mode must still add main-gun
            // shots.
            hero.fireMainPattern();
            assertTrue("special mode keeps the main gun firing", gun.countActive() > shots);
            LateStagesTest.set(hero, "specialActive", false);

            // A homing turn keeps the missile's speed and heading length.
            assertEquals(2 << 16, FixedMath.fixedSqrt(4 << 16));
            ShipBase missile = new ShipBase();
            // The velocity (30, 40) has length 50; the stored values are 16.16, so the lengths are
            // divided by 65536 before they are compared.
            missile.setVelocityX(30);
            missile.setVelocityY(40);
            missile.setOrientation(0, -1);
            missile.setTargetX(50);
            missile.setTargetY(-80);
            missile.rotateVelocity();
            assertEquals("the speed", 50.0, Math.hypot(missile.velocity.x, missile.velocity.y) / 65536, 0.05);
            assertEquals("the heading", 0.5, Math.hypot(missile.orientation.x, missile.orientation.y) / 65536, 0.002);

            // A streak that is not ready is skipped, and the shots after it still hit.
            Shooter shooter = new Shooter(play);
            shooter.init((byte) 0, (byte) 0, (byte) 0, play.effectLayer, 100, 100);
            // A pool of two holds a streak in slot 0 and a plain shot in slot 1, both placed at
            // the Shooter; with the pool not ready, hitTest must still reach slot 1.
            SpritePool pool = new SpritePool(2);
            pool.allocateSprite(shooter.getWidth(), shooter.getHeight(), 270, 0, (byte) 0, (byte) 3);
            pool.allocate(shooter.getWidth(), shooter.getHeight(), 270, 0, (byte) 0);
            LateStagesTest.set(pool, "ready", false);
            pool.hitTest(shooter);
            assertTrue("the shot behind the streak hits", pool.get(1).attacking);

            // A trail moving down is hidden once it is below the screen.
            Unit trail = new Unit(true);
            // The trail starts 300 px below the field top and moves down, so one update must hide
            // it.
            trail.reset(5, GameScreen2.field.getTop() + 300, 90, 0, (byte) 0, (byte) 2);
            trail.attacking = true;
            trail.setVelocityY(50);
            trail.update();
            assertFalse("the trail below the screen", trail.visible);

            // A radio message skipped to its end shows its last lines inside the box.
            TextBlock box = new TextBlock();
            // The 60 by 30 box wraps the text into more lines than it can show; skipToEnd must set
            // firstLine to the last page, for example 5 when 8 lines have 3 visible.
            box.width = 60;
            box.height = 30;
            box.text = "BASE: one two three four five six seven eight nine ten eleven twelve";
            box.layout(false);
            box.skipToEnd();
            assertTrue(box.lines.size() > box.visibleLines);
            assertEquals(box.lines.size() - box.visibleLines, box.firstLine);

            // A vertical bar hits the ship on its span while it is lit, as the horizontal one does.
            Sprite bar = new Sprite(play, play.topLayer);
            // The bar is spawned on the ship with its animation's loopCount set to 1; one update
            // must raise timeSinceShot, which is then put back.
            bar.spawn((byte) 14, hero.getX(), hero.getY(), (byte) 0);
            ((Animation) Emulator.get(bar, "owner")).loopCount = 1;
            LateStagesTest.set(hero, "invulnerable", false);
            int hits = (Integer) Emulator.get(hero, "timeSinceShot");
            bar.update();
            assertTrue("the span hits", (Integer) Emulator.get(hero, "timeSinceShot") > hits);
            LateStagesTest.set(hero, "timeSinceShot", hits);
        }
    }

    @Test
    public void cLivesRespawnAndGameOver() throws Exception {
        PlayerShip hero = Game.hero;
        // Each death must take one life, respawn the ship at half the level width (width >> 1) and
        // end its blink before the next death.
        for (int lives = (Integer) Emulator.get(hero, "savedLives"); lives > 0; lives--) {
            final int left = lives - 1;
            hero.triggerDeath();
            Emulator.waitFor("a life to go", () -> (Integer) Emulator.get(hero, "savedLives") == left);
            assertEquals("respawns at the centre", play.player.width >> 1, hero.getX());
            Emulator.waitFor("the respawn blink to end", () -> !hero.isDying());
        }
        hero.triggerDeath();
        // A death with no lives left opens the continue menu, state 9 in phase 3; DOWN and FIRE
        // quit to the menu.
        Emulator.waitFor("the continue menu", () -> state() == 9 && (Integer) Emulator.get(play, "phase") == 3);
        Emulator.press(Emulator.DOWN, Emulator.FIRE);
        Emulator.waitFor("the menu after quitting", () -> Emulator.current() == GameMenu.getInstance());
    }
}
