/*
 * Checks the game's data against the loaders that read it: each locale's string table, the sound
 * resources, every sprite group and stage, the mid-boss frames against their hit boxes, and the
 * image ids written in the main sources. Each test starts the shared emulator and reads private
 * fields through Emulator.get. Sprite groups and stages load a little per call, so the tests poll
 * them with a step limit. assertPicture is the common check: it loads an image and then looks for
 * its id in Graphics2's image table.
 */
package unnamed;

import static org.junit.Assert.*;

import java.io.File;
import java.nio.file.Files;
import java.util.Hashtable;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import org.junit.Test;

/** The game data read back through the game's own loaders. */
public class DataTest {
    @Test
    public void everyLanguageHasTheStringsTheCodeReads() throws Exception {
        Emulator.start();
        for (String locale : new String[] {"en", "es", "ptbr"}) {
            // getString(0) runs right after the locale switch so that the private cache field read
            // next holds this locale's table.
            ResourceLoader.setLocale(locale);
            Strings.getString(0);
            assertTrue(locale, ((String[]) Emulator.get(Strings.class, "cache")).length >= 327);
            // GameFlow splits the intro hint 244 after 16 chars; PageSelectScreen and SaveSlotsScreen show
            // the stage names 257-268 in a narrow box.
            assertTrue(locale, Strings.getString(244).length() >= 16);
            for (int i = 257; i <= 268; i++)
                assertTrue(locale + " " + i, Strings.getString(i).length() <= 23);
        }
        // Restores English so that tests run later in the same JVM read English strings.
        ResourceLoader.setLocale("en");
    }

    @Test
    public void everySoundIdHasAResource() throws Exception {
        Emulator.start();
        // A sound id picks a slot in snd, and that slot indexes sndResIndex to give the resource
        // number; id 0 reads resources[slots[0]].
        short[] slots = (short[]) Emulator.get(SoundManager.class, "snd");
        int[] resources = (int[]) Emulator.get(SoundManager.class, "sndResIndex");
        for (int id = 0; id <= 6; id++)
            assertNotNull("sound " + id, ResourceLoader.readResourceBytes(resources[slots[id]]));
    }

    @Test
    public void everySpriteGroupAndStageLoadsWithItsPictures() throws Exception {
        Emulator.start();
        SpriteBank bank = Game.spriteBank;
        SpriteEntry[] entries = (SpriteEntry[]) Emulator.get(bank, "PS");
        int[] masks = (int[]) Emulator.get(bank, "PF");
        for (int bit = 0; bit < 23; bit++) {
            // loadGroups returns false until the group is ready, so it is called again on each
            // step; 1 << bit asks for one group at a time, bits 0 to 22, and the test fails after
            // 100 steps.
            for (int step = 0; !bank.loadGroups(1 << bit); step++)
                assertTrue("mask " + (1 << bit), step < 100);
            // Only slots whose PF mask has the current bit are checked, because only their group
            // has just been loaded; each frame is a run of triples whose first value is an image
            // id.
            for (int slot = 0; slot < masks.length; slot++)
                if ((masks[slot] & 1 << bit) != 0)
                    for (short[] parts : entries[slot].frames)
                        for (int i = 0; i < parts.length; i += 3)
                            assertPicture("slot " + slot, parts[i]);
        }
        GameScreen2 screen = (GameScreen2) GameScreen2.getInstance();
        // Each of stages 1 to 24 loads in steps through loadNext until it returns true, with at
        // most 1000 steps; a finished load must give a start x of zero or more.
        for (int stage = 1; stage <= 24; stage++) {
            Level level = new Level(screen, stage);
            for (int step = 0; !level.loadNext(); step++)
                assertTrue("stage " + stage, step < 1000);
            assertTrue("stage " + stage, level.startX >= 0);
        }
    }

    /** Each mid-boss is drawn over the box that its shots hit (SpritePool.hitTest). */
    @Test
    public void everyMidBossIsDrawnOverItsHitBox() throws Exception {
        Emulator.start();
        SpriteEntry[] entries = (SpriteEntry[]) Emulator.get(Game.spriteBank, "PS");
        // One row per kind 20, 21 and 22: the first and last sprite slot of its frames, and the
        // group mask that loads them.
        int[][] slots = {{23, 30, 32}, {70, 74, 16384}, {75, 79, 32768}};
        for (int kind = 20; kind <= 22; kind++) {
            int[] group = slots[kind - 20];
            Emulator.waitFor("the sprite group", () -> Game.spriteBank.loadGroups(group[2]));
            Boss3 boss = new Boss3((GameScreen2) GameScreen2.getInstance(), null);
            boss.init((byte) kind, 100, 100, (byte) 0, (byte) 2, (byte) 0);
            // the box's centre from where Boss3.draw puts the frames: kind 20 at its position,
            // the others 15 px higher
            int cx = boss.getWidth() - 100, cy = boss.getHeight() - 100 + (kind == 20 ? 0 : 15);
            // A frame passes when any one of its parts overlaps the box; the assertion runs once
            // per frame of every slot in the row.
            for (int slot = group[0]; slot <= group[1]; slot++)
                for (short[] parts : entries[slot].frames) {
                    boolean hit = false;
                    for (int i = 0; i < parts.length; i += 3) {
                        int x = parts[i + 1], y = parts[i + 2];
                        // The box spans cx ± topMargin across and cy ± bottomMargin down, and a
                        // part spans [x, x + width) by [y, y + height); for example, with cx 0,
                        // topMargin 10, x 5 and width 20, 5 <= 10 and -10 < 25, so the two overlap
                        // across.
                        hit |= x <= cx + boss.topMargin && cx - boss.topMargin < x + Graphics2.getImageWidth(parts[i])
                            && y <= cy + boss.bottomMargin && cy - boss.bottomMargin < y + Graphics2.getImageHeight(parts[i]);
                    }
                    assertTrue("kind " + kind + ", slot " + slot, hit);
                }
        }
    }

    /** Image ids the code names: literal arguments and assignments, and its id tables. */
    @Test
    public void everyImageIdTheCodeNamesHasAPicture() throws Exception {
        Emulator.start();
        Pattern literal = Pattern.compile("(?:(?:loadImage|drawImage|getImageWidth|getImageHeight)\\(|(?:imageId|iconId)\\s*=)\\s*(\\d+)");
        // Table entries are split on commas, and entries that start with "-" are skipped.
        Pattern table = Pattern.compile("(?:spriteIds[ACD]|spriteSequence|iconIds|phaseImages|bombSprites|[bB]annerIds)\\s*(?:\\[\\])?\\s*=\\s*\\{([^}]*)\\}");
        int count = 0;
        // The path is relative, so the test must run from the project root.
        for (File file : new File("src/main/java/unnamed").listFiles()) {
            String source = new String(Files.readAllBytes(file.toPath()), "UTF-8");
            for (Matcher m = literal.matcher(source); m.find(); count++)
                assertPicture(file.getName(), Integer.parseInt(m.group(1)));
            for (Matcher m = table.matcher(source); m.find(); )
                for (String id : m.group(1).trim().split("\\s*,\\s*"))
                    if (!id.startsWith("-"))
                        assertPicture(file.getName(), Integer.parseInt(id));
        }
        // Only literal matches are counted; a floor of 100 makes the test fail if the scan stops
        // finding ids, instead of passing with nothing checked.
        assertTrue(count > 100);
    }

    /** Graphics2 keeps an image only once it is read from a real PNG, /i/<id>.png. */
    static void assertPicture(String where, int id) throws Exception {
        // The id is boxed to an Integer for the containsKey lookup in the Hashtable.
        Graphics2.loadImage(id);
        assertTrue(where + ": image " + id, ((Hashtable<?, ?>) Emulator.get(Graphics2.class, "images")).containsKey(id));
    }
}
