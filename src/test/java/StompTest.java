import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import org.junit.Before;
import org.junit.Test;

/** Sprite3's rule for the player meeting an enemy: a stomp from above, a touch otherwise. */
public class StompTest {

    TileMap map;
    Player2 player;
    Platform enemy;

    @Before
    public void groundWithAnEnemy() {
        map = new TileMap();
        map.setTileWidth(16);
        map.setTileHeight(16);
        int[][] cells = new int[14][40];
        for (int y = 0; y < 14; y++) {
            for (int x = 0; x < 40; x++) {
                cells[y][x] = y == 11 ? 11 << 8 : 0x3F;
            }
        }
        map.setTiles(cells);
        Effect.pool = new Effect[0]; // no effects drawn here
        Score.resetAll();
        Score.resetCounters();
        player = new Player2(null, map);
        player.setSize(34, 37);
        enemy = new Platform(null, map, 0);
        enemy.setSize(25, 20);
        enemy.moveTo(200 << 8, 158 << 8);
        player.setChildren(new Sprite3[] {enemy});
    }

    /** Running right at full speed, as the right key does. */
    void run() {
        player.setLimitX(51200);
        player.setVelocityX(51200);
    }

    @Test
    public void fallingOntoAnEnemyFromAboveKillsItAndBouncesThePlayer() {
        player.moveTo(196 << 8, 124 << 8);
        player.setVelocityY(40000);
        player.update(50);
        assertEquals(1, enemy.getState());
        assertEquals(0, player.getState());
        assertTrue(player.getVelocityY() < 0);
        assertEquals(100, Score.points);
        assertEquals(3, Score.level);
    }

    @Test
    public void walkingIntoAnEnemyCostsALife() {
        player.moveTo(180 << 8, 141 << 8);
        run();
        player.update(50);
        assertEquals(1, player.getState());
        assertEquals(0, enemy.getState());
        assertEquals(2, Score.level);
    }

    @Test
    public void fallingBesideAnEnemyLowerThanItsTopIsATouch() {
        enemy.moveTo(200 << 8, 100 << 8); // a bird
        player.moveTo(190 << 8, 102 << 8); // the player's top is below the bird's
        player.setVelocityY(10000);
        player.update(50);
        assertEquals(1, player.getState());
        assertEquals(0, enemy.getState());
    }

    @Test
    public void withKaratePowerAnyMeetingKillsTheEnemy() {
        player.respawn();
        player.moveTo(180 << 8, 141 << 8);
        run();
        player.update(50);
        assertEquals(1, enemy.getState());
        assertEquals(0, player.getState());
        assertEquals(3, Score.level);
    }
}
