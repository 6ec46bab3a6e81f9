public final class Guard extends Actor
{

	int state3;
	Actor target;
	Actor player;
	int timer;
	int timeout;

	public Guard(Entity entity, TileMap tileMap, Actor mob)
	{

		super(entity, tileMap);
		state3 = 0;
		setDead(true);
		setFlag(false);
		target = mob;
		player = null;
		enterState(999, 0);
	}

	public final boolean isDone()
	{

		if (state3 != 999 && isActive())
		{
			return false;
		} else
		{
			return true;
		}
	}

	private void attack()
	{

		setVelocityX((-player.getVelocityX()) / 4);
		setDirection(player.getDirection());
		moveTo(getAimX(), getAimY());
		setSolid(false);
		enterState(1, 4000);
	}

	public final void setPlayer(Actor mob)
	{

		player = mob;
		moveTo(getAimX(), getAimY());
		startWait();
	}

	private void startWait()
	{

		setSolid(true);
		enterState(0, 500 * RandomUtil.randomRange(0, 2) + 1500);
	}

	private void enterState(int i, int j)
	{

		timer = 0;
		timeout = j;
		state3 = i;
	}

	private int getAimX()
	{

		return player.getX() + (player.getDirection() == 0 ? 0 : player.getWidth()) << 8;
	}

	private int getAimY()
	{

		return player.getY() + player.getHeight() << 8;
	}

	private boolean canAttack()
	{

		if (timer > timeout && player != null && player.isStateValid())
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
		switch(state3)
		{

		case 0: // '\0'
			if (player != null && !player.isStateValid())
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

		if (state3 == 1)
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

		((Player)target).onBlocked();
		startWait();
	}
}
