/**
 * This class represents a sprite that disappears and blinks
 */
public final class BlinkingSprite extends Platform {
    long time;
    int state2 = 0;
    
    long close;
    long end;
        
    public BlinkingSprite(Entity e, TileMap level, int c) {
        super(e, level, c);
        
        this.setDead(true);
        
        findActiveChild();
    }

   
    private final void findActiveChild() {
        time = 0;
        
        notifyListeners(0);
        
        // Blink time
        close = 4000 + RandomUtil.randomRange(0, 4000);
        end = close + RandomUtil.randomRange(1000, 2500);
        
        setSolid(true);
    }

    private final void flickerPhase() {
        state2++;
        state2 %= 2;
        this.notifyListeners(3 + state2);
        
        setSolid(false);
    }
    
    private final void setIdle3() {
        notifyListeners(0);
        
        setSolid(true);
    }    

    private final void cycleFrames() {
        state2++;
        state2 %= 3;
        notifyListeners(state2);
        
        setSolid(true);
    }
    
    public final void update(int deltaTime) {
        super.update(deltaTime);

        time += deltaTime;
        
        if (time > end) {
            findActiveChild();
        } else if (time > (close - 1500) && time < (close - 10)) {
            this.cycleFrames();
        } else if (time > close) {
            this.flickerPhase();
        } else {
            this.setIdle3();
        }
    }
 
    public final void resetListeners() {
    }

    public final void explode() {
        this.findActiveChild();
        super.explode();
    }
    
    public final void bump(Actor sprite) {
        if (sprite.getState() != 0) {
            return;
        }
        
        super.bump(sprite);
        
        Player p2 = (Player)sprite;
        p2.setStateTwo();
    }
    
}
