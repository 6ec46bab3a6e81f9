/**
 * This sprite follows a master sprite with a 'spring' type of movement
 */
public final class SpringFollower extends Actor {

    // Spring position data
    int targetX;
    int targetY;
    int offsetX;
    int offsetY;
    
    // Animated Sprite the SpringFollower is following
    Actor target;
    
    // Default spring stiffness
    int stiffness = 4*1024; 
    /**
     * The Y axis uses damping as its spring constant, applied through /256. X accelerates at 16
     * times its displacement (4096/256), but Y at only 1 times its displacement.
     */
    int damping = 1*256;

    /**
     * Counts update calls since the last moveTo, which resets it.
     */
    int ticks;
    int accelX = 0;
    int accelY = 0;
           
    /**
     * Stores the offset and the actor to follow. The spring anchor is set only by moveTo and by
     * each update in state 0.
     */
    public SpringFollower(Entity animation, TileMap level, int fromContainer, int offsetX, int offsetY, Actor target) {
        super(animation, level);

        this.offsetX = offsetX;
        this.offsetY = offsetY;
        
        this.target = target;

        this.accelX = 0;
        this.accelY = 0;
    }
   
    public SpringFollower() {
        super();
    }
    
    /**
     * Places the anchor at the new position plus the offset, so the first update pulls toward that
     * point until the anchor is taken from the target.
     */
    public final void moveTo(int x, int y) {
        ticks = 0;
        super.moveTo(x, y);
        
        // Spring anchor starts at the current position plus the offset
        targetX = this.getRawX() + this.offsetX;
        targetY = this.getRawY() + this.offsetY;
    }
    
    public final void update(int deltaTime) {
    	ticks++;
    	
        // In state 0 the position first moves by the old velocity, then the velocity changes from
        // the new displacement. Other states defer to Actor.update.
        switch (getState()) {
            case 0: {
            
                // SpringFollower X movement                
                int velx = this.getVelocityX();
                this.setRawX(this.getRawX() + (velx * deltaTime / 1000));
                
                int ddx = this.getRawX();
                int dddx = ddx - this.targetX;

                // For example, 10 units right of the anchor gives accelX = -10 * 4096 / 256 =
                // -160. Over 50 ms velx then changes by -160 * 50 / 1000 = -8, since integer
                // division truncates.
                accelX = -dddx * stiffness / 256;
                
                velx += (accelX * deltaTime / 1000);
                
                int max = 256 * 1024;
                // Speed is clamped to 262144 only when moving toward the anchor; moving away from
                // it is not limited.
                if (dddx > 0) {
                    velx = Math.max(velx, -max);
                } else {
                    velx = Math.min(velx, max);
                }
                
                this.setVelocityX(velx);
                
                // Zero velocity counts as direction 1.
                if (velx > 0) {
                    this.setDirection(0);
                } else {
                    this.setDirection(1);
                }
                
                // SpringFollower Y movement
                int vely = this.getVelocityY();
                this.setRawY(this.getRawY() + (vely * deltaTime / 1000));
                
                int ddy = this.getRawY();
                int dddy = ddy - this.targetY;
                
                accelY = -dddy * damping / 256;
                
                vely += (accelY * deltaTime / 1000);
                
                if (dddy > 0) {
                    vely = Math.max(vely, -max);
                } else {
                    vely = Math.min(vely, max);
                }
                
                this.setVelocityY(vely);
                
                // Update target
                this.targetX = target.getRawX() + this.offsetX;
                this.targetY = target.getRawY() + this.offsetY;                
            }
            break;
            default:
                super.update(deltaTime);
            break;
            
        }
    }

}
