/**
 * Simple rising sparkle effect.
 */
public final class WobblingSparkle
{

	/**
	 * Eight instances created by init(); spawnAt, tickAll and paintAll need init() to have run
	 * first.
	 */
	private static WobblingSparkle[] POOL;
	private static SpriteHolder sprite;
	// X Coordinate.
	private int x;
	// Y Coordinate.
	private int y;
	// Current frame.
	private int frame;
	// Moment the sparkle starts rising.
	private long deadline;
	// Speed.
	private int speed;
	// width
	private int width;
	// Height.
	private int height;
	// State.
	private int state;

	public WobblingSparkle()
	{
		clear();
	}

	private void clear()
	{
		// State 0 is free, 1 waits for deadline without drawing, 2 rises and is drawn.
		state = 0;
		x = 0;
		y = 0;
	}

	private static long now()
	{
		return System.currentTimeMillis();
	}

	private void spawn(final int x, final int y)
	{
		state = 1;

		this.x = (x - 6) + RandomUtil.randomRange(0, 12);
		this.y = (y - 6) + RandomUtil.randomRange(0, 12);
		deadline = now() + RandomUtil.randomRange(100, 500);
		frame = RandomUtil.randomRange(0, 100);

		// The random start frame is reduced into range so sparkles are out of step.
		frame %= sprite.getFrameCount();
		speed = RandomUtil.randomRange(6, 8);
		width = 2 * RandomUtil.randomRange(3, 5);
		height = 2 * RandomUtil.randomRange(3, 5);
	}

	private void tick()
	{
		frame++;
		frame %= sprite.getFrameCount();

		final long now = now();
		switch (state)
		{
			case 1:
				if (now > deadline)
				{
					state = 2;
				}
				break;
			case 2:
				height++;
				// height cycles from 0 to width - 1. E.g. with width 8 it goes 7 → 0. Then width/2
				// - height in paint swings the x offset from +4 to -3, giving the wobble.
				height %= width;
				y -= speed;

				// Once risen above -16 the sparkle is free for reuse.
				if (y < -16)
				{
					state = 0;
				}
				break;
		}
	}

	private void paint(final Object g2, final int ox, final int oy)
	{
		switch (state)
		{
			case 2:
				// Skips drawing when init() was given no sprite.
				if (sprite == null)
				{
					break;
				}

				sprite.draw(g2, x + (width / 2 - height) - ox, y - oy, frame);
				break;
		}
	}

	public static void init(final SpriteHolder sp)
	{
		WobblingSparkle.sprite = sp;

		POOL = new WobblingSparkle[8];
		for (int i = 0; i < POOL.length; i++)
		{
			POOL[i] = new WobblingSparkle();
		}
	}

	/** Spawn a bunch of sparkles. */
	public static void spawnAt(final int x, final int y)
	{
		// Claims up to four free sparkles; if fewer are free it uses what it finds and returns
		// quietly.
		int count = 4;
		for (int i = 0; i < POOL.length; i++)
		{
			final WobblingSparkle sp = POOL[i];

			if (sp.state == 0)
			{
				sp.spawn(x, y);
				count--;

				if (count == 0)
				{
					return;
				}
			}
		}
	}

	/** Clocked tick event. */
	public static void tickAll()
	{
		for (int i = 0; i < POOL.length; i++)
		{
			final WobblingSparkle sp = POOL[i];
			// Null check keeps the loop safe when a slot is empty.
			if (sp != null)
			{
				sp.tick();
			}
		}
	}

	/** Draw sparkles on screen. */
	public static void paintAll(final Object g2, final int ox, final int oy)
	{
		for (int i = 0; i < POOL.length; i++)
		{
			final WobblingSparkle sp = POOL[i];

			if (sp != null)
			{
				sp.paint(g2, ox, oy);
			}
		}
	}
}
