/*
 * Drives one emulated MIDlet, shared by every test here, through whole level flows, and reads and
 * sets its state by reflection on the static Score fields and on the game screen's phase, message
 * and board. As these waits show, phase 0 is the menus, 1 is play, 2 a level end, 3 the ending and
 * 4 game over. Each test first returns home or starts a level through Phone, so it begins from a
 * known screen whatever ran before. Menus are awaited by number with long timeouts, because the
 * timed screens move on by themselves after several seconds.
 */
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import java.util.Arrays;

import org.junit.BeforeClass;
import org.junit.Test;

/** Into a level and out of it again: level select, intro, level end, game over, retry, ending, pause. */
public class LevelFlowTest {

    /**
     * Started once for the class, so the static game state left by one test is still there in the
     * next; each test sets the flags, lives or hearts it relies on.
     */
    static Phone phone;

    /**
     * Runs once before any test, since starting the emulator can take up to 15 s before the first
     * menu opens.
     */
    @BeforeClass
    public static void start() throws Exception {
        phone = Phone.toMainMenu();
    }

    @Test
    public void levelSelectListsLevelOneAndTheUnlockedOnes() throws Exception {
        // An earlier test may have left a level or a results screen open.
        phone.home();
        // Bit n unlocks level n, counted from 0: bits 2 and 6 give Park 3 and City 2, and Park 1
        // is listed even though bit 0 is clear.
        phone.set("Score", "flags", 1 << 2 | 1 << 6);
        phone.press(Phone.FIRE);
        phone.waitForMenu(11, 3000);
        assertEquals(Arrays.asList("Park 1", "Park 3", "City 2", "Back"), phone.items());
        // LEFT from the first item wraps round to the last, Back, which returns to the main menu
        // (3).
        phone.keys(Phone.LEFT, Phone.FIRE);
        phone.waitForMenu(3, 3000);
    }

    @Test
    public void levelOneShowsItsFourteenIntroPagesOthersStartAtOnce() throws Exception {
        phone.home();
        phone.press(Phone.FIRE);
        phone.waitForMenu(11, 3000);
        phone.choose(0);
        // Pages 51 to 64 each hold one item, strings 74 to 87 in turn, and FIRE turns the page;
        // play starts after the fourteenth.
        for (int page = 0; page < 14; page++) {
            phone.waitForMenu(51 + page, 3000);
            assertEquals(Arrays.asList(phone.string(74 + page)), phone.items());
            phone.press(Phone.FIRE);
        }
        assertTrue(phone.waitFor(() -> phone.phase() == 1, 3000));
        assertEquals(0, phone.getInt("Score", "slot"));

        // play only skips the intro of level 0, so reaching phase 1 here shows that the second
        // level starts at once.
        phone.play(1);
        assertEquals(1, phone.getInt("Score", "slot"));
    }

    @Test
    public void theLevelEndShowsTheResultsKeepsTheBestAccuracyAndUnlocksTheNextLevel() throws Exception {
        phone.play(1);
        // Only levels 1 and 2 are unlocked, so finishing level 2 has to set bit 2 for Park 3.
        phone.set("Score", "flags", 1 | 1 << 1);
        // One heart short of the level's count makes the result below 100 but known: with 20
        // hearts and 19 taken, 100 * 19 / 20 = 95.
        phone.set("Score", "levelHearts", phone.getInt("Score", "levelHeartCount") - 1);
        phone.reachTheEnd();
        assertTrue(phone.waitFor(() -> phone.phase() == 2, 2000));
        assertEquals("Level 2 complete", phone.message());
        int accuracy = 100 * phone.getInt("Score", "levelHearts") / phone.getInt("Score", "levelHeartCount");
        // The samples array keeps one accuracy per level slot, here slot 1.
        assertEquals(accuracy, ((int[]) phone.get("Score", "samples"))[1]);
        phone.waitForMenu(68, 6000);
        // The items shown are drawn from strings 91 to 93.
        assertTrue(Arrays.asList(phone.string(91), phone.string(92), phone.string(93)).containsAll(phone.items()));
        // The results screen (30) opens after the result text by itself; the right soft key leads
        // on to level select.
        phone.waitForMenu(30, 9000);
        phone.press(Phone.SOFT_RIGHT);
        phone.waitForMenu(11, 3000);
        assertEquals(Arrays.asList("Park 1", "Park 2", "Park 3", "Back"), phone.items());
        // The selection lands on the level just unlocked.
        assertEquals("Park 3", phone.selected());

        // a worse run of the same level keeps the better accuracy
        phone.keys(Phone.LEFT, Phone.FIRE);
        assertTrue(phone.waitFor(() -> phone.phase() == 1, 3000));
        phone.land();
        phone.reachTheEnd();
        assertTrue(phone.waitFor(() -> phone.phase() == 2, 2000));
        // The first run's accuracy is still stored, so this second run's result did not overwrite
        // it.
        assertEquals(accuracy, ((int[]) phone.get("Score", "samples"))[1]);
    }

    @Test
    public void afterAPoorResultTheRetryQuestionStartsTheLevelAgain() throws Exception {
        // Nothing is collected before the end, so this run gets the poor result, with its texts
        // from strings 88 to 90.
        phone.play(2);
        phone.reachTheEnd();
        phone.waitForMenu(68, 8000);
        assertTrue(Arrays.asList(phone.string(88), phone.string(89), phone.string(90)).containsAll(phone.items()));
        // Menu 71, holding only string 103, follows the result text by itself.
        phone.waitForMenu(71, 9000);
        assertEquals(Arrays.asList(phone.string(103)), phone.items());
        phone.press(Phone.SOFT_RIGHT);
        phone.waitForMenu(72, 3000);
        assertEquals(Arrays.asList("No", "Yes"), phone.items());
        // RIGHT moves from No to Yes.
        phone.keys(Phone.RIGHT, Phone.FIRE);
        assertTrue(phone.waitFor(() -> phone.phase() == 1, 3000));
        assertEquals(2, phone.getInt("Score", "slot"));
        // The retry keeps the level slot and starts the heart count again from 0.
        assertEquals(0, phone.getInt("Score", "levelHearts"));
    }

    @Test
    public void gameOverWhenTheLivesRunOut() throws Exception {
        phone.play(0);
        // With one life left, the next touch ends the game.
        phone.set("Score", "lives", 1);
        phone.runIntoTheBird();
        assertTrue(phone.waitFor(() -> phone.phase() == 4, 6000));
        assertEquals(phone.string(49), phone.message());
        assertEquals(0, phone.getInt("Score", "lives"));
        phone.waitForMenu(68, 6000);
        // The game-over texts are drawn from strings 100 to 102.
        assertTrue(Arrays.asList(phone.string(100), phone.string(101), phone.string(102)).containsAll(phone.items()));
        phone.waitForMenu(30, 9000);
        phone.press(Phone.SOFT_RIGHT);
        phone.waitForMenu(11, 3000);
        // Level select opens on level one here, so FIRE leads to its first intro page (51), which
        // the soft key skips.
        phone.press(Phone.FIRE);
        phone.waitForMenu(51, 3000);
        phone.press(Phone.SOFT_RIGHT);
        assertTrue(phone.waitFor(() -> phone.phase() == 1, 3000));
        assertEquals(3, phone.getInt("Score", "lives")); // a new game
    }

    @Test
    public void afterTheLastLevelWithAllDoneTheEndingAndTheClosingScene() throws Exception {
        phone.play(14);
        // Sets bits 1 to 14, on top of the bit that play already set for level 14.
        phone.set("Score", "flags", 0x7FFE);
        phone.reachTheEnd();
        assertTrue(phone.waitFor(() -> phone.phase() == 3, 2000));
        assertEquals(phone.string(54), phone.message());
        phone.waitForMenu(68, 6000);
        assertTrue(Arrays.asList(phone.string(97), phone.string(98), phone.string(99)).containsAll(phone.items()));
        // Menu 47 follows the ending texts, and the right soft key opens the closing scene (80),
        // whose board is set up as an ending.
        phone.waitForMenu(47, 9000);
        phone.press(Phone.SOFT_RIGHT);
        phone.waitForMenu(80, 3000);
        Object board = phone.board();
        assertTrue((Boolean) phone.field(board, "ending"));
        assertEquals(3, ((Object[]) phone.field(board, "actors")).length); // the bees follow Johnny
        Object johnny = phone.field(board, "companion");
        int x = (Integer) phone.call(johnny, "getX");
        // The companion's x changing within 2 s shows that the scene is animated.
        assertTrue(phone.waitFor(() -> (Integer) phone.call(johnny, "getX") != x, 2000));
        phone.press(Phone.SOFT_RIGHT);
        phone.waitForMenu(46, 3000);
        // FIRE takes the first item of question 46.
        phone.press(Phone.FIRE); // no
        phone.waitForMenu(3, 3000);
    }

    @Test
    public void theRightSoftKeyPausesContinueSoundHelpAndQuit() throws Exception {
        phone.play(1);
        phone.press(Phone.SOFT_RIGHT);
        phone.waitForMenu(5, 3000);
        assertEquals(Arrays.asList("Continue", "Sound off", "Help", "Quit to menu"), phone.items());
        Object level = phone.board();
        int time = (Integer) phone.field(level, "elapsedTime");
        // Half a second in the pause menu leaves the level's elapsed time unchanged.
        Thread.sleep(500);
        assertEquals(time, phone.field(level, "elapsedTime")); // the level stands still

        // RIGHT to the sound item and FIRE switch the sound; the menu stays open and the item's
        // title changes in place.
        phone.keys(Phone.RIGHT, Phone.FIRE);
        assertTrue(phone.waitFor(() -> !(Boolean) phone.get("Score", "soundOn"), 2000));
        assertEquals("Sound on", phone.selected());

        // The next item, Help, opens text 67; FIRE returns to the pause menu.
        phone.keys(Phone.RIGHT, Phone.FIRE);
        phone.waitForMenu(67, 3000);
        assertEquals(Arrays.asList(phone.string(72)), phone.items());
        phone.press(Phone.FIRE);
        phone.waitForMenu(5, 3000);

        phone.press(Phone.FIRE); // continue
        assertTrue(phone.waitFor(() -> phone.phase() == 1, 2000));
        // Time runs again once play resumes.
        assertTrue(phone.waitFor(() -> (Integer) phone.field(level, "elapsedTime") > time, 2000));

        phone.press(Phone.SOFT_RIGHT);
        phone.waitForMenu(5, 3000);
        // LEFT from Continue wraps round to Quit to menu, which leaves play for the main menu in
        // phase 0.
        phone.keys(Phone.LEFT, Phone.FIRE); // quit
        phone.waitForMenu(3, 3000);
        assertEquals(0, phone.phase());
    }
}
