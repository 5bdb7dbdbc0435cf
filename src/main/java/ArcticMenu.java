/*
 * Runs the game's menu layer as a single object. paint clears the canvas, and drawScreen
 * dispatches on the numeric screen id to one drawing method plus a soft-key footer. handleKey
 * turns key presses into selection moves and, on FIRE, into screen changes and writes to
 * ArcticController's shared game state. update drives the timed parts: a splash of at least 3000
 * ms while stage is 0, and the 6000 ms hold after a pick on screen 6. screen is written only by
 * setState, which clears pendingIds, focusIndex and selectedRow, and list screens rebuild
 * pendingIds and baseY on their next paint when they find it null. Icons come from the "/m"
 * resource table and item data from entry 5 of "/r", and loadResources needs
 * ArcticController.messages loaded first because every label is read from it.
 */
import java.io.ByteArrayInputStream;
import java.io.DataInputStream;
import java.util.Calendar;
import java.util.Date;

import javax.microedition.lcdui.Canvas;
import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.Image;

/**
 * One instance is kept at a time, made by obtain. The list focus, row selection, scroll and list
 * state are static fields, so they outlive release and are shared by the static drawing helpers.
 */
public class ArcticMenu {

    /**
     * Singleton slot, filled lazily by obtain and cleared by release.
     */
    static ArcticMenu instance = null;
    /**
     * Indexed by the slot fields below. Each slot value is also the entry number loadIcon reads
     * from the "/m" table, so entry i of the table lands in icons[i]. Only slots 0 to 14 are ever
     * filled.
     */
    Image[] icons = new Image[ 17 ];
    /**
     * Start time for the splash wait in update, which repaints until 3000 ms have passed since
     * this value.
     */
    static long splashStart = 0L;
    /**
     * 0 while the splash is pending. update raises it to 1 after the splash, and since the field
     * is static the splash branch runs once per process.
     */
    static byte stage = 0;
    /**
     * Letters offered in name entry. selectedRow indexes this string, and its last character, '<',
     * acts as backspace in drawNameEntry and handleKey case 20.
     */
    String alphabet = "ABCDEFGHIJKLMNOPQRSTUVWXYZ<";
    /**
     * Top y of the first row drawn by drawLines and drawLinesWithSuffix. Each list screen sets it
     * when it rebuilds pendingIds. drawTuneResult and drawPhotos place text relative to the value
     * left by the list screen shown before them.
     */
    static short baseY = 0;
    /**
     * Start time of the pick timer on screen 6, with 0 meaning no timer is running. While it is
     * non-zero, FIRE on screen 6 does nothing, the back key is refused and drawPointer animates.
     * update makes the pick after 6000 ms.
     */
    long holdStart = 0L;

    /**
     * Icon slot numbers. Each is both an index into icons and the entry loaded from the "/m"
     * table, and the draw methods reach icons only through these fields.
     */
    byte slotBack = 0;
    byte slotBar = 1;
    byte slotArrow = 2;
    byte slotSmall = 3;
    byte slotMid = 4;
    byte iconHeader = 5;
    byte slotGet = 6;
    byte slotFont = 7;
    byte slotAct = 8;
    byte slotHeight = 9;
    byte slotInst = 10;
    byte slotWidth = 11;
    byte slotIdx = 12;
    byte slotLen = 13;
    byte slotRep = 14;

    /**
     * Vertical anchor for screen content, set once in the constructor so that the slotBack icon is
     * centered vertically. Most draw methods lay out their rows as offsets from it.
     */
    static int startY = 0;

    /**
     * Filled by loadMenuData with one row per group; each row holds the group's regular entries
     * first and its extra entries after them. itemValueA, B and C hold three signed bytes per
     * entry, which handleKey case 8 adds to the rider stats.
     */
    String[][] itemTexts = null;
    byte[][] itemValueA = null;
    byte[][] itemValueB = null;
    byte[][] itemValueC = null;
    /**
     * Number of regular entries in each group. Entries from this index up to the row length are
     * the extra entries, and update uses this count as the split point for its random pick.
     */
    byte[] itemCounts = null;
    /**
     * Entry picked by update within the chosenIndex group. drawTuneResult shows it, and handleKey
     * case 8 applies its values.
     */
    byte itemIndex = 0;
    /**
     * Position of the letter being edited in name entry. handleKey case 20 moves it and leaves the
     * screen once it passes 2.
     */
    byte charPos = 0;
    /**
     * Scroll position for wrapped text. moveUp and moveDown move it in steps of visibleRows, and
     * goBack and handleKey case 13 reset it to 0.
     */
    static int scrollOffset = 0;
    /**
     * Largest scroll position, derived by drawMessageFit from the wrapped text length. 0 means no
     * scrolling, which also hides the scroll indicators in drawFooter.
     */
    static int scrollMax = 0;
    /**
     * Message ids of the current list, drawn one per row. Null means the list needs building:
     * setState nulls it on every screen change, and each list screen fills it and sets baseY on
     * its next paint. moveDown uses its length as the limit for focusIndex.
     */
    public static byte[] pendingIds = null;
    boolean drawn = false;
    /**
     * Row focused in the current vertical list. moveUp and moveDown move it, and setState resets
     * it to 0.
     */
    public static byte focusIndex = 0;
    /**
     * Horizontal selection, stepped by LEFT and RIGHT between 0 and maxIndex with wrap-around.
     * Screens use it as a course, tour, mode or board index, as a high-score table index, or as
     * the alphabet index in name entry.
     */
    public static byte selectedRow = 0;
    /**
     * Current screen id. drawScreen and handleKey switch on it, and it changes only inside
     * setState.
     */
    public byte screen = 0;
    /**
     * Label tables filled by loadResources from message ids. Each holds three entries indexed by
     * mode, slot, level or row; subtitles is indexed first by currentMode and then by a board row
     * of 0 or 1.
     */
    static String[] titles = null;
    String[][] subtitles = null;
    String[] rowLabels = null;
    String[] screenTitles = null;
    String[] hintTexts = null;
    String[] footerTexts = null;
    String[] extraLabels = null;

    /**
     * Point tables for drawPointer, read as offsets from the pointer image's top-left corner.
     * arcDx1/arcDy1 are indexed by the 50 ms step within a 600 ms cycle, and arcDx2/arcDy2 by the
     * cycle count; all four have twelve entries.
     */
    byte[] arcDx1 = {1, 5, 13, 22, 32, 38, 42, 38, 32, 22, 13, 5};
    byte[] arcDy1 = {22, 13, 5, 1, 5, 13, 22, 30, 38, 42, 36, 30};
    byte[] arcDx2 = {8, 12, 15, 22, 30, 33, 35, 33, 30, 22, 15, 12};
    byte[] arcDy2 = {22, 15, 10, 8, 10, 15, 22, 28, 32, 35, 32, 28};

    byte selectedSlot = 0;
    /**
     * Group chosen on screen 6 from focusIndex. It selects the row of the item tables used for the
     * timed pick, for the result screen and for the stat changes in handleKey case 8.
     */
    byte chosenIndex = 0;
    /**
     * Upper bound for selectedRow when LEFT or RIGHT wraps. Screen draw methods set it as they
     * paint, so the bound follows the screen that was shown last.
     */
    byte maxIndex = 0;
    /**
     * Timers for screen 22: lastTick drives the 300 ms blink of the banner, and lastStateTick
     * drives the 5000 ms timeout in drawUnlocked. handleKey case 12 sets them when it enters that
     * screen.
     */
    long lastTick = 0L;
    long lastStateTick = 0L;
    boolean blink = true;
    /**
     * Set by drawFooter on each paint; it is true when no right-hand soft key label was drawn.
     * handleKey refuses the back key while it is true.
     */
    boolean backHidden = false;
    /**
     * Set by drawTourResult when one of the first two scores beat qualifyingScore. handleKey case
     * 12 reads it to restart play on screen 6 and then clears it.
     */
    boolean qualified = false;
    /**
     * Cycle count of the pointer animation. drawPointer recomputes it from holdStart, and every
     * key press resets it to 0.
     */
    int frame = 0;
    /**
     * Blink state of screen 7: lastClick is when the current 1000 ms blink period began, and
     * clicks counts the periods started. handleKey resets clicks, so each key press lets the
     * blinking run again.
     */
    long lastClick = 0L;
    int clicks = 0;
    /**
     * Stat changes actually applied by handleKey case 8, in rider-stat order, with 0 meaning no
     * change. drawRiders reads them to show the old value during the blink on screen 7.
     */
    byte[] pendingChanges = new byte[3];
    
    /**
     * Set by markDrawn during a paint and cleared at the start of drawScreen. If it is still set
     * at the end, drawScreen draws the indicator from drawHighlight.
     */
    boolean needsRedraw = false;

    /**
     * Page size for scrolling. moveUp and moveDown step scrollOffset by this amount, and
     * drawMessageFit subtracts it from the text length to get scrollMax.
     */
    static byte visibleRows = 12;

    /**
     * Private, so obtain is the only way to get an instance. setState runs first and focusIndex is
     * then cleared again. A new instance's screen starts at 0, so setState resets nothing when
     * state is 0, and this extra clear still puts focus on the first row.
     */
    private ArcticMenu(byte state) {
        this.setState(state);
        focusIndex = 0;

        // Only the three icons drawBackdrop needs are loaded here. drawBackdrop still waits for
        // iconHeader, which only loadResources loads.
        this.icons[ slotBack ] = this.loadIcon(slotBack);
        this.icons[ slotMid ] = this.loadIcon(slotMid);
        this.icons[ slotBar ] = this.loadIcon(slotBar);

        // Centers the back icon's height in the canvas. For example, a 208-pixel-tall canvas and a
        // 60-pixel icon give (208 - 60) / 2 = 74.
        startY = (ArcticController.canvasHeight - this.icons[ slotBack ].getHeight()) / 2;
    }

    /**
     * Fills the remaining icon slots and the label tables. It must run before any screen other
     * than the splash is drawn, because those screens read icons such as slotInst in drawFooter
     * and the tables filled at the end.
     */
    public final void loadResources() {
        // Menu data is parsed before the icons. The texts read below must already be loaded in
        // ArcticController.messages.
        this.loadMenuData(ArcticController.readResourceTable("/r")[5]);
        System.gc();
        // setLoadProgress is called with rising values between loading batches.
        ArcticGame.setLoadProgress(60);
        ArcticGame.setLoadProgress(70);

        // Icons are loaded in batches with progress reports between them. Each loadIcon call reads
        // the "/m" table again and decodes one entry.
        this.icons[ slotArrow ] = this.loadIcon(slotArrow);
        this.icons[ slotSmall ] = this.loadIcon(slotSmall);
        this.icons[ iconHeader ] = this.loadIcon(iconHeader);
        this.icons[ slotGet ] = this.loadIcon(slotGet);
        this.icons[ slotAct ] = this.loadIcon(slotAct);
        this.icons[ slotFont ] = this.loadIcon(slotFont);

        ArcticGame.setLoadProgress(80);

        this.icons[ slotInst ] = this.loadIcon(slotInst);
        this.icons[ slotHeight ] = this.loadIcon(slotHeight);
        this.icons[ slotIdx ] = this.loadIcon(slotIdx);
        this.icons[ slotLen ] = this.loadIcon(slotLen);
        
        ArcticGame.setLoadProgress(90);

        this.icons[ slotWidth ] = this.loadIcon(slotWidth);
        this.icons[ slotRep ] = this.loadIcon(slotRep);

        // The tables map indexes to message ids in a fixed order. For example, screenTitles[0],
        // [1] and [2] are messages 10, 9 and 11, so slot 1 shows message 9.
        titles = new String[]{ArcticController.messages[16], ArcticController.messages[17], ArcticController.messages[15]};
        subtitles = new String[][]{{ArcticController.messages[18], ArcticController.messages[19]},
        {ArcticController.messages[20], ArcticController.messages[70]},
        {ArcticController.messages[71], ArcticController.messages[72]}};
        rowLabels = new String[]{ArcticController.messages[30], ArcticController.messages[31], ArcticController.messages[32]};
        screenTitles = new String[]{ArcticController.messages[10], ArcticController.messages[9], ArcticController.messages[11]};
        hintTexts = new String[]{ArcticController.messages[12], ArcticController.messages[13], ArcticController.messages[14]};
        footerTexts = new String[]{ArcticController.messages[35], ArcticController.messages[36], ArcticController.messages[37]};
        extraLabels = new String[]{ArcticController.messages[38], ArcticController.messages[39], ArcticController.messages[40]};
        return;
    }

    /**
     * Creates the instance on first use with the given screen; later calls return the same
     * instance and ignore state. After release, the next call builds a fresh instance with only
     * the three constructor icons, so loadResources has to run again before other screens are
     * drawn.
     */
    public static final ArcticMenu obtain(byte state) {
        if (instance == null) {
            instance = new ArcticMenu(state);
        }

        return instance;
    }

    /**
     * Moving to a different screen drops the current list and resets focus and row selection to 0,
     * so callers that want a preselected row set selectedRow after this call. Setting the current
     * screen again keeps all three values.
     */
    private final void setState(byte state) {
        if (this.screen != state) {
            this.screen = state;
            pendingIds = null;
            focusIndex = 0;
            selectedRow = 0;
        }
        return;
    }

    /**
     * Drops the icon array and the singleton so that obtain starts over. Static state such as
     * stage, focusIndex, pendingIds, baseY and titles stays as it is.
     */
    public final void release() {
        this.icons = null;
        instance = null;
        System.gc();
        return;
    }

    /**
     * Called once per frame. On the first call it holds the splash and then moves to the main
     * menu. On later calls it checks the pick timer and repaints once.
     */
    public final void update() {
        if (stage == 0) {
            this.refreshCanvas();
            // Repaints in a loop until 3000 ms have passed since splashStart, so this call does
            // not return during the splash.
            while (System.currentTimeMillis() - splashStart < 3000L) {
                this.refreshCanvas();
            }
            // setState(1) runs before stage rises, so the next update skips this branch and goes
            // straight to the timer check.
            this.setState((byte) 1);
            ++stage;
            return;
        }

        // after the hold timer runs out, pick a random item of the chosen group
        if (this.screen == 6 && this.holdStart > 0
                && System.currentTimeMillis() - this.holdStart > 6000L) {
            // Two separate random draws are made: the first chooses between regular and extra
            // entries, and the second positions the pick within that range. For example, with a
            // first result above 70, a second draw of 50 and 4 regular entries, itemIndex is 50 *
            // 4 / 100 = 2.
            if (ArcticController.randomPercent() > 70) {
                this.itemIndex = (byte) (ArcticController.randomPercent() * this.itemCounts[this.chosenIndex] / 100);
            } else {
                // Extra entries start at itemCounts. With 4 regular entries, a row length of 6 and
                // a draw of 50, the index is 4 + 50 * 2 / 100 = 5; multiplying before dividing
                // keeps short ranges from rounding down to 0.
                this.itemIndex = (byte) ((this.itemCounts[this.chosenIndex])
                        + (ArcticController.randomPercent() * (this.itemValueA[this.chosenIndex].length - this.itemCounts[this.chosenIndex])) / 100);
            }
            // Screen 8 shows the picked entry. Clearing holdStart stops the timer, so this branch
            // runs once per pick.
            this.setState((byte) 8);
            this.holdStart = 0L;
        }
        this.refreshCanvas();
        return;
    }

    /**
     * Reads the whole "/m" resource table and decodes entry index as an image; the index must lie
     * within the table.
     */
    private final Image loadIcon(byte index) {
        byte[][] data = ArcticController.readResourceTable("/m");
        return Image.createImage(data[index], 0, data[index].length);
    }

    /**
     * Asks the controller's canvas for a repaint and blocks in serviceRepaints until the paint has
     * run, so the frame is on screen when this returns.
     */
    public final void refreshCanvas() {
        ArcticController.instance.repaint();
        ArcticController.instance.serviceRepaints();
        return;
    }

    /**
     * Splash screen: a 30-pixel band in one color and the body in another, then the header image
     * and the back, middle and bar icons placed down the center.
     */
    private final void drawBackdrop(Graphics graphics) {
        // Nothing is drawn here until loadResources has filled iconHeader, so the screen keeps
        // paint's background fill while only the constructor's icons exist.
        if (this.icons[ iconHeader ] != null) {

            graphics.setColor(0xDDEEFF);
            graphics.fillRect(0, 0, ArcticController.canvasWidth, 30);
            graphics.setColor(0x113355);
            graphics.fillRect(0, 30, ArcticController.canvasWidth, ArcticController.canvasHeight);
            // Anchor 20 is Graphics.TOP | Graphics.LEFT, so the coordinates give the image's
            // top-left corner; icons are centered by subtracting half their width.
            graphics.drawImage(this.icons[ iconHeader ], 0, 29, 20);
            graphics.drawImage(this.icons[ slotBack ], ArcticController.canvasWidth / 2 - this.icons[ slotBack ].getWidth() / 2,
                    ArcticController.canvasHeight / 2 + 35, 20);

            graphics.drawImage(this.icons[ slotMid ], ArcticController.canvasWidth / 2 - this.icons[ slotMid ].getWidth() / 2,
                    ArcticController.canvasHeight / 2, 20);
            graphics.drawImage(this.icons[ slotBar ], ArcticController.canvasWidth / 2 - this.icons[ slotBar ].getWidth() / 2,
                    ArcticController.canvasHeight - this.icons[ slotBar ].getHeight() - 3, 20);
        }
        return;
    }

    /**
     * Draws the current screen and its footer. Screens with a lockable selection return true when
     * the selected row is locked, and the footer code then becomes -10 so that no left-hand label
     * is drawn.
     */
    private final void drawScreen(Graphics graphics) {
        
        this.needsRedraw = false;
        
        switch (this.screen) {
            case 0:
                this.drawBackdrop(graphics);
                break;
            case 1:
                this.drawMainMenu(graphics);
                // A positive footer code is the message id of the left soft key. Code 8 also hides
                // the right-hand label, and code 59 switches that label to message 60.
                this.drawFooter(graphics, (byte) 33);
                break;
            case 2:
                boolean dialog = drawCourses(graphics);
                int footerCode = 33;
                if (dialog) {
                    footerCode = -10;
                }
                this.drawFooter(graphics, (byte) footerCode);
                break;
            case 3:
                boolean choice = drawTours(graphics);
                footerCode = 33;
                if (choice) {
                    footerCode = -10;
                }
                this.drawFooter(graphics, (byte) footerCode);
                break;
            case 4:
                boolean items = drawRiders(graphics, false);
                footerCode = 33;
                if (items) {
                    footerCode = -10;
                }
                this.drawFooter(graphics, (byte) footerCode);
                break;
            case 5:
                boolean slots = drawBoards(graphics);
                footerCode = 33;
                if (slots) {
                    footerCode = -10;
                }
                this.drawFooter(graphics, (byte) footerCode);
                break;
            case 6:
                this.drawRoundMenu(graphics);
                this.drawFooter(graphics, (byte) 33);
                break;
            // Screen 7 shows the rider stats after a change and blinks the old values. In each
            // period the old values show for 500 ms and the new ones for the next 500 ms; after
            // seven periods the new values stay. For example, 700 ms into a period the new values
            // show.
            case 7:
                // Forced to the current mode on every paint, so drawRiders shows that mode's stats
                // whatever the arrow keys did.
                ArcticMenu.selectedRow = ArcticController.currentMode;
                if (this.clicks > 7) {
                    this.drawRiders(graphics, false);
                } else if (System.currentTimeMillis() - this.lastClick < 500L) {
                    this.drawRiders(graphics, true);
                } else if (System.currentTimeMillis() - this.lastClick < 1000L) {
                    this.drawRiders(graphics, false);
                } else {
                    this.lastClick = System.currentTimeMillis();
                    ++this.clicks;
                    this.drawRiders(graphics, false);
                }
                this.drawFooter(graphics, (byte) 8);
                break;
            case 8:
                this.drawTuneResult(graphics);
                this.drawFooter(graphics, (byte) 8);
                break;
            case 9:
                this.drawCourseIntro(graphics);
                this.drawFooter(graphics, (byte) 8);
                break;
            case 10:
                this.drawRoundScores(graphics);
                this.drawFooter(graphics, (byte) 8);
                break;
            case 11:
                this.drawLeaderboard(graphics);
                this.drawFooter(graphics, (byte) 8);
                break;
            case 12:
                this.drawTourResult(graphics);
                this.drawFooter(graphics, (byte) 8);
                break;
            case 13:
                this.drawHelp(graphics);
                this.drawFooter(graphics, (byte) 33);
                break;
            case 14:
                this.drawMessageFit(graphics, (byte) 65);
                // Footer code -1 draws no left-hand label.
                this.drawFooter(graphics, (byte) -1);
                break;
            case 15:
                this.drawMessageFit(graphics, (byte) 66);
                this.drawFooter(graphics, (byte) -1);
                break;
            case 16:
                this.drawSound(graphics);
                this.drawFooter(graphics, (byte) 33);
                break;
            case 17:
                this.drawConfirm(graphics, false);
                this.drawFooter(graphics, (byte) 59);
                break;
            case 18:
                this.drawMessageFit(graphics, (byte) 61);
                this.drawFooter(graphics, (byte) -1);
                break;
            case 19:
                this.drawHighScores(graphics);
                this.drawFooter(graphics, (byte) -1);
                break;
            case 20:
                this.drawNameEntry(graphics);
                this.drawFooter(graphics, (byte) 33);
                break;
            case 21:
                this.drawConfirm(graphics, true);
                this.drawFooter(graphics, (byte) 59);
                break;
            case 22:
                this.drawUnlocked(graphics);
                this.drawFooter(graphics, (byte) 8);
                break;
            case 23:
                this.drawGhostMenu(graphics);
                this.drawFooter(graphics, (byte) 33);
                break;
            case 24:
                this.drawMessageFit(graphics, (byte) 85);
                this.drawFooter(graphics, (byte) -1);
                break;
            case 25:
                this.drawMessageFit(graphics, (byte) 86);
                this.drawFooter(graphics, (byte) -1);
                break;
            case 26:
                this.drawPhotos(graphics);
                this.drawFooter(graphics, (byte) 33);
                break;
            // The replay list gets a left-hand label only when drawReplays found something to
            // list.
            case 28:
                if (this.drawReplays(graphics)) {
                    this.drawFooter(graphics, (byte) 33);
                } else {
                    this.drawFooter(graphics, (byte) -1);
                }
                break;
            case 29:
                this.drawVideos(graphics);
                this.drawFooter(graphics, (byte) 33);
                break;
        }
        
        // needsRedraw was set by markDrawn while this frame was being drawn.
        if ( needsRedraw ) { 
            drawHighlight(graphics);
        }

        return;
    }

    /**
     * Lists up to three saved slots at fixed offsets from baseY, each with its mode title and save
     * time, and highlights the focused row. The screen is reached from the replay list, which sets
     * baseY to startY plus a line height plus 13.
     */
    public final void drawPhotos(Graphics graphics) {
        this.drawPanel(graphics, ArcticController.messages[54], true);

        this.maxIndex = 2;
        this.drawn = true;

        // pendingIds is sized one past the highest slot found, so moveDown lets focus reach that
        // slot; its contents are not drawn. For example, with slots 0 and 2 filled it ends with
        // length 3.
        if (ArcticController.slotScore[ 0 ] != 0) {
            ArcticMenu.pendingIds = new byte[1];
            if (ArcticMenu.focusIndex == 0) {
                Text.drawText(graphics, this.screenTitles[ArcticController.slotMode[ 0 ]],
                        5, (baseY - 30), true);
                Text.drawText(graphics, this.formatDate(ArcticController.slotTime[ 0 ]),
                        5, (baseY - 20), true);
            } else {
                Text.drawText(graphics, this.screenTitles[ArcticController.slotMode[ 0 ]],
                        5, (baseY - 30), false);
                Text.drawText(graphics, this.formatDate(ArcticController.slotTime[ 0 ]),
                        5, (baseY - 20), false);
            }
        }
        if (ArcticController.slotScore[ 1 ] != 0) {
            ArcticMenu.pendingIds = new byte[2];
            if (ArcticMenu.focusIndex == 1) {
                Text.drawText(graphics, this.screenTitles[ArcticController.slotMode[ 1 ]],
                        5, baseY, true);
                Text.drawText(graphics, this.formatDate(ArcticController.slotTime[ 1 ]),
                        5, (baseY + 10), true);
            } else {
                Text.drawText(graphics, this.screenTitles[ArcticController.slotMode[ 1 ]],
                        5, baseY, false);
                Text.drawText(graphics, this.formatDate(ArcticController.slotTime[ 1 ]),
                        5, (baseY + 10), false);
            }
        }
        if (ArcticController.slotScore[ 2 ] != 0) {
            ArcticMenu.pendingIds = new byte[3];
            if (ArcticMenu.focusIndex == 2) {
                Text.drawText(graphics, this.screenTitles[ArcticController.slotMode[ 2 ]],
                        5, (baseY + 30), true);
                Text.drawText(graphics, this.formatDate(ArcticController.slotTime[ 2 ]),
                        5, (baseY + 40), true);
            } else {
                Text.drawText(graphics, this.screenTitles[ArcticController.slotMode[ 2 ]],
                        5, (baseY + 30), false);
                Text.drawText(graphics, this.formatDate(ArcticController.slotTime[ 2 ]),
                        5, (baseY + 40), false);
            }
        }
        return;
    }

    /**
     * Reached from the replay list like drawPhotos; handleKey case 29 starts the record at
     * focusIndex.
     */
    public final void drawVideos(Graphics graphics) {
        this.drawPanel(graphics, ArcticController.messages[53], true);

        this.maxIndex = 2;
        this.drawn = true;

        // Uses the same focus sizing and layout as drawPhotos. Here a record counts as present
        // when its fourth score entry is non-zero.
        if (ArcticController.recordScores[ 0 ][ 3 ] != 0) {
            ArcticMenu.pendingIds = new byte[1];
            if (ArcticMenu.focusIndex == 0) {
                Text.drawText(graphics, this.screenTitles[ArcticController.recordMode[ 0 ]],
                        5, (baseY - 30), true);
                Text.drawText(graphics, this.formatDate(ArcticController.recordTime[ 0 ]),
                        5, (baseY - 20), true);
            } else {
                Text.drawText(graphics, this.screenTitles[ArcticController.recordMode[ 0 ]],
                        5, (baseY - 30), false);
                Text.drawText(graphics, this.formatDate(ArcticController.recordTime[ 0 ]),
                        5, (baseY - 20), false);
            }
        }
        if (ArcticController.recordScores[ 1 ][ 3 ] != 0) {
            ArcticMenu.pendingIds = new byte[2];
            if (ArcticMenu.focusIndex == 1) {
                Text.drawText(graphics, this.screenTitles[ArcticController.recordMode[ 1 ]],
                        5, baseY, true);
                Text.drawText(graphics, this.formatDate(ArcticController.recordTime[ 1 ]),
                        5, (baseY + 10), true);
            } else {
                Text.drawText(graphics, this.screenTitles[ArcticController.recordMode[ 1 ]],
                        5, baseY, false);
                Text.drawText(graphics, this.formatDate(ArcticController.recordTime[ 1 ]),
                        5, (baseY + 10), false);
            }
        }
        if (ArcticController.recordScores[ 2 ][ 3 ] != 0) {
            ArcticMenu.pendingIds = new byte[3];
            if (ArcticMenu.focusIndex == 2) {
                Text.drawText(graphics, this.screenTitles[ArcticController.recordMode[ 2 ]],
                        5, (baseY + 30), true);
                Text.drawText(graphics, this.formatDate(ArcticController.recordTime[ 2 ]),
                        5, (baseY + 40), true);
            } else {
                Text.drawText(graphics, this.screenTitles[ArcticController.recordMode[ 2 ]],
                        5, (baseY + 30), false);
                Text.drawText(graphics, this.formatDate(ArcticController.recordTime[ 2 ]),
                        5, (baseY + 40), false);
            }
        }
        return;
    }

    /**
     * Formats a millisecond time in the default time zone as day/month/year - hour:minute. Only
     * the minute is zero-padded, so hour 9 and minute 7 render as 9:07, and a day or month below
     * 10 keeps one digit.
     */
    private String formatDate(long time) {
        String dateFormat = "";
        Calendar calendar = Calendar.getInstance();
        calendar.setTime(new Date(time));
        int min = calendar.get(Calendar.MINUTE);
        String minStr = "" + min;
        if (min < 10) {
            minStr = "0" + minStr;
        }
        // Calendar months are zero-based, hence the +1. HOUR_OF_DAY is the 24-hour field, 0 to 23.
        dateFormat = calendar.get(Calendar.DATE) + "/"
                + (calendar.get(Calendar.MONTH) + 1) + "/"
                + calendar.get(Calendar.YEAR) + " - "
                + calendar.get(Calendar.HOUR_OF_DAY) + ":"
                + minStr;
        return dateFormat;
    }

    /**
     * Builds the ghost choice list for currentSlot on the first paint after a screen change.
     * Message 84 comes first, then 83 when a frame is saved for the slot, then a last entry that
     * depends on the slot. handleKey case 23 relies on that order.
     */
    public final void drawGhostMenu(Graphics graphics) {
        this.drawPanel(graphics, ArcticController.messages[82], true);
        if (ArcticMenu.pendingIds == null) {
            if (ArcticController.currentSlot == 0) {
                if (ArcticController.frameSaved[ ArcticController.currentSlot ]) {
                    ArcticMenu.pendingIds = new byte[]{84, 83, 17};
                } else {
                    ArcticMenu.pendingIds = new byte[]{84, 17};
                }
            } else {
                if (ArcticController.currentSlot == 1) {
                    if (ArcticController.frameSaved[ ArcticController.currentSlot ]) {
                        ArcticMenu.pendingIds = new byte[]{84, 83, 15};
                    } else {
                        ArcticMenu.pendingIds = new byte[]{84, 15};
                    }
                } else if (ArcticController.currentSlot == 2) {
                    if (ArcticController.frameSaved[ ArcticController.currentSlot ]) {
                        ArcticMenu.pendingIds = new byte[]{84, 83, 16};
                    } else {
                        ArcticMenu.pendingIds = new byte[]{84, 16};
                    }
                }
            }
            baseY = (short) startY;
        }
        // Row 1, the saved-frame entry, gets the name from highNames[slot][0] in parentheses.
        // drawLines then draws the plain rows at the same positions.
        if (ArcticController.frameSaved[ ArcticController.currentSlot ]) {
            ArcticMenu.drawLinesWithSuffix(graphics, ArcticMenu.pendingIds, null, 1,
                    " (" + ArcticController.highNames[ ArcticController.currentSlot ][ 0 ] + ")");
        }
        ArcticMenu.drawLines(graphics, ArcticMenu.pendingIds, null);
        return;
    }
    
    /**
     * Screen 22 draws the view matching the new unlock beneath a blinking banner and leaves for
     * screen 3 after 5000 ms. It writes currentSlot and selectedRow while painting. For a flagged
     * player in phase 0, 2 or 4 it moves to screen 3 at once.
     */
    public final void drawUnlocked(Graphics graphics) {
        
        // A player without the flag sees board row 1, which drawBoards treats as open on this
        // screen.
        if ( ArcticController.playerFlags[ ArcticController.currentMode ] == 0 ) {
            ArcticMenu.selectedRow = 1;
            this.drawBoards(graphics);
        } else {
            if ( ArcticController.phase == 1 ) {
                ArcticController.currentSlot = 0;
                ArcticMenu.selectedRow = 0;
                this.drawCourses(graphics);
            } else {
                if ( ArcticController.phase == 3 ) {
                    ArcticController.currentSlot = 1;
                    ArcticMenu.selectedRow = 1;
                    this.drawCourses(graphics);
                } else {
                    if ( ArcticController.phase >= 5 ) {
                        ArcticMenu.selectedRow = 0;
                        this.drawRiders(graphics, false);
                    } else {
                        this.setState((byte) 3);
                    }
                }
            }
        }
        
        // Toggles the banner every 300 ms.
        if (System.currentTimeMillis() - this.lastTick > 300L) {
            this.lastTick = System.currentTimeMillis();
            this.blink = !this.blink;
        }
        if (this.blink) {
            Text.drawShadowText(graphics, ArcticController.messages[76], ArcticController.canvasWidth / 2
                    - Text.measureWidth(ArcticController.messages[76]) / 2, ArcticController.canvasHeight / 2 - Text.lineHeight / 2, 8960785);
        }
        // After 5000 ms the player flag of the current mode is set. If this happens at phase 5 or
        // later before hasSaved is set, hasSaved is set and the timer restarts, so the screen
        // stays 5000 ms more showing the rider view. Otherwise play moves to the tour screen.
        if (System.currentTimeMillis() - this.lastStateTick > 5000L) {
            if ( ArcticController.playerFlags[ ArcticController.currentMode ] == 0 ) {
                ArcticController.playerFlags[ ArcticController.currentMode ] = 1;
                if ( ArcticController.phase >= 5 && ArcticController.hasSaved == false ) {
                    ArcticController.hasSaved = true;
                    this.lastStateTick = System.currentTimeMillis();
                } else {
                    this.setState((byte) 3);
                }
            } else {
                this.setState((byte) 3);
            }
        }
        return;
    }

    /**
     * Draws the soft-key bar: a band starting one line height above the bottom, a 2-pixel stripe
     * along its top, the left label when code is positive, the right label and the scroll
     * indicators. It also sets backHidden for handleKey.
     */
    public final void drawFooter(Graphics graphics, byte code) {
        graphics.setFont(ArcticController.fontSmall);
        graphics.setClip(0, 0, ArcticController.canvasWidth, ArcticController.canvasHeight + 20);
        graphics.setColor(0x113355);

        graphics.setClip(0, 0, ArcticController.canvasWidth, ArcticController.canvasHeight + 20);

        graphics.fillRect(0, ArcticController.canvasHeight - Text.lineHeight - 1, ArcticController.canvasWidth, 50);

        graphics.setColor(0xC60913);
        graphics.fillRect(0, ArcticController.canvasHeight - Text.lineHeight - 1, ArcticController.canvasWidth, 2);

        graphics.setColor(ArcticController.colorWhite);
        if (code > 0) {
            Text.drawText(graphics, ArcticController.messages[code], 2, ArcticController.canvasHeight - Text.lineHeight, true);
        }

        // backHidden ends up true when no right-hand label is drawn. handleKey lets key -7 go back
        // only while backHidden is false, so the back key works only on screens that show that
        // label.
        this.backHidden = true;
        // right-hand soft key label
        if (code != 8 && this.screen != 1) {
            this.backHidden = false;
            int textIndex = 34;
            if (code == 59) {
                textIndex = 60;
            } else {
                if (this.screen == 6) {
                    textIndex = 6;
                }
            }
            Text.drawText(graphics, ArcticController.messages[textIndex], ArcticController.canvasWidth
                    - Text.measureWidth(ArcticController.messages[textIndex]), ArcticController.canvasHeight - Text.lineHeight, true);
        }
        // Both scroll indicators are quarter-width windows onto the slotInst image, placed beside
        // the canvas center. The down indicator shows the image's first quarter 6 pixels lower,
        // and the up indicator shows its second quarter.
        int iconY = ArcticController.canvasHeight - this.icons[ slotInst ].getHeight() - 2;
        // The down indicator is drawn while more text lies below, that is, while scrollMax is
        // positive and not yet reached.
        if (ArcticMenu.scrollMax > 0 && ArcticMenu.scrollOffset < ArcticMenu.scrollMax) {
            graphics.setClip(ArcticController.canvasWidth / 2 - this.icons[ slotInst ].getWidth() / 4,
                    iconY + 6, this.icons[ slotInst ].getWidth() / 4, this.icons[ slotInst ].getHeight());
            graphics.drawImage(this.icons[ slotInst ], ArcticController.canvasWidth / 2 - this.icons[ slotInst ].getWidth() / 4,
                    iconY + 6, 20); // scroll down

        }
        // The up indicator is drawn once the text has been scrolled at all.
        if (ArcticMenu.scrollOffset > 0) {
            graphics.setClip(ArcticController.canvasWidth / 2, iconY, this.icons[ slotInst ].getWidth() / 4, this.icons[ slotInst ].getHeight());
            graphics.drawImage(this.icons[ slotInst ], ArcticController.canvasWidth / 2 - this.icons[ slotInst ].getWidth() / 4, iconY, 20); // scroll up

        }
        return;
    }

    /**
     * Shows the high-score table chosen by selectedRow; with maxIndex 2, LEFT and RIGHT cycle
     * through the three tables. Each row has the rank, the name drawn from x = 17 and the score
     * right-aligned 10 pixels from the edge, and rows are lineHeight + 4 apart.
     */
    public final void drawHighScores(Graphics graphics) {
        int j = 0;
        this.maxIndex = 2;
        byte slot = ArcticMenu.selectedRow;
        this.drawPanel(graphics, this.screenTitles[ slot ], true);
        graphics.setColor(ArcticController.colorWhite);
        for (int i = 0; i < ArcticController.highNames[ slot ].length; ++i) {
            Text.drawText(graphics, "" + ArcticController.highScores[ slot ][ i ], ArcticController.canvasWidth - 10
                    - Text.measureWidth("" + ArcticController.highScores[ slot ][ i ]), (startY + i * (Text.lineHeight + 4)), true);
            Text.drawText(graphics, "" + ((i + 1)) + ")", 1, (startY + i * (Text.lineHeight + 4)), true);
            String name = ArcticController.highNames[ slot ][ i ];
            graphics.setColor(ArcticController.colorWhite);
            char[] arr = name.toCharArray();
            int offsetX = 17;
            // Names are drawn per character, so each letter advances by its own measured width,
            // the same way drawNameEntry lays them out.
            for (j = 0; j < arr.length; ++j) {
                Text.drawText(graphics, arr[ j ] + "", offsetX, (startY + i * (Text.lineHeight + 4)), true);
                offsetX += Text.measureWidth("" + arr[ j ]);
            }
        }
        this.markDrawn();
        return;
    }

    /**
     * Name entry for the table of currentSlot. The row at lastRank shows its name with
     * alphabet[selectedRow] substituted at charPos, and that letter is focused. toCharArray gives
     * a copy, so the stored name changes only when handleKey case 20 commits a letter.
     */
    public final void drawNameEntry(Graphics graphics) {
        int j = 0;
        // LEFT and RIGHT wrap over all 27 alphabet entries, 0 to 26.
        this.maxIndex = (byte) (this.alphabet.length() - 1);
        byte slot = ArcticController.currentSlot;
        this.drawPanel(graphics, this.screenTitles[ slot ], true);
        j = 0;
        for (int i = 0; i < ArcticController.highNames[ slot ].length; ++i) {
            boolean focus = false;
            Text.drawText(graphics, "" + ArcticController.highScores[ slot ][ i ], ArcticController.canvasWidth - 10
                    - Text.measureWidth("" + ArcticController.highScores[ slot ][ i ]), (startY + i * (Text.lineHeight + 4)), focus);
            Text.drawText(graphics, "" + ((i + 1)) + ")", 1, (startY + i * (Text.lineHeight + 4)), focus);
            String name = ArcticController.highNames[ slot ][ i ];
            graphics.setColor(ArcticController.colorWhite);
            char[] arr = name.toCharArray();
            int offsetX = 17;
            for (j = 0; j < arr.length; ++j) {
                focus = false;
                // Only the row being entered gets the substitution, and that name must be longer
                // than charPos.
                if (i == ArcticController.lastRank) {
                    arr[ this.charPos ] = this.alphabet.charAt(this.selectedRow);
                    if (j == this.charPos) {
                        focus = true;
                    }
                }
                // The backspace symbol is drawn with drawString in the small font and a separate
                // color, and the x position advances by that font's width.
                if (focus && arr[ this.charPos ] == this.alphabet.charAt(this.alphabet.length() - 1)) { // backspace symbol
                    graphics.setFont(ArcticController.fontSmall);
                    graphics.setColor(0xC60913);
                    graphics.drawString("" + arr[ j ], offsetX, (startY + i * (Text.lineHeight + 4)), 20);
                    offsetX += graphics.getFont().stringWidth("" + arr[ j ]);
                } else {
                    Text.drawText(graphics, arr[ j ] + "", offsetX, (startY + i * (Text.lineHeight + 4)), focus);
                    offsetX += Text.measureWidth("" + arr[ j ]);
                }
            }
        }
        return;
    }

    /**
     * Confirmation screen with message 6 as its title and a wrapped question: message 69 when
     * quitTour is set (screen 21) and 58 otherwise (screen 17). FIRE confirms in handleKey cases
     * 17 and 21. Back returns to the main menu from 17 and, inside a round, to screen 6 from 21.
     */
    public final void drawConfirm(Graphics graphics, boolean quitTour) {
        this.drawPanel(graphics, ArcticController.messages[6], true);

        int textIndex = 58;
        if (quitTour) {
            textIndex = 69;
        }
        Text.drawWrappedHighlight(graphics, ArcticController.messages[textIndex], ArcticController.canvasWidth - 2,
                0, 2, startY);
        Text.drawText(graphics, ArcticController.messages[59], 0, ArcticController.canvasHeight - Text.lineHeight, true);
        Text.drawText(graphics, ArcticController.messages[60], ArcticController.canvasWidth
                - Text.measureWidth(ArcticController.messages[60]), ArcticController.canvasHeight - Text.lineHeight, true);
        return;
    }

    /**
     * Shows the round results: a title built from message 21, roundCount and message 78, then the
     * three names and scores from assignedNames and thresholdScores. A fourth row shows the player
     * when bestRank is beyond 3.
     */
    public final void drawLeaderboard(Graphics graphics) {
        this.drawPanel(graphics, ArcticController.messages[21] + " " + ArcticController.roundCount
                + " " + ArcticController.messages[78], true);
        for (int i = 0; i < ArcticController.thresholdScores.length; ++i) {
            Text.drawText(graphics, ((i + 1) + ") " + ArcticController.assignedNames[ i ]), 2, startY + i * (Text.lineHeight + 5), true);
            Text.drawText(graphics, "" + ArcticController.thresholdScores[ i ], ArcticController.canvasWidth
                    - Text.measureWidth("" + ArcticController.thresholdScores[ i ]), startY + i * (Text.lineHeight + 5), true);
        }
        // The player's row uses the mode title shortened to its first character followed by the
        // text from its first space on, so "Ab Cd" becomes "A  Cd". The title must contain a
        // space, because indexOf would return -1 and substring(-1) throws.
        if (ArcticController.bestRank > 3) {
            int space = titles[ ArcticController.currentMode ].indexOf(' ');
            String title = titles[ ArcticController.currentMode ].charAt(0) + " "
                    + titles[ ArcticController.currentMode ].substring(space, titles[ ArcticController.currentMode ].length());
            Text.drawText(graphics, (ArcticController.bestRank + ") " + title), 1, startY + 3 * (Text.lineHeight + 5) + 2, true);
            Text.drawText(graphics, "" + ArcticController.bestLastScore, ArcticController.canvasWidth
                    - Text.measureWidth("" + ArcticController.bestLastScore), startY + 3 * (Text.lineHeight + 5) + 2, true);
        }
        return;
    }

    /**
     * Shows one long message, wrapped and starting at scrollOffset. Any Throwable while drawing is
     * caught, so drawScreen still draws the footer.
     */
    private final void drawMessageFit(Graphics graphics, byte textIndex) {
        try {
            this.drawPanel(graphics, null, true);
            int width = Text.drawWrappedLine(graphics, 0, ArcticMenu.scrollOffset, ArcticController.messages[textIndex], 2, 50, false, ArcticController.canvasWidth - 3);
            // scrollMax is measured only at the top, as the amount by which the wrapped text
            // exceeds one page; for example, a returned 30 against a page of 12 gives 18. A result
            // of 0 or less leaves scrollMax as it was, and goBack sets it to 0 on leaving.
            if (ArcticMenu.scrollOffset == 0) {
                int overflow = width - ArcticMenu.visibleRows;
                if (overflow > 0) {
                    ArcticMenu.scrollMax = overflow;
                }
            }
        } catch (Throwable throwable) {
        }
        return;
    }

    /**
     * Sound settings list: the first row is message 49 when sound is on and 50 when off, then 51
     * and 88. handleKey case 16 nulls pendingIds after a toggle, so this list and its first label
     * are rebuilt on the next paint.
     */
    private final void drawSound(Graphics graphics) {
        this.drawPanel(graphics, null, true);
        int code = 50;
        if (ArcticController.soundOn) {
            code = 49;
        }
        if (ArcticMenu.pendingIds == null) {
            ArcticMenu.pendingIds = new byte[]{(byte) code, 51, 88};
            baseY = (short) startY;
        }
        ArcticMenu.drawLines(graphics, ArcticMenu.pendingIds, null);
        return;
    }

    /**
     * Shows the round's times and scores and, below message 43, the best time and score stored for
     * currentSlot and currentLevel.
     */
    private final void drawRoundScores(Graphics graphics) {
        this.drawPanel(graphics, this.screenTitles[ ArcticController.currentSlot ], true);
        int rows = ArcticController.lastScores.length;
        // In phase 0 during the first three rounds only two rows are shown; otherwise there is one
        // row per lastScores entry.
        if (ArcticController.phase == 0 && ArcticController.roundCount < 3) {
            rows = 2;
        }
        for (int i = 0; i < rows; ++i) {
            String s = ArcticController.formatTime(ArcticController.lastTimes[ i ]);
            String i_str = "" + ArcticController.lastScores[ i ];
            // A row with a score of 0 shows "----" in both columns.
            if (ArcticController.lastScores[ i ] == 0) {
                s = "----";
                i_str = s;
            }
            Text.drawText(graphics, ((i + 1) + ") " + s), 2, startY - 10 + i * (Text.lineHeight + 7), true);
            Text.drawText(graphics, i_str, ArcticController.canvasWidth - 20
                    - Text.measureWidth(i_str), startY - 10 + i * (Text.lineHeight + 7), true);
        }
        Text.drawTextCentered(graphics, ArcticController.messages[43], startY + 52, false);

        Text.drawText(graphics, ArcticController.formatTime(
                ArcticController.bestTimes[ ArcticController.currentSlot ][ ArcticController.currentLevel ]), 15, startY + 65, true);
        Text.drawText(graphics, "" + ArcticController.bestScores[ ArcticController.currentSlot ][ ArcticController.currentLevel ],
                ArcticController.canvasWidth - 20
                - Text.measureWidth("" + ArcticController.bestScores[ ArcticController.currentSlot ][ ArcticController.currentLevel ]), startY + 65, true);
        return;
    }

    /**
     * Course choice: shows the title and icon of the row in selectedRow, and draws the locked text
     * and returns true when that row is not open. At unlockLevel 0 rows 0 and 1 are locked, at 1
     * only row 1 is locked, and at 2 or more no row is.
     */
    private final boolean drawCourses(Graphics graphics) {
        this.maxIndex = 2;
        boolean result = false;
        int color = ArcticController.colorWhite;
        if (ArcticController.unlockLevel == 0) {
            if (ArcticMenu.selectedRow == 0 || ArcticMenu.selectedRow == 1) {
                color = ArcticController.colorDark;
            }
        } else if (ArcticController.unlockLevel == 1 && ArcticMenu.selectedRow == 1) {
            color = ArcticController.colorDark;
        }

        this.drawHeader(graphics, true, 4);
        Text.drawTextCentered(graphics, this.screenTitles[ ArcticMenu.selectedRow ], this.icons[ slotBack ].getHeight() + 17, true);
        this.drawSlotIcon(graphics, ArcticMenu.selectedRow);

        markDrawn();

        graphics.setClip(0, 0, ArcticController.canvasWidth, ArcticController.canvasHeight);
        if (color == ArcticController.colorDark) {
            this.drawCenteredText(graphics, 0xC60913);
            result = true;
        }
        return result;
    }

    /**
     * Picks the icon for a course row: slotGet for 1, slotAct for 2 and slotFont for any other
     * value, drawn centered at y 64.
     */
    private void drawSlotIcon(Graphics graphics, byte mode) {
        byte slotFont = this.slotFont;
           switch (mode) {
            case 1:
                slotFont = this.slotGet;
                break;
            case 2:
                slotFont = this.slotAct;
                break;
        }
        graphics.drawImage(this.icons[ slotFont ], ArcticController.canvasWidth / 2
                - this.icons[ slotFont ].getWidth() / 2, 64, 20);
        graphics.setClip(0, 0, ArcticController.canvasWidth, ArcticController.canvasHeight);
    }

    /**
     * Paints the shared header: the body fill above the footer area, a band as tall as the back
     * icon plus 14, the back and middle icons moved down by metaScore, and a 2-pixel stripe under
     * the band. Every caller passes 4 as metaScore.
     */
    private void drawHeader(Graphics graphics, boolean show, int metaScore) {
        graphics.setColor(0x335566);
        graphics.fillRect(0, 0, ArcticController.canvasWidth, ArcticController.canvasHeight - Text.lineHeight - 7);

        graphics.setColor(0x113355);
        graphics.fillRect(0, 0, ArcticController.canvasWidth, this.icons[ slotBack ].getHeight() + 14);

        graphics.drawImage(this.icons[ slotBack ], 1, metaScore + 3, 20);

        graphics.drawImage(this.icons[ slotMid ], this.icons[ slotBack ].getWidth() + 2, metaScore + 2, 20);
        graphics.drawImage(this.icons[ slotHeight ], 0, 76, 20);

        graphics.setColor(0xC60913);
        graphics.fillRect(0, this.icons[ slotBack ].getHeight() + 14, ArcticController.canvasWidth, 2);
    }

    /**
     * Help list of three entries. handleKey case 13 opens screen 15, 14 or 24 for focus 0, 1 or
     * any other row, and goBack returns to 13 from each of them.
     */
    private final void drawHelp(Graphics graphics) {
        this.drawPanel(graphics, null, false);
        if (ArcticMenu.pendingIds == null) {
            ArcticMenu.pendingIds = new byte[]{48, 75, 87};
            baseY = (short) startY;
        }
        ArcticMenu.drawLines(graphics, ArcticMenu.pendingIds, null);
        return;
    }

    /**
     * Main menu list of seven entries, drawn starting 10 pixels above startY. The focused row
     * drives handleKey case 1.
     */
    private final void drawMainMenu(Graphics graphics) {
        this.drawPanel(graphics, null, false);
        if (ArcticMenu.pendingIds == null) {
            ArcticMenu.pendingIds = new byte[]{1, 2, 3, 4, 5, 91, 6};
            baseY = (short) (startY - 10);
        }
        ArcticMenu.drawLines(graphics, ArcticMenu.pendingIds, null);

        return;
    }

    /**
     * Screen 8 shows the picked entry's text and each of its non-zero values with a label: message
     * 26 for A, 27 for B and 28 for C. It reads baseY as the round menu of screen 6 left it.
     */
    private final void drawTuneResult(Graphics graphics) {
        this.drawPanel(graphics, this.screenTitles[ ArcticController.currentSlot ], true);
        Text.drawText(graphics, ArcticController.messages[21] + " "
                + ((ArcticController.roundCount + 1)), 2, startY, true);

        graphics.setClip(0, 0, ArcticController.canvasWidth, ArcticController.canvasHeight);
        // The y returned by drawWrapped places the first value line. B and C each add one line
        // height even when an earlier value was 0 and skipped.
        int y = Text.drawWrapped(graphics, this.itemTexts[ this.chosenIndex ][ this.itemIndex ], ArcticController.canvasWidth,
                0, 2, baseY - 12);

        if (this.itemValueA[ this.chosenIndex ][ this.itemIndex ] != 0) {
            Text.drawTextCentered(graphics, ArcticController.messages[26] + " "
                    + this.itemValueA[ this.chosenIndex ][ this.itemIndex ], y, false);
        }
        if (this.itemValueB[ this.chosenIndex ][ this.itemIndex ] != 0) {
            y += Text.lineHeight;
            Text.drawTextCentered(graphics, ArcticController.messages[27] + " "
                    + this.itemValueB[ this.chosenIndex ][ this.itemIndex ], y, false);
        }
        if (this.itemValueC[ this.chosenIndex ][ this.itemIndex ] != 0) {
            y += Text.lineHeight;
            Text.drawTextCentered(graphics, ArcticController.messages[28] + " "
                    + this.itemValueC[ this.chosenIndex ][ this.itemIndex ], y, false);
        }
        return;
    }

    /**
     * Screen 12 shows one of several outcome pages, chosen by bestRank, phase, roundCount,
     * difficultyLevel, unlockLevel and currentSlot. Two of the paths set currentSlot from
     * mapRound(phase) while painting, and the qualifying path sets qualified, bestLastScore and
     * bestRank.
     */
    private void drawTourResult(Graphics graphics) {
        // With rank 0 at phase 5 or later before hasSaved is set, the page shows the mode title,
        // the mode's marker band and texts for currentLevel.
        if (ArcticController.bestRank == 0 && ArcticController.phase >= 5 && ArcticController.hasSaved == false) {
            this.drawPanel(graphics, titles[ ArcticController.currentMode ], true);
            ArcticController.currentSlot = mapRound(ArcticController.phase);
            this.drawMarker(graphics, riderMarkerFrame(ArcticController.currentMode), ArcticController.canvasWidth / 2
                    - this.icons[ slotSmall ].getWidth() / 2, startY - 5);
            Text.drawTextCentered(graphics, hintTexts[ ArcticController.currentLevel ], ArcticController.canvasHeight - 35, false);
            Text.drawTextCentered(graphics, ArcticController.messages[11], ArcticController.canvasHeight - 45, false);
        } else {
            // Phase 0 during the first three rounds shows whether either of the first two scores
            // passed qualifyingScore: message 63 when one did, 64 otherwise.
            if (ArcticController.phase == 0 && ArcticController.roundCount < 3) {
                this.drawHeader(graphics, true, 4);
                graphics.setFont(ArcticController.fontSmall);
                // Exceeding qualifyingScore in either of the first two scores sets qualified and rank 20,
                // which handleKey case 12 reads.
                if (ArcticController.lastScores[ 0 ] > ArcticController.qualifyingScore || ArcticController.lastScores[ 1 ] > ArcticController.qualifyingScore) {
                    Text.drawWrapped(graphics, ArcticController.messages[63], ArcticController.canvasWidth, 0, 0, this.icons[ slotBack ].getHeight() + 19);
                    this.qualified = true;
                    ArcticController.bestLastScore = 0;
                    ArcticController.bestRank = 20;
                } else {
                    Text.drawWrapped(graphics, ArcticController.messages[64], ArcticController.canvasWidth, 0, 2, this.icons[ slotBack ].getHeight() + 19);
                    this.qualified = false;
                }
            } else {
                // With rank 3 or better and difficultyLevel at least 1, phases 0 and 2, or phase 5
                // and later at unlockLevel 2, show the same page as the first path. Other phases
                // show messages 44 and 90 and a course title.
                if (ArcticController.bestRank <= 3 && ArcticController.difficultyLevel >= 1) {
                    if ((ArcticController.phase == 0 || ArcticController.phase == 2) || (ArcticController.phase >= 5 && ArcticController.unlockLevel == 2)) {
                        this.drawPanel(graphics, titles[ ArcticController.currentMode ], true);
                        ArcticController.currentSlot = mapRound(ArcticController.phase);
                        this.drawMarker(graphics, riderMarkerFrame(ArcticController.currentMode), ArcticController.canvasWidth / 2
                                - this.icons[ slotSmall ].getWidth() / 2, startY - 5);
                        Text.drawTextCentered(graphics, hintTexts[ ArcticController.currentLevel ], ArcticController.canvasHeight - 35, false);
                        Text.drawTextCentered(graphics, ArcticController.messages[11], ArcticController.canvasHeight - 45, false);
                    } else {
                        this.drawPanel(graphics, ArcticController.messages[44], true);
                        Text.drawTextCentered(graphics, ArcticController.messages[90], startY, true);
                        // The course title index is 0 when currentSlot is 1 and 2 otherwise.
                        int index = 2;
                        if (ArcticController.currentSlot == 1) {
                            index = 0;
                        }
                        Text.drawTextCentered(graphics, screenTitles[ index ], (startY + 20), true);
                    }
                } else {
                    // In the remaining cases, the page is message 46 with 47 wrapped below it, or,
                    // on slot 2, the mode's marker with message 46 near the bottom.
                    if (ArcticController.currentSlot != 2) {
                        this.drawPanel(graphics, ArcticController.messages[46], true);
                        Text.drawWrapped(graphics, ArcticController.messages[47], ArcticController.canvasWidth, 0, 2, startY);
                    } else {
                        this.drawMarker(graphics, riderMarkerFrame(ArcticController.currentMode), ArcticController.canvasWidth / 2
                                - this.icons[ slotSmall ].getWidth() / 2, startY - 25);
                        Text.drawTextCentered(graphics, ArcticController.messages[46], ArcticController.canvasHeight - 45, true);
                    }
                }
            }
        }
        return;
    }

    /**
     * Steps 0 to 2 set level and unlockLevel to 1. Any later step sets both to 2.
     */
    private void applyDifficulty(byte step) {
        switch (step) {
            case 0:
            case 1:
            case 2:
                ArcticController.currentLevel = 1;
                ArcticController.unlockLevel = 1;
                break;
            default:
                ArcticController.currentLevel = 2;
                ArcticController.unlockLevel = 2;
                break;
        }
    }

    /**
     * Maps a phase or tour row to a course slot, partly from the global phase. 0 gives slot 2; 1
     * gives slot 0 when phase is 1 and slot 2 otherwise; any other value gives 1 at phase 3, 0 at
     * phase 4 and 2 otherwise. handleKey case 3 sets phase from the row first, so rows 0, 1 and 2
     * map to slots 2, 0 and 1.
     */
    private byte mapRound(byte difficulty) {
        if (difficulty == 0) {
            return 2;
        }
        if (difficulty == 1) {
            if (ArcticController.phase == 1) {
                return 0;
            }
            return 2;
        }
        if (ArcticController.phase == 3) {
            return 1;
        }
        if (ArcticController.phase == 4) {
            return 0;
        }
        return 2;
    }

    /**
     * Screen 9 introduces currentSlot: in phase 0 with a fixed wrapped message, otherwise with the
     * course icon and the course's row label scrolled by scrollOffset. FIRE moves on to screen 6.
     */
    private final void drawCourseIntro(Graphics graphics) {
        this.drawHeader(graphics, true, 4);
        Text.drawTextCentered(graphics, this.screenTitles[ ArcticController.currentSlot ], this.icons[ slotBack ].getHeight() + 17, true);
        if (ArcticController.phase == 0) {
            Text.drawWrapped(graphics, ArcticController.messages[62], ArcticController.canvasWidth - 3, 0, 3, startY);
        } else {
            this.drawSlotIcon(graphics, ArcticController.currentSlot);
            Text.drawWrapped(graphics, rowLabels[ ArcticController.currentSlot ], ArcticController.canvasWidth - 3, scrollOffset, 3, startY + 75);
        }
        return;
    }

    /**
     * Screen 6, the round menu: the round heading, the choice list and the pick pointer.
     */
    private final void drawRoundMenu(Graphics graphics) {
        this.drawPanel(graphics, screenTitles[ ArcticController.currentSlot ], true);
        // Shows round roundCount + 1 for the first four rounds and message 81 after that.
        if (ArcticController.roundCount < 4) {
            Text.drawText(graphics, ArcticController.messages[21] + " " + (ArcticController.roundCount + 1), 2, startY, true);
        } else {
            Text.drawText(graphics, ArcticController.messages[81], 2, startY, true);
        }
        // The first list entry is message 22 while roundCount is 0 or 1, and 25 after that.
        int code = 22;
        if (ArcticController.roundCount > 1) {
            code = 25;
        }
        if (ArcticMenu.pendingIds == null) {
            // In phase 0 during its first two rounds only message 67 is offered, so FIRE takes
            // chosenIndex 0 and goes straight to screen 5.
            if (ArcticController.phase == 0 && ArcticController.roundCount < 2) {
                ArcticMenu.pendingIds = new byte[]{67};
                baseY = (short) (startY + Text.lineHeight + 13);
            } else {
                ArcticMenu.pendingIds = new byte[]{(byte) code, 23, 24};
                baseY = (short) (startY + Text.lineHeight + 13);
            }
        }
        this.drawPointer(graphics);
        graphics.setClip(0, 0, ArcticController.canvasWidth, ArcticController.canvasHeight);
        ArcticMenu.drawLines(graphics, ArcticMenu.pendingIds, null);
        return;
    }

    /**
     * Replay menu: lists message 54 when slot 0 holds a score and 53 when the first record holds
     * one. With neither, it draws message 94 and returns false; pendingIds then stays null, so
     * this branch runs again on every paint and the footer has no left label.
     */
    private final boolean drawReplays(Graphics graphics) {
        boolean result = false;
        this.drawPanel(graphics, ArcticController.messages[91], true);
        int count = 0;

        if (pendingIds == null) {
            int hasScore = 0;
            if (ArcticController.slotScore[ 0 ] != 0) {
                hasScore = 1;
            }
            if (ArcticController.recordScores[ 0 ][ 2 ] != 0) {
                count = 1;
                if (hasScore != 0) {
                    pendingIds = new byte[]{54, 53};
                } else {
                    pendingIds = new byte[]{53};
                }
            } else {
                if (hasScore != 0) {
                    count = 1;
                    pendingIds = new byte[]{54};
                } else {
                    // Drawn here rather than as a list row, since no list is built in this case.
                    Text.drawText(graphics, ArcticController.messages[94], 2, startY, true);
                }
            }
            baseY = (short) (startY + Text.lineHeight + 13);
        }
        graphics.setClip(0, 0, ArcticController.canvasWidth, ArcticController.canvasHeight);
        if (pendingIds != null) {
            ArcticMenu.drawLines(graphics, ArcticMenu.pendingIds, null);
            result = true;
        }
        return result;
    }

    /**
     * Animates the pick pointer while holdStart is set. The elapsed time in 50 ms steps gives
     * slice, the step within a 12-step cycle, and frame, the cycle count; for example, 1300 ms
     * gives 26 steps, frame 2 and slice 2. Without a timer, slice is 3 and frame keeps its value,
     * which handleKey resets to 0.
     */
    public final void drawPointer(Graphics graphics) {
        byte slice = 3;
        if (this.holdStart != 0L) {
            long elapsed = System.currentTimeMillis() - this.holdStart;
            this.frame = (byte) (elapsed / 50L / 12L);
            slice = (byte) (elapsed / 50L % 12L);
            // At the start of each cycle slice 0 is drawn as 3. Once frame reaches 11, after 6600
            // ms, both fall back to frame 0 and slice 3, so frame stays within the twelve-entry
            // tables.
            if (this.frame < this.arcDx1.length - 1) {
                if (slice == 0) {
                    slice = 3;
                }
            } else {
                slice = 3;
                this.frame = 0;
            }
        }

        graphics.setColor(0x335566);
        int centerX = ArcticController.canvasWidth / 2 + 30;
        int centerY = ArcticController.canvasHeight / 2;
        graphics.drawImage(this.icons[ slotRep ], centerX - 1, centerY - 1, 20);

        graphics.setColor(ArcticController.colorWhite);
        // Both lines start at the point 22 pixels to the right of and below the pointer image's
        // top-left corner.
        if (slice < this.arcDx1.length) {
            graphics.drawLine(centerX + 22, centerY + 22, centerX + arcDx1[ slice ], centerY + arcDy1[ slice ]);
        }
        graphics.drawLine(centerX + 22, centerY + 22, centerX + arcDx2[ this.frame ], centerY + arcDy2[ this.frame ]);
    }

    /**
     * Tour choice, screen 3: the title and wrapped text for selectedRow and a framed box for the
     * back icon. At unlockLevel 1, row 0 shows the icon, row 1 an empty box, and row 2 the locked
     * text with a true result. Once hasSaved is set at unlockLevel 2, every row shows the icon.
     */
    private final boolean drawTours(Graphics graphics) {
        boolean result = false;
        this.maxIndex = 2;
        boolean dialogActive = false;
        // Rows up to unlockLevel are active. A row above unlockLevel gets the locked overlay and returns
        // true.
        if (ArcticMenu.selectedRow <= ArcticController.unlockLevel) {
            dialogActive = true;
        }
        this.drawPanel(
                graphics, this.hintTexts[ ArcticMenu.selectedRow ], dialogActive);

        // The text is wrapped to half the canvas width plus 20 and scrolled by scrollOffset.
        Text.drawWrappedHighlight(graphics, footerTexts[ ArcticMenu.selectedRow ], ArcticController.canvasWidth / 2 + 20, scrollOffset, 0, startY + 33);

        graphics.setColor(0x335566);
        // The box is 10 pixels wider and taller than the back icon, centered horizontally and
        // starting 15 pixels above startY; the icon sits 5 pixels inside it.
        int boxX = ArcticController.canvasWidth / 2 - (this.icons[ slotBack ].getWidth() + 10) / 2;
        int boxY = startY - 15;
        int boxW = this.icons[ slotBack ].getWidth() + 10;
        int boxH = this.icons[ slotBack ].getHeight() + 10;
        graphics.fillRect(boxX, boxY, boxW, boxH);

        graphics.setColor(ArcticController.colorGray);
        graphics.drawRect(boxX, boxY, boxW, boxH);

        // Once saved at unlockLevel 2, the icon is shown regardless of the row.
        if ((ArcticController.unlockLevel == 2 && ArcticController.hasSaved == true)
                || (ArcticMenu.selectedRow >= ArcticController.unlockLevel)) {
            if (ArcticController.unlockLevel == 2 && ArcticController.hasSaved == true) {
                graphics.drawImage(this.icons[ slotBack ],
                        boxX + 5, boxY + 5, 20);
            } else {
                if (dialogActive == false) {
                    result = true;
                    this.drawCenteredText(graphics, 0xC60913);
                }
            }
        } else {
            graphics.drawImage(this.icons[ slotBack ],
                    boxX + 5, boxY + 5, 20);
        }
        this.markDrawn();
        return result;
    }

    /**
     * Shared page frame: the header plus an optional title centered just below the header icons.
     * The clip is then reset to the full canvas for the caller's content.
     */
    public final void drawPanel(Graphics graphics, String title, boolean active) {
        this.drawHeader(graphics, true, 4);

        int color = ArcticController.colorWhite;
        if (!active) {
            color = ArcticController.colorDark;
        }
        if (title != null) {
            Text.drawTextCentered(graphics, title, this.icons[ slotBack ].getHeight() + 19, true);
        }
        graphics.setClip(0, 0, ArcticController.canvasWidth, ArcticController.canvasHeight);
        return;
    }

    /**
     * Maps a mode to a band of the marker strip drawn by drawMarker: mode 0 uses band 1, mode 1
     * band 2, and mode 2 or any other value band 0.
     */
    private final byte riderMarkerFrame(int mode) {
        switch (mode) {
            case 0:
                return 1;
            case 1:
                return 2;
            case 2:
                return 0;
        }
        return 0;
    }

    /**
     * Shows the rider stats for selectedRow: the title, the mode's marker and three rows of five
     * cells. With highlightAll set during the blink on screen 7, rows changed by exactly one step
     * show their old value. Returns true, with the locked text drawn, when row 0 is chosen before
     * hasSaved is set.
     */
    private final boolean drawRiders(Graphics graphics, boolean highlightAll) {
        boolean result = false;
        this.maxIndex = 0;
        // Only the rider choice screen 4 lets LEFT and RIGHT move over three modes and shows the
        // selection indicator. On other screens maxIndex 0 sends key presses to row 0.
        if (this.screen == 4) {
            this.maxIndex = 2;
        }
        boolean isPictureLinked = true;
        boolean isFocused = true;
        if (ArcticMenu.selectedRow == 0 && !ArcticController.hasSaved) {
            isPictureLinked = false;
        }
        this.drawPanel(graphics, titles[ ArcticMenu.selectedRow ], isPictureLinked);
        this.drawMarker(graphics, riderMarkerFrame(ArcticMenu.selectedRow), ArcticController.canvasWidth / 2 + 10, startY - 5);

        Text.drawText(graphics, ArcticController.messages[27], 10, this.icons[ slotBack ].getHeight() + 32, true);
        boolean upper3 = false;
        // A negative change clears isFocused, and a change of exactly one step sets the undo flag;
        // drawStars uses the pair to show the value before the change.
        if (highlightAll && this.pendingChanges[ 0 ] != 0) {
            if (this.pendingChanges[ 0 ] < 0) {
                isFocused = false;
            }
            if (this.pendingChanges[ 0 ] == -1 || this.pendingChanges[ 0 ] == 1) {
                upper3 = true;
            }
        }
        // Stat 0 is shown under label 27, stat 1 under 28 and stat 2 under 26, matching the values
        // B, C and A that handleKey case 8 adds to them.
        this.drawStars(graphics, ArcticController.riderStats[ ArcticMenu.selectedRow ][ 0 ],
                this.icons[ slotBack ].getHeight() + 42, upper3, isFocused);

        Text.drawText(graphics, ArcticController.messages[28], 10, this.icons[ slotBack ].getHeight() + 66, true);
        isFocused = true;
        boolean upper2 = false;
        if (highlightAll && this.pendingChanges[ 1 ] != 0) {
            if (this.pendingChanges[ 1 ] < 0) {
                isFocused = false;
            }
            if (this.pendingChanges[ 1 ] == -1 || this.pendingChanges[ 1 ] == 1) {
                upper2 = true;
            }
        }
        this.drawStars(graphics, ArcticController.riderStats[ ArcticMenu.selectedRow ][ 1 ],
                this.icons[ slotBack ].getHeight() + 76, upper2, isFocused);

        Text.drawText(graphics, ArcticController.messages[26], 10, this.icons[ slotBack ].getHeight() + 100, true);
        upper3 = false;
        isFocused = true;
        // The third row is gated on the picked entry's A value being non-zero, with the direction
        // of the change taken from pendingChanges[2].
        if (highlightAll && this.itemValueA[ this.chosenIndex ][ this.itemIndex ] != 0) {
            if (this.pendingChanges[ 2 ] < 0) {
                isFocused = false;
            }
            if (this.pendingChanges[ 2 ] == -1 || this.pendingChanges[ 2 ] == 1) {
                upper3 = true;
            }
        }
        this.drawStars(graphics, ArcticController.riderStats[ ArcticMenu.selectedRow ][ 2 ],
                this.icons[ slotBack ].getHeight() + 110, upper3, isFocused);
        if (maxIndex > 0) {
            markDrawn();
        }
        graphics.setClip(0, 0, ArcticController.canvasWidth, ArcticController.canvasHeight);

        if (ArcticMenu.selectedRow == 0 && !ArcticController.hasSaved) {
            result = true;
            this.drawCenteredText(graphics, 0xC60913);
        }
        return result;
    }

    /**
     * Requests the selection indicator for this frame; drawScreen draws it after the footer.
     */
    public final void markDrawn() {
        needsRedraw = true;
    }
    
    /**
     * Draws the right half of the slotInst image at the bottom edge, in a half-width window
     * centered on the canvas.
     */
    public final void drawHighlight(Graphics graphics) {
        int y = ArcticController.canvasHeight - this.icons[ slotInst ].getHeight();
        int x = ArcticController.canvasWidth / 2 - this.icons[ slotInst ].getWidth() / 4;
        graphics.setClip(x, y,
                this.icons[ slotInst ].getWidth() / 2, this.icons[ slotInst ].getHeight());
        graphics.drawImage(this.icons[ slotInst ], x - this.icons[ slotInst ].getWidth() / 2, y, 20);
    }

    /**
     * Draws one band of a strip image stacked in thirds: the clip is one third of the image tall,
     * and the image is moved up by slotIndex thirds. For example, a 90-pixel image with slotIndex
     * 2 is drawn at y - 60, showing its rows 60 to 89.
     */
    private void drawMarker(Graphics graphics, int slotIndex, int x, int y) {
        graphics.setClip(x, y, this.icons[ slotSmall ].getWidth(), this.icons[ slotSmall ].getHeight() / 3);
        graphics.drawImage(this.icons[ slotSmall ], x, y - this.icons[ slotSmall ].getHeight() / 3 * slotIndex, 20);
        graphics.setClip(0, 0, ArcticController.canvasWidth, ArcticController.canvasHeight);
    }

    /**
     * Board picture for the current mode: slotIdx for mode 1, slotLen for mode 2 and slotWidth
     * otherwise.
     */
    private void drawIcon(Graphics graphics, int x, int y) {
        byte slotIcon = this.slotWidth;
        if (ArcticController.currentMode == 1) {
            slotIcon = this.slotIdx;
        } else if (ArcticController.currentMode == 2) {
            slotIcon = this.slotLen;
        }
        graphics.drawImage(this.icons[ slotIcon ], x, y, 20);
    }

    /**
     * Draws a five-cell rating, with cell i at x = (i + 1) * width. The first level cells show one
     * half of the slotArrow image and the remaining cells the other half; a level above 5 draws
     * that many level cells and no others.
     */
    private void drawStars(Graphics graphics, byte level, int y, boolean showBefore, boolean raised) {
        int width = this.icons[ slotArrow ].getWidth();
        // The showBefore/raised pair undoes a single-step change for the blink frame. A -1 change
        // (raised false) is shown one higher and a +1 change one lower. For example, a count
        // raised from 3 to 4 is shown as 3.
        if (showBefore == true) {
            if (raised == false) {
                ++level;
            } else {
                --level;
            }
        }
        int i = 0;
        // filled stars use the upper half of the image, empty ones the lower half
        while (i < level) {
            // Moving the image up half its height inside a half-height clip shows the image's
            // lower half.
            graphics.setClip(i * width + width, y, this.icons[ slotArrow ].getWidth(), this.icons[ slotArrow ].getHeight() / 2);
            graphics.drawImage(this.icons[ slotArrow ], i * width + width, y - this.icons[ slotArrow ].getHeight() / 2, 20);
            ++i;
        }
        while (i < 5) {
            // Drawn at y, so the clip shows the image's upper half.
            graphics.setClip(i * width + width, y, this.icons[ slotArrow ].getWidth(), this.icons[ slotArrow ].getHeight() / 2);
            graphics.drawImage(this.icons[ slotArrow ], i * width + width, y, 20);
            ++i;
        }
        graphics.setClip(0, 0, ArcticController.canvasWidth, ArcticController.canvasHeight);
    }

    /**
     * Draws the current mode's board picture from the canvas center, 5 pixels above startY.
     */
    private final void drawSelection(Graphics graphics, byte mode) {
        this.drawIcon(graphics, ArcticController.canvasWidth / 2, startY - 5);
        return;
    }

    /**
     * Board choice, screen 5: two boards (maxIndex 1), with the board picture and three rating
     * rows from boardStats for selectedRow. Row 0 is open; row 1 needs the current mode's player
     * flag set to 1, and on screen 22 both rows count as open. A locked row gets the locked text
     * and a true result.
     */
    private final boolean drawBoards(Graphics graphics) {
        boolean result = false;
        this.maxIndex = 1;
        boolean active = false;
        if ((ArcticController.playerFlags[ ArcticController.currentMode ] == 1 && selectedRow == 1) || selectedRow == 0) {
            active = true;
        }
        if ( this.screen == 22 ) {
            active = true;
        }
        this.drawPanel(graphics,
                this.subtitles[ ArcticController.currentMode ][ selectedRow ], active);

        graphics.setClip(0, 0, ArcticController.canvasWidth, ArcticController.canvasHeight);
        
        Text.drawText(graphics, ArcticController.messages[28], 10, this.icons[ slotBack ].getHeight() + 32, true);
        graphics.setClip(0, 0, ArcticController.canvasWidth, ArcticController.canvasHeight);
        this.drawSelection(graphics, ArcticMenu.selectedRow);
        this.drawStars(graphics, ArcticController.boardStats[ selectedRow ][ 0 ], this.icons[ slotBack ].getHeight() + 42, false, true);
        Text.drawText(graphics, ArcticController.messages[41], 10, this.icons[ slotBack ].getHeight() + 66, true);
        this.drawStars(graphics, ArcticController.boardStats[ selectedRow ][ 1 ], this.icons[ slotBack ].getHeight() + 76, false, true);
        Text.drawText(graphics, ArcticController.messages[42], 10, this.icons[ slotBack ].getHeight() + 100, true);
        this.drawStars(graphics, ArcticController.boardStats[ selectedRow ][ 2 ], this.icons[ slotBack ].getHeight() + 110, false, true);

        if (active == false) {
            result = true;
            this.drawCenteredText(graphics, 0xC60913);
        }
        this.markDrawn();
        return result;
    }

    /**
     * Draws message 73 with a shadow, centered on the canvas using the current font's metrics. The
     * course, tour, rider and board screens use it as the locked overlay.
     */
    public static final void drawCenteredText(Graphics graphics, int convColor) {
        Text.drawShadowText(graphics, ArcticController.messages[73], ArcticController.canvasWidth / 2
                - graphics.getFont().stringWidth(ArcticController.messages[73]) / 2, ArcticController.canvasHeight / 2
                - graphics.getFont().getHeight() / 2, convColor);
        return;
    }

    /**
     * Draws textIds as message rows from baseY, one line height apart. The row at focusIndex is
     * highlighted unless availability marks it false, and a null availability treats every row as
     * available.
     */
    public static final void drawLines(Graphics graphics, byte[] textIds, boolean[] availability) {
        int i = 0;
        boolean focus = true;
        while (i < textIds.length) {
            focus = false;
            if (i == ArcticMenu.focusIndex) {
                focus = true;
            }
            boolean available = true;
            if (availability != null) {
                available = availability[ i ];
            }
            if (available == true) {
                Text.drawText(graphics, ArcticController.messages[ textIds[ i ] ], 5, baseY + i * Text.lineHeight, focus);
            } else {
                Text.drawText(graphics, ArcticController.messages[ textIds[ i ] ], 5, baseY + i * Text.lineHeight, false);
            }
            ++i;
        }
        return;
    }

    /**
     * Works like drawLines but appends a space and suffix to the row at suffixIndex; every other
     * row gets only the space.
     */
    public static final void drawLinesWithSuffix(Graphics graphics, byte[] textIds, boolean[] availability, int suffixIndex, String suffix) {
        int i = 0;
        boolean focus = true;
        while (i < textIds.length) {
            focus = false;
            if (i == ArcticMenu.focusIndex) {
                focus = true;
            }
            boolean available = true;
            if (availability != null) {
                available = availability[ i ];
            }
            String auxSfx = "";
            if (i == suffixIndex) {
                auxSfx = suffix;
            }
            if (available == true) {
                Text.drawText(graphics, ArcticController.messages[ textIds[ i ] ] + " " + auxSfx, 5, baseY + i * Text.lineHeight, focus);
            } else {
                Text.drawText(graphics, ArcticController.messages[ textIds[ i ] ] + " " + auxSfx, 5, baseY + i * Text.lineHeight, false);
            }
            ++i;
        }
        return;
    }

    /**
     * Moves focus up one row, stopping at 0, and scrolls up one page, clamped at 0. For example,
     * with pages of 12 an offset of 20 becomes 8 and then 0.
     */
    private void moveUp() {
        if (ArcticMenu.focusIndex > 0) {
            --ArcticMenu.focusIndex;
        }
        if (ArcticMenu.scrollOffset - ArcticMenu.visibleRows > 0) {
            ArcticMenu.scrollOffset -= ArcticMenu.visibleRows;
        } else {
            ArcticMenu.scrollOffset = 0;
        }
    }

    /**
     * Moves focus down while the list has rows left, and after that pages the text. With scrollMax
     * 30 and pages of 12 the offset goes 0, 12, 24 and then 30. With scrollMax between 1 and 11,
     * one step from 0 lands on 12 and later presses leave it there.
     */
    private void moveDown() {
        if (ArcticMenu.pendingIds != null && ArcticMenu.focusIndex < ArcticMenu.pendingIds.length - 1) {
            ++ArcticMenu.focusIndex;
        } else if (ArcticMenu.scrollOffset + ArcticMenu.visibleRows < ArcticMenu.scrollMax) {
            ArcticMenu.scrollOffset += ArcticMenu.visibleRows;
        } else if (ArcticMenu.scrollMax < visibleRows && ArcticMenu.scrollMax > 0) {
            if (ArcticMenu.scrollOffset < scrollMax) {
                ArcticMenu.scrollOffset += ArcticMenu.visibleRows;
            }
        } else {
            ArcticMenu.scrollOffset = ArcticMenu.scrollMax;
        }
    }

    /**
     * Handles one key press for the current screen: the back soft key, UP and DOWN for focus and
     * scrolling, LEFT and RIGHT for selectedRow, and FIRE for the screen's action. Every key first
     * rewinds the pointer frame and the blink count of screen 7.
     */
    public final void handleKey(int key) {
        this.frame = 0;
        this.clicks = 0;
        int gameAction = ArcticController.instance.getGameAction(key);
        // The number 5 key returns before any mapping.
        if (key == Canvas.KEY_NUM5) {
            return;
        }
        // Key code -6 counts as FIRE and -7 as back. Back saves progress first and is refused
        // while backHidden is set or the pick timer runs.
        if (key == -6) {
            gameAction = Canvas.FIRE;
        } else if (key == -7 && !this.backHidden && this.holdStart == 0L) {
            ArcticController.saveProgress();
            this.goBack();
            return;
        }
        if (gameAction == Canvas.DOWN) {
            this.moveDown();
            return;
        }
        if (gameAction == Canvas.UP) {
            this.moveUp();
            return;
        }
        // LEFT and RIGHT wrap: with maxIndex 2, RIGHT from 2 gives 0 and LEFT from 0 gives 2. The
        // new row is drawn on the next paint.
        if (gameAction == Canvas.LEFT) {
            if (ArcticMenu.selectedRow > 0) {
                --ArcticMenu.selectedRow;
            } else {
                ArcticMenu.selectedRow = maxIndex;
            }
        } else if (gameAction == Canvas.RIGHT) {
            if (ArcticMenu.selectedRow < maxIndex) {
                ++ArcticMenu.selectedRow;
            } else {
                ArcticMenu.selectedRow = 0;
            }
        }
        // Screens without a case below do nothing on FIRE.
        if (gameAction == Canvas.FIRE) {
            switch (this.screen) {
                case 1:
                    // Every FIRE on the main menu, whatever the entry, replaces both stat tables
                    // with these starting values before branching.
                    ArcticController.riderStats = new byte[][]{{4, 3, 3}, {3, 2, 3}, {2, 4, 3}};
                    ArcticController.boardStats = new byte[][]{{3, 2, 3}, {3, 3, 2}, {3, 2, 3}, {3, 3, 2}, {3, 2, 3}, {3, 3, 2}};
                    // focusIndex follows the seven-entry list built in drawMainMenu. Index 6 and above
                    // fall through to screen 17.
                    if (ArcticMenu.focusIndex == 0) {
                        ArcticController.inRound = true;
                        this.setState((byte) 4);
                        // Set after setState, which zeroes selectedRow, so the rider screen opens
                        // on row 1.
                        ArcticMenu.selectedRow = 1;
                    } else {
                        if (ArcticMenu.focusIndex == 1) {
                            ArcticController.inRound = false;
                            this.setState((byte) 2);
                            ArcticMenu.selectedRow = 2;
                            // Course play starts at the highest unlocked level.
                            ArcticController.currentLevel = ArcticController.unlockLevel;
                        } else {
                            if (ArcticMenu.focusIndex == 2) {
                                this.setState((byte) 19);
                            } else {
                                if (ArcticMenu.focusIndex == 3) {
                                    this.setState((byte) 16);
                                } else {
                                    if (ArcticMenu.focusIndex == 4) {
                                        this.setState((byte) 13);
                                    } else {
                                        if (ArcticMenu.focusIndex == 5) {
                                            this.setState((byte) 28);
                                        } else {
                                            this.setState((byte) 17);
                                        }
                                    }
                                }
                            }
                        }
                    }
                    break;
                case 2:
                    // Which rows can be picked depends on unlockLevel. At unlockLevel 0 only row 2 can be
                    // picked. At unlockLevel 1 rows 0 and 2 can be picked. At higher unlockLevel every row
                    // can. The rule must match the dark rows in drawCourses.
                    if (ArcticController.unlockLevel == 0) {
                        if (selectedRow != 0 && selectedRow != 1) {
                            ArcticController.currentSlot = ArcticMenu.selectedRow;
                            focusIndex = selectedRow;
                            this.setState((byte) 4);
                        }
                    } else {
                        if (ArcticController.unlockLevel == 1) {
                            if (selectedRow != 1) {
                                ArcticController.currentSlot = ArcticMenu.selectedRow;
                                this.setState((byte) 4);
                            }
                        } else {
                            ArcticController.currentSlot = ArcticMenu.selectedRow;
                            this.setState((byte) 4);
                        }
                    }
                    // When the pick was accepted, the rider screen opens on row 1. A locked row
                    // leaves both the screen and the selection unchanged.
                    if (this.screen == 4) {
                        ArcticMenu.selectedRow = 1;
                    }
                    break;
                case 3:
                    // bestRank and currentLevel are set before the lock test, so they change even
                    // when the row turns out to be locked.
                    ArcticController.bestRank = 20;
                    ArcticController.currentLevel = ArcticMenu.selectedRow;
                    // Row 0 is never locked. Higher rows need unlockLevel of at least their index, the
                    // same test drawTours uses.
                    if (ArcticMenu.selectedRow != 0 && ArcticMenu.selectedRow > ArcticController.unlockLevel) {
                        break;
                    }
                    // Tour rows start at phases 0, 1 and 3, which mapRound turns into slots 2, 0
                    // and 1.
                    if (ArcticMenu.selectedRow == 1) {
                        ArcticController.phase = 1;
                    } else if ( ArcticMenu.selectedRow == 2 ) {
                        ArcticController.phase = 3;
                    } else {
                        ArcticController.phase = 0;
                    }
                    ArcticController.currentSlot = mapRound(ArcticMenu.selectedRow);
                    ArcticController.lastScores = new int[3];
                    this.resetValues();
                    this.setState((byte) 9);
                    break;
                case 4:
                    // Row 0 stays blocked until hasSaved is set, matching the overlay drawn by
                    // drawRiders.
                    if ( ArcticMenu.selectedRow == 0 && !ArcticController.hasSaved ) {
                        return;
                    }
                    // The chosen row becomes the mode, and resetState with phase 0 starts from
                    // scratch. Inside a round the tour screen comes next, otherwise the board
                    // screen.
                    ArcticController.currentMode = ArcticMenu.selectedRow;
                    ArcticController.resetState();
                    ArcticController.phase = 0;
                    if (!ArcticController.inRound) {
                        this.setState((byte) 5);
                        break;
                    }
                    this.setState((byte) 3);
                    break;
                case 5:
                    // Row 1 is blocked until the player flag of the current mode is set, matching
                    // drawBoards.
                    if ((ArcticController.playerFlags[ ArcticController.currentMode ] == 0 && selectedRow == 1)) {
                        return;
                    }
                    // Course play goes on to the ghost choice. Round play starts the level at once
                    // without a ghost.
                    if (!ArcticController.inRound) {
                        this.setState((byte) 23);
                        break;
                    }
                    ArcticController.ghostRace = false;
                    ArcticController.startLevel(ArcticController.currentSlot, false);
                    break;
                case 6:
                    // FIRE does nothing while the pick timer runs.
                    if (this.holdStart == 0L) {
                        // At roundCount 2 the score state is cleared before the pick.
                        if (ArcticController.roundCount == 2) {
                            this.resetValues();
                        }
                        // chosenIndex stays fixed until the next pick. update, drawTuneResult and
                        // drawRiders all read it.
                        this.chosenIndex = ArcticMenu.focusIndex;
                        // Group 0 returns to board choice and raises difficultyLevel once
                        // roundCount is above 1.
                        if (this.chosenIndex == 0) {
                            if (ArcticController.roundCount > 1) {
                                ++ArcticController.difficultyLevel;
                            }
                            this.setState((byte) 5);
                            break;
                        }
                        // Any other group starts the 6000 ms timer, and update makes the pick when
                        // it runs out.
                        if (this.holdStart == 0L) {
                            this.holdStart = System.currentTimeMillis();
                            break;
                        }
                    }
                    break;
                case 7:
                    // Counts the round and records bestLastScore. In phase 0 the leaderboard
                    // follows every round; other phases reach it only once roundCount passes 2 and
                    // return to screen 6 before that.
                    ++ArcticController.roundCount;
                    ArcticController.recordScore(ArcticController.bestLastScore);
                    if ((ArcticController.phase == 0 && ArcticController.roundCount < 3) || ArcticController.roundCount > 2) {
                        this.setState((byte) 11);
                    } else {
                        this.setState((byte) 6);
                    }
                    break;
                case 8:
                    // A fresh array makes every stat start out as unchanged for the blink on
                    // screen 7.
                    this.pendingChanges = new byte[3];
                    // Group 0 applies no changes. Once roundCount is above 2 the scores screen
                    // follows; before that, the round menu.
                    if (this.chosenIndex == 0) {
                        if (ArcticController.roundCount > 2) {
                            this.setState((byte) 10);
                            break;
                        }
                        this.setState((byte) 6);
                        break;
                    }
                    // Each stat moves by its value only when the result stays within 0 to 5, and
                    // only then is the change recorded. For example, a stat of 5 with +1 stays 5
                    // and records 0, so that row does not blink on screen 7.
                    int nextA = ArcticController.riderStats[ ArcticController.currentMode ][ 0 ] + this.itemValueB[ this.chosenIndex ][ this.itemIndex ];
                    if (nextA > -1 && nextA < 6) {
                        this.pendingChanges[ 0 ] = this.itemValueB[ this.chosenIndex ][ this.itemIndex ];
                        ArcticController.riderStats[ ArcticController.currentMode ][ 0 ] = (byte) nextA;
                    }
                    int nextB = ArcticController.riderStats[ ArcticController.currentMode ][ 1 ] + this.itemValueC[ this.chosenIndex ][ this.itemIndex ];
                    if (nextB > -1 && nextB < 6) {
                        this.pendingChanges[ 1 ] = this.itemValueC[ this.chosenIndex ][ this.itemIndex ];
                        ArcticController.riderStats[ ArcticController.currentMode ][ 1 ] = (byte) nextB;
                    }
                    int nextC = ArcticController.riderStats[ ArcticController.currentMode ][ 2 ] + this.itemValueA[ this.chosenIndex ][ this.itemIndex ];
                    if (nextC > -1 && nextC < 6) {
                        this.pendingChanges[ 2 ] = this.itemValueA[ this.chosenIndex ][ this.itemIndex ];
                        ArcticController.riderStats[ ArcticController.currentMode ][ 2 ] = (byte) nextC;
                    }
                    // Screen 7 shows the new stats with the blink of the recorded changes.
                    this.setState((byte) 7);
                    break;
                case 9:
                    this.setState((byte) 6);
                    break;
                case 10:
                    // Inside a round the next screen depends on difficultyLevel, phase and
                    // roundCount: the leaderboard, the outcome screen 12 or the round menu.
                    // Outside a round this returns to the main menu.
                    if ( ArcticController.inRound) {
                        if ((ArcticController.difficultyLevel > 0) || ( ArcticController.phase == 0 && ArcticController.roundCount < 3 )) {
                        this.setState((byte) 11);
                        } else if ((ArcticController.difficultyLevel >= 1 && ( ArcticController.phase > 0 || ArcticController.roundCount >= 2 ) ) || ArcticController.roundCount > 5) {
                        this.setState((byte) 12);
                        } else {
                            this.setState((byte) 6);
                        }
                    } else { 
                        this.setState((byte) 1);
                    }
                    break;
                case 11:
                    // The outcome screen comes at roundCount 5 or more, or after round 2 in phase
                    // 0; otherwise the round menu.
                    if (ArcticController.roundCount >= 5 || ( ArcticController.phase == 0 && ArcticController.roundCount == 2 ) ) {
                        this.setState((byte) 12);
                    } else {
                        this.setState((byte) 6);
                    }
                    break;
                case 12:
                    // qualified is set by drawTourResult when a score exceeded qualifyingScore. The round tables
                    // are cleared and play returns to screen 6 without saving or advancing the
                    // phase.
                    if ( qualified ) {
                            ArcticController.lastScores = new int[3];
                            ArcticController.thresholdScores = new int[3];
                            ArcticController.assignedNames = new String[3];
                        this.setState((byte) 6);
                        qualified = false;
                    } else {
                        // Progress is saved first. The tour then ends at the main menu in phase 0
                        // during its first three rounds, with a rank beyond 3, or with
                        // difficultyLevel below 1.
                        ArcticController.saveProgress();
                        if (( ArcticController.phase == 0 && ArcticController.roundCount < 3 ) || ArcticController.bestRank > 3 || ArcticController.difficultyLevel < 1) {
                            this.setState((byte) 1);
                            ArcticController.inRound = false;
                        } else {
                        // Otherwise the tour advances one phase and the slot follows the new
                        // phase; previousSlot keeps the old slot for a later test.
                        ArcticController.phase++;
                            byte previousSlot = ArcticController.currentSlot;
                            ArcticController.currentSlot = mapRound( ArcticController.phase );
                            // This branch is taken when the new phase is still locked by unlockLevel
                            // (phase 1 below unlockLevel 1, phase 3 below unlockLevel 2). It is also taken
                            // at phase 6 or beyond with rank 0, or with an unflagged player on
                            // slot 2.
                            if (( ArcticController.phase == 1 && ArcticController.unlockLevel < 1 ) || ( ArcticController.phase == 3 && ArcticController.unlockLevel < 2 ) || (((ArcticController.bestRank == 0) || ( ArcticController.playerFlags[ ArcticController.currentMode ] == 0 && (ArcticController.currentSlot == 2) )) && ArcticController.phase >= 6 ) ) {
                                // Taken when hasSaved is set and rank 0, an unflagged player and
                                // slot 2 do not all hold together; the inner test then chooses
                                // between screen 22 and the tour screen.
                                if (ArcticController.hasSaved && (ArcticController.bestRank != 0 || ( ArcticController.playerFlags[ ArcticController.currentMode ] != 0 || (ArcticController.currentSlot != 2) ))) {
                                    if ( ArcticController.hasSaved && ArcticController.bestRank == 0 && ( ArcticController.playerFlags[ ArcticController.currentMode ] == 0 && ( ArcticController.currentSlot == 2 ) ) ) {
                                        this.setState((byte) 22);
                                        this.lastStateTick = System.currentTimeMillis();
                                        this.lastTick = System.currentTimeMillis();
                                    } else {
                                        this.setState((byte) 3);
                                    }
                                } else {
                                    // Reached when hasSaved is false, or when rank 0, an unflagged
                                    // player and slot 2 all hold. The unlock is applied here and
                                    // screen 22 is shown.
                                    if ( ArcticController.unlockLevel < 2 ) {
                                        // Unlocking raises currentLevel and unlockLevel together:
                                        // phases 0..2 give 1, later phases give 2.
                                        applyDifficulty( ArcticController.phase );
                                    }
                                    ArcticController.currentSlot = mapRound( ArcticController.phase ); 
                                    // Finishing phase 6 or later with a flagged player sets
                                    // hasSaved.
                                    if ( ArcticController.phase >= 6 && ( ArcticController.playerFlags[ ArcticController.currentMode ] == 1 ) ) {
                                        ArcticController.hasSaved = true; 
                                    }
                                    // Plays sound 1 and starts both screen 22 timers now, so the
                                    // banner blink and the 5000 ms timeout in drawUnlocked count
                                    // from this point.
                                    ArcticController.instance.setSound( 1, true);
                                    this.setState((byte) 22);
                                    this.lastStateTick = System.currentTimeMillis();
                                    this.lastTick = System.currentTimeMillis();
                                }
                            } else {
                                // At unlockLevel 2 or above, an unflagged player who has just
                                // finished slot 2 sees screen 22.
                                if ( ArcticController.unlockLevel >= 2 && ArcticController.playerFlags[ ArcticController.currentMode ] == 0 && previousSlot == 2 ) {
                                    this.setState((byte) 22);
                                    this.lastStateTick = System.currentTimeMillis();
                                    this.lastTick = System.currentTimeMillis();
                                } else if ( ArcticController.phase == 1 || ArcticController.phase == 3 || ArcticController.phase >= 6 ) {
                                    if ( ArcticController.playerFlags[ ArcticController.currentMode ] == 0 ) {
                                        this.setState((byte) 22);
                                        this.lastStateTick = System.currentTimeMillis();
                                    } else {
                                        this.setState((byte) 3);
                                    }
                                } else {
                                    ArcticController.lastScores = new int[3];
                            ArcticController.thresholdScores = new int[3]; 
                            this.setState((byte) 9);
                                }
                            }
                        }
                        // The controller state is reset after every non-qualified outcome,
                        // whichever screen was chosen.
                        ArcticController.resetState();
                    }
                    break;
                case 13:
                    // Each help message opens at the top of its text.
                    ArcticMenu.scrollOffset = 0;
                    if (ArcticMenu.focusIndex == 0) {
                        this.setState((byte) 15);
                        break;
                    }
                    if (ArcticMenu.focusIndex == 1) {
                        this.setState((byte) 14);
                        break;
                    }
                    this.setState((byte) 24);
                    break;
                case 16:
                    // Row 0 toggles sound: turning it off stops the music, and turning it on calls
                    // setSound(0, false); any Throwable from either is caught. pendingIds is
                    // nulled directly, without setState, so focus stays on row 0 while the label
                    // is rebuilt, and refreshCanvas shows the new label before this returns.
                    if (ArcticMenu.focusIndex == 0) {
                        try {
                            ArcticController.soundOn = !ArcticController.soundOn;
                            if (!ArcticController.soundOn) {
                                ArcticController.instance.stopMusic();
                            } else {
                                ArcticController.instance.setSound( 0, false );
                            }
                            ArcticMenu.pendingIds = null;
                        } catch (Throwable throwable) {
                        }
                        this.refreshCanvas();
                        break;
                    } else if (ArcticMenu.focusIndex == 1) {
                        this.setState((byte) 18);
                    } else {
                        this.setState((byte) 25);
                    }
                    break;
                case 17:
                    // Progress is saved and the music stopped before the MIDlet is destroyed.
                    ArcticController.saveProgress();
                    ArcticController.instance.stopMusic();
                    ArcticMidlet.instance.destroyApp(true);
                    break;
                case 20: {
                    // Commits the letter at charPos into the stored name. The backspace symbol
                    // writes alphabet[0] at the current position and steps back one, not below 0;
                    // any other letter is written and charPos moves on. For example, "AAA" with
                    // 'K' at position 0 becomes "KAA" with charPos 1.
                    char[] arr = ArcticController.highNames[ ArcticController.currentSlot ][ ArcticController.lastRank ].toCharArray();
                    if (this.alphabet.charAt(ArcticMenu.selectedRow) == this.alphabet.charAt(this.alphabet.length() - 1)) {
                        ArcticMenu.selectedRow = 0;
                        arr[ this.charPos ] = this.alphabet.charAt(ArcticMenu.selectedRow);
                        if (this.charPos > 0) {
                            --this.charPos;
                        }
                    } else {
                        arr[ this.charPos ] = this.alphabet.charAt(ArcticMenu.selectedRow);
                        ++this.charPos;
                    }
                    ArcticController.highNames[ ArcticController.currentSlot ][ ArcticController.lastRank ] = String.valueOf(arr);
                    // After the third letter the high-score screen opens on this slot's table;
                    // selectedRow is set after setState, which would otherwise reset it.
                    if (this.charPos > 2) {
                        this.setState((byte) 19);
                        ArcticMenu.selectedRow = ArcticController.currentSlot;
                    }
                }
                break;
                case 21:
                    // Confirmed leave from a round: clears the pick timer, saves progress and
                    // drops the round flag before showing the main menu.
                    this.holdStart = 0L;
                    ArcticController.saveProgress();
                    ArcticController.inRound = false;
                    this.setState((byte) 1);
                    break;
                case 23:
                    // Ghost choice: row 0 races without a ghost. With a saved frame, row 1 uses
                    // the saved ghost and row 2 the slot's default; without one, row 1 uses the
                    // default. startLevel is then called with true for every row.
                    ArcticController.ghostRace = true;
                    if ( focusIndex == 0 ) {
                        ArcticController.ghostRace = false;
                    } else if (focusIndex == 1 && ArcticController.frameSaved[ ArcticController.currentSlot ] ) {
                        ArcticController.ghostX = ArcticController.frameXs[ ArcticController.currentSlot ];
                        ArcticController.ghostY = ArcticController.frameYs[ ArcticController.currentSlot ];
                        ArcticController.ghostFrames = ArcticController.frameTypes[ ArcticController.currentSlot ];
                    } else if ( (ArcticController.frameSaved[ ArcticController.currentSlot ] && focusIndex == 2) || focusIndex == 1 ) {
                        if ( ArcticController.currentSlot == 0 ) {
                            ArcticController.ghostX = ArcticController.defaultGhostX[ 0 ];
                            ArcticController.ghostY = ArcticController.defaultGhostY[ 0 ];
                            ArcticController.ghostFrames = ArcticController.defaultGhostFrames[ 0 ];
                        } else if ( ArcticController.currentSlot == 1 ){
                            ArcticController.ghostX = ArcticController.defaultGhostX[ 1 ];
                            ArcticController.ghostY = ArcticController.defaultGhostY[ 1 ];
                            ArcticController.ghostFrames = ArcticController.defaultGhostFrames[ 1 ];
                        } else {
                            ArcticController.ghostX = ArcticController.defaultGhostX[ 2 ];
                            ArcticController.ghostY = ArcticController.defaultGhostY[ 2 ];
                            ArcticController.ghostFrames = ArcticController.defaultGhostFrames[ 2 ];
                        }
                    }
                    ArcticController.startLevel(ArcticController.currentSlot, true);
                    break;
                case 26:
                    try {
                        // Starts the saved slot at focusIndex, wrapping its single values in
                        // one-element arrays. Any Throwable is caught and the screen stays as it
                        // is.
                        ArcticController.startLevelWithData(ArcticController.slotMode[ ArcticMenu.focusIndex ], new short[]{ArcticController.slotScore[ ArcticMenu.focusIndex ]},
                                new short[]{ArcticController.slotLines[ ArcticMenu.focusIndex ]}, new short[]{ArcticController.slotBonus[ ArcticMenu.focusIndex ]},
                                new byte[]{ArcticController.slotLevel[ ArcticMenu.focusIndex ]}, ArcticController.slotDifficulty[ ArcticMenu.focusIndex ],
                                ArcticController.slotNames[ ArcticMenu.focusIndex ]);
                    } catch (Throwable throwable) {
                    }
                    break;
                case 28:
                    // Row 0 opens the slot screen when slot 0 holds a score; otherwise FIRE opens
                    // the record screen when the first record holds a score. When only records are
                    // listed, row 0 therefore opens the record screen.
                    if (ArcticMenu.focusIndex == 0 && ArcticController.slotScore[ 0 ] != 0) {
                        this.setState((byte) 26);
                        break;
                    }
                    if (ArcticController.recordScores[ 0 ][ 2 ] != 0) {
                        this.setState((byte) 29);
                    }
                    break;
                case 29:
                    // Starts the record at focusIndex with its stored arrays.
                    ArcticController.startLevelWithData(ArcticController.recordMode[ ArcticMenu.focusIndex ], ArcticController.recordScores[ ArcticMenu.focusIndex ],
                            ArcticController.recordLines[ ArcticMenu.focusIndex ], ArcticController.recordBonus[ ArcticMenu.focusIndex ],
                            ArcticController.recordDifficulty[ ArcticMenu.focusIndex ], ArcticController.recordLevel[ ArcticMenu.focusIndex ],
                            ArcticController.recordNames[ ArcticMenu.focusIndex ]);
                    break;
            }
        }
        return;
    }

    /**
     * Clears the round score state and sets bestRank to 20, the same value case 3 and
     * drawTourResult use.
     */
    private void resetValues() {
        ArcticController.bestLastScore = 0;
        ArcticController.lastScores = new int[3];
        ArcticController.thresholdScores = new int[3];
        ArcticController.bestRank = 20;
    }

    /**
     * Handles the back key, clearing scroll state first so the next screen starts at the top.
     * Inside a round, 6 asks for confirmation on 21, 3 returns to 4 on row 1, 4 and 12 leave the
     * round for the menu, 7, 8 and 9 stay, and any other screen goes to 6. Outside a round each
     * screen maps to a fixed parent, and the default is the main menu.
     */
    public final void goBack() {
        ArcticMenu.scrollMax = 0;
        ArcticMenu.scrollOffset = 0;
        if (ArcticController.inRound) {
            if (this.screen == 6) {
                this.setState((byte) 21);
            } else {
                if (this.screen == 3) {
                    this.setState((byte) 4);
                    ArcticMenu.selectedRow = 1;
                } else {
                    if (this.screen == 4) {
                        ArcticController.inRound = false;
                        this.setState((byte) 1);
                    } else {
                        if (this.screen == 12) {
                            ArcticController.inRound = false;
                            this.setState((byte) 1);
                        } else {
                            if (this.screen != 8 && this.screen != 7 && this.screen != 9) {
                                this.setState((byte) 6);
                            }
                        }
                    }
                }
            }
            return;
        }
        switch (this.screen) {
            case 3:
                this.setState((byte) 4);
                break;
            // Outside a round, the rider screen returns to course choice with row 2 preselected
            // after setState.
            case 4:
                if (ArcticController.inRound) {
                    this.setState((byte) 1);
                    break;
                }
                this.setState((byte) 2);
                ArcticMenu.selectedRow = 2;
                break;
            // The board screen returns to rider choice on row 1.
            case 5:
                if (ArcticController.inRound) {
                    this.setState((byte) 6);
                    break;
                }
                this.setState((byte) 4);
                ArcticMenu.selectedRow = 1;
                break;
            case 14:
            case 15:
                this.setState((byte) 13);
                break;
            case 18:
            case 25:
                this.setState((byte) 16);
                break;
            case 24:
                this.setState((byte) 13);
                break;
            // The slot and record screens return to the replay list.
            case 26:
            case 29:
                this.setState((byte) 28);
                break;
            default:
                this.setState((byte) 1);
        }
    }

    /**
     * Key releases need no handling, and the idle time argument is ignored.
     */
    public final void releaseKey(int idleTime) {
        return;
    }

    /**
     * Parses the item groups from a byte table: a group count, then for each group the row length,
     * the regular count, that many entries, an extra count and that many extra entries. Each entry
     * is an unsigned length byte, that many text bytes and three signed bytes A, B and C. For
     * example, a group with length 5, 3 regular and 2 extra entries fills slots 0 to 2 and then 3
     * to 4.
     */
    public final void loadMenuData(byte[] data) {
        byte len;
        int textLen;
        byte extra;
        byte extra2;
        byte[] textBytes = null;
        ByteArrayInputStream byteStream = new ByteArrayInputStream(data);
        DataInputStream dataIn = new DataInputStream(byteStream);
        // A negative count byte would make the array allocation throw NegativeArraySizeException.
        byte count = ArcticController.readSignedByte(dataIn);
        this.itemTexts = new String[count][];
        this.itemValueA = new byte[count][];
        this.itemValueB = new byte[count][];
        this.itemValueC = new byte[count][];
        this.itemCounts = new byte[count];
        int i = 0;
        int j = 0;
        while (i < this.itemCounts.length) {
            // The row length sizes all four arrays, and the regular plus extra entries must fit
            // within it; slots not filled keep null or 0.
            len = ArcticController.readSignedByte(dataIn);
            this.itemTexts[ i ] = new String[len];
            this.itemValueA[ i ] = new byte[len];
            this.itemValueB[ i ] = new byte[len];
            this.itemValueC[ i ] = new byte[len];
            this.itemCounts[ i ] = ArcticController.readSignedByte(dataIn);
            for (j = 0; j < this.itemCounts[ i ]; ++j) {
                // Text bytes are read one at a time as unsigned values and stored as bytes, and
                // new String decodes them with the platform's default character encoding.
                int textLen2 = ArcticController.readUnsignedByte(dataIn);
                textBytes = new byte[textLen2];
                for (int k = 0; k < textLen2; ++k) {
                    textBytes[ k ] = (byte) ArcticController.readUnsignedByte(dataIn);
                }
                this.itemTexts[ i ][ j ] = new String(textBytes);
                this.itemValueA[ i ][ j ] = ArcticController.readSignedByte(dataIn);
                this.itemValueB[ i ][ j ] = ArcticController.readSignedByte(dataIn);
                this.itemValueC[ i ][ j ] = ArcticController.readSignedByte(dataIn);
            }
            // extra entries are stored after the regular ones
            extra = ArcticController.readSignedByte(dataIn);
            for (extra2 = 0; extra2 < extra; ++extra2) {
                textLen = ArcticController.readUnsignedByte(dataIn);
                textBytes = new byte[textLen];
                for (int k = 0; k < textLen; ++k) {
                    textBytes[ k ] = (byte) ArcticController.readUnsignedByte(dataIn);
                }
                // Extra entries are placed after the regular ones by offsetting their index with
                // itemCounts[i].
                this.itemTexts[ i ][ extra2 + this.itemCounts[ i ] ] = new String(textBytes);
                this.itemValueA[ i ][ extra2 + this.itemCounts[ i ] ] = ArcticController.readSignedByte(dataIn);
                this.itemValueB[ i ][ extra2 + this.itemCounts[ i ] ] = ArcticController.readSignedByte(dataIn);
                this.itemValueC[ i ][ extra2 + this.itemCounts[ i ] ] = ArcticController.readSignedByte(dataIn);
            }
            ++i;
        }
        // The stream is closed through the controller helper once every group has been read.
        ArcticController.closeStream(dataIn);
        return;
    }

    /**
     * Fills the whole canvas with the background color so that every screen starts from a clean
     * frame, then draws the current screen.
     */
    public final void paint(Graphics g) {
        g.setColor(0x113355);
        g.fillRect(0, 0, ArcticController.canvasWidth, ArcticController.canvasHeight);
        this.drawScreen(g);
        return;
    }
}
