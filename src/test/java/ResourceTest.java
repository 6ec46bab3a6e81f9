import static org.junit.Assert.assertEquals;

import org.junit.Test;

/** The readers of the shipped strings, tile sheets and sine table, on a plain Java runtime as well as on the phone. */
public class ResourceTest {

    @Test
    public void stringsLoadAndAFailedLoadKeepsTheLastLanguage() {
        Language.loadLanguage(0);
        assertEquals("Play", Language.getString(2));
        assertEquals("No", Language.getString(106)); // the last line, before the file's final newline

        String[] files = Language.languageFiles;
        // A two-entry table so that index 1 names a file that is not there; the finally restores
        // it for later tests.
        Language.languageFiles = new String[] {"/lngEN.txt", "/lngXX.txt"};
        try {
            Language.loadLanguage(1); // no such file
        } finally {
            Language.languageFiles = files;
        }
        // The failed load left the strings of the last good load in place.
        assertEquals("Play", Language.getString(2));
    }

    @Test
    public void tileSheetsAndTheSineTableLoad() throws Exception {
        assertEquals(4, PngReader.readAll("/Tiles1.bin").length);
        assertEquals(128, RandomUtil.readResource("/sine.bin").length);
    }
}
