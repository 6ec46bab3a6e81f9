/**
 * Patrols back and forth across a strip of span tiles centred where moveTo placed it, then after a
 * random delay charges at double speed. The mode field cycles from 0 (patrol) to 1 (charge) to 2
 * (return toward minX) and back to 0, and each mode change restarts timer. A charge starts only
 * when the partner lies in the facing direction. While the actor's state is 0 it may also hop at
 * random after the normal Actor update.
 */
public final class ChaseAction extends Actor
{
    int minX;
    int maxX;
    int span;
    int mode;
    int timer;
    int chaseSpeed;
    int delay;
    Actor partner;
    int extent;
    
    public ChaseAction(final Entity entity, final TileMap tileMap, final int span) {
        this(entity, tileMap, span, null);
    }
    
    private ChaseAction(final Entity entity, final TileMap tileMap, final int span, final Actor partner) {
        super(entity, tileMap);
        this.span = span;
        this.partner = partner;
        this.setMode(0);
    }
    
    public final void moveTo(final int x, final int y) {
        super.moveTo(x, y);
        // extent is the patrol width in fixed point; e.g. span 4 with 16 px tiles gives 16384, so
        // the bounds lie 8192 either side of the placed x. It stays 0 until moveTo runs.
        this.extent = super.map.getTileWidth() * this.span << 8;
        this.minX = this.getRawX() - this.extent / 2;
        this.maxX = this.getRawX() + this.extent / 2;
    }
    
    public final void freeze() {
        this.setMode(0);
        super.freeze();
    }
    
    private void setMode(final int mode) {
        // Each mode change restarts timer. Modes 0 and 1 draw a delay of 4000 plus 500 times
        // randomRange(0, 6), e.g. a draw of 3 gives 5500, while mode 2 keeps the previous delay.
        this.mode = mode;
        this.timer = 0;
        switch (this.mode) {
            case 0: {
                this.delay = 4000 + 500 * RandomUtil.randomRange(0, 6);
                break;
            }
            case 1: {
                this.delay = 4000 + 500 * RandomUtil.randomRange(0, 6);
                break;
            }
        }
    }
    
    private boolean isPartnerAhead() {
        // With no partner the check always passes, and the public constructor supplies none.
        if (this.partner == null) {
            return true;
        }
        final int direction;
        if ((direction = this.getDirection()) == 0) {
            if (this.partner.getX() > this.getX()) {
                return true;
            }
        }
        else if (this.partner.getX() < this.getX()) {
            return true;
        }
        return false;
    }
    
    public final void update(final int delta) {
        this.timer += delta;
        switch (this.getState()) {
            case 0: {
                switch (this.mode) {
                    case 1: {
                        // A charge doubles the patrol speed recorded on entry, in the current
                        // direction of travel.
                        if (this.getVelocityX() > 0) {
                            this.setVelocityX(2 * this.chaseSpeed);
                        }
                        else {
                            this.setVelocityX(-2 * this.chaseSpeed);
                        }
                        if (this.timer > this.delay) {
                            this.setMode(2);
                            // When the charge delay runs out, the actor heads back toward minX at
                            // the patrol speed.
                            this.setVelocityX(this.getRawX() > this.minX ? -this.chaseSpeed : this.chaseSpeed);
                            break;
                        }
                        break;
                    }
                    case 2: {
                        int distance;
                        // Patrol resumes once the actor is within one extent of minX.
                        if (Math.abs(distance = this.getRawX() - this.minX) < this.extent) {
                            this.setMode(0);
                            break;
                        }
                        break;
                    }
                    default: {
                        final int velocityX = this.getVelocityX();
                        final int rawX = this.getRawX();
                        // Patrol moves the actor itself, then reverses when the x from before the
                        // move was past a bound, so it can go one step beyond a bound.
                        this.setRawX(rawX + velocityX * delta / 1000);
                        if (this.getVelocityX() > 0) {
                            if (rawX > this.maxX) {
                                this.setVelocityX(-velocityX);
                            }
                        }
                        else if (rawX < this.minX) {
                            this.setVelocityX(-velocityX);
                        }
                        // A charge needs both the elapsed delay and the partner ahead; otherwise
                        // the patrol continues and timer keeps growing.
                        if (this.timer > this.delay && this.isPartnerAhead()) {
                            this.chaseSpeed = Math.abs(this.getVelocityX());
                            this.setMode(1);
                            break;
                        }
                        break;
                    }
                }
                super.update(delta);
                // After the normal update, an actor standing still vertically and not floating
                // sometimes hops upward; only random draws above 253 trigger it.
                if (this.isStateValid() && !this.isFloating() && this.getVelocityY() == 0 && RandomUtil.randomRange(0, 255) > 253) {
                    this.setVelocityY(-25600);
                    return;
                }
                break;
            }
            default: {
                super.update(delta);
                break;
            }
        }
    }
}
