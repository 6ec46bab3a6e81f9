/** Class that draws one tile set to the screen. One renderer instance can
 * render one level map.
 */
public final class MapRenderer
{

	/** Map data. */
	private TileMap map;
	/** Tile set. */
	protected TileSet tileSet;
	/** Viewport width. */
	protected int width;
	/** Viewport height. */
	protected int height;
	/** X position. */
	protected int originX;
	/** Y position. */
	protected int originY;
	/** Tile width. */
	protected int tileWidth;
	/** Tile height. */
	protected int tileHeight;

	/**
	 * Initializes the renderer with map data and viewport info.
	 * @param map Map data.
	 * @param tileSet Tile set.
	 * @param w Viewport width.
	 * @param h Viewport height.
	 * @param ox Viewport x position.
	 * @param oy Viewport y position.
	 */
	public MapRenderer(final TileMap map, final TileSet tileSet,
		final int w, final int h, final int ox, final int oy)
	{
		// Tile size is taken from this map only here; setMap later does not change tileWidth or
		// tileHeight.
		init(tileSet, map.getTileWidth(), map.getTileHeight(), w, h, ox, oy);
		this.map = map;
	}

	public final TileMap getMap()
	{
		return this.map;
	}

	public final void setMap(final TileMap map)
	{
		this.map = map;
	}

	/**
	 * Draws the current viewport to the screen, with the specified offsets.
	 *
	 * @param g Graphics object to draw with.
	 * @param tx Scroll offset X in pixels.
	 * @param ty Scroll offset Y in pixels.
	 */
	public final void render(final Object g, final int tx, final int ty)
	{
		// Whole tiles scrolled past, plus the pixel remainder. With 16 px tiles, tx 40 gives tileX
		// 2 and renderX originX - 8.
		final int tileX = tx / tileWidth;
		final int renderX = originX - tx % tileWidth;
		final int tileY = ty / tileHeight;
		final int renderY = originY - ty % tileHeight;
		// With inclusive loop bounds, width/tileWidth + 2 columns are drawn. That covers partial
		// tiles at both edges; a 160 px viewport with 16 px tiles draws 12.
		final int tileMaxX = tileX + width / tileWidth + 1;
		final int tileMaxY = tileY + height / tileHeight + 1;

		// Edge tiles overhang the viewport, so drawing is clipped to it. Every pushClip here is
		// paired with popClip below.
		tileSet.pushClip(g, originX, originY, width, height);
		// iterate through the pertinent rows and columns
		int py = 0;
		for (int y = tileY; y <= tileMaxY; y++)
		{
			int px = 0;
			for (int x = tileX; x <= tileMaxX; x++)
			{
				int tile = map.getTileFrame(x, y);
				// draw image
				if (tile != 0x3F)
				{
					// Frame 0x3F marks an empty cell, the same value cellAt returns above the map,
					// and is skipped.
					tileSet.draw(g, tile, px + renderX, py + renderY);
					if (Config.debug)
					{
						// The debug border uses the tile id from bits 8-15, not the frame.
						tile = map.getTileId(x, y);
						tileSet.drawBorder(g, tile, px + renderX, py + renderY);
					}
				}
				px += tileWidth;
			}
			py += tileHeight;
		}
		tileSet.popClip(g);
	}

	private void init(final TileSet spr, final int tilew, final int tileh,
		final int width, final int height, final int ox, final int oy)
	{
		this.tileWidth = tilew;
		this.tileHeight = tileh;
		this.tileSet = spr;
		this.width = width;
		this.height = height;
		// set origin
		this.originX = ox;
		this.originY = oy;
	}

	public final int getWidth()
	{
		return this.width;
	}

	public final int getHeight()
	{
		return this.height;
	}

	public final int getOriginX()
	{
		return this.originX;
	}

	public final int getOriginY()
	{
		return this.originY;
	}
}
