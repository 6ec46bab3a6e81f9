/**
 * Sprite with inset collision bounds. When it has Guard children it hands
 * itself to a free one; otherwise it occasionally hops at random.
 */
public class Platform extends Actor {
    Guard[] guards;
    Guard guard;
    int boundsWidth;
    int boundsHeight;
    int offsetX;
    int offsetY;

    /** Constructor with children pool. */
    public Platform(Entity listener, TileMap map, int index, Guard[] guards) {
        super(listener, map);
        this.guards = guards;
        guard = null;
    }

    /** Resize sprite and recompute collision insets from scaled dimensions. */
    public final void setSize(int w, int h) {
        super.setSize(w, h);
        // One quarter is inset on each side horizontally, but only from the top vertically. For
        // example, 32x32 gives offsets 8 and 8, bounds width 16 and height 24.
        offsetX = getWidth() / 4;
        offsetY = getHeight() / 4;
        boundsWidth = getWidth() - 2 * offsetX;
        boundsHeight = getHeight() - offsetY;
    }

    /** Constructor with no children. */
    public Platform(Entity listener, TileMap map, int index) {
        this(listener, map, index, null);
    }

    /**
     * Find an idle Guard child.
     */
    private Guard findFreeGuard() {
        if (guards != null) {
            for (int i = 0; i < guards.length; i++) {
                // Every entry of guards must be non-null.
                if (guards[i].isDone()) return guards[i];
            }
            return null;
        }
        return null;
    }

    public void onUpdate() {
        if (isVisible()) freeze();
    }

    public void update(int ms) {
        super.update(ms);
        if (guards != null && isStateValid()) {
            // A platform holds at most one guard, and this code never clears it once it is set.
            if (guard == null) {
                guard = findFreeGuard();
                if (guard != null) guard.setCarrier(this);
            }
        } else if (isStateValid() && !isFloating() && getVelocityY() == 0) {
            // The hop only happens at rest and not floating, and only when the roll exceeds 253.
            if (RandomUtil.randomRange(0, 255) > 253) setVelocityY(-25600);
        }
    }

    public final int getLeft()        { return getX() + offsetX; }
    public final int getTop()        { return getY() + offsetY; }
    public final int getBoundsWidth()  { return boundsWidth; }
    public final int getBoundsHeight() { return boundsHeight; }
}
