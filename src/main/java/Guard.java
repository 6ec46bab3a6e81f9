/**
 * Drives an actor tied to a carrier: it starts in the finished phase 999 until setCarrier places
 * it, then alternates between an intangible, unpainted wait and a 4000-unit active phase in which
 * it moves and paints. A wait lasts 1500 plus 500 times randomRange(0, 2). If the carrier's state
 * turns invalid during a wait it returns to 999, which isDone reports; bump and explode call
 * onBlocked on a Player and restart the wait.
 */
public final class Guard extends Actor
{

	int phase;
	Actor player;
	Actor carrier;
	int timer;
	int timeout;

	public Guard(Entity entity, TileMap tileMap, Actor mob)
	{

		super(entity, tileMap);
		phase = 0;
		setInvulnerable(true);
		setFloating(false);
		player = mob;
		carrier = null;
		enterState(999, 0);
	}

	public final boolean isDone()
	{

		if (phase != 999 && isActive())
		{
			return false;
		} else
		{
			return true;
		}
	}

	private void attack()
	{

		// It appears at the carrier's aim corner moving against the carrier at a quarter of its
		// horizontal speed.
		setVelocityX((-carrier.getVelocityX()) / 4);
		setDirection(carrier.getDirection());
		moveTo(getAimX(), getAimY());
		setIntangible(false);
		enterState(1, 4000);
	}

	public final void setCarrier(Actor mob)
	{

		carrier = mob;
		moveTo(getAimX(), getAimY());
		startWait();
	}

	private void startWait()
	{

		setIntangible(true);
		enterState(0, 500 * RandomUtil.randomRange(0, 2) + 1500);
	}

	private void enterState(int i, int j)
	{

		timer = 0;
		timeout = j;
		phase = i;
	}

	private int getAimX()
	{

		// Direction 0 aims at the carrier's x, otherwise at x plus its width.
		return carrier.getX() + (carrier.getDirection() == 0 ? 0 : carrier.getWidth()) << 8;
	}

	private int getAimY()
	{

		return carrier.getY() + carrier.getHeight() << 8;
	}

	private boolean canAttack()
	{

		if (timer > timeout && carrier != null && carrier.isStateValid())
		{
			return true;
		} else
		{
			return false;
		}
	}

	public final void update(int i)
	{

		timer += i;
		switch(phase)
		{

		case 0: // '\0'
			if (carrier != null && !carrier.isStateValid())
			{

				enterState(999, 0);
				return;
			}
			if (canAttack())
			{

				attack();
				return;
			}
			break;

		case 1: // '\001'
			if (canAttack())
			{

				startWait();
				return;
			}
			super.update(i);
			break;
		}
	}

	public final void paint(Object obj, CameraView gameView, int i, int j, int k, 
			int l)
	{

		if (phase == 1)
		{
			super.paint(obj, gameView, i, j, k, l);
		}
	}

	public final void bump(Actor mob)
	{

		((Player)mob).onBlocked();
		startWait();
	}

	public final void explode()
	{

		((Player)player).onBlocked();
		startWait();
	}
}
