public final class TimedAction extends Actor 
{

	/**
	 * 0 waits, 1 flies, 999 is idle. update ignores 999, which is used when there is no target.
	 */
	int phase = 0;
	/** Actor hit on completion. */
	Actor finishTarget;
	/** Waiting actor. */
	Actor target;
	/** Ms elapsed since last phase change. */
	int elapsed;
	/** Ms the current phase lasts. */
	int duration;

	/**
	 * Waits, then fires from the target's position. On colliding with an
	 * object, the state gets reset.
	 *
	 * @param target Actor to target. May be null.
	 * @param finishTarget Actor that's damaged in case the shot explodes.
	 */
	public TimedAction(final Entity context, final TileMap tiles,
		final Actor target, final Actor finishTarget)
	{
		super(context, tiles);

		setInvulnerable(true);
		startFloating();
		this.finishTarget = finishTarget;

		this.target = target;
		if (this.target == null)
		{
			// Every path into phase 0 or 1 requires a target, so isDue never runs with target
			// null.
			setPhase(999, 0);
		}
		else
		{
			startWait();
		}
	}

	public final void freeze()
	{
		if (target == null)
		{
			setPhase(999, 0);
		}
		else
		{
			startWait();
		}
		super.freeze();
	}

	/** Start waiting state, then shoot. */
	private void startWait()
	{
		// Intangible while waiting and not painted, so it cannot be hit while unseen.
		setIntangible(true);
		// Waits 1500 ms plus 500 per step of randomRange(0, 6). A result of 2 waits 2500 ms.
		setPhase(0, 500 * (RandomUtil.randomRange(0, 6)) + 1500);
	}

	private void fire()
	{
		// Negative speed moves up. update applies dt * v / 1000, so 16 ms at -4096 moves -65 raw
		// units.
		setVelocityY(-4096);
		setDirection(target.getDirection());
		moveTo(getTargetX(), getTargetY());
		setIntangible(false);

		setPhase(1, 4000);
	}

	/** Switches to the given phase and restarts the timer. */
	private void setPhase(final int op, final int dur)
	{
		elapsed = 0;
		duration = dur;
		phase = op;
	}

	/**
	 * Gets the X position of the actor that is fired at.
	 * @return X position.
	 */
	private int getTargetX()
	{
		return target.getRawX();
	}

	/**
	 * Gets the Y position of the actor that is fired at.
	 * @return Y position.
	 */
	private int getTargetY()
	{
		return target.getRawY();
	}

	/** Fire? */
	private boolean isDue()
	{
		// Fires only after the duration and while the target reports a valid state; otherwise it
		// keeps waiting.
		if (elapsed > duration)
		{
			if (target.isStateValid())
			{
				return true;
			}
		}
		return false;
	}

	public final void update(final int dt)
	{
		// Next action?
		elapsed += dt;

		switch (phase)
		{
			case 0:
				if (isDue())
				{
					fire();
				}
				break;
			// Flight ends after 4000 ms or on crossing y 0, then the wait restarts.
			case 1:
				if (isDue() || getY() < 0)
				{
					startWait();
				}
				else
				{
					setRawY(getRawY()
						+ ((dt * getVelocityY()) / 1000));
				}
				break;
			default:
				break;
		}
	}

	/**
	 * Drawn only in flight; waiting and idle phases paint nothing.
	 */
	public final void paint(final Object g2,
		final CameraView view, final int size, final int index, final int ypos, final int sm)
	{
		// Must be in flight to paint.
		if (phase == 1)
		{
			super.paint(g2, view, size, index, ypos, sm);
		}
	}

	/** Got hit. */
	public final void bump(final Actor other)
	{
		// other, and finishTarget in explode, must be Player instances for these casts.
		if (target == null)
		{
			return;
		}

		((Player) other).onBlocked();
		startWait();
	}

	/** Shot exploded. */
	public final void explode()
	{
		if (target == null)
		{
			return;
		}

		((Player) finishTarget).onBlocked();
		startWait();
	}
}
