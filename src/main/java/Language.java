import java.io.InputStream;
import java.io.InputStreamReader;

/**
 * Lightweight string loader.
 *
 * Strings are stored one per line in .txt files. The first line of each file
 * is an integer count. All strings are looked up by integer index.
 *
 * To change language at runtime, call loadLanguage(index) again.
 *
 * Supports EN, FR, DE, ES, IT string files.
 */
public final class Language {
    // Resource paths of the string files, indexed by language
    public static String[] languageFiles = {
        "/lngEN.txt", "/lngFR.txt", "/lngDE.txt", "/lngES.txt", "/lngIT.txt"
    };

    private static String[] strings;
    private static int count;

    /** Parse an int from a raw token, returning 0 on null or on a parse failure. */
    public static int parseIntOrZero(String s) {
        if (s == null) return 0;
        try { return Integer.parseInt(s); } catch (Throwable t) { return 0; }
    }

    /** Open a resource and read its strings, ignoring any failure. */
    private static void loadResource(String path) {
        new Language();
        try {
            readStrings(Language.class.getResourceAsStream(path));
        } catch (Exception e) {}
    }

    /**
     * Read newline-delimited strings from an input stream into the
     * internal strings array. File format: first line count, then
     * one string per line.
     */
    private static void readStrings(InputStream is) {
        String[] result = null;
        StringBuffer sb = null;
        int n = 0;

        try {
            sb = new StringBuffer();
            // ISO-8859-1 maps each byte to one char, so files must use that encoding.
            InputStreamReader reader = new InputStreamReader(is, "ISO8859_1");
            for (int ch; (ch = reader.read()) != -1; ) {
                // Only \n ends a line. trim drops the \r of CRLF files, along with leading and
                // trailing spaces of each string.
                if (ch == '\n') {
                    String line = sb.toString().trim();
                    if (result == null) {
                        // The first line sizes the array. More lines than that count throw, and
                        // the old strings are kept.
                        result = new String[Integer.parseInt(line)];
                    } else {
                        result[n++] = line;
                    }
                    sb = new StringBuffer();
                } else {
                    sb.append((char)ch);
                }
            }
            // A last line with no trailing newline is still kept if there is room for it.
            if (n < result.length) result[n] = sb.toString().trim();
            reader.close();
            // strings and count are replaced only after the whole file parses. A missing resource
            // or any failure keeps the previous language.
            strings = result;
            count = result.length;
        } catch (Exception e) {
        } finally {
            try { is.close(); } catch (Exception e) {}
        }
    }

    /**
     * Load strings for a specific language index.
     */
    public static void loadLanguage(int index) {
        // index must lie within languageFiles, because this lookup sits outside any catch.
        loadResource(languageFiles[index]);
    }

    /**
     * Look up a string by index. Returns an "unknown string" placeholder
     * for out-of-range indices.
     */
    public static String getString(int index) {
        // count stays 0 until a load succeeds, so lookups before then return the placeholder.
        if (index >= 0 && index < count)
            return strings[index];
        return "TRANS:UNKNOWN " + index;
    }

    /** No-op filter applied to all UI strings. */
    public static String passThrough(String s) { return s; }
}
