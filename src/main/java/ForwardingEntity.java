public final class ForwardingEntity extends Actor
{
	Actor target;
	int width4;
	int height4;

	public ForwardingEntity(final Actor next,
		final int width, final int height)
    {
	    super();
	    this.target = next;
	    this.width4 = width;
	    this.height4 = height;
    }

	public final int getWidth()
	{
		return this.width4;
	}

	public final int getHeight()
	{
		return this.height4;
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
