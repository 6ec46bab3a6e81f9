/**
 * An actor with a fixed box size that takes a fresh Entity as its listener; its update, bump and
 * explode do nothing.
 */
public final class Marker extends Actor 
{
	int boxWidth,boxHeight;
	public Marker(int width,int height) 
	{
		super();
		setListener(new Entity());
		boxWidth = width;
		boxHeight = height;
	}

	public final int getWidth() 
	{
		return boxWidth;
	}
	public final int getHeight() 
	{
		return boxHeight;
	}
	public final void update( int timeDelta ) 
	{
	}
	public final void bump(Actor obj)
	{
		;
	}
	public final void explode()
	{
		;
	}
}
