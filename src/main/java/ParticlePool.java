/**
 * Keeps ten emitters that share one free list of 100 particles. spawn claims the first idle
 * emitter, which takes up to ten particles for a randomised burst, and updateAll and drawAll walk
 * every active emitter's list. Particles link through prev and next: an emitter's activeHead is
 * its newest particle with prev leading to older ones, and the free list is a stack linked by
 * prev. unlink is the only way a particle returns to the free list, and an emitter turns inactive
 * once its list is empty, so it can be claimed again.
 */
public final class ParticlePool
{
    static ParticlePool[] pool;
    /**
     * Stack of idle particles linked through prev, shared by every emitter.
     */
    private static Particle freeList;
    /**
     * Newest active particle; prev leads toward older particles and next toward newer ones.
     */
    private Particle activeHead;
    private boolean active;
    private int originX;
    private int originY;
    private int maxSpeed;
    private int angle;
    private int maxLife;
    public int gravity;
    public int floorY;
    
    static {
        ParticlePool.pool = new ParticlePool[10];
        for (int i = 0; i < 10; ++i) {
            ParticlePool.pool[i] = new ParticlePool();
        }
        prefill();
    }
    
    // Fills the shared free list with particles that every pool draws from.
    private static void prefill() {
        for (int i = 0; i < 100; ++i) {
            final Particle particle = new Particle();
            // A fresh particle has no links and is no emitter's head, so unlink just pushes it;
            // the pool array must already be filled when this runs.
            ParticlePool.pool[0].unlink(particle);
        }
    }
    
    public static void updateAll(final int delta) {
        for (int i = 0; i < ParticlePool.pool.length; ++i) {
            final ParticlePool emitter;
            if ((emitter = ParticlePool.pool[i]).active) {
                emitter.tickActive(delta);
            }
        }
    }
    
    public static void drawAll(final Object graphics, final int offsetX, final int offsetY) {
        for (int i = 0; i < ParticlePool.pool.length; ++i) {
            final ParticlePool emitter;
            if ((emitter = ParticlePool.pool[i]).active) {
                emitter.paintActive(graphics, offsetX, offsetY);
            }
        }
    }
    
    public static void releaseAll() {
        for (int i = 0; i < ParticlePool.pool.length; ++i) {
            ParticlePool.pool[i].releaseActive();
        }
    }
    
    public static void spawn(final int originX, final int originY, final int gravity, final int maxSpeed, final int angle, final int maxLife, final int floorY) {
        final ParticlePool emitter;
        // When all ten emitters are active, the request is dropped.
        if ((emitter = findFree()) != null) {
            emitter.originX = originX;
            emitter.originY = originY;
            emitter.maxSpeed = maxSpeed;
            emitter.gravity = gravity;
            emitter.maxLife = maxLife;
            emitter.angle = angle;
            emitter.emitBurst();
            emitter.floorY = floorY;
        }
    }
    
    private static ParticlePool findFree() {
        for (int i = 0; i < ParticlePool.pool.length; ++i) {
            if (!ParticlePool.pool[i].active) {
                return ParticlePool.pool[i];
            }
        }
        return null;
    }
    
    private ParticlePool() {
        this.activeHead = null;
        this.active = false;
    }
    
    private void releaseActive() {
        this.active = false;
        Particle following;
        for (Particle particle = this.activeHead; particle != null; particle = following) {
            // prev is read before unlink, which overwrites it with the free-list link; reading it
            // afterwards would walk into the free list.
            following = particle.prev;
            this.unlink(particle);
        }
    }
    
    public final void release(final Particle particle) {
        this.unlink(particle);
        // Clearing active once the list is empty makes the emitter available to spawn again.
        if (this.activeHead == null) {
            this.active = false;
        }
    }
    
    // Removes the particle from this pool's active list and pushes it onto the shared free list.
    private void unlink(final Particle particle) {
        if (particle.next != null) {
            particle.next.prev = particle.prev;
        }
        if (particle.prev != null) {
            particle.prev.next = particle.next;
        }
        if (particle == this.activeHead) {
            // Removing the head promotes the next older particle.
            this.activeHead = this.activeHead.prev;
        }
        particle.prev = ParticlePool.freeList;
        particle.next = null;
        ParticlePool.freeList = particle;
    }
    
    private Particle acquire() {
        final Particle particle;
        // Returns null when the free list is empty, so a burst can hold fewer than ten particles.
        if ((particle = popFree()) != null) {
            if (this.activeHead != null) {
                this.activeHead.next = particle;
            }
            particle.prev = this.activeHead;
            particle.next = null;
            this.activeHead = particle;
        }
        return particle;
    }
    
    private static Particle popFree() {
        final Particle particle = ParticlePool.freeList;
        if (ParticlePool.freeList != null) {
            ParticlePool.freeList = particle.prev;
            if (ParticlePool.freeList != null) {
                ParticlePool.freeList.next = null;
            }
        }
        if (particle != null) {
            particle.next = null;
            particle.prev = null;
        }
        return particle;
    }
    
    private void emitBurst() {
        for (int i = 0; i < 10; ++i) {
            final Particle particle;
            if ((particle = this.acquire()) != null) {
                // Speed lies between half of maxSpeed and maxSpeed.
                final int speed = RandomUtil.randomRange(this.maxSpeed / 2, this.maxSpeed);
                final int baseAngle;
                int angle;
                // An angle above 255 asks for a random direction from 0 to 255; otherwise the base
                // angle is negated and jittered by up to 10 either way.
                if ((baseAngle = this.angle) > 255) {
                    angle = RandomUtil.randomRange(0, 255);
                }
                else {
                    int sign = 1;
                    if (RandomUtil.randomRange(0, 255) > 128) {
                        sign = -1;
                    }
                    angle = -baseAngle + sign * RandomUtil.randomRange(0, 10);
                }
                // Life scales maxLife by a draw out of 256, e.g. maxLife 1000 and a draw of 128
                // give 500.
                final int life = this.maxLife * RandomUtil.randomRange(0, 256) / 256;
                particle.spawn(this, this.originX, this.originY, speed, angle, life);
            }
        }
        this.active = true;
    }
    
    private void tickActive(final int delta) {
        Particle following;
        for (Particle particle = this.activeHead; particle != null; particle = following) {
            // Read before update so the walk continues if the particle is unlinked during its own
            // update.
            following = particle.prev;
            particle.update(delta);
        }
        if (this.activeHead == null) {
            this.active = false;
        }
    }
    
    private void paintActive(final Object graphics, final int offsetX, final int offsetY) {
        Particle following;
        for (Particle particle = this.activeHead; particle != null; particle = following) {
            following = particle.prev;
            particle.draw(graphics, offsetX, offsetY);
        }
    }
}
