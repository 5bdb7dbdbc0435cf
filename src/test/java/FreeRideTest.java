/*
 * Rides a free ride from the main menu to its finish and checks the countdown, the time bonus, the
 * score's place in high-score table 2 and the name entered for it.
 */
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import org.junit.Test;

public class FreeRideTest {

    @Test
    public void ridesACourseFromTheCountdownToTheHighScoreTable() {
        Emu.start();
        Emu.startFreeRide();
        assertEquals(2, ArcticController.currentSlot);
        StringBuffer counted = new StringBuffer();
        // Each countdown digit is kept once, when it differs from the last one kept; polling every
        // 5 ms can miss a short-lived 0, which is why a count ending in 321 also passes.
        while (Emu.game().gameState == 1) {
            String n = "" + Emu.game().countdown;
            if (counted.length() == 0 || counted.charAt(counted.length() - 1) != n.charAt(0)) {
                counted.append(n);
            }
            Emu.sleep(5);
        }
        assertTrue(counted.toString(), counted.toString().endsWith("3210") || counted.toString().endsWith("321"));
        Emu.await("the finish", 120000, () -> Emu.game().gameState == 2);
        Boarder b = Emu.player();
        assertTrue("a time bonus", b.timeBonus > 0);
        // The table entry must equal the run's score plus its time bonus, read once the finish is
        // reached.
        int score = b.score + b.timeBonus;
        Emu.awaitScreen(20);
        byte rank = ArcticController.lastRank;
        assertEquals(score, ArcticController.highScores[2][rank]);
        // These FIRE and RIGHT presses produce the name ABC, and they end on the high-score table
        // with table 2 selected.
        Emu.keys(Emu.FIRE, Emu.RIGHT, Emu.FIRE, Emu.RIGHT, Emu.FIRE);
        Emu.awaitScreen(19);
        assertEquals("ABC", ArcticController.highNames[2][rank]);
        assertEquals(2, ArcticMenu.selectedRow);
    }
}
