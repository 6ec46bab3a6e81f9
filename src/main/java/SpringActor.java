/**
 * Pulled toward an anchor on each axis by a spring while in state 0. Any other state uses Actor's
 * update.
 */
public final class SpringActor extends Actor 
{
	// anchor point is world map position
	int anchorX, anchorY;
	// anchor offset from map position
	int offsetX, offsetY;
	// spring stiffness, scaled by 256
	int springX = 4096, springY = 256;
	// current spring accelerations
	int accelX,accelY;
	// updates since the last move
	int ticks;
	public SpringActor( Entity eventHandler, TileMap map, int frameCount, int x, int y ) 
	{
		super( eventHandler, map );
		offsetX = x;
		offsetY = y;
		accelX = 0;
		accelY = 0;
	}
	public SpringActor() {};
	
	public final void moveTo( int x, int y ) 
	{
		ticks = 0;
		super.moveTo( x, y );
		// The anchor moves with every moveTo, so the spring's rest point follows the actor.
		anchorX = getRawX() + offsetX;
		anchorY = getRawY() + offsetY;
	}
	public final void update( int timeDelta ) 
	{
		ticks++;
		switch(getState()) 
		{
		case 0: // normal
			int vel = getVelocityX();
			// Position moves with the old velocity first; the spring force then changes velocity
			// for the next update.
			int rawX = getRawX() + vel * (int)timeDelta / 1000;
			setRawX(rawX);
			int dx = getRawX() - anchorX;
			// springX is 4096/256 = 16 times the displacement. dx=100 gives accelX=-1600.
			accelX = (-dx)*springX / 256; // a spring gets stronger the more it's stretched
			vel = vel + accelX * (int)timeDelta / 1000;
			if(dx > 0) 
			{
				// Only speed back toward the anchor is capped at 262144; motion away is not capped
				// here.
				vel = Math.max( vel, -262144 );
			} else 
			{
				vel = Math.min( vel, 262144 );
			}
			setVelocityX(vel);
			if (vel > 0)
				setDirection(0);
			else
				setDirection(1);
			vel = getVelocityY();
			int rawY = getRawY() + vel * (int)timeDelta / 1000;
			setRawY(rawY);
			int dy = getRawY() - anchorY;
			accelY = (-dy)*springY / 256; // a spring gets stronger the more it's stretched
			vel = vel + accelY * (int)timeDelta / 1000;
			if(dy > 0) 
			{
				vel = Math.max( vel, -262144 );
			} else 
			{
				vel = Math.min( vel, 262144 );
			}
			setVelocityY(vel);
			break;
		default:
			super.update( timeDelta );
		}
	}
}
