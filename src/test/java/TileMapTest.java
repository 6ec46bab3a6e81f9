import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;

import java.io.ByteArrayInputStream;
import java.io.FileInputStream;
import java.io.InputStream;
import java.nio.file.Files;
import java.nio.file.Paths;
import java.util.Arrays;

import org.junit.Test;

/** LevelLoader on shipped maps, and TileMap's probes on what it loads. */
public class TileMapTest {

    static TileMap load(String name) throws Exception {
        // The path is relative, so tests run from the project root.
        InputStream in = new FileInputStream("src/main/resources/" + name);
        try {
            return LevelLoader.readLevel(in);
        } finally {
            in.close();
        }
    }

    @Test
    public void theLoaderReadsTheGridAndTheActorsOfALevel() throws Exception {
        TileMap map = load("t11.fmp");
        assertEquals(100 * 16, map.pixelWidth());
        assertEquals(14 * 16, map.pixelHeight());
        assertEquals(16, map.getTileWidth());
        Tile[] actors = map.getSpawns();
        assertEquals(24, actors.length);
        assertEquals(22, actors[6].getX()); // the dog
        assertEquals(10, actors[6].getY());
        assertEquals(16, actors[6].getType());
        assertEquals(0x3F, map.getTileFrame(5, 3)); // sky
        assertEquals(11, map.getTileId(5, 11)); // the ground's top
    }

    @Test
    public void probesMeasureTheWayToGroundCeilingAndWalls() throws Exception {
        TileMap map = load("t11.fmp");
        // probeDown gives the distance to the ground: 176 - 150 = 26.
        assertEquals(176 - 150, map.probeDown(100, 150)); // the ground's top is at 176
        // At y 179 the point is 3 pixels inside, so the result is negative.
        assertEquals(-3, map.probeDown(100, 179)); // already in it: pushed back up
        assertEquals(128 - 120, map.probeDown(40 * 16 + 4, 120)); // a ledge is solid from above
        // 8000 means no obstacle found.
        assertEquals(8000, map.probeUp(100, 150)); // open sky
        assertEquals(70 * 16 - 1100, map.probeRight(1100, 160)); // the wall at column 70
        assertEquals(1140 - 71 * 16, map.probeLeft(1140, 160));
        assertEquals(8000, map.probeRight(100, 160));
        assertEquals(224 - 177, map.probeFromBottom(500)); // where the level's end stands
    }

    @Test
    public void findWallStepsBackOverAPitAndStaysInsideTheMap() throws Exception {
        TileMap map = load("t13.fmp"); // a pit from column 50 to 55
        // findWallX takes and returns x in pixels shifted left by 8: 49 * 16 << 8 = 200704.
        assertEquals(49 * 16 << 8, map.findWallX(53 * 16 << 8, -1));
        assertEquals(56 * 16 << 8, map.findWallX(53 * 16 << 8, 1));
        // Starting 5 pixels in, the search ends at column 2 and goes no further left.
        assertEquals(2 * 16 << 8, map.findWallX(5 << 8, -1));
    }

    @Test(timeout = 5000)
    public void aLevelCutShortInsideItsHeaderIsNoLevel() throws Exception {
        byte[] level = Files.readAllBytes(Paths.get("src/main/resources/t11.fmp"));
        // 26 bytes ends inside the header. The timeout fails the test if the loader loops on the
        // short input.
        assertNull(LevelLoader.readLevel(new ByteArrayInputStream(Arrays.copyOf(level, 26)))); // in "Johnny Bravo"
    }

    @Test
    public void aBlockSetOverASlopeKeepsOnlyItsOwnId() {
        TileMap map = new TileMap();
        map.setTileWidth(16);
        map.setTileHeight(16);
        // The id is in the upper bits and the frame in the low 8: id 0x81, frame 5.
        map.setTiles(new int[][] {{0x81 << 8 | 5}});
        map.setTileId(0, 0, 15);
        assertEquals(15, map.getTileId(0, 0));
        assertEquals(5, map.getTileFrame(0, 0));
        map.setTileId(0, 0, 0x81); // and back, as a block does when hit
        assertEquals(0x81, map.getTileId(0, 0));
    }
}
