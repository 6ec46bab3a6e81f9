/*
 * Base entity whose hooks do nothing by default; when debugDraw is on, paint outlines an Actor's
 * full size in white and its collision bounds in red.
 */
import javax.microedition.lcdui.Graphics;

/** Entity base class. Optionally draws debug bounds of its sprite. */
public class Entity
{

	public static boolean debugDraw = false;
	Actor sprite;

	public void paint(final Object g2, final Object sprite,
		final int x, final int y)
	{
		// Short circuit
		if (!debugDraw)
		{
			return;
		}

		final Graphics g = (Graphics) g2;
		// The Actor passed in replaces the stored one on every debug paint.
		this.sprite = (Actor) sprite;
		new String("" + this.sprite);

		g.setColor(0xff0000);
		g.setColor(0xffffff);
		g.drawRect(x, y, this.sprite.getWidth(), this.sprite.getHeight());

		g.setColor(0xff0000);
		// The bounds box is shifted by how far the bounds' left/top lie from the actor's position.
		g.drawRect(x + (this.sprite.getLeft() - this.sprite.getX()),
			y + (this.sprite.getTop() - this.sprite.getY()),
			this.sprite.getBoundsWidth(), this.sprite.getBoundsHeight());
	}

	public void tick()
	{
	}

	public void setFrame(final int i)
	{
	}

	public void onRelease()
	{
	}

	public int getWidth()
	{
		return 1;
	}

	public int getHeight()
	{
		return 1;
	}
}
