import java.lang.reflect.Field;
import java.lang.reflect.Method;

import javax.microedition.midlet.MIDlet;

import org.microemu.MIDletBridge;
import org.microemu.app.Headless;

/**
 * Starts the real JohnnyBravo MIDlet in MicroEmulator's headless mode, presses
 * its keys and reads its state by reflection through the MIDlet's class loader.
 */
final class Phone {

    static final int LEFT = -3, RIGHT = -4, UP = -1, DOWN = -2, FIRE = -5, SOFT_LEFT = -6, SOFT_RIGHT = -7;

    final MIDlet midlet;

    private Phone(MIDlet midlet) {
        this.midlet = midlet;
    }

    /** Starts the MIDlet from target/classes with the shipped manifest's properties. */
    static Phone start(String... emulatorArgs) throws Exception {
        // Five fixed arguments follow the caller's: two option pairs, and last the MIDlet class
        // name.
        String[] args = new String[emulatorArgs.length + 5];
        System.arraycopy(emulatorArgs, 0, args, 0, emulatorArgs.length);
        int n = emulatorArgs.length;
        args[n] = "--appclasspath";
        args[n + 1] = "target/classes";
        args[n + 2] = "--propertiesjad";
        args[n + 3] = "src/main/resources/META-INF/MANIFEST.MF";
        args[n + 4] = "JohnnyBravo";
        // Headless.main returns while the MIDlet is still starting, so this polls for up to 20 s.
        Headless.main(args);
        long end = System.currentTimeMillis() + 20000;
        while (System.currentTimeMillis() < end) {
            MIDlet m = MIDletBridge.getCurrentMIDlet();
            // Only JohnnyBravo is accepted, and only once its gameScreen is set, since every
            // helper below reads through that field.
            if (m != null && m.getClass().getName().equals("JohnnyBravo")) {
                Phone phone = new Phone(m);
                if (phone.field(m, "gameScreen") != null) {
                    return phone;
                }
            }
            Thread.sleep(50);
        }
        throw new AssertionError("the MIDlet did not start");
    }

    /** Starts the MIDlet and answers the first-start language and sound menus (English, sound on). */
    static Phone toMainMenu() throws Exception {
        Phone phone = start();
        phone.waitForMenu(20, 15000);
        phone.press(FIRE);
        phone.waitForMenu(69, 3000);
        phone.press(FIRE);
        phone.waitForMenu(3, 3000);
        return phone;
    }

    void press(int keyCode) throws InterruptedException {
        MIDletBridge.getMIDletAccess().getDisplayAccess().keyPressed(keyCode);
        // The pauses let the game see the key held and then let go before the next key.
        Thread.sleep(150);
        MIDletBridge.getMIDletAccess().getDisplayAccess().keyReleased(keyCode);
        Thread.sleep(150);
    }

    /** Presses the key and waits for ms before letting it go. */
    void hold(int keyCode, long ms) throws InterruptedException {
        MIDletBridge.getMIDletAccess().getDisplayAccess().keyPressed(keyCode);
        Thread.sleep(ms);
        MIDletBridge.getMIDletAccess().getDisplayAccess().keyReleased(keyCode);
        Thread.sleep(150);
    }

    void keys(int... codes) throws InterruptedException {
        for (int code : codes) {
            press(code);
        }
    }

    Class<?> type(String name) throws ClassNotFoundException {
        // The class is loaded through the MIDlet's class loader. A class of the same name in the
        // test's own loader would have separate static fields.
        return Class.forName(name, true, midlet.getClass().getClassLoader());
    }

    static Field find(Class<?> c, String name) throws NoSuchFieldException {
        // getDeclaredFields lists only a class's own fields, so this walks up the superclasses.
        // The first match wins, so a subclass field hides one of the same name above it.
        for (Class<?> k = c; k != null; k = k.getSuperclass()) {
            for (Field f : k.getDeclaredFields()) {
                if (f.getName().equals(name)) {
                    f.setAccessible(true);
                    return f;
                }
            }
        }
        throw new NoSuchFieldException(name);
    }

    Object field(Object owner, String name) throws Exception {
        return find(owner.getClass(), name).get(owner);
    }

    void setField(Object owner, String name, Object value) throws Exception {
        find(owner.getClass(), name).set(owner, value);
    }

    /** A static field of one of the MIDlet's classes. */
    Object get(String className, String name) throws Exception {
        return find(type(className), name).get(null);
    }

    int getInt(String className, String name) throws Exception {
        // Read through Number, so any numeric field comes back as an int.
        return ((Number) get(className, name)).intValue();
    }

    void set(String className, String name, Object value) throws Exception {
        find(type(className), name).set(null, value);
    }

    /** Calls a method, public or not, declared by the object's class or a superclass. */
    Object call(Object owner, String name, Object... args) throws Exception {
        // A Class passed as owner means a static method of that class, invoked with a null target.
        Class<?> c = owner instanceof Class ? (Class<?>) owner : owner.getClass();
        for (Class<?> k = c; k != null; k = k.getSuperclass()) {
            for (Method m : k.getDeclaredMethods()) {
                // Methods are matched by name and argument count only, so the first such overload
                // found is the one called.
                if (m.getName().equals(name) && m.getParameterCount() == args.length) {
                    m.setAccessible(true);
                    return m.invoke(owner instanceof Class ? null : owner, args);
                }
            }
        }
        throw new NoSuchMethodException(name);
    }

    Object screen() throws Exception {
        return field(midlet, "gameScreen");
    }

    Object menu() throws Exception {
        return field(screen(), "controller");
    }

    int currentMenu() throws Exception {
        return (Integer) call(menu(), "getCurrentMenu");
    }

    /** Titles of the items of the current menu, in order. */
    java.util.List<String> items() throws Exception {
        java.util.List<String> titles = new java.util.ArrayList<String>();
        // The menu's items form a chain from head through next.
        for (Object item = field(menu(), "head"); item != null; item = field(item, "next")) {
            titles.add((String) field(item, "title"));
        }
        return titles;
    }

    String selected() throws Exception {
        Object item = field(menu(), "current");
        return item == null ? null : (String) field(item, "title");
    }

    /** The strings the game screen draws when painted now. */
    java.util.List<String> shownText() throws Exception {
        ScreenText text = new ScreenText();
        call(screen(), "paint", text);
        return text.strings;
    }

    String string(int index) throws Exception {
        return (String) call(type("Language"), "getString", index);
    }

    interface Condition {
        boolean holds() throws Exception;
    }

    boolean waitFor(Condition condition, long ms) throws Exception {
        long end = System.currentTimeMillis() + ms;
        while (System.currentTimeMillis() < end) {
            if (condition.holds()) {
                return true;
            }
            Thread.sleep(20);
        }
        // One last check at the deadline, so a condition that became true during the final sleep
        // still counts.
        return condition.holds();
    }

    int phase() throws Exception {
        return (Integer) field(screen(), "phase");
    }

    String message() throws Exception {
        return (String) field(screen(), "message");
    }

    Object board() throws Exception {
        return field(screen(), "board");
    }

    Object player() throws Exception {
        return field(board(), "player");
    }

    int x() throws Exception {
        return (Integer) call(player(), "getX");
    }

    int y() throws Exception {
        return (Integer) call(player(), "getY");
    }

    int state() throws Exception {
        return (Integer) call(player(), "getState");
    }

    /** The level's actors of one class, in map order. */
    java.util.List<Object> actors(String className) throws Exception {
        java.util.List<Object> found = new java.util.ArrayList<Object>();
        for (Object actor : (Object[]) field(board(), "actors")) {
            if (actor.getClass().getName().equals(className)) {
                found.add(actor);
            }
        }
        return found;
    }

    /** Puts the player at a pixel position and the camera beside it, so that the actors there are awake. */
    void place(int x, int y) throws Exception {
        // Positions are in 1/256 pixel, so pixels are shifted left by 8; x 100 becomes 25600.
        call(player(), "moveTo", x << 8, y << 8);
        call(player(), "setVelocity", 0, 0);
        // The camera goes 70 px left of the player, but never below 0. x 50 gives 0, and x 200
        // gives 130 << 8.
        call(field(board(), "camera"), "setRawX", Math.max(0, x - 70) << 8);
    }

    /** Waits until the player stands on the ground or a ledge. */
    void land() throws Exception {
        if (!waitFor(() -> (Boolean) field(player(), "landed"), 5000)) {
            throw new AssertionError("the player did not land");
        }
    }

    /** Walks into the level's end from just before it. */
    void reachTheEnd() throws Exception {
        int width = (Integer) call(call(player(), "getMap"), "pixelWidth");
        // Start 100 px before the map's right edge at y 141, the ground height used throughout,
        // then walk right into the end.
        place(width - 100, 141);
        land();
        hold(RIGHT, 1000);
    }

    /** In the first level, stops its bird on the ground just ahead of the player and runs into it. */
    Object runIntoTheBird() throws Exception {
        // In map order, the second Platform of the first level is its bird.
        Object bird = actors("Platform").get(1);
        call(bird, "setVelocity", 0, 0);
        call(bird, "moveTo", (x() + 40) << 8, 156 << 8);
        hold(RIGHT, 600);
        return bird;
    }

    /** In level select, moves to level n (0 for the first) and selects it. */
    void choose(int level) throws Exception {
        // Presses right, wrapping if needed, until the selected item carries the level's
        // selectValue.
        while ((Integer) field(field(menu(), "current"), "selectValue") != level) {
            press(RIGHT);
        }
        press(FIRE);
    }

    /** Goes back to the main menu from play (through the pause menu's quit) or from any menu after play. */
    void home() throws Exception {
        // There are at most 20 steps, and it stops once no level is running (phase 0) and the main
        // menu 3 is open.
        for (int i = 0; i < 20 && !(phase() == 0 && currentMenu() == 3); i++) {
            // Phases above 1, such as 2 after a level's end, are waited out first.
            waitFor(() -> phase() <= 1, 10000);
            if (phase() == 1) {
                // In play, the right soft key opens pause menu 5, where left then fire quits.
                press(SOFT_RIGHT);
                waitForMenu(5, 3000);
                keys(LEFT, FIRE);
            } else if (currentMenu() == 11 || currentMenu() == 5) {
                keys(LEFT, FIRE); // back, or quit
            } else if (currentMenu() == 72 || currentMenu() == 45 || currentMenu() == 46) {
                // The first item of these questions answers no.
                press(FIRE); // no
            } else {
                press(SOFT_RIGHT); // on to the next screen
            }
            Thread.sleep(300);
        }
        waitForMenu(3, 3000);
    }

    /**
     * Starts level n (0 for the first) by way of level select, after unlocking it; the first
     * level's intro is skipped.
     */
    void play(int level) throws Exception {
        // Go home first, then set bit n of Score.flags for level n so that level select offers it.
        home();
        set("Score", "flags", getInt("Score", "flags") | 1 << level);
        press(FIRE);
        waitForMenu(11, 3000);
        choose(level);
        if (level == 0) {
            waitForMenu(51, 3000);
            // Only the first level shows intro page 51, which the soft key skips.
            press(SOFT_RIGHT);
        }
        if (!waitFor(() -> phase() == 1, 5000)) {
            throw new AssertionError("level " + (level + 1) + " did not start");
        }
        land();
    }

    void waitForMenu(final int menu, long ms) throws Exception {
        if (!waitFor(() -> currentMenu() == menu, ms)) {
            throw new AssertionError("menu " + menu + " did not open; menu " + currentMenu() + " is open");
        }
        Thread.sleep(200); // a key pressed in the frame that opened the menu is not for it
    }
}
