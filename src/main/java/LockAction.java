/**
 * Fires once when the target player overlaps it, marking that player ended, and done stops any
 * repeat.
 */
public final class LockAction extends Actor
{
    Player target;
    boolean done;
    
    public LockAction(final Entity entity, final TileMap tileMap, final Player target) {
        super(entity, tileMap);
        this.target = target;
        this.done = false;
        // Places the actor flush with the map's right edge, standing on the ground height that
        // probeFromBottom reports there.
        final int left = tileMap.pixelWidth() - this.getWidth();
        this.setPosition(left, tileMap.pixelHeight() - tileMap.probeFromBottom(left) - this.getHeight());
    }
    
    public LockAction(final Entity entity, final TileMap tileMap, final Player target, final boolean placed) {
        // This constructor leaves the position for the caller to set.
        super(entity, tileMap);
        this.target = target;
        this.done = false;
    }
    
    /**
     * Empty, so a freeze leaves the trigger armed.
     */
    public final void freeze() {
    }
    
    public final void update(final int delta) {
        if (!this.done && this.overlaps(this.target)) {
            this.explode();
        }
    }
    
    public final void explode() {
        this.done = true;
        this.target.markEnded();
    }
    
    public final void paint(final Object graphics, final CameraView cameraView, final int offsetX, final int offsetY, final int viewWidth, final int viewHeight) {
        super.paint(graphics, cameraView, offsetX, offsetY, viewWidth, viewHeight);
    }
}
