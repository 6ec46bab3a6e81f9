public final class TimedChase extends Actor
{
    Actor target;
    int minX;
    int maxX;
    long lastTrigger;
    long elapsed;
    
    public TimedChase(final Actor target, final int minX, final int maxX) {
        this.target = target;
        this.minX = minX;
        this.maxX = maxX;
        this.lastTrigger = 0L;
        this.elapsed = 0L;
    }
    
    public final int getWidth() {
        return this.minX;
    }
    
    public final int getHeight() {
        return this.maxX;
    }
    
    public final void update(final int delta) {
        this.elapsed += delta;
        int abs;
        if (this.elapsed > this.lastTrigger && (abs = Math.abs(this.distanceXTo(this.target))) < 4 * this.minX) {
            WobblingSparkle.spawnAt(this.getX(), this.getY());
            this.schedule(10000L);
        }
    }
    
    private void schedule(final long delay) {
        this.lastTrigger = this.elapsed + delay;
    }
}
