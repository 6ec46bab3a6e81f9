/*
 * Stands in for a Graphics during painting. Every drawString appends its text to strings and then
 * draws it, and every other method here passes straight to the Graphics of a 176 by 208 offscreen
 * image. Because color, font, clip and translate calls reach that one Graphics, their getters
 * report what was set. The recorded text can be read once painting is done.
 */
import java.util.ArrayList;
import java.util.List;

import javax.microedition.lcdui.Font;
import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.Image;

/** A Graphics that draws into an offscreen image and keeps every string drawn, in order. */
final class ScreenText extends Graphics {

    /**
     * Holds texts in call order, duplicates included; nothing here clears it.
     */
    final List<String> strings = new ArrayList<String>();
    private final Graphics g = Image.createImage(176, 208).getGraphics();

    public void drawString(String s, int x, int y, int anchor) {
        strings.add(s);
        // Only text is recorded; images, rectangles and lines leave no trace in strings.
        g.drawString(s, x, y, anchor);
    }

    public void setColor(int rgb) { g.setColor(rgb); }
    public int getColor() { return g.getColor(); }
    public void setFont(Font font) { g.setFont(font); }
    public Font getFont() { return g.getFont(); }
    public void fillRect(int x, int y, int w, int h) { g.fillRect(x, y, w, h); }
    public void drawRect(int x, int y, int w, int h) { g.drawRect(x, y, w, h); }
    public void fillRoundRect(int x, int y, int w, int h, int aw, int ah) { g.fillRoundRect(x, y, w, h, aw, ah); }
    public void drawRoundRect(int x, int y, int w, int h, int aw, int ah) { g.drawRoundRect(x, y, w, h, aw, ah); }
    public void drawLine(int x1, int y1, int x2, int y2) { g.drawLine(x1, y1, x2, y2); }
    public void drawImage(Image img, int x, int y, int anchor) { g.drawImage(img, x, y, anchor); }
    public void drawRegion(Image src, int xs, int ys, int w, int h, int transform, int x, int y, int anchor) {
        g.drawRegion(src, xs, ys, w, h, transform, x, y, anchor);
    }
    public void setClip(int x, int y, int w, int h) { g.setClip(x, y, w, h); }
    public void clipRect(int x, int y, int w, int h) { g.clipRect(x, y, w, h); }
    public int getClipX() { return g.getClipX(); }
    public int getClipY() { return g.getClipY(); }
    public int getClipWidth() { return g.getClipWidth(); }
    public int getClipHeight() { return g.getClipHeight(); }
    public void translate(int x, int y) { g.translate(x, y); }
    public int getTranslateX() { return g.getTranslateX(); }
    public int getTranslateY() { return g.getTranslateY(); }
}
