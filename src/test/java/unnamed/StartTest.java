package unnamed;

import static org.junit.Assert.*;

import javax.microedition.lcdui.Image;

import org.junit.Test;

import vallevel.Framework;

public class StartTest {
    @Test
    public void startsOnTheLanguagePickerTurnedOnThePortraitCanvas() throws Exception {
        Emulator.start();
        assertSame(GameFlow.getInstance(), Emulator.current());
        assertEquals(-1, Emulator.get(GameFlow.getInstance(), "state"));
        Image image = Emulator.paint();
        assertEquals(240, image.getWidth());
        assertEquals(320, image.getHeight());
    }
}
