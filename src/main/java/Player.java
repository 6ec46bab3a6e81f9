public class Player extends Actor
{
    int jumpDelay;
    boolean landed;
    Actor[] frames;
    public int score;
    boolean ended;
    long stateTime;
    public int state2;
    public int timer;
    public int combo;
    private int sequenceTime;
    boolean airborne;
    int bodyW;
    int bodyH;
    int offX;
    int offY;
    long idleTime;
    int hits;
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
    private CameraView listener2;
    private Actor target;
    
    public Player(final Entity entity, final TileMap map) {
        super(entity, map);
        this.jumpDelay = -53760;
        this.frameIndex = 0;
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
        this.state2 = 0;
        this.reset();
        this.resetIdle();
    }
    
    public final void setSize(final int x, final int y) {
        super.setSize(x, y);
        this.offX = this.getWidth() / 4;
        this.offY = this.getHeight() / 4;
        this.bodyW = this.getWidth() - 2 * this.offX;
        this.bodyH = this.getHeight() - this.offY;
    }
    
    public final void resetListeners() {
    }
    
    public final void setChildren(final Actor[] frames) {
        this.frames = frames;
    }
    
    public final Actor[] children() {
        return this.frames;
    }
    
    private void resetIdle() {
        this.airborne = false;
        this.combo = 0;
    }
    
    private void setIdle2() {
        this.airborne = true;
        this.combo = 1;
    }
    
    public final void onBlocked() {
        if (!this.isDead()) {
            JohnnyBravo.showAlert();
            this.setIdle2();
            this.spawnEffect(4);
        }
    }
    
    public final void respawn() {
        this.timer = 1;
        this.setDead(true);
        this.setState(0);
        this.resetIdle();
        this.useSlowTick();
    }
    
    public final void reset() {
        this.timer = 0;
        this.setDead(false);
        this.useNormalTick();
    }
    
    public final int getTimerScale() {
        if (this.isDead()) {
            return 256 * (20000 - this.timer) / 20000;
        }
        return 0;
    }
    
    public final boolean isWarning() {
        int timerScale;
        if ((timerScale = this.getTimerScale()) > 1 && timerScale < 32) {
            return true;
        }
        return false;
    }
    
    public void update(final int delta) {
        super.update(delta);
        if (this.getVelocityY() != 0) {
            this.landed = false;
        }
        this.decayVelocityX(delta);
        this.idleTime += delta;
        if (this.idleTime > 2000L) {
            if (this.hits > 2) {
                JohnnyBravo.showPoints(this.hits * 100);
            }
            this.resetHits();
        }
    }
    
    private void resetHits() {
        this.hits = 0;
        this.resetIdleTime();
    }
    
    private void resetIdleTime() {
        this.idleTime = 0L;
    }
    
    public final void countHit() {
        if (this.getVelocityY() != 0) {
            ++this.hits;
            this.resetIdleTime();
        }
    }
    
    public final void decayVelocityX(final int delta) {
        int abs = 0;
        this.stateTime += delta;
        this.sequenceTime += delta;
        if (this.airborne) {
            this.combo += delta;
            if (this.combo > 7000) {
                this.resetIdle();
            }
        }
        if (this.isDead()) {
            this.timer += delta;
            if (this.timer > 20000) {
                this.reset();
            }
        }
        abs = Math.abs(this.getVelocityX());
        int velocityY = 0;
        velocityY = this.getVelocityY();
        switch (this.state2) {
            case 0: {
                if (velocityY == 0) {
                    if (abs == 0) {
                        this.checkState7();
                        break;
                    }
                    break;
                }
                else {
                    this.setState8();
                    break;
                }
            }
            case 1: {
                this.playSequence(this.seqA, 150);
                break;
            }
            case 2: {
                this.playSequence(this.seqB, 150);
                if (this.getState() == 0) {
                    this.stateTime = 0L;
                    this.state2 = 0;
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
                this.playSequence(this.seqF, min = Math.min(150, 15360000 / (4 * Math.max(1, abs))));
                if (abs == 0) {
                    this.checkState7();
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
                if (this.landed) {
                    this.checkState7();
                    break;
                }
                break;
            }
            case 9: {
                this.playSequence(this.seqH, 150);
                if (this.landed) {
                    this.checkState7();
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
        if (!this.landed && this.state2 != 2 && this.state2 != 8 && this.state2 != 3 && this.state2 != 10) {
            this.setState2(8);
        }
        if (this.stateTime > frameDuration) {
            int frame;
            if ((frame = sequence[this.frameIndex]) >= 0) {
                this.notifyListeners(frame);
                this.stateTime = 0L;
                this.frameIndex = (this.frameIndex + 1) % sequence.length;
                return;
            }
            this.setState2(sequence[this.frameIndex + 1]);
        }
    }
    
    private void setState2(final int state2) {
        if (this.state2 != state2) {
            this.sequenceTime = 0;
        }
        this.frameIndex = 0;
        this.state2 = state2;
        this.stateTime = 99999L;
    }
    
    public final void checkState4() {
        if (this.landed && this.state2 != 4 && this.state2 != 6 && this.state2 != 10 && this.state2 != 3) {
            this.setState2(4);
        }
    }
    
    public final void checkState7() {
        if (this.landed) {
            this.setState2(7);
        }
    }
    
    public final void checkState5() {
        if (this.landed && this.sequenceTime > 333 && this.state2 != 7 && this.state2 != 5 && this.state2 != 3 && this.state2 != 1 && this.state2 != 10) {
            this.setState2(5);
        }
    }
    
    public final void setState8() {
        if (this.state2 != 8 && this.state2 != 3) {
            this.setState2(8);
        }
    }
    
    public final void setStateTen() {
        this.setState2(10);
    }
    
    public final void setStateTwo() {
        this.setState2(2);
    }
    
    public final void setStateOne() {
        this.setState2(1);
    }
    
    public final void updateChildren() {
        for (int i = 0; i < this.frames.length; ++i) {
            this.frames[i].freeze();
        }
        Score.resetCombo();
    }
    
    public final void onUpdate() {
        if (Score.level > 0) {
            final Actor checkpoint;
            if ((checkpoint = Bonus.getBest()) == null) {
                this.moveTo(Math.max(super.map.getTileWidth() * 4 << 8, super.map.findWallX(this.score, -1)), 0);
            }
            else {
                final int lift = 16 - this.getHeight() << 8;
                this.moveTo(checkpoint.getRawX(), checkpoint.getRawY() + lift);
            }
            this.landed = false;
            this.setVelocity(0, 0);
            this.setDirection(0);
            this.setState(3);
            this.setSolid(false);
            this.setState2(8);
            this.updateChildren();
        }
    }
    
    private void spawnEffect(final int effect) {
        Sparkle.spawnBurst(this.getX() + this.getWidth() / 2, this.getY() + this.getHeight() / 2, 1);
        Score.penalize(effect);
    }
    
    public final void explode() {
        if (this.getState() != 3) {
            this.score = this.getRawX();
            Score.downgradeLevel();
            this.setStateTen();
            SoundManager.playEndCue();
            super.explode();
        }
    }
    
    public final void negateVelocityX() {
        this.setVelocityX(0);
    }
    
    public final void stopVertical() {
        if (this.getVelocityY() > 0) {
            this.landed = true;
        }
        this.setVelocityY(0);
    }
    
    public final void markEnded() {
        this.setSolid(true);
        this.ended = true;
    }
    
    public final void jump(final boolean force) {
        if (this.landed || force) {
            this.landed = false;
            if (this.getVelocityX() != 0) {
                this.setVelocityY(this.jumpDelay * 14 / 10);
            }
            else {
                this.setVelocityY(this.jumpDelay * 5 / 4);
            }
            this.setState8();
        }
    }
    
    public final void capture(final Actor holder, final CameraView camera) {
        this.listener2 = camera;
        this.target = holder;
        this.setState(5);
        this.setState2(3);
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
        this.setState2(0);
        this.moveTo(this.target.getRawX(), this.target.getRawY());
        this.setVelocity(0, 0);
        this.listener2.lockOn();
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
