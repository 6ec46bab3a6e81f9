/**
 * A one-shot pickup. Each update checks whether it overlaps the player actor it was given. On
 * first contact, explode marks it collected, adds gel to the score, shows the level-up message and
 * plays a sound. After that it stops drawing.
 */
public final class GuardedMover
        extends Actor {

    boolean collected;
    Actor player;

    public GuardedMover(Entity a, TileMap map, int i, Actor newCho) {
        super(a, map);
        player = newCho;
        collected = false;

    }

    public final void update(int i) {
        if (!collected && overlaps(player)) {
            explode();
        }
    }

    public final void freeze() {
        // Clearing the flag makes the pickup collectable and visible again after a freeze.
        collected = false;
        super.freeze();
    }

    public final void explode() {
        collected = true;
        JohnnyBravo.showLevelUp();
        Score.addGel();
        SoundManager.playIntro();
    }


    public final void paint(Object g, CameraView cam, int wOffset, int hOffset, int screenWidth, int screenHeight) {
        if (!collected) {
            super.paint(g, cam, wOffset, hOffset, screenWidth, screenHeight);
        }
    }
}
