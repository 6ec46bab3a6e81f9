public final class GuardedMover
        extends Actor {

    boolean disabled;
    Actor linked;

    public GuardedMover(Entity a, TileMap map, int i, Actor newCho) {
        super(a, map);
        linked = newCho;
        disabled = false;

    }

    public final void update(int i) {
        if (!disabled && overlaps(linked)) {
            explode();
        }
    }

    public final void freeze() {
        disabled = false;
        super.freeze();
    }

    public final void explode() {
        disabled = true;
        JohnnyBravo.showLevelUp();
        Score.addGel();
        SoundManager.playIntro();
    }


    public final void paint(Object g, CameraView cam, int wOffset, int hOffset, int screenWidth, int screenHeight) {
        if (!disabled) {
            super.paint(g, cam, wOffset, hOffset, screenWidth, screenHeight);
        }
    }
}
