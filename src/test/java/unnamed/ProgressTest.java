/*
 * Checks that progress (stage, medal tier, cubits, fire mode) goes into record store 167 and is
 * read back by SaveManager.loadState. The helpers set the progress and assert it together, with
 * the medal stored at index stage - 1. The memory is changed before each load, so a passing check
 * can only come from the stored record.
 */
package unnamed;

import static org.junit.Assert.*;

import javax.microedition.rms.RecordStore;

import org.junit.Test;

import vallevel.Framework;

public class ProgressTest {
    private static void setProgress(int stage, int medal, int cubits, boolean autoFire) {
        PlayerShip.stage = stage;
        PlayerShip.levelCounter = stage;
        PlayerShip.stageTiers[stage - 1] = medal;
        PlayerShip.hits = cubits;
        PlayerShip.setFireHeld(autoFire);
    }

    private static void assertProgress(int stage, int medal, int cubits, boolean autoFire) {
        assertEquals(stage, PlayerShip.stage);
        assertEquals(stage, PlayerShip.levelCounter);
        assertEquals(medal, PlayerShip.stageTiers[stage - 1]);
        assertEquals(cubits, PlayerShip.hits);
        assertEquals(autoFire, PlayerShip.isFireHeld());
    }

    @Test
    public void progressSavedWhenTheAppClosesIsRestoredByTheNextStart() throws Exception {
        Emulator.start();
        setProgress(9, 2, 345, true);
        // destroyApp must save the progress; it is then cleared in memory, so the values checked
        // after loadState come from the record.
        Framework.instance.destroyApp(true);
        setProgress(9, 0, 0, false);
        PlayerShip.stage = PlayerShip.levelCounter = 1;
        SaveManager.loadState();
        assertProgress(9, 2, 345, true);
    }

    @Test
    public void aShortRecordFillsWhatItHoldsAndAMissingOneKeepsMemory() throws Exception {
        Emulator.start();
        setProgress(4, 3, 12, false);
        // fire mode, difficulty, cubits: the first 9 bytes of the record
        ResourceLoader.writeRecord(167, new byte[] {1, 0, 0, 0, 0, 0, 0, 0, 99}, null);
        SaveManager.loadState();
        assertProgress(4, 3, 99, true);

        // Record store "167" backs resource 167; once it is deleted, loadState must leave the
        // memory values unchanged.
        RecordStore.deleteRecordStore("167");
        assertNull(ResourceLoader.readResourceBytes(167));
        setProgress(4, 1, 7, false);
        SaveManager.loadState();
        assertProgress(4, 1, 7, false);
    }
}
