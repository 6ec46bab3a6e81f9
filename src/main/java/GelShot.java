/**
 * Runs a pool of nine projectiles held in static fields and fired in volleys of three from an
 * actor. init must run first to set the renderer, tile map and pool; trySpawn claims idle slots,
 * updateAll advances each slot and the volley timer, collect tests flying shots against an actor,
 * and drawAll paints them. A shot goes from idle (0) through a launch delay (1) and flight (2) to
 * a short impact (3), then back to idle.
 */
public final class GelShot
{

    static GelShot pool[];
    private static SpriteHolder renderer;
    private static TileMap collision;
    private int state;
    // positions and velocities are fixed point with 8 fractional bits
    private int screenX;
    private int screenY;
    private int frame;
    private int velocityX;
    private int velocityY;
    private int row;
    private Actor target;
    /**
     * Nonzero marks a lobbed shot: it gets an arc and a fixed frame, and collect skips it.
     */
    private int gravity;
    private long elapsed;
    private long duration;
    private static long spawnTimer;

    public GelShot()
    {

        reset();
    }

    private void reset()
    {

        state = 0;
        screenX = 0;
        screenY = 0;
    }

    private void setState(int j, int k)
    {

        state = j;
        elapsed = 0L;
        duration = k;
    }

    private void spawn(Actor sprite, int i, int j)
    {

        row = i;
        target = sprite;
        gravity = j;
        // Delay grows with row: rows 3, 2, 1 wait 300, 200, 100, or twice that when the target has
        // no vertical velocity, so the volley leaves one shot at a time.
        setState(1, i * (target.getVelocityY() != 0 ? 100 : 200));
    }

    private void launch()
    {

        // Addition binds before the shift, so the pixel sum becomes fixed point; each row adds 3
        // pixels, so row 3 sits 6 pixels below row 1.
        screenX = target.getX() + target.getHeadOffset() << 8;
        screenY = target.getY() + target.getHalfHeight() + row * 3 << 8;
        frame = RandomUtil.randomRange(0, 10);
        frame %= renderer.getFrameCount();
        velocityY = 0;
        if (target.getDirection() == 0)
        {
            velocityX = 0 + 40960;
        } else
        {
            velocityX = 0 - 40960;
        }
        if (gravity != 0)
        {
            // A lobbed shot starts upward and keeps an eighth of the horizontal speed: 40960
            // becomes 5120.
            velocityY = -15360;
            velocityX /= 8;
        }
        setState(2, gravity != 0 ? 4500 : 6000);
    }

    private void tick(int i)
    {

        elapsed += i;
        if (renderer != null)
        {
            animate();
        }
        switch (state)
        {

            case 1:
                if (elapsed > duration)
                {
                    launch();
                }
                break;

            case 2:
                // Integer division truncates each step: with a delta of 50, a straight shot at
                // 40960 moves 2048, which is 8 pixels.
                velocityY += gravity * i / 1000;
                screenY += velocityY * i / 1000;
                screenX += velocityX * i / 1000;
                if (elapsed > duration)
                {
                    setState(3, 100);
                    break;
                }
                if (collision.getTileAtPixel(screenX >> 8, screenY >> 8) != 0)
                {
                    setState(3, 100);
                }
                break;

            case 3:
                if (elapsed > duration)
                {
                    state = 0;
                }
                break;
        }
    }

    private void animate()
    {

        if (state == 3)
        {
            frame = 5;
            return;
        }
        if (gravity != 0)
        {
            frame = 4;
            return;
        } else
        {
            frame++;
            // Taking the modulo of one less than the frame count keeps the flight loop off the
            // last frame.
            frame %= renderer.getFrameCount() - 1;
            return;
        }
    }

    private void draw(Object obj, int offsetX, int offsetY)
    {

        switch (state)
        {

            case 2:
            case 3:
                if (renderer != null)
                {
                    renderer.draw(obj, (screenX >> 8) - offsetX, (screenY >> 8) - offsetY, frame);
                }
                break;

            default:
                break;
        }
    }

    public static void init(SpriteHolder holder, TileMap tilemap)
    {

        renderer = holder;
        collision = tilemap;
        spawnTimer = 0L;
        pool = new GelShot[9];
        for (int i = 0; i < pool.length; i++)
        {
            pool[i] = new GelShot();
        }
    }

    public static void trySpawn(Actor sprite)
    {

        // With no gel left the volley is lobbed; with gel it flies straight, and i doubles as the
        // gravity passed to each shot.
        int i = Score.getGel() <= 0 ? 53760 : 0;
        int j = 3;
        if (i == 0)
        {

        }
        if (spawnTimer < 2000L)
        {
            return;
        }
        // Free slots fill in array order with rows 3, 2, 1; the cue and gel use only happen once
        // the third is placed, so a partial volley fires without using gel.
        for (int k = 0; k < pool.length; k++)
        {

            GelShot effect;
            if ((effect = pool[k]).state == 0)
            {

                effect.spawn(sprite, j, i);
                if (--j == 0)
                {
                    spawnTimer = 0L;
                    if (i == 0)
                    {
                        SoundManager.playHitCue();
                    } else
                    {
                        SoundManager.playBonusCue();
                    }
                    Score.useGel();
                    return;
                }
            }
        }

        // A partial volley also restarts the 2000-unit wait.
        spawnTimer = 0L;
    }

    public static void updateAll(int i)
    {

        spawnTimer += i;
        for (int j = 0; j < pool.length; j++)
        {

            GelShot effect;
            (effect = pool[j]).tick(i);
        }
    }

    public static void collect(Actor sprite)
    {

        for (int i = 0; i < pool.length; i++)
        {

            GelShot effect;
            if ((effect = pool[i]).state != 2)
            {
                continue;
            }

            int j = effect.screenX;
            int k = effect.screenY;
            if (effect.gravity != 0)
            {
                continue;
            }

            if (sprite.isSolidType() && sprite.overlapsRect(j >> 8, k >> 8, 12, 12))
            {

                sprite.hit();
                // Impact state takes the shot out of state 2, so it cannot hit a second time.
                effect.setState(3, 100);
            }
        }
    }

    public static void drawAll(Object obj, int offsetX, int offsetY)
    {

        for (int i = 0; i < pool.length; i++)
        {
            (pool[i]).draw(obj, offsetX, offsetY);
        }
    }
}
