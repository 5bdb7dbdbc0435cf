/*
 * Runs one level of a top-down boarding game on a single shared instance. loadLevel reads the
 * level's start points, tile codes, run-length tile map, object list, collision polygons and
 * images from resource tables; after that the controller drives the level through tick,
 * updateFrame and the draw methods. gameState goes from 1 (countdown, stepped once a second by
 * updateTimer) to -1 (running) to 2 (finished, set by finishRound). Each pass of drawTiles
 * rebuilds the four nearby tile slots and the queued item sprites, which applyObjects and
 * drawFoundSprites then read, so tile collision always uses the most recently drawn frame. In
 * route mode the player follows stored positions instead of its own velocity, and a type 5 pickup
 * starts a 50-frame recording of the player that is handed to the controller.
 */
import java.io.ByteArrayInputStream;
import java.io.DataInputStream;
import java.io.InputStream;
import java.util.Vector;

import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.Image;
import javax.microedition.media.Manager;

public class ArcticGame {

    /**
     * The three start points, read in loadFrameTable from the level's entry in the "/r" table.
     * loadLevel places the player on one of them according to startSlot and whether a round is
     * running.
     */
    public int startX0;
    public int startY0;
    public int startX1;
    public int startY1;
    public int startX2;
    public int startY2;

    /**
     * Tile type codes, read per level in loadFrameTable in this declaration order. applyType,
     * drawTiles and applyObjects compare map tile types against them instead of against fixed
     * numbers.
     */
    public byte tileStanceLeft;
    public byte tileStanceRight;
    /**
     * When a mark tile passes through the small window near the top-left of the screen, drawTiles
     * records the mark position and type on the boarder, arms the finish, and swaps the tile for
     * the matching stance tile.
     */
    public byte tileMarkLeft;
    public byte tileMarkRight;
    /**
     * When the player's polygon meets a tile hitbox of this type, applyObjects stops checking the
     * remaining nearby tiles for that frame.
     */
    public byte tileIgnored;
    /**
     * Ends each row of the run-length map: loadRuns splits rows on it, and drawTiles draws it as
     * sheet frame 0.
     */
    public byte tileRowEnd;
    public byte tileStanceReset;
    public byte tileJumpA;
    public byte tileJumpB;
    public byte tileTrailA;
    public byte tileTrailB;
    /**
     * Tile types that are drawn as a collectable item instead of their own frame, and only while
     * currentSlot is not 0. A match on entry 0 or 1 picks item image 0 or 1; a match on any later
     * entry picks image 2.
     */
    public byte[] itemTiles = new byte[6];

    /**
     * Maps a tile type to its frame row in tileSheet, where -1 means the type itself is the row.
     * loadFrameTable first sets every entry to -1, then replaces the whole array for levels 0 and
     * 1, so other levels draw each tile type at its own row.
     */
    short[] frameMap = {0, 1, 2, 3, 4, 5, 6, 7, 8, 0, 0, 0, 0, 10, 11, 12, 13, 14, 15, 15};
    short[] altFrameMap = {0, 1, 2, 3, 4, 5, 6, 7, 6, 0, 0, 0, 0, 10, 11, 12, 13, 14, 15, 15};
    /**
     * Set once the end-of-round slide has stopped; drawBoarder paints the boarder's points only
     * while this is false and the state is 2.
     */
    boolean sampleDone = false;
    boolean sampleStopped = false;
    /**
     * Tile types whose hitbox makes a boarder in status 0 crash on contact, filled from level data
     * and searched by isSolid.
     */
    byte[] solidTiles;
    /**
     * Number of map rows, the upper end of the progress bar.
     */
    int rowCount = 0;
    /**
     * Map row of the player's start, computed in loadLevel; progress is measured from this row to
     * rowCount.
     */
    int startRow = 0;

    /**
     * Passed to beginJump when a jump tile is applied.
     */
    public static byte jumpPower = -10;
    Boarder player = null;
    Boarder ghost = null;
    /**
     * Finish objects (type 17) end the round only once this is set, which happens when a mark tile
     * passes the top-left window in drawTiles.
     */
    boolean finishArmed = false;
    /**
     * Indexed directly by object type (53 slots). loadLevel fills only some indices, and
     * drawSprites skips any type whose slot is null. Index 52 doubles as the banner image drawn in
     * route mode.
     */
    Image[] objectImages = new Image[53];
    /**
     * Indexed by object type minus 5 for pickups 5 to 9. Each image is a vertical strip of
     * 20-pixel frames, and drawSprites shows frame animFrame through an 18 by 20 clip.
     */
    Image[] pickupImages = new Image[5];
    /**
     * Drawn under each untaken pickup; the image is split into six horizontal bands and only the
     * last band is shown.
     */
    Image glowImage = null;
    Image itemShadow = null;
    /**
     * 1 while the countdown runs, -1 while racing or in route mode, 2 after finishRound.
     */
    public byte gameState = 1;
    /**
     * Counts down from 4 to 0, one step per second of stateTime in updateTimer; reaching 0 starts
     * the race.
     */
    byte countdown = 4;
    /**
     * Indexed by tile type. The length is the number of frames in tileSheet plus 24, and each
     * entry's type equals its index.
     */
    Polygon[] tileHitboxes = null;
    static byte tileWidth = 32;
    static byte tileHeight = 32;
    /**
     * Parallel arrays, one entry per placed object. The scans in applyObjects and drawSprites
     * start at the boarder's firstObject and stop at the first object that lies far below the
     * screen, so later entries are reached only if the list runs top to bottom.
     */
    byte[] objectTypes;
    short[] objectX;
    short[] objectY;
    Polygon[] objectShapes;
    /**
     * Non-zero once a pickup has been collected, which stops it from being drawn or collected
     * again.
     */
    byte[] objectTaken;
    /**
     * Three item images for the current level, indexed by the item kind chosen in drawTiles. Level
     * 2 uses "/t" entries 0 to 2 and level 1 uses entries 3 to 5.
     */
    Image[] itemImages = new Image[3];
    Image finishImage = null;
    Image markerImage = null;
    /**
     * Fixed at construction from the board size in whole tiles; drawTiles draws one extra column
     * for the partly visible one.
     */
    int visibleRows = ArcticController.boardHeight / ArcticGame.tileHeight;
    int visibleColumns = ArcticController.boardWidth / ArcticGame.tileWidth;
    Image countdownImage = null;
    /**
     * Time of the last countdown step or of the race start. The race timer is measured from it,
     * and in state 2 it also marks when the end slide stopped.
     */
    long stateTime = System.currentTimeMillis();
    /**
     * The boarder's multiplier falls back to its base value 5000 ms after this time; pickups
     * restamp it, and pauses push it forward.
     */
    static long multiplierTime = 0;
    /**
     * A message stays on screen for 2000 ms after this time, or for as long as route mode lasts.
     */
    static long messageTime = 0;
    static long totalElapsed = 0;

    /**
     * Lines of the message now on screen, shared by all boarders, stored with each recorded frame
     * and cleared when it expires.
     */
    static String[] message = null;
    static int messageColor = 0x113355;
    boolean paused = false;
    /**
     * Run length and tile type of every run in the map, in row order, kept after loadRuns releases
     * its buffer references.
     */
    byte[] runLengths = new byte[0];
    byte[] runTypes = new byte[0];
    /**
     * For each row, the index of the first run of the next row, because loadRuns stores the run
     * count after reading that row's end run.
     */
    short[] rowStarts = {0};

    /**
     * Tile type and screen position of four fixed cells drawn by drawTiles: slot 0 is row 2 column
     * 2, slot 1 row 1 column 2, slot 2 row 2 column 1, slot 3 row 1 column 1. Only tiles that have
     * a hitbox are stored, and applyObjects tests the player against these slots.
     */
    byte[] nearTypes = new byte[4];
    short[] nearX = new short[4];
    short[] nearY = new short[4];
    Image tileSheet = null;
    /**
     * The single game object handed out by getInstance and cleared by releaseResources.
     */
    static ArcticGame instance = null;
    int startSlot = 0;
    /**
     * Sum of every pause since the level was created.
     */
    static long pausedTotal = 0;
    /**
     * Sum of the pauses since the last countdown step or race start; updateTimer subtracts it from
     * the elapsed race time.
     */
    static long pausedSinceStart = 0;
    /**
     * Time the current pause began; 0 when no pause is running.
     */
    long pauseStart = 0;
    /**
     * Set only when getInstance creates the object, so later calls with another level keep this
     * one.
     */
    byte levelIndex = 0;
    boolean started = false;
    boolean pauseActive = false;

    /**
     * For each row, the map column where its first run starts, read as four big-endian bytes and
     * kept as a short.
     */
    short[] rowOffsets = null;
    int runCount = 0;
    /**
     * Work arrays that pushRun fills while loadRuns reads the map; runLengths and runTypes keep
     * pointing at the same arrays after these references are dropped.
     */
    byte[] runLengthBuffer = null;
    byte[] runTypeBuffer = null;
    /**
     * Set to 1 by startRoute and to 2 when the countdown ends.
     */
    int phase = -1;
    short rowOffset = 0;
    int column = 0;
    int runIndex = 0;
    byte tileType = -1;
    /**
     * Pixel offsets of the view inside its first tile, subtracted from each drawn tile position so
     * that the map scrolls smoothly.
     */
    static int rowShift = 0;
    static int columnShift = 0;
    int tileColumn = 0;
    int tileRow = 0;
    int tileCounter = 0;
    /**
     * Map column and row of the top-left tile in view, computed in computeScroll.
     */
    static int firstColumn = 0;
    static int firstRow = 0;
    /**
     * Screen positions and item kinds queued by drawTiles whenever an item tile is seen outside
     * status 1, drawn afterwards by drawFoundSprites.
     */
    Vector itemXs = new Vector();
    Vector itemYs = new Vector();
    Vector itemKinds = new Vector();
    int tileX = 0;
    int tileY = 0;
    /**
     * Loading percentage from 0 to 100, raised in steps while loadLevel runs.
     */
    static byte loadProgress = 0;

    /**
     * Parallel arrays of a stored route, one entry per step: world position, altitude, animation
     * frame and the message lines shown at that step.
     */
    short[] routeX = null;
    short[] routeY = null;
    short[] routeHeight = null;
    byte[] routeFrames = null;
    String[][] routeMessages = null;
    boolean routeMode = false;
    /**
     * Set by startRoute when the route has more than two points; it makes drawScene blink an
     * indicator and, at the last step, offer the "next" label.
     */
    boolean routeBlink = false;
    short routeStep = 0;
    /**
     * Time a type 6 pickup was taken; 400 ms later updateFrame sends a snapshot of the player to
     * the controller and clears this.
     */
    long slotTime = 0;
    boolean recording = false;

    /**
     * Recording buffers of 50 frames; tick fills one entry per call, and stopRecording hands them
     * to the controller when they are full.
     */
    short[] recX = new short[50];
    short[] recY = new short[50];
    short[] recHeight = new short[50];
    byte[] recFrame = new byte[50];
    String[][] recMessages = new String[50][];
    byte recIndex = 0;
    boolean timeUp = false;

    long elapsed = 0;
    /**
     * Seconds left in a round, or seconds elapsed outside rounds, split into minutes and
     * secondsText for the status line.
     */
    int secondsLeft = 0;
    boolean endShown = false;
    int minutes = 0;
    String secondsText = "00";
    int progress = 0;
    boolean countdownTick = false;
    int frameCounter = 0;
    /**
     * Target time of the next frame; tick sleeps until it and then moves it on by frameDelay
     * milliseconds.
     */
    long nextFrameTime;
    long frameDelay = 10;
    int frameSkip = 2;

    /**
     * Trace text that grows with short markers from updateFrame and advancePlayer.
     */
    static StringBuffer log = new StringBuffer();

    boolean blinkOn = false;
    long blinkTime = 0;
    /**
     * How many objects after firstObject the draw and collision scans look at; each grows by one
     * for every object skipped as horizontally out of range.
     */
    int drawWindow = 20;
    int checkWindow = 20;
    /**
     * Pickup animation frame, from 0 to 4.
     */
    byte animFrame = 0;
    /**
     * Seven zeros, from which drawStatus takes the leading zeros for the score.
     */
    String scorePad = "0000000";
    String scoreText = "";

    private ArcticGame(byte slot) {
        startSlot = slot;
        gameState = 1;
    }

    /**
     * Creates the instance on the first call only, so the level argument of later calls is
     * ignored; every call resets gameState to the countdown.
     */
    public final static ArcticGame getInstance(byte level, byte slot) {
        if (instance == null) {
            instance = new ArcticGame(slot);
            instance.levelIndex = level;
        }
        instance.gameState = 1;
        return instance;
    }

    /**
     * Loads the stored level with slot as the player's tileset and type as the ghost's, then marks
     * the level as started.
     */
    public final void startLevel(byte slot, byte type) {
        instance.loadLevel(levelIndex, slot, type);
        started = true;
    }

    /**
     * Pausing records pauseStart only on the first request, so repeated pause requests do not
     * restart the measurement. Resuming adds the length of the pause to the timers, so the race
     * time, the multiplier window and the boarder's input time all leave the pause out.
     */
    public final void setPaused(Boarder b, boolean pausing) {
        if (pausing) {
            if (!paused) {
                pauseActive = true;
                pauseStart = System.currentTimeMillis();
            }
            paused = pausing;
        } else {
            if (pauseActive) {
                pauseActive = false;
                // pausedTotal and pausedSinceStart accumulate over every pause; the two additions
                // below receive this pause alone.
                long pause = System.currentTimeMillis() - pauseStart;
                pausedTotal = pause + pausedTotal;
                pausedSinceStart = pause + pausedSinceStart;
                pauseStart = 0;
                // Example: a multiplier stamped 2000 ms before a 3000 ms pause still has 3000 ms
                // of its 5000 ms window left after resuming.
                multiplierTime += pause;
                b.lastInputTime += pause;
                // Recomputes the time display at once from the corrected totals.
                updateTimer(b);
                if (b.state != 3 && b.state != 2) {
                    pauseStart = 0;
                }
            }
            paused = false;
        }
    }

    /**
     * The order of steps matters: loadFrameTable needs tileSheet for the hitbox count, the start
     * point must be set before startRow is computed, and loadRuns needs tileRowEnd from
     * loadFrameTable to split the rows.
     */
    public final void loadLevel(byte lvl, byte tileset, byte type) {
        player = Boarder.createBoarder(tileset, false);
        if (ArcticController.ghostRace) {
            ghost = Boarder.createBoarder(type, true);
        }
        // Level 0 takes entry 1 of the "/s" table as its tile sheet; every other level takes entry
        // 0.
        byte[][] tileImages = ArcticController.readResourceTable("/s");
        if (lvl == 0) {
            tileSheet = Image.createImage(tileImages[1], 0, tileImages[1].length);
        } else {
            tileSheet = Image.createImage(tileImages[0], 0, tileImages[0].length);
        }
        setLoadProgress(10);
        loadFrameTable(lvl);
        // Slots 0 and 1 apply only inside a round; slot 2, or any slot outside a round, uses the
        // third start, and the ghost starts there too. Inside a round a slot number other than 0,
        // 1 or 2 sets no start.
        if (startSlot == 0 && ArcticController.inRound) {
            player.worldX = startX0;
            player.worldY = startY0;
        } else if (startSlot == 1 && ArcticController.inRound) {
            player.worldX = startX1;
            player.worldY = startY1;
        } else if (startSlot == 2 || !ArcticController.inRound) {
            player.worldX = startX2;
            player.worldY = startY2;
            if (ghost != null) {
                ArcticController.ghostStartY = startY2;
                ghost.worldX = startX2;
                ghost.worldY = startY2;
            }
        }

        // Example: a start at worldY 640 with 32-pixel tiles gives startRow 20.
        startRow = (int) player.worldY / tileWidth;
        player.viewX = player.worldX;
        player.viewY = player.worldY;
        player.markX = player.worldX;
        player.markY = player.worldY;

        setLoadProgress(20);
        loadRuns(lvl);
        setLoadProgress(70);
        loadObjects(lvl);

        byte[][] spriteSheets = null;

        try {
            // The "/t" table is read only for levels other than 0. For level 0, spriteSheets stays
            // null, so the shadow line throws, the catch below swallows it, and itemImages and
            // itemShadow stay empty.
            if (lvl != 0) {
                spriteSheets = ArcticController.readResourceTable("/t");
            }
            if (lvl == 2) {
                itemImages[0] = Image.createImage(spriteSheets[0], 0, spriteSheets[0].length);
                itemImages[1] = Image.createImage(spriteSheets[1], 0, spriteSheets[1].length);
                itemImages[2] = Image.createImage(spriteSheets[2], 0, spriteSheets[2].length);
            } else if (lvl == 1) {
                itemImages[0] = Image.createImage(spriteSheets[3], 0, spriteSheets[3].length);
                itemImages[1] = Image.createImage(spriteSheets[4], 0, spriteSheets[4].length);
                itemImages[2] = Image.createImage(spriteSheets[5], 0, spriteSheets[5].length);
            }
            itemShadow = Image.createImage(spriteSheets[6], 0, spriteSheets[6].length);
        } catch (Throwable ex10) {
        }
        // Object and interface images from the "/g" table go to fixed objectImages indices. An
        // exception anywhere in this block skips every later assignment, including the pickup
        // images, and leaves those images null.
        byte[][] spriteSheets2 = ArcticController.readResourceTable("/g");
        setLoadProgress(80);
        try {
            objectImages[28] = Image.createImage(spriteSheets2[0], 0, spriteSheets2[0].length);
            objectImages[29] = Image.createImage(spriteSheets2[1], 0, spriteSheets2[1].length);
            objectImages[30] = Image.createImage(spriteSheets2[2], 0, spriteSheets2[2].length);
            objectImages[31] = Image.createImage(spriteSheets2[3], 0, spriteSheets2[3].length);
            objectImages[32] = Image.createImage(spriteSheets2[4], 0, spriteSheets2[4].length);
            objectImages[1] = Image.createImage(spriteSheets2[5], 0, spriteSheets2[5].length);
            glowImage = Image.createImage(spriteSheets2[6], 0, spriteSheets2[6].length);
            setLoadProgress(90);
            objectImages[12] = Image.createImage(spriteSheets2[7], 0, spriteSheets2[7].length);
            objectImages[14] = Image.createImage(spriteSheets2[8], 0, spriteSheets2[8].length);
            objectImages[13] = Image.createImage(spriteSheets2[9], 0, spriteSheets2[9].length);
            objectImages[10] = Image.createImage(spriteSheets2[10], 0, spriteSheets2[10].length);
            objectImages[11] = Image.createImage(spriteSheets2[11], 0, spriteSheets2[11].length);
            finishImage = Image.createImage(spriteSheets2[12], 0, spriteSheets2[12].length);
            markerImage = Image.createImage(spriteSheets2[13], 0, spriteSheets2[13].length);
            countdownImage = Image.createImage(spriteSheets2[14], 0, spriteSheets2[14].length);
            objectImages[21] = Image.createImage(spriteSheets2[15], 0, spriteSheets2[15].length);
            objectImages[45] = Image.createImage(spriteSheets2[16], 0, spriteSheets2[16].length);
            objectImages[46] = Image.createImage(spriteSheets2[17], 0, spriteSheets2[17].length);
            objectImages[25] = Image.createImage(spriteSheets2[18], 0, spriteSheets2[18].length);
            objectImages[40] = Image.createImage(spriteSheets2[19], 0, spriteSheets2[19].length);
            objectImages[41] = Image.createImage(spriteSheets2[20], 0, spriteSheets2[20].length);
            objectImages[42] = Image.createImage(spriteSheets2[21], 0, spriteSheets2[21].length);
            objectImages[43] = Image.createImage(spriteSheets2[22], 0, spriteSheets2[22].length);
            objectImages[44] = Image.createImage(spriteSheets2[23], 0, spriteSheets2[23].length);
            objectImages[38] = Image.createImage(spriteSheets2[24], 0, spriteSheets2[24].length);
            objectImages[39] = Image.createImage(spriteSheets2[25], 0, spriteSheets2[25].length);
            objectImages[18] = Image.createImage(spriteSheets2[26], 0, spriteSheets2[26].length);
            objectImages[24] = Image.createImage(spriteSheets2[27], 0, spriteSheets2[27].length);
            objectImages[26] = Image.createImage(spriteSheets2[28], 0, spriteSheets2[28].length);
            objectImages[27] = Image.createImage(spriteSheets2[29], 0, spriteSheets2[29].length);
            objectImages[19] = Image.createImage(spriteSheets2[30], 0, spriteSheets2[30].length);
            objectImages[48] = Image.createImage(spriteSheets2[31], 0, spriteSheets2[31].length);
            objectImages[49] = Image.createImage(spriteSheets2[32], 0, spriteSheets2[32].length);
            objectImages[47] = Image.createImage(spriteSheets2[33], 0, spriteSheets2[33].length);

            objectImages[33] = Image.createImage(spriteSheets2[34], 0, spriteSheets2[34].length);
            objectImages[34] = Image.createImage(spriteSheets2[35], 0, spriteSheets2[35].length);
            objectImages[50] = Image.createImage(spriteSheets2[36], 0, spriteSheets2[36].length);
            objectImages[51] = Image.createImage(spriteSheets2[37], 0, spriteSheets2[37].length);
            objectImages[52] = Image.createImage(spriteSheets2[38], 0, spriteSheets2[38].length);

            System.gc();

            // The five pickup images, one for each object type 5 to 9.
            byte[][] pickupSheets = ArcticController.readResourceTable("/p");

            pickupImages[0] = Image.createImage(pickupSheets[0], 0, pickupSheets[0].length);
            pickupImages[1] = Image.createImage(pickupSheets[1], 0, pickupSheets[1].length);
            pickupImages[2] = Image.createImage(pickupSheets[2], 0, pickupSheets[2].length);
            pickupImages[3] = Image.createImage(pickupSheets[3], 0, pickupSheets[3].length);
            pickupImages[4] = Image.createImage(pickupSheets[4], 0, pickupSheets[4].length);

        } catch (Throwable ex11) {
        }
        player.allocateTrails();
        setLoadProgress(100);
        // Every load ends in the countdown state with countdown back at 4.
        resetCountdown();
    }

    /**
     * Reads the level's entry in the "/o" table: the collision polygons, then the placed objects.
     * objectTaken starts at all zeros, so every pickup starts uncollected.
     */
    private final void loadObjects(byte lvl) {

        byte[][] files = ArcticController.readResourceTable("/o");

        InputStream inputstream = new ByteArrayInputStream(files[lvl]);
        DataInputStream dataInputStream = new DataInputStream(inputstream);

        // Each polygon is stored as a type byte, a point count, that many x bytes, the count
        // again, then that many y bytes.
        byte polyCount = ArcticController.readSignedByte(dataInputStream);
        objectShapes = new Polygon[polyCount];

        for (int i5 = 0; i5 < polyCount; i5++) {
            byte polyType = ArcticController.readSignedByte(dataInputStream);
            byte numPoints = ArcticController.readSignedByte(dataInputStream);
            byte[] xPoints = new byte[numPoints];
            byte[] yPoints = new byte[numPoints];

            for (int i9 = 0; i9 < xPoints.length; i9++) {
                xPoints[i9] = ArcticController.readSignedByte(dataInputStream);
            }

            // second point count, same as the first
            ArcticController.readSignedByte(dataInputStream);

            for (int i10 = 0; i10 < xPoints.length; i10++) {
                yPoints[i10] = ArcticController.readSignedByte(dataInputStream);
            }

            objectShapes[i5] = new Polygon(polyType, xPoints, yPoints);
        }

        // Each object follows as a type byte and two shorts for its world position.
        short objectCount = ArcticController.readShortSafe(dataInputStream);

        objectTypes = new byte[objectCount];
        objectX = new short[objectCount];
        objectY = new short[objectCount];
        objectTaken = new byte[objectCount];
        for (int i14 = 0; i14 < objectTypes.length; i14++) {
            objectTypes[i14] = ArcticController.readSignedByte(dataInputStream);
            objectX[i14] = ArcticController.readShortSafe(dataInputStream);
            objectY[i14] = ArcticController.readShortSafe(dataInputStream);
        }

        ArcticController.closeStream(dataInputStream);
    }

    // Reads the run-length encoded tile map; each row ends with a run of type tileRowEnd.
    private final void loadRuns(byte lvl) {

        // The map is read from the resource named "m" followed by the level number, e.g. "m1" for
        // level 1.
        InputStream inputstream = getClass().getResourceAsStream((new StringBuffer()).append("m").append(lvl).toString());
        DataInputStream dataInputStream = new DataInputStream(inputstream);
        int runsRead = 0;

        setLoadProgress(30);

        // The header holds the total number of runs, the number of rows and a third short that is
        // not used.
        short totalRuns = ArcticController.readShortSafe(dataInputStream);
        short rows = ArcticController.readShortSafe(dataInputStream);
        rowCount = 0;
        // Sized from the header, so a row count that does not match the data ends the read with an
        // exception.
        rowOffsets = new short[rows];
        rowStarts = new short[rows];
        rowCount = rows;
        ArcticController.readShortSafe(dataInputStream);

        setLoadProgress(40);

        runLengthBuffer = new byte[totalRuns];
        runTypeBuffer = new byte[totalRuns];
        for (int i8 = 0; i8 < rows; i8++) {
            // Joins four bytes into a big-endian int, then keeps only its low 16 bits; for example
            // bytes 0, 0, 1, 2 give 258.
            int i9 = ((ArcticController.readSignedByte(dataInputStream) & 0xff) << 24)
                    + ((ArcticController.readSignedByte(dataInputStream) & 0xff) << 16)
                    + ((ArcticController.readSignedByte(dataInputStream) & 0xff) << 8)
                    + (ArcticController.readSignedByte(dataInputStream) & 0xff);
            rowOffsets[i8] = (short) i9;

            // Progress reaches 50 at a quarter of the rows and 60 at half of them.
            if (i8 == rows / 4) {
                setLoadProgress(50);
            } else if (i8 == rows / 2) {
                setLoadProgress(60);
            }
            boolean flag = false;
            // Reads length/type pairs until the row's end run. Example: if row 0 holds three runs
            // ending with the end run, rowStarts[0] becomes 3, the index of row 1's first run.
            while (!flag) {
                byte len = ArcticController.readSignedByte(dataInputStream);
                byte kind = ArcticController.readSignedByte(dataInputStream);
                pushRun(len, kind);
                runsRead++;
                if (kind == tileRowEnd) {
                    flag = true;
                    rowStarts[i8] = (short) runsRead;
                }
            }

        }
        // Only the buffer references are dropped; the run data stays reachable through runLengths
        // and runTypes.
        runLengthBuffer = null;
        runTypeBuffer = null;
        if (dataInputStream != null) {
            ArcticController.closeStream(dataInputStream);
        }
    }

    /**
     * Appends at runCount, which nothing in the loading steps resets, so the buffers must be
     * freshly allocated and empty before the first call.
     */
    private final void pushRun(byte length, byte type) {
        runLengthBuffer[runCount] = length;
        runTypeBuffer[runCount] = type;
        runLengths = runLengthBuffer;
        runTypes = runTypeBuffer;
        runCount++;
    }

    /**
     * Reads the level's entry in the "/r" table: start points, the eleven tile codes, the item
     * tile list, the solid tile list, one skipped byte, then one hitbox record per tile type. Any
     * exception ends the read quietly and leaves the remaining fields as they were.
     */
    private final void loadFrameTable(byte lvl) {
        try {
            for (int i2 = 0; i2 < frameMap.length; i2++) {
                frameMap[i2] = -1;
            }
            // Levels 0 and 1 get their own frame tables; any other level keeps the all -1 table,
            // so its tile types map straight to sheet rows.
            if (lvl == 0) {
                frameMap = new short[]{0, 1, 2, 3, 4, 5, 6, 7, 8, 0, 0, 0, 0, 0, 10, 11, 12, 13, 14, 15, 16};
            } else if (lvl == 1) {
                frameMap = new short[]{0, 1, 2, 3, 4, 5, 6, 7, 7, 0, 0, 0, 0, 0, 10, 11, 12, 13, 14, 15, 16};
            }

            byte[][] files = ArcticController.readResourceTable("/r");
            byte[] data = files[lvl];
            InputStream is = new ByteArrayInputStream(data);
            DataInputStream dataInputStream = new DataInputStream(is);
            startX0 = ArcticController.readShortSafe(dataInputStream);
            startY0 = ArcticController.readShortSafe(dataInputStream);
            startX1 = ArcticController.readShortSafe(dataInputStream);
            startY1 = ArcticController.readShortSafe(dataInputStream);
            startX2 = ArcticController.readShortSafe(dataInputStream);
            startY2 = ArcticController.readShortSafe(dataInputStream);

            tileStanceLeft = ArcticController.readSignedByte(dataInputStream);
            tileStanceRight = ArcticController.readSignedByte(dataInputStream);
            tileMarkLeft = ArcticController.readSignedByte(dataInputStream);
            tileMarkRight = ArcticController.readSignedByte(dataInputStream);
            tileIgnored = ArcticController.readSignedByte(dataInputStream);
            tileRowEnd = ArcticController.readSignedByte(dataInputStream);
            tileStanceReset = ArcticController.readSignedByte(dataInputStream);
            tileJumpA = ArcticController.readSignedByte(dataInputStream);
            tileJumpB = ArcticController.readSignedByte(dataInputStream);
            tileTrailA = ArcticController.readSignedByte(dataInputStream);
            tileTrailB = ArcticController.readSignedByte(dataInputStream);

            try {
                // The item list and the solid list each start with a short count, and every entry
                // is a short narrowed to a byte.
                itemTiles = new byte[ArcticController.readShortSafe(dataInputStream)];
                for (int i3 = 0; i3 < itemTiles.length; i3++) {
                    itemTiles[i3] = (byte) ArcticController.readShortSafe(dataInputStream);
                }

                short i2 = ArcticController.readShortSafe(dataInputStream);
                solidTiles = new byte[i2];
                for (int i4 = 0; i4 < i2; i4++) {
                    solidTiles[i4] = (byte) ArcticController.readShortSafe(dataInputStream);
                }
                ArcticController.readSignedByte(dataInputStream);

                // One hitbox record per sheet frame plus 24; for example, a 640-pixel sheet of
                // 32-pixel tiles holds 20 frames, giving 44 records.
                byte byte0 = (byte) (tileSheet.getHeight() / tileHeight + 24);
                tileHitboxes = new Polygon[byte0];
                for (int numHitboxes = 0; numHitboxes < byte0; numHitboxes++) {
                    byte hbId = ArcticController.readSignedByte(dataInputStream);
                    // The id read from the data is used as the array index and the polygon type,
                    // so it must be below the record count. Each record then carries two byte
                    // lists that go to setCoordinates.
                    tileHitboxes[hbId] = new Polygon(hbId, new byte[]{0, 0, 0}, new byte[]{0, 0, 0});
                    byte[] drawIds = new byte[ArcticController.readSignedByte(dataInputStream)];
                    for (int i6 = 0; i6 < drawIds.length; i6++) {
                        drawIds[i6] = ArcticController.readSignedByte(dataInputStream);
                    }
                    byte[] spriteIds = new byte[ArcticController.readSignedByte(dataInputStream)];
                    for (int i7 = 0; i7 < spriteIds.length; i7++) {
                        spriteIds[i7] = ArcticController.readSignedByte(dataInputStream);
                    }
                    tileHitboxes[hbId].setCoordinates(drawIds, spriteIds);
                }

                ArcticController.closeStream(dataInputStream);
                return;
            } catch (Throwable ex1) {
                return;
            }
        } catch (Throwable ex) {
        }

    }

    public final void repaintCanvas() {
        ArcticController.instance.repaint();
    }

    /**
     * Returns to the countdown state with the count restarted at 4.
     */
    public final void resetCountdown() {
        countdown = 4;
        gameState = 1;
    }

    /**
     * Tile types not listed here leave the boarder unchanged.
     */
    public final void applyType(Boarder b, int type) {
        if (type == tileJumpA || type == tileJumpB) {
            // A jump starts only when the stance is not already 1, so meeting the same jump tile
            // again does not restart it.
            if (b.stance != 1) {
                b.stance = 1;
                b.setStage((byte) 0);
                b.beginJump(jumpPower, true);
            }
        } else if (type == tileTrailA || type == tileTrailB) {
            b.stance = 0;
            b.setStage((byte) 0);
            b.startTrail();
        } else if (type == tileStanceReset || type == tileStanceLeft) {
            b.stance = 0;
            b.setStage((byte) 0);
        } else if (type == tileStanceRight) {
            b.stance = 1;
            b.setStage((byte) 0);
        }
    }

    /**
     * Drops the player and the level data, so no draw or update call may follow on this object.
     * Clearing instance makes the next getInstance build a new one.
     */
    public final void releaseResources() {

        player.clearParent();

        player = null;
        objectShapes = null;
        objectTaken = null;
        itemImages = null;
        objectTypes = null;
        objectX = null;
        objectY = null;
        objectShapes = null;
        objectTaken = null;
        itemImages = null;
        finishImage = null;
        markerImage = null;
        message = null;
        runLengths = null;
        runTypes = null;
        rowStarts = null;
        objectImages = null;
        tileHitboxes = null;
        tileSheet = null;
        glowImage = null;
        instance = null;

        System.gc();
    }

    /**
     * Example: viewY 1000 with 32-pixel tiles gives firstRow 31 and rowShift 8, since 31 × 32 =
     * 992.
     */
    public final void computeScroll() {
        firstRow = (int) (player.viewY / tileHeight);
        firstColumn = (int) (player.viewX / tileWidth);
        rowShift = (int) (player.viewY % tileHeight);
        columnShift = (int) (player.viewX % tileWidth);
    }

    /**
     * Walks the visible grid row by row. For each cell it finds the run that covers the column,
     * draws the tile's frame, handles mark and item tiles, and stores hitbox tiles in the four
     * near slots. The near slots and item queues are replaced on every call, so only this frame's
     * values reach applyObjects and drawFoundSprites.
     */
    public final void drawTiles(Boarder b, Graphics g1) {
        try {
            nearTypes = new byte[4];
            nearX = new short[4];
            nearY = new short[4];
            itemXs = new Vector();
            itemYs = new Vector();
            itemKinds = new Vector();
            short si = 0;
            runIndex = 0;
            tileType = -1;

            for (int j = 0; j < visibleRows; j++) {
                // Both the run index and the column offset refer to map row firstRow + j + 1,
                // because rowStarts already points one row ahead.
                runIndex = rowStarts[firstRow + j];
                rowOffset = rowOffsets[firstRow + 1 + j];
                // si ends up holding the start column of screen row 4, or of the last of rows 1 to
                // 4 that exists.
                if (j == 1 || j == 2 || j == 3 || j == 4) {
                    si = rowOffset;
                }

                // column is the map column where the current run starts; it is advanced only past
                // runs that are skipped.
                column = rowOffset;
                tileY = j * tileHeight - rowShift;
                int i3 = runIndex;
                // One extra column covers the partly visible column when columnShift is not 0.
                for (int indexX = 0; indexX < visibleColumns + 1; indexX++) {
                    tileX = indexX * tileWidth - columnShift;
                    tileColumn = firstColumn + indexX;
                    boolean found = false;
                    int j1 = i3;
                    // walk the runs of this row until the one covering the column
                    while (!found) {
                        // Example: rowOffset 5 and runs of lengths 3 and 4. Column 7 gives 5 + 3 =
                        // 8 ≥ 7, so run 0; column 8 also gives run 0 because of the ≥; column 9
                        // moves column to 8, and 8 + 4 = 12 ≥ 9 gives run 1. The search for the
                        // next column resumes from the run last found.
                        if (column + runLengths[j1] >= tileColumn) {
                            tileType = runTypes[j1];
                            found = true;
                            i3 = j1;
                        } else {
                            column += runLengths[j1];
                        }
                        j1++;
                    }
                    // Triggers only for a cell whose top-left corner lies between 11 and 39 pixels
                    // from the top-left of the screen, and only while the boarder is in neither
                    // status 1 nor status 2.
                    if (b.status != 1 && tileX > 10 && tileX < 40 && tileY > 10 && tileY < 40
                            && (tileType == tileMarkLeft || tileType == tileMarkRight) && b.status != 2) {
                        finishArmed = true;
                        // The mark position is the boarder's world position plus the cell's offset
                        // in whole tiles.
                        b.markX = b.worldX + indexX * tileWidth;
                        b.markY = b.worldY + j * tileWidth;
                        if (tileType == tileMarkLeft) {
                            b.markType = 0;
                            tileType = tileStanceLeft;
                        } else {
                            b.markType = 1;
                            tileType = tileStanceRight;
                        }
                    }

                    // Row ends and left marks draw as frame 0, and right marks as frame 1.
                    if (tileType != tileRowEnd && tileType != tileMarkLeft) {
                        if (tileType == tileMarkRight) {
                            tileType = 1;
                        }
                    } else {
                        tileType = 0;
                    }

                    short spriteIndex = tileType;
                    if (frameMap[tileType] != -1) {
                        spriteIndex = frameMap[tileType];
                    }

                    boolean flag = false;
                    // Item tiles become items only while currentSlot is not 0; otherwise they draw
                    // as ordinary tiles.
                    if (ArcticController.currentSlot != 0) {
                        for (int k1 = 0; k1 < itemTiles.length; k1++) {
                            if (tileType == itemTiles[k1]) {
                                spriteIndex = 0;
                                flag = true;
                                k1 = itemTiles.length;
                            }
                        }
                    }
                    if (j < visibleRows) {
                        drawTile(g1, tileSheet, spriteIndex, tileX, tileY, tileWidth, tileHeight);
                    }

                    if (flag) {
                        int byte1;
                        // A match on the first entry gives kind 0, on the second kind 1, and on
                        // any later entry kind 2.
                        if (tileType == itemTiles[0]) {
                            byte1 = 0;
                        } else if (tileType == itemTiles[1]) {
                            byte1 = 1;
                        } else {
                            byte1 = 2;
                        }
                        if (ArcticController.currentSlot != 0) {
                            // In status 1 the item is drawn at once, lifted by half its height
                            // plus 10 pixels, the same offset drawFoundSprites uses.
                            if (b.status == 1) {
                                drawSprite(g1, itemImages[byte1], tileX, tileY - itemImages[byte1].getHeight() / 2 - 10);
                            } else {
                                // Outside status 1, items are queued and drawn later by
                                // drawFoundSprites instead of here.
                                itemXs.addElement(new Short((short) tileX));
                                itemYs.addElement(new Short((short) tileY));
                                itemKinds.addElement(new Short((short) byte1));
                            }
                        }
                        // The shadow is drawn for every item tile, whatever the status.
                        drawSprite(g1, itemShadow, tileX + itemImages[byte1].getWidth() / 2 - 17,
                                tileY + itemImages[byte1].getHeight() - itemShadow.getHeight() - itemImages[byte1].getHeight() / 2 - 8);
                    }

                    byte byte2 = -1;
                    try {
                        // Only tile types that have a hitbox are passed on to the near slots.
                        if (tileType < tileHitboxes.length && tileHitboxes[tileType] != null) {
                            byte2 = tileType;
                        }
                    } catch (Throwable ex) {
                    }

                    if (byte2 != -1) {
                        if (j == 2 && indexX == 2) {
                            nearTypes[0] = tileType;
                            nearX[0] = (short) tileX;
                            nearY[0] = (short) tileY;
                        } else if (j == 1 && indexX == 2) {
                            nearTypes[1] = tileType;
                            nearX[1] = (short) tileX;
                            nearY[1] = (short) tileY;
                        } else if (j == 2 && indexX == 1) {
                            nearTypes[2] = tileType;
                            nearX[2] = (short) tileX;
                            nearY[2] = (short) tileY;

                            // A set finished flag applies the slot 2 tile to the boarder once,
                            // then clears the flag.
                            if (b.finished) {
                                applyType(b, tileType);
                                b.finished = false;
                            }
                        } else if (j == 1 && indexX == 1) {
                            nearTypes[3] = tileType;
                            nearX[3] = (short) tileX;
                            nearY[3] = (short) tileY;
                        }
                    }
                }
            }

            // tileColumn now holds the last column drawn, so this is true when the start of the
            // chosen row lies beyond the right edge of the view; the boarder is then flagged out
            // of bounds and crashes.
            if (si > tileColumn) {
                b.outOfBounds = true;
                b.crash(false, false);
            }

        } catch (Throwable ex5) {
        }
    }

    public final void drawSprite(Graphics g, Image img, int x, int y) {
        g.drawImage(img, x, y, 20);
    }

    /**
     * tileSheet is a single column of frames stacked vertically. The clip limits drawing to one
     * cell, and the sheet is shifted up by frame × h; for example, frame 3 at y 40 draws the sheet
     * at y −56. The clip is reset to the whole canvas afterwards.
     */
    private final void drawTile(Graphics g, Image img, int frame, int x, int y, int w, int h) {
        int srcY = y - (frame * h);
        g.setClip(x, y, w, h);
        g.drawImage(img, x, srcY, 20);
        g.setClip(0, 0, ArcticController.canvasWidth, ArcticController.canvasHeight);
    }

    /**
     * Repaints at once so that the loading screen shows each step while loadLevel is still
     * running.
     */
    public final static void setLoadProgress(int progress) {
        loadProgress = (byte) progress;
        ArcticController.instance.repaintNow();
    }

    private void drawPlayer(Boarder boarder, Graphics g) {
        boarder.paint(g);
    }

    /**
     * A fallen boarder (status 2) is left unchanged.
     */
    private void startGrind(Boarder boarder) {
        // Closes any trick, then resets the counters and cursor, sets speed level 3, plays trick
        // 13 and leaves the boarder in state 3 with status 0.
        if (boarder.status != 2) {
            boarder.finishTrick(true);
            boarder.counter = 0;
            boarder.playTrick(-1);
            boarder.cursorX = (byte) (Boarder.boardWidth / 2);
            boarder.speedLevel = 3;
            boarder.playTrick(13);
            boarder.state = 3;
            boarder.lastSwing = System.currentTimeMillis();
            boarder.status = 0;
            boarder.swinging = false;
            boarder.comboIndex = -1;
        }
    }

    /**
     * Puts the player at the route's first point in status 1 and goes straight to the running
     * state without a countdown. The five arrays must be the same length, because advancePlayer
     * reads them with one shared step index.
     */
    public final void startRoute(short[] xs, short[] ys, short[] flags1, byte[] scripts, String[][] texts) {
        if (xs.length > 2) {
            routeBlink = true;
            blinkTime = System.currentTimeMillis();
        }

        routeMode = true;
        player.status = 1;
        routeX = xs;
        routeY = ys;
        routeFrames = scripts;
        routeHeight = flags1;
        routeMessages = texts;
        routeStep = 0;
        player.worldX = routeX[routeStep];
        player.worldY = routeY[routeStep];
        gameState = -1;
        phase = 1;
    }

    /**
     * Goes back to the first route step and rescans objects from the start of the list.
     */
    public final void restartRoute() {
        player.firstObject = 0;
        instance.routeStep = 0;
    }

    /**
     * Replaces the buffers, so a new recording always starts from empty 50-entry arrays; recIndex
     * is reset only by stopRecording.
     */
    public final void startRecording() {
        recX = new short[50];
        recY = new short[50];
        recHeight = new short[50];
        recFrame = new byte[50];
        recMessages = new String[50][];
        recording = true;
    }

    /**
     * Hands over the arrays even if only part of them was filled, then resets the write index.
     */
    public final void stopRecording() {
        ArcticController.pushRecord(recX, recY, recHeight, recFrame, ArcticController.currentSlot, recMessages);
        recording = false;
        recIndex = 0;
    }

    /**
     * Tests the boarder's polygon against the objects in the scan window and reacts by object
     * type: crash, ramp, rail, pickup or finish. Only if no object was touched does it test the
     * four near tile slots from the last drawTiles. Exceptions are swallowed, so a failed check
     * ends that frame's checks.
     */
    public final void applyObjects(Boarder b) {
        try {
            boolean hit = false;
            for (int j2 = b.firstObject; j2 < objectY.length && j2 < b.firstObject + checkWindow; j2++) {

                // An object more than a screen height below the boarder ends the scan.
                if (objectY[j2] - b.worldY > ArcticController.canvasHeight) {
                    j2 = objectY.length;

                } else if (objectX[j2] - b.worldX >= -ArcticController.canvasWidth - 20 && objectX[j2] - b.worldX <= ArcticController.canvasWidth) {
                    // An object within the horizontal range, from canvasWidth + 20 left of the
                    // boarder to canvasWidth right of it, uses the first polygon whose type equals
                    // its own type; an object without such a polygon is not tested.
                    Polygon polygon = null;
                    for (int k2 = 0; k2 < objectShapes.length; k2++) {
                        if (objectShapes[k2].type == objectTypes[j2]) {
                            polygon = objectShapes[k2];
                            k2 = objectShapes.length;
                        }
                    }

                    if (polygon != null) {
                        Polygon polygon1 = b.currentPolygon();
                        // The polygon is placed at the object's position relative to the boarder,
                        // raised by the altitude and moved up 32 pixels, the same offset
                        // drawSprites draws it at.
                        if (polygon1 != null
                                && polygon.intersects(polygon1, (short) (objectX[j2] - b.worldX), (short) (objectY[j2] - b.worldY + b.altitude - 32))) {
                            hit = true;

                            // Obstacle types crash a boarder that is in status 0.
                            if (b.status == 0 && (objectTypes[j2] == 0 || objectTypes[j2] >= 28 && objectTypes[j2] <= 34 || objectTypes[j2] == 45
                                    || objectTypes[j2] == 46 || objectTypes[j2] == 24 || objectTypes[j2] == 25 || objectTypes[j2] == 26
                                    || objectTypes[j2] == 27 || objectTypes[j2] == 19)) {
                                b.crash(false, false);
                                return;
                            }

                            // Types 50 and 51 only play a sound.
                            if (objectTypes[j2] == 50 || objectTypes[j2] == 51) {
                                ArcticController.instance.setSound(3, true);

                            } else if (b.status == 0 && (objectTypes[j2] == 18 || objectTypes[j2] == 1 || objectTypes[j2] == 48 || objectTypes[j2] == 16)) {

                                // A ramp taken at a speed level outside lowLevel to highLevel
                                // crashes the boarder; otherwise the boarder jumps with the object
                                // type as the jump argument, and type 16 first applies a tileJumpA
                                // stance change.
                                if (b.speedLevel < Boarder.lowLevel || b.speedLevel > Boarder.highLevel) {
                                    b.crash(false, false);
                                    return;
                                } else {
                                    b.onRamp = true;
                                    if (objectTypes[j2] == 16) {
                                        applyType(b, tileJumpA);
                                    }
                                }

                                b.altitude = 3;
                                b.beginJump(objectTypes[j2], false);
                                return;
                            } else if (objectTypes[j2] > 9 && objectTypes[j2] < 16 || objectTypes[j2] == 52 || objectTypes[j2] == 53 || objectTypes[j2] == 54) {

                                // Rail piece types 52, 53 and 54 act as 10, 11 and 12. Nothing
                                // happens while the boarder stays on the same piece type, because
                                // only a change of railType is handled.
                                byte byte1 = objectTypes[j2];
                                if (byte1 == 52) {
                                    byte1 = 10;
                                } else if (byte1 == 53) {
                                    byte1 = 11;
                                } else if (byte1 == 54) {
                                    byte1 = 12;
                                }
                                if (b.railType != byte1) {
                                    b.railType = byte1;
                                    // A boarder that drops onto a rail with railState 0 snaps onto
                                    // it, unless the piece is 12. Example: for type 11 at objectY
                                    // 500, worldY becomes 500 − 24 − 34 − 32 = 410 and railState
                                    // becomes 4.
                                    if (b.dropping && b.railState == 0 && byte1 != 12) {
                                        b.endGrind();
                                        b.status = 0;
                                        b.setStage((byte) 0);
                                        b.railType = -1;
                                        startGrind(b);
                                        b.railState = 1;
                                        b.dropping = false;
                                        if (byte1 == 11) {
                                            b.worldY = objectY[j2] - 24 - 34 - 32;
                                            b.worldX = objectX[j2] - 24 - objectImages[10].getWidth();
                                            b.railState = 4;
                                        } else if (byte1 == 15 || byte1 == 13) {
                                            b.worldY = objectY[j2] - 24 - 34 - 32 - 9;
                                            b.worldX = objectX[j2] - 24 - objectImages[11].getWidth();
                                            b.railState = 2;
                                            b.railType = 13;
                                        } else {
                                            b.railState = 1;
                                            b.worldY = objectY[j2] - 24 - 34 - 32 - 2;
                                            b.worldX = objectX[j2] - 24 - objectImages[10].getWidth();
                                        }
                                        b.altitude = 0;
                                    }
                                    // The rail state steps follow the piece met: 10 starts a
                                    // grind, 11 gives state 4 from 1 or 3, 15 gives state 5 from 1
                                    // or 2, 13 gives state 2 from 1 or 4, and 14 gives state 3
                                    // from 2 or 5. Piece 12 ends the grind with a jump of −20, and
                                    // piece 11 met on the ground while in status 0 crashes the
                                    // boarder.
                                    if (byte1 == 10 && b.railState != 2 && b.altitude == 0) {
                                        if (b.railState == 0) {
                                            b.endGrind();
                                            b.railState = 1;
                                            b.worldY = objectY[j2] - 24 - 34 - 32 - 4;
                                            b.worldX = objectX[j2] - 24 - objectImages[10].getWidth();
                                        }
                                        startGrind(b);
                                    } else if (byte1 == 11 && (b.railState == 1 || b.railState == 3)) {
                                        b.railState = 4;
                                    } else if (byte1 == 15 && (b.railState == 2 || b.railState == 1)) {
                                        b.railState = 5;
                                    } else if (byte1 == 13 && (b.railState == 1 || b.railState == 4)) {
                                        b.railState = 2;
                                        b.worldY = (objectY[j2] - 24 - 34 - 32) + 6;
                                        b.worldX = objectX[j2] - 24 - objectImages[10].getWidth() + 15;
                                    } else if (byte1 == 14 && (b.railState == 2 || b.railState == 5)) {
                                        b.railState = 3;
                                        b.worldY = (objectY[j2] - 24 - 34 - 32) + 8 + objectImages[13].getHeight();
                                    } else if (byte1 == 12 && b.railState != 0) {
                                        b.worldY = (objectY[j2] - 24 - 34 - 32) + 2 + objectImages[12].getHeight();
                                        b.endGrind();
                                        b.beginJump(-20, true);
                                    } else if (byte1 == 11 && b.status == 0 && b.railState == 0) {
                                        b.crash(false, false);
                                    }
                                }
                                // Touching any rail piece ends this frame's checks.
                                return;
                            } else if (objectTypes[j2] > 4 && objectTypes[j2] < 10 && !b.autoPlay && !routeMode) {

                                // A pickup that has already been taken stops the checks as well.
                                if (objectTaken[j2] != 0) {
                                    return;
                                }
                                // Types 5, 7, 8 and 9 are collected in normal play. Type 6 is
                                // collected only in status 1.
                                if (b.status == 0) {
                                    switch (objectTypes[j2]) {
                                        case 5:
                                            startRecording();
                                            objectTaken[j2] = 1;
                                            ArcticController.instance.setSound(0, true);
                                            // The message pairs a text from the controller's list
                                            // with the points it grants.
                                            showMessage(new String[]{ArcticController.messages[53], "5000"}, 0xC60913, b);
                                            b.addPoints(5000, true);
                                            // The multiplier rises to the rider's base plus 2 and
                                            // falls back after 5000 ms in updateFrame, because
                                            // multiplierTime is restamped here.
                                            b.setMultiplier(ArcticController.riderStats[ArcticController.currentMode][0] + 2);
                                            multiplierTime = System.currentTimeMillis();
                                            break;
                                        case 6:
                                        default:
                                            break;
                                        case 7:
                                            ArcticController.instance.setSound(2, true);
                                            objectTaken[j2] = 1;
                                            showMessage(new String[]{ArcticController.messages[55], "500"}, 0xC60913, b);
                                            b.addPoints(500, true);
                                            break;
                                        case 8:
                                            objectTaken[j2] = 1;
                                            ArcticController.instance.setSound(2, true);
                                            showMessage(new String[]{ArcticController.messages[56]}, 0xC60913, b);
                                            b.addPoints(1000, true);
                                            break;
                                        case 9:
                                            objectTaken[j2] = 1;
                                            ArcticController.instance.setSound(2, true);
                                            showMessage(new String[]{ArcticController.messages[57]}, 0xC60913, b);
                                            b.setMultiplier(ArcticController.riderStats[ArcticController.currentMode][0] + 1);
                                            multiplierTime = System.currentTimeMillis();
                                            break;
                                    }
                                } else if (b.status == 1) {
                                    switch (objectTypes[j2]) {
                                        case 6:
                                            // Starts the 400 ms delay after which updateFrame
                                            // sends a snapshot of the player to the controller.
                                            slotTime = System.currentTimeMillis();
                                            objectTaken[j2] = 1;
                                            showMessage(new String[]{ArcticController.messages[54], "2500"}, 0xC60913, b);
                                            b.addPoints(2500, true);
                                            b.setMultiplier(ArcticController.riderStats[ArcticController.currentMode][0] + 1);
                                            multiplierTime = System.currentTimeMillis();
                                            break;
                                    }
                                }

                            } else if (objectTypes[j2] == 17 && finishArmed) {
                                // Outside the running state the finish is touched but the round
                                // does not end.
                                if (gameState == -1) {
                                    finishRound(b, false);
                                }
                                return;
                            }
                        }
                    }

                } else {
                    // Widens the scan by one for each object outside the horizontal range, so that
                    // objects further on still come into reach.
                    checkWindow++;
                }
            }

            // A frame in which any object was touched skips the tile checks.
            if (hit) {
                return;
            }
            for (int k2 = 0; k2 < nearX.length; k2++) {

                // The flag is cleared on first use, so the slot 2 tile is applied at most once per
                // call.
                if (b.recheckTile) {
                    b.lastTileType = -1;
                    applyType(b, nearTypes[2]);
                    b.recheckTile = false;
                }

                // A slot not filled in this frame holds type 0, because drawTiles starts each
                // frame with zeroed arrays.
                Polygon polygon2 = tileHitboxes[nearTypes[k2]];

                if (nearTypes[k2] == 4) {
                }

                if (polygon2 != null) {
                    if (b.status == 0 && polygon2.intersects(b.currentPolygon(), nearX[k2], nearY[k2])) {

                        // A hitbox's type equals its index, so lastTileType blocks acting twice
                        // while the boarder stays on the same tile type.
                        if (polygon2.type != b.lastTileType) {
                            b.lastTileType = nearTypes[k2];
                            // An ignored tile also ends the checks of the remaining slots.
                            if (polygon2.type == tileIgnored) {
                                return;
                            }
                            // Jump and trail tiles change the boarder through applyType and end
                            // the checks.
                            if (polygon2.type == tileJumpA || polygon2.type == tileJumpB || polygon2.type == tileTrailA
                                    || polygon2.type == tileTrailB) {
                                applyType(b, polygon2.type);
                                return;
                            }
                            // A solid tile calls crash with its second argument true, unlike the
                            // object crashes.
                            if (isSolid(polygon2.type)) {
                                b.crash(false, true);
                            }
                        }
                    }
                }
            }

        } catch (Throwable ex1) {
        }
    }

    /**
     * With gameOver true, the time ran out: pending points are not banked and no time bonus is
     * given.
     */
    private final void finishRound(Boarder boarder, boolean gameOver) {
        timeUp = gameOver;
        gameState = 2;
        if (!timeUp) {
            // Example: multiplier 3, pending points 400 and bonus 100 add 1500 to the score.
            boarder.score += boarder.multiplier * (boarder.pendingPoints + boarder.pendingBonus);
        }
        boarder.pendingPoints = 0;
        if (!ArcticController.inRound && !timeUp) {
            // Outside rounds secondsLeft counts up, so the bonus is 100 for each second under the
            // threshold. Example: a threshold of 90 and a time of 75 give 1500; a slower time
            // gives 0.
            boarder.timeBonus = (ArcticController.thresholds[ArcticController.currentLevel][ArcticController.currentSlot] - secondsLeft) * 100;
            if (boarder.timeBonus < 0) {
                boarder.timeBonus = 0;
            }
        }

        boarder.setStage((byte) 5);
    }

    private final boolean isSolid(byte byte0) {
        for (int i = 0; i < solidTiles.length; i++) {
            if (byte0 == solidTiles[i]) {
                return true;
            }
        }

        return false;
    }

    /**
     * Runs once per frame: scrolls, repaints, records the player while recording is on, then
     * sleeps to keep frames frameDelay milliseconds apart.
     */
    public final void tick() {
        computeScroll();
        repaintCanvas();
        // During the countdown of a round, the time shown is the full limit of the current slot
        // and level.
        if (gameState == 1 && !paused && !routeMode && System.currentTimeMillis() - stateTime > 1000 && ArcticController.inRound) {
            secondsLeft = ArcticController.timeLimits[ArcticController.currentSlot][ArcticController.currentLevel];

            minutes = secondsLeft / 60;
            int i = secondsLeft % 60;
            secondsText = (new StringBuffer()).append("").append(i).toString();
            if (i < 10) {
                secondsText = (new StringBuffer()).append("0").append(i).toString();
            }
        }

        if (recording) {
            if (recIndex < recX.length) {
                // Positions are stored less 24, the same shift used by pushSlot; drawBoarderAt
                // adds the 24 back when drawing.
                recX[recIndex] = (short) (player.worldX - 24);
                recY[recIndex] = (short) (player.worldY - 24);
                recFrame[recIndex] = (byte) player.currentFrame;
                recHeight[recIndex] = (short) player.altitude;
                recMessages[recIndex] = message;
                recIndex++;
            } else {
                stopRecording();
            }
        }

        // keep a fixed frame period
        long l = System.currentTimeMillis();
        // Example: at time 1000 with the next frame due at 995, the target becomes 1010, the
        // thread sleeps 10 ms, and the next target is 1020. At time 1000 with the target at 1005,
        // it sleeps 5 ms instead.
        if (l > nextFrameTime) {
            nextFrameTime = l + frameDelay;
        }
        try {
            Thread.yield();
            Thread.sleep(nextFrameTime - l);
        } catch (Throwable ex) {
        }
        nextFrameTime += frameDelay;
    }

    /**
     * Advances one frame according to gameState: in -1 it checks collisions, updates and moves the
     * boarder; in 2 it slides the boarder toward the screen edge and submits the score 3 seconds
     * after stopping. Outside route mode the timer is updated afterwards, which is also what steps
     * the countdown.
     */
    public final void updateFrame(Boarder b) {

        // A type 6 pickup sends a snapshot of the player to the controller 400 ms after being
        // taken.
        if (slotTime != 0 && System.currentTimeMillis() - slotTime > 400) {

            ArcticController.pushSlot((short) (player.worldX - 24), (short) (player.worldY - 24), (short) b.altitude, (byte) b.currentFrame, ArcticController.currentSlot, message);

            for (int i = 0; i < message.length; i++) {
            }

            ArcticController.instance.setSound(0, true);
            slotTime = 0;
        }
        ArcticController.updateCount++;
        try {
            // the pickup animation advances every third frame
            if (frameCounter == 2) {
                animFrame++;
                frameCounter = 0;
            } else {
                frameCounter++;
            }
            // With the step every third call, animFrame cycles through 0 to 4 every 15 frames.
            if (animFrame > 4) {
                animFrame = 0;
            }
            if (ArcticController.updateCount % 50 == 0) {
            }
            // Collisions are checked before the move, against positions from the previous frame.
            if (gameState == -1) {
                if (ArcticController.updateCount % 50 == 0) {
                }
                if (!routeMode) {
                    applyObjects(b);
                }
                if (ArcticController.updateCount % 50 == 0) {
                }
                // A paused or finished boarder is not moved.
                if (paused || b.finished) {
                    log.append(":GF");

                } else {
                    if (!routeMode) {
                        if (ArcticController.updateCount % 50 == 0) {
                        }
                        b.update();
                        // The multiplier returns to the rider's base 5000 ms after the last pickup
                        // that raised it.
                        if (System.currentTimeMillis() - multiplierTime > 5000 && !paused) {
                            b.setMultiplier(ArcticController.riderStats[ArcticController.currentMode][0]);
                        }

                        // Velocities are held at least at the minimum for the current stance and
                        // speed level, unless the boarder has fallen (status 2).
                        if (b.status != 2) {
                            b.adjustVelocityY(b.minVelocityY[b.stance][b.speedLevel], b.speedLevel);
                            b.adjustVelocityX(b.minVelocityX[b.stance][b.speedLevel], b.speedLevel);
                        }
                    }

                    if (b.status != 2) {
                        advancePlayer(b);
                    } else {
                        log.append(":FALL");
                    }
                }

            } else if (gameState == 2) {

                // A time-out submits zero; otherwise the score plus the time bonus is submitted
                // along with the elapsed seconds.
                if (endShown && System.currentTimeMillis() - stateTime > 3000) {
                    if (timeUp) {
                        ArcticController.submitScore(0, 0);
                        return;
                    }
                    ArcticController.submitScore(player.score + player.timeBonus, (int) (elapsed / 1000));
                    return;
                }

                // The boarder slides by its velocity until the next step would come within 50
                // pixels of the right or bottom edge; it then stops, and stateTime starts the 3
                // second wait.
                if (b.offsetX + b.velocityX < ArcticController.canvasWidth - 50 && b.offsetY + b.velocityY < ArcticController.canvasHeight - 50) {
                    b.offsetX += b.velocityX;
                    b.offsetY += b.velocityY;
                } else if (!endShown) {
                    stateTime = System.currentTimeMillis();
                    b.stopped = true;
                    endShown = true;
                }
                if (!b.stopped) {
                    b.updatePose();
                    b.stepSample();
                } else {
                    // Once stopped, sampleDone is set, so drawBoarder stops painting the points.
                    sampleStopped = true;
                    b.swinging = false;
                    sampleDone = true;
                    if (!sampleDone) {
                        sampleDone = b.stepSample();
                    }
                    if (!sampleStopped) {
                        sampleDone = false;
                    }
                }
            } else {
                log.append((new StringBuffer()).append(":GS=").append(gameState).append(":").toString());
            }

            if (!routeMode) {
                updateTimer(b);
            }
        } catch (Throwable ex) {
            log.append((new StringBuffer()).append(":t").append(ex).toString());
        }
    }

    /**
     * Normal play moves the boarder by its velocity. Route mode instead copies the next stored
     * step, and stays on the last step once it has been reached.
     */
    public final void advancePlayer(Boarder boarder) {

        log.append(":UB");

        if (!routeMode) {
            boarder.worldY += boarder.velocityY;
            // The view is raised by the altitude, so the scroll follows the lifted sprite while
            // the collision position stays on the ground.
            boarder.viewY = boarder.worldY - boarder.altitude;
            boarder.worldX += boarder.velocityX;
            boarder.viewX = boarder.worldX;
        } else {
            if (routeStep == 0) {
                boarder.firstObject = 0;
            }
            // The step is advanced before it is read, so the first route point is used only by
            // startRoute.
            if (routeStep < routeX.length - 1) {
                routeStep++;
            }
            boarder.worldY = routeY[routeStep];
            boarder.viewY = routeY[routeStep] - routeHeight[routeStep];
            boarder.worldX = routeX[routeStep];
            boarder.viewX = routeX[routeStep];
            boarder.currentFrame = routeFrames[routeStep];
            boarder.altitude = routeHeight[routeStep];
            message = routeMessages[routeStep];
        }
    }

    /**
     * Keys reach the player only while racing or in route mode. keyStep is set to 20, 21 and 22 as
     * the handling goes on.
     */
    public final void handleKey(int code) {
        ArcticController.keyStep = 20;
        if (gameState != -1 && !routeMode) {
            return;
        }
        // left soft key pauses the run
        if (code == -6 && !paused) {
            setPaused(player, true);
        }
        ArcticController.keyStep = 21;
        player.onKeyPressed(code);
        ArcticController.keyStep = 22;
    }

    public final void releaseKey(int code) {
        player.onKeyReleased(code);
    }

    /**
     * Draws the screen overlays: the route banners and blinking indicator, the countdown digit,
     * the end-of-round text and time bonus, and the route's bottom bar.
     */
    public final void drawScene(Boarder b, Graphics g) {

        g.setClip(0, 0, ArcticController.canvasWidth, ArcticController.canvasHeight);

        if (routeMode) {
            g.drawImage(objectImages[52], 0, 0, 20);
            g.drawImage(objectImages[52], 0, ArcticController.canvasHeight - Text.lineHeight - 7 - objectImages[52].getHeight(), 20);

            if (routeBlink) {
                if (blinkOn) {
                    g.setColor(0xC60913);
                    g.fillArc(ArcticController.canvasWidth - 30, 30, 10, 10, 360, 360);
                    g.setFont(ArcticController.fontBoldLarge);
                    g.drawString(ArcticController.messages[95], ArcticController.canvasWidth - 40, 45, 20);
                }
                // The indicator toggles every 500 ms.
                if (System.currentTimeMillis() - blinkTime > 500) {
                    blinkOn = !blinkOn;
                    blinkTime = System.currentTimeMillis();
                }
            }
        }

        if (gameState == 1 && !paused) {
            int j2 = 0x113355;
            if (countdown == 1) {
                j2 = 0xC60913;
            }
            g.setColor(j2);
            g.setClip(ArcticController.canvasWidth / 2 - countdownImage.getWidth() / 3 / 2, ArcticController.canvasHeight / 2 - countdownImage.getHeight(), countdownImage.getWidth() / 3, countdownImage.getHeight());
            // The countdown image holds three frames side by side, and the clip shows the centre
            // third. Countdown 3 shows frame 0, 2 shows frame 1 and 1 shows frame 2 (in red). With
            // countdown 4 the image starts right of the clip, so nothing shows.
            g.drawImage(countdownImage, ArcticController.canvasWidth / 2 - countdownImage.getWidth() / 3 / 2 - countdownImage.getWidth() / 3 * (3 - countdown), ArcticController.canvasHeight / 2 - countdownImage.getHeight(), 20);
        } else if (gameState == 2) {
            g.setFont(ArcticController.fontBoldLarge);

            int l2 = 0;
            // Message 0 is shown for a normal finish and message 74 for a time-out.
            if (timeUp) {
                l2 = 74;
            }
            drawOutlined(g, ArcticController.canvasWidth / 2 - Text.measureWidth(ArcticController.messages[l2]) / 2, ArcticController.canvasHeight / 2 - 20, ArcticController.messages[l2], 0x113355);

            // Showing the time bonus clears any pending message.
            if (b.timeBonus > 0) {
                message = null;

                drawOutlined(g, ArcticController.canvasWidth / 2 - g.getFont().stringWidth((new StringBuffer()).append(ArcticController.messages[77]).append(" : ").append(b.timeBonus).toString()) / 2, ArcticController.canvasHeight / 2 + 10, (new StringBuffer()).append(ArcticController.messages[77]).append(" : ").append(b.timeBonus).toString(), 0x113355);
            }
        }

        if (routeMode) {
            // The "next" label appears only at the last route step, and only on routes that blink.
            if (routeStep >= routeX.length - 1 && routeBlink) {
                drawBottomBar(g, true);
            } else {
                drawBottomBar(g, false);
            }
        }
    }

    /**
     * Draws the text four times, one pixel off in each direction, in the outline colour, then
     * draws it again on top in the requested colour.
     */
    public final void drawOutlined(Graphics g, int x, int y, String text, int color) {
        g.setColor(0x335566);
        g.drawString(text, x - 1, y, 20);
        g.drawString(text, x + 1, y, 20);
        g.drawString(text, x, y - 1, 20);
        g.drawString(text, x, y + 1, 20);
        g.setColor(color);
        g.drawString(text, x, y, 20);
    }

    /**
     * Draws a red two-pixel line above a dark panel at the bottom, message 34 at the right, and
     * message 92 at the left when showNext is set.
     */
    public final void drawBottomBar(Graphics g, boolean showNext) {

        g.setFont(ArcticController.fontSmall);

        // The clip reaches 20 pixels below canvasHeight so that the panel can fill the area under
        // the text line.
        g.setClip(0, 0, ArcticController.canvasWidth, ArcticController.canvasHeight + 20);

        g.setColor(0xC60913);
        g.fillRect(0, ArcticController.canvasHeight - Text.lineHeight - 7, ArcticController.canvasWidth, 2);

        g.setColor(0x113355);

        g.setClip(0, 0, ArcticController.canvasWidth, ArcticController.canvasHeight + 20);
        g.fillRect(0, ArcticController.canvasHeight - Text.lineHeight - 5, ArcticController.canvasWidth, 50);

        g.setColor(ArcticController.colorWhite);

        Text.drawText(g, ArcticController.messages[34], ArcticController.canvasWidth - Text.measureWidth(ArcticController.messages[34]), ArcticController.canvasHeight - Text.lineHeight, true);

        if (showNext) {
            Text.drawText(g, ArcticController.messages[92], 2, ArcticController.canvasHeight - Text.lineHeight, true);
        }
    }

    /**
     * The tile pass and the sprite pass are guarded separately, so a failure in one does not skip
     * the other. The tile pass runs first because it fills the near slots and item queues.
     */
    public final void drawObjects(Boarder b, Graphics graphics) {
        try {
            drawTiles(b, graphics);
        } catch (Throwable throwable_1_) {
        }
        try {
            drawSprites(b, graphics);
        } catch (Throwable throwable) {
        }
    }

    /**
     * Draws the items queued by drawTiles, lifted by half their height plus 10 pixels, as in the
     * status-1 path.
     */
    public final void drawFoundSprites(Graphics g) {
        for (int i = 0; i < itemXs.size(); i++) {
            drawSprite(g, itemImages[((Short) itemKinds.elementAt(i)).shortValue()], ((Short) itemXs.elementAt(i)).shortValue(), ((Short) itemYs.elementAt(i)).shortValue() - itemImages[((Short) itemKinds.elementAt(i)).shortValue()].getHeight() / 2 - 10);
        }
    }

    public final void drawBoarder(Graphics graphics, Boarder b) {

        drawPlayer(b, graphics);

        // The points are painted only during the end state and until the slide has stopped.
        if (gameState == 2 && !sampleDone) {
            b.paintPoints(graphics, b.tickImage);
        }
        if (gameState == 2) {
            graphics.setClip(0, 0, ArcticController.canvasWidth, ArcticController.canvasHeight);
        }
    }

    public final void drawBoarderAt(Graphics graphics, Boarder b, int x, int y, byte s) {
        // Converts a world position to the screen relative to the player and the slide offset. A
        // point recorded as worldX − 24 at the player's current position draws at offsetX.
        b.paintAt(graphics, (int) ((x - player.worldX) + b.offsetX + 24), (int) ((y - player.worldY) + b.offsetY + 24), s);
        if (gameState == 2) {
            graphics.setClip(0, 0, ArcticController.canvasWidth, ArcticController.canvasHeight);
        }
    }

    /**
     * True when z equals the menu's focused index.
     */
    public final boolean isMenuItem(int z) {
        if (z == ArcticMenu.focusIndex) {
            return true;
        }
        return false;
    }

    /**
     * Draws the objects in the scan window relative to the boarder: animated pickups with their
     * glow, the finish flag, and the image matching every other type. It also moves firstObject
     * forward, which sets where both scans start.
     */
    private final void drawSprites(Boarder boarder, Graphics graphics) {
        try {
            for (int j = boarder.firstObject; j < objectY.length && j < boarder.firstObject + drawWindow; j++) {

                // firstObject moves to the last object in the window that lies more than a screen
                // height above the boarder, so objects already passed drop out of both scans.
                if (objectY[j] - boarder.worldY < -ArcticController.canvasHeight) {
                    boarder.firstObject = j;
                }

                if (objectX[j] - boarder.worldX >= -ArcticController.canvasWidth - 20 && objectX[j] - boarder.worldX <= ArcticController.canvasWidth) {
                    // An object more than a screen height plus 50 pixels below the boarder ends
                    // the drawing.
                    if (objectY[j] - boarder.worldY > ArcticController.canvasHeight + 50) {
                        j = objectY.length;
                    } else if (objectTypes[j] >= 5 && objectTypes[j] <= 9 && !routeMode) {
                        Image pickup = pickupImages[objectTypes[j] - 5];
                        if (objectTaken[j] == 0) {

                            graphics.setClip((short) (objectX[j] - boarder.worldX), (short) (objectY[j] - boarder.worldY + boarder.altitude - 32), 18, 20);
                            // The strip is shifted up by animFrame × 20, so the 18 by 20 clip
                            // shows one frame.
                            graphics.drawImage(pickup, (short) (objectX[j] - boarder.worldX), (short) ((objectY[j] - boarder.worldY + boarder.altitude - 32) - (animFrame * 20)), 20);

                            graphics.setClip(0, 0, ArcticController.canvasWidth, ArcticController.canvasHeight);

                            // The glow sits 22 pixels below the pickup's top, or 80 for type 6.
                            int l = 22;
                            if (objectTypes[j] == 6) {
                                l = 80;
                            }

                            graphics.setClip((short) (objectX[j] - boarder.worldX), (short) ((objectY[j] - boarder.worldY + boarder.altitude - 32) + l), glowImage.getWidth(), glowImage.getHeight() / 6);
                            // Shifting the glow up by five sixths of its height puts its last band
                            // inside the clip.
                            graphics.drawImage(glowImage, (short) (objectX[j] - boarder.worldX), (short) ((objectY[j] - boarder.worldY + boarder.altitude - 32 + l) - (5 * glowImage.getHeight() / 6)), 20);
                            graphics.setClip(0, 0, ArcticController.canvasWidth, ArcticController.canvasHeight);
                        }
                    } else if (objectTypes[j] == 17) {

                        graphics.drawImage(finishImage, (short) (objectX[j] - boarder.worldX), (short) (objectY[j] - boarder.worldY + boarder.altitude - 32), 20);
                    } else {

                        // Type 16 ramps draw with image 1 and type 15 rails with image 11. Rail
                        // types 52 to 54 are never drawn and act only in collisions.
                        byte byte2 = objectTypes[j];
                        if (byte2 == 16) {
                            byte2 = 1;
                        } else if (byte2 == 15) {
                            byte2 = 11;
                        }
                        try {
                            if (byte2 != 52 && byte2 != 53 && byte2 != 54 && objectImages[byte2] != null) {
                                graphics.drawImage(objectImages[byte2], (short) (objectX[j] - boarder.worldX), (short) (objectY[j] - boarder.worldY + boarder.altitude - 32), 20);
                            }
                        } catch (Throwable throwable) {
                        }
                    }
                } else {
                    drawWindow++;
                }
            }
        } catch (Throwable throwable_2_) {
        }
    }

    /**
     * While racing, the time is derived from stateTime less the pauses. During the countdown, each
     * call that comes more than 1000 ms after stateTime takes one step toward the start, plays a
     * tone and restarts stateTime.
     */
    public final void updateTimer(Boarder b) {
        if (gameState == -1 && !paused) {
            // Example: 30500 ms since the start and no pauses make elapsed 30500.
            elapsed = System.currentTimeMillis() - stateTime - pausedSinceStart;
            if (ArcticController.inRound) {
                // Example: a limit of 90 seconds and 30500 ms elapsed give 90 − 30 = 60, shown as
                // 1:00.
                secondsLeft = (int) (ArcticController.timeLimits[ArcticController.currentSlot][ArcticController.currentLevel] - (elapsed / 1000));
            } else {
                secondsLeft = (int) elapsed / 1000;
            }
            // The round ends on time-out only at −1, one whole second after the display reaches
            // 0:00, since the division rounds down.
            if (secondsLeft <= -1) {
                finishRound(b, true);
                secondsLeft = 0;
            }

            // Example: 75 seconds give minutes 1 and secondsText "15"; 5 seconds give "05".
            minutes = secondsLeft / 60;
            int i = secondsLeft % 60;
            secondsText = (new StringBuffer()).append("").append(i).toString();
            if (i < 10) {
                secondsText = (new StringBuffer()).append("0").append(i).toString();
            }
        } else if (gameState == 1 && System.currentTimeMillis() - stateTime > 1000) {
            if (ArcticController.inRound) {
                secondsLeft = ArcticController.timeLimits[ArcticController.currentSlot][ArcticController.currentLevel];
            } else {
                secondsLeft = 0;
            }

            minutes = secondsLeft / 60;
            int i = secondsLeft % 60;
            secondsText = (new StringBuffer()).append("").append(i).toString();
            if (i < 10) {
                secondsText = (new StringBuffer()).append("0").append(i).toString();
            }

            // From 4 the count takes three steps to reach 1, and the fourth step starts the race
            // with stateTime and the pause total reset, so the race time starts at zero.
            if (countdown > 1) {
                countdown--;
                countdownTick = true;
                stateTime = System.currentTimeMillis();
                pausedSinceStart = 0;
            } else if (countdown == 1) {
                countdown = 0;
                gameState = -1;
                phase = 2;
                stateTime = System.currentTimeMillis();
                pausedSinceStart = 0;
            }
            try {
                // The start is marked with tone 90 for 250 ms, each other step with tone 70 for
                // 500 ms, both only when sound is on.
                switch (countdown) {
                    case 0:
                        if (ArcticController.soundOn) {
                            Manager.playTone(90, 250, 100);
                        }
                        break;
                    default:
                        if (ArcticController.soundOn) {
                            Manager.playTone(70, 500, 100);
                        }
                        break;
                }
            } catch (Throwable throwable) {
            }
        }
    }

    /**
     * Draws the player's marker on the progress bar, from 73 pixels at the start row up to 100
     * pixels further at the last row.
     */
    public final void drawProgressMarker(Boarder b, Graphics g) {

        // The division is done first. Example: rowCount 520 and startRow 20 give 10000 / 500 = 20;
        // at firstRow 270 this gives 20 × 250 = 5000, which places the marker 50 pixels along.
        progress = 10000 / (rowCount - startRow) * (firstRow - startRow);

        g.setColor(0xC60913);
        // The clip shows only the lower half of the marker image.
        g.setClip(73 + progress / 100, ArcticController.canvasHeight - 20 + instance.markerImage.getHeight() / 2, instance.markerImage.getWidth(), instance.markerImage.getHeight() / 2);

        g.drawImage(instance.markerImage, 73 + progress / 100, ArcticController.canvasHeight - 20, 20);
    }

    public final void drawEndMarker(Boarder b, Graphics g, int endY) {

        // ghostStartY holds startY2 when a ghost was created in loadLevel.
        int endTile = (endY - ArcticController.ghostStartY) / tileHeight;
        // Uses the same scale as drawProgressMarker but starts at 78 pixels and shows the upper
        // half of the marker image.
        progress = 10000 / (rowCount - startRow) * (endTile - startRow);

        g.setColor(0x113355);

        // A marker that comes within half its width plus 5 pixels of the right edge sets the
        // boarder's finished flag.
        if (78 + progress / 100 > ArcticController.canvasWidth - instance.markerImage.getWidth() / 2 - 5) {
            b.finished = true;
        }

        g.setClip(78 + progress / 100, ArcticController.canvasHeight - 22, instance.markerImage.getWidth(), instance.markerImage.getHeight() / 2);

        g.drawImage(instance.markerImage, 78 + progress / 100, ArcticController.canvasHeight - 22, 20);
    }

    /**
     * Draws the time at the bottom left, a line under the progress bar, the zero-padded score at
     * the top, the current message, and the multiplier and pending points while any of them
     * differs from its resting value.
     */
    public final void drawStatus(Boarder b, Graphics graphics) {

        // Minutes are shown unpadded and seconds always with two digits.
        Text.drawTextHighlight(graphics, (new StringBuffer()).append(minutes).append(":").append(secondsText).toString(), 1, ArcticController.canvasHeight - 24, true);

        graphics.setColor(0x113355);

        graphics.fillRect(77, ArcticController.canvasHeight - 12, ArcticController.canvasWidth, 2);

        graphics.setColor(0x113355);

        scorePad = "0000000";

        scoreText = (new StringBuffer()).append(b.score).append("").toString();

        // score padded with leading zeros to seven digits
        Text.drawTextHighlight(graphics, (new StringBuffer()).append(scorePad.substring(scoreText.length(), scorePad.length())).append(b.score).toString(), ArcticController.canvasWidth - 110, 0, true);
        drawMessages(graphics);

        // Shown only before the end of the round, and only when points are pending or the
        // multiplier differs from the rider's base.
        if (gameState != 2 && !timeUp
                && (b.pendingPoints != 0 || b.pendingBonus != 0 || b.multiplier != ArcticController.riderStats[ArcticController.currentMode][0])) {
            graphics.setFont(ArcticController.fontBoldSmall);
            int points = b.pendingPoints + b.pendingBonus;
            graphics.setColor(0xFF3300);

            Text.drawTextOutline(graphics, (new StringBuffer()).append("x").append(b.multiplier).toString(), ArcticController.canvasWidth - 110, 25, true);

            graphics.setColor(0x66CC33);
            if (b.pendingPoints != 0 || b.pendingBonus != 0) {
                Text.drawTextOutline(graphics, (new StringBuffer()).append("").append(points).toString(), ArcticController.canvasWidth - 75, 25, true);
            }
        }
    }

    /**
     * Shows the current message for 2000 ms after messageTime, or without a time limit in route
     * mode, and clears it once it has expired.
     */
    public final void drawMessages(Graphics g) {

        // Each line is centred and drawn one line height plus 4 pixels below the previous one, in
        // the same red whatever colour showMessage stored.
        if (message != null && (System.currentTimeMillis() - messageTime < 2000 || routeMode)) {

            g.setFont(ArcticController.fontBoldLarge);

            for (int i = 0; i < message.length; i++) {

                messageColor = 0xC60913;

                // Empty lines are skipped but still keep their space, so the lines after them stay
                // in place.
                if (!message[i].equals("")) {
                    drawOutlined(g, ArcticController.canvasWidth / 2 - g.getFont().stringWidth(message[i]) / 2, ArcticController.canvasHeight / 2 + i * (Text.lineHeight + 4) + 5, message[i], messageColor);
                }
            }
            return;
        }
        message = null;
    }

    /**
     * A boarder that plays itself (autoPlay) shows no messages.
     */
    public static final void showMessage(String[] s, int i, Boarder b) {
        if (!b.autoPlay) {
            // Storing the time starts the 2000 ms display window checked by drawMessages.
            messageColor = i;
            message = s;
            messageTime = System.currentTimeMillis();
        }
    }
}
