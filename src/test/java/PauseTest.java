/*
 * Checks the pause menu during a free ride and during a tour round. pause waits for gameState -1,
 * the state the tests treat as riding after the countdown, then opens the menu with the left soft
 * key and expects the first row focused. In this menu the left soft key selects the focused row:
 * resume, sound, end run and, in a tour only, quit the tour.
 */
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import org.junit.FixMethodOrder;
import org.junit.Test;
import org.junit.runners.MethodSorters;

/** The pause menu in a race; each test starts and ends in the main menu. */
@FixMethodOrder(MethodSorters.NAME_ASCENDING)
public class PauseTest {

    static void pause() {
        Emu.await("play", 10000, () -> Emu.game().gameState == -1);
        Emu.key(Emu.SOFT_LEFT);
        assertTrue(Emu.game().paused);
        assertEquals(0, ArcticMenu.focusIndex);
    }

    @Test
    public void aPausesResumesTogglesSoundAndEndsTheRunBehindAConfirmation() {
        Emu.start();
        Emu.startFreeRide();
        // A copy of table 2 taken before the run, so the end of the test can show that a score of
        // 0 left fifth place unchanged.
        int[] table = (int[]) ArcticController.highScores[2].clone();
        pause();
        long y = Emu.player().worldY;
        // 200 ms covers many frames, so an unchanged worldY shows the paused game does not move
        // the boarder.
        Emu.sleep(200);
        assertEquals("a paused boarder stays", y, Emu.player().worldY);
        Emu.keys(Emu.DOWN, Emu.SOFT_LEFT);
        assertFalse(ArcticController.soundOn);
        Emu.await("the sound-off item", 2000, () -> ArcticMenu.pendingIds != null && ArcticMenu.pendingIds[1] == 50);
        Emu.keys(Emu.SOFT_LEFT);
        assertTrue(ArcticController.soundOn);
        Emu.keys(Emu.UP, Emu.SOFT_LEFT);
        assertFalse(Emu.game().paused);
        Emu.await("riding again", 2000, () -> Emu.player().worldY > y);

        Emu.key(Emu.SOFT_LEFT);
        // Outside a tour there are only three rows, and the third DOWN stays on row 2 instead of
        // wrapping.
        Emu.keys(Emu.DOWN, Emu.DOWN, Emu.DOWN);
        assertEquals("no tour item outside a tour", 2, ArcticMenu.focusIndex);
        Emu.key(Emu.SOFT_LEFT);
        assertTrue(ArcticController.confirmShown);
        // The right soft key cancels the confirmation and leaves the game paused.
        Emu.key(Emu.SOFT_RIGHT);
        assertFalse(ArcticController.confirmShown);
        assertTrue(Emu.game().paused);
        // Ending the run takes the second SOFT_LEFT to accept the confirmation and leads to the
        // high-score table, screen 19.
        Emu.keys(Emu.DOWN, Emu.DOWN, Emu.SOFT_LEFT, Emu.SOFT_LEFT);
        Emu.awaitScreen(19);
        assertEquals("a score of 0 takes no place", table[4], ArcticController.highScores[2][4]);
        Emu.back(1);
    }

    @Test
    public void bQuitsATourBehindAConfirmation() {
        TourTest.enterTourIntro(0);
        TourTest.enterHub();
        Emu.keys(Emu.FIRE);
        Emu.awaitScreen(5);
        Emu.keys(Emu.FIRE);
        Emu.awaitRace();
        pause();
        // In a tour the fourth row quits, and accepting it goes straight to the main menu without
        // counting the round.
        Emu.keys(Emu.DOWN, Emu.DOWN, Emu.DOWN, Emu.SOFT_LEFT);
        assertTrue(ArcticController.confirmShown);
        Emu.key(Emu.SOFT_LEFT);
        Emu.awaitScreen(1);
        assertFalse(ArcticController.inRound);
        assertEquals("the round is not counted", 0, ArcticController.roundCount);
    }
}
