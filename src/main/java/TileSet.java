/*
 * Turns the byte arrays that PngReader.readAll returns for a path into frame images, caching each
 * under the path plus a two-digit index and ".png", and takes the frame size from frame 0. When
 * the frame array exists, draw paints whole frames; otherwise it cuts one cell out of the overlay
 * sheet by clipping. pushClip and popClip share one saved rectangle, so they pair but do not nest.
 */
import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.Image;

// ============================================================
// TileSet
// Draws frames either from individually loaded PNG images
// (path + two-digit index + ".png") or, when no frames were
// loaded, from a single tile sheet.
// ============================================================
public final class TileSet {

    private Image[] frames;
    private int     columns;
    private boolean loadFailed = false;

    int frameWidth;
    int frameHeight;

    private int savedClipX, savedClipY, savedClipWidth, savedClipHeight;

    // Tile sheet used when no individual frames are loaded
    Image overlay;

    public TileSet(String path) {
        byte[][] allBytes = PngReader.readAll(path);
        // A null result sets loadFailed and leaves frames null, which sends every later draw call
        // to the overlay sheet.
        if (allBytes == null) {
            loadFailed = true;
            return;
        }

        int count = allBytes.length;
        frames = new Image[count];

        for (int i = 0; i < count; i++) {
            try {
                // Frame index zero-padded to 2 digits
                String cacheKey = (i < 10)
                        ? path + "0" + i + ".png"
                        : path + i + ".png";

                frames[i] = ImageCache.createImageFromBytes(cacheKey, allBytes[i]);
            } catch (Exception e) {
                // individual frame missing — skip
            }
        }

        // Only frame 0 sets the size; drawTiled and drawBorder use it for every frame.
        if (frames[0] != null) {
            frameWidth  = frames[0].getWidth();
            frameHeight = frames[0].getHeight();
        }
    }

    // ----------------------------------------------------------
    // Load status
    // ----------------------------------------------------------
    public final boolean isLoaded() {
        return !loadFailed;
    }

    // ----------------------------------------------------------
    // Clip save / restore  (Graphics stored as Object)
    // ----------------------------------------------------------
    public final void pushClip(Object g, int x, int y, int w, int h) {
        Graphics gr = (Graphics) g;
        // A second pushClip before popClip overwrites this saved rectangle, so the earlier clip is
        // lost.
        savedClipX      = gr.getClipX();
        savedClipY      = gr.getClipY();
        savedClipWidth  = gr.getClipWidth();
        savedClipHeight = gr.getClipHeight();
        gr.setClip(x, y, w, h);
    }

    public final void popClip(Object g) {
        ((Graphics) g).setClip(savedClipX, savedClipY, savedClipWidth, savedClipHeight);
    }

    // ----------------------------------------------------------
    // Drawing
    // ----------------------------------------------------------
    public final void draw(Object g, int frameIdx, int x, int y) {
        if (frames != null) {
            drawFrame(g, frameIdx, x, y);
        } else {
            drawTiled(g, frameIdx, x, y);
        }
    }

    private void drawFrame(Object g, int frameIdx, int x, int y) {
        ((Graphics) g).drawImage(frames[frameIdx], x, y, Graphics.LEFT | Graphics.TOP);
    }

    private void drawTiled(Object g, int frameIdx, int x, int y) {
        Graphics gr = (Graphics) g;
        if (overlay == null) return;
        // Columns are derived on each call from the sheet's width, e.g. a 64-pixel sheet with
        // 16-pixel frames gives 4.
        columns = overlay.getWidth() / frameWidth;

        // With 4 columns, frameIdx 5 gives cell column 1 and row 1, so originX is 16 and originY
        // is frameHeight.
        int originX = (frameIdx % columns) * frameWidth;
        int originY = (frameIdx / columns) * frameHeight;

        // Shifting the whole sheet back by the cell origin puts that cell at (x, y); the clip then
        // hides the rest, and it stays set, so callers wrap this in pushClip and popClip.
        int srcX = x - originX;
        int srcY = y - originY;

        gr.setClip(x, y, frameWidth, frameHeight);
        gr.drawImage(overlay, srcX, srcY, Graphics.LEFT | Graphics.TOP);
    }

    /** Draw a simple white rectangle outline around the sprite footprint. */
    public final void drawBorder(Object g, int sides, int x, int y) {
        Graphics gr = (Graphics) g;
        gr.setColor(0xFFFFFF);
        // sides is a bit mask: 1 top, 2 left, 4 bottom, 8 right; e.g. 5 draws top and bottom only.
        if ((sides & 1) != 0) gr.drawLine(x,              y,               x + frameWidth, y);
        if ((sides & 2) != 0) gr.drawLine(x,              y,               x,              y + frameHeight);
        if ((sides & 4) != 0) gr.drawLine(x,              y + frameHeight, x + frameWidth, y + frameHeight);
        if ((sides & 8) != 0) gr.drawLine(x + frameWidth, y,               x + frameWidth, y + frameHeight);
    }
}
