/** Base game object with physics and sprite handling. */
public class Actor {

    // --- Movement ---
    private int gravity = 115200;
    /**
     * Positions are 24.8 fixed point: raw = pixels << 8, so pixel 10 is raw 2560. Velocities and
     * gravity use the same raw units per second.
     */
    private int fixedX, fixedY;       // current pos (24.8 fixed-point)
    private int spawnX, spawnY;       // initial spawn point
    private int spawnVelocityX, spawnVelocityY;
    private int spawnState;
    private int direction;            // 0=right, 1=left
    private int velocityX, velocityY;
    private int limitX;               // target horizontal speed

    // --- Dimensions ---
    private int width = 60, height = 60;

    // --- Flags ---
    private boolean floating;
    private boolean intangible;            // excluded from overlap tests
    private int state;
    private long stateTime;
    private int hitCount;            // hits taken
    private int threshold;            // hits needed before exploding

    private boolean invulnerable;
    private boolean visible;
    private boolean enabled;

    // --- Parent / listeners ---
    private Actor parent;
    private boolean active;
    protected Entity listener;        // primary renderer
    protected Entity secondaryListener; // renderer used while invulnerable
    protected TileMap map;

    // --- Turn logic ---
    boolean turning = false;
    int savedX, savedY;
    int savedDirection, savedVelocityX, savedVelocityY;
    long frameCount;
    public int jumpSpeed;

    // --- Static shared listener ---
    static Entity defaultListener = new Entity();

    /**
     * This constructor calls setListener after this(), so the listener's size replaces the 60x60
     * default.
     */
    public Actor(Entity listener, TileMap map) {
        this();
        setListener(listener);
        setMap(map);
    }

    /**
     * setSize can be overridden. Player's override runs here, before Player's own constructor
     * body.
     */
    public Actor() {
        setEnabled(true);
        setActive(true);
        setSize(60, 60);
        setListener(null);
        setSecondaryListener(null);
        setParent(null);
        setVelocity(0, 0);
        direction = 0;
        floating = false;
        invulnerable = false;
        intangible = false;
        setVisible(false);
        hitCount = 0;
        setThreshold(1);
        setState(0);
    }

    // --- Enabled ---
    public final void setEnabled(boolean b)  { enabled = b; }
    public final void setActive(boolean b)   { active = b; }
    public final boolean isActive()          { return active; }
    public final void setVisible(boolean b)  { visible = b; }
    public final boolean isVisible()         { return visible; }

    // --- Parent ---
    public final void setParent(Actor s)   { parent = s; }
    public final Actor getParent()         { return parent; }

    // --- Threshold (hits needed before exploding) ---
    public final void setThreshold(int v)    { threshold = v; }

    // --- Intangible: excluded from overlap tests ---
    public final void setIntangible(boolean b)    { intangible = b; }

    // --- Invulnerable ---
    public final void setInvulnerable(boolean b)     { invulnerable = b; }
    public final boolean isInvulnerable()            { return invulnerable; }

    // --- Velocity ---
    public final int getVelocityX()          { return velocityX; }
    public final int getVelocityY()          { return velocityY; }
    public final void setVelocity(int x, int y) { setVelocityX(x); setVelocityY(y); }
    public final void setVelocityX(int vx)   { velocityX = vx; }
    public final void setVelocityY(int vy)   { velocityY = vy; }

    // --- Listener ---
    public final void setListener(Entity e) {
        listener = e;
        if (e != null) setSize(e.getWidth(), e.getHeight());
    }
    public final void setSecondaryListener(Entity e) { secondaryListener = e; }

    /**
     * This sets the drawn size, which is also what the collision probes and bounds use.
     */
    public void setSize(int w, int h) { width = w; height = h; }

    public final TileMap getMap()     { return map; }
    public final void setMap(TileMap m) { map = m; }

    public final void setPosition(int x, int y) { setX(x); setY(y); }
    public final void setLimitX(int lx) { limitX = lx; }
    public final void setFloating(boolean b) { floating = b; }
    public final void startFloating()      { floating = true; }
    public final boolean isFloating()      { return floating; }

    /** Reset to spawn point and idle. */
    public void freeze() {
        moveTo(spawnX, spawnY);
        setState(7);
    }

    /** Restart after freeze, using saved spawn state. */
    public void restart() {
        hitCount = 0;
        setEnabled(true);
        setVelocity(spawnVelocityX, spawnVelocityY);
        setState(spawnState);
    }

    /** Store current position/velocity as spawn point. */
    public final void setSpawnPoint(int x, int y) {
        spawnX = x;
        spawnY = y;
        spawnVelocityX = getVelocityX();
        spawnVelocityY = getVelocityY();
        spawnState = state;
        moveTo(x, y);
    }

    /** Set raw (fixed-point) position. */
    public void moveTo(int x, int y) {
        setRawX(x);
        setRawY(y);
    }

    public final void setRawX(int x)  { fixedX = x; }
    public final void setRawY(int y)  { fixedY = y; }
    public final void setX(int x)     { fixedX = x << 8; }
    public final void setY(int y)     { fixedY = y << 8; }
    public final int getX()           { return fixedX >> 8; }
    public final int getY()           { return fixedY >> 8; }
    public final int getRawX()        { return fixedX; }
    public final int getRawY()        { return fixedY; }
    public final int getDirection()   { return direction; }
    public final void setDirection(int d) { direction = d; }

    /**
     * 92160 raw is 360 px/s², against 450 px/s² (115200) for normal gravity.
     */
    public final void useLowGravity()   { gravity = 92160; }
    public final void useNormalGravity() { gravity = 115200; }

    /** Signed X distance in pixels from this to s. */
    final int distanceXTo(Actor s) { return (getRawX() - s.getRawX()) >> 8; }

    /** Signed Y distance in pixels from this to s. */
    final int distanceYTo(Actor s) { return (getRawY() - s.getRawY()) >> 8; }

    public int getWidth()  { return width; }
    public int getHeight() { return height; }

    protected final boolean isFacingRight() { return direction == 0; }
    protected final boolean isMovingUp()    { return getVelocityY() < 0; }
    protected final int getHeadOffset()     {
        return isFacingRight() ? 3 * getWidth() / 4 : 0;
    }
    protected final int getHalfHeight()     { return getHeight() / 2; }
    protected final int getLeftOffset()     {
        return isFacingRight() ? getWidth() : 0;
    }
    protected final int getBottomInset()    { return getHeight() - 8; }
    protected final int getRightOffset()    {
        return isFacingRight() ? getWidth() / 4 : 3 * getWidth() / 4 - 2;
    }
    protected final int getFootInset()    { return getHeight() - 4; }
    // — Collision probe offsets (no chaining, fully derived) —
    /** Front-of-body X probe: far end when facing right, near end when facing left. */
    protected int getFrontOffset() { return isFacingRight() ? 3 * getWidth() / 4 - 2 : getWidth() / 4; }
    /** Back-of-body Y probe: always at bottom, just above ground. */
    protected int getBackOffset()  { return getHeight() - 4; }
    /** Vertical midpoint probe */
    protected final int getCenterY() { return getHeight() / 2; }
    /** Opposite-end X probe (rear wall) */
    protected final int getRearOffset()    { return isFacingRight() ? getWidth() / 4 : 3 * getWidth() / 4 - 2; }
    /** Forward X probe (front wall look-ahead) */
    protected final int getForwardOffset() { return isFacingRight() ? 3 * getWidth() / 4 - 2 : getWidth() / 4; }
    protected final int getHalfWidth()   { return getWidth() / 2; }

    /** Probe inset from sprite edge (pixels). */
    protected static int getUnitSize() { return 4; }

    protected final int getGroundOffset()   {
        return isMovingUp() ? 0 : getHeight();
    }

    public final int getState()     { return state; }
    /**
     * stateTime resets only on a real change. Setting the same state again keeps the timer
     * running.
     */
    public final void setState(int s) {
        if (state != s) {
            state = s;
            stateTime = 0L;
        }
    }
    public final long getStateTime() { return stateTime; }

    /**
     * Only states 0 and 3 take part in overlaps and count as solid targets.
     */
    public final boolean isStateValid() { return state == 0 || state == 3; }

    public void negateVelocityX() { setVelocityX(-getVelocityX()); }

    /**
     * Stop vertical movement.
     */
    public void stopVertical() { setVelocityY(0); }

    /** Fixed-point scale: a * b / 1000. */
    private static int scaleBy1000(int a, int b) { return a * b / 1000; }

    /**
     * Mark this sprite as turning (smooth speed deceleration).
     */
    public final void startTurning() {
        if (!turning) turning = true;
    }

    /**
     * Decelerate X velocity while turning.
     */
    private void decayVelocityX(int ms) {
        int vx = getVelocityX();
        int decel = scaleBy1000(307200, ms);
        int newVel = vx > 0
            ? Math.max(0, vx - decel)
            : Math.min(0, vx + decel);
        setVelocityX(newVel);
        if (newVel == 0) turning = false;
    }

    /**
     * Advance sprite physics for ms milliseconds.
     */
    public void update(int ms) {
        stateTime += (long)ms;
        switch (state) {
            case 0: walk(ms); break;
            case 1: fall(ms); break;
            case 2: onUpdate(); break;
            case 3:
                // The respawn grace state lasts 4 s, then becomes normal walking and tangible
                // again.
                if (stateTime > 4000L) { setState(0); setIntangible(false); break; }
                walk(ms);
                break;
            case 4: shake(); break;
            case 5:
                // Goes through setIdle, which subclasses override, instead of setState.
                if (stateTime > 2000L) setIdle();
                break;
            case 7: break;
        }
    }

    /** Set state to idle without resetting the state timer. */
    public void setIdle() { state = 0; }

    /** Enter return-jitter state, snapshotting current pos/vel. */
    public final void startShaking() {
        // Shaking starts only from state 0. A repeated hit during a shake keeps the first
        // snapshot.
        if (state == 0) {
            savedX = getRawX();
            savedY = getRawY();
            savedVelocityX = getVelocityX();
            savedVelocityY = getVelocityY();
            savedDirection = getDirection();
            setState(4);
        }
    }

    /** Jitter around the saved position, then restore normal behavior. */
    public final void shake() {
        // After 1 s the snapshot is restored exactly, so the jitter leaves no drift.
        if (stateTime > 1000L) {
            moveTo(savedX, savedY);
            setVelocity(savedVelocityX, savedVelocityY);
            setDirection(savedDirection);
            setState(0);
            return;
        }
        // Subtraction binds tighter than <<, so this is (8 - r) pixels in raw units. For r = 3
        // that is 5 << 8 = 1280.
        int jx = 8 - RandomUtil.randomRange(0, 16) << 8;
        int jy = 8 - RandomUtil.randomRange(0, 16) << 8;
        moveTo(savedX + jx, savedY + jy);
    }

    /** Free-fall physics with gravity, then switch to state 2 after 3 s. */
    public final void fall(int ms) {
        // A Player hangs in place for the first second of a fall.
        if (stateTime < 1000L && (this instanceof Player)) return;
        // After 3 s of falling, state 2 runs onUpdate. For a Player that is the respawn.
        if (stateTime > 3000L) { setState(2); return; }
        int vy = getVelocityY();
        setVelocityY(vy + scaleBy1000(gravity, ms));
        // Position advances with the velocity from before this frame's gravity.
        setRawY(getRawY() + scaleBy1000(vy, ms));
        int vx = getVelocityX();
        setRawX(getRawX() + scaleBy1000(vx, ms));
    }

    /**
     * Walk physics with tile collision.
     */
    public final void walk(int ms) {
        frameCount += 1L;

        if (turning) {
            decayVelocityX(ms);
        } else if (this instanceof Player) {
            int accelStep = 307200;
            // Speed up toward limitX gradually, but clamp to it at once. With vx = 20000 and
            // limitX = 0 the result is 0 immediately, so stopping is instant.
            if (limitX < 0) setVelocityX(Math.max(getVelocityX() - accelStep * ms / 1000, limitX / 1));
            else            setVelocityX(Math.min(getVelocityX() + accelStep * ms / 1000, limitX / 1));
        }

        // Apply gravity unless floating
        if (!isFloating()) setVelocityY(getVelocityY() + scaleBy1000(gravity, ms));

        int nextX, nextY;
        int tw = getMap().getTileWidth(), th = getMap().getTileHeight();

        // Update facing direction
        int vx = getVelocityX();
        // A zero velocity keeps the previous facing.
        if      (vx > 0) direction = 0;
        else if (vx < 0) direction = 1;

        // --- Horizontal collision ---
        int startX = getRawX();
        int dx = scaleBy1000(vx, ms);
        nextX = 0;
        // Non-player sprites test the leading edge one step ahead and reverse without moving if it
        // is solid. The Player skips this test.
        if ((this instanceof Player) || !getMap().collidesAt(getX() + getLeftOffset() + (dx >> 8), getY() + getBottomInset())) {
            int probeX = getX() + getFrontOffset();
            int midProbeY = getY() + getCenterY();
            int footY = getY() + getBackOffset();
            // vx == 0 also takes this branch. The vx > 0 check below keeps a sprite at rest from
            // being reversed.
            if (vx >= 0) {
                int d1 = (getMap().probeRight(probeX, footY));
                int d2 = (getMap().probeRight(probeX, midProbeY));
                // Use the nearer wall of the foot and mid-body probes.
                if (d2 < d1) d1 = d2;
                nextX = Math.min(dx, d1 << 8);
                // A rightward step that is clipped, or one tile from the right map edge, is
                // cancelled and reversed.
                if (vx > 0 && (nextX < dx || probeX > getMap().pixelWidth() - getMap().getTileWidth())) {
                    nextX = 0;
                    negateVelocityX();
                }
            } else {
                int d1 = (getMap().probeLeft(probeX, footY));
                int d2 = (getMap().probeLeft(probeX, midProbeY));
                if (d2 < d1) d1 = d2;
                // -d1 << 8 is (-d1) << 8. Unlike the right-hand branch, the clipped step is still
                // applied before reversing.
                nextX = Math.max(dx, -d1 << 8);
                // Within two tiles of the left edge the sprite turns back.
                boolean atLeftEdge = probeX <= 2 * getMap().getTileWidth();
                if (dx < nextX || atLeftEdge)
                    negateVelocityX();
            }
        } else {
            // wall ahead for non-player sprites: turn around
            negateVelocityX();
        }
        // X never goes below the map origin.
        setRawX(Math.max(0, startX + nextX));

        // A floating TimedActor at rest skips vertical movement
        if (this instanceof TimedActor && isFloating() && getVelocityY() == 0) return;

        int prevVy = getVelocityY();
        nextY = getRawY();
        int candidateDy = scaleBy1000(prevVy, ms);
        // jumpSpeed ends up holding the vertical step actually applied this frame.
        jumpSpeed = 0;

        if (this instanceof TimedActor) {
            setRawY(nextY + candidateDy);
            // TimedActor skips vertical collision and only stops once below the map's bottom edge.
            if (getY() > getMap().pixelHeight()) stopVertical();
            return;
        }

        // --- Vertical collision ---
        int footOffset = getBackOffset() + 2;
        // Non-player sprites bounce by reversing vy when the point one step ahead is solid. That
        // point is at the top when rising and at the bottom when falling.
        if (!(this instanceof Player) && getMap().collidesAt(getX() + 8, getY() + getGroundOffset() + (candidateDy >> 8))) {
            setVelocityY(-getVelocityY());
        } else if (prevVy == 0) {
            // on ground — do nothing
        } else if (prevVy > 0) {
            // Moving down
            int d1 = (getMap().probeDown(getX() + getFrontOffset(), getY() + footOffset));
            int d2 = (getMap().probeDown(getX() + getRightOffset(), getY() + footOffset));
            int minD = Math.min(d1, d2);
            // check for landing on a TimedActor
            int d3 = getMap().findNearestHit(getX() + getFrontOffset(), getY() + footOffset - 2);
            TimedActor ldg = getMap().getHit();
            int d4 = getMap().findNearestHit(getX() + getRightOffset(), getY() + footOffset - 2);
            if (d4 < d3) { d3 = d4; ldg = getMap().getHit(); }
            if (ldg != null && d3 < minD) {
                jumpSpeed = Math.min(candidateDy, d3 << 8);
                if (candidateDy > jumpSpeed) {
                    // The TimedActor is told it carries this actor. For a Player, stopVertical
                    // also sets landed.
                    ldg.setTarget(this);
                    stopVertical();
                }
            } else {
                jumpSpeed = Math.min(candidateDy, minD << 8);
                if (candidateDy > jumpSpeed) stopVertical();
            }
        } else {
            // Moving up — hit ceiling?
            jumpSpeed = candidateDy;
            int headProbeX = getForwardOffset();
            int headProbeY = getY() + getUnitSize();
            // Ceiling probes are taken at both the forward and rear X offsets, 4 px below the top.
            // The nearer hit decides the column that is checked.
            int d1 = (getMap().probeUp(getX() + headProbeX, headProbeY));
            int d2 = (getMap().probeUp(getX() + getRearOffset(), getY() + getUnitSize()));
            if (d2 < d1) { d1 = d2; headProbeX = (getRearOffset()); }
            jumpSpeed = Math.max(candidateDy, -d1 << 8);
            // Check for special tile (breakable block)
            if (candidateDy < jumpSpeed) {
                int tid = getMap().getTileAtPixel(getX() + headProbeX, getY() + (jumpSpeed >> 8));
                // Only tile id 15 stops the rise and wakes StateMovers in that cell. Any other hit
                // lets the full step through.
                if (tid == 15) {
                    wakeNeighbors((getX() + headProbeX) / tw, (getY() + (jumpSpeed >> 8)) / th);
                    stopVertical();
                } else {
                    jumpSpeed = candidateDy;
                }
            } else {
                jumpSpeed = candidateDy;
            }
        }

        setRawY(nextY + jumpSpeed);
        if (this instanceof Player) {
            // Moving down, or being invulnerable, sends collisions down the stomp path.
            handleCollisions(nextY < getRawY() || isInvulnerable());
        }
    }

    /** True unless this is a solid sprite in a valid state. */
    public final boolean isBlocked() {
        return !(isSolidType() && isStateValid());
    }

    /** Returns false for the non-solid sprite types listed below. */
    public final boolean isSolidType() {
        return !(this instanceof Linker
                || this instanceof Bonus
                || this instanceof Marker
                || this instanceof TriggerSprite
                || this instanceof StateMover
                || this instanceof OneShotTrigger
                || this instanceof GuardedMover
                || this instanceof TimedChase
                || this instanceof LockAction);
    }

    /**
     * True if this sprite can be used as a follow/chase target.
     */
    public final boolean isChaseable() {
        return isStateValid()
            && !(this instanceof TimedActor)
            && (this instanceof ChaseAction || this instanceof Platform
                || this instanceof BlinkingSprite || this instanceof InsetPanel
                || this instanceof SpringActor);
    }

    /** True if this sprite is above sp by more than its height (any amount for BlinkingSprite). */
    public final boolean isFarBelow(Actor sp) {
        int dy = distanceYTo(sp);
        // For example, with height 60, this at y 100 and sp at y 200: dy = -100 < -60, so the
        // result is true.
        return dy < (this instanceof BlinkingSprite ? 0 : -getHeight());
    }

    /** True if this sprite overlaps the column starting at columnX with the given width. */
    public final boolean overlapsColumn(int columnX, int columnWidth) {
        int x = getX();
        // Both bounds are strict. With width 60 and column 100 wide at 200, x must be in 141..299.
        return x > columnX - getWidth() && x < columnX + columnWidth;
    }

    /** True if this sprite's map cell is (tx, ty). */
    public final boolean isAtCell(int tx, int ty) {
        // Integer division maps the top-left pixel to its cell. For example, x 95 with 32-px tiles
        // gives cell 2.
        return tx == getX() / getMap().getTileWidth()
            && ty == getY() / getMap().getTileHeight();
    }

    /**
     * Hit StateMover sprites at the given tile coords.
     */
    public final void wakeNeighbors(int tx, int ty) {
        // Only a Player has a child list, so other actors never wake anything.
        if (!(this instanceof Player)) return;
        Actor[] sprites = ((Player)this).children();
        for (int i = 0; i < sprites.length; i++) {
            Actor sp = sprites[i];
            if (sp instanceof StateMover && sp.isAtCell(tx, ty)) sp.hit();
        }
    }

    /**
     * Check collisions with all other solid sprites.
     * @param falling true if this sprite was moving downward
     */
    public final void handleCollisions(boolean falling) {
        Actor[] sprites = ((Player)(this)).children();
        for (int i = 0; i < sprites.length; i++) {
            Actor sp = sprites[i];
            // Non-solid children are skipped entirely.
            if (!sp.isSolidType() || !overlaps(sp)) continue;

            // Contact that is not a stomp, or one where the player is level with or below the
            // sprite, hands off to sp.bump. By default that explodes the player.
            if (!falling || (!isInvulnerable() && getY() >= sp.getY())) {
                sp.bump(this);
            } else {
                // Landing on a TimedActor ends the whole scan, so later children are not checked
                // this frame.
                if (sp instanceof TimedActor) return;
                if (!((sp instanceof ForwardingEntity) || (sp instanceof TimedAction))) {
                    ((Player)this).countStomp();
                }
                sp.explode();
                // The player bounces by reversing its current downward speed.
                setVelocityY(-getVelocityY());
            }
        }
    }

    /** True if point (x,y) is inside this sprite's bounding box. */
    public final boolean containsPoint(int px, int py) {
        int x = getX(), y = getY();
        int w = getWidth(), h = getHeight();
        // Points on the edges are outside.
        return px > x && px < x + w && py > y && py < y + h;
    }

    /** Per-frame hook for state 2. Override in subclasses. */
    public void onUpdate() {}

    /** Register a hit on this sprite. */
    public void hit() {
        // While invulnerable, hits are not even counted.
        if (isInvulnerable()) return;
        hitCount++;

        // A Player counts hits but never explodes or shakes from them.
        if (this instanceof Player) return;
        // With the default threshold of 1, the first hit explodes.
        if (hitCount >= threshold) {
            explode();
        } else {
            Score.addPoints(20);
            startShaking();
        }
    }

    /** Player touched this sprite. */
    public void bump(Actor sp) { sp.explode(); }

    /** Kill action — spawn an effect and bounce. */
    public void explode() {
        if (!(this instanceof Player)) {
            Score.onHit();
            Effect.spawn(this);
        }
        setState(1);
        // Enter the falling state with an upward kick of -25600 raw, which is 100 px/s.
        setVelocityY(-25600);
    }

    /** Left collision boundary x. */
    public int getLeft() { return getX(); }

    /** Top collision boundary y. */
    public int getTop()    { return getY(); }

    /** Width of bounding box. */
    public int getBoundsWidth() { return getWidth(); }

    /**
     * Height of bounding box.
     */
    public int getBoundsHeight() { return getHeight(); }

    /**
     * Generic axis-aligned bounding box overlap test.
     * @param bx, by  top-left world coords of other box
     * @param bw, bh  width/height of other box
     */
    public final boolean overlapsRect(int bx, int by, int bw, int bh) {
        // Edges are half-open, so touching boxes do not overlap. With left 0 and width 10, a box
        // at bx 10 misses.
        if (intangible) return false;
        if (!isStateValid()) return false;
        int left = getLeft(), top = getTop();
        return left < bx + bw && bx < left + getBoundsWidth()
            && top < by + bh  && by < top + getBoundsHeight();
    }

    /** True if either sprite is excluded from overlap tests. */
    public final boolean eitherIntangible(Actor other) {
        return intangible || other.intangible;
    }

    /**
     * True if this sprite overlaps other (AABB + validity checks).
     */
    public final boolean overlaps(Actor other) {
        // Intangibility is ignored when the other sprite is a TimedActor.
        if (eitherIntangible(other) && !(other instanceof TimedActor)) return false;
        if (this == other) return false;
        if (!this.isStateValid()) return false;
        if (!other.isStateValid()) return false;

        int left  = getLeft(),       top  = getTop();
        int oLeft = other.getLeft(), oTop = other.getTop();
        return left  < oLeft + other.getBoundsWidth() && oLeft < left + getBoundsWidth()
            && top   < oTop  + other.getBoundsHeight() && oTop  < top  + getBoundsHeight();
    }

    /** Release both listeners. */
    public final void startListeners() {
        if (listener != null)          listener.onRelease();
        if (secondaryListener != null) secondaryListener.onRelease();
    }

    /** Tick both listeners. */
    public void tickListeners() {
        if (listener != null)          listener.tick();
        if (secondaryListener != null) secondaryListener.tick();
    }

    /** Set frame on both listeners. */
    public final void notifyListeners(int frame) {
        if (listener != null)          listener.setFrame(frame);
        if (secondaryListener != null) secondaryListener.setFrame(frame);
    }

    /**
     * Render sprite to screen.
     * @param g    graphics context
     * @param cam  CameraView target
     * @param ox   screen x origin
     * @param oy   screen y origin
     * @param w    viewport width
     * @param h    viewport height
     */
    public void paint(Object g, CameraView cam, int ox, int oy, int w, int h) {
        if (!enabled) return;

        // The secondary listener replaces the primary one while invulnerable. The shared default
        // draws only when debugDraw is set.
        if (isInvulnerable() && secondaryListener != null) {
            int dx = distanceXTo(cam);
            int dy = distanceYTo(cam);
            secondaryListener.paint(g, this, dx + ox, dy + oy);
        } else if (listener != null) {
            int dx = distanceXTo(cam);
            int dy = distanceYTo(cam);
            listener.paint(g, this, dx + ox, dy + oy);
        } else if (defaultListener != null && Entity.debugDraw) {
            int dx = distanceXTo(cam);
            int dy = distanceYTo(cam);
            defaultListener.paint(g, this, dx + ox, dy + oy);
        }
    }
}
