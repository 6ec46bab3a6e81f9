/*
 * Builds the level select menu straight from the static Score flags, without the emulator, and
 * checks which level numbers its items carry.
 */
import static org.junit.Assert.assertEquals;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import org.junit.Test;

/** The level select menu built from the unlocked-level flags. */
public class LevelListTest {

    /**
     * Follows the items from head through their next links and collects each one's selectValue,
     * which here is the level number, with 15 for Back.
     */
    static List<Integer> levels(Menu menu) {
        List<Integer> values = new ArrayList<Integer>();
        for (MenuItem item = menu.head; item != null; item = item.next) {
            values.add(item.selectValue);
        }
        return values;
    }

    @Test
    public void levelOneAndTheUnlockedLevelsAreListedThenBack() {
        Score.flags = 0;
        Score.mask = 0;
        Menu menu = new Menu(null, RecordStorage.getInstance());
        menu.openMenu(11);
        // With no flags and no mask set, only level 0 and Back are listed, and Back opens the main
        // menu (3).
        assertEquals(Arrays.asList(0, 15), levels(menu));
        assertEquals(3, menu.tail.action);

        Score.flags = 1 | 1 << 3 | 1 << 14;
        Score.mask = 1 << 7; // unlocked by the application's levelmask or the cheat
        menu.openMenu(11);
        // Levels come from either source: flag bits 0, 3 and 14 and mask bit 7 give 0, 3, 7, 14,
        // then Back.
        assertEquals(Arrays.asList(0, 3, 7, 14, 15), levels(menu));
    }

    @Test
    public void levelSelectOpensOnTheCurrentLevel() {
        Score.flags = 0x7FFF;
        Score.mask = 0;
        Score.setSlot(9);
        Menu menu = new Menu(null, RecordStorage.getInstance());
        menu.returnToMenu();
        // Slot 9 is unlocked by 0x7FFF, so the cursor starts on it.
        assertEquals(9, menu.current.selectValue);
    }
}
