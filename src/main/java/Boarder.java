/*
 * Holds one rider's state and drives it through ground, airborne and crashed phases, then draws
 * it. createBoarder asks ArcticController for the instance and calls initialize, which runs the
 * subclass's startSequence and then loads polygons, frame sets, velocity tables and images from
 * the "/r" resource table. Key presses start tricks through playTrick and set actionCode, which
 * update reads each tick to change speedLevel or move cursorX. update also advances the jump arc
 * and banks pending points. paint and paintAt draw the trail, the sprite (via the abstract
 * paintSprite) and the markers. status 1 is set by setStage(2), status 2 by crash, and landing or
 * resetIfIdle returns it to 0.
 */
import java.io.ByteArrayInputStream;
import java.io.DataInputStream;

import javax.microedition.lcdui.Canvas;
import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.Image;

/**
 * Subclasses supply startSequence, which initialize calls before any table is loaded, and
 * paintSprite, which draws a frame id taken from currentFrame or passed to paintAt.
 */
public abstract class Boarder {
	boolean appending = false;
	boolean special = false;
	public boolean paused = false;
	boolean stopped = false;
	public int score = 0;
	String label = "";
	/**
	 * Values 1, 2 and 3 are set by key and trick handling. In state 3, update moves cursorX and
	 * paint draws frameImage, and cursorX reaching within 2 of either edge crashes.
	 */
	byte state = 0;
	int offsetX = 0;
	int offsetY = 0;
	int firstObject = 0;
	boolean autoPlay = false;
	boolean outOfBounds = false;
	/**
	 * Filled by Trick.loadTricks in createBoarder. playTrick indexes it directly, so a requested
	 * index must name a filled slot.
	 */
	Trick tricks[] = new Trick[20];
	byte railState = 0;
	byte markType = 0;
	/**
	 * worldX and worldY are subtracted from stored trail and point coordinates to turn them into
	 * screen positions.
	 */
	long worldX;
	long worldY;
	long markX = 0;
	long markY = 0;
	long viewX;
	long viewY;
	int pointsGained = 0;
	Trick activeTrick = null;
	byte lastTileType = 0;
	byte facing = 0;
	int pendingPoints = 0;
	int pendingBonus = 0;
	int timeBonus = 0;
	boolean finished = false;
	long tickCount = 0;
	long startTick = 0;
	long lastInputTime = 0;
	int altitude = 0;
	short velocityY = 0;
	short velocityX = 0;
	/**
	 * Scales pendingPoints plus pendingBonus when they are banked into score. setMultiplier keeps
	 * it at 1 or more.
	 */
	int multiplier = 1;
	boolean swinging = false;
	byte actionCode = 0;
	int jumpVelocity = 25;
	byte sample = 0;
	byte sampleIndex = 0;
	/**
	 * Row sequence stepped through by stepSample and stepPoint to choose which third of tickImage
	 * is drawn.
	 */
	byte samples[] = new byte[] { 0, 1, 2 };
	/**
	 * The four trail arrays are a 30-slot ring written by addTrailPoint. They stay null until
	 * allocateTrails or resetIfIdle creates them. A zero x marks an empty slot for drawTrail.
	 */
	long trailX[] = null;
	long trailY[] = null;
	byte trailWidth[] = null;
	byte trailHeight[] = null;
	byte trailIndex = 0;
	byte poseFrames[] = null;
	byte dxTable[] = null;
	byte dyTable[] = null;
	Image cursorImage = null;
	Image tickImage = null;
	Image frameImage = null;
	Image cornerImage = null;
	/**
	 * Starts with one slot. startTrail replaces both arrays with four slots, which stepPoint fills
	 * at indexes 1 to 3.
	 */
	long pointX[] = new long[1];
	long pointY[] = new long[1];
	public byte stage = 0;
	public byte status = 0;
	public static byte boardWidth = 32;
	byte cursorX = 0;
	long lastSwing = 0;
	byte direction = -1;
	byte railType = 0;
	int counter = 0;
	byte stance = 0;
	/**
	 * The four velocity tables are indexed [stance][speedLevel] and loaded by loadFrames. Only
	 * rows 0 and 1 exist.
	 */
	byte minVelocityY[][] = new byte[2][];
	byte minVelocityX[][] = new byte[2][];
	byte maxVelocityY[][] = new byte[2][];
	byte maxVelocityX[][] = new byte[2][];
	/**
	 * lowLevel and highLevel are used only by setSpeedLevel, to end stage 3 when speedLevel leaves
	 * this range.
	 */
	public static byte lowLevel = 1;
	public static byte highLevel = 6;	
	/**
	 * 3 is the centre value. Many branches test speedLevel == 3, and resetVelocity and crash
	 * restore it.
	 */
	byte speedLevel = 3;
	byte poseIndex = 0;
	short polygonCount = 0;
	short frameSlot = 0;
	short currentFrame = 0;
	byte gravity = 8;
	/**
	 * The four frame tables are indexed [set][frame]. updatePose uses sets by stance, by stage,
	 * set 2 while airborne and set 4 while crashed.
	 */
	byte frameIds[][] = null;
	byte frameFlags[][] = null;
	byte anchorsX[][] = null;
	byte anchorsY[][] = null;
	Polygon polygons[] = null;
	Boarder parent = null;
	int levelIndex = -1;
	int lastKeyCode = 0;
	int pendingKey = 0;
	/**
	 * queuedRight and queuedLeft are set by onKeyReleased. update reads them after its steering
	 * step, so a quick tap still gets one tick of effect.
	 */
	boolean queuedRight = false;
	boolean queuedLeft = false;
	boolean animating = false;
	short comboIndex = -1;
	int jumpBoost = 3;
	long idleSince = 0;
	boolean recheckTile = false;
	static int totalPoints = 0;
	boolean dropping = false;
	boolean onRamp = false;
	int peak = 0;
	boolean inAir = false;
	byte airTicks = 0;
	int cooldown = 0;
	int frameIndex = 0;

	public Boarder() {
		stage = 0;
		status = 0;
	}

	/**
	 * initialize runs before autoPlay and levelIndex are stored. levelIndex must be set before
	 * adjustVelocityY or adjustVelocityX index riderStats with it.
	 */
	public static final Boarder createBoarder(byte level, boolean autoPlay) {
		Boarder boarder = ArcticController.instance.getBoarder();
		boarder.initialize(level, autoPlay);
		boarder.autoPlay = autoPlay;
		boarder.levelIndex = level;
		boarder.multiplier = ArcticController.riderStats[
				ArcticController.currentMode][0];
		boarder.firstObject = 0;
		// Trick definitions come from row 6 of the same resource table that initialize reads.
		byte trickData[][] = ArcticController.readResourceTable("/r");
		Trick.loadTricks(trickData[6], boarder);
		return boarder;
	}

	/**
	 * Must run before the first paint that records a trail point, because addTrailPoint reads
	 * trailX.length.
	 */
	public final void allocateTrails() {
		trailX = new long[30];
		trailY = new long[30];
		trailWidth = new byte[30];
		trailHeight = new byte[30];
	}

	/**
	 * Values of 0 or below become 1. For example, setMultiplier(0) leaves a multiplier of 1 and
	 * setMultiplier(3) leaves 3.
	 */
	public final void setMultiplier(int m) {
		if (m > 0) {
			this.multiplier = m;
		} else {
			this.multiplier = 1;
		}
	}

	/**
	 * startSequence comes first, and updatePose comes last because it needs frameIds and
	 * frameFlags loaded. Rows used are 3 for polygons, 4 for frames and 7, 8, 9 and 11 for images.
	 */
	public final void initialize(byte level, boolean autoPlay) {
		startSequence(level, autoPlay);
		byte shapeData[][] = ArcticController.readResourceTable("/r");
		loadPolygons(shapeData[3]);
		loadFrames(shapeData[4]);
		byte boardData[][] = ArcticController.readResourceTable("/r");
		cursorImage = Image.createImage(boardData[7], 0,
				boardData[7].length);
		tickImage = Image.createImage(boardData[8], 0,
				boardData[8].length);
		frameImage = Image.createImage(boardData[9], 0,
				boardData[9].length);
		cornerImage = Image.createImage(boardData[11], 0,
				boardData[11].length);
		// boardWidth is a byte, so frameImage must be at most 127 pixels wide to keep its value.
		// cursorX starts at the middle of that width.
		boardWidth = (byte) frameImage.getWidth();
		cursorX = (byte) (boardWidth / 2);
		updatePose();
	}

	public final void clearParent() {
		parent = null;
	}

	/**
	 * Format: a polygon count, then for each polygon a length-prefixed x list and a
	 * length-prefixed y list, then length-prefixed poseFrames, dxTable and dyTable. Every count is
	 * a signed byte, so each list holds at most 127 entries.
	 */
	private final void loadPolygons(byte polyData[]) {
		ByteArrayInputStream byteStream =
				new ByteArrayInputStream(polyData);
		DataInputStream dataStream = new DataInputStream(byteStream);
		polygonCount =
				ArcticController.readSignedByte(dataStream);
		polygons = new Polygon[polygonCount];
		byte xCoords[] = null;
		byte yCoords[] = null;
		int coordCount = 0;
		for (int idx = 0; idx < polygonCount; idx++) {
			coordCount =
					ArcticController.readSignedByte(dataStream);
			xCoords = new byte[coordCount];
			for (int k = 0; k < coordCount; k++) {
				xCoords[k] =
						ArcticController.readSignedByte(dataStream);
			}
			coordCount =
					ArcticController.readSignedByte(dataStream);
			yCoords = new byte[coordCount];
			for (int k = 0; k < coordCount; k++) {
				yCoords[k] =
						ArcticController.readSignedByte(dataStream);
			}
			polygons[idx] =
					new Polygon((byte) -1, xCoords, yCoords);
			// Uses the same 24,24 origin that paint adds to the anchor offsets. currentPolygon
			// reapplies it before returning a polygon.
			polygons[idx].setTransform((byte) -1, (short) 24,
					(short) 24);
		}
		byte count =
				ArcticController.readSignedByte(dataStream);
		poseFrames = new byte[count];
		for (int idx = 0; idx < poseFrames.length; idx++) {
			poseFrames[idx] =
					ArcticController.readSignedByte(dataStream);
		}
		count =
				ArcticController.readSignedByte(dataStream);
		dxTable = new byte[count];
		for (int idx = 0; idx < dxTable.length; idx++) {
			dxTable[idx] =
					ArcticController.readSignedByte(dataStream);
		}
		count =
				ArcticController.readSignedByte(dataStream);
		dyTable = new byte[count];
		for (int idx = 0; idx < dyTable.length; idx++) {
			dyTable[idx] =
					ArcticController.readSignedByte(dataStream);
		}
		ArcticController.closeStream(dataStream);
	}

	/**
	 * Format: a byte that is read and then replaced by the set count, then four length-prefixed
	 * rows per set (frame ids, frame flags, anchor x, anchor y), then the eight velocity rows.
	 */
	private final void loadFrames(byte frameData[]) {
		ByteArrayInputStream byteStream =
				new ByteArrayInputStream(frameData);
		DataInputStream dataStream = new DataInputStream(byteStream);
		byte stageCount =
				ArcticController.readSignedByte(dataStream);
		stageCount =
				ArcticController.readSignedByte(dataStream);
		frameIds = new byte[stageCount][];
		frameFlags = new byte[stageCount][];
		anchorsX = new byte[stageCount][];
		anchorsY = new byte[stageCount][];
		for (int stage = 0; stage < stageCount; stage++) {
			frameIds[stage] =
					new byte[ArcticController
							.readSignedByte(dataStream)];
			for (int idx = 0; idx < frameIds[stage].length; idx++) {
				frameIds[stage][idx] =
						ArcticController
								.readSignedByte(dataStream);
			}
			frameFlags[stage] =
					new byte[ArcticController
							.readSignedByte(dataStream)];
			for (int idx = 0; idx < frameFlags[stage].length;
					idx++) {
				frameFlags[stage][idx] =
						ArcticController
								.readSignedByte(dataStream);
			}
			anchorsX[stage] =
					new byte[ArcticController
							.readSignedByte(dataStream)];
			for (int idx = 0; idx < anchorsX[stage].length; idx++) {
				anchorsX[stage][idx] =
						ArcticController
								.readSignedByte(dataStream);
			}
			anchorsY[stage] =
					new byte[ArcticController
							.readSignedByte(dataStream)];
			for (int idx = 0; idx < anchorsY[stage].length; idx++) {
				anchorsY[stage][idx] =
						ArcticController
								.readSignedByte(dataStream);
			}
		}
		// Eight length-prefixed rows follow: min velocityY, min velocityX, max velocityY and max velocityX
		// for row 0, then the same four for row 1. Rows are indexed by stance, so only 0 and 1
		// are valid.
		minVelocityY[0] = new byte[ArcticController
				.readSignedByte(dataStream)];
		for (int idx = 0; idx < minVelocityY[0].length; idx++) {
			minVelocityY[0][idx] =
					ArcticController.readSignedByte(dataStream);
		}
		minVelocityX[0] = new byte[ArcticController
				.readSignedByte(dataStream)];
		for (int idx = 0; idx < minVelocityX[0].length; idx++) {
			minVelocityX[0][idx] =
					ArcticController.readSignedByte(dataStream);
		}
		maxVelocityY[0] = new byte[ArcticController
				.readSignedByte(dataStream)];
		for (int idx = 0; idx < maxVelocityY[0].length; idx++) {
			maxVelocityY[0][idx] =
					ArcticController.readSignedByte(dataStream);
		}
		maxVelocityX[0] = new byte[ArcticController
				.readSignedByte(dataStream)];
		for (int idx = 0; idx < maxVelocityX[0].length; idx++) {
			maxVelocityX[0][idx] =
					ArcticController
							.readSignedByte(dataStream);
		}
		minVelocityY[1] = new byte[ArcticController
				.readSignedByte(dataStream)];
		for (int idx = 0; idx < minVelocityY[1].length; idx++) {
			minVelocityY[1][idx] =
					ArcticController.readSignedByte(dataStream);
		}
		minVelocityX[1] = new byte[ArcticController
				.readSignedByte(dataStream)];
		for (int idx = 0; idx < minVelocityX[1].length; idx++) {
			minVelocityX[1][idx] =
					ArcticController
							.readSignedByte(dataStream);
		}
		maxVelocityY[1] = new byte[ArcticController
				.readSignedByte(dataStream)];
		for (int idx = 0; idx < maxVelocityY[1].length; idx++) {
			maxVelocityY[1][idx] =
					ArcticController.readSignedByte(dataStream);
		}
		maxVelocityX[1] = new byte[ArcticController
				.readSignedByte(dataStream)];
		for (int idx = 0; idx < maxVelocityX[1].length; idx++) {
			maxVelocityX[1][idx] =
					ArcticController
							.readSignedByte(dataStream);
		}
		if (dataStream != null) {
			ArcticController.closeStream(dataStream);
		}
		dataStream = null;
	}

	/**
	 * A second press of the current pendingKey (other than 5) while a trick runs finishes it as
	 * complete and clears input memory. That path returns without updating lastKeyCode. Otherwise
	 * the key is interpreted by status 1 versus state 3, and lastKeyCode remembers it for the next
	 * press.
	 */
	public final void onKeyPressed(int key) {
		// keyStep is set to 31, 32 and 33 at successive points of this handler.
		ArcticController.keyStep = 31;
		if (pendingKey == key && pendingKey != Canvas.KEY_NUM5
				&& activeTrick != null) {
			finishTrick(true);
			playTrick(-1);
		} else {
			ArcticController.keyStep = 32;
			switch (key) {
				case Canvas.KEY_NUM1:
					if (status == 1) {
						// Pressing 5 then 1 while airborne plays trick 8 instead of the plain
						// trick 2. Keys 3 and 5 check for a preceding 5 in the same way.
						if (lastKeyCode == Canvas.KEY_NUM5) {
							playTrick(8);
							state = 2;
							pendingKey = Canvas.KEY_NUM1;
						} else {
							facing = 3;
							state = 1;
							playTrick(2);
						}
					} else if (state == 3) {
						if (activeTrick != null
								&& activeTrick.code == 14) {
							playTrick(13);
						} else {
							playTrick(14);
						}
					}
					break;
				case Canvas.KEY_NUM2:
					if (status == 1) {
						pendingKey = Canvas.KEY_NUM2;
						playTrick(10);
						state = 2;
					} else if (state == 3) {
						playTrick(16);
					}
					break;
				case Canvas.KEY_NUM3:
					if (status == 1) {
						pendingKey = Canvas.KEY_NUM3;
						facing = 1;
						if (lastKeyCode == Canvas.KEY_NUM5) {
							playTrick(9);
							state = 2;
						} else {
							playTrick(1);
						}
					} else if (state == 3) {
						if (activeTrick != null
								&& activeTrick.code == 14) {
							playTrick(13);
						} else if (activeTrick != null) {
							playTrick(14);
						}
					}
					break;
				case Canvas.KEY_NUM4:
					if (status == 1) {
						// Flags any running trick before replacing it. The trick chosen depends on
						// facing: 1 gives 5, 3 gives 6, 4 gives 3, 5 gives 7, and anything else
						// gives 4.
						if (activeTrick != null) {
							activeTrick.flagPending();
						}
						if (lastKeyCode != Canvas.KEY_NUM5 && state != 1) {
							state = 1;
							activeTrick = null;
							ArcticGame.message = null;
							if (facing == 1) {
								playTrick(5);
							} else if (facing == 3) {
								playTrick(6);
							} else if (facing == 4) {
								playTrick(3);
							} else if (facing == 5) {
								playTrick(7);
							} else {
								playTrick(4);
							}
						}
					}
					// Set whatever the status. While it stays 1, update raises speedLevel on each
					// tick that no trick is active.
					actionCode = 1;
					break;
				case Canvas.KEY_NUM5:
					if (status == 1) {
						// A press of 5 during the first airborne ticks of a centre-speed jump
						// replaces jumpVelocity. For example, table values 2 and 1 at column 3
						// give 33.
						if (inAir && airTicks < 6 && speedLevel == 3) {
							jumpVelocity = 30
									+ (minVelocityY[stance][3]
											+ minVelocityX[stance][3]);
							// key is what lastKeyCode records at the end, so -1000 keeps the next
							// key from counting as a press that follows 5.
							key = -1000;
						} else if (lastKeyCode == Canvas.KEY_NUM5) {
							playTrick(12);
						}
					} else {
						// On the ground, 5 always launches with kind -1, whose arc comes from the
						// current velocityY plus velocityX. Leaving state 3 first clears railType
						// and the grind state.
						if (state == 3) {
							endGrind();
							railType = -1;
							beginJump(-1, false);
						} else if (status == 0 && activeTrick == null) {
							beginJump(-1, false);
						}
						key = -1000;
					}
					break;
				case Canvas.KEY_NUM6:
					if (status == 1) {
						if (activeTrick != null) {
							activeTrick.flagPending();
						}
						// Facing picks the trick: 1 gives 1, 3 gives 2, 4 gives 3, and anything
						// else gives 0. actionCode 2 then lowers speedLevel in update.
						if (state != 1) {
							state = 1;
							if (facing == 1) {
								playTrick(1);
							} else if (facing == 3) {
								playTrick(2);
							} else if (facing == 4) {
								playTrick(3);
							} else {
								playTrick(0);
							}
						}
						if (activeTrick != null) {
							activeTrick.flagPending();
						}
					}
					actionCode = 2;
					break;
				case Canvas.KEY_NUM7:
					if (status == 1) {
						pendingKey = Canvas.KEY_NUM7;
						facing = 4;
						state = 1;
						playTrick(3);
					} else if (state == 3) {
						if (activeTrick != null
								&& activeTrick.code == 14) {
							playTrick(13);
						} else {
							playTrick(14);
						}
					}
					break;
				case Canvas.KEY_NUM8:
					if (state == 3) {
						playTrick(15);
					} else if (status == 1) {
						playTrick(11);
						pendingKey = Canvas.KEY_NUM8;
						state = 2;
					} else if (speedLevel == 3 && stance != 1) {
						actionCode = 3;
						setStage((byte) 3);
					}
					break;
				case Canvas.KEY_NUM9:
					if (status == 1) {
						pendingKey = Canvas.KEY_NUM9;
						// While airborne, 9 only records facing and pendingKey. Facing 5 later
						// selects trick 7 when 4 is pressed.
						facing = 5;
					} else if (state == 3) {
						if (activeTrick != null
								&& activeTrick.code == 14) {
							playTrick(13);
						} else {
							playTrick(14);
						}
					}
					break;
			}
			ArcticController.keyStep = 33;
			lastKeyCode = key;
		}
	}

	/**
	 * Releasing 8 ends the crouch begun by key 8 and returns the stage to the stance row
	 * unless airborne.
	 */
	public final void onKeyReleased(int key) {
		if (key == Canvas.KEY_NUM8 && actionCode == 3) {
			actionCode = 0;
			if (status != 1) {
				stage = stance;
			}
		}
		// Release does not clear actionCode directly. It sets a flag that update consumes after
		// applying one steering step.
		switch (key) {
			case Canvas.KEY_NUM4:
				if (actionCode == 1) {
					queuedLeft = true;
				}
				break;
			case Canvas.KEY_NUM6:
				if (actionCode == 2) {
					queuedRight = true;
				}
				break;
		}
	}

	/**
	 * Returns which fifth of cursorImage to show. For trick state 1 it follows the trick's
	 * frameIndex. Otherwise it follows speedLevel: 0 or 6 gives 2, 1 gives 3, 2 to 4 give 1, and 5
	 * or higher gives 0.
	 */
	private byte spriteRow() {
		byte pos = speedLevel;
		if (state == 1 && activeTrick != null) {
			switch (activeTrick.frameIndex) {
				case 1:
				case 4:
					return 4;
				case 2:
				case 6:
					return 3;
				case 3:
					return 1;
				default:
					return 1;
			}
		}
		switch (pos) {
			case 0:
			case 6:
				return 2;
			case 1:
				return 3;
			case 2:
			case 3:
			case 4:
				return 1;
			default:
				return 0;
		}
	}

	public final void paint(Graphics g) {
		// The cursor strip is drawn only while airborne and gameState is not 2. When crashed,
		// animating flips on every call, so on alternate calls only the trail is drawn and the
		// method returns before the sprite.
		if (status != 1 || ArcticGame.instance.gameState == 2) {
			if (status == 2) {
				animating = !animating;
				String msg = ArcticController.messages[52];
				// Message 68 replaces message 52 when the crash was flagged out of bounds.
				if (outOfBounds) {
					msg = ArcticController.messages[68];
				}
				String lines[] = new String[1];
				lines[0] = msg;
				ArcticGame.showMessage(lines, 12978451, this);
				if (animating) {
					drawTrail(g);
					return;
				}
			}
		} else {
			// Clipping to one strip and shifting the image up by spriteRow strips shows a single
			// row. Altitude moves it down from the anchor.
			g.setClip(24 + anchorsX[stage][0],
					24 + anchorsY[stage][0] + altitude,
					cursorImage.getWidth(),
					cursorImage.getHeight() / 5);
			g.drawImage(cursorImage,
					24 + anchorsX[stage][0],
					24 + anchorsY[stage][0] + altitude
							- cursorImage.getHeight() / 5 * spriteRow(),
					20);
			g.setClip(0, 0, ArcticController.canvasWidth,
					ArcticController.canvasHeight);
		}
		// Screen position of the current anchor slot. This is where the tick mark goes and where
		// trail points are measured from.
		final short drawX = (short) (24 + anchorsX[stage][frameSlot] + offsetX);
		final short drawY = (short) (24 + anchorsY[stage][frameSlot] + offsetY);
		// Only grounded, trickless frames add a real trail point. Airborne or trick frames, unless
		// crashed, add a -1 entry instead. Paused frames add nothing.
		if (!paused) {
			if (altitude == 0 && activeTrick == null) {
				byte idx = poseIndex;
				// Poses beyond dyTable fall back to index 3, as currentPolygon falls back to
				// polygon 3.
				if (poseIndex >= dyTable.length) {
					idx = 3;
				}
				addTrailPoint(worldX + drawX + dxTable[idx],
						worldY + drawY + dyTable[idx],
						poseFrames[speedLevel], (byte) 0);
			} else if (status != 2) {
				addTrailPoint(-1L, -1L, (byte) -1, (byte) -1);
			}
		}
		drawTrail(g);
		paintSprite(g, 24 + offsetX, 24 + offsetY, currentFrame);
		// The frame and marker are drawn after the sprite so they sit on top of it. The clip is
		// reset because drawTickMark sets its own clip.
		if (state == 3) {
			drawFrame(g, 24, 24);
		}
		g.setClip(0, 0, ArcticController.canvasWidth,
				ArcticController.canvasHeight);
		drawTickMark(g, drawX, drawY);
		g.setClip(0, 0, ArcticController.canvasWidth,
				ArcticController.canvasHeight);
	}

	public abstract void paintSprite(Graphics g, int x, int y,
			int frame);

	/**
	 * Draws the same layers as paint at a caller-given position, without recording or drawing a
	 * trail. The tick mark is left out in state 3.
	 */
	public final void paintAt(Graphics g, int x, int y, byte frame) {
		if (status == 1 && ArcticGame.instance.gameState != 2) {
			g.setClip(x, y, cursorImage.getWidth(),
					cursorImage.getHeight() / 5);
			g.drawImage(cursorImage, x,
					y - cursorImage.getHeight() / 5 * spriteRow(),
					20);
			g.setClip(0, 0, ArcticController.canvasWidth,
					ArcticController.canvasHeight);
		}
		final short drawX = (short) x;
		final short drawY = (short) y;
		paintSprite(g, x, y, frame);
		if (state != 3) {
			drawTickMark(g, drawX, drawY);
		}
		g.setClip(0, 0, ArcticController.canvasWidth,
				ArcticController.canvasHeight);
	}

	/**
	 * Draws nothing unless swinging. tickImage holds three rows and sample picks one, drawn 14
	 * pixels below the anchor. The stored points are drawn even in state 3.
	 */
	private final void drawTickMark(Graphics g, int x, int y) {
		if (swinging) {
			if (state != 3) {
				g.setClip(x, y + 14, tickImage.getWidth(),
						tickImage.getHeight() / 3);
				g.drawImage(tickImage, x,
						y + 14 - tickImage.getHeight() / 3 * sample, 20);
			}
			paintPoints(g, tickImage);
			g.setClip(0, 0, ArcticController.canvasWidth,
					ArcticController.canvasHeight);
		}
	}

	public final void drawFrame(Graphics g, int rx, int ry) {
		g.setClip(0, 0, ArcticController.canvasWidth,
				ArcticController.canvasHeight);
		g.drawImage(frameImage, rx, ry - 15, 20);
		// The corner marker is centred on cursorX across the frame, so its x shows where cursorX
		// sits between the two crash edges.
		g.drawImage(cornerImage, rx + cursorX - cornerImage.getWidth() / 2,
				ry - 11, 20);
	}

	/**
	 * Each stored point is drawn twice, one pixel apart, at its world position minus worldX and
	 * worldY and 9 pixels lower. Clip sizes always come from tickImage.
	 */
	public final void paintPoints(Graphics g, Image img) {
		for (int idx = 0; idx < pointX.length; idx++) {
			g.setClip((int) (pointX[idx] - worldX),
					(int) (pointY[idx] - worldY + 9),
					tickImage.getWidth(),
					tickImage.getHeight() / 3);
			g.drawImage(img, (int) (pointX[idx] - worldX),
					(int) (pointY[idx] - worldY + 9)
							- tickImage.getHeight() / 3 * sample,
					20);
			g.setClip((int) (pointX[idx] - worldX + 1),
					(int) (pointY[idx] - worldY + 9),
					tickImage.getWidth(),
					tickImage.getHeight() / 3);
			g.drawImage(img, (int) (pointX[idx] - worldX + 1),
					(int) (pointY[idx] - worldY + 9)
							- tickImage.getHeight() / 3 * sample,
					20);
		}
	}

	public abstract void startSequence(byte level, boolean autoPlay);

	/**
	 * kind chooses the arc: ArcticGame.jumpPower gives a slow appending drift, -1 uses velocityY plus velocityX,
	 * and -20 gives the special arc. Any other value is a normal jump whose launch speed depends
	 * on crouch and speedLevel.
	 */
	public final void beginJump(int kind, boolean flag) {
		// Clearing tickCount and startTick restarts the arc in update at elapsed time 0. Clearing
		// airTicks restarts the early-lift ticks.
		tickCount = 0;
		startTick = 0;
		airTicks = 0;
		jumpBoost = 4;
		appending = false;
		if (kind == ArcticGame.jumpPower) {
			appending = true;
			gravity = 1;
			jumpVelocity = 2;
		} else if (kind == -1) {
			gravity = 16;
			jumpVelocity = velocityY + velocityX;
		} else if (kind == -20) {
			special = true;
			gravity = 7;
			jumpVelocity = 5;
		} else {
			// Example: a plain jump at speedLevel 3 with table values summing to 0 uses gravity 4
			// and jumpVelocity 20. The altitude formula in update then gives 24, 42 and so on, and
			// lands at elapsed 13.
			inAir = true;
			gravity = 3;
			if (actionCode == 3) {
				gravity = 4;
				jumpBoost = 5;
				jumpVelocity = 19
						+ (minVelocityY[0][3] + minVelocityX[0][3]);
			} else if (speedLevel == 0 || speedLevel == 6) {
				gravity = 7;
				jumpVelocity = 7
						+ (minVelocityY[0][3] + minVelocityX[0][3]);
			} else if (speedLevel == 1 || speedLevel == 5) {
				gravity = 5;
				jumpVelocity = 12
						+ (minVelocityY[0][3] + minVelocityX[0][3]);
			} else if (speedLevel == 2 || speedLevel == 4) {
				gravity = 5;
				jumpVelocity = 14
						+ (minVelocityY[0][3] + minVelocityX[0][3]);
			} else {
				gravity = 4;
				jumpVelocity = 20
						+ (minVelocityY[0][3] + minVelocityX[0][3]);
			}
		}
		// setStage(2) is what marks the rider airborne (status 1). If it is already airborne, the
		// call changes nothing.
		swinging = false;
		setStage((byte) 2);
	}

	/**
	 * The parameter shadows the field, so only the final assignment changes this.stage. Status 2
	 * locks the stage. Requesting stage 2 while already airborne is ignored. Stage 0 is remapped
	 * to the current stance row.
	 */
	public final void setStage(byte stage) {
		if (status == 2) {
			return;
		}
		if (stage == 2) {
			if (status == 1) {
				return;
			}
			// Clearing pendingKey keeps a key from a previous jump from finishing a trick on its
			// first repeat.
			pendingKey = -1;
			status = 1;
		} else if (stage == 0) {
			stage = stance;
			special = false;
			appending = false;
			activeTrick = null;
		} else {
			status = 0;
		}
		// Resetting frameIndex makes updatePose start the new frame set from its first frame.
		frameIndex = 0;
		this.stage = stage;
	}

	/**
	 * Polygon for the current pose, with its transform reset to the 24,24 origin on every call.
	 * Out-of-range poses use polygon 3.
	 */
	public final Polygon currentPolygon() {
		if (poseIndex < polygons.length) {
			polygons[poseIndex].setTransform((byte) -1, (short) 24,
					(short) 24);
			return polygons[poseIndex];
		}
		polygons[3].setTransform((byte) -1, (short) 24, (short) 24);
		return polygons[3];
	}

	/**
	 * Runs only in status 2. After 1500 ms it resets the round to centre speedLevel on the grounded
	 * stage, with fresh trail buffers.
	 */
	private final void resetIfIdle() {
		if (System.currentTimeMillis() - idleSince > 1500) {
			outOfBounds = false;
			ArcticGame.message = null;
			status = 0;
			trailX = new long[30];
			trailY = new long[30];
			trailWidth = new byte[30];
			trailHeight = new byte[30];
			trailIndex = 0;
			setSpeedLevel((byte) 3);
			railState = 0;
			stance = 0;
			// stance is chosen before setStage(0) and resetVelocity, because both read it, one to
			// choose the frame set and the other to index the velocity tables.
			if (markType == 1) {
				stance = 1;
			}
			setStage((byte) 0);
			resetVelocity();
			state = 0;
			// Returns the rider to the stored mark position and empties the near-object arrays.
			worldX = markX;
			worldY = markY;
			ArcticGame.instance.nearTypes = new byte[4];
			ArcticGame.instance.nearX = new short[4];
			ArcticGame.instance.nearY = new short[4];
			recheckTile = true;
			firstObject = 0;
			lastTileType = -1;
		}
	}

	/**
	 * Reads column 3 of the current stance row. For example, minVelocityY[0][3] becomes velocityY.
	 */
	private void resetVelocity() {
		setSpeedLevel((byte) 3);
		setVelocityY(minVelocityY[stance][speedLevel]);
		setVelocityX(minVelocityX[stance][speedLevel]);
	}

	/**
	 * totalPoints is cleared before finishTrick adds the last trick, so afterwards it holds only
	 * that trick's points.
	 */
	public final void endGrind() {
		totalPoints = 0;
		state = 0;
		railState = 0;
		if (activeTrick != null) {
			finishTrick(true);
		}
	}

	/**
	 * Does nothing without an active trick. Points go to pendingPoints through addPoints, which
	 * also restarts the 5 second banking delay in update.
	 */
	public final void finishTrick(boolean complete) {
		if (activeTrick == null) {
			return;
		}
		label = activeTrick.label();
		pointsGained = activeTrick.takeValue(complete);
		totalPoints += pointsGained;
		addPoints(pointsGained, false);
		actionCode = 0;
		if (pointsGained > 0) {
			String lines[] = new String[2];
			lines[0] = label;
			lines[1] = "" + pointsGained;
			ArcticGame.showMessage(lines, 12978451, this);
		}
		activeTrick = null;
	}

	public final void update() {
		if (status != 2) {
			tickCount++;
			// actionCode 1 and 2 come from holding 4 and 6. With no trick they change speedLevel,
			// in state 3 on the ground they move cursorX by 2, and during trick state 1 they flag
			// the trick.
			switch (actionCode) {
				case 1:
					// cooldown cycles 0 -> 1 -> 2 -> 0. Leaving centre speedLevel (3) on the ground
					// therefore waits two extra ticks. Elsewhere, cooldown falls straight back to
					// 0 and the speedLevel moves every tick.
					if (activeTrick == null) {
						if (cooldown == 0 && status != 1
								&& speedLevel == 3) {
							cooldown = 1;
						} else if (cooldown == 1) {
							cooldown = 2;
						} else {
							cooldown = 0;
						}
						if (cooldown == 0) {
							if (speedLevel < minVelocityY[stance].length
									- 1) {
								// Steering left raises speedLevel, capped at the last index of the
								// current minVelocityY row.
								setSpeedLevel((byte) (speedLevel + 1));
							} else {
								setSpeedLevel((byte) (minVelocityY[stance].length
										- 1));
							}
						}
					} else if (status != 1 && state == 3) {
						// A step of 2 means the crash edge at 2 is reached sooner than in the
						// one-step drift further down.
						cursorX -= 2;
						if (cursorX <= 2) {
							crash(false, false);
						}
					} else if (!appending && state == 1) {
						activeTrick.flagPending();
					}
					if (queuedLeft) {
						actionCode = 0;
						queuedLeft = false;
					}
					break;
				// Mirrors case 1, but lowers speedLevel instead. From 1 or 0 it goes to 0.
				case 2:
					if (activeTrick == null) {
						if (cooldown == 0 && status != 1
								&& speedLevel == 3) {
							cooldown = 1;
						} else if (cooldown == 1) {
							cooldown = 2;
						} else {
							cooldown = 0;
						}
						if (cooldown == 0) {
							if (speedLevel > 1) {
								setSpeedLevel((byte) (speedLevel - 1));
							} else {
								setSpeedLevel((byte) 0);
							}
						}
					} else if (status != 1 && state == 3) {
						cursorX += 2;
						if (cursorX >= boardWidth - 2) {
							crash(false, false);
						}
					} else if (!appending && state == 1) {
						activeTrick.flagPending();
					}
					if (queuedRight) {
						actionCode = 0;
						queuedRight = false;
					}
					break;
			}
		} else {
			resetIfIdle();
		}
		// Runs before the arc step, so the frame reflects speedLevel and stage as they were at the
		// start of this tick.
		updatePose();
		finished = false;
		// Only status 1 (airborne) continues to the arc.
		if (status != 1 || status == 2) {
		} else if (inAir && airTicks < 5 && speedLevel == 3) {
			// The first five ticks of an inAir jump at centre speed add 0, 7, 14, 21 and 28, for
			// 70 in all. After that the formula below replaces altitude.
			altitude += airTicks * 7;
			airTicks++;
		} else {
			// The non-short-circuit & still evaluates to true only when both hold. With actionCode
			// 4, jumpVelocity doubles once, for example 20 to 40.
			if (inAir & actionCode == 4) {
				jumpVelocity += jumpVelocity;
			}
			inAir = false;
			airTicks = 0;
			// Parabola jumpVelocity*e - e*(e-2)*gravity/2 + 2. At e=0 it gives 2, and with
			// jumpVelocity 20 and gravity 4, e=12 gives 2 and e=13 gives -24.
			long elapsed = tickCount - startTick;
			altitude = (int) (jumpVelocity * elapsed
					- elapsed * (elapsed - 2) * gravity / 2)
					+ 2;
			// dropping is true once altitude falls below the previous tick's peak.
			if (peak > altitude) {
				dropping = true;
			} else {
				dropping = false;
			}
			// In a special arc, every rise sets peak, pins altitude at 16 and doubles tickCount.
			// Because startTick is 0, elapsed doubles and the arc comes down faster.
			if (special && peak < altitude) {
				peak = altitude;
				altitude = 16;
				tickCount *= 2L;
			} else {
				peak = altitude;
			}
			// Landing clears all air flags. A running trick is then checked with updateEnabled:
			// passing finishes it and starts the point trail with sound 4, and failing crashes.
			if (altitude <= 0) {
				altitude = 0;
				appending = false;
				special = false;
				lastKeyCode = -1;
				airTicks = 0;
				finished = true;
				dropping = false;
				status = 0;
				state = 0;
				stage = 0;
				if (activeTrick != null) {
					if (activeTrick.updateEnabled(true)) {
						finishTrick(false);
						startTrail();
						ArcticController.instance.setSound(4, true);
					} else {
						crash(false, false);
					}
				} else {
					// Without a trick, setStage(0) maps the stage to the stance row. The trick
					// branch leaves stage at 0.
					startTrail();
					setStage((byte) 0);
				}
			}
		}
		// In state 3 with a trick and manual play, cursorX drifts one step per tick. direction 1
		// moves left and 0 moves right. After playTrick(-1) sets it to -1, a random direction is
		// picked once 200 ms have passed since lastSwing.
		if (activeTrick != null && !autoPlay && state == 3) {
			if (direction == 1) {
				cursorX = (byte) (cursorX - 1);
				if (cursorX <= 2) {
					crash(false, false);
				}
			} else if (direction == 0) {
				cursorX = (byte) (cursorX + 1);
				if (cursorX >= boardWidth - 2) {
					crash(false, false);
				}
			} else if (System.currentTimeMillis() - lastSwing > 200L) {
				if (ArcticController.randomPercent() > 50) {
					direction = 0;
				} else {
					direction = 1;
				}
			}
		}
		// In state 3 stepPoint records marker points, and otherwise stepSample only animates the
		// tick rows.
		if (swinging) {
			if (state == 3) {
				stepPoint();
			} else {
				stepSample();
			}
		}
		// Points bank only on the ground and after 5 s without addPoints or playTrick. For
		// example, multiplier 2 with 30 pending and 10 bonus adds 80.
		if ((pendingPoints != 0 || pendingBonus != 0)
				&& System.currentTimeMillis() - lastInputTime > 5000L
				&& status == 0) {
			score += multiplier * (pendingPoints + pendingBonus);
			pendingPoints = 0;
			pendingBonus = 0;
		}
	}

	/**
	 * Called once per tick, it shows rows 0, 1 and 2 and then on the fourth call resets and ends
	 * swinging, returning true only then.
	 */
	public final boolean stepSample() {
		if (sampleIndex < samples.length) {
			sample = samples[sampleIndex];
			sampleIndex++;
			return false;
		}
		sampleIndex = 0;
		sample = 0;
		swinging = false;
		return true;
	}

	/**
	 * Unlike stepSample it leaves swinging set. It writes at sampleIndex after the increment, so
	 * it fills slots 1 to 3 and needs the four-slot arrays that startTrail creates.
	 */
	public final boolean stepPoint() {
		if (sampleIndex < samples.length) {
			sample = samples[sampleIndex];
			sampleIndex++;
			final short drawX = (short) (24 + anchorsX[stage][frameSlot] + offsetX);
			final short drawY = (short) (24 + anchorsY[stage][frameSlot] + offsetY);
			pointX[sampleIndex] =
					worldX + drawX + dxTable[3];
			pointY[sampleIndex] =
					worldY + drawY + dyTable[3] - 20L;
			return false;
		}
		sampleIndex = 0;
		sample = 0;
		return true;
	}

	/**
	 * Resets frameSlot, places point 0 at the anchor plus the pose offset, and starts the
	 * three-step tick animation. The same index-3 fallback as paint applies.
	 */
	public final void startTrail() {
		byte idx = poseIndex;
		if (poseIndex >= dyTable.length) {
			idx = 3;
		}
		frameSlot = 0;
		final short drawX = (short) (24 + anchorsX[stage][frameSlot] + offsetX);
		final short drawY = (short) (24 + anchorsY[stage][frameSlot] + offsetY);
		pointX = new long[4];
		pointY = new long[4];
		pointX[0] = worldX + drawX + dxTable[idx];
		pointY[0] = worldY + drawY + dyTable[idx];
		swinging = true;
		sampleIndex = 0;
		sample = 0;
	}

	/**
	 * The value is stored even outside lowLevel to highLevel. Leaving that range only ends stage
	 * 3, and setStage ignores the request while crashed.
	 */
	public final void setSpeedLevel(byte speedLevel) {
		if (speedLevel < lowLevel || speedLevel > highLevel) {
			if (stage == 3) {
				setStage((byte) 0);
			}
		}
		this.speedLevel = speedLevel;
	}

	/**
	 * status is set to 2 before playTrick(-1), so playTrick does not finish and score the active
	 * trick a second time. pendingPoints are banked only when not airborne; a finish in mid-air
	 * drops them. stance must be 0 before resetVelocity, because that call indexes the tables by
	 * stance.
	 */
	public final void crash(boolean cleared,
			boolean pauseFlag) {
		// A crash while already crashed only sets wasPlaying. Points bank only when not airborne.
		if (status != 2) {
			ArcticController.instance.setSound(1, true);
			if (status != 1) {
				score += multiplier * (pendingPoints + pendingBonus);
			}
			pendingPoints = 0;
			pendingBonus = 0;
			// The multiplier returns to the current mode's rider stat.
			setMultiplier(
					ArcticController.riderStats[ArcticController.currentMode][0]);
			frameIndex = 0;
			status = 2;
			playTrick(-1);
			idleSince = System.currentTimeMillis();
			stance = 0;
			resetVelocity();
			speedLevel = 3;
			altitude = 0;
			actionCode = 0;
			stance = 0;
		}
		if (!autoPlay) {
			ArcticController.wasPlaying = true;
		}
	}

	/**
	 * Ring buffer of 30 slots. The index advances before writing, so the first point lands in slot
	 * 1 and slot 29 wraps to 0. No point is recorded while velocityY and velocityX are both zero.
	 */
	public final void addTrailPoint(long x, long y,
			byte width, byte height) {
		// With both velocities zero, nothing is recorded, so standing still leaves the trail
		// unchanged.
		if (velocityY == 0 && velocityX == 0) {
			return;
		}
		if (trailIndex < trailX.length - 1) {
			trailIndex++;
		} else {
			trailIndex = 0;
		}
		trailX[trailIndex] = x;
		trailY[trailIndex] = y;
		trailWidth[trailIndex] = width;
		trailHeight[trailIndex] = height;
	}

	/**
	 * Walks all 30 slots starting at trailIndex, joining each filled slot to the next one, with
	 * slot 29 joined to 0. Each pair gets a centre line and an edge line offset by the stored
	 * width and height. Any exception stops the drawing silently.
	 */
	private final void drawTrail(Graphics g) {
		try {
			g.setColor(12632256);
			byte idx = trailIndex;
			for (int t = 0; t < trailX.length; t++) {
				// Empty slots (x 0) draw nothing. The test compares the loop count t, not the slot
				// index, with trailIndex.
				if (trailX[idx] != 0L && t != trailIndex) {
					int x1 = (int) (trailX[idx] - worldX);
					int y1 = (int) (trailY[idx] - worldY);
					if (idx >= trailX.length - 1) {
						int x2 = (int) (trailX[0] - worldX);
						int y2 = (int) (trailY[0] - worldY);
						// Skips segments with any coordinate more than 10 pixels above or left of
						// the screen, or whose first point lies 10 or more pixels below the
						// second.
						if (y1 - y2 < 10 && x1 > -10 && y1 > -10
								&& x2 > -10 && y2 > -10) {
							g.drawLine(x1, y1, x2, y2);
							g.drawLine(x2 + trailWidth[0],
									y2 + trailHeight[0],
									x1 + trailWidth[idx],
									y1 + trailHeight[idx]);
						}
					} else if (idx < trailX.length - 1
							&& trailY[idx + 1] != 0L) {
						int x2 =
								(int) (trailX[idx + 1] - worldX);
						int y2 =
								(int) (trailY[idx + 1] - worldY);
						if (y1 - y2 < 10 && x1 > -10 && y1 > -10
								&& x2 > -10 && y2 > -10) {
							g.drawLine(x1, y1, x2, y2);
							g.drawLine(x2 + trailWidth[idx + 1],
									y2 - trailHeight[idx + 1],
									x1 + trailWidth[idx],
									y1 - trailHeight[idx]);
							g.drawLine(x2 + trailWidth[idx + 1],
									y2 - trailHeight[idx + 1] + 1,
									x1 + trailWidth[idx],
									y1 - trailHeight[idx] + 1);
						}
					}
				}
				idx++;
				if (idx > trailX.length - 1) {
					idx = 0;
				}
			}
		} catch (Throwable t) {
		}
	}

	private final void setVelocityY(byte e) {
		velocityY = e;
	}

	private final void setVelocityX(byte s) {
		velocityX = s;
	}

	/**
	 * Precedence runs stage 3, then state 3 or special, then stage 2, then clamping. Reaching the
	 * max sets velocityY to twice the max, e.g. max 10, velocityY 8, value 3 gives 20. These branches
	 * index riderStats by levelIndex, which createBoarder must have set.
	 */
	public final void adjustVelocityY(byte value,
			byte index) {
		if (stage == 3) {
			// Example for stage 3: minimum 2 and rider stat 3 give 2*(3+4) = 14. The stage 2
			// branch instead gives 2*3 + jumpBoost, so 10 when jumpBoost is 4.
			velocityY = (short) (minVelocityY[stance][index] * (ArcticController.riderStats[levelIndex][1] + 4));
		} else if (state == 3 || special) {
			velocityY = maxVelocityY[stance][index];
		} else if (stage == 2) {
			velocityY = (short) (minVelocityY[stance][index] * ArcticController.riderStats[levelIndex][1] + jumpBoost);
		} else if (velocityY + value >= maxVelocityY[stance][index]) {
			velocityY =
					(short) (maxVelocityY[stance][index] * 2);
		} else if (velocityY + value < minVelocityY[stance][index]) {
			velocityY = minVelocityY[stance][index];
		} else {
			velocityY = (short) (velocityY + value);
		}
	}

	/**
	 * Same cascade as adjustVelocityY, applied to the velocityX tables.
	 */
	public final void adjustVelocityX(byte value,
			byte index) {
		if (stage == 3) {
			velocityX = (short) (minVelocityX[stance][index] * (ArcticController.riderStats[levelIndex][1] + 4));
		} else if (state == 3 || special) {
			velocityX = maxVelocityX[stance][index];
		} else if (stage == 2) {
			velocityX = (short) (minVelocityX[stance][index] * ArcticController.riderStats[levelIndex][1] + jumpBoost);
		} else if (velocityX + value >= maxVelocityX[stance][index]) {
			velocityX =
					(short) (maxVelocityX[stance][index] * 2);
		} else if (velocityX + value < minVelocityX[stance][index]) {
			velocityX = minVelocityX[stance][index];
		} else {
			velocityX = (short) (velocityX + value);
		}
	}

	public final void addPoints(int points, boolean bonus) {
		// Stamping lastInputTime restarts the 5 second wait before update banks pending points.
		lastInputTime = System.currentTimeMillis();
		ArcticGame.totalElapsed = System.currentTimeMillis();
		if (bonus) {
			pendingBonus += points;
		} else {
			pendingPoints += points;
		}
	}

	public final void playTrick(int index) {
		// A running trick is scored as incomplete before it is replaced, except while crashed,
		// when crash handles the points.
		if (activeTrick != null && status != 2) {
			finishTrick(false);
		}
		Trick trick = null;
		// Index -1 clears the input memory, direction and facing, so the next key does not combine
		// with earlier ones.
		if (index == -1) {
			lastKeyCode = -1;
			pendingKey = -1;
			direction = -1;
			facing = 0;
			activeTrick = null;
		} else {
			lastInputTime = System.currentTimeMillis();
			ArcticGame.totalElapsed = System.currentTimeMillis();
			// Starting a trick also counts as input for the banking delay. Its label is then shown
			// as a message.
			trick = tricks[index];
			trick.start(this);
		}
		activeTrick = trick;
		if (activeTrick != null) {
			String lines[] = new String[1];
			lines[0] = activeTrick.label();
			ArcticGame.showMessage(lines, 1127253, this);
		}
	}

	/**
	 * When grounded in stage 0 or on stance 1, the frame follows speedLevel instead of the
	 * animation counter. Status 2 plays frame set 4 and holds its last frame. Other sets wrap to
	 * 0, and wrapping stage 5 restarts the point trail.
	 */
	public final void updatePose() {
		int hIdx = frameIndex;
		if (status != 2 && (stage == 0 || stance == 1)) {
			hIdx = speedLevel;
		}
		byte st = stage;
		// While airborne a trick advances before its value is read, but on the ground it is read
		// first and then advanced. In state 1, a trick only advances while a steering actionCode
		// is held.
		if (status == 1) {
			if (activeTrick != null) {
				if (state != 1 || (state == 1 && actionCode != 0)) {
					activeTrick.advance();
				}
				currentFrame = activeTrick.currentValue();
				poseIndex = (byte) currentFrame;
				return;
			}
			if (stage == 2) {
				if (!appending && !special) {
					// Away from centre speed the airborne frame comes from the stance row at
					// speedLevel, and frameIndex does not advance.
					if (speedLevel != 3) {
						currentFrame = frameIds[stance][speedLevel];
						poseIndex = frameFlags[stance][speedLevel];
						return;
					}
					// At centre speed the set-2 animation holds its last frame instead of
					// wrapping.
					if (frameIndex >= frameIds[stage].length) {
						frameIndex = frameIds[stage].length - 1;
					}
				} else {
					// Appending and special arcs show frame 3 of set 0.
					st = 0;
					frameIndex = 3;
				}
				hIdx = frameIndex;
			}
		} else {
			if (status == 2) {
				// The crash set clamps instead of wrapping, so its last frame holds until the
				// reset.
				final int set = 4;
				if (hIdx > frameIds[set].length - 1) {
					hIdx = frameIds[set].length - 1;
				}
				currentFrame = frameIds[set][hIdx];
				poseIndex = frameFlags[set][hIdx];
				frameIndex++;
				return;
			}
			if (activeTrick != null) {
				currentFrame = activeTrick.currentValue();
				poseIndex = (byte) currentFrame;
				if (state != 1 || (state == 1 && actionCode != 0)) {
					activeTrick.advance();
				}
				return;
			}
		}
		// Other sets wrap to frame 0. Wrapping set 5 also calls startTrail.
		if (hIdx >= frameIds[st].length) {
			hIdx = 0;
			frameIndex = 0;
			if (stage == 5) {
				startTrail();
			}
		}
		currentFrame = frameIds[st][hIdx];
		poseIndex = frameFlags[st][hIdx];
		frameIndex++;
	}
}
