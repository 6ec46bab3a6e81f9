/** An actor spawn point read from a level map: its cell and actor type. */
public final class Tile
{

	/** Column of the cell. */
	private final int x;
	/** Row of the cell. */
	private final int y;
	/** Actor type, as LevelScreen's spawnActor knows it. */
	private final int type;

	public Tile(final int x, final int y, final int type)
	{
		this.x = x;
		this.y = y;
		this.type = type;
	}

	public final int getX()
	{
		return this.x;
	}

	public final int getY()
	{
		return this.y;
	}

	public final int getType()
	{
		return this.type;
	}
}
