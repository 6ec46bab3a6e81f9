/**
 * Spawns a sparkle at its own position when the target comes within four box widths horizontally.
 * After each spawn it waits 10000 units of delta before it can fire again.
 */
public final class TimedChase extends Actor
{
    Actor target;
    int boxWidth;
    int boxHeight;
    long lastTrigger;
    long elapsed;
    
    public TimedChase(final Actor target, final int width, final int height) {
        this.target = target;
        this.boxWidth = width;
        this.boxHeight = height;
        this.lastTrigger = 0L;
        this.elapsed = 0L;
    }
    
    public final int getWidth() {
        return this.boxWidth;
    }
    
    public final int getHeight() {
        return this.boxHeight;
    }
    
    public final void update(final int delta) {
        this.elapsed += delta;
        int abs;
        // lastTrigger starts at 0, so the first approach fires as soon as elapsed is positive.
        if (this.elapsed > this.lastTrigger && (abs = Math.abs(this.distanceXTo(this.target))) < 4 * this.boxWidth) {
            WobblingSparkle.spawnAt(this.getX(), this.getY());
            this.schedule(10000L);
        }
    }
    
    private void schedule(final long delay) {
        this.lastTrigger = this.elapsed + delay;
    }
}
