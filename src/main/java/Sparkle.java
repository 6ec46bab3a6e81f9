/** Rising sparkle particle. */
public final class Sparkle {
    private static SpriteHolder screen;
    static Sparkle[] pool;

    private long expireTime;
    private int x, y;
    private int speed;
    private int state;
    private int frame;

    public Sparkle() { reset(); }

    private void reset() {
        state = 0;
        x = 0;
        y = 0;
    }

    /** Returns system time in milliseconds. */
    private static long now() {
        return System.currentTimeMillis();
    }

    /** Activate this sparkle near the given coordinates. */
    private void spawnAt(int spawnX, int spawnY) {
        state = 1;
        // The position is jittered around the spawn point by a range that starts 6 pixels left and
        // above.
        x = spawnX - 6 + RandomUtil.randomRange(0, 12);
        y = spawnY - 6 + RandomUtil.randomRange(0, 12);
        // The wait uses wall-clock time, not the ms passed to updates, and lasts 100 to 500 ms.
        expireTime = now() + (long)RandomUtil.randomRange(100, 500);
        frame = RandomUtil.randomRange(0, 100);
        frame %= screen.getFrameCount();
        if (screen != null) screen.setFrame(frame);
        speed = RandomUtil.randomRange(6, 8);
    }

    /** Update sparkle animation and movement. */
    private void update() {
        // The frame advances on every update, idle sparkles included, and wraps to the sheet
        // length.
        frame++;
        frame %= screen.getFrameCount();
        long now = now();
        switch (state) {
            case 1:
                // State 1 waits unseen. State 2 rises speed pixels per update call, so the rise
                // rate follows the call rate, and the slot is freed once y passes -16.
                if (now > expireTime) { state = 2; return; }
                break;
            case 2:
                y -= speed;
                if (y < -16) state = 0;
                break;
            case 0:
            default:
                break;
        }
    }

    /** Render the sparkle using camera offsets. */
    private void render(Object g, int ox, int oy) {
        switch (state) {
            case 2:
                if (screen != null) screen.draw(g, x - ox, y - oy, frame);
                break;
        }
    }

    /** Store the sparkle sprite sheet and allocate the pool. */
    public static void init(SpriteHolder holder) {
        screen = holder;
        int n = 27;
        // The pool is fixed at 27, and sparkles are only reused once they return to state 0.
        pool = new Sparkle[n];
        for (int i = 0; i < pool.length; i++)
            pool[i] = new Sparkle();
    }

    /** Activate up to count idle sparkles around (cx, cy). */
    public static void spawnBurst(int cx, int cy, int count) {
        // With fewer idle sparkles than count, only those start. A count of 0 or less never
        // reaches zero here, so every idle sparkle starts.
        for (int i = 0; i < pool.length; i++) {
            Sparkle s = pool[i];
            if (s.state == 0) {
                s.spawnAt(cx, cy);
                count--;
                if (count == 0) return;
            }
        }
    }

    /**
     * Activate three sparkles around (cx, cy).
     */
    public static void spawnDefault(int cx, int cy) {
        spawnBurst(cx, cy, 3);
    }

    /**
     * Updates all pooled sparkles.
     */
    public static void updateAll() {
        for (int i = 0; i < pool.length; i++) {
            Sparkle s = pool[i];
            s.update();
        }
    }

    /**
     * Renders all active sparkles with camera offset.
     */
    public static void renderAll(Object g, int ox, int oy) {
        for (int i = 0; i < pool.length; i++) {
            Sparkle s = pool[i];
            s.render(g, ox, oy);
        }
    }
}
