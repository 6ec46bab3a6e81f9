import static org.junit.Assert.assertEquals;

import org.junit.Test;

/** The cheat, in a start of its own: it stays on until the MIDlet ends. */
public class CheatTest {

    @Test
    public void theKonamiCodeUnlocksEveryLevel() throws Exception {
        Phone phone = Phone.toMainMenu();
        // Three lefts, three rights, then left-right twice and FIRE, pressed on the main menu.
        phone.keys(Phone.LEFT, Phone.LEFT, Phone.LEFT, Phone.RIGHT, Phone.RIGHT, Phone.RIGHT,
                Phone.LEFT, Phone.RIGHT, Phone.LEFT, Phone.RIGHT, Phone.FIRE);
        phone.waitForMenu(11, 3000);
        // Every one of the 15 levels plus Back.
        assertEquals(16, phone.items().size());
        assertEquals(99, phone.getInt("Score", "lives"));
        phone.keys(Phone.LEFT, Phone.FIRE);
        phone.waitForMenu(3, 3000);
        assertEquals("*Play", phone.items().get(0));
    }
}
