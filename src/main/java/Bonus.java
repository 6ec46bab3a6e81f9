/** Bonus collectible. */
public final class Bonus extends Actor {
    Actor target;
    int boxWidth, boxHeight;
    boolean collected;
    /**
     * Shared by every Bonus; claimBest keeps the one with the largest raw X until clearBest resets
     * it to null.
     */
    static Bonus best;

    public Bonus(Actor sprite, int w, int h) {
        boxWidth = w;
        boxHeight = h;
        collected = false;
        target = sprite;
    }

    public static void clearBest()  { best = null; }
    public static Bonus getBest()   { return best; }
    public final int getWidth()     { return boxWidth; }
    public final int getHeight()    { return boxHeight; }

    public final void update(int t) {
        if (collected) return;
        // Once collected is set, this returns early, but nothing shown here sets it.
        if (target.getState() == 0 && overlaps(target)) claimBest();
    }

    public final void hit() {}
    public final void bump(Actor sprite) { claimBest(); }

    public final void explode() { claimBest(); }

    /**
     * Extends the box upward: with boxHeight 10 and Y 100, the top is 70 and the height is 40, so
     * the bottom stays at 110.
     */
    public final int getTop() {
        return getY() - 3 * boxHeight;
    }

    public final int getBoundsHeight() {
        return 4 * boxHeight;
    }

    /** Record this as the best (furthest-right) bonus sprite. */
    private void claimBest() {
        // Equal X keeps the earlier claim.
        if (best == null || getRawX() > best.getRawX()) best = this;
    }
}
