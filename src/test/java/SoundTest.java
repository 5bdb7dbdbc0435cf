/*
 * Checks music and effects through the MMAPI Player objects that Controller6600 holds, played
 * through the tests' null audio device. Test a runs first, in the main menu with sound on, and
 * switches the music with the sound menu. Test b starts a free ride and waits for an effect to
 * reach its end before the race finishes.
 */
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;

import javax.microedition.media.Player;
import javax.microedition.media.PlayerListener;
import org.junit.FixMethodOrder;
import org.junit.Test;
import org.junit.runners.MethodSorters;

/** Sound with sound on, played through the null audio device that pom.xml gives the tests. */
@FixMethodOrder(MethodSorters.NAME_ASCENDING)
public class SoundTest {

    @Test
    public void aTheMenuMusicPlaysUntilSoundIsTurnedOff() {
        MenuTest.open(3, 16);
        Emu.await("the list", 2000, () -> ArcticMenu.pendingIds != null);
        Player music = Controller6600.players[0];
        assertSame(music, Controller6600.currentPlayer);
        // 400 is Player.STARTED and 300 is Player.PREFETCHED: turning sound off stops the music
        // without closing it, and turning it on starts it again.
        assertEquals(400, music.getState());
        Emu.keys(Emu.FIRE);
        assertEquals(300, music.getState());
        Emu.keys(Emu.FIRE);
        assertEquals(400, music.getState());
        Emu.back(1);
    }

    @Test
    public void bAnEffectPlaysInARaceThatGoesOnToTheFinish() {
        Emu.start();
        Player music = Controller6600.players[0];
        Emu.startFreeRide();
        assertEquals("the menu's players are closed", Player.CLOSED, music.getState());
        final Player[] played = {null};
        // In the race the array holds five effect players; a listener on each records the player
        // that most recently reached END_OF_MEDIA.
        final Player[] effects = Controller6600.players;
        assertEquals(5, effects.length);
        for (int i = 0; i < effects.length; i++) {
            effects[i].addPlayerListener(new PlayerListener() {
                public void playerUpdate(Player player, String event, Object data) {
                    if (PlayerListener.END_OF_MEDIA.equals(event)) {
                        played[0] = player;
                    }
                }
            });
        }
        Emu.await("an effect", 60000, () -> played[0] != null);
        // The effect must end while the race is still running, before gameState becomes 2.
        assertTrue(Emu.game().gameState != 2);
        Emu.await("the finish", 120000, () -> Emu.game().gameState == 2);
    }
}
