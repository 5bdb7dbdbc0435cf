/*
 * Tests saving: progress that survives a restart, high-score insertion, and a byte-for-byte round
 * trip of every saved field. progressSurvivesARestart runs this class's main in two child JVMs
 * that share a fresh temporary user.home and use a file-backed record store, so the second run
 * sees only what the first one saved. The other tests use this JVM's in-memory store. fill sets
 * every saved field from a seed, and saved writes them with saveProgress and reads record 1 of the
 * store "arctic" back.
 */
import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;

import java.io.BufferedReader;
import java.io.File;
import java.io.InputStreamReader;
import java.nio.file.Files;
import java.util.Arrays;

import javax.microedition.rms.RecordStore;

import org.junit.Test;
import org.microemu.MIDletBridge;

public class SaveTest {

    /** Plays the part of the user in a child JVM: "first" changes progress and exits, "second" reports it. */
    public static void main(String[] args) throws Exception {
        // Must be set before Emu.start, which passes these arguments to Headless; "--rms file"
        // keeps the record stores on disk rather than in memory.
        Emu.hostArgs = new String[]{"--appclassloader", "system", "--rms", "file", "Midlet6600"};
        Emu.start();
        // "first" turns sound off in the sound menu, writes a name into table 1 directly, then
        // exits through the exit confirmation; "second" only reports what it loaded.
        if (args[0].equals("first")) {
            MenuTest.open(3, 16);
            Emu.keys(Emu.FIRE);
            Emu.back(1);
            ArcticController.highNames[1][0] = "RST";
            MenuTest.open(6, 17);
            MIDletBridge.getMIDletAccess().getDisplayAccess().keyPressed(Emu.FIRE);
            Emu.await("the end", 5000, () -> !(MIDletBridge.getCurrentMIDlet() instanceof Midlet6600));
        }
        // The parent reads this progress line and nothing else.
        System.out.println("progress sound=" + ArcticController.soundOn + " name=" + ArcticController.highNames[1][0]);
        // System.exit ends the child JVM whatever emulator threads are still running.
        System.exit(0);
    }

    static String run(File home, String step) throws Exception {
        Process p = new ProcessBuilder(System.getProperty("java.home") + "/bin/java", "-Djava.awt.headless=true",
                "-Duser.home=" + home, "-cp", System.getProperty("java.class.path"), "SaveTest", step)
                .redirectErrorStream(true).start();
        // Reads the output to its end before waitFor, so the child never blocks on a full pipe;
        // the last progress line is kept, and the result is null if there is none.
        BufferedReader in = new BufferedReader(new InputStreamReader(p.getInputStream()));
        String line;
        String progress = null;
        while ((line = in.readLine()) != null) {
            if (line.startsWith("progress ")) {
                progress = line;
            }
        }
        assertEquals(0, p.waitFor());
        return progress;
    }

    @Test
    public void progressSurvivesARestart() throws Exception {
        File home = Files.createTempDirectory("arctic-home").toFile();
        // Both runs must report sound off and the name RST, and the second run can only have them
        // from the first run's save.
        assertEquals("progress sound=false name=RST", run(home, "first"));
        assertEquals("progress sound=false name=RST", run(home, "second"));
    }

    @Test
    public void aHigherScoreTakesItsPlaceAndATieGoesBelow() {
        Emu.start();
        // insertHighScore works on the table of currentSlot.
        ArcticController.currentSlot = 0;
        int[] scores = ArcticController.highScores[0];
        String[] names = ArcticController.highNames[0];
        int[] start = {90000, 80000, 70000, 60000, 50000};
        System.arraycopy(start, 0, scores, 0, 5);
        String[] starting = {"A", "B", "C", "D", "E"};
        System.arraycopy(starting, 0, names, 0, 5);
        // 80000 ties with B at index 1 and goes below it, at index 2, moving C and D down and
        // pushing E off, with the default name AAA. 100000 then takes index 0, and 70000, now
        // equal to the last entry, would go below it, so it gets -1 and the table is unchanged.
        assertEquals(2, ArcticController.insertHighScore(80000));
        assertArrayEquals(new int[]{90000, 80000, 80000, 70000, 60000}, scores);
        assertArrayEquals(new String[]{"A", "B", "AAA", "C", "D"}, names);
        assertEquals(0, ArcticController.insertHighScore(100000));
        assertEquals(-1, ArcticController.insertHighScore(70000));
        assertArrayEquals(new int[]{100000, 90000, 80000, 80000, 70000}, scores);
    }

    static byte[] saved() throws Exception {
        ArcticController.saveProgress();
        // Opening with false requires the store to exist already, which saveProgress has just made
        // sure of.
        RecordStore rs = RecordStore.openRecordStore("arctic", false);
        byte[] data = rs.getRecord(1);
        rs.closeRecordStore();
        return data;
    }

    /** Sets every saved field from the seed. */
    static void fill(int seed) {
        // Seeds 1 and 2 give a different value in every field, including the booleans and the
        // counts taken modulo 3.
        Arrays.fill(ArcticController.playerFlags, (byte) seed);
        for (int i = 0; i < 3; i++) {
            for (int j = 0; j < 3; j++) {
                ArcticController.bestScores[i][j] = seed * 100 + i * 3 + j;
                ArcticController.bestTimes[i][j] = seed * 50 + i * 3 + j;
            }
            for (int j = 0; j < 5; j++) {
                ArcticController.highScores[i][j] = seed * 1000 + i * 5 + j;
                ArcticController.highNames[i][j] = "N" + seed + i + j;
            }
            ArcticController.slotMode[i] = (byte) (seed + i);
            ArcticController.slotScore[i] = (short) (seed * 7 + i);
            ArcticController.slotLines[i] = (short) (seed * 11 + i);
            ArcticController.slotBonus[i] = (short) (seed * 13 + i);
            ArcticController.slotLevel[i] = (byte) (seed * 3 + i);
            ArcticController.slotTime[i] = seed * 100000L + i;
            ArcticController.slotDifficulty[i] = (byte) (seed * 2 + i);
            ArcticController.slotNames[i][0] = new String[]{"S" + seed + i, "T" + seed + i};
            ArcticController.recordMode[i] = (byte) (seed + 2 * i);
            ArcticController.recordTime[i] = seed * 200000L + i;
            ArcticController.recordLevel[i] = (byte) (seed + 3 * i);
            ArcticController.frameFlags[i] = (byte) (seed + i);
            ArcticController.frameSaved[i] = seed % 2 == 1;
            for (int k = 0; k < 50; k++) {
                ArcticController.recordScores[i][k] = (short) (seed + k);
                ArcticController.recordLines[i][k] = (short) (seed * 2 + k);
                ArcticController.recordBonus[i][k] = (short) (seed * 3 + k);
                ArcticController.recordDifficulty[i][k] = (byte) (seed * 4 + k);
                ArcticController.recordNames[i][k] = new String[]{"R" + seed + k, "Q" + seed + k};
            }
            for (int k = 0; k < 3000; k++) {
                ArcticController.frameXs[i][k] = (short) (seed + k);
                ArcticController.frameYs[i][k] = (short) (seed * 5 + k);
                ArcticController.frameTypes[i][k] = (byte) (seed * 7 + k);
            }
        }
        ArcticController.currentLevel = (byte) (seed % 3);
        ArcticController.unlockLevel = (byte) ((seed + 1) % 3);
        ArcticController.hasSaved = seed % 2 == 1;
        ArcticController.soundOn = seed % 2 == 0;
        ArcticController.slotCount = seed % 3;
        ArcticController.recordCount = (seed + 1) % 3;
    }

    @Test
    public void theSaveIsReadBackFieldForField() throws Exception {
        Emu.start();
        // Seed 2's bytes only show that the save depends on the fields. Loading after refilling
        // with seed 2 must restore every saved field, because saving again has to reproduce seed
        // 1's bytes exactly.
        fill(2);
        byte[] other = saved();
        fill(1);
        byte[] first = saved();
        assertFalse(Arrays.equals(first, other));
        fill(2);
        ArcticController.loadProgress();
        assertArrayEquals(first, saved());
    }
}
