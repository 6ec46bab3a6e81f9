/**
 * Drives the player actor, adding timed karate invulnerability, a hurt state, stomp combos,
 * respawn and capture on top of Actor's movement. update runs super.update, then animate, which
 * advances the hurt and karate timers and, by the animation code, calls playSequence. playSequence
 * reports each frame through notifyListeners and moves to a new code when it reaches a negative
 * entry. landed is set by stopVertical when a fall stops and is cleared by any vertical speed, and
 * it gates jumps and most animation changes. capture stores a holder and a camera, and setIdle
 * later moves the player to the holder and locks the camera on.
 */
public class Player extends Actor
{
    /**
     * Jump speed in fixed point, -210 px shifted left by 8; negative values move up.
     */
    int jumpVelocity;
    boolean landed;
    Actor[] actors;
    public int deathX;
    boolean ended;
    long frameTime;
    public int animation;
    public int karateTime;
    public int hurtTime;
    private int animationTime;
    boolean hurt;
    int bodyW;
    int bodyH;
    int offX;
    int offY;
    long stompTime;
    int stomps;
    int frameIndex;
    int[] seqA;
    int[] seqB;
    int[] seqC;
    int[] seqD;
    int[] seqE;
    int[] seqF;
    int[] seqG;
    int[] seqH;
    int[] seqI;
    int[] seqJ;
    private CameraView camera;
    private Actor teleportExit;
    
    public Player(final Entity entity, final TileMap map) {
        super(entity, map);
        this.jumpVelocity = -53760;
        this.frameIndex = 0;
        // Frame sequences for playSequence; seqF and seqJ contain no negative entry, so they loop
        // until another animation is set.
        this.seqA = new int[] { 5, 5, 5, 5, -1, 7 };
        this.seqB = new int[] { 7, 6, 7, 7, 6, 7, 6, 7, 6, -1, 2 };
        this.seqC = new int[] { 12, -1, 6 };
        this.seqD = new int[] { 14, -1, 7 };
        this.seqE = new int[] { 4, -1, 3 };
        this.seqF = new int[] { 2, 2, 3, 3, 0, 0, 1, 1 };
        this.seqG = new int[] { 8, -1, 10 };
        this.seqH = new int[] { 13, -1, 9 };
        this.seqI = new int[] { 13, 4, 8, 8, 4, 4, 13, 13, 13, 13, 13, 13, 13, 13, 13, 13, 13, -1, 8 };
        this.seqJ = new int[] { 9, 9, 9, 9, 9, 9, 9, 9, 9, 9, 9, 9, 9, 10, 10, 10, 10, 10, 10, 9, 9, 9, 9, 9, 9, 9, 9, 9, 9, 9, 9, 9, 9, 9, 10, 10, 10, 10, 10, 10, 10, 9, 9, 9, 9, 9, 9, 9, 9, 9, 9, 9, 11, 11, 11, 11, 11, 11, 11, 10, 10, 10, 10, 10, 10, 10 };
        super.map = map;
        this.landed = false;
        this.ended = false;
        this.animation = 0;
        this.endKarate();
        this.endHurt();
    }
    
    public final void setSize(final int x, final int y) {
        super.setSize(x, y);
        // The hit box is inset by a quarter of the width on each side and a quarter of the height
        // from the top; e.g. 32 by 32 gives left offset 8, width 16, top offset 8 and height 24.
        this.offX = this.getWidth() / 4;
        this.offY = this.getHeight() / 4;
        this.bodyW = this.getWidth() - 2 * this.offX;
        this.bodyH = this.getHeight() - this.offY;
    }
    
    public final void tickListeners() {
    }
    
    public final void setChildren(final Actor[] actors) {
        this.actors = actors;
    }
    
    public final Actor[] children() {
        return this.actors;
    }
    
    private void endHurt() {
        this.hurt = false;
        this.hurtTime = 0;
    }
    
    private void startHurt() {
        this.hurt = true;
        this.hurtTime = 1;
    }
    
    public final void onBlocked() {
        // Ignored while invulnerable; otherwise it shows an alert, starts the hurt timer, and
        // spawnEffect(4) bursts sparkles at the centre and applies a penalty of 4.
        if (!this.isInvulnerable()) {
            JohnnyBravo.showAlert();
            this.startHurt();
            this.spawnEffect(4);
        }
    }
    
    public final void startKarate() {
        // karateTime counts up from 1 and animate ends karate once it passes 20000; entering
        // karate also clears any hurt state and switches to low gravity.
        this.karateTime = 1;
        this.setInvulnerable(true);
        this.setState(0);
        this.endHurt();
        this.useLowGravity();
    }
    
    public final void endKarate() {
        this.karateTime = 0;
        this.setInvulnerable(false);
        this.useNormalGravity();
    }
    
    public final int getKarateLeft() {
        if (this.isInvulnerable()) {
            // Scales the remaining karate time to the range 0 to 256, e.g. karateTime 10000 gives
            // 128.
            return 256 * (20000 - this.karateTime) / 20000;
        }
        return 0;
    }
    
    public final boolean isKarateEnding() {
        int karateLeft;
        // True near the end, e.g. karateTime 17600 gives 30, while 17500 gives exactly 32 and is
        // not yet ending.
        if ((karateLeft = this.getKarateLeft()) > 1 && karateLeft < 32) {
            return true;
        }
        return false;
    }
    
    public void update(final int delta) {
        super.update(delta);
        // Any vertical speed after the move means the player is airborne.
        if (this.getVelocityY() != 0) {
            this.landed = false;
        }
        this.animate(delta);
        this.stompTime += delta;
        // After 2000 units of delta with no stomp, a chain of three or more pays 100 per stomp,
        // e.g. 3 stomps give 300, and the chain starts over.
        if (this.stompTime > 2000L) {
            if (this.stomps > 2) {
                JohnnyBravo.showPoints(this.stomps * 100);
            }
            this.resetStomps();
        }
    }
    
    private void resetStomps() {
        this.stomps = 0;
        this.resetStompTime();
    }
    
    private void resetStompTime() {
        this.stompTime = 0L;
    }
    
    public final void countStomp() {
        // Counts only while moving vertically, and each counted stomp restarts the 2000 window so
        // a chain can go on.
        if (this.getVelocityY() != 0) {
            ++this.stomps;
            this.resetStompTime();
        }
    }
    
    public final void animate(final int delta) {
        int abs = 0;
        this.frameTime += delta;
        this.animationTime += delta;
        if (this.hurt) {
            this.hurtTime += delta;
            // Hurt lasts 7000 units of delta and karate 20000, both measured here.
            if (this.hurtTime > 7000) {
                this.endHurt();
            }
        }
        if (this.isInvulnerable()) {
            this.karateTime += delta;
            if (this.karateTime > 20000) {
                this.endKarate();
            }
        }
        abs = Math.abs(this.getVelocityX());
        int velocityY = 0;
        velocityY = this.getVelocityY();
        switch (this.animation) {
            case 0: {
                // Code 0 switches to the jump animation in the air and to idle when standing
                // still; on the ground while moving it leaves the code unchanged.
                if (velocityY == 0) {
                    if (abs == 0) {
                        this.animateIdle();
                        break;
                    }
                    break;
                }
                else {
                    this.animateJump();
                    break;
                }
            }
            case 1: {
                this.playSequence(this.seqA, 150);
                break;
            }
            case 2: {
                this.playSequence(this.seqB, 150);
                // The shock sequence returns to code 0 once the actor's state is back to 0; a
                // frameTime of 0 delays the next frame by a full duration.
                if (this.getState() == 0) {
                    this.frameTime = 0L;
                    this.animation = 0;
                    break;
                }
                break;
            }
            case 3: {
                this.playSequence(this.seqE, 150);
                break;
            }
            case 4: {
                this.playSequence(this.seqC, 150);
                break;
            }
            case 5: {
                this.playSequence(this.seqD, 150);
                break;
            }
            case 6: {
                int min;
                // Run frames shorten as speed grows: 15360000 / (4 * speed), capped at 150, e.g.
                // speed 51200 gives 75; max(1, ...) avoids division by zero when standing.
                this.playSequence(this.seqF, min = Math.min(150, 15360000 / (4 * Math.max(1, abs))));
                if (abs == 0) {
                    this.animateIdle();
                    break;
                }
                break;
            }
            case 7: {
                this.playSequence(this.seqJ, 150);
                break;
            }
            case 8: {
                this.playSequence(this.seqI, 150);
                // The sequences of codes 8 and 9 go idle as soon as landed is set.
                if (this.landed) {
                    this.animateIdle();
                    break;
                }
                break;
            }
            case 9: {
                this.playSequence(this.seqH, 150);
                if (this.landed) {
                    this.animateIdle();
                    break;
                }
                break;
            }
            case 10: {
                this.playSequence(this.seqG, 150);
                break;
            }
        }
    }
    
    // A negative entry ends the sequence; the entry after it is the next state.
    private void playSequence(final int[] sequence, final int frameDuration) {
        // In the air, any sequence other than shock, jump, capture or death is replaced by the
        // jump animation.
        if (!this.landed && this.animation != 2 && this.animation != 8 && this.animation != 3 && this.animation != 10) {
            this.setAnimation(8);
        }
        if (this.frameTime > frameDuration) {
            int frame;
            if ((frame = sequence[this.frameIndex]) >= 0) {
                this.notifyListeners(frame);
                this.frameTime = 0L;
                // The index wraps, so looping sequences restart; no sequence here ends with a
                // negative entry, so index + 1 below stays in range.
                this.frameIndex = (this.frameIndex + 1) % sequence.length;
                return;
            }
            this.setAnimation(sequence[this.frameIndex + 1]);
        }
    }
    
    private void setAnimation(final int animation) {
        if (this.animation != animation) {
            // animationTime restarts only on a real change of code, while frameIndex always
            // restarts.
            this.animationTime = 0;
        }
        this.frameIndex = 0;
        this.animation = animation;
        // A large frameTime makes the first frame of the new sequence play on the next call.
        this.frameTime = 99999L;
    }
    
    public final void animateRunStart() {
        if (this.landed && this.animation != 4 && this.animation != 6 && this.animation != 10 && this.animation != 3) {
            this.setAnimation(4);
        }
    }
    
    public final void animateIdle() {
        if (this.landed) {
            this.setAnimation(7);
        }
    }
    
    public final void animateRunStop() {
        // The stop animation starts only after 333 units in the current animation, and never over
        // idle, stop, capture, throw or death.
        if (this.landed && this.animationTime > 333 && this.animation != 7 && this.animation != 5 && this.animation != 3 && this.animation != 1 && this.animation != 10) {
            this.setAnimation(5);
        }
    }
    
    public final void animateJump() {
        if (this.animation != 8 && this.animation != 3) {
            this.setAnimation(8);
        }
    }
    
    public final void animateDeath() {
        this.setAnimation(10);
    }
    
    public final void animateShock() {
        this.setAnimation(2);
    }
    
    public final void animateThrow() {
        this.setAnimation(1);
    }
    
    public final void resetActors() {
        // setChildren must have been called first; every child is frozen and the score combo is
        // cleared.
        for (int i = 0; i < this.actors.length; ++i) {
            this.actors[i].freeze();
        }
        Score.resetCombo();
    }
    
    public final void onUpdate() {
        if (Score.lives > 0) {
            final Actor checkpoint;
            if ((checkpoint = Bonus.getBest()) == null) {
                // With no checkpoint, x is the larger of four tiles in fixed point and the wall x
                // that findWallX returns from deathX, and y is 0.
                this.moveTo(Math.max(super.map.getTileWidth() * 4 << 8, super.map.findWallX(this.deathX, -1)), 0);
            }
            else {
                // Places the player's bottom 16 px below the checkpoint's y, e.g. height 32 gives
                // a lift of -4096.
                final int lift = 16 - this.getHeight() << 8;
                this.moveTo(checkpoint.getRawX(), checkpoint.getRawY() + lift);
            }
            this.landed = false;
            this.setVelocity(0, 0);
            this.setDirection(0);
            // State 3 also makes explode ignore hits until the state changes.
            this.setState(3);
            this.setIntangible(false);
            this.setAnimation(8);
            this.resetActors();
        }
    }
    
    private void spawnEffect(final int effect) {
        Sparkle.spawnBurst(this.getX() + this.getWidth() / 2, this.getY() + this.getHeight() / 2, 1);
        Score.penalize(effect);
    }
    
    public final void explode() {
        if (this.getState() != 3) {
            // deathX is kept for the wall search on the next respawn.
            this.deathX = this.getRawX();
            Score.loseLife();
            this.animateDeath();
            SoundManager.playEndCue();
            super.explode();
        }
    }
    
    public final void negateVelocityX() {
        this.setVelocityX(0);
    }
    
    public final void stopVertical() {
        // landed is set only when the stop ends a fall.
        if (this.getVelocityY() > 0) {
            this.landed = true;
        }
        this.setVelocityY(0);
    }
    
    public final void markEnded() {
        this.setIntangible(true);
        this.ended = true;
    }
    
    public final void jump(final boolean force) {
        if (this.landed || force) {
            this.landed = false;
            if (this.getVelocityX() != 0) {
                // A running jump uses 1.4 times jumpVelocity (-75264) and a standing jump 1.25
                // times (-67200).
                this.setVelocityY(this.jumpVelocity * 14 / 10);
            }
            else {
                this.setVelocityY(this.jumpVelocity * 5 / 4);
            }
            this.animateJump();
        }
    }
    
    public final void capture(final Actor holder, final CameraView camera) {
        this.camera = camera;
        // setIdle uses the camera and teleportExit saved here, so it needs capture to have run
        // first.
        this.teleportExit = holder;
        this.setState(5);
        this.setAnimation(3);
        SoundManager.playLevelCue();
        JohnnyBravo.showTip();
    }
    
    public final boolean isFalling() {
        if (this.getState() == 5) {
            return true;
        }
        return false;
    }
    
    public final void setIdle() {
        super.setIdle();
        this.setAnimation(0);
        this.moveTo(this.teleportExit.getRawX(), this.teleportExit.getRawY());
        this.setVelocity(0, 0);
        this.camera.lockOn();
    }
    
    public final int getLeft() {
        return this.getX() + this.offX;
    }
    
    public final int getTop() {
        return this.getY() + this.offY;
    }
    
    public final int getBoundsWidth() {
        return this.bodyW;
    }
    
    public final int getBoundsHeight() {
        return this.bodyH;
    }
    
    public final void paint(final Object graphics, final CameraView cameraView, final int offsetX, final int offsetY, final int viewWidth, final int viewHeight) {
        if (super.listener != null) {
            final int distanceXTo = super.distanceXTo(cameraView);
            final int distanceYTo = super.distanceYTo(cameraView);
            final int layerStep = this.getHeight() / 16;
            if (this.getState() == 5) {
                // While captured, five copies are stacked upward by a sixteenth of the height
                // each, and all rise by a quarter of the view height per 2000 units of state time,
                // e.g. view 208 and state time 1000 give 26 px.
                final int sink = viewHeight / 4 * (int)this.getStateTime() / 2000;
                for (int i = 0; i < 5; ++i) {
                    super.listener.paint(graphics, this, distanceXTo + offsetX, distanceYTo + offsetY - i * layerStep - sink);
                }
                return;
            }
            super.listener.paint(graphics, this, distanceXTo + offsetX, distanceYTo + offsetY);
        }
    }
}
