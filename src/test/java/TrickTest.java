import static org.junit.Assert.assertEquals;

import org.junit.BeforeClass;
import org.junit.Test;

/**
 * Tricks in the air decide the landing. The ride is paused, so nothing else moves the boarder;
 * each jump runs frame by frame on the event thread, with the keys pressed at given frames.
 */
public class TrickTest {
    static final int PRESS = 1, RELEASE = 0;

    @BeforeClass
    public static void rideAndPause() {
        Emu.start();
        Emu.startFreeRide();
        Emu.await("play", 10000, () -> Emu.game().gameState == -1);
        Emu.key(Emu.SOFT_LEFT);
    }

    /**
     * A ramp jump; 5 in the first frames raises it. keys holds {frame, code, PRESS or RELEASE}.
     * Returns the points the landing banked, or -1 for a fall.
     */
    static int jump(int[][] keys) {
        Boarder b = Emu.player();
        if (b.status == 2) {
            Emu.sleep(1600);
            Emu.onEventThread(() -> b.update());
        }
        final int before = b.pendingPoints;
        final int[] result = new int[1];
        Emu.onEventThread(() -> {
            b.beginJump(18, false);
            for (int frame = 0; frame < 60 && b.status == 1; frame++) {
                if (frame == 1) {
                    b.onKeyPressed(53);
                }
                for (int i = 0; i < keys.length; i++) {
                    if (keys[i][0] == frame && keys[i][2] == PRESS) {
                        b.onKeyPressed(keys[i][1]);
                    } else if (keys[i][0] == frame) {
                        b.onKeyReleased(keys[i][1]);
                    }
                }
                try {
                    b.update();
                } catch (RuntimeException e) {
                    // As in ArcticGame.updateFrame, a failure ends only this frame's update: a
                    // flip that ends itself leaves updatePose without a trick for one frame.
                }
            }
            result[0] = b.status == 2 ? -1 : b.pendingPoints - before;
        });
        return result[0];
    }

    @Test
    public void landingsScoreFinishedTricksAndFallOnUnfinishedOnes() {
        assertEquals("a front flip, 5 then 1", 200, jump(new int[][]{{7, 53, PRESS}, {8, 49, PRESS}}));
        assertEquals("a grab still held", -1, jump(new int[][]{{7, 50, PRESS}}));
        assertEquals("a grab let go with its key", 30, jump(new int[][]{{7, 50, PRESS}, {12, 50, PRESS}}));
        assertEquals("half a turn", 100, jump(new int[][]{{7, 54, PRESS}, {13, 54, RELEASE}}));
        assertEquals("a third of a turn the other way", -1, jump(new int[][]{{7, 52, PRESS}, {11, 52, RELEASE}}));
    }
}
