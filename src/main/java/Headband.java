/*
 * Paints an animated sprite and, while its Player owner is invulnerable, overlays a headband
 * image. The headband is placed per frame from the offsets table and mirrored by facing.
 */
import javax.microedition.lcdui.Image;
import javax.microedition.lcdui.game.Sprite;

public final class Headband extends AnimatedSprite
{
    Sprite headband;
    /**
     * One x, y adjustment per frame index, read by paint.
     */
    public static int[][] offsets;
    
    static {
        Headband.offsets = new int[][] { { 0, 0 }, { 0, 0 }, { 0, 0 }, { 1, 1 }, { 2, 0 }, { 1, 1 }, { 0, 0 }, { 0, 0 }, { 0, 0 }, { -1, -2 }, { 0, -2 }, { -2, 0 }, { 1, -2 }, { 2, -2 }, { 0, 1 }, { 0, 0 } };
    }
    
    public Headband(final String resource, final int width, final int height) {
        super(resource, width, height);
        this.headband = loadSprite("/headband.png");
    }
    
    private static Sprite loadSprite(final String localPath) {
        Image image;
        if ((image = ImageCache.loadImage(localPath)) != null) {
            final Sprite sprite;
            (sprite = new Sprite(ImageCache.loadImage(localPath), image.getWidth(), image.getHeight())).defineReferencePixel(image.getWidth() / 2, 0);
            return sprite;
        }
        return null;
    }
    
    public final void tick() {
        // Advances the frame once every rate ticks and wraps it over four frames.
        if (++this.counter % this.rate == 0) {
            ++this.frame;
        }
        this.frame %= 4;
    }
    
    public final void paint(final Object graphics, final Object owner, final int x, final int y) {
        super.paint(graphics, owner, x, y);
        final Actor player;
        final int direction = (player = (Player)owner).getDirection();
        final int frame = this.getFrame();
        // Facing 0 uses the x offset as is; the other facing negates it and adds 2, e.g. an offset
        // of 2 becomes 0.
        final int shiftX = (direction == 0) ? Headband.offsets[frame][0] : (-Headband.offsets[frame][0] + 2);
        if (player.isInvulnerable() && this.headband != null) {
            AnimatedSprite.paintSprite(graphics, owner, this.headband, x + 11 + shiftX, y + 7 + Headband.offsets[frame][1]);
        }
    }
}
