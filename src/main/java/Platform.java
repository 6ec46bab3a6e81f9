/**
 * Sprite with inset collision bounds. When it has Guard children it hands
 * itself to a free one; otherwise it occasionally hops at random.
 */
public class Platform extends Actor {
    Guard[] children;
    Guard activeChild;
    int boundsWidth;
    int boundsHeight;
    int offsetX;
    int offsetY;

    /** Constructor with children pool. */
    public Platform(Entity listener, TileMap map, int fireRestingY, Guard[] children) {
        super(listener, map);
        this.children = children;
        activeChild = null;
    }

    /** Resize sprite and recompute collision insets from scaled dimensions. */
    public final void setSize(int w, int h) {
        super.setSize(w, h);
        offsetX = getWidth() / 4;
        offsetY = getHeight() / 4;
        boundsWidth = getWidth() - 2 * offsetX;
        boundsHeight = getHeight() - offsetY;
    }

    /** Constructor with no children. */
    public Platform(Entity listener, TileMap map, int fireRestingY) {
        this(listener, map, fireRestingY, null);
    }

    /**
     * Find an idle Guard child.
     */
    private Guard findActiveChild() {
        if (children != null) {
            for (int i = 0; i < children.length; i++) {
                if (children[i].isDone()) return children[i];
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
        if (children != null && isStateValid()) {
            if (activeChild == null) {
                activeChild = findActiveChild();
                if (activeChild != null) activeChild.setCarrier(this);
            }
        } else if (isStateValid() && !isFloating() && getVelocityY() == 0) {
            if (RandomUtil.randomRange(0, 255) > 253) setVelocityY(-25600);
        }
    }

    public final int getLeft()        { return getX() + offsetX; }
    public final int getTop()        { return getY() + offsetY; }
    public final int getBoundsWidth()  { return boundsWidth; }
    public final int getBoundsHeight() { return boundsHeight; }
}
