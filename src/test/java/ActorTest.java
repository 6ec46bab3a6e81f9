import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import org.junit.Before;
import org.junit.Test;

/**
 * The actors' rules in a hand-built level: the player meeting an enemy (a stomp from
 * above, a touch otherwise), walls, moving platforms, chases, followers and poop birds.
 */
public class ActorTest {

    TileMap map;
    Player player;
    Platform enemy;

    @Before
    public void groundWithAnEnemy() {
        map = new TileMap();
        map.setTileWidth(16);
        map.setTileHeight(16);
        // 14 rows by 40 columns of 16-pixel tiles. Row 11 (y 176 to 191) is the ground; every
        // other cell holds 0x3F.
        int[][] cells = new int[14][40];
        for (int y = 0; y < 14; y++) {
            for (int x = 0; x < 40; x++) {
                cells[y][x] = y == 11 ? 11 << 8 : 0x3F;
            }
        }
        map.setTiles(cells);
        // An empty pool, so kills in these tests spawn no effects.
        Effect.pool = new Effect[0]; // no effects drawn here
        Score.resetAll();
        Score.resetCounters();
        player = new Player(null, map);
        player.setSize(34, 37);
        enemy = new Platform(null, map, 0);
        enemy.setSize(25, 20);
        // Positions and velocities are in 1/256 pixel: 200 << 8 is 200 pixels.
        enemy.moveTo(200 << 8, 158 << 8);
        player.setChildren(new Actor[] {enemy});
    }

    /** Running right at full speed, as the right key does. */
    void run() {
        // Velocity is in 1/256 pixel per second and update takes milliseconds: 51200 is 200 px/s,
        // or 10 px per 50 ms update.
        player.setLimitX(51200);
        player.setVelocityX(51200);
    }

    @Test
    public void fallingOntoAnEnemyFromAboveKillsItAndBouncesThePlayer() {
        // The player's bottom (124 + 37 = 161) is below the enemy's top (158), and he is moving
        // down: a stomp.
        player.moveTo(196 << 8, 124 << 8);
        player.setVelocityY(40000);
        player.update(50);
        assertEquals(1, enemy.getState());
        assertEquals(0, player.getState());
        assertTrue(player.getVelocityY() < 0);
        assertEquals(100, Score.points);
        assertEquals(3, Score.lives);
    }

    @Test
    public void walkingIntoAnEnemyCostsALife() {
        // The player spans x 180 to 214 and overlaps the enemy's 200 to 225 at the same height: a
        // touch from the side.
        player.moveTo(180 << 8, 141 << 8);
        run();
        player.update(50);
        assertEquals(1, player.getState());
        assertEquals(0, enemy.getState());
        assertEquals(2, Score.lives);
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
        player.startKarate();
        player.moveTo(180 << 8, 141 << 8);
        run();
        player.update(50);
        assertEquals(1, enemy.getState());
        assertEquals(0, player.getState());
        assertEquals(3, Score.lives);
    }

    @Test
    public void aWallAtMidHeightStopsThePlayerRunningLeft() {
        map.setTileId(5 * 16, 9 * 16, 11); // a block at the player's middle, none at his feet
        player.moveTo(100 << 8, 141 << 8);
        player.setLimitX(-51200);
        player.setVelocityX(-51200);
        int nearest = 100;
        for (int i = 0; i < 10; i++) {
            player.update(50);
            nearest = Math.min(nearest, player.getX());
        }
        // The block's right edge is at 96, and 34 / 4 truncates to 8, so the nearest x is 88.
        assertEquals(6 * 16 - 34 / 4, nearest); // the probe a quarter in from its left edge touches the block
    }

    @Test
    public void aMovingPlatformCarriesARiderStandingOnItsRightHalf() {
        TimedActor platform = new TimedActor(null, map, 0);
        platform.setSize(64, 16);
        platform.moveTo(300 << 8, 100 << 8);
        platform.setVelocityX(16384);
        platform.startFloating();
        Actor rider = new Actor(null, map);
        rider.setSize(34, 37);
        // The rider's bottom (63 + 37) is exactly the platform's top, 100. Its left edge, 340, is
        // past the platform's middle, 332.
        rider.moveTo(340 << 8, 63 << 8); // its left edge past the platform's middle
        platform.setTarget(rider);
        platform.update(50);
        assertEquals(rider, platform.target);
        // 16384 is 64 px/s; over 50 ms that is 3.2 px, truncated to 3.
        assertEquals(340 + 64 * 50 / 1000, rider.getX());
    }

    @Test
    public void aDogEndingItsChaseRightOfItsRangeTurnsBack() {
        ChaseAction dog = new ChaseAction(null, map, 3);
        dog.setSize(25, 20);
        dog.moveTo(300 << 8, 156 << 8);
        dog.setRawX(dog.maxX + (32 << 8));
        dog.setVelocityX(20480); // running right, at twice its speed
        dog.mode = 1;
        dog.chaseSpeed = 10240;
        dog.delay = 0;
        for (int i = 0; i < 30 && dog.mode != 0; i++) {
            dog.update(50);
        }
        assertEquals(0, dog.mode); // back in its range, patrolling
    }

    @Test
    public void aFollowerKeepsItsOffsetFromItsMaster() {
        Actor master = new Actor(null, map);
        master.moveTo(200 << 8, 100 << 8);
        SpringFollower bee = new SpringFollower(null, map, 1, 16 << 8, -16 << 8, master);
        bee.moveTo(200 << 8, 100 << 8);
        master.moveTo(210 << 8, 90 << 8);
        bee.update(50);
        // The offset (16, -16) from the master's new position (210, 90) gives (226, 74).
        assertEquals(226 << 8, bee.targetX);
        assertEquals(74 << 8, bee.targetY);
    }

    @Test
    public void aBirdWaitsForAFreePoopWhileAllAreFalling() {
        Platform other = new Platform(null, map, 0);
        Guard[] poops = {new Guard(null, map, player), new Guard(null, map, player)};
        for (Guard poop : poops) {
            poop.setCarrier(other);
        }
        Platform bird = new Platform(null, map, 0, poops);
        bird.update(50);
        // Both poops are held by the other bird, so none is free.
        assertEquals(null, bird.guard);
        other.setState(1); // the other bird is knocked out: its poop is free again
        poops[1].update(50);
        bird.update(50);
        assertEquals(poops[1], bird.guard);
    }
}
