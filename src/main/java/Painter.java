/*
 * Takes graphics and images as Object and casts them to the MIDP Graphics and Image types. It
 * skips images and rectangles that lie wholly outside a view whose size setViewSize must set
 * first.
 */
import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.Image;

public final class Painter
{
    private int viewWidth;
    private int viewHeight;
    
    public final void setViewSize(final int viewWidth, final int viewHeight) {
        this.viewWidth = viewWidth;
        this.viewHeight = viewHeight;
    }
    
    public final void drawLine(final Object graphics, final int x1, final int y1, final int x2, final int y2) {
        ((Graphics)graphics).drawLine(x1, y1, x2, y2);
    }
    
    public final void setColor(final Object graphics, final int color) {
        ((Graphics)graphics).setColor(color);
    }
    
    // Draws one frame of a horizontal strip image, clipped to a single frame width.
    public final void drawStrip(final Object graphicsObject, final Object imageObject, final int frame, final int x, final int y, final int frameWidth) {
        final Graphics graphics = (Graphics)graphicsObject;
        final Image image;
        final int height = (image = (Image)imageObject).getHeight();
        // The caller's clip is saved so it can be restored afterwards; without that, every later
        // draw would be confined to this frame.
        final int clipX = graphics.getClipX();
        final int clipY = graphics.getClipY();
        final int clipWidth = graphics.getClipWidth();
        final int clipHeight = graphics.getClipHeight();
        final int offset = frameWidth * frame;
        graphics.setClip(x, y, frameWidth, height);
        // Shifting the strip left by frameWidth * frame lines the wanted frame up with the clip,
        // e.g. width 16 and frame 2 draw the strip at x - 32.
        graphics.drawImage(image, x - offset, y, Graphics.TOP | Graphics.LEFT);
        graphics.setClip(clipX, clipY, clipWidth, clipHeight);
    }
    
    public final int imageWidth(final Object image) {
        if (image != null) {
            return ((Image)image).getWidth();
        }
        // A null image measures 0 by 0.
        return 0;
    }
    
    public final int imageHeight(final Object image) {
        if (image != null) {
            return ((Image)image).getHeight();
        }
        return 0;
    }
    
    public final void drawImageClipped(final Object graphicsObject, final Object image, final int x, final int y) {
        final Graphics graphics = (Graphics)graphicsObject;
        if (image != null) {
            // Skips images whose right edge is at or left of 0, or that start past the view's
            // right or bottom edge; a null image draws nothing.
            if (x <= -((Image)image).getWidth() || x > this.viewWidth || y <= -((Image)image).getHeight() || y > this.viewHeight) {
                return;
            }
            graphics.drawImage((Image)image, x, y, Graphics.TOP | Graphics.LEFT);
        }
    }
    
    public final void fillClipped(final Object graphicsObject, final int x, final int y, final int width, final int height) {
        // Uses the same culling as drawImageClipped, with the given rectangle size.
        if (x > -width && x <= this.viewWidth && y > -height && y <= this.viewHeight) {
            final Graphics graphics;
            (graphics = (Graphics)graphicsObject).fillRect(x, y, width, height);
            return;
        }
    }
}
