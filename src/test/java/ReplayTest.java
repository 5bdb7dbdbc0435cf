/*
 * Tests photo and video replays, ghosts and the three-entry rings that hold them, all through
 * static state in ArcticController. The class setup rides until one photo slot and one video
 * record are filled, so the replay list then has two rows. The tests run in name order: c rewrites
 * high-score table 2 and leaves a saved ghost for that course, and d pushes extra photos and
 * records two videos. Each replay starts from the replays screen, plays as a race and is left with
 * the right soft key back to the main menu.
 */
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotEquals;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;

import org.junit.BeforeClass;
import org.junit.FixMethodOrder;
import org.junit.Test;
import org.junit.runners.MethodSorters;

/** Each test starts and ends in the main menu. */
@FixMethodOrder(MethodSorters.NAME_ASCENDING)
public class ReplayTest {

    /** A free ride through the course's first photo and video pickups, ended from the pause menu. */
    @BeforeClass
    public static void rideThroughThePickups() {
        Emu.start();
        Emu.startFreeRide();
        // The wait needs both counts to be exactly 1, so it relies on this ride filling the first
        // photo slot and the first video record.
        Emu.await("a photo and a video", 90000, () -> ArcticController.slotCount == 1 && ArcticController.recordCount == 1);
        Emu.endRun();
    }

    static void openReplays() {
        MenuTest.open(5, 28);
        Emu.await("the list", 2000, () -> ArcticMenu.pendingIds != null);
    }

    @Test
    public void aPhotoIsReplayedWhereItWasTaken() {
        openReplays();
        // One row for the photo and one for the video.
        assertEquals(2, ArcticMenu.pendingIds.length);
        Emu.keys(Emu.FIRE);
        Emu.awaitScreen(26);
        Emu.keys(Emu.FIRE);
        Emu.awaitRace();
        ArcticGame g = Emu.game();
        assertTrue(g.routeMode);
        assertFalse(g.routeBlink);
        // The photo replays on its own course and puts the boarder where the photo was taken:
        // slotLines gives worldY and slotScore gives worldX.
        assertEquals(ArcticController.slotMode[0], g.levelIndex);
        Emu.await("the route", 2000, () -> Emu.player().worldY == ArcticController.slotLines[0]);
        assertEquals(ArcticController.slotScore[0], Emu.player().worldX);
        assertEquals(ArcticController.messages[54], ArcticGame.message[0]);
        Emu.back(26, 28, 1);
    }

    @Test
    public void bAVideoIsReplayedStepByStepAndRestartsOnTheLeftKey() {
        openReplays();
        Emu.keys(Emu.DOWN, Emu.FIRE);
        Emu.awaitScreen(29);
        Emu.keys(Emu.FIRE);
        Emu.awaitRace();
        ArcticGame g = Emu.game();
        assertTrue(g.routeBlink);
        short[] xs = ArcticController.recordScores[0];
        short[] ys = ArcticController.recordLines[0];
        // The video has 50 steps, so the last index is 49, where the boarder must stand on the
        // last recorded point.
        Emu.await("the last step", 3000, () -> Emu.game().routeStep == xs.length - 1);
        assertEquals(xs[49], Emu.player().worldX);
        assertEquals(ys[49], Emu.player().worldY);
        assertTrue("the boarder moved down the course", ys[49] > ys[0]);
        // The left soft key restarts the video, so the step falls back near its start.
        Emu.key(Emu.SOFT_LEFT);
        assertTrue(g.routeStep < 10);
        Emu.back(29, 28, 1);
    }

    @Test
    public void cATopScoreKeepsTheRunAsAGhostToRaceAgainst() {
        // Writes the scores 5, 4, 3, 2, 1 straight into table 2, so any run scoring more than 5
        // ranks first and keeps its frames as a ghost.
        int[] table = ArcticController.highScores[2];
        for (int i = 0; i < table.length; i++) {
            table[i] = 5 - i;
        }
        Emu.startFreeRide();
        Emu.await("the end", 120000, () -> Emu.screen() == 20);
        assertEquals(0, ArcticController.lastRank);
        assertTrue(ArcticController.frameSaved[2]);
        Emu.keys(Emu.FIRE, Emu.FIRE, Emu.FIRE);
        Emu.awaitScreen(19);
        Emu.back(1);

        // DOWN and FIRE choose free ride, and the further FIREs pass course, rider and board to
        // reach screen 23; there the second row, message 83, chooses the ghost.
        Emu.keys(Emu.DOWN, Emu.FIRE, Emu.FIRE, Emu.FIRE, Emu.FIRE);
        Emu.awaitScreen(23);
        Emu.await("the ghost rows", 2000, () -> ArcticMenu.pendingIds != null);
        assertEquals(83, ArcticMenu.pendingIds[1]);
        Emu.keys(Emu.DOWN, Emu.FIRE);
        Emu.awaitRace();
        // assertSame shows that the ghost plays the saved frame arrays themselves.
        assertSame(ArcticController.frameXs[2], ArcticController.ghostX);
        Sprite6600 ghost = (Sprite6600) Emu.game().ghost;
        Emu.await("the ghost drawn", 8000, () -> Emu.game().gameState == -1 && ghost.lastFrame != -1);
        Emu.await("a second of the race", 10000, () -> ArcticController.frameIndex > 100);
        // The player and the ghost both ride hands-off, so at the same frame index worldX - worldY
        // stays within 40 of the ghost's.
        int k = ArcticController.frameIndex;
        assertTrue("the ghost moves down the course", ArcticController.ghostY[k] > ArcticController.ghostY[1] + 100);
        assertEquals("the same hands-off line", Emu.player().worldX - Emu.player().worldY,
                ArcticController.ghostX[k] - ArcticController.ghostY[k], 40);
        Emu.endRun();
    }

    @Test
    public void dPhotosAndVideosKeepTheLatestThreeAndAVideoStopsAtFiftySteps() {
        // pushSlot fills a ring of three. After four pushes from slot s the count is (s+4)%3, and
        // the fourth photo, 103, lands on slot s again; for example, s = 1 gives count 2, with 103
        // in slot 1 and 101 in slot 2.
        int slot = ArcticController.slotCount;
        for (int i = 0; i < 4; i++) {
            ArcticController.pushSlot((short) (100 + i), (short) 200, (short) 0, (byte) 0, (byte) 2, new String[]{"p" + i});
        }
        assertEquals((slot + 4) % 3, ArcticController.slotCount);
        assertEquals("the fourth photo replaces the first", 103, ArcticController.slotScore[slot]);
        assertEquals(101, ArcticController.slotScore[(slot + 1) % 3]);

        Emu.startFreeRide();
        Emu.await("play", 10000, () -> Emu.game().gameState == -1);
        ArcticGame g = Emu.game();
        for (int i = 0; i < 2; i++) {
            int record = ArcticController.recordCount;
            // startRecording runs on the event thread between frames. Each of the two videos must
            // advance recordCount by one modulo 3 and hold 50 steps, each 1 to 9 px further down
            // than the one before.
            Emu.onEventThread(() -> g.startRecording());
            Emu.await("the video's end", 5000, () -> !g.recording);
            assertEquals((record + 1) % 3, ArcticController.recordCount);
            short[] ys = ArcticController.recordLines[record];
            assertEquals(50, ys.length);
            for (int step = 1; step < ys.length; step++) {
                int down = ys[step] - ys[step - 1];
                assertTrue("step " + step + " of video " + i + " moves " + down, down > 0 && down < 10);
            }
        }
        Emu.endRun();
    }
}
