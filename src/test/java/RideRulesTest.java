/*
 * Checks the riding rules on a single free ride that the class setup starts and every test
 * continues, so the tests depend on running in name order and on where the previous one left the
 * boarder. Most tests wait until the boarder is some distance below startY2, then hold the keys
 * '4' (52) and '6' (54) to cause crashes or reach rails. aa tests Polygon on its own. e pauses the
 * ride and calls applyObjects directly, leaving the game at its finish.
 */
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import org.junit.BeforeClass;
import org.junit.FixMethodOrder;
import org.junit.Test;
import org.junit.runners.MethodSorters;

/** The rules a free ride rests on, on one ride of the first open course, in order. */
@FixMethodOrder(MethodSorters.NAME_ASCENDING)
public class RideRulesTest {

    @BeforeClass
    public static void ride() {
        Emu.start();
        Emu.startFreeRide();
        Emu.await("play", 10000, () -> Emu.game().gameState == -1);
    }

    /**
     * Returns the index of the first object of the given type in the course's object arrays, and
     * fails the test if the course has none.
     */
    static int first(int type) {
        ArcticGame g = Emu.game();
        for (int i = 0; i < g.objectTypes.length; i++) {
            if (g.objectTypes[i] == type) {
                return i;
            }
        }
        throw new AssertionError("no object of type " + type);
    }

    /** Waits until the boarder rides the ground distance px down the slope from the start. */
    static void awaitDistance(int distance) {
        try {
        // Only status 0 counts, so a crash or respawn in progress does not end the wait early; on
        // timeout the error carries the boarder's fields.
        Emu.await("distance " + distance, 30000, () -> Emu.player().worldY - Emu.game().startY2 > distance
                && Emu.player().status == 0);
        } catch (AssertionError e) { Boarder b = Emu.player(); throw new AssertionError(e.getMessage() + " st=" + b.status + " at " + b.worldX + "," + b.worldY + " mark " + b.markX + "," + b.markY + " lastTileType " + b.lastTileType + " speedLevel " + b.speedLevel + " outOfBounds " + b.outOfBounds + " lat " + Emu.lateral()); }
    }

    static void awaitRespawn() {
        // The mark is read before the wait because the respawn puts the boarder back there; the 12
        // px tolerance covers the frames ridden since.
        Boarder b = Emu.player();
        long markX = b.markX;
        long markY = b.markY;
        Emu.await("the respawn", 5000, () -> Emu.player().status == 0);
        // The reset writes the status before the position; a frame later it has moved 2 px.
        Emu.sleep(5);
        assertEquals(markX, b.worldX, 12);
        assertEquals(markY, b.worldY, 12);
        assertFalse(b.outOfBounds);
    }

    @Test
    public void aPickupIsScoredOnce() {
        int bonus = first(7);
        // Riding on past the pickup must leave pendingBonus at 500: objectTaken stops it from
        // scoring a second time.
        Emu.await("the first pickup", 30000, () -> Emu.game().objectTaken[bonus] != 0);
        assertEquals(ArcticController.messages[55], ArcticGame.message[0]);
        assertEquals(500, Emu.player().pendingBonus);
        long past = Emu.game().objectY[bonus] - 20;
        Emu.await("passing it", 5000, () -> Emu.player().worldY > past);
        assertEquals(500, Emu.player().pendingBonus);
    }

    @Test
    public void aaAnEdgeParallelToAnotherDoesNotHideALaterCrossing() {
        Polygon box = new Polygon((byte) 0, new byte[]{0, 16, 16, 0}, new byte[]{0, 0, 16, 16});
        Polygon wide = new Polygon((byte) 1, new byte[]{0, 40, 40, 0}, new byte[]{0, 0, 16, 16});
        // The box's sides cross the wide box's lower edge; its top edge, tested first, is parallel.
        assertTrue(box.intersects(wide, (short) 10, (short) 10));
        // Shifted 10 in both axes the boxes overlap; shifted 60 in x they are apart whichever box
        // the offset moves, since 60 exceeds both widths, 16 and 40.
        assertFalse(box.intersects(wide, (short) 60, (short) 10));
    }

    @Test
    public void bSolidTilesCrashAndTheBoarderIsPutBackAtTheMark() {
        // Once finishArmed is set and the boarder is 200 px down, holding '6' steers right into
        // solid tiles; the crash must not be an out-of-bounds one, and it must happen more than
        // 100 px right of the fall line.
        Emu.await("the first mark", 30000, () -> Emu.game().finishArmed);
        awaitDistance(200);
        Emu.press(54);
        Emu.await("a crash", 5000, () -> Emu.player().status == 2);
        Emu.release(54);
        assertFalse(Emu.player().outOfBounds);
        assertTrue(Emu.lateral() > 100);
        awaitRespawn();
        // The respawn also straightens the boarder to speedLevel 3.
        assertEquals(3, Emu.player().speedLevel);
    }

    @Test
    public void cLeavingTheTrackCrashesWithItsOwnMessage() {
        awaitDistance(440);
        // Holding '4' steers left off the track; the crash must set outOfBounds and show message
        // 68.
        Emu.press(52);
        Emu.await("a crash", 5000, () -> Emu.player().status == 2);
        Emu.release(52);
        Boarder b = Emu.player();
        assertTrue("lastKey " + b.lastTileType + " at " + b.worldX + "," + b.worldY + " lat " + Emu.lateral() + " pos " + b.speedLevel, b.outOfBounds);
        Emu.await("the message", 2000, () -> ArcticGame.message != null && ArcticController.messages[68].equals(ArcticGame.message[0]));
        awaitRespawn();
    }

    @Test
    public void dARailIsEnteredAtItsStartRiddenWithTheBalanceAndLeftAtItsEnd() {
        // Starting 300 px above the first rail, the test steers right until it is 88 px right of
        // the fall line, then straightens.
        awaitDistance(Emu.game().objectY[first(10)] - Emu.game().startY2 - 300);
        Emu.steerTo(0);
        Emu.await("the rail's line", 5000, () -> Emu.lateral() >= 88);
        Emu.steerTo(3);
        Boarder b = Emu.player();
        StringBuffer states = new StringBuffer();
        int held = 0;
        long end = System.currentTimeMillis() + 5000;
        // Runs for up to 5 s, until the boarder is in the air (status 1) after at least one rail
        // state. While grinding (state 3) with trick 13, it holds '6' when cursorX is below 40 and
        // '4' when it is above 60, and holds nothing in between. A key changes only when the
        // wanted one differs, so every press gets its release.
        while (System.currentTimeMillis() < end && !(states.length() > 0 && b.status == 1)) {
            if (b.state == 3) {
                assertEquals(13, b.activeTrick.code);
                // Balance: push the marker back toward the middle of the frame.
                int want = b.cursorX < 40 ? 54 : b.cursorX > 60 ? 52 : 0;
                if (want != held) {
                    if (held != 0) {
                        Emu.release(held);
                    }
                    if (want != 0) {
                        Emu.press(want);
                    }
                    held = want;
                }
            }
            String s = "" + b.railState;
            // Rail states are kept in the same de-duplicated way as the countdown, and the ride
            // must pass through them in the order 1, 4, 2, 5, 3.
            if (b.railState != 0 && (states.length() == 0 || states.charAt(states.length() - 1) != s.charAt(0))) {
                states.append(s);
            }
            Emu.sleep(1);
        }
        // Releases any key still held, so the next test starts with no key down.
        if (held != 0) {
            Emu.release(held);
        }
        assertEquals("14253", states.toString());
        assertEquals(0, b.railState);
        assertEquals(0, b.state);
        assertTrue("the grind is scored", b.pendingPoints > 0);
        Emu.await("the landing", 2000, () -> Emu.player().status == 0);
        // Back to the fall line.
        Emu.steerTo(6);
        Emu.await("the fall line", 5000, () -> Emu.lateral() <= 2);
        Emu.steerTo(3);
    }

    @Test
    public void dbARailIsEnteredMidwayByComingDownOntoItFromAJump() {
        Boarder b = Emu.player();
        // On the fall line the next rail is reached from a jump; landing on it gives railState 4,
        // a middle piece, rather than 1.
        Emu.await("the rail on the fall line", 60000, () -> b.railState != 0);
        assertEquals("entered at a middle piece", 4, b.railState);
        assertEquals(3, b.state);
        Emu.await("its end", 10000, () -> b.railState == 0);
    }

    @Test
    public void eTheFinishGivesATimeBonusForEverySecondUnderTheCourseTime() {
        ArcticGame g = Emu.game();
        Boarder b = Emu.player();
        // Pausing stops the game loop from moving the boarder, so the position set here stays put
        // while applyObjects is called directly.
        Emu.key(Emu.SOFT_LEFT);
        assertTrue(g.paused);
        int finish = first(17);
        b.firstObject = finish;
        b.worldX = g.objectX[finish] + 4 - 37;
        b.worldY = g.objectY[finish] - 80;
        g.finishArmed = false;
        g.applyObjects(b);
        assertEquals("an unarmed finish does nothing", -1, g.gameState);
        g.finishArmed = true;
        g.secondsLeft = 100;
        g.applyObjects(b);
        assertEquals(2, g.gameState);
        // The bonus is 100 per second: with secondsLeft 100 and, for example, a threshold of 150,
        // it is (150 - 100) * 100 = 5000.
        assertEquals((ArcticController.thresholds[0][2] - 100) * 100, b.timeBonus);
    }
}
