/**
 * Triggered when the associated actor is touched. Only reset on freeze.
 */
public final class OneShotTrigger extends Actor
{

	/**
	 * Set by explode() and cleared only by freeze(). While set, update() skips the overlap test
	 * and paint() draws nothing.
	 */
	boolean triggered;
	Player target;

	public OneShotTrigger(final Entity entity, final TileMap tiles, final int stamp, final Player target)
	{
		super(entity, tiles);
		this.target = target;
		triggered = false;
	}

	public final void freeze()
	{
		triggered = false;
		super.freeze();
	}

	public final void update(final int delta)
	{
		if (!triggered)
		{
			if (overlaps(target))
			{
				// explode() is public, so it can also fire the trigger without an overlap.
				explode();
			}
		}
	}

	public final void explode()
	{
		triggered = true;
		JohnnyBravo.showBonus();
		target.startKarate();
		// Plays sound cue 2.
		SoundManager.playCue(2);
	}

	public final void paint(final Object g, final CameraView view,
		final int width, final int height, final int x, final int y)
	{
		if (!triggered)
		{
			super.paint(g, view, width, height, x, y);
		}
	}
}
