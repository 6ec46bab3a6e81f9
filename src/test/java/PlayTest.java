/*
 * Plays levels of the running game through one Phone, opened at the main menu once for all tests.
 * Each test starts a level with play, steers the player with key presses and placements, and reads
 * or sets actors' members and Score's statics by name. The game moves on between calls, so
 * outcomes are awaited with waitFor and a time limit. Actors the player must meet are first frozen
 * with hold.
 */
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;

import org.junit.BeforeClass;
import org.junit.Test;

/** The jobs inside a level, played through the real MIDlet. */
public class PlayTest {

    static Phone phone;

    /**
     * Runs once, so every test uses the same started MIDlet.
     */
    @BeforeClass
    public static void start() throws Exception {
        phone = Phone.toMainMenu();
    }

    /** Freezes an actor where it is, so that the player can meet it there. */
    static void hold(Object actor) throws Exception {
        phone.call(actor, "setVelocity", 0, 0);
    }

    /**
     * Returns the first Platform whose getY exceeds 100, which the tests treat as the dog; with
     * none the test fails.
     */
    static Object groundDog() throws Exception {
        for (Object platform : phone.actors("Platform")) {
            if ((Integer) phone.call(platform, "getY") > 100) {
                return platform;
            }
        }
        throw new AssertionError("no dog");
    }

    @Test
    public void leftAndRightRunUpJumps() throws Exception {
        phone.play(0);
        // Running each way for 400 ms must cover more than 20 pixels.
        int x = phone.x();
        phone.hold(Phone.RIGHT, 400);
        assertTrue(phone.x() > x + 20);
        x = phone.x();
        phone.hold(Phone.LEFT, 400);
        assertTrue(phone.x() < x - 20);
        int ground = phone.y();
        phone.press(Phone.UP);
        // Smaller y is higher: the jump must rise over 40 pixels, and land must bring y back to
        // the ground.
        assertTrue(phone.waitFor(() -> phone.y() < ground - 40, 2000));
        phone.land();
        assertEquals(ground, phone.y());
    }

    @Test
    public void fireThrowsGelAndWithNoneLeftOnlyAWeakToss() throws Exception {
        phone.play(0);
        Thread.sleep(2000); // the gel is ready two seconds into the level
        int gel = phone.getInt("Score", "gel");
        phone.press(Phone.FIRE);
        assertTrue(phone.waitFor(() -> phone.getInt("Score", "gel") == gel - 1, 2000));
        // With gel left the throw flies straight, so none is counted as falling.
        assertEquals(0, thrownGelFalling());

        // With gel at 0 the toss is weak, and gel does not go below 0.
        phone.set("Score", "gel", 0);
        Thread.sleep(2000);
        phone.press(Phone.FIRE);
        assertTrue(phone.waitFor(() -> thrownGelFalling() > 0, 2000));
        assertEquals(0, phone.getInt("Score", "gel"));
    }

    /** Gel in flight that was tossed weakly, falling instead of flying straight. */
    static int thrownGelFalling() throws Exception {
        // Counts the entries of GelShot's static pool that have state 2 and non-zero gravity.
        int n = 0;
        for (Object gel : (Object[]) phone.get("GelShot", "pool")) {
            if ((Integer) phone.field(gel, "state") == 2 && (Integer) phone.field(gel, "gravity") != 0) {
                n++;
            }
        }
        return n;
    }

    @Test
    public void heartsRaiseTheCount() throws Exception {
        phone.play(0);
        assertEquals(0, phone.getInt("Score", "levelHearts"));
        phone.hold(Phone.RIGHT, 700); // the first hearts lie just ahead
        assertTrue(phone.waitFor(() -> phone.getInt("Score", "levelHearts") >= 2, 2000));
        assertEquals(17, phone.getInt("Score", "levelHeartCount"));
    }

    @Test
    public void stompingAnEnemyKillsItTouchingOneCostsALife() throws Exception {
        phone.play(0);
        Object dog = groundDog();
        hold(dog);
        int points = phone.getInt("Score", "points");
        // Dropped from y 60 just left of the frozen dog, the player lands on it: the dog goes to
        // state 1, points rise by 100 and no life is lost.
        phone.place((Integer) phone.call(dog, "getX") - 4, 60);
        assertTrue(phone.waitFor(() -> (Integer) phone.call(dog, "getState") == 1, 3000));
        assertEquals(points + 100, phone.getInt("Score", "points"));
        assertEquals(3, phone.getInt("Score", "lives"));
        assertTrue(phone.waitFor(() -> (Integer) phone.call(phone.player(), "getVelocityY") < 0, 1000)); // bounced off

        phone.land();
        // Touching the bird instead costs a life and leaves the bird in state 0.
        Object bird = phone.runIntoTheBird();
        assertTrue(phone.waitFor(() -> phone.state() == 1, 2000));
        assertEquals(2, phone.getInt("Score", "lives"));
        assertEquals(phone.string(48), phone.message());
        assertEquals(0, (int) (Integer) phone.call(bird, "getState"));
    }

    /** Jumps twice under a block: the first hit dents it, the second opens it. */
    static void hitFromBelow(int column, int hits) throws Exception {
        // Column 30 gives x 472 on the ground line y 141; each hit is an UP press, 300 ms in the
        // air, then a landing.
        phone.place(column * 16 - 8, 141);
        phone.land();
        for (int i = 0; i < hits; i++) {
            phone.press(Phone.UP);
            Thread.sleep(300);
            phone.land();
        }
    }

    @Test
    public void blocksHitFromBelowGiveGelPointsOrKarate() throws Exception {
        phone.play(0);
        int gel = phone.getInt("Score", "gel");
        // Two hits at column 30 give one gel; in level 1 one hit on a brick gives 50 points, and
        // two hits at column 32 give karate.
        hitFromBelow(30, 2);
        assertTrue(phone.waitFor(() -> phone.getInt("Score", "gel") == gel + 1, 3000));
        assertEquals(phone.string(51), phone.message());

        phone.play(1);
        int points = phone.getInt("Score", "points");
        hitFromBelow(45, 1); // a brick
        assertTrue(phone.waitFor(() -> phone.getInt("Score", "points") == points + 50, 4000));
        hitFromBelow(32, 2);
        assertTrue(phone.waitFor(() -> (Boolean) phone.call(phone.player(), "isInvulnerable"), 3000));
        assertEquals(phone.string(52), phone.message());
    }

    @Test
    public void theKaratePickupShowsItsSecondsAndWearsOff() throws Exception {
        phone.play(0);
        phone.place(36 * 16 - 40, 141);
        phone.hold(Phone.RIGHT, 500);
        assertTrue(phone.waitFor(() -> (Boolean) phone.call(phone.player(), "isInvulnerable"), 2000));
        assertEquals(phone.string(52), phone.message());
        // Scales getKarateLeft to whole seconds: 256 gives 20000 * 256 / 256000 = 20, and 230
        // gives 17.
        int seconds = 20000 * (Integer) phone.call(phone.player(), "getKarateLeft") / 256000;
        assertTrue(seconds > 15 && seconds <= 20);

        // while it lasts, running into an enemy knocks the enemy out
        Object dog = groundDog();
        // moveTo takes pixels shifted left by 8, so the dog goes 40 pixels ahead of the player at
        // y 158.
        phone.call(dog, "moveTo", (phone.x() + 40) << 8, 158 << 8);
        hold(dog);
        phone.hold(Phone.RIGHT, 600);
        assertTrue(phone.waitFor(() -> (Integer) phone.call(dog, "getState") == 1, 2000));
        assertEquals(3, phone.getInt("Score", "lives"));

        phone.setField(phone.player(), "karateTime", 19500); // half a second before the twenty run out
        // Karate ends once karateTime passes the twenty seconds.
        assertTrue(phone.waitFor(() -> !(Boolean) phone.call(phone.player(), "isInvulnerable"), 2000));
        assertEquals(0, (int) (Integer) phone.call(phone.player(), "getKarateLeft"));
    }

    @Test
    public void poopAndSpeechHurt() throws Exception {
        phone.play(2); // birds dropping poop
        // Ten level hearts to start with let the test see the hearts the hit takes.
        phone.set("Score", "levelHearts", 10);
        Object bird = null;
        for (Object platform : phone.actors("Platform")) {
            if (phone.field(platform, "guards") != null) {
                bird = platform;
                break;
            }
        }
        phone.place((Integer) phone.call(bird, "getX"), 141);
        Object poop = null;
        // Polls up to 100 times at 50 ms, about five seconds, for the bird's guard to hold a
        // dropping.
        for (int i = 0; i < 100 && poop == null; i++) {
            Thread.sleep(50);
            poop = phone.field(bird, "guard");
        }
        assertNotNull(poop);
        final Object dropping = poop;
        assertTrue(phone.waitFor(() -> (Integer) phone.field(dropping, "phase") == 1, 4000));
        // Hurt by the dropping, the player loses hearts and takes damage 4 while state stays 0.
        phone.place((Integer) phone.call(poop, "getX") - 16, 141);
        assertTrue(phone.waitFor(() -> phone.string(46).equals(phone.message()), 3000));
        assertEquals(4, phone.getInt("Score", "damage"));
        assertTrue(phone.getInt("Score", "levelHearts") < 10);
        assertEquals(0, phone.state());
        assertTrue((Boolean) phone.field(phone.player(), "hurt")); // blinks

        phone.play(4); // Suzy: her words fly up from where she stands
        phone.set("Score", "levelHearts", 10);
        Object suzy = phone.actors("InsetPanel").get(0);
        hold(suzy);
        // A bound of 999 takes any word in phase 1, so this waits only until she speaks.
        assertTrue(phone.waitFor(() -> flying(999) != null, 6000));
        phone.place((Integer) phone.call(suzy, "getX") - 80, 141);
        assertTrue(phone.waitFor(() -> flying(146) != null, 6000));
        Object words = flying(146);
        assertNotNull(words);
        phone.place((Integer) phone.call(words, "getX") - 12, (Integer) phone.call(words, "getY") - 20);
        assertTrue(phone.waitFor(() -> phone.string(46).equals(phone.message()), 2000));
        assertTrue(phone.getInt("Score", "damage") >= 4); // each of her words in reach hurts
        assertTrue(phone.getInt("Score", "levelHearts") < 10);
    }

    /** Suzy's words in flight above the given height, if any. */
    static Object flying(int below) throws Exception {
        // Returns the first TimedAction in phase 1 whose getY is less than below, else null.
        for (Object speech : phone.actors("TimedAction")) {
            if ((Integer) phone.field(speech, "phase") == 1 && (Integer) phone.call(speech, "getY") < below) {
                return speech;
            }
        }
        return null;
    }

    @Test
    public void stormCloudsFlashThenZap() throws Exception {
        phone.play(5);
        Object cloud = phone.actors("BlinkingSprite").get(0);
        hold(cloud);
        phone.place((Integer) phone.call(cloud, "getX"), 141);
        java.util.Set<Integer> frames = new java.util.TreeSet<Integer>();
        // Samples the cloud listener's frame every 20 ms, at most 600 times, until state leaves 0.
        for (int i = 0; i < 600 && phone.state() == 0; i++) {
            frames.add((Integer) phone.field(phone.field(cloud, "listener"), "frame"));
            Thread.sleep(20);
        }
        assertEquals(1, phone.state());
        assertEquals(2, phone.getInt("Score", "lives"));
        // The sorted frames print as the failure message.
        assertTrue(frames.toString(), frames.contains(1) || frames.contains(2)); // it flashed first
    }

    @Test
    public void afterALostLifeThePlayerComesBackAtTheLastCheckpoint() throws Exception {
        phone.play(0);
        // x 696 is 40 pixels before column 46 at x 736, where the player must stand again after
        // state 1 and then state 3.
        phone.place(46 * 16 - 40, 141);
        phone.hold(Phone.RIGHT, 500);
        assertTrue(phone.x() > 46 * 16);
        Object dog = groundDog();
        phone.place(62 * 16, 141);
        phone.call(dog, "moveTo", (62 * 16 + 40) << 8, 158 << 8);
        hold(dog);
        phone.hold(Phone.RIGHT, 600);
        assertTrue(phone.waitFor(() -> phone.state() == 1, 2000));
        assertTrue(phone.waitFor(() -> phone.state() == 3, 6000));
        assertEquals(46 * 16, phone.x());
    }

    @Test
    public void aTeleporterMovesThePlayerToItsPair() throws Exception {
        phone.play(0);
        // From x 856 the run reaches the teleporter, whose pair puts the player at column 80, x
        // 1280.
        phone.place(56 * 16 - 40, 141);
        phone.hold(Phone.RIGHT, 500);
        assertTrue(phone.waitFor(() -> phone.state() == 5, 2000));
        assertEquals(phone.string(38), phone.message());
        assertTrue(phone.waitFor(() -> phone.state() == 0, 4000));
        assertEquals(80 * 16, phone.x());
        assertTrue(phone.waitFor(() -> phone.y() == 141, 2000)); // on the ground there
    }

    @Test
    public void anAnimationReleasedPastItsLastFrameHoldsIt() throws Exception {
        Object bird = phone.type("AnimatedSprite").getConstructor(String.class, int.class, int.class)
                .newInstance("/bird_all.png", 33, 18);
        int frames = (Integer) phone.call(phone.field(bird, "sprite"), "getRawFrameCount");
        // Two releases beyond the frame count must stop at the last index, frames - 1.
        for (int i = 0; i < frames + 2; i++) {
            phone.call(bird, "onRelease");
        }
        assertEquals(frames - 1, (int) (Integer) phone.call(bird, "getFrame"));
    }
}
