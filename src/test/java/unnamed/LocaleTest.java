/*
 * Traces Strings.format: %n inserts argument n, %% gives one %, an index past the arguments
 * inserts nothing, and a trailing % is dropped.
 */
package unnamed;

import static org.junit.Assert.*;

import org.junit.Test;

/** How Strings fills in its arguments. */
public class LocaleTest {
    @Test
    public void formatInsertsArgumentsByDigitAndDropsWhatItCannotRead() {
        String[] args = {"3", "5"};
        assertEquals("3 of 5", Strings.format("%0 of %1", args));
        assertEquals("100%", Strings.format("100%%", args));
        assertEquals("x  y", Strings.format("x %2 y", args));
        assertEquals("50", Strings.format("50%", args));
    }
}
