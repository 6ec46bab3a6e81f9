/**
 * A Player that patrols horizontally at a quarter of the tile width per second, shifted left 8
 * bits into raw units. Each update it reverses within 40 pixels of either map edge, faces
 * direction 0 when moving right and 1 otherwise, then moves and animates.
 */
public final class ScrollingBody extends Player
{
	public ScrollingBody( Entity eventHandler, TileMap image ) 
	{
		super( eventHandler, image );
		this.map = image;
		landed = false;
		int vel = image.getTileWidth()/4;
		this.setVelocityX( vel << 8 );
	}

	public ScrollingBody( Entity eventHandler, TileMap image, int x, int y ) 
	{
		this( eventHandler, image );
		moveTo( x, y );
	}
	
	public final void update( int timeDelta ) 
	{
		int x = getX();
		
		int dx = getVelocityX();
		// turn around 40 pixels before either edge of the map
		if(dx > 0) 
		{
			if (x > map.pixelWidth() - 40)
				setVelocityX( -dx );
		} else
		{
			if(x < 40) 
				setVelocityX( -dx );
		}
		if (getVelocityX() > 0)
			setDirection(0);
		else
			setDirection(1);
		
		int x2 = getRawX();
		setRawX(x2 + (dx*(int)timeDelta/1000));
		animate( timeDelta );
	}
}
