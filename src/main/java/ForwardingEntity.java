/**
 * An actor with its own fixed box size that does nothing on update, passing both a bump from any
 * actor and its own explosion on to the wrapped target's explode().
 */
public final class ForwardingEntity extends Actor
{
	Actor target;
	int boxWidth;
	int boxHeight;

	public ForwardingEntity(final Actor next,
		final int width, final int height)
    {
	    super();
	    this.target = next;
	    this.boxWidth = width;
	    this.boxHeight = height;
    }

	public final int getWidth()
	{
		return this.boxWidth;
	}

	public final int getHeight()
	{
		return this.boxHeight;
	}

	public final void update(int milliSeconds)
	{
	}

	public final void bump(final Actor actor)
	{
		this.target.explode();
	}

	public final void explode()
	{
		this.target.explode();
	}


}
