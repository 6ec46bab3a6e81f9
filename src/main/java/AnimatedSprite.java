/*
 * Wraps a sprite sheet cut into w×h frames and draws one frame for an Actor, mirrored when the
 * actor's direction is 1. tick() moves the frame counter forward once every `rate` ticks. paint()
 * reduces the counter modulo the frame count, so it may grow freely. onRelease() moves forward but
 * stops on the last frame. paint() first lets Entity draw its debug bounds.
 */
import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.Image;
import javax.microedition.lcdui.game.Sprite;

public class AnimatedSprite extends Entity
{

	Sprite sprite;
	int frame = 0;
	int counter = 0;
	/**
	 * Ticks per frame step; tick() takes counter % rate, so it must be non-zero.
	 */
	int rate = 1;

	public AnimatedSprite(final String image, final int w, final int h)
	{
		super();
		this.sprite = new Sprite(ImageCache.loadImage(image), w, h);
		// Reference pixel at the top-centre, e.g. (16, 0) for w = 32. Sprite transforms keep this
		// pixel fixed, so mirroring flips around the centre column.
		this.sprite.defineReferencePixel(w / 2, 0);
	}

	public AnimatedSprite(final String image)
	{
		super();
		final Image img = ImageCache.loadImage(image);
		// The whole image becomes a single frame.
		this.sprite = new Sprite(ImageCache.loadImage(image), img.getWidth(), img.getHeight());
		this.sprite.defineReferencePixel(img.getWidth() / 2, 0);
	}

	/**
	 * Always draws frame 0 of the given Sprite. The second argument must be an Actor or the cast
	 * throws.
	 */
	public static void paintSprite(final Object g, final Object sprite,
		final Sprite sp, final int x, final int y)
	{
		// Draw sprite, mirrored when facing direction 1.
		final Graphics g2 = (Graphics) g;
		final Actor target = (Actor) sprite;
		final int facing = target.getDirection();

		sp.setFrame(0);
		sp.setPosition(x, y);
		// Flip sprite
		if (facing == 1)
		{
			sp.setTransform(Sprite.TRANS_MIRROR);
		}
		else
		{
			sp.setTransform(Sprite.TRANS_NONE);
		}
		sp.paint(g2);
	}

	/**
	 * Paint the entity.
	 */
	public void paint(final Object g, final Object sprite,
		final int x, final int y)
	{
		super.paint(g, sprite, x, y);

		// Draw sprite, mirrored when facing direction 1.
		final Graphics g2 = (Graphics) g;
		final Actor target = (Actor) sprite;
		final int facing = target.getDirection();

		// E.g. frame 7 with 3 frames shows frame 1.
		this.sprite.setFrame(this.frame % this.sprite.getRawFrameCount());
		this.sprite.setPosition(x, y);
		// Flip sprite
		if (facing == 1)
		{
			this.sprite.setTransform(Sprite.TRANS_MIRROR);
		}
		else
		{
			this.sprite.setTransform(Sprite.TRANS_NONE);
		}
		this.sprite.paint(g2);
	}

	public final void setFrame(final int i)
	{
		this.frame = i;
	}

	public final void onRelease()
	{
		// Proceed until last frame.
		if (this.frame < this.sprite.getRawFrameCount() - 1)
		{
			this.frame++;
		}
	}

	public final int getFrame()
	{
		return this.frame;
	}

	/**
	 * Called on timer tick.
	 */
	public void tick()
	{
		this.counter++;
		// With rate 3, the frame advances when counter reaches 3, 6, 9 and so on.
		if (this.counter % this.rate == 0)
		{
			frame++;
		}
	}

	public final int getWidth()
	{
		return this.sprite.getWidth();
	}

	public final int getHeight()
	{
		return this.sprite.getHeight();
	}
}
