import javax.microedition.lcdui.Graphics;

/**
 * Represents a particle which can travel in a particular direction (using
 * precalculated sine and cosine values), with or without gravity. Its color
 * is faded from start values to end values over its lifetime.
 */
public final class Particle
{

	/** Linked lists of particles: previous */
	public Particle prev;
	/** Linked lists of particles: next */
	public Particle next;

	/** Origin in pixels. */
	int originX;
	/** Origin in pixels. */
	int originY;
	/** Offset in pixels, 10-bit fixed point. */
	int offsetX;
	/** Offset in pixels, 10-bit fixed point. */
	int offsetY;
	/** Move speed. */
	int speed;
	/** Move angle. */
	int angle;
	/** Lifetime in ms. */
	int life;
	/** How long the particle is alive. */
	int age;
	/** Gravity multiplier. */
	int gravity;
	/** Is particle currently active. */
	boolean alive;
	/** Pool we're part of. */
	ParticlePool world;
	/**
	 * Current colour, written only by update. draw uses whatever the last update left.
	 */
	int red;
	int green;
	int blue;
	/**
	 * Starting range red component of the particle. Fades over the particle's
	 * lifetime.
	 */
	int redStart;
	/** See {@link Particle#redStart} */
	int greenStart;
	/** See {@link Particle#redStart} */
	int blueStart;
	/** See {@link Particle#redStart} */
	int redEnd;
	/** See {@link Particle#redStart} */
	int greenEnd;
	/** See {@link Particle#redStart} */
	int blueEnd;
	/** Size of the particle on screen. */
	int size;
	/**
	 * Sine table for fast sine/cosine calculations.
	 */
	public static final int[] SINE_TABLE;

	/**
	 * Read sine table from resource file.
	 */
	static
	{
		// 64 entries, two bytes each, so a 128-byte resource fills it. On a missing resource or
		// any exception, the entries not yet read stay 0.
		SINE_TABLE = new int[64];

		try
		{
			final byte[] buffer = RandomUtil.readResource("/sine.bin");

			for (int i = 0; i < (buffer.length / 2); i++)
			{
				SINE_TABLE[i] = readShort(buffer, (i * 2));
			}
		}
		catch (Exception ex)
		{
			// Ignored
		}
	}

	/**
	 * Creates a new Particle instance, ready to be used.
	 *
	 * @param pool Pool we're part of.
	 * @param ox Starting X position.
	 * @param oy Starting Y position.
	 * @param speed Flight speed.
	 * @param angle Flight angle.
	 * @param life Total lifetime in milliseconds.
	 */
	public final void spawn(final ParticlePool pool, final int ox, final int oy,
		final int speed, final int angle, final int life)
	{
		world = pool;
		reset(ox, oy, speed, angle, life);
	}

	/**
	 * Resets the Particle. It can then be used again for a different
	 * purpose.
	 *
	 * @param ox Starting X position.
	 * @param oy Starting Y position.
	 * @param spd Flight speed.
	 * @param angle Flight angle.
	 * @param life Total lifetime in milliseconds.
	 */
	private void reset(final int ox, final int oy,
		final int spd, final int angle, final int life)
	{
		gravity = world.gravity;
		originX = ox;
		originY = oy;
		speed = spd;
		this.angle = angle;
		this.life = life;
		alive = true;
		age = 0;
		offsetX = offsetY = 0;
		redStart = 200;
		greenStart = 0;
		blueStart = 0;
		redEnd = 0;
		greenEnd = 0;
		blueEnd = 0;
		size = 4;
	}

	/**
	 * Draws the particle at the specified offset.
	 *
	 * @param g2 Graphics in which to draw.
	 * @param ox X position.
	 * @param oy Y position.
	 */
	public final void draw(final Object g2, final int ox, final int oy)
	{
		// Offsets are 10-bit fixed point. 5120 >> 10 is 5 px.
		final int x = (originX - ox) + (offsetX >> 10);
		final int y = (originY - oy) + (offsetY >> 10);
		final Graphics g3 = (Graphics) g2;
		g3.setColor(red, green, blue);
		g3.fillRect(x, y, size, size);
	}

	/**
	 * Updates the particle. This mostly consists of updating the velocity
	 * vectors, and performing range fading.
	 *
	 * @param dt Frame time delta.
	 */
	public final void update(final int dt)
	{
		if (!alive)
		{
			return;
		}

		// Fade time.
		age += dt;

		// Dead already? Give up the ship.
		if ((age > life) || ((offsetY >> 10) + originY > world.floorY))
		{
			// alive is cleared before release, so a later update on this object returns at once.
			alive = false;
			world.release(this);
			return;
		}

		// Offsets are recomputed from total age, not accumulated per frame, so uneven dt does not
		// drift the path. Gravity adds a term growing with age squared.
		offsetX = (speed * cos(angle) * age) / 1000;
		offsetY = (age * ((speed * sin(angle)) + (age * gravity))) / 1000;

		// Linear fade. Red 200 to 0 at half its life gives 100. life must be nonzero here.
		red = redStart + (((redEnd - redStart)) * age) / life;
		green = greenStart + (((greenEnd - greenStart)) * age) / life;
		blue = blueStart + (((blueEnd - blueStart)) * age) / life;
	}

	/**
	 * Reads a signed 16-bit little-endian value from an array.
	 *
	 * @param buf Byte array
	 * @param offset Offset into buf at which the short to be read resides
	 * @return The signed short.
	 */
	private static int readShort(final byte[] buf, final int offset)
	{
		// Little-endian: the first byte is the low one. Bytes 10 80 give 0x8010 = 32784, returned
		// as -32752.
		final int msb = buf[offset] & 0xff;
		final int lsb;

		if ((lsb = ((buf[1 + offset] & 0xff) << 8 | msb)) > 32767)
		{
			return -(65536 - lsb);
		}
		return lsb;
	}
	
	/**
	 * x is in 0..255. 0..63 index the table directly, 64..127 mirror as 127 - x, and 128..255 are
	 * the negated first half. 100 gives entry 27; 200 gives -entry 55.
	 */
	private static int sineLookup(final int x)
	{
		int ad = 0;
		if (x > 127)
		{
			return -sineLookup(x - 128);
		}
		else
		{
			if (x > 63)
			{
				ad = 127 - x;
			}
			else
			{
				ad = x;
			}
		}
		return SINE_TABLE[ad];
	}

	/** Returns a sine value.
	 * @param angle	Angle, 256 units per full turn.
	 * @return Sine value.
	 */
	private static int sin(final int angle)
	{
		if (angle < 0)
		{
			// Uses sin(-a) = -sin(a). The % keeps the lookup in 0..255.
			return -sineLookup(-angle % 256);
		}
		return sineLookup(angle % 256);
	}

	/** Returns a cosine value.
	 * @param angle	Angle, 256 units per full turn.
	 * @return Cosine value.
	 */
	private static int cos(final int angle)
	{
		// 64 units is a quarter turn, so cos(a) = sin(64 - a).
		return sin(64 - angle);
	}
}
