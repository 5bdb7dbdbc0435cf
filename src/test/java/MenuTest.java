/*
 * Walks the main menu's entries with emulator keys and checks the menu's static state after each
 * step. open presses DOWN once for each row below the top one, then FIRE, and waits for the
 * expected screen. Each test goes back to screen 1 with the right soft key so the next one starts
 * there. The tests run in name order, so the exit test, which ends the MIDlet, runs last.
 */
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import org.junit.FixMethodOrder;
import org.microemu.MIDletBridge;
import org.junit.Test;
import org.junit.runners.MethodSorters;

/** The main menu's screens; each test starts and ends in the main menu. */
@FixMethodOrder(MethodSorters.NAME_ASCENDING)
public class MenuTest {

    /**
     * For example, open(2, 19) presses DOWN twice and expects screen 19, the high-score tables.
     */
    static void open(int entry, int screen) {
        Emu.start();
        for (int i = 0; i < entry; i++) {
            Emu.key(Emu.DOWN);
        }
        Emu.keys(Emu.FIRE);
        Emu.awaitScreen(screen);
    }

    @Test
    public void aHighScoreTablesSwitchWithLeftAndRight() {
        open(2, 19);
        assertEquals(0, ArcticMenu.selectedRow);
        // selectedRow wraps over three tables: two more RIGHT presses from 1 give 0, and LEFT from
        // 0 gives 2.
        Emu.key(Emu.RIGHT);
        assertEquals(1, ArcticMenu.selectedRow);
        Emu.keys(Emu.RIGHT, Emu.RIGHT);
        assertEquals(0, ArcticMenu.selectedRow);
        Emu.key(Emu.LEFT);
        assertEquals(2, ArcticMenu.selectedRow);
        Emu.back(1);
    }

    @Test
    public void bTheSoundMenuTurnsSoundOffAndOnWithItsLabel() {
        open(3, 16);
        Emu.await("the list", 2000, () -> ArcticMenu.pendingIds != null);
        assertTrue(ArcticController.soundOn);
        // 49 and 50 are the ids of the on and off labels. The list is rebuilt after each toggle,
        // so the test waits for pendingIds instead of reading it at once.
        assertEquals(49, ArcticMenu.pendingIds[0]);
        Emu.keys(Emu.FIRE);
        assertFalse(ArcticController.soundOn);
        Emu.await("the off label", 2000, () -> ArcticMenu.pendingIds != null && ArcticMenu.pendingIds[0] == 50);
        Emu.keys(Emu.FIRE);
        assertTrue(ArcticController.soundOn);
        Emu.await("the on label", 2000, () -> ArcticMenu.pendingIds != null && ArcticMenu.pendingIds[0] == 49);
        // The second and third rows lead to screens 18 and 25, and one back from each returns to
        // the sound menu.
        Emu.keys(Emu.DOWN, Emu.FIRE);
        Emu.awaitScreen(18);
        Emu.back(16);
        Emu.keys(Emu.DOWN, Emu.DOWN, Emu.FIRE);
        Emu.awaitScreen(25);
        Emu.back(16, 1);
    }

    @Test
    public void cHelpPagesScrollWhenLongerThanAPage() {
        open(4, 13);
        int[] pages = {15, 14, 24};
        boolean scrolled = false;
        for (int i = 0; i < pages.length; i++) {
            Emu.await("the list", 2000, () -> ArcticMenu.pendingIds != null);
            // Page i is the i-th row of the help list, reached with i DOWN presses; the sleep
            // after the page opens lets its scroll limits be set before they are read.
            for (int j = 0; j < i; j++) {
                Emu.key(Emu.DOWN);
            }
            Emu.keys(Emu.FIRE);
            Emu.awaitScreen(pages[i]);
            Emu.sleep(100);
            // A page longer than the screen scrolls by a whole visibleRows per DOWN and back to 0
            // on UP, while a shorter page stays at offset 0.
            if (ArcticMenu.scrollMax > 0) {
                Emu.key(Emu.DOWN);
                assertEquals(ArcticMenu.visibleRows, ArcticMenu.scrollOffset);
                Emu.key(Emu.UP);
                assertEquals(0, ArcticMenu.scrollOffset);
                scrolled = true;
            } else {
                Emu.key(Emu.DOWN);
                assertEquals(0, ArcticMenu.scrollOffset);
            }
            Emu.back(13);
        }
        assertTrue("one page is longer than the screen", scrolled);
        Emu.back(1);
    }

    @Test
    public void dTheExitConfirmationGoesBackOrEndsTheMidlet() {
        open(6, 17);
        Emu.back(1);
        open(6, 17);
        // The event thread ends with the MIDlet, so this key is not waited for.
        MIDletBridge.getMIDletAccess().getDisplayAccess().keyPressed(Emu.FIRE);
        // The wait checks the bridge's current MIDlet, because no event thread is left to sync
        // with.
        Emu.await("the end", 5000, () -> !(MIDletBridge.getCurrentMIDlet() instanceof Midlet6600));
    }
}
