/**
 * Moves a camera actor toward a followed actor on each update, in fixed-point coordinates where a
 * pixel value shifted left by 8 is one pixel. A state code, set by reset, setFacing, lockOn,
 * setTracking, setFollow and snapTo, decides how update finds the goal. States 0, 1, 3 and 4 ease
 * toward the goal, state 2 jumps once to the clamped x at the map bottom, and state 5 pins y to
 * the map bottom at the snapped x. computeX and computeY give the goal, dampX and dampY turn the
 * remaining offset into a speed, and update limits each step so it never passes the goal.
 */
public final class CameraView extends Actor
{
    Actor target;
    int viewW;
    int viewH;
    int camX;
    int camY;
    int camState;
    /**
     * Tile width in fixed point, e.g. 16 px tiles give 4096; dampX and dampY use it both as the
     * offset at which speed stops growing and as the unit of their maximum speed.
     */
    private int shake;
    
    public CameraView(final Actor target, final TileMap tileMap, final int viewW, final int viewH) {
        super(null, tileMap);
        this.viewW = viewW;
        this.viewH = viewH;
        this.target = target;
        this.camState = 0;
        this.shake = tileMap.getTileWidth() << 8;
    }
    
    public final void setTarget(final Actor target) {
        this.target = target;
    }
    
    public final boolean isSettled() {
        // Only the bottom-tracking state 3 and the follow state 4 count as settled.
        if (this.camState != 4 && this.camState != 3) {
            return false;
        }
        return true;
    }
    
    public static boolean isLocked() {
        return false;
    }
    
    public final void setFacing(final int direction) {
        // Acts only in the free state 0 and only when the facing really changes; it stores clamped
        // goal coordinates in camX and camY and moves to state 1, which update still eases like
        // state 0.
        if (direction != this.getDirection() && this.camState == 0) {
            this.setDirection(direction);
            this.camX = this.computeX();
            this.camX = Math.max(0, this.camX);
            // Shift binds looser than subtraction, so this is (map width - view width) << 8, the
            // largest left edge that keeps the view inside the map.
            this.camX = Math.min(super.map.pixelWidth() - this.viewW << 8, this.camX);
            this.camY = this.target.getRawY() - (this.viewH << 8) / 2;
            this.camY = Math.max(0, this.camY);
            this.camY = Math.min(super.map.pixelHeight() - this.viewH << 8, this.camY);
            this.camState = 1;
        }
    }
    
    private int computeX() {
        int x;
        // Facing 0 puts the target's left edge one target width short of the view centre; e.g. a
        // 176 px view and a 16 px target give a 72 px offset instead of 88 px.
        if (this.target.getDirection() == 0) {
            x = this.target.getRawX() - (this.viewW / 2 - this.target.getWidth() << 8);
        }
        else {
            x = this.target.getRawX() - (this.viewW / 2 << 8);
        }
        return x;
    }
    
    private int computeY() {
        final int floor = 0;
        final int maxY = super.map.pixelHeight() - this.viewH << 8;
        int y;
        if (this.camState == 4) {
            // Follow state puts the target's top at the view's bottom edge.
            y = this.target.getRawY() - (this.viewH << 8);
        }
        else if (this.camState == 3) {
            y = maxY;
        }
        else {
            final int followY;
            // The default keeps the target a quarter of the free height below the view top, capped
            // at the map bottom but not floored at 0.
            y = Math.min(followY = this.target.getRawY() - ((this.viewH - this.target.getHeight()) / 4 << 8), maxY);
        }
        return y;
    }
    
    private int dampX(final int offset) {
        final int maxStep = (this.target.getState() == 3) ? (32 * this.shake) : (16 * this.shake);
        // Beyond one tile of offset the speed is at its maximum; inside it the speed falls
        // linearly, e.g. shake 4096, offset 2048 and a target not in state 3 give -32768 per 1000
        // units of delta.
        if (offset >= this.shake) {
            return -maxStep;
        }
        if (offset <= -this.shake) {
            return maxStep;
        }
        return -maxStep * offset / this.shake;
    }
    
    private int dampY(final int offset) {
        // Vertical easing runs at half the horizontal maximum, except when the target is in state
        // 3.
        final int maxStep = (this.target.getState() == 3) ? (32 * this.shake) : (8 * this.shake);
        if (offset >= this.shake) {
            return -maxStep;
        }
        if (offset <= -this.shake) {
            return maxStep;
        }
        return -maxStep * offset / this.shake;
    }
    
    public final void lockOn() {
        this.camState = 2;
    }
    
    public final void snapTo(final int x, final int y) {
        this.moveTo(x, y);
        this.camState = 5;
    }
    
    public final void setTracking() {
        this.camState = 3;
    }
    
    public final void setFollow() {
        this.camState = 4;
    }
    
    public final void reset() {
        this.camState = 0;
    }
    
    public final void update(final int delta) {
        switch (this.camState) {
            case 0:
            case 1:
            case 3:
            case 4: {
                final int max = Math.max(0, this.computeX());
                final int min = Math.min(super.map.pixelWidth() - this.viewW << 8, max);
                final int offsetX = this.getRawX() - min;
                // Example: delta 50 with a speed of -32768 gives a step of -1638, about 6.4 px.
                int stepX = delta * this.dampX(offsetX) / 1000;
                // Never step past the target position.
                if (offsetX < 0) {
                    if (stepX > -offsetX) {
                        stepX = -offsetX;
                    }
                }
                else if (offsetX > 0 && -stepX > offsetX) {
                    stepX = -offsetX;
                }
                this.setRawX(this.getRawX() + stepX);
                final int targetY = this.computeY();
                final int offsetY = this.getRawY() - targetY;
                int stepY = delta * this.dampY(offsetY) / 1000;
                if (offsetY < 0) {
                    if (stepY > -offsetY) {
                        stepY = -offsetY;
                    }
                }
                else if (offsetY > 0 && -stepY > offsetY) {
                    stepY = -offsetY;
                }
                this.setRawY(this.getRawY() + stepY);
                break;
            }
            case 2: {
                final int max = Math.max(0, this.computeX());
                // Lock-on jumps straight to the clamped x at the map bottom, then falls back to
                // free following on the next update.
                this.moveTo(Math.min(super.map.pixelWidth() - this.viewW << 8, max), super.map.pixelHeight() - this.viewH << 8);
                this.camState = 0;
                return;
            }
            case 5: {
                // Snap mode keeps the x given to snapTo and re-pins y to the map bottom on every
                // update.
                final int bottom = super.map.pixelHeight() - this.viewH << 8;
                this.moveTo(this.getRawX(), bottom);
                return;
            }
            default: {
                break;
            }
        }
    }
}
