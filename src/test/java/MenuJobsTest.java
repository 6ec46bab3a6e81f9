/*
 * Checks each main-menu job end to end on one emulated MIDlet shared by all of these tests:
 * language, sound, scores, reset, help and about, exit, pausing while the phone hides the game,
 * and the icon cache. Every test reaches its item from the main menu through open or play, and
 * reads the outcome by reflection on static fields of the game's Score, Config and Language
 * classes, or by painting the screen into a ScreenText and collecting the strings drawn.
 */
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;

import java.io.FileInputStream;
import java.util.Arrays;
import java.util.jar.Manifest;

import javax.microedition.lcdui.Display;
import javax.microedition.lcdui.Form;

import org.junit.BeforeClass;
import org.junit.Test;
import org.microemu.MIDletBridge;

/** The main menu's jobs, through the real MIDlet. */
public class MenuJobsTest {

    /**
     * Shared by all tests, so a setting one test changes, such as the language, must be put back
     * before that test ends.
     */
    static Phone phone;

    @BeforeClass
    public static void start() throws Exception {
        phone = Phone.toMainMenu();
    }

    /** Moves to the main menu's item with this title and selects it. */
    static void open(String title) throws Exception {
        // Leaves any screen an earlier test left open.
        phone.home();
        // At most 8 presses, one lap of the main menu's eight items.
        for (int i = 0; i < 8 && !title.equals(phone.selected()); i++) {
            phone.press(Phone.RIGHT);
        }
        // Fails here when the title is not found, instead of selecting whatever item happens to be
        // current.
        assertEquals(title, phone.selected());
        phone.press(Phone.FIRE);
    }

    @Test
    public void theLanguageMenuSwitchesEveryTextAtOnce() throws Exception {
        open("Language");
        phone.waitForMenu(20, 3000);
        assertEquals("English", phone.selected());
        // Italian is language 4, and every text, menu titles and game strings such as string 48
        // alike, changes at once.
        phone.keys(Phone.LEFT, Phone.FIRE); // the last: Italian
        phone.waitForMenu(3, 3000);
        assertEquals(4, phone.getInt("Score", "language"));
        assertEquals(Arrays.asList("Gioca", "Audio no", "Punteggi", "Azzera punteggi", "Aiuto", "Informazioni", "Lingua", "Esci"),
                phone.items());
        assertEquals("Vita persa", phone.string(48));

        open("Lingua");
        phone.waitForMenu(20, 3000);
        assertEquals("Italiano", phone.selected());
        // RIGHT from the last language wraps round to the first, English.
        phone.keys(Phone.RIGHT, Phone.FIRE); // back to English
        phone.waitForMenu(3, 3000);
        assertEquals("Play", phone.items().get(0));
    }

    @Test
    public void theSoundItemSwitchesSoundOffAndOn() throws Exception {
        // toMainMenu leaves the sound on.
        assertTrue((Boolean) phone.get("Score", "soundOn"));
        open("Sound off");
        assertTrue(phone.waitFor(() -> !(Boolean) phone.get("Score", "soundOn"), 2000));
        assertEquals(3, phone.currentMenu());
        // The menu stays open with the cursor on the same item, and its title now offers the
        // opposite switch.
        assertEquals("Sound on", phone.selected());
        phone.press(Phone.FIRE);
        assertTrue(phone.waitFor(() -> (Boolean) phone.get("Score", "soundOn"), 2000));
        assertEquals("Sound off", phone.selected());
    }

    @Test
    public void scoresShowTheLevelReachedHeartsInARowScoreAndHighScore() throws Exception {
        phone.home();
        // Slot 6 is shown as level 7, one more than the slot.
        phone.set("Score", "slot", 6);
        phone.set("Score", "hearts", 23);
        phone.set("Score", "score", 4560);
        phone.set("Score", "highScore", 98760);
        open("Scores");
        phone.waitForMenu(40, 3000);
        assertTrue(phone.shownText().containsAll(Arrays.asList("Level", "7", "Hearts", "23", "Score", "4560", "High score", "98760")));
        phone.press(Phone.SOFT_RIGHT);
        phone.waitForMenu(3, 3000);
    }

    @Test
    public void resetScoresAsksFirst() throws Exception {
        phone.home();
        // Levels 1 to 5 unlocked, with a known high score and an accuracy for slot 2, so that the
        // test can see what a reset clears.
        phone.set("Score", "flags", 0x1F);
        phone.set("Score", "highScore", 5000);
        ((int[]) phone.get("Score", "samples"))[2] = 80;
        open("Reset scores");
        phone.waitForMenu(45, 3000);
        assertTrue(phone.shownText().contains(phone.string(36)));
        assertEquals(Arrays.asList("No", "Yes, reset"), phone.items());
        // FIRE on the first item, No, changes nothing.
        phone.press(Phone.FIRE);
        phone.waitForMenu(3, 3000);
        assertEquals(0x1F, phone.getInt("Score", "flags"));
        assertEquals(5000, phone.getInt("Score", "highScore"));

        open("Reset scores");
        phone.waitForMenu(45, 3000);
        // RIGHT to "Yes, reset": the flags fall back to level one alone, and the high score and
        // samples are cleared.
        phone.keys(Phone.RIGHT, Phone.FIRE);
        phone.waitForMenu(3, 3000);
        assertEquals(1, phone.getInt("Score", "flags"));
        assertEquals(0, phone.getInt("Score", "highScore"));
        assertEquals(0, ((int[]) phone.get("Score", "samples"))[2]);
    }

    @Test
    public void helpAndAboutShowTheirTextsAboutWithTheManifestVersion() throws Exception {
        open("Help");
        phone.waitForMenu(67, 3000);
        assertEquals(Arrays.asList(phone.string(72)), phone.items());
        phone.press(Phone.FIRE);
        phone.waitForMenu(3, 3000);

        open("About");
        phone.waitForMenu(66, 3000);
        // The version is read from the same manifest that Phone passes to the emulator.
        String version = new Manifest(new FileInputStream("src/main/resources/META-INF/MANIFEST.MF"))
                .getMainAttributes().getValue("MIDlet-Version");
        assertEquals(version, phone.get("Config", "version"));
        // The first item begins with the version followed by the first 12 characters of string 70.
        assertTrue(phone.items().get(0).startsWith("Version " + version + ". " + phone.string(70).substring(0, 12)));
        assertTrue(String.join(" ", phone.shownText()).contains("Version " + version));
        phone.press(Phone.FIRE);
        phone.waitForMenu(3, 3000);
    }

    @Test
    public void exitAsksFirstAndNoGoesBack() throws Exception {
        open("Exit");
        phone.waitForMenu(48, 3000);
        assertTrue(phone.shownText().contains(phone.string(36)));
        assertEquals(Arrays.asList("No", "Yes, exit"), phone.items());
        phone.press(Phone.FIRE);
        phone.waitForMenu(3, 3000);
        // No returns to the main menu with the cursor on its first item.
        assertEquals("Play", phone.selected());
    }

    @Test
    public void whenThePhoneHidesTheGamePlayPausesUntilTheLeftSoftKey() throws Exception {
        phone.play(1);
        // pauseApp puts up the pause menu (5) behind a question made from string 10.
        MIDletBridge.getMIDletAccess().pauseApp();
        assertTrue(phone.waitFor(() -> phone.currentMenu() == 5, 2000)); // the pause menu, behind
        MIDletBridge.getMIDletAccess().startApp();
        assertTrue(phone.shownText().contains(phone.string(10) + "?"));
        Object level = phone.board();
        int time = (Integer) phone.field(level, "elapsedTime");
        // While the question is shown, keys do not reach the pause menu and the level's time
        // stands still.
        phone.keys(Phone.FIRE, Phone.RIGHT, Phone.FIRE);
        assertEquals(5, phone.currentMenu());
        assertEquals(time, phone.field(level, "elapsedTime"));
        // The left soft key removes the question; only then does FIRE choose Continue.
        phone.press(Phone.SOFT_LEFT);
        assertFalse(phone.shownText().contains(phone.string(10) + "?"));
        phone.press(Phone.FIRE); // continue
        assertTrue(phone.waitFor(() -> (Integer) phone.field(level, "elapsedTime") > time, 2000));

        Display display = Display.getDisplay(phone.midlet);
        // Another Displayable covering the game pauses it just as pauseApp does.
        display.setCurrent(new Form("call"));
        assertTrue(phone.waitFor(() -> phone.currentMenu() == 5, 2000));
        display.setCurrent((javax.microedition.lcdui.Displayable) phone.screen());
        // Gives the screen time to be shown again before it is painted.
        Thread.sleep(300);
        assertTrue(phone.shownText().contains(phone.string(10) + "?"));
        phone.press(Phone.SOFT_LEFT);
        assertFalse((Boolean) phone.field(phone.screen(), "stopped"));
    }

    @Test
    public void aMenuIconAskedForAgainIsTheOneAlreadyCut() throws Exception {
        // An icon cut once is kept under its name, so createBlankImage for the same name returns
        // that same object.
        Object icon = phone.call(phone.type("ImageCache"), "loadImage", "icon1");
        assertNotNull(icon);
        assertSame(icon, phone.call(phone.type("ImageCache"), "createBlankImage", "icon1", 38, 38));
    }
}
