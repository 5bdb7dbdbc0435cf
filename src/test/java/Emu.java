import org.microemu.MIDletBridge;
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

    /** The host's arguments; Headless keeps record stores in memory unless these say otherwise. */
    static String[] hostArgs = {"--appclassloader", "system", "Midlet6600"};

    /** Starts the MIDlet once per JVM and waits for the main menu. */
    static void start() {
        if (ArcticController.instance == null) {
            Headless.main(hostArgs);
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

    /** Posts the key to the emulator's event thread, as its window does, and waits for it. */
    static void press(int code) {
        MIDletBridge.getMIDletAccess().getDisplayAccess().keyPressed(code);
        sync();
    }

    static void release(int code) {
        MIDletBridge.getMIDletAccess().getDisplayAccess().keyReleased(code);
        sync();
    }

    /** Runs r on the emulator's event thread, between two frames of the game, and waits. */
    static void onEventThread(Runnable r) {
        ArcticController.display.callSerially(r);
        sync();
    }

    /** Waits until the event thread has run everything posted before. */
    static void sync() {
        final boolean[] done = {false};
        ArcticController.display.callSerially(() -> done[0] = true);
        await("the event thread", 10000, () -> done[0]);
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

    /** The right soft key, once for each screen it should lead back to. */
    static void back(int... screens) {
        for (int i = 0; i < screens.length; i++) {
            key(SOFT_RIGHT);
            awaitScreen(screens[i]);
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

    /** Holds 4 or 6 until the boarder's speedLevel reaches target (0 steers right, 6 left). */
    static void steerTo(int target) {
        Boarder b = player();
        int code = b.speedLevel < target ? 52 : 54;
        int before = b.speedLevel < target ? target - 1 : target + 1;
        press(code);
        await("speedLevel " + before, 2000, () -> player().speedLevel == before || player().speedLevel == target);
        // The release is queued: the speedLevel moves once more before the key stops.
        release(code);
        await("speedLevel " + target, 2000, () -> player().speedLevel == target);
    }

    /** The boarder's offset right of the fall line through the free-ride start. */
    static long lateral() {
        Boarder b = player();
        return b.worldX - b.worldY - (ArcticGame.instance.startX2 - ArcticGame.instance.startY2);
    }

    /** Ends the run from the pause menu (score 0) and returns to the main menu. */
    static void endRun() {
        key(SOFT_LEFT);
        await("the pause menu", 2000, () -> game().paused);
        keys(DOWN, DOWN, SOFT_LEFT, SOFT_LEFT);
        awaitScreen(19);
        back(1);
    }

    static void awaitRace() {
        await("the race", 10000, () -> ArcticMenu.instance == null && game() != null && ArcticController.loading == 0);
    }

    static void awaitScreen(int screen) {
        await("screen " + screen, 10000, () -> screen() == screen && ArcticController.loading == 0);
    }
}
