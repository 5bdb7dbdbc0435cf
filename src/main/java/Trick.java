/*
 * Models one animated trick: loadTricks parses a byte buffer into Trick objects stored by slot in
 * the board's tricks array, start resets timing and frame state, and each advance call steps the
 * frame index and shows the trick's name and score through ArcticGame.showMessage. Behaviour
 * branches on kind, the 1-based group the trick was read from: kind 1 also needs pending set by
 * flagPending to move, while kinds 2 and 3 score by time since start. takeValue returns the score
 * and clears ArcticGame.pausedTotal.
 */
import java.io.ByteArrayInputStream;
import java.io.DataInputStream;

public class Trick
{
	long startTime;
	private String name;
	private byte value;
	byte[] frames;
	int ticks;
	byte frameIndex;
	byte cycles;
	boolean enabled;
	byte kind;
	byte code;
	Boarder board;
	boolean flipped;
	boolean pending;
	static int seq;

	static {
		seq = 0;
	}

	// Reads three groups of tricks; each trick is a frame list, a value and a name.
	public static final void loadTricks(byte[] bytes, Boarder board) {
		byte[] frames = null;
		ByteArrayInputStream byteStream = new ByteArrayInputStream(bytes);
		DataInputStream in = new DataInputStream(byteStream);
		int frameCount = 0;
		int trickValue = 0;
		byte slot = 0;

		// Each group's index becomes the kind as group + 1, so kinds run 1 to 3, while slot keeps
		// counting across groups, so board.tricks must hold the sum of all group counts.
		for (int group = 0; group < 3; group += 1) {
			int countInGroup = ArcticController.readSignedByte(in);

			for (int i = 0; i < countInGroup; i += 1) {
				frameCount = ArcticController.readSignedByte(in);
				frames = new byte[frameCount];

				for (int f = 0; f < frameCount; f += 1) {
					frames[f] = ArcticController.readSignedByte(in);
				}

				trickValue = ArcticController.readSignedByte(in);
				// The name length is read unsigned, so it ranges from 0 to 255.
				int nameLen = ArcticController.readUnsignedByte(in);
				byte[] nameChars = new byte[nameLen];

				for (int c = 0; c < nameLen; c += 1) {
					nameChars[c] = (byte) ArcticController.readUnsignedByte(in);
				}

				// Decodes the name bytes with the platform default charset.
				String trickName = new String(nameChars);
				board.tricks[slot] = new Trick(slot, frames, trickName,
						(byte) trickValue, (byte) (group + 1));
				slot = (byte) (slot + 1);
			}
		}

		ArcticController.closeStream(in);
		in = null;
	}

	/**
	 * A positive power multiplies by its square, e.g. 50 with power 3 gives 450; zero or negative
	 * power leaves the value unchanged.
	 */
	private final int scaleByPower(int value, int power) {
		int result = value;

		if (power > 0) {
			result = value * power * power;
		}

		return result;
	}

	public Trick(byte code, byte[] frames, String name, byte value, byte kind) {
		this.startTime = 0L;
		this.ticks = 0;
		this.frames = null;
		this.ticks = 0;
		this.frameIndex = 0;
		this.cycles = 0;
		this.enabled = false;
		this.kind = 0;
		this.code = -1;
		this.board = null;
		this.flipped = false;
		this.pending = false;
		this.code = code;
		this.frames = frames;
		this.name = name;
		this.value = value;
		this.kind = kind;
	}

	public final void start(Boarder board) {
		this.board = board;
		this.startTime = System.currentTimeMillis();
		this.ticks = 0;
		this.frameIndex = 0;
		this.flipped = false;
		this.advance();
	}

	public final short advance() {
		// Frames do not advance while the player is airborne or has nonzero airTicks, but only
		// until airTicks reaches 4.
		boolean skipPerformedTrickAdvance = (ArcticGame.instance.player.inAir
				|| ArcticGame.instance.player.airTicks != 0)
				&& ArcticGame.instance.player.airTicks < 4;
		boolean performsNow = !skipPerformedTrickAdvance;

		if (this.kind == 1) {
			performsNow = performsNow && (this.kind != 1 || this.pending);
		}

		if (performsNow) {
			if (this.kind == 1) {
				// Each performing call toggles flipped, and only the call that sets it moves a
				// frame and adds 60 ticks, so a kind 1 frame takes two performed calls.
				if (!this.flipped) {
					this.flipped = true;
					this.frameIndex = (byte) (this.frameIndex + 1);

					if (this.kind == 1) {
						this.ticks += 60;
					}
				} else {
					this.flipped = false;
				}
			} else {
				this.frameIndex = (byte) (this.frameIndex + 1);
			}

			// Past the last frame, kind 2 with code 12, 8 or 9 clamps and calls
			// finishTrick(false), other kind 2 tricks clamp and hold, and kinds 1 and 3 wrap to 0
			// and count a cycle.
			if (this.frameIndex > this.frames.length - 1) {
				if (this.code == 12 || this.code == 8 || this.code == 9
						|| this.kind != 2) {
					if (this.kind == 2) {
						this.frameIndex = (byte) (this.frames.length - 1);
						this.board.finishTrick(false);
					} else {
						this.frameIndex = 0;
						this.cycles = (byte) (this.cycles + 1);
					}
				} else {
					this.frameIndex = (byte) (this.frames.length - 1);
				}
			}

			this.pending = false;
		}

		if (this.kind == 3 || this.kind == 2) {
			// Elapsed time excludes pausedTotal; e.g. value 5 after 1600 ms gives 3 half-seconds
			// and 50 * 9 = 450.
			int elapsedHalfSeconds = (int) (System.currentTimeMillis()
					- (this.startTime + ArcticGame.pausedTotal)) / 500;
			int scoreShown = this.scaleByPower(this.value * 10,
					elapsedHalfSeconds);
			ArcticGame.showMessage(
					new String[] { this.name, "" + scoreShown }, 12978451,
					this.board);
		}

		if (this.kind == 1) {
			int scoreShown = this.value * 10;

			if (this.ticks == 0) {
				scoreShown = 0;
			}

			// The score doubles once per 180 ticks, that is every three flips; e.g. value 4 with
			// 360 ticks gives 40 * 2 * 2 = 160.
			int multiplierRounds = this.ticks / 180;

			for (int i = 0; i < multiplierRounds; i += 1) {
				scoreShown *= 2;
			}

			if (scoreShown > 0 && this.ticks > 0) {
				ArcticGame.showMessage(new String[] { this.name,
						"" + scoreShown }, 12978451, this.board);
			}
		}

		return this.currentValue();
	}

	public final void flagPending() {
		if (this.kind == 1) {
			this.pending = true;
		}
	}

	public final short currentValue() {
		return this.frames[this.frameIndex];
	}

	public final String label() {
		// Kind 1 with no ticks gets an empty label; otherwise a positive tick count is appended to
		// the name.
		return this.kind == 1 && this.ticks == 0 ? ""
				: (this.ticks > 0 ? this.name + " " + this.ticks : this.name);
	}

	public final boolean updateEnabled(boolean force) {
		if (this.kind == 1) {
			// Kind 1 is enabled only at zero ticks or on an exact multiple of 180.
			if (this.ticks == 0 || this.ticks % 180 == 0) {
				this.enabled = true;
			} else {
				this.enabled = false;
			}
		} else if (this.kind == 2) {
			if (force) {
				this.enabled = false;
			} else {
				this.enabled = true;
			}
		} else {
			this.enabled = true;
		}

		return this.enabled;
	}

	public final int takeValue(boolean force) {
		int value = 0;
		// Because false is passed, kind 2 always counts as enabled here, so force only matters for
		// kind 1 between 180-tick boundaries.
		boolean canTakeValue = this.updateEnabled(false);

		if (!canTakeValue && !force) {
			value = 0;
		} else if (this.kind == 3 || this.kind == 2) {
			int elapsedHalfSeconds = (int) (System.currentTimeMillis()
					- (this.startTime + ArcticGame.pausedTotal)) / 500;
			value = this.scaleByPower(this.value * 10, elapsedHalfSeconds);
		} else if (this.kind == 1) {
			value = this.value * 10;

			if (this.ticks == 0) {
				value = 0;
			}

			int multiplierRounds = this.ticks / 180;

			for (int i = 0; i < multiplierRounds; i += 1) {
				value *= 2;
			}
		}

		// pausedTotal is cleared on every call, even when the returned value is 0.
		ArcticGame.pausedTotal = 0L;
		return value;
	}
}
