/*
 * Reads MIDlet application properties into static fields when loadAppProperties is called. Until
 * then version and defaultLang are null. Missing string properties fall back to fixed defaults,
 * and integer properties are parsed with a fallback.
 */
import javax.microedition.midlet.MIDlet;

public final class Config {

    public static String version;
    public static String defaultLang;
     
    /**
     * Set true by any nonzero debug property value.
     */
    public static boolean debug = false;

    /**
     * Zero when the levelmask property is absent or cannot be parsed.
     */
    public static int levelMask = 0x0;
    
    public static void loadAppProperties(MIDlet midlet) {
        version = stringOrDefault(midlet.getAppProperty("MIDlet-Version"), "1.3.8");
        defaultLang = stringOrDefault(midlet.getAppProperty("default-lang"), "en");
        
        // Seed (parsed, value not kept)
        intOrDefault(midlet.getAppProperty("seed"), 0);
              
        // Debug flag
        debug = intOrDefault(midlet.getAppProperty("debug"), 0) != 0;
        
        // Level mask
        levelMask = intOrDefault(midlet.getAppProperty("levelmask"), 0);

        // Background colour (parsed, value not kept)
        intOrDefault(midlet.getAppProperty("backcol"), 0x00ffffff);
    }
    
    private static String stringOrDefault(String s, String def) {
        return s != null ? s : def;
    }
    
    /**
     * Parses trimmed decimal text, so " 12 " gives 12. Null or unparsable text such as "x" gives
     * def, because the exception is swallowed.
     */
    private static int intOrDefault(String s, int def) {
        int value = def;
        if (s != null && s != "") {
            try {
                value = Integer.parseInt(s.trim());
            } catch (Exception ex) {
                // Unparsable value: keep the default
            }
        }
        return value;
    }
}
