/**
 * This class represents a sprite that disappears and blinks
 */
public final class BlinkingSprite extends Platform {
    long time;
    int blinkFrame = 0;
    
    /**
     * Time since the cycle began, in ms, at which the solid flicker phase starts; cycleEnd is when
     * the cycle restarts. Both are drawn in startCycle.
     */
    long zapTime;
    long cycleEnd;
        
    public BlinkingSprite(Entity e, TileMap level, int c) {
        super(e, level, c);
        
        this.setInvulnerable(true);
        
        startCycle();
    }

   
    /**
     * Resets the cycle clock to zero, shows frame 0 and draws new random phase times, so cycleEnd
     * always comes after zapTime.
     */
    private final void startCycle() {
        time = 0;
        
        notifyListeners(0);
        
        // Blink time
        zapTime = 4000 + RandomUtil.randomRange(0, 4000);
        cycleEnd = zapTime + RandomUtil.randomRange(1000, 2500);
        
        setIntangible(true);
    }

    /**
     * Alternates frames 3 and 4 on each update, and is the only phase in the cycle in which the
     * platform is solid.
     */
    private final void flickerPhase() {
        blinkFrame++;
        blinkFrame %= 2;
        this.notifyListeners(3 + blinkFrame);
        
        setIntangible(false);
    }
    
    private final void rest() {
        notifyListeners(0);
        
        setIntangible(true);
    }    

    private final void cycleFrames() {
        blinkFrame++;
        blinkFrame %= 3;
        notifyListeners(blinkFrame);
        
        setIntangible(true);
    }
    
    public final void update(int deltaTime) {
        super.update(deltaTime);

        time += deltaTime;
        
        // Branch order matters. With zapTime 5000 and cycleEnd 6500, times 3501 to 4989 cycle
        // frames 0 to 2, and 5001 to 6500 flicker. Past 6500 the cycle restarts, and 4990 to 5000
        // rests.
        if (time > cycleEnd) {
            startCycle();
        } else if (time > (zapTime - 1500) && time < (zapTime - 10)) {
            this.cycleFrames();
        } else if (time > zapTime) {
            this.flickerPhase();
        } else {
            this.rest();
        }
    }
 
    public final void tickListeners() {
    }

    /**
     * Restarts the cycle before the parent explode runs.
     */
    public final void explode() {
        this.startCycle();
        super.explode();
    }
    
    /**
     * Only actors in state 0 are handled: the platform bump runs, then the actor, cast to Player,
     * plays its shock animation.
     */
    public final void bump(Actor sprite) {
        if (sprite.getState() != 0) {
            return;
        }
        
        super.bump(sprite);
        
        Player p2 = (Player)sprite;
        p2.animateShock();
    }
    
}
