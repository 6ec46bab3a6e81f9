/*
 * Saves Score through the RecordStorage singleton, clears every field, loads, and checks each
 * value, for three rounds with different values and sound settings. The samples array is changed
 * in place, so load must refill the same array Score holds.
 */
import static org.junit.Assert.assertEquals;

import org.junit.Test;

/** RecordStorage writes every field of the record and reads it back, in the phone's record store. */
public class RecordStorageTest {

    static final String[] FIELDS = {"flags", "slot", "hearts", "lives", "score", "highScore", "language", "levelHearts",
        "gel", "points", "mask", "heartsInRow", "languageMenuVisits"};

    @Test
    public void everyFieldSurvivesASaveAndALoad() throws Exception {
        Phone phone = Phone.start();
        phone.waitForMenu(20, 15000); // the game idles in the language menu
        Object storage = phone.call(phone.type("RecordStorage"), "getInstance");
        int[] samples = (int[]) phone.get("Score", "samples");
        boolean[][] sound = {{true, false}, {true, true}, {false, false}};
        for (int round = 0; round < sound.length; round++) {
            for (int i = 0; i < FIELDS.length; i++) {
                // Each value is non-zero and differs per field and round, e.g. round 2, field 12
                // gives 2000 + 840000 + 1 = 842001; flags also gets bit 30, so values wider than
                // 16 bits must survive.
                phone.set("Score", FIELDS[i], 1000 * round + 70000 * i + 1 + (i == 0 ? 1 << 30 : 0));
            }
            for (int i = 0; i < 15; i++) {
                samples[i] = 100 - round - i;
            }
            phone.set("Score", "soundOn", sound[round][0]);
            phone.set("Score", "levelMusic", sound[round][1]);
            phone.call(storage, "save");

            for (String field : FIELDS) {
                phone.set("Score", field, 0);
            }
            java.util.Arrays.fill(samples, 0);
            // Setting the opposite flags before load makes a load that skips them fail.
            phone.set("Score", "soundOn", !sound[round][0]);
            phone.set("Score", "levelMusic", !sound[round][1]);
            phone.call(storage, "load");

            for (int i = 0; i < FIELDS.length; i++) {
                assertEquals(FIELDS[i], 1000 * round + 70000 * i + 1 + (i == 0 ? 1 << 30 : 0), phone.getInt("Score", FIELDS[i]));
            }
            for (int i = 0; i < 15; i++) {
                assertEquals(100 - round - i, samples[i]);
            }
            assertEquals(sound[round][0], phone.get("Score", "soundOn"));
            assertEquals(sound[round][1], phone.get("Score", "levelMusic"));
        }
    }
}
