import java.util.Hashtable;

import javax.microedition.lcdui.Image;

public final class ImageCache {
    
    /**
     * Paths and names share one key space, so an image name can clash with a file path.
     */
    private static Hashtable cache = new Hashtable(5);
    private static boolean cacheEnabled = true;
    
    /**
     * Load an Image object from the specified path and cache it
     * for later use.
     */
    public static Image loadImage(String path) {
        return ImageCache.loadImageCached(path, false);
    }
    
    public static Image createImageFromBytes(String name, byte[] data) {
        // Check cache first
        Image img = ImageCache.getCached(name);
        if (img != null) {
            // On a hit this returns the same stored entry, and data is not decoded.
            return loadImage(name);
        }
        
        // Decode Image from data
        img = Image.createImage(data, 0, data.length);
        
        // Add to cache
        ImageCache.putCached(img, name, false);
        
        return img;
    }
    
    public static Image createBlankImage(String name, int width, int height) {
        // Check cache first
        Image img = ImageCache.getCached(name);
        if (img != null) {
            return img;
        }
        
        // Prepare blank Image
        try {
            img = Image.createImage(width, height);
        } catch(Exception ex) {
            // Failures return null and are not cached, so a later call tries again.
            return null;
        }
        
        // Add to cache
        ImageCache.putCached(img, name, false);
        
        return img;
    }
    
    public static Image loadImageCached(String path, boolean force) {
        // Check cache
        Image img = ImageCache.getCached(path);
        if (img != null) {
            return img;
        }
        
        // Load Image from path
        try {
            img = Image.createImage(path);
        } catch (Exception ex) {
            return null;
        }
        
        // Cache it (if caching is enabled)
        ImageCache.putCached(img, path, force);
        
        return img;
    }
    
    private static Image getCached(String path) {
        if (ImageCache.cache.containsKey(path)) {
            return (Image)ImageCache.cache.get(path);
        } else {
            return null;
        }
    }
    
    /**
     * force stores the image even when caching is disabled.
     */
    private static void putCached(Image img, String path, boolean force) {
        if (ImageCache.cacheEnabled || force) {
            ImageCache.cache.put(path, img);
        }
    }
    
    /**
     * Removing a key that is absent does nothing.
     */
    public static void removeCached(String key) {
        if (cache.containsKey(key)) {
            ImageCache.cache.remove(key);
        }
    }
    
}
