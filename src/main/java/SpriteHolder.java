/*
 * Holds one MIDP Sprite loaded through ImageCache, with its reference pixel at the top-left.
 * draw() sets the frame and position on that shared Sprite each call, then paints it. The frame
 * passed to draw therefore wins over any earlier setFrame().
 */
import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.Image;
import javax.microedition.lcdui.game.Sprite;

/**
 * Generic wrapper for {@linkplain Sprite} objects.
 */
public final class SpriteHolder
{

    Sprite sprite;

    /**
     * Allocates a new holder.
     */
    public SpriteHolder(final String img, final int w, final int h)
    {
        Image image = ImageCache.loadImage(img);
        sprite = new Sprite(image, w, h);
        // With (0, 0) as the reference, transforms pivot on the top-left corner.
        sprite.defineReferencePixel(0, 0);
    }

    /** Create holder. */
    public SpriteHolder(final String img)
    {
        Image image = ImageCache.loadImage(img);
        int w = image.getWidth();
        int h = image.getHeight();
        // A frame of the full image size makes the sheet one frame.
        sprite = new Sprite(ImageCache.loadImage(img), w, h);
        sprite.defineReferencePixel(0, 0);
    }

    /** Gets sprite height. */
    public final int getHeight()
    {
        return sprite.getHeight();
    }

    /** Gets sprite width. */
    public final int getWidth()
    {
        return sprite.getWidth();
    }

    /** Sets active frame. */
    public final void setFrame(final int frame)
    {
        sprite.setFrame(frame);
    }

    /** Gets number of frames. */
    public final int getFrameCount()
    {
        return sprite.getRawFrameCount();
    }

    /** Draw. */
    public final void draw(final Object g2, final int x, final int y, final int frame)
    {
        Graphics g = (Graphics) g2;
        // Frame state is shared, so each draw must set its own frame.
        sprite.setFrame(frame);
        sprite.setPosition(x, y);
        sprite.paint(g);
    }
}
