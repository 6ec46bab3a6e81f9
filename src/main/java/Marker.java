public final class Marker extends Sprite3 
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
	public final void bump(Sprite3 obj)
	{
		;
	}
	public final void explode()
	{
		;
	}
}
