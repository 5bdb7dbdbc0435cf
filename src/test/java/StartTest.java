/*
 * Starts the emulator once and checks what the start leaves behind: at least three seconds pass
 * before start returns, there are 96 non-null message strings, the fonts are loaded, and the main
 * menu has seven entries whose message ids point at non-empty strings. Focus then moves down one
 * entry for each DOWN.
 */
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;

import org.junit.Test;

public class StartTest {

    @Test
    public void showsTheSplashThenTheMainMenuWithItsSevenEntries() {
        long started = System.currentTimeMillis();
        Emu.start();
        assertTrue("the splash stays three seconds", System.currentTimeMillis() - started >= 3000);
        assertEquals(96, ArcticController.messages.length);
        for (int i = 0; i < ArcticController.messages.length; i++) {
            assertNotNull("string " + i, ArcticController.messages[i]);
        }
        assertTrue(Text.fontsLoaded);
        byte[] entries = ArcticMenu.pendingIds;
        assertEquals(7, entries.length);
        for (int i = 0; i < entries.length; i++) {
            assertTrue(ArcticController.messages[entries[i]].length() > 0);
        }
        for (int i = 1; i < 7; i++) {
            Emu.key(Emu.DOWN);
            assertEquals(i, ArcticMenu.focusIndex);
        }
        // DOWN on the last entry keeps focus at 6, and two UPs from there give 4.
        Emu.key(Emu.DOWN);
        assertEquals(6, ArcticMenu.focusIndex);
        Emu.keys(Emu.UP, Emu.UP);
        assertEquals(4, ArcticMenu.focusIndex);
    }
}
