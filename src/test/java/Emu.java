import org.microemu.app.Headless;

/**
 * Starts Midlet6600 in MicroEmulator's Headless host inside the test's JVM, as the emulator
 * window does, and drives it with the key codes the emulator sends.
 */
final class Emu {
    static final int FIRE = -5, UP = -1, DOWN = -2, LEFT = -3, RIGHT = -4, SOFT_LEFT = -6, SOFT_RIGHT = -7;

    interface Condition {
        boolean holds();
    }

    private Emu() {
    }

    /** Starts the MIDlet once per JVM and waits for the main menu. */
    static void start() {
        if (ArcticController.instance == null) {
            Headless.main(new String[]{"--appclassloader", "system", "Midlet6600"});
        }
        await("main menu", 15000, () -> ArcticMenu.instance != null && ArcticMenu.stage == 1 && ArcticMenu.instance.screen == 1
                && ArcticMenu.pendingIds != null);
    }

    static void await(String what, long millis, Condition c) {
        long end = System.currentTimeMillis() + millis;
        while (!c.holds()) {
            if (System.currentTimeMillis() > end) {
                throw new AssertionError("timed out waiting for " + what);
            }
            sleep(2);
        }
    }

    static void sleep(long millis) {
        try {
            Thread.sleep(millis);
        } catch (InterruptedException e) {
            throw new AssertionError(e);
        }
    }

    static void press(int code) {
        ArcticController.instance.keyPressed(code);
    }

    static void release(int code) {
        ArcticController.instance.keyReleased(code);
    }

    /** A key press and release, then time for a frame. */
    static void key(int code) {
        press(code);
        sleep(20);
        release(code);
        sleep(40);
    }

    static void keys(int... codes) {
        for (int i = 0; i < codes.length; i++) {
            key(codes[i]);
        }
    }

    static int screen() {
        ArcticMenu m = ArcticMenu.instance;
        return m == null ? -1 : m.screen;
    }

    static ArcticGame game() {
        return ArcticGame.instance;
    }

    static Boarder player() {
        return ArcticGame.instance.player;
    }

    /** From the main menu: free ride on the first open course, rider 1, board 0, no ghost. */
    static void startFreeRide() {
        keys(DOWN, FIRE);
        awaitScreen(2);
        keys(FIRE);
        awaitScreen(4);
        keys(FIRE);
        awaitScreen(5);
        keys(FIRE);
        awaitScreen(23);
        keys(FIRE);
        awaitRace();
    }

    /** Holds 4 or 6 until the boarder's position reaches target (0 steers right, 6 left). */
    static void steerTo(int target) {
        Boarder b = player();
        int code = b.position < target ? 52 : 54;
        int before = b.position < target ? target - 1 : target + 1;
        press(code);
        await("position " + before, 2000, () -> player().position == before || player().position == target);
        // The release is queued: the position moves once more before the key stops.
        release(code);
        await("position " + target, 2000, () -> player().position == target);
    }

    /** The boarder's offset right of the fall line through the free-ride start. */
    static long lateral() {
        Boarder b = player();
        return b.cameraX - b.cameraY - (ArcticGame.instance.startX2 - ArcticGame.instance.startY2);
    }

    static void awaitRace() {
        await("the race", 10000, () -> ArcticMenu.instance == null && game() != null && ArcticController.loading == 0);
    }

    static void awaitScreen(int screen) {
        await("screen " + screen, 10000, () -> screen() == screen && ArcticController.loading == 0);
    }
}
