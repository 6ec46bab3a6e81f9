/**
 * A platform that carries a target actor. Each update shifts the target's raw x by velocity times
 * elapsed ms / 1000, and drops the target once it no longer stands on top. Carrying time builds up
 * in distance, and past maxDistance (999000 by default) the platform stops floating and moving and
 * turns intangible. onUpdate freezes it after 2000 ms in its current state.
 */
public final class TimedActor
        extends Platform {

    Actor target;
    int distance;
    int maxDistance;

    public TimedActor(Entity entity, TileMap map, int i) {
        this(entity, map, 999000, i);
    }

    public TimedActor(Entity entity, TileMap map, int limit, int i) {
        super(entity, map, i);
        maxDistance = limit;
    }

    public final void restart() {
        super.restart();
        setFloating(true);
        distance = 0;
        setIntangible(false);
    }

    public final void onUpdate() {
        if (getStateTime() > 2000L) {
            freeze();
        }
    }

    public final void update(int i) {
        super.update(i);
        if (target != null) {
            target.setRawX(target.getRawX() + ((i * getVelocityX()) / 1000));
            distance += i;
            // distance sums elapsed ms, not pixels.
            if (distance > maxDistance) {
                setFloating(false);
                setVelocityX(0);
                setIntangible(true);
                target = null;
                return;
            }
            int d = findDistance(target.getX() + target.getWidth() / 2, target.getY());
            // d is the gap from the target's top to the platform's top, or 9999 when the target's
            // centre is off the platform or below its top. A 16 px target with its top at 84 over
            // a platform at 100 gives 0 and stays; with its top at 80 it gives 4 and is dropped.
            if (d - target.getHeight() > 2) {
                target = null;
                return;
            }
        }
        return;
    }

    protected final int getFrontOffset() {
        if (isFacingRight()) {
            return getWidth();
        }
        return 0;
    }

    protected final int getBackOffset() {
        return getHeight() / 2;
    }

    public final void hit() {
        return;
    }

    public final void explode() {
        return;
    }

    public final void bump(Actor other) {
        return;
    }

    public final void setTarget(Actor mapEntity) {
        target = mapEntity;
    }

    public final int findDistance(int i, int j) {
        int k = getX();
        if (i > k && i < (k + getWidth())) {
            int l;
            if ((l = getY() - j) < 0) {
                return 9999;
            } else {
                return l;
            }
        } else {
            return 9999;
        }
    }

    public final void stopVertical() {
        if (!isFloating()) {
            setState(2);
            setEnabled(false);
            return;
        } else {
            // A floating platform bounces by reversing its vertical speed; otherwise it enters
            // state 2 and is disabled.
            setVelocityY(-getVelocityY());
            return;
        }
    }
}
