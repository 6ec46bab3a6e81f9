public final class Marker extends Actor 
{
	int width2,height2;
	public Marker(int width,int height) 
	{
		super();
		setListener(new Entity());
		width2 = width;
		height2 = height;
	}

	public final int getWidth() 
	{
		return width2;
	}
	public final int getHeight() 
	{
		return height2;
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
