/*
 * Starts the game fresh and polls every 20 ms for up to 15 seconds, recording each menu shown
 * before menu 20 in first-seen order and expecting 1, 2, 81, 12. It then picks French and the
 * first sound item and checks the main menu's French labels.
 */
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import java.util.Arrays;
import java.util.LinkedHashSet;
import java.util.Set;

import org.junit.Test;

public class StartTest {

    @Test
    public void firstStartShowsIntroLanguageAndSoundMenusThenTheMainMenuInTheChosenLanguage() throws Exception {
        Phone phone = Phone.start();
        Set<Integer> seen = new LinkedHashSet<Integer>();
        long end = System.currentTimeMillis() + 15000;
        while (phone.currentMenu() != 20 && System.currentTimeMillis() < end) {
            seen.add(phone.currentMenu());
            Thread.sleep(20);
        }
        assertEquals(Arrays.asList(1, 2, 81, 12), Arrays.asList(seen.toArray()));
        assertEquals(Arrays.asList("English", "French", "German", "Spanish", "Italian"), phone.items());

        // RIGHT moves to the second language, French.
        phone.keys(Phone.RIGHT, Phone.FIRE); // French
        phone.waitForMenu(69, 3000);
        assertEquals(Arrays.asList("Son activé", "Son coupé"), phone.items());
        phone.press(Phone.FIRE);
        phone.waitForMenu(3, 3000);
        assertEquals(Arrays.asList("Jouer", "Son coupé", "Scores", "Effacer les scores", "Aide", "À propos", "Langue", "Quitter"),
                phone.items());
        // Picking the first item leaves sound on.
        assertTrue((Boolean) phone.get("Score", "soundOn"));
    }
}
