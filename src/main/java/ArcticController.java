/*
 * Runs a game canvas that hands frames, paints and key presses to whichever of two objects is
 * active, a menu or a race, and keeps scores, score sheets, recorded runs and ghost paths in
 * static arrays that both of them share. start restores saved progress, loads the ghost tables and
 * text, creates the first menu and queues run. run re-queues itself through display.callSerially,
 * so each pass updates the menu or advances the race and records the player's position at
 * frameIndex. startLevel and startLevelWithData release the menu and create the race; submitScore
 * ranks a finished run, and showScreen releases the race and brings a menu back. While loading is
 * 1, paint draws only a progress bar and most keys are ignored, and saveProgress and loadProgress
 * move the same fields in the same order through one record of the "arctic" store.
 */
import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.DataInputStream;
import java.io.DataOutputStream;
import java.io.InputStream;
import java.util.Random;

import javax.microedition.lcdui.Canvas;
import javax.microedition.lcdui.Display;
import javax.microedition.lcdui.Font;
import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.Image;
import javax.microedition.rms.RecordStore;

public abstract class ArcticController extends Canvas implements Runnable {

    /**
     * A ring of three saved entries filled by pushSlot, where slotCount is the next index to
     * overwrite. The seven slot arrays are indexed together and saved and restored by saveProgress
     * and loadProgress.
     */
    static byte[] slotMode;
    static short[] slotScore;
    static short[] slotLines;
    static short[] slotBonus;
    static byte[] slotLevel;
    static long[] slotTime;
    static byte[] slotDifficulty;
    static String[][][] slotNames;
    static int slotCount;
    /**
     * A ring of three recorded routes filled by pushRecord, indexed by recordCount. The static
     * block gives each record 50 entries of scores, lines, bonus and difficulty.
     */
    static byte recordMode[];
    static short recordScores[][];
    static short recordLines[][];
    static short recordBonus[][];
    static byte recordDifficulty[][];
    static long recordTime[];
    static byte recordLevel[];
    static String recordNames[][][];
    static int recordCount;
    public static String[] messages;
    /**
     * Default names for the five high score rows of each slot, copied into highNames by the
     * constructor.
     */
    String initials[] = {
        "XYZ", "QRS", "TUV", "KLM", "NOP" 
    };
    static byte riderStats[][] = null;
    static byte boardStats[][] = null;
    static int bestLastScore = 0;
    static byte playerFlags[];
    static short timeLimits[][];
    public static final int thresholds[][] = {
        {
            180, 180, 180
        }, {
            180, 180, 180
        }, {
            210, 195, 210
        }
    };
    /**
     * When 0, submitScore records every round of a series on the score sheet. Any other value
     * makes it skip rounds 1 and 2 and show screen 6 after them.
     */
    public static byte phase = 0;
    static boolean timerArmed;
    public static boolean hasSaved;
    /**
     * The number of rounds submitted since resetState. submitScore uses it to find the lastScores
     * index, and the score sheet formulas scale with it.
     */
    public static byte roundCount;
    public static byte difficultyLevel;
    public static byte currentSlot;
    public static byte currentMode;
    /**
     * The player's row on the score sheet: 0 to 2 is a sheet row, and 20 (set by resetState) means
     * the player has no row yet.
     */
    public static byte bestRank;
    public static byte currentLevel;
    public static boolean inRound;
    public static byte unlockLevel;
    static boolean soundOn;
    static ArcticController instance;
    public static Display display;
    // Board and canvas sizes, set in the constructor
    public static int boardWidth;
    public static int boardHeight;
    public static int canvasWidth;
    public static int canvasHeight;
    public static int colorWhite;
    public static int colorGray;
    public static int colorLight;
    public static int colorDark;
    public static Random random;
    static ArcticGame game;
    static ArcticMenu menu;
    public static final Font fontSmall;
    public static final Font fontBoldLarge;
    public static final Font fontBoldSmall;
    public static final Font fontPlain;
    /**
     * 1 while the menu and the race are being swapped. paint then draws the progress bar, and
     * keyPressed ignores keys unless the race is paused.
     */
    static byte loading;
    /**
     * Indexed by [currentSlot][currentLevel]. updateThresholds lifts the lowest score sheet row to
     * at least this value.
     */
    static int rivalScores[][] = {
        {
            75000, 75000, 200000
        }, {
            150000, 150000, 150000
        }, {
            40000, 100000, 150000
        }
    };
    static boolean wasPlaying;
    /**
     * Scores and times of the rounds in the current series, filled by submitScore. The largest
     * score is what goes onto the score sheet.
     */
    static int lastScores[];
    static int bestScores[][];
    static int lastTimes[];
    static int bestTimes[][];
    static int updateCount;
    static int pendingCount;
    /**
     * Five high scores and names for each of the three slots, kept in descending order by
     * insertHighScore.
     */
    static int highScores[][];
    static String highNames[][];
    static byte lastRank;
    /**
     * Scores of the three score sheet rows, with row 0 the highest. assignedNames holds the name
     * of each row at the same index.
     */
    static int thresholdScores[];
    static String candidateNames[] = null;
    static String assignedNames[];
    static int qualifyingScore;
    /**
     * The current frame of the run being recorded. It restarts at 1 after each submitScore, and
     * run only advances it once the countdown is over.
     */
    static int frameIndex;
    /**
     * The best recorded run of each slot, copied from the path arrays when a run takes first place
     * in insertHighScore. frameSaved marks the slots that hold one.
     */
    static short frameXs[][];
    static short frameYs[][];
    static byte frameTypes[][];
    static byte frameFlags[];
    static boolean frameSaved[];
    /**
     * The path of the run in progress. run writes one sample per frame at frameIndex.
     */
    static short pathX[];
    static short pathY[];
    static byte pathFrames[];
    /**
     * The ghost drawn by paint when ghostRace is set. A zero x value counts as no sample for that
     * frame.
     */
    static short ghostX[];
    static short ghostY[];
    static byte ghostFrames[];
    /**
     * Built-in ghost paths for three tables, replaced by the data from loadTables.
     */
    static short defaultGhostX[][];
    static short defaultGhostY[][];
    static byte defaultGhostFrames[][];
    static boolean ghostRace;

    /**
     * Parses three tables, each made of a short count followed by that many shorts for x, then for
     * y, then for frames. The frame values are read as shorts and cast to byte. Each count
     * replaces the 3000-long default array with an array of exactly that length. readShortSafe
     * yields 0 when it fails, so truncated data leaves zeros at the end. A null table array or a
     * negative count throws, and the catch then stops the load, so the tables already parsed stay
     * in place.
     */
    public static final void loadTables(byte[][] tables) {
        try {
            for (int i = 0; i < 3; i++) {
                ByteArrayInputStream memIn = new ByteArrayInputStream(tables[i]);
                DataInputStream dataIn = new DataInputStream(memIn);
                defaultGhostX[i] = new short[readShortSafe(dataIn)];
                for (int j = 0; j < defaultGhostX[i].length; j++) {
                    defaultGhostX[i][j] = readShortSafe(dataIn);
                }
                defaultGhostY[i] = new short[readShortSafe(dataIn)];
                for (int j = 0; j < defaultGhostY[i].length; j++) {
                    defaultGhostY[i][j] = readShortSafe(dataIn);
                }
                defaultGhostFrames[i] = new byte[readShortSafe(dataIn)];
                int k = 0;
                do {
                    if (k >= defaultGhostFrames[i].length) {
                        break;
                    }
                    defaultGhostFrames[i][k] = (byte) readShortSafe(dataIn);
                    k++;
                } while (true);
            }
        } catch (Throwable throwable) {
        }
    }

    /**
     * Resets the per-instance fields, makes this canvas current, then fills the shared name tables
     * and default scores. loadProgress, called later from start, overwrites these defaults if a
     * saved record exists.
     */
    ArcticController(Display display1) {
        busy = false;
        retryCount = 0;
        idleFrames = 0;
        lastError = null;
        spare = 0;
        redraw = false;
        graphics = null;
        backImage = null;
        display = display1;
        display.setCurrent(this);
        // The name arrays hold null until set here. saveProgress writes them with writeUTF, so
        // each one must be a string.
        for (int i = 0; i < recordNames.length; i++) {
            for (int j = 0; j < recordNames[i].length; j++) {
                recordNames[i][j][0] = "";
                recordNames[i][j][1] = "";
            }

        }

        for (int i = 0; i < slotNames.length; i++) {
            slotNames[i][0][0] = "";
            slotNames[i][0][1] = "";
        }

        // Define Graphics Size
        boardWidth = 176 + ArcticGame.tileWidth;
        // The board is one tile wider and two tiles taller than the fixed 176 by 208 canvas.
        boardHeight = 208 + (ArcticGame.tileHeight + ArcticGame.tileHeight);
        canvasWidth = 176;
        canvasHeight = 208;

        // Row l starts at 100000 - (l + 1) * 10000, so each slot begins with 90000, 80000, 70000,
        // 60000 and 50000.
        for (int k = 0; k < highNames.length; k++) {
            for (int l = 0; l < highNames[k].length; l++) {
                highNames[k][l] = initials[l];
                highScores[k][l] = 100000 - (l + 1) * 10000;
            }

        }
        // Names picked for the other entries of the score sheet
        candidateNames = new String[]{
            "F AUSTBO", "S FISHER", "W LUOMA", "R MATILLA", "I BACKMAN", "M JONSSON", "A FINCH", "T RICE", "G BLEILER"
        };
    }

    /**
     * Stores one entry at slotCount and advances it, wrapping from 2 back to 0. The fourth call
     * therefore overwrites the first entry. The array as is stored by reference, not copied.
     */
    public static final void pushSlot(short s, short s1, short s2, byte byte0, byte byte1, String as[]) {
        try {
            slotScore[slotCount] = s;
            slotLines[slotCount] = s1;
            slotLevel[slotCount] = byte0;
            slotMode[slotCount] = byte1;
            slotBonus[slotCount] = s2;
            slotTime[slotCount] = System.currentTimeMillis();
            // The difficulty slot takes currentMode, not one of the arguments.
            slotDifficulty[slotCount] = currentMode;
            slotNames[slotCount][0] = as;
            slotCount++;
            if (slotCount > 2) {
                slotCount = 0;
            }
        } catch (Throwable throwable) {
        }
    }

    /**
     * Works like pushSlot, storing whole per-route arrays by reference in a ring of three.
     * recordLevel takes currentMode.
     */
    public static final void pushRecord(short as[], short as1[], short as2[], byte abyte0[], byte byte0, String as3[][]) {
        try {
            recordScores[recordCount] = as;
            recordLines[recordCount] = as1;
            recordDifficulty[recordCount] = abyte0;
            recordBonus[recordCount] = as2;
            recordMode[recordCount] = byte0;
            recordTime[recordCount] = System.currentTimeMillis();
            recordLevel[recordCount] = currentMode;
            recordNames[recordCount] = as3;
            recordCount++;
            if (recordCount > 2) {
                recordCount = 0;
            }
        } catch (Throwable throwable) {
        }
    }

    /**
     * Runs one frame, then queues itself again with callSerially, so the loop goes on even when
     * the frame throws. The menu takes precedence; the race runs only when no menu exists.
     */
    public final void run() {
        try {
            if (menu != null) {
                menu.update();
            } else if (game != null) {
                // frameIndex moves on only when the race is not paused and its countdown is 0.
                // Path samples taken during the countdown therefore keep overwriting the same
                // index.
                if (!game.paused) {
                    ArcticGame.log = new StringBuffer("0:");
                    if (ArcticGame.instance.countdown == 0) {
                        frameIndex++;
                    }
                    game.updateFrame(game.player);
                    // Counts one idle frame each time route mode ends after a frame that was
                    // playing, then clears the flag so the count rises only once per change.
                    if (!game.routeMode && wasPlaying) {
                        idleFrames++;
                        wasPlaying = false;
                    }
                }
                // tick runs even while paused, and the path sample is always written. Once
                // frameIndex passes 2999 the writes throw, and the catch skips the rest of that
                // frame.
                game.tick();
                pathX[frameIndex] = (short) game.player.worldX;
                pathY[frameIndex] = (short) game.player.worldY;
                pathFrames[frameIndex] = (byte) game.player.currentFrame;
            }
        } catch (Throwable throwable) {
        }
        // Passing this same Runnable again keeps updates on the display's event thread, one frame
        // after another.
        display.callSerially(this);
    }

    /**
     * instance must already point to this canvas, since setFullScreenMode and readResourceTable go
     * through it. Saved progress is loaded before anything reads soundOn or the score tables.
     */
    public final void start() {
        repaintNow();
        loadProgress();
        //Fullscreen stuff
        instance.setFullScreenMode(true);
        // A missing resource gives null tables, and loadTables keeps its default ghost arrays.
        loadTables(readResourceTable("/ghost"));
        try {
            Text.loadStrings();
            Text.loadSmallFonts();
            Text.loadFontMetrics();

            //Create a new menu object with only the background showing
            menu = ArcticMenu.obtain((byte) 0);
            // Marks when the splash screen began, for the menu's timing.
            ArcticMenu.splashStart = System.currentTimeMillis();
            repaintNow();
            loadMenuSounds();
            menu.loadResources();
            setSound(0, false);
            // Starts the run loop only after the menu and its resources exist.
            display.callSerially(this);
        } catch (Throwable throwable) {
        }
    }

    /**
     * Replaces the menu with a race. loading is set first and repaintNow is called, so the
     * progress screen shows while the menu is released. menu must be non-null. Nothing here
     * catches errors, so a failure reaches the caller and loading stays 1.
     */
    public static final void startLevel(byte byte0, boolean flag) {
        //Initializing for level
        loading = 1;
        System.gc();
        instance.stopMusic();
        ArcticGame.loadProgress = 0;
        instance.repaintNow();
        //Stopping menu object
        menu.release();
        menu = null;
        ArcticGame.loadProgress = 0;
        //Loading the big fonts to get ready
        Text.loadLargeFonts();
        instance.loadRaceSounds();
        //Setup your game object
        game = ArcticGame.getInstance(byte0, currentLevel);
        instance.repaintNow();
        // Modes 0 and 1 pass currentMode + 1 as the second argument, and any other mode passes 0.
        // For example, mode 1 gives 2.
        int i = 0;
        if (currentMode < 2) {
            i = currentMode + 1;
        }
        // With flag false, -1 is passed instead of the value computed above.
        if (flag) {
            game.startLevel(currentMode, (byte) i);
        } else {
            game.startLevel(currentMode, (byte) -1);
        }
        loading = 0;
        ArcticMenu.focusIndex = 0;
    }

    /**
     * Works like startLevel, but first sets currentMode and currentSlot from the arguments, always
     * passes the computed value, and then hands the recorded route arrays to the race through
     * startRoute.
     */
    public static final void startLevelWithData(byte byte0, short as[], short as1[], short as2[], byte abyte0[], byte byte1, String as3[][]) {
        System.gc();
        currentMode = byte1;
        instance.stopMusic();
        ArcticGame.loadProgress = 0;
        loading = 1;
        instance.repaintNow();
        menu.release();
        menu = null;
        ArcticGame.loadProgress = 0;
        currentSlot = byte0;
        Text.loadLargeFonts();
        instance.loadRaceSounds();
        game = ArcticGame.getInstance(byte0, currentLevel);
        instance.repaintNow();
        int i = 0;
        if (currentMode < 2) {
            i = currentMode + 1;
        }
        game.startLevel(currentMode, (byte) i);
        game.startRoute(as, as1, as2, abyte0, as3);
        loading = 0;
        ArcticMenu.focusIndex = 0;
    }

    /**
     * serviceRepaints blocks until the queued paint has run, so the screen matches the current
     * state before a long load begins.
     */
    public final void repaintNow() {
        instance.repaint();
        instance.serviceRepaints();
    }

    /**
     * Returns 0 when the read fails, so a short stream gives zeros instead of throwing.
     */
    public static final byte readSignedByte(DataInputStream datainputstream) {
        byte byte0 = 0;
        try {
            byte0 = datainputstream.readByte();
        } catch (Throwable throwable) {
        }
        return byte0;
    }

    /**
     * Returns -1 at the end of the stream, following InputStream.read, and 0 if an exception
     * occurs.
     */
    public static final int readUnsignedByte(DataInputStream datainputstream) {
        int i = 0;
        try {
            i = datainputstream.read();
        } catch (Throwable throwable) {
        }
        return i;
    }

    /**
     * Returns 0 when the read fails. loadTables relies on this to keep going on truncated data.
     */
    public static final short readShortSafe(DataInputStream datainputstream) {
        short word0 = 0;
        try {
            word0 = datainputstream.readShort();
        } catch (Throwable throwable) {
        }
        return word0;
    }

    public static final void closeStream(DataInputStream datainputstream) {
        try {
            datainputstream.close();
        } catch (Throwable throwable) {
        }
    }

    /**
     * A score of -1000 means the player quit. inRound false means a single race, which is ranked
     * in the slot's high score table. In a round series, the best score per slot and level is
     * updated, the round is stored in lastScores, and the score sheet is rebuilt. In both cases
     * the frame counters are reset afterwards.
     */
    public static final void submitScore(int score, int seconds) {
        System.gc();
        // The same value is sent by keyPressed when the quit confirmation is accepted.
        if (score == -1000) {
            // Quit route
            inRound = false;
            showScreen((byte) 1);
        } else {
            // When the third round is submitted, lastScores is cleared first, so rounds 1 and 2
            // fill indexes 0 and 1, and rounds 3, 4 and 5 fill indexes 0, 1 and 2 again.
            if (roundCount == 2) {
                lastScores = new int[3];
            }
            int finalScore = score;
            if (inRound) {
                if (finalScore > bestScores[currentSlot][currentLevel]) {
                    bestScores[currentSlot][currentLevel] = finalScore;
                    bestTimes[currentSlot][currentLevel] = seconds;
                }
                roundCount++;
                if (phase == 0 || roundCount > 2) {
                    // For example, after the increment roundCount 2 gives index 1, and roundCount
                    // 4 gives index 1 of the new series.
                    int j = roundCount - 3;
                    if (roundCount < 3) {
                        j = roundCount - 1;
                    }
                    lastScores[j] = finalScore;
                    lastTimes[j] = seconds;
                    // bestLastScore becomes the largest stored last score: a weaker round
                    // cannot lower the value passed to recordScore, nor an earlier series raise it.
                    bestLastScore = 0;
                    for (int k = 0; k < lastScores.length; k++) {
                        int l = lastScores[k];
                        if (bestLastScore < l) {
                            bestLastScore = l;
                        }
                    }

                    recordScore(bestLastScore);
                }
                // Screen 10 follows each recorded round. Screen 6 follows rounds 1 and 2 only when
                // phase is not 0.
                if ((phase == 0 && roundCount < 3) || roundCount > 2) {
                    showScreen((byte) 10);

                } else {
                    showScreen((byte) 6);
                }
            } else {
                // Only first place keeps the run as this slot's saved ghost path.
                byte byte0 = insertHighScore(finalScore);
                if (byte0 == 0) {
                    System.arraycopy(pathX, 0, frameXs[currentSlot], 0, pathX.length);
                    System.arraycopy(pathY, 0, frameYs[currentSlot], 0, pathY.length);
                    System.arraycopy(pathFrames, 0, frameTypes[currentSlot], 0, pathFrames.length);
                    frameSaved[currentSlot] = true;
                }
                // Any place in the table leads to screen 20 with lastRank set, and no place leads
                // to screen 19.
                if (byte0 != -1) {
                    lastRank = byte0;
                    showScreen((byte) 20);
                    ArcticMenu.selectedRow = 0;
                } else {
                    showScreen((byte) 19);
                }
            }
        }
        instance.retryCount = 0;
        instance.idleFrames = 0;
        // Recording restarts at 1, the same start value as in the static block.
        frameIndex = 1;
    }

    /**
     * Swaps the running game for the menu at screen, with loading at 1 in between so paint draws
     * the progress screen. A game must be active; otherwise the catch skips creating the menu and
     * loading stays 1.
     */
    public static final void showScreen(byte screen) {
        // Calling gc twice before the swap frees as much memory as possible before the menu loads
        // its resources.
        try {
            System.gc();
            System.gc();
            ArcticGame.setLoadProgress(0);
            timerArmed = true;
            // loading is set before game is released and cleared. A paint in between therefore
            // draws the progress bar instead of reaching the null race.
            loading = 1;
            instance.loadMenuSounds();
            ArcticGame.setLoadProgress(10);
            // game must be non-null. Otherwise this throws, the catch skips the rest, and loading
            // stays 1.
            game.releaseResources();
            game = null;
            System.gc();
            ArcticGame.setLoadProgress(20);
            menu = ArcticMenu.obtain(screen);
            ArcticGame.setLoadProgress(30);
            instance.repaintNow();
            ArcticGame.setLoadProgress(50);
            menu.loadResources();
            loading = 0;
            timerArmed = false;
        } catch (Throwable throwable) {
        }
    }

    //Graphics Method
    public final void paint(Graphics graphics1) {
        // Draws the menu, the race layers, or the progress bar, and then the pause overlay on top
        // when the race is paused. The catch swallows any drawing error, so a failing layer leaves
        // a partial frame.
        paintCount++;
        graphics1.clipRect(0, 0, canvasWidth, canvasHeight);
        graphics1.setClip(0, 0, canvasWidth, canvasHeight);
        int i = 0;
        try {
            // The menu is checked before game, since one of the two is null outside loading.
            if (loading == 0) {
                if (menu != null) {
                    menu.paint(graphics1);
                } else if (!game.paused) {
                    i = 1;
                    game.drawObjects(game.player, graphics1);
                    i = 2;
                    game.drawBoarder(graphics1, game.player);
                    i = 3;
                    if (ghostRace) {
                        // The ghost is drawn only while the recorded path has a nonzero sample for
                        // the current frame, and never at the last index.
                        int k = frameIndex;
                        if (k < ghostX.length - 1 && ghostX[k] != 0) {
                            game.drawBoarderAt(graphics1, game.ghost, ghostX[k], ghostY[k], ghostFrames[k]);
                        }
                    }
                    i = 4;
                    game.drawFoundSprites(graphics1);
                    i = 5;
                    if (!game.routeMode) {
                        game.drawStatus(game.player, graphics1);
                    } else {
                        game.drawMessages(graphics1);
                    }
                    i = 6;
                    game.drawProgressMarker(game.player, graphics1);
                    if (ghostRace) {
                        // barWidth keeps its last value when no sample exists for this frame, so
                        // the end marker stays where it was.
                        int l = frameIndex;
                        if (l < ghostX.length - 1 && ghostX[l] != 0) {
                            barWidth = ghostY[l];
                        }
                        game.drawEndMarker(game.ghost, graphics1, barWidth);
                    }
                    i = 7;
                    game.drawScene(game.player, graphics1);
                    i = 8;
                } else {
                    // A paused race gets only a plain fill here. The overlay below draws the pause
                    // menu over it.
                    graphics1.setColor(0x113355);
                    graphics1.fillRect(0, 0, canvasWidth, canvasHeight + 3);
                }
            } else {
                // The clip and fill reach 25 pixels below canvasHeight so that area is cleared as
                // well.
                graphics1.setClip(0, 0, canvasWidth, canvasHeight + 25);
                graphics1.setColor(0x113355);
                graphics1.fillRect(0, 0, canvasWidth, canvasHeight + 25);
                Text.drawTextCentered(graphics1, messages[7], canvasHeight / 2 - Text.lineHeight, false);
                graphics1.setColor(colorGray);
                // The outline is 100 pixels wide and the fill is loadProgress pixels wide, so
                // loadProgress 100 fills the bar.
                graphics1.fillRoundRect(getWidth() / 2 - 50, getHeight() - 30, ArcticGame.loadProgress, 20, 10, 10);
                graphics1.setColor(0xC60913);
                graphics1.drawRoundRect(getWidth() / 2 - 50, getHeight() - 30, 100, 20, 10, 10);
            }
            // Checks ArcticGame.instance rather than game, so the overlay follows whichever race
            // object that reference holds.
            if (ArcticGame.instance != null && ArcticGame.instance.paused) {
                graphics1.setClip(0, 0, canvasWidth, canvasHeight + 25);
                graphics1.setColor(0x113355);
                graphics1.fillRect(0, 0, canvasWidth, canvasHeight + 25);
                // The confirmation shows a question and two soft key labels, answered in
                // keyPressed by -6 to accept and -7 to cancel.
                if (confirmShown) {
                    Text.drawTextCentered(graphics1, messages[58], 75, ArcticGame.instance.isMenuItem(1));
                    Text.drawText(graphics1, messages[59], 0, canvasHeight - Text.lineHeight, true);
                    Text.drawTextRight(graphics1, messages[60], canvasWidth, canvasHeight - Text.lineHeight, true);
                } else {
                    Text.drawTextCentered(graphics1, messages[29], 31, true);
                    int j = 49;
                    // Message 49 or 50 labels the sound item by the current sound setting.
                    if (!soundOn) {
                        j = 50;
                    }
                    // Tells the menu code which message ids are on screen: 8 and the sound label
                    // chosen above.
                    ArcticMenu.pendingIds = (new byte[]{8, (byte) j});
                    Text.drawTextCentered(graphics1, messages[8], 60, ArcticGame.instance.isMenuItem(0));
                    Text.drawTextCentered(graphics1, messages[j], 75, ArcticGame.instance.isMenuItem(1));
                    // Route mode shows only items 0 and 1. Item 3 appears only in a round series,
                    // which matches the focus limit that keyPressed uses.
                    if (!ArcticGame.instance.routeMode) {
                        Text.drawTextCentered(graphics1, messages[80], 90, ArcticGame.instance.isMenuItem(2));
                        if (inRound) {
                            Text.drawTextCentered(graphics1, messages[79], 105, ArcticGame.instance.isMenuItem(3));
                        }
                    }
                    Text.drawText(graphics1, messages[33], 0, canvasHeight - Text.lineHeight, true);
                }
            }
        } catch (Throwable throwable1) {
        }
    }

    /**
     * Clearing this makes keyPressed and keyReleased ignore keys, except in the pause menu.
     */
    static boolean keysEnabled = true;
    static boolean confirmShown;
    /**
     * Set while keyPressed is handling a key, so another press or release that arrives during the
     * handling is dropped.
     */
    boolean keyLocked;
    /**
     * Records how far keyPressed got with the last key; 2000 means it threw.
     */
    static int keyStep;
    static int pendingKey;
    /**
     * The last two keys passed on to the race, used to spot a three-key sequence.
     */
    int lastKey = -1;
    int keyBeforeLast = -1;

    //Key listener
    public final void keyPressed(int i) {
        // The key is first sent to the menu if one exists. Otherwise it goes to the pause menu,
        // the route controls, or the race. Soft keys -6 and -7 are matched by code. -6 and key 21
        // are treated as FIRE, and -7 is also FIRE in the pause menu.
        keyStep = 0;
        pendingKey = i;
        if (keyLocked) {
            return;
        }
        keyLocked = true;
        try {
            // Keys are ignored while loading, on menu stage 0, or while keys are disabled, unless
            // a race is paused. The lock is released before each early return.
            if ((ArcticMenu.stage == 0 || loading == 1 || !keysEnabled) && (ArcticGame.instance == null || !ArcticGame.instance.paused)) {
                keyLocked = false;
                return;
            }
            keyStep = 1;
            if (menu != null) {
                menu.handleKey(i);
            } else {
                // While the countdown runs, a race that is neither paused nor in route mode
                // ignores keys.
                if (!ArcticGame.instance.paused && ArcticGame.instance.countdown != 0 && !ArcticGame.instance.routeMode) {
                    keyLocked = false;
                    return;
                }
                int j = instance.getGameAction(i);
                keyStep = 2;
                if (i == -6 || i == 21) {
                    j = FIRE;
                }
                keyStep = 3;
                // In route mode, -7 leaves to screen 26 or 29, depending on routeBlink.
                if (i == -7 && ArcticGame.instance.routeMode && !ArcticGame.instance.paused) {
                    if (!ArcticGame.instance.routeBlink) {
                        showScreen((byte) 26);
                    } else {
                        showScreen((byte) 29);
                    }
                } else {
                    // While routeBlink is set, -6 restarts the route instead of pausing it.
                    if (i == -6 && ArcticGame.instance.routeMode && !ArcticGame.instance.paused && ArcticGame.instance.routeBlink) {
                        ArcticGame.instance.restartRoute();
                        keyLocked = false;
                        return;
                    }
                    if (ArcticGame.instance.paused) {
                        if (i == -7) {
                            j = FIRE;
                        }
                        // k is the highest focus index: 3 in a round series, 2 in a single race,
                        // and 1 in route mode. These match the items that paint draws.
                        int k = 3;
                        if (!inRound) {
                            k = 2;
                        }
                        if (ArcticGame.instance.routeMode) {
                            k = 1;
                        }
                        if (j == DOWN && ArcticMenu.focusIndex < k) {
                            ArcticMenu.focusIndex++;
                        } else if (j == UP && ArcticMenu.focusIndex > 0) {
                            ArcticMenu.focusIndex--;
                        } else if (j == FIRE) {
                            // In the confirmation, -7 only cancels, and -6 acts on subAction.
                            // Other FIRE keys do nothing here.
                            if (confirmShown) {
                                if (i == -7) {
                                    confirmShown = false;
                                    keyLocked = false;
                                    return;
                                }
                                if (i == -6) {
                                    // subAction 0 ends the race with score 0, which still gets
                                    // ranked. subAction 1 sends -1000, the quit value.
                                    if (subAction == 0) {
                                        submitScore(0, 0);
                                        confirmShown = false;
                                        keyLocked = false;
                                        return;
                                    }
                                    submitScore(-1000, 0);
                                    confirmShown = false;
                                    keyLocked = false;
                                    return;
                                }
                            } else if (i == -6) {
                                // Only -6 activates the focused item. Item 0 resumes the race by
                                // toggling the pause state.
                                if (ArcticMenu.focusIndex == 0) {
                                    ArcticMenu.focusIndex = 0;
                                    ArcticGame.instance.setPaused(ArcticGame.instance.player, !ArcticGame.instance.paused);
                                } else if (ArcticMenu.focusIndex == 1) {
                                    // Toggles sound and starts or stops the music to match.
                                    // pendingIds is cleared so that paint rebuilds it with the new
                                    // label.
                                    soundOn = !soundOn;
                                    try {
                                        if (!soundOn) {
                                            instance.stopMusic();
                                        } else {
                                            instance.setSound(0, true);
                                        }
                                    } catch (Throwable throwable) {
                                    }
                                    ArcticMenu.pendingIds = null;
                                } else if (!ArcticGame.instance.routeMode && ArcticMenu.focusIndex == 2) {
                                    confirmShown = true;
                                    ArcticMenu.focusIndex = 0;
                                    subAction = 0;
                                } else if (!ArcticGame.instance.routeMode) {
                                    confirmShown = true;
                                    subAction = 1;
                                    ArcticMenu.focusIndex = 0;
                                }
                            }
                        }
                        keyLocked = false;
                        return;
                    }
                    // -6 or key 21 pauses a running race. The key is then still passed to the race
                    // below.
                    if (i == 21 || i == -6) {
                        ArcticGame.instance.setPaused(ArcticGame.instance.player, true);
                    }
                }
                keyStep = 3;
                switch (i) {
                    // Pressing STAR, NUM1 and NUM3 in a row submits a random score from 0 to
                    // 990000 in steps of 10000, with time 100.
                    case KEY_NUM3:
                        if (keyBeforeLast == KEY_STAR && lastKey == KEY_NUM1) {
                            submitScore(randomPercent() * 10000, 100);
                        }
                        break;
                }
                keyStep = 4;
                // In route mode, keys never reach the race's own handler.
                if (!ArcticGame.instance.routeMode) {
                    game.handleKey(i);
                }
                keyStep = 5;
                // The key history is updated only on this path, so menu and pause keys do not
                // count toward the sequence.
                keyBeforeLast = lastKey;
                lastKey = i;
            }
        } catch (Throwable throwable) {
            // The lock is released after the catch, so a failing key does not block later keys.
            keyStep = 2000;
        }
        keyLocked = false;
    }

    /**
     * Releases go to the menu, or to the race once its countdown has ended. Releases that arrive
     * while keyPressed holds the lock are dropped.
     */
    public final void keyReleased(int i) {
        if (keyLocked) {
            return;
        }
        if (ArcticMenu.stage == 0 || loading == 1 || !keysEnabled) {
            keyLocked = false;
            return;
        }
        try {
            if (menu != null) {
                menu.releaseKey(i);
                return;
            }
            if (game.countdown == 0) {
                game.releaseKey(i);
                return;
            }
        } catch (Throwable throwable) {
            return;
        }
        keyLocked = false;
    }

    /**
     * Pauses only when a race exists; a menu is left as it is.
     */
    public final void pause() {
        if (game != null) {
            game.setPaused(game.player, true);
        }
    }

    /**
     * Runs when the canvas leaves the screen. Progress is saved before pausing, so an interruption
     * keeps the scores gathered so far.
     */
    public final void hideNotify() {
        stopMusic();
        saveProgress();
        pause();
    }

    /**
     * Finds the first row in the slot's table whose score is strictly below score. It shifts the
     * rows below it down by one, dropping the last row, and puts the score in that row with a
     * default name. For example, with 90000 to 50000 and score 75000, the score goes to index 2,
     * 70000 and 60000 move down, and 50000 is dropped. An equal score does not displace a row.
     * Returns the index, or -1 when the score places nowhere.
     */
    public static final byte insertHighScore(int score) {
        for (int j = 0; j < highScores[currentSlot].length; j++) {
            if (score > highScores[currentSlot][j]) {
                for (int k = highScores[currentSlot].length - 1; k > j; k--) {
                    highScores[currentSlot][k] = highScores[currentSlot][k - 1];
                    highNames[currentSlot][k] = highNames[currentSlot][k - 1];
                }

                highScores[currentSlot][j] = score;
                // Default name for a new entry
                highNames[currentSlot][j] = "AAA";
                return (byte) j;
            }
        }

        return -1;
    }

    // Raises the target scores of the score sheet entries not held by the player
    private static void updateThresholds() {
        // Entry 2 is lifted to at least the level's value from rivalScores. An entry the player
        // holds (bestRank) is never overwritten here.
        int rivalScore = rivalScores[currentSlot][currentLevel];
        if (rivalScore > thresholdScores[2]) {
            if (bestRank != 2) {
                thresholdScores[2] = rivalScore;
            }
        }
        // Row 0 is raised to at least row 2 plus a random step. For example, with row 2 at 75000,
        // roundCount 1 and level 0, the target is 75000 to 94800 in steps of 200.
        int k = thresholdScores[2] + randomPercent() * ((roundCount + currentLevel) * 200);
        if (thresholdScores[0] < k) {
            if (bestRank != 0) {
                thresholdScores[0] = k;
            }
        }
        // Row 1 is drawn again and again until it lies between row 2 and the updated row 0. When
        // roundCount + currentLevel is 0, the draw is always row 2 itself.
        int l = thresholdScores[2] + randomPercent() * ((roundCount + currentLevel) * 100);
        while (l > thresholdScores[0] || l < thresholdScores[2]) {
            l = thresholdScores[2] + randomPercent() * ((roundCount + currentLevel) * 100);
        }
        if (thresholdScores[1] < l) {
            if (bestRank != 1) {
                thresholdScores[1] = l;
            }
        }
    }

    // Picks a random candidate name that is neither s nor already in as
    public static final String pickUniqueName(String as[], String s) {
        boolean unique = false;
        String s1 = "";
        while (!unique) {
            // randomPercent gives 0 to 99. With 9 candidates the divisor is 100 / 8 = 12, so the
            // index runs from 0 to 8 (99 / 12 = 8). The loop keeps drawing until a name differs
            // from s and from every entry in as. At least one such candidate must exist, or the
            // loop never ends.
            int randomIndex = randomPercent() / (100 / (candidateNames.length - 1));
            s1 = candidateNames[randomIndex];
            if (!s1.equals(s)) {
                boolean nameDuplicated = false;
                for (int k = 0; k < as.length; k++) {
                    if (s1.equals(as[k])) {
                        nameDuplicated = true;
                    }
                }

                if (!nameDuplicated) {
                    unique = true;
                }
            }
        }
        return s1;
    }

    /**
     * Each pick sees the names already chosen in this call, so the three rows get different names.
     */
    private static final void assignNames(String s) {
        assignedNames[0] = pickUniqueName(assignedNames, s);
        assignedNames[1] = pickUniqueName(assignedNames, s);
        assignedNames[2] = pickUniqueName(assignedNames, s);
    }

    //Score sheet update method
    public static final void recordScore(int score) {
        // The player's sheet name is the first character of the mode title followed by everything
        // from its first space. For example, a title "Snow Cup" gives "S Cup". The title must
        // contain a space, since indexOf would return -1 and substring would throw.
        int j = ArcticMenu.titles[currentMode].indexOf(' ');
        String name = new StringBuffer().append(ArcticMenu.titles[currentMode].charAt(0)).append("")
                .append(ArcticMenu.titles[currentMode].substring(j, ArcticMenu.titles[currentMode].length())).toString();
        updateThresholds();
        // Fresh rival names are drawn at the start of a series: round 1 when phase is 0, or round
        // 3.
        if ((phase == 0 && roundCount == 1) || roundCount == 3) {
            assignNames(name);
        }
        for (int k = 0; k < thresholdScores.length; k++) {
        }
        byte byte0 = bestRank;
        // Scans from the top row. At the first row the score beats, other than the player's own,
        // the player moves there and the scan stops. Reaching the player's own row also stops the
        // scan. For example, rows 90000, 80000 and 75000 with bestRank 2 and score 85000 become
        // 90000, 85000 and 80000, with the player in row 1.
        for (int l = 0; l < thresholdScores.length; l++) {
            if (score > thresholdScores[l]) {
                if (bestRank != l) {
                    bestRank = (byte) l;
                    // The row the player leaves gets a new rival name before the shift moves it
                    // down.
                    if (byte0 != bestRank && byte0 < 3) {
                        assignedNames[byte0] = pickUniqueName(assignedNames, name);
                    }
                    // The rows below the new position move down by one, and the last row drops
                    // off.
                    for (int i1 = thresholdScores.length - 1; i1 > l; i1--) {
                        thresholdScores[i1] = thresholdScores[i1 - 1];
                        assignedNames[i1] = assignedNames[i1 - 1];
                    }

                    l = thresholdScores.length;
                }
            }
            if (l == bestRank) {
                l = thresholdScores.length;
            }
        }

        // The player's row always takes the new score and name, even when the rank did not change.
        if (bestRank < 3) {
            thresholdScores[bestRank] = score;
            assignedNames[bestRank] = name;
        } else if (bestRank == 20) {
            // A player without a row gets a random place from 5 to 24. For example, randomPercent
            // 37 gives 5 + 7 = 12.
            bestRank = (byte) (5 + randomPercent() / 5);
        }
    }

    /**
     * Serializes the shared progress into memory and writes it as the only record of "arctic". The
     * field order must match loadProgress exactly, because the reader has no tags or lengths. Any
     * I/O error abandons the save, and the existing store is left unchanged.
     */
    static final void saveProgress() {
        ByteArrayOutputStream bytearrayoutputstream = new ByteArrayOutputStream();
        DataOutputStream dataoutputstream = new DataOutputStream(bytearrayoutputstream);
        try {
            for (int i = 0; i < playerFlags.length; i++) {
                dataoutputstream.writeByte(playerFlags[i]);
            }
            // Both loops use the outer length, which fits the 3 by 3 arrays.
            for (int j = 0; j < bestScores.length; j++) {
                for (int k = 0; k < bestScores.length; k++) {
                    dataoutputstream.writeInt(bestScores[j][k]);
                    dataoutputstream.writeInt(bestTimes[j][k]);
                }

            }
            dataoutputstream.writeByte(currentLevel);
            dataoutputstream.writeByte(unlockLevel);
            dataoutputstream.writeBoolean(hasSaved);
            dataoutputstream.writeBoolean(soundOn);
            for (int l = 0; l < highScores.length; l++) {
                for (int i1 = 0; i1 < highScores[l].length; i1++) {
                    dataoutputstream.writeInt(highScores[l][i1]);
                }
                for (int j1 = 0; j1 < highNames[l].length; j1++) {
                    dataoutputstream.writeUTF(highNames[l][j1]);
                }
            }
            for (int k1 = 0; k1 < slotMode.length; k1++) {
                dataoutputstream.writeByte(slotMode[k1]);
            }
            for (int l1 = 0; l1 < slotScore.length; l1++) {
                dataoutputstream.writeShort(slotScore[l1]);
            }
            for (int i2 = 0; i2 < slotLines.length; i2++) {
                dataoutputstream.writeShort(slotLines[i2]);
            }
            for (int j2 = 0; j2 < slotBonus.length; j2++) {
                dataoutputstream.writeShort(slotBonus[j2]);
            }
            for (int k2 = 0; k2 < slotLevel.length; k2++) {
                dataoutputstream.writeByte(slotLevel[k2]);
            }
            for (int l2 = 0; l2 < slotTime.length; l2++) {
                dataoutputstream.writeLong(slotTime[l2]);
            }
            for (int i3 = 0; i3 < slotDifficulty.length; i3++) {
                dataoutputstream.writeByte(slotDifficulty[i3]);
            }
            // Written as one byte. loadProgress reads it back as a signed byte, which is enough
            // for the values 0 to 2.
            dataoutputstream.writeByte(slotCount);
            try {
                for (int j3 = 0; j3 < slotNames.length; j3++) {
                    dataoutputstream.writeUTF(slotNames[j3][0][0]);
                    if (!slotNames[j3][0][0].equals("")) {
                    }
                    // A slot name array stored by pushSlot may hold a single entry. An empty
                    // string is written in its place, so the loader can always read two strings.
                    if (slotNames[j3][0].length > 1) {
                        dataoutputstream.writeUTF(slotNames[j3][0][1]);
                    } else {
                        dataoutputstream.writeUTF("");
                    }
                }

            } catch (Throwable throwable) {
            }
            for (int k3 = 0; k3 < recordMode.length; k3++) {
                dataoutputstream.writeByte(recordMode[k3]);
            }
            for (int l3 = 0; l3 < recordScores.length; l3++) {
                for (int i4 = 0; i4 < recordScores[l3].length; i4++) {
                    dataoutputstream.writeShort(recordScores[l3][i4]);
                }
            }
            for (int j4 = 0; j4 < recordLines.length; j4++) {
                for (int k4 = 0; k4 < recordLines[j4].length; k4++) {
                    dataoutputstream.writeShort(recordLines[j4][k4]);
                }
            }
            for (int l4 = 0; l4 < recordBonus.length; l4++) {
                for (int i5 = 0; i5 < recordBonus[l4].length; i5++) {
                    dataoutputstream.writeShort(recordBonus[l4][i5]);
                }
            }
            for (int j5 = 0; j5 < recordDifficulty.length; j5++) {
                for (int k5 = 0; k5 < recordDifficulty[j5].length; k5++) {
                    dataoutputstream.writeByte(recordDifficulty[j5][k5]);
                }
            }
            for (int l5 = 0; l5 < recordTime.length; l5++) {
                dataoutputstream.writeLong(recordTime[l5]);
            }
            for (int i6 = 0; i6 < recordLevel.length; i6++) {
                dataoutputstream.writeByte(recordLevel[i6]);
            }
            dataoutputstream.writeByte(recordCount);
            try {
                for (int j6 = 0; j6 < recordNames.length; j6++) {
                    for (int k6 = 0; k6 < recordNames[j6].length; k6++) {
                        dataoutputstream.writeUTF(recordNames[j6][k6][0]);
                        if (recordNames[j6][k6].length > 1) {
                            dataoutputstream.writeUTF(recordNames[j6][k6][1]);
                        } else {
                            dataoutputstream.writeUTF("");
                        }
                    }

                }

            } catch (Throwable throwable1) {
            }
            for (int l6 = 0; l6 < frameXs.length; l6++) {
                for (int i7 = 0; i7 < frameXs[l6].length; i7++) {
                    dataoutputstream.writeShort(frameXs[l6][i7]);
                }
            }
            for (int j7 = 0; j7 < frameYs.length; j7++) {
                for (int k7 = 0; k7 < frameYs[j7].length; k7++) {
                    dataoutputstream.writeShort(frameYs[j7][k7]);
                }
            }
            for (int l7 = 0; l7 < frameTypes.length; l7++) {
                for (int i8 = 0; i8 < frameTypes[l7].length; i8++) {
                    dataoutputstream.writeByte(frameTypes[l7][i8]);
                }
            }
            for (int j8 = 0; j8 < frameFlags.length; j8++) {
                dataoutputstream.writeByte(frameFlags[j8]);
            }
            for (int k8 = 0; k8 < frameSaved.length; k8++) {
                dataoutputstream.writeBoolean(frameSaved[k8]);
            }
            // The bytes are taken before the stream is closed. DataOutputStream writes straight
            // into the byte array, so nothing is left buffered.
            writeStore(bytearrayoutputstream.toByteArray(), "arctic");
            dataoutputstream.close();
        } catch (Exception _e) {
            return;
        }
    }

    //Loads scores and game status
    public static final void loadProgress() {
        // Reads back the record written by saveProgress, field by field, into the shared arrays.
        // If no store exists, openRecordStore with false throws and every default is kept. A read
        // failure partway through leaves the fields read so far updated and the rest at their
        // defaults.
        RecordStore recordStore = null;
        try {
            recordStore = RecordStore.openRecordStore("arctic", false);
            if (recordStore != null) {
                // Record 1 is the only record, as created by writeStore.
                byte abyte0[] = recordStore.getRecord(1);
                DataInputStream datainputstream = new DataInputStream(new ByteArrayInputStream(abyte0));
                for (int k = 0; k < playerFlags.length; k++) {
                    playerFlags[k] = datainputstream.readByte();
                }
                for (int l = 0; l < bestScores.length; l++) {
                    for (int i1 = 0; i1 < bestScores.length; i1++) {
                        bestScores[l][i1] = datainputstream.readInt();
                        bestTimes[l][i1] = datainputstream.readInt();
                    }

                }
                // Overwrites the settings read at startup, including soundOn, before start sets up
                // sounds.
                currentLevel = datainputstream.readByte();
                unlockLevel = datainputstream.readByte();
                hasSaved = datainputstream.readBoolean();
                soundOn = datainputstream.readBoolean();
                for (int j1 = 0; j1 < highScores.length; j1++) {
                    for (int k1 = 0; k1 < highScores[j1].length; k1++) {
                        highScores[j1][k1] = datainputstream.readInt();
                    }
                    for (int l1 = 0; l1 < highNames[j1].length; l1++) {
                        highNames[j1][l1] = datainputstream.readUTF();
                    }
                }
                for (int i2 = 0; i2 < slotMode.length; i2++) {
                    slotMode[i2] = datainputstream.readByte();
                }
                for (int j2 = 0; j2 < slotScore.length; j2++) {
                    slotScore[j2] = datainputstream.readShort();
                }
                for (int k2 = 0; k2 < slotLines.length; k2++) {
                    slotLines[k2] = datainputstream.readShort();
                }
                for (int l2 = 0; l2 < slotBonus.length; l2++) {
                    slotBonus[l2] = datainputstream.readShort();
                }
                for (int i3 = 0; i3 < slotLevel.length; i3++) {
                    slotLevel[i3] = datainputstream.readByte();
                }
                for (int j3 = 0; j3 < slotTime.length; j3++) {
                    slotTime[j3] = datainputstream.readLong();
                }
                for (int k3 = 0; k3 < slotDifficulty.length; k3++) {
                    slotDifficulty[k3] = datainputstream.readByte();
                }
                // slotCount is taken from the saved value as it is, so the next pushSlot continues
                // the ring where the saved session stopped.
                slotCount = datainputstream.readByte();
                for (int l3 = 0; l3 < slotNames.length; l3++) {
                    slotNames[l3][0][0] = datainputstream.readUTF();
                    slotNames[l3][0][1] = datainputstream.readUTF();
                }
                for (int i4 = 0; i4 < recordMode.length; i4++) {
                    recordMode[i4] = datainputstream.readByte();
                }
                for (int j4 = 0; j4 < recordScores.length; j4++) {
                    for (int k4 = 0; k4 < recordScores[j4].length; k4++) {
                        recordScores[j4][k4] = datainputstream.readShort();
                    }
                }

                for (int l4 = 0; l4 < recordLines.length; l4++) {
                    for (int i5 = 0; i5 < recordLines[l4].length; i5++) {
                        recordLines[l4][i5] = datainputstream.readShort();
                    }
                }
                for (int j5 = 0; j5 < recordBonus.length; j5++) {
                    for (int k5 = 0; k5 < recordBonus[j5].length; k5++) {
                        recordBonus[j5][k5] = datainputstream.readShort();
                    }
                }
                for (int l5 = 0; l5 < recordDifficulty.length; l5++) {
                    for (int i6 = 0; i6 < recordDifficulty[l5].length; i6++) {
                        recordDifficulty[l5][i6] = datainputstream.readByte();
                    }
                }
                for (int j6 = 0; j6 < recordTime.length; j6++) {
                    recordTime[j6] = datainputstream.readLong();
                }

                for (int k6 = 0; k6 < recordLevel.length; k6++) {
                    recordLevel[k6] = datainputstream.readByte();
                }
                recordCount = datainputstream.readByte();
                for (int l6 = 0; l6 < recordNames.length; l6++) {
                    for (int i7 = 0; i7 < recordNames[l6].length; i7++) {
                        recordNames[l6][i7][0] = datainputstream.readUTF();
                        recordNames[l6][i7][1] = datainputstream.readUTF();
                    }
                }
                for (int j7 = 0; j7 < frameXs.length; j7++) {
                    for (int k7 = 0; k7 < frameXs[j7].length; k7++) {
                        frameXs[j7][k7] = datainputstream.readShort();
                    }
                }
                for (int l7 = 0; l7 < frameYs.length; l7++) {
                    for (int i8 = 0; i8 < frameYs[l7].length; i8++) {
                        frameYs[l7][i8] = datainputstream.readShort();
                    }

                }
                for (int j8 = 0; j8 < frameTypes.length; j8++) {
                    for (int k8 = 0; k8 < frameTypes[j8].length; k8++) {
                        frameTypes[j8][k8] = datainputstream.readByte();
                    }
                }
                for (int l8 = 0; l8 < frameFlags.length; l8++) {
                    frameFlags[l8] = datainputstream.readByte();
                }
                for (int i9 = 0; i9 < frameSaved.length; i9++) {
                    frameSaved[i9] = datainputstream.readBoolean();
                }
                datainputstream.close();
            }
        } catch (Throwable throwable) {
            // When opening failed, recordStore is still null. The close then throws and is caught,
            // and the method returns.
            try {
                recordStore.closeRecordStore();
            } catch (Throwable throwable1) {
                return;
            }
            return;
        }

        try {
            recordStore.closeRecordStore();
        } catch (Throwable throwable2) {
        }
    }

    /**
     * Deletes the store and creates it again, so it always holds exactly this one record. The add
     * in a new store gets record id 1, which is the id loadProgress reads. If opening fails,
     * recordStore stays null and the close in finally throws and is caught.
     */
    public static final void writeStore(byte abyte0[], String s) {

        RecordStore recordStore = null;
        try {
            RecordStore.deleteRecordStore(s);
        } catch (Throwable throwable) {
        }
        try {
            recordStore = RecordStore.openRecordStore(s, true);
            // The setRecord branch runs only if the store still holds records after the delete.
            if (recordStore.getNumRecords() == 0) {
                recordStore.addRecord(abyte0, 0, abyte0.length);
            } else {
                recordStore.setRecord(1, abyte0, 0, abyte0.length);
            }
        } catch (Exception exception) {
        } finally {
            try {
                recordStore.closeRecordStore();
            } catch (Throwable throwable2) {
            }
        }
    }

    /**
     * Starts a new series: no rounds, difficulty 0, and no score sheet row (20).
     */
    public static final void resetState() {
        roundCount = 0;
        difficultyLevel = 0;
        bestRank = 20;
    }

    /**
     * Splits seconds into minutes and two-digit seconds. For example, 125 gives "2:05" and 60
     * gives "1:00".
     */
    public static final String formatTime(int i) {
        int k = i / 60;
        int l = i % 60;
        String s = new StringBuffer().append(l).append("").toString();
        if (l < 10) {
            s = new StringBuffer().append("0").append(l).toString();
        }
        return new StringBuffer().append(k).append(":").append(s).toString();
    }

    /**
     * The remainder of nextInt lies in -999..999, so abs stays in range and the result is an
     * integer from 0 to 99.
     */
    public static final int randomPercent() {
        return Math.abs(random.nextInt() % 1000) / 10;
    }

    // Rebuilds an image by inserting the bytes of abyte1 into abyte0 at the stored offset
    public static final Image buildImage(byte abyte0[], byte abyte1[]) {
        byte abyte2[];
        byte abyte3[];
        byte abyte4[];
        Image image = null;
        try {
            ByteArrayInputStream bytearrayinputstream = new ByteArrayInputStream(abyte0);
            DataInputStream datainputstream = new DataInputStream(bytearrayinputstream);
            // The first array holds an int length, an int offset and then the base bytes. The
            // second holds an int length and then the bytes to insert.
            abyte2 = new byte[datainputstream.readInt()];
            int splitOffset = datainputstream.readInt();
            for (int i = 0; i < abyte2.length; i++) {
                abyte2[i] = datainputstream.readByte();
            }

            datainputstream.close();
            bytearrayinputstream = new ByteArrayInputStream(abyte1);
            datainputstream = new DataInputStream(bytearrayinputstream);
            abyte3 = new byte[datainputstream.readInt()];
            for (int j = 0; j < abyte3.length; j++) {
                abyte3[j] = datainputstream.readByte();
            }

            abyte4 = new byte[abyte2.length + abyte3.length];
            // The insert goes in at the offset. For example, 10 base bytes with offset 4 and 3
            // inserted bytes give base 0 to 3, the 3 new bytes, then base 4 to 9, for 13 bytes in
            // all. Any failure returns null.
            System.arraycopy(abyte2, 0, abyte4, 0, splitOffset);
            System.arraycopy(abyte3, 0, abyte4, splitOffset, abyte3.length);
            System.arraycopy(abyte2, splitOffset, abyte4, splitOffset + abyte3.length, abyte2.length - splitOffset);
            image = Image.createImage(abyte4, 0, abyte4.length);
            return image;
        } catch (Throwable throwable) {
        }
        return image;
    }

    /**
     * Reads a short count of entries, each an int length followed by that many bytes.
     * Synchronizing on instance needs instance set beforehand. A failure before the outer array
     * exists returns null; a later failure returns the array with the unread entries left null.
     */
    public static final byte[][] readResourceTable(String s) {
        byte abyte0[][] = null;
        synchronized (instance) {
            try {
                InputStream inputstream = instance.getClass().getResourceAsStream(s);
                DataInputStream datainputstream = new DataInputStream(inputstream);
                short word0 = datainputstream.readShort();
                abyte0 = new byte[word0][];
                int i = 0;
                do {
                    if (i >= word0) {
                        break;
                    }
                    abyte0[i] = new byte[datainputstream.readInt()];
                    for (int j = 0; j < abyte0[i].length; j++) {
                        abyte0[i][j] = datainputstream.readByte();
                    }

                    i++;
                } while (true);
                inputstream.close();
            } catch (Throwable throwable) {
            }
        }
        return abyte0;
    }

    public abstract void drawBoard(Graphics g, Image image, int x, int y, int frame, int width, int height, boolean flip);

    public abstract Boarder getBoarder();

    /**
     * Sound hooks a subclass supplies. start and showScreen load menu sounds, the level starters
     * load race sounds, and the pause menu and hideNotify stop the music or switch it back on.
     */
    public abstract void loadMenuSounds();

    public abstract void loadRaceSounds();

    public abstract void stopMusic();

    public abstract void setSound(int i, boolean flag);

    private static final String soundTypes[] = {
        "audio/midi"
    };
    static int ghostStartY = 0;
    static int loadStatus = 0;
    static boolean transitioning = false;
    static boolean repaintPending = false;
    boolean busy;
    int retryCount;
    /**
     * Incremented in run and reset to 0 by submitScore.
     */
    int idleFrames;
    Throwable lastError;
    int spare;
    /**
     * The last ghost y value passed to drawEndMarker, kept between frames.
     */
    int barWidth;
    boolean redraw;
    Graphics graphics;
    Image backImage;
    int paintCount = 0;
    /**
     * Chooses what the pause menu confirmation does: 0 ends the race with score 0, and 1 quits
     * with -1000.
     */
    byte subAction = -1;

    static {
        // Sets the shared defaults when the class loads. The constructor then fills names and high
        // scores, and loadProgress may replace them with saved values.
        timerArmed = false;
        hasSaved = false;
        roundCount = 0;
        difficultyLevel = 0;
        currentSlot = 0;
        currentMode = 0;
        // 20 is the no-row value that recordScore checks for.
        bestRank = 20;
        currentLevel = 0;
        inRound = false;
        unlockLevel = 0;
        soundOn = true;
        instance = null;
        display = null;
        boardWidth = 0;
        boardHeight = 0;
        canvasWidth = 0;
        canvasHeight = 0;
        colorWhite = 0xFFFFFF;
        colorGray = 0x888899;
        colorLight = 0xDDDDDD;
        colorDark = 0x8899AA;
        random = new Random();
        game = null;
        menu = null;
        fontSmall = Font.getFont(Font.FACE_MONOSPACE, Font.STYLE_PLAIN, Font.SIZE_SMALL);
        fontBoldLarge = Font.getFont(Font.FACE_MONOSPACE, Font.STYLE_BOLD, Font.SIZE_LARGE);
        fontBoldSmall = Font.getFont(Font.FACE_MONOSPACE, Font.STYLE_BOLD, Font.SIZE_MEDIUM);
        fontPlain = Font.getFont(Font.FACE_MONOSPACE, Font.STYLE_PLAIN, Font.SIZE_MEDIUM);
        loading = 0;
        slotMode = new byte[3];
        slotScore = new short[3];
        slotLines = new short[3];
        slotBonus = new short[3];
        slotLevel = new byte[3];
        slotTime = new long[3];
        slotDifficulty = new byte[3];
        slotNames = new String[3][1][2];
        slotCount = 0;
        recordMode = new byte[3];
        // Each recorded route holds 50 entries per array.
        recordScores = new short[3][50];
        recordLines = new short[3][50];
        recordBonus = new short[3][50];
        recordDifficulty = new byte[3][50];
        recordTime = new long[3];
        recordLevel = new byte[3];
        recordNames = new String[3][50][2];
        recordCount = 0;
        playerFlags = new byte[3];
        // Indexed by [slot][level], with values from 210 to 300.
        timeLimits = (new short[][]{
            {210, 210, 240}, {210, 210, 210}, {300, 270, 240}
        });
        wasPlaying = false;
        lastScores = new int[3];
        bestScores = new int[3][3];
        lastTimes = new int[3];
        bestTimes = new int[3][3];
        updateCount = 0;
        pendingCount = 0;
        highScores = new int[3][5];
        highNames = new String[3][5];
        lastRank = 0;
        thresholdScores = new int[3];
        candidateNames = null;
        assignedNames = new String[3];
        qualifyingScore = 40000;
        // Recording starts at index 1.
        frameIndex = 1;
        // 3000 entries per slot match the pathX, pathY and pathFrames length that the copies in submitScore rely
        // on.
        frameXs = new short[3][3000];
        frameYs = new short[3][3000];
        frameTypes = new byte[3][3000];
        frameFlags = new byte[3];
        frameSaved = new boolean[3];
        pathX = new short[3000];
        pathY = new short[3000];
        pathFrames = new byte[3000];
        // Each ghost array has the same 3000 length as the path arrays, so a single frameIndex
        // addresses both in paint.
        ghostX = new short[3000];
        ghostY = new short[3000];
        ghostFrames = new byte[3000];
        // These 3000-long arrays are only placeholders until loadTables replaces each table with
        // one of the length it reads.
        defaultGhostX = new short[3][3000];
        defaultGhostY = new short[3][3000];
        defaultGhostFrames = new byte[3][3000];
        ghostRace = false;
    }
}
