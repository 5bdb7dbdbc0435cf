/*
 * Device controller that turns entries of the "/sound" resource table into prefetched media
 * players, plays one at a time through setSound, draws frames of vertical image strips and hands
 * out Sprite6600 objects as its Boarder. The static players array and currentPlayer are shared by
 * these methods. loadMenuSounds or loadRaceSounds must run before setSound has anything to play,
 * and each load replaces the previous set.
 */
import java.io.ByteArrayInputStream;

import javax.microedition.lcdui.Display;
import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.Image;
import javax.microedition.media.Manager;
import javax.microedition.media.Player;

public class Controller6600 extends ArcticController {
    private static final String[] mimeTypes = new String[]{"audio/midi"};
    private static int playingIndex = 0;
    static int loadState = 0;
    long prefetchTime = 0L;
    int lastIndex = -1;
    byte[] buffer = null;
    /**
     * Slot meanings depend on the last load: menu sounds fill 2 slots and race sounds 5, and a
     * slot stays null when its player failed.
     */
    protected static Player[] players = null;
    /**
     * The player setSound last chose; stopMusic stops it, and setSound checks its state before
     * starting another.
     */
    protected static Player currentPlayer = null;
    protected static int currentIndex = -1;
    protected static int errorIndex = -1;
    byte[] scratch = new byte[2];
    int pendingSeek = -1;
    long pendingDuration = -1L;
    int pendingVolume = -1;


    public Controller6600(Display display) {
        super(display);
        instance = this;
    }


    /**
     * Each call builds a fresh sprite whose image stays unset until its startSequence loads one.
     */
    public final Boarder getBoarder() {
        return new Sprite6600();
    }


    /**
     * Clips to a width by height cell at (x, y), then draws the image height * frame
     * pixels higher so that cell frame of a vertical strip shows. Anchor 20 is TOP | LEFT.
     */
    public final void drawBoard(Graphics g, Image image, int x, int y, int frame, int width, int height, boolean flip) {
        g.setClip(x, y, width, height);
        g.drawImage(image, x, y - height * frame, 20);
    }


    public final void loadMenuSounds() {


        ByteArrayInputStream bais = null;

        try {

            // Menu sounds are table entry 0, a MIDI clip, and entry 1, an AMR clip; race sounds
            // use entries 2 to 6.
            byte[][] snd = readResourceTable("/sound");

            // If reading the table fails, the catch is reached before this line, so the previous
            // players stay loaded.
            closePlayers();
            players = new Player[2];

            for (int i = 0; i < players.length; i++) {
                bais = new ByteArrayInputStream(snd[i]);

                Player player;
                // A sound that fails to create, realize or prefetch is logged and its slot left
                // null, which setSound treats as nothing to play.
                try {

                    if (i == 0) {
                        player = Manager.createPlayer(bais, "audio/midi");
                    } else {
                        player = Manager.createPlayer(bais, "audio/amr");
                    }

                    player.realize();
                    player.prefetch();
                    players[i] = player;

                    bais.close();
                    bais = null;
                } catch (Exception e) {
                    e.printStackTrace();
                }
            }
        } catch (Throwable e) {
            e.printStackTrace();
        } finally {
            // bais is still set only when the last stream opened was not closed in the loop; it is
            // closed here with errors ignored.
            errorIndex = -1;

            try {
                if (bais != null) {
                    bais.close();
                }

            } catch (Throwable ignored) {
            }

            bais = null;
        }

    }


    public final void loadRaceSounds() {
        ByteArrayInputStream bais = null;

        try {
            byte[][] snd = readResourceTable("/sound");

            closePlayers();
            players = new Player[5];
            for (int i = 0; i < players.length; ++i) {
                bais = new ByteArrayInputStream(snd[i + 2]);

                try {

                    Player player = Manager.createPlayer(bais, "audio/x-wav");
                    player.realize();
                    player.prefetch();
                    players[i] = player;

                    bais.close();
                    bais = null;
                } catch (Exception e) {
                    e.printStackTrace();
                }
            }
        } catch (Throwable e) {
            e.printStackTrace();
        } finally {
            errorIndex = -1;

            try {
                if (bais != null) {
                    bais.close();
                }

            } catch (Throwable ignored) {
            }

            bais = null;
        }

    }


    /**
     * Closes the players that loadMenuSounds or loadRaceSounds built before, so that they release
     * their audio before the array is replaced.
     */
    private static void closePlayers() {
        for (int i = 0; players != null && i < players.length; i++) {
            if (players[i] != null) {
                players[i].close();
            }
        }
    }


    public final void stopMusic() {
        try {
            if (currentPlayer != null) {
                currentPlayer.stop();
            }

        } catch (Throwable ignored) {
        }

    }


    /**
     * Plays sound index once, returning quietly when soundOn is false, nothing is loaded or the
     * slot is empty. While another sound plays, it keeps playing unless force is set, and the same
     * sound is never restarted mid-play: with sound 1 playing, setSound(2, false) returns,
     * setSound(2, true) stops 1 and starts 2, and setSound(1, true) leaves 1 alone.
     */
    public final void setSound(int index, boolean force) {
        try {
            if (!soundOn)

                return;
            if (null == players)

                return;
            // An index outside the array throws and is swallowed by the outer catch, so it acts
            // like an empty slot.
            Player player = players[index];
            if (null == player)

                return;
            if ((currentPlayer != null) && (currentPlayer.getState() == Player.STARTED)) {
                if ((player == currentPlayer) || (!force)) return;
                stopMusic();
            }
            currentPlayer = player;
            currentIndex = index;

            // Player states are 100 unrealized, 200 realized, 300 prefetched and 400 started. Each
            // step polls every 100 ms until the next state is reached. After start() a player that
            // still reports 300 gets one poll: a short sound may already have ended and gone back
            // to 300, and a player that reports no state (0) never reaches 400.
            if (currentPlayer.getState() == Player.UNREALIZED) {
                currentPlayer.realize();
                while (currentPlayer.getState() != Player.REALIZED) {
                    try {
                        Thread.sleep(100L);
                    } catch (Exception ignored) {
                    }
                }
            }
            if (currentPlayer.getState() == Player.REALIZED) {
                currentPlayer.prefetch();
                while (currentPlayer.getState() != Player.PREFETCHED) {
                    try {
                        Thread.sleep(100L);
                    } catch (Exception ignored) {
                    }
                }
            }
            currentPlayer.setLoopCount(1);

            currentPlayer.start();
            if (currentPlayer.getState() == Player.PREFETCHED) {
                try {
                    Thread.sleep(100L);
                } catch (Exception ignored) {
                }
            }
        } catch (Throwable ignored) {
        }
    }
}
