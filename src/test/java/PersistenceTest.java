import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import java.io.File;
import java.nio.file.Files;

import org.junit.Test;
import org.microemu.MIDletBridge;

/** Language, sound and progress are kept in the record store JBRAVO from one start to the next. */
public class PersistenceTest {

    @Test
    public void settingsAndProgressAreKeptAcrossStarts() throws Exception {
        // A fresh home directory means the first start finds no record store and asks for the
        // language.
        File home = Files.createTempDirectory("phone").toFile();
        System.setProperty("user.home", home.getPath()); // the emulator's file record store lives there

        final Phone first = Phone.start("--rms", "file");
        first.waitForMenu(20, 15000);
        // Two presses of right pick the third item, index 2, which matches the language 2 checked
        // after the restart.
        first.keys(Phone.RIGHT, Phone.RIGHT, Phone.FIRE); // German
        first.waitForMenu(69, 3000);
        first.keys(Phone.RIGHT, Phone.FIRE); // sound off
        first.play(0);
        first.hold(Phone.RIGHT, 600); // a heart or two
        first.reachTheEnd();
        assertTrue(first.waitFor(() -> first.phase() == 2, 2000));
        first.home(); // saved on the way
        // These are read only after home(), which passes the point where they are saved.
        int high = first.getInt("Score", "highScore");
        int accuracy = ((int[]) first.get("Score", "samples"))[0];
        assertTrue(high > 0 && accuracy > 0);
        first.keys(Phone.LEFT, Phone.FIRE); // exit
        first.waitForMenu(48, 3000);
        first.keys(Phone.RIGHT, Phone.FIRE); // yes
        // Wait until the bridge no longer holds the first MIDlet, so the second start cannot find
        // it.
        assertTrue(first.waitFor(() -> MIDletBridge.getCurrentMIDlet() != first.midlet, 8000));
        assertTrue(new File(home, ".microemulator/suite-null/JBRAVO.rs").exists());

        final Phone second = Phone.start("--rms", "file");
        second.waitForMenu(69, 15000); // the language is known: straight to the sound question
        assertEquals("Ton aus", second.selected());
        assertFalse((Boolean) second.get("Score", "soundOn"));
        assertEquals(2, second.getInt("Score", "language"));
        // Bit 0 was set by play(0), and bit 1 by reaching the end: 1 | 2 = 3.
        assertEquals(1 | 1 << 1, second.getInt("Score", "flags")); // level 2 unlocked
        assertEquals(high, second.getInt("Score", "highScore"));
        assertEquals(accuracy, ((int[]) second.get("Score", "samples"))[0]);
        second.press(Phone.FIRE);
        second.waitForMenu(3, 3000);
        second.press(Phone.FIRE);
        second.waitForMenu(11, 3000);
        assertEquals(java.util.Arrays.asList("Park 1", "Park 2", "Zurück"), second.items());
    }
}
