/** Special visual effect — plays a one-shot animation then becomes free again. */
public final class Effect {
    private static SpriteHolder sheet;
    private static int spriteHeight, spriteWidth;
    static Effect[] pool;

    private int state;       // 0=inactive, 1=waiting, 2=moving, 3=fading
    private int x, y;
    private int gravity;
    private int velocityX, velocityY;
    private Actor target;
    private int frame;
    private long elapsed;
    private long duration;

    /**
     * reset leaves target and timing as they are, and start sets them again before the effect
     * runs.
     */
    public Effect() { reset(); }

    private void reset() {
        state = 0;
        x = 0;
        y = 0;
    }

    /**
     * Begin a new effect phase.
     * @param newState  next state
     * @param ms        duration in milliseconds
     */
    private void startPhase(int newState, int ms) {
        state = newState;
        elapsed = 0L;
        duration = (long)ms;
    }

    /**
     * Begin the waiting phase attached to a sprite.
     */
    private void start(Actor sprite, int ms, int gravityVal) {
        target = sprite;
        gravity = gravityVal;
        if (target.getVelocityY() != 0) { }
        startPhase(1, ms * 0);
    }

    /**
     * Center the effect on its target sprite and start moving.
     */
    private void snapToTarget() {
        // Position is stored in 8.8 fixed point, shifted up here and down in render. For example,
        // target x 40, width 32 and sprite width 16 give (40 + 8) << 8 = 12288.
        x = (target.getX() + (target.getWidth() - spriteWidth) / 2) << 8;
        y = (target.getY() + (target.getHeight() - spriteHeight) / 2) << 8;
        if (gravity == 0) { }
        startPhase(2, 500);
    }

    /**
     * Advance effect physics by ms milliseconds.
     */
    private void update(int ms) {
        elapsed += (long)ms;
        // While a sheet exists, the frame goes back to 0 on every update, so draw always receives
        // frame 0.
        if (sheet != null) resetFrame();
        switch (state) {
            case 1:
                // Strict > means a phase ends only once elapsed passes duration. The return makes
                // the new phase start counting on the next update.
                if (elapsed > duration) {
                    snapToTarget();
                    return;
                }
                break;
            case 2:
                // Gravity and velocity are per second, and integer division truncates. Short steps
                // with small values can add nothing, and spawn passes gravity 0.
                velocityY += gravity * ms / 1000;
                y += velocityY * ms / 1000;
                x += velocityX * ms / 1000;
                if (elapsed > duration) {
                    startPhase(3, 100);
                    return;
                }
                break;
            case 3:
                if (elapsed > duration) {
                    state = 0;
                }
                break;
            case 0:
            default:
                break;
        }
    }

    /**
     * Reset animated sprite frame to 0.
     */
    private void resetFrame() {
        frame = 0;
    }

    /**
     * Render the effect animation frame.
     * @param g    graphics context
     * @param ox   camera x offset
     * @param oy   camera y offset
     */
    private void render(Object g, int ox, int oy) {
        // Only the moving and fading phases draw, so a waiting effect stays invisible.
        switch (state) {
            case 2:
            case 3:
                if (sheet != null) {
                    sheet.draw(g, (x >> 8) - ox, (y >> 8) - oy, frame);
                }
                break;
        }
    }

    /**
     * Allocate an effect pool of 9 entries.
     */
    public static void init(SpriteHolder holder, TileMap map) {
        sheet = holder;
        // init must run before spawn, updateAll or renderAll, and holder must be non-null because
        // its size is read at once.
        spriteHeight = sheet.getHeight();
        spriteWidth = sheet.getWidth();
        int n = 9;
        // The pool is fixed at 9. When every slot is busy, spawn does nothing and plays no cue.
        pool = new Effect[n];
        for (int i = 0; i < pool.length; i++)
            pool[i] = new Effect();
    }

    /**
     * Activate a free effect on a sprite and play the cue.
     */
    public static void spawn(Actor sprite) {
        for (int i = 0; i < pool.length; i++) {
            Effect e = pool[i];
            if (e.state == 0) {
                e.start(sprite, 1, 0);
                SoundManager.playStartCue();
                return;
            }
        }
    }

    /**
     * Update all pooled effects for ms milliseconds.
     */
    public static void updateAll(int ms) {
        for (int i = 0; i < pool.length; i++) {
            Effect e = pool[i];
            e.update(ms);
        }
    }

    /**
     * Render all active effects.
     * @param g   graphics context
     * @param ox  camera x offset
     * @param oy  camera y offset
     */
    public static void renderAll(Object g, int ox, int oy) {
        for (int i = 0; i < pool.length; i++) {
            Effect e = pool[i];
            e.render(g, ox, oy);
        }
    }
}
