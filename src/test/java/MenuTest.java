/*
 * Drives a Menu object directly, without the emulator or a screen, calling its input and timer
 * methods as the game screen would each frame. Score.mask and soundOn are static and read by Menu,
 * so each test starts with them set again. takePendingResult hands over the value waiting for the
 * game and gives -1 when there is none; a second call after a value returns -1, so each value is
 * read once.
 */
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import org.junit.Before;
import org.junit.Test;

/** Menu's rules: moving through items, wrapping around, confirming, timed screens and the cheat. */
public class MenuTest {

    Menu menu;

    @Before
    public void newMenu() {
        Score.mask = 0;
        Score.soundOn = true;
        menu = new Menu(null, RecordStorage.getInstance());
    }

    // one key press and its release, as the game screen hands them on, a frame after the last
    void left() { menu.navigatePrevious(); menu.resetInput(); }
    void right() { menu.navigateNext(); menu.resetInput(); }
    void select() { menu.updateSelection(); menu.resetInput(); }
    /**
     * activateItem acts as the soft key, after updateTimers has let 100 ms of one frame pass.
     */
    void softKey() { menu.updateTimers(100); menu.activateItem(); menu.resetInput(); }

    @Test
    public void itemsWrapAroundAndAHeldKeyMovesOnce() {
        menu.openMenu(3);
        // LEFT from item 0 wraps round to item 7.
        assertEquals(8, menu.itemCount);
        assertEquals(0, menu.current.index);
        left();
        assertEquals(7, menu.current.index);
        right();
        right();
        assertEquals(1, menu.current.index);
        // Without resetInput between them, the second navigateNext is ignored, so a held key moves
        // the cursor once.
        menu.navigateNext();
        menu.navigateNext(); // not let go in between
        assertEquals(2, menu.current.index);
    }

    @Test
    public void selectingOpensTheItemsMenuOrReportsItsValue() {
        menu.openMenu(3);
        right();
        right();
        // Item 2 opens its own menu, 40, and leaves nothing for the game.
        select(); // scores
        assertEquals(40, menu.getCurrentMenu());
        assertEquals(-1, menu.takePendingResult());
        menu.openMenu(3);
        // Play opens no menu and reports its index, 0.
        select(); // play: the game answers it
        assertEquals(3, menu.getCurrentMenu());
        assertEquals(0, menu.takePendingResult());
        assertEquals(-1, menu.takePendingResult());
    }

    @Test
    public void confirmQuestionsAnswerNoOrYes() {
        menu.openMenu(45); // reset scores?
        // The first item of question 45, No, returns to the main menu with no result.
        select();
        assertEquals(3, menu.getCurrentMenu()); // no: back, nothing to do
        assertEquals(-1, menu.takePendingResult());
        menu.openMenu(45);
        right();
        select();
        assertEquals(1, menu.takePendingResult());

        menu.openMenu(48); // exit?
        select();
        // The first item of the exit question reports 0.
        assertEquals(0, menu.takePendingResult());

        menu.openMenu(72); // try again?
        select();
        // No on the retry question opens the results screen (30).
        assertEquals(30, menu.getCurrentMenu());
        menu.openMenu(72);
        // LEFT from No wraps round to Yes, which reports 1.
        left();
        select();
        assertEquals(1, menu.takePendingResult());
    }

    @Test
    public void timedScreensGoOnWithTheSoftKeyOrTheirTime() {
        menu.openMenu(40); // scores
        softKey();
        assertEquals(3, menu.getCurrentMenu());
        // On the main menu the soft key does nothing.
        softKey(); // the main menu waits for a choice
        assertEquals(3, menu.getCurrentMenu());
        assertEquals(-1, menu.takePendingResult());

        menu.openMenu(30); // results
        softKey();
        assertEquals(0, menu.takePendingResult());

        menu.openMenu(71);
        menu.updateTimers(6900);
        assertEquals(71, menu.getCurrentMenu());
        // Menu 71 moves on to 72 once more than 6.9 s and at most 7.1 s have passed.
        menu.updateTimers(200);
        assertEquals(72, menu.getCurrentMenu());

        menu.openMenu(1); // the intro pictures, one after the other
        // Each intro picture lasts no more than 1.1 s: 1 leads to 2, then 2 to 81.
        menu.updateTimers(1100);
        assertEquals(2, menu.getCurrentMenu());
        menu.updateTimers(1100);
        assertEquals(81, menu.getCurrentMenu());
    }

    @Test
    public void introPagesTurnWithFireAndSkipWithTheSoftKey() {
        menu.openMenu(51);
        // LEFT and RIGHT do not turn intro pages.
        left();
        right();
        assertEquals(51, menu.getCurrentMenu());
        select();
        assertEquals(52, menu.getCurrentMenu());
        // The soft key skips past the last page (64) to menu 65.
        softKey();
        assertEquals(65, menu.getCurrentMenu());
    }

    @Test
    public void theCheatNeedsEveryStepInOrder() {
        menu.openMenu(3);
        left();
        left();
        // The third step must be LEFT, so this RIGHT starts the sequence over.
        right(); // wrong: start again
        left();
        left();
        left();
        right();
        right();
        right();
        left();
        right();
        left();
        right();
        // The whole sequence has been entered but nothing is unlocked before the select.
        assertFalse(menu.cheatUnlocked);
        select();
        assertTrue(menu.cheatUnlocked);
        // Every one of the 16 mask bits is set.
        assertEquals(65535, Score.mask);
    }
}
