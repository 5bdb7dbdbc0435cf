/*
 * Drives the emulator through a tour with key presses and screen numbers, and checks the static
 * ArcticController and ArcticMenu state each step leaves behind. The helpers chain together:
 * enterTourIntro goes from the main menu to a tour's intro (screen 9), enterHub goes on to the hub
 * (screen 6), pickItem chooses an item there, and quitTour returns to the main menu (screen 1).
 * Tests run in name order. The controller's fields are static and carry over from test to test, so
 * test b resets the unlockLevel it raises.
 */
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotEquals;
import static org.junit.Assert.assertTrue;

import org.junit.FixMethodOrder;
import org.junit.Test;
import org.junit.runners.MethodSorters;

/** Each test starts and ends in the main menu. */
@FixMethodOrder(MethodSorters.NAME_ASCENDING)
public class TourTest {
    /**
     * The rider's name as it must appear in assignedNames at the rider's rank.
     */
    static final String ME = "M Holm";

    /** From the main menu to the intro of the tour in row `tour`, with rider 1. */
    static void enterTourIntro(int tour) {
        Emu.start();
        Emu.keys(Emu.FIRE);
        Emu.awaitScreen(4);
        Emu.keys(Emu.FIRE);
        Emu.awaitScreen(3);
        // Each RIGHT moves one tour row along, so tour 0 stays on the first row.
        for (int i = 0; i < tour; i++) {
            Emu.key(Emu.RIGHT);
        }
        Emu.keys(Emu.FIRE);
        Emu.awaitScreen(9);
    }

    static void enterHub() {
        Emu.keys(Emu.FIRE);
        Emu.awaitScreen(6);
        // Reaching screen 6 does not show that the hub's list is filled, so this waits up to two
        // seconds for pendingIds.
        Emu.await("the hub's list", 2000, () -> ArcticMenu.pendingIds != null);
    }

    /** From the hub, an item of the group at `entry` picked after the six-second hold. */
    static void pickItem(int entry) {
        for (int i = 0; i < entry; i++) {
            Emu.key(Emu.DOWN);
        }
        Emu.keys(Emu.FIRE);
        // Eight seconds leaves room for the six-second hold before screen 8 shows the pick.
        Emu.await("the pick", 8000, () -> Emu.screen() == 8);
    }

    static void quitTour() {
        Emu.back(21);
        Emu.keys(Emu.FIRE);
        Emu.awaitScreen(1);
        assertFalse(ArcticController.inRound);
    }

    @Test
    public void aPlaysARoundFromTheHubToTheRivalsLeaderboard() {
        enterTourIntro(0);
        enterHub();
        assertTrue(ArcticController.inRound);
        assertEquals(2, ArcticController.currentSlot);
        assertEquals(67, ArcticMenu.pendingIds[0]);
        Emu.keys(Emu.FIRE);
        Emu.awaitScreen(5);
        Emu.keys(Emu.FIRE);
        Emu.awaitRace();
        Emu.await("play", 10000, () -> Emu.game().gameState == -1);
        // The clock is read just after play begins and must be less than five seconds below the
        // limit; a limit of 90 needs a reading above 85.
        assertTrue("the clock counts down from the round's limit",
                Emu.game().secondsLeft > ArcticController.timeLimits[2][0] - 5);
        Emu.await("the finish", 120000, () -> Emu.game().gameState == 2);
        // The boarder's score is read at the finish, before the results screen, so it can be
        // compared with what the controller recorded.
        int score = Emu.player().score;
        Emu.awaitScreen(10);
        assertEquals(1, ArcticController.roundCount);
        assertEquals(score, ArcticController.lastScores[0]);
        Emu.keys(Emu.FIRE);
        Emu.awaitScreen(11);
        // A rank under 3 is a place on the three-row leaderboard, where the rider's name and score
        // must sit.
        assertTrue(ArcticController.bestRank < 3);
        assertEquals(ME, ArcticController.assignedNames[ArcticController.bestRank]);
        assertEquals(score, ArcticController.thresholdScores[ArcticController.bestRank]);
        Emu.keys(Emu.FIRE);
        Emu.awaitScreen(6);
        quitTour();
    }

    @Test
    public void bItemsChangeTheRidersStarsOnlyWithinZeroToFiveAndCountAsARound() {
        // The second tour row needs unlock level 1; the field goes back to 0 at the end because it
        // is static.
        ArcticController.unlockLevel = 1;
        enterTourIntro(1);
        enterHub();
        assertEquals(22, ArcticMenu.pendingIds[0]);
        pickItem(2);
        ArcticMenu m = ArcticMenu.instance;
        // The pick is random; take the tuning group's mixed entry: balance +1, style +1, speed -1.
        m.itemIndex = 5;
        assertEquals("A new stance feels good.", m.itemTexts[2][5]);
        byte[] stars = ArcticController.riderStats[1];
        // Edge values make the limits show: style +1 on 5 stays 5, speed -1 on 5 gives 4, and
        // balance +1 on 0 gives 1.
        stars[0] = 5;
        stars[1] = 5;
        stars[2] = 0;
        Emu.keys(Emu.FIRE);
        Emu.awaitScreen(7);
        assertEquals("style stays at 5", 5, stars[0]);
        assertEquals("speed drops to 4", 4, stars[1]);
        assertEquals("balance rises to 1", 1, stars[2]);
        assertEquals(0, m.pendingChanges[0]);
        Emu.keys(Emu.FIRE);
        // Confirming the item's result already counts the round, before the hub returns.
        assertEquals(1, ArcticController.roundCount);
        Emu.awaitScreen(6);
        quitTour();
        ArcticController.unlockLevel = 0;
    }

    @Test
    public void cRivalsAreRankedByScoreUnderDistinctNames() {
        Emu.start();
        // The state that recordScore reads is set by hand, with no race played; bestRank 20 shows
        // whether recordScore writes a new rank.
        ArcticController.currentMode = 1;
        ArcticController.currentSlot = 2;
        ArcticController.currentLevel = 0;
        ArcticController.phase = 0;
        ArcticController.roundCount = 1;
        ArcticController.thresholdScores = new int[3];
        ArcticController.assignedNames = new String[3];
        ArcticController.bestRank = 20;
        ArcticController.recordScore(100000);
        assertEquals(0, ArcticController.bestRank);
        assertEquals(ME, ArcticController.assignedNames[0]);
        assertEquals(100000, ArcticController.thresholdScores[0]);
        assertTrue(ArcticController.thresholdScores[1] >= ArcticController.thresholdScores[2]);
        assertTrue("the third rival scores at least the course's floor", ArcticController.thresholdScores[2] >= 40000);
        for (int i = 0; i < 3; i++) {
            for (int j = i + 1; j < 3; j++) {
                assertNotEquals(ArcticController.assignedNames[i], ArcticController.assignedNames[j]);
            }
        }
        // A rider who beats no rival is placed below them, from 5 on.
        ArcticController.thresholdScores = new int[3];
        ArcticController.assignedNames = new String[3];
        ArcticController.bestRank = 20;
        ArcticController.recordScore(10);
        assertTrue(ArcticController.bestRank >= 5 && ArcticController.bestRank < 25);
        for (int i = 0; i < 3; i++) {
            assertNotEquals(ME, ArcticController.assignedNames[i]);
        }
    }

    @Test
    public void dTheFifthRoundEndsTheTourAndATopThreePlaceUnlocksTheNext() {
        enterTourIntro(0);
        // Four rounds are played, the last raced, and the rider holds second place.
        ArcticController.roundCount = 4;
        ArcticController.difficultyLevel = 1;
        ArcticController.bestRank = 1;
        enterHub();
        assertEquals(25, ArcticMenu.pendingIds[0]);
        pickItem(1);
        Emu.keys(Emu.FIRE);
        Emu.awaitScreen(7);
        Emu.keys(Emu.FIRE);
        Emu.awaitScreen(11);
        // The fifth round ends the tour, and screens 12 and 22 follow the leaderboard.
        assertEquals(5, ArcticController.roundCount);
        Emu.keys(Emu.FIRE);
        Emu.awaitScreen(12);
        Emu.keys(Emu.FIRE);
        Emu.awaitScreen(22);
        assertEquals(1, ArcticController.phase);
        assertEquals(1, ArcticController.unlockLevel);
        assertEquals(1, ArcticController.currentLevel);
        // The second board flag is still 0 on screen 22 and is set only by the time the tour menu
        // shows.
        assertEquals(0, ArcticController.playerFlags[1]);
        Emu.await("the tour menu", 8000, () -> Emu.screen() == 3);
        assertEquals("the rider's second board", 1, ArcticController.playerFlags[1]);
        Emu.back(4, 1);
    }
}
