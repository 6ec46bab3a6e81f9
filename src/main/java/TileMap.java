/** Represents a tile map.
 */
public final class TileMap
{

	/** Number of columns. */
	private int cols;
	/** Number of rows. */
	private int rows;
	/** Tile width. */
	private int w;
	/** Tile height. */
	private int h;
	/** Tile data. */
	private int[][] tiles; // ORDER: row, col
	/** Actor spawn points. */
	private Tile[] spawns;
	/** Global moving platform list. */
	private Actor platforms;
	/** Global actor list. */
	private Actor actors;
	/** Last hit. */
	TimedActor hit;

	/**
	 * Returns tile map height in pixels.
	 * @return Pixel height.
	 */
	public final int pixelHeight()
	{
		return rows * this.h;
	}

	/**
	 * Returns tile map width in pixels.
	 * @return Pixel width.
	 */
	public final int pixelWidth()
	{
		return cols * this.w;
	}

	/**
	 * Add actor to list.
	 * @param actor Actor ref.
	 */
	public final void addActor(final Actor actor)
	{
		// Lists are linked through the parent field, newest first.
		actor.setParent(actors);
		actors = actor;
	}

	/**
	 * Is the given point is colliding with something.
	 * @param x X coordinate to test. Indirectly passed to
	 * {@link Actor#containsPoint(int, int)}.
	 * @param y Y coordinate to test.
	 * @return Collision status.
	 */
	public final boolean collidesAt(final int x, final int y)
	{
		// Returns on the first actor containing the point; scan order is newest first.
		Actor focus = actors;

		while (focus != null)
		{
			if (focus.containsPoint(x, y))
			{
				return true;
			}
			focus = focus.getParent();
		}
		return false;
	}

	/**
	 * Add moving platform to list.
	 * @param overlay Overlay ref.
	 */
	public final void addPlatform(final Actor overlay)
	{
		overlay.setParent(platforms);
		platforms = overlay;
	}

	/**
	 * Sets actor spawn points.
	 * @param proto Tile array.
	 */
	public final void setSpawns(final Tile[] proto)
	{
		this.spawns = proto;
	}

	/**
	 * Get actor spawn points of this tile map.
	 * @return Spawn point array.
	 */
	public final Tile[] getSpawns()
	{
		return this.spawns;
	}

	/**
	 * Set tile map data.
	 * @param map Map data reference.
	 */
	public final void setTiles(final int[][] map)
	{
		this.tiles = map;
		updateDimensions();
	}

	private void updateDimensions()
	{
		// Dimensions follow the array, overriding setRows/setCols. An empty array throws here.
		this.rows = tiles.length;
		this.cols = tiles[0].length;
	}

	/**
	 * Get tile ID at given pixel position.
	 * @param x X coordinate.
	 * @param y Y coordinate.
	 * @return Tile ID.
	 */
	public final int getTileAtPixel(final int x, final int y)
	{
		return getTileId(x / this.w, y / this.h);
	}

	/**
	 * Set tile id at given pixel position.
	 * @param x X coordinate.
	 * @param y Y coordinate.
	 * @param id Tile ID.
	 */
	public final void setTileId(final int x, final int y, final int id)
	{
		final int tx = x / this.w;
		final int ty = y / this.h;
		// Replaces bits 8-15 with id and keeps the rest. id is not masked, so it must be in
		// 0..255.
		final int newValue = (tiles[ty][tx] & ~0xFF00) | (id << 8);

		tiles[ty][tx] = newValue;
	}

	/**
	 * Gets tile ID.
	 * @param x X coordinate.
	 * @param y Y coordinate.
	 * @return Tile ID, 0 if invalid.
	 */
	public final int getTileId(final int x, final int y)
	{
		final int data = cellAt(x, y);
		// Cells pack the tile id in bits 8-15 and the frame in bits 0-5.
		return (data >> 8) & 0xFF;
	}

	/**
	 * Gets tile frame.
	 * @param x X coordinate.
	 * @param y Y coordinate.
	 * @return Tile frame.
	 */
	public final int getTileFrame(final int x, final int y)
	{
		final int data = cellAt(x, y);
		return data & 0x3F;
	}

	/**
	 * Access a cell.
	 */
	private int cellAt(final int x, final int y)
	{

		final int tx;
		// Columns wrap both ways. With 20 columns, x 23 gives 3 and x -3 gives 17. The negative
		// branch covers only x >= -cols.
		if (x >= 0)
		{
			tx = x % cols;
		}
		else
		{
			// Wraps around horizontally.
			tx = cols + x;
		}

		final int ty;
		if (y >= 0)
		{
			// Rows past the bottom wrap with %. The 0x3F returned above the map has frame 0x3F and
			// id 0, so probes treat it as empty.
			ty = y % rows;
		}
		else
		{
			// Above map: empty cell.
			return 0x3F;
		}

		return tiles[ty][tx];
	}

	/**
	 * Probes upward from the bottom row of the map.
	 * @param x X coordinate.
	 * @return Length in pixels. May be negative.
	 */
	public final int probeFromBottom(final int x)
	{
		return probeUp(x, pixelHeight() - 1);
	}

	/** Find wall: steps columns from x (8-bit fixed point) by dir and returns
	 * the first column holding tiles, clamped to the map, in fixed point.
	 */
	public final int findWallX(final int x, final int dir)
	{
		// x is 8-bit fixed point. With 16 px tiles, x = 40 << 8 starts at column 2.
		final int sx = ((x >> 8) / this.w);
		int t = sx;
		for (int i = 0; i < cols; i++)
		{
			if (columnHasTiles(t))
			{
				// * binds before <<. The column is clamped to 2..cols-2, then converted to pixels
				// and back to fixed point.
				return Math.min(Math.max(2, t), cols - 2) * this.w << 8;
			}
			t += dir;
		}
		// No column with tiles within cols steps: the starting column is returned unclamped.
		return sx * this.w << 8;
	}

	private boolean columnHasTiles(final int x)
	{
		for (int y = 0; y < rows; y++)
		{
			if (getTileFrame(x, y) != 0x3F)
			{
				return true;
			}
		}
		return false;
	}

	/**
	 * Gets last hit actor.
	 */
	public final TimedActor getHit()
	{
		return this.hit;
	}

	/**
	 * Return the shortest distance to any actor on screen and set last hit
	 * variable.
	 * @param x X coordinate.
	 * @param y Y coordinate.
	 * @return Shortest distance in pixels, 9999 by default.
	 */
	public final int findNearestHit(final int x, final int y)
	{
		// 9999 means nothing found, and hit stays null then. Only floating platforms count. On a
		// tie the first one in the list is kept.
		int n = 9999;
		this.hit = null;
		// Every entry in the platform list must be a TimedActor for these casts.
		TimedActor focus = (TimedActor) platforms;

		while (focus != null)
		{
			final int p;

			if (focus.isFloating())
			{
				p = focus.findDistance(x, y);
			}
			else
			{
				p = 9999;
			}

			if (p < n)
			{
				n = p;
				this.hit = focus;
			}
			focus = (TimedActor) focus.getParent();
		}
		return n;
	}

	/**
	 * Get length to floor below world using line probing algorithm.
	 * @param x X coordinate.
	 * @param y Y coordinate.
	 * @return Length in pixels. May be negative.
	 */
	public final int probeDown(final int x, final int y)
	{
		final int tx = x / this.w;
		final int ty = y / this.h;
		final int rx = x % this.w;
		final int ry = y % this.h;
		// Distance from y to the bottom of its tile. 16 px tiles, y 37: row 2, ry 5, py 11.
		int py = this.h - ry;

		// Outside?
		if (ty >= rows)
		{
			// Below the map: returns -ry, which is never positive.
			return -ry;
		}

		int t;
		for (int i = ty; i < rows; i++)
		{
			if ((t = getTileId(tx, i)) != 0)
			{
				// Slope line?
				if ((t & 128) != 0)
				{
					// Start full.
					if ((t & 1) != 0)
					{
						return py + rx;
					}
					else
					{
						// Start empty.
						return py - rx;
					}
				}
				else if ((t & 1) != 0)
				{
					// Occupied.
					return py - this.h;
				}
				else if ((t & 4) != 0)
				{
					return py;
				}
			}
			py += this.h;
		}
		// No floor found: distance to the bottom edge of the map.
		return py;
	}

	/** Get length to ceiling above world using line probing algorithm.
	 * @param x X coordinate.
	 * @param y Y coordinate.
	 * @return Length.
	 */
	public final int probeUp(final int x, final int y)
	{
		final int tx = x / this.w;
		final int ty = y / this.h;
		final int rx = x % this.w;
		final int ry = y % this.h;
		// Distance from y up to the top of its tile. Bit 4 is tested before bit 1 here, the
		// reverse of probeDown; this matters when both are set.
		int py = ry;

		for (int i = ty; i >= 0; i--)
		{
			final int t = getTileId(tx, i);
			if (t != 0)
			{
				// Slope line?
				if ((t & 128) != 0)
				{
					// Start full.
					if ((t & 1) != 0)
					{
						return py + rx;
					}
					else
					{
						// Start empty.
						return py - rx;
					}
				}

				// Test for Solid (bottom).
				if ((t & 4) != 0)
				{
					return py - this.h;
				}

				if ((t & 1) != 0)
				{
					return py;
				}
			}
			py += this.h;
		}
		// Sky.
		return 8000;
	}

	/** Get length to wall right of world using line probing algorithm.
	 * @param x X coordinate.
	 * @param y Y coordinate.
	 * @return Length.
	 */
	public final int probeRight(final int x, final int y)
	{
		final int tx = x / this.w;
		final int ty = y / this.h;
		final int rx = x % this.w;
		final int ry = y % this.h;
		int px = this.w - rx;

		// Scans the current column and the next 5. Columns past the right edge wrap through
		// cellAt.
		for (int i = tx; i < (tx + 6); i++)
		{
			final int t = getTileId(i, ty);
			if (t != 0)
			{
				// Hypotenuse?
				if ((t & 128) != 0)
				{
					// Start full.
					if ((t & 1) != 0)
					{
						return px + ry;
					}
					else
					{
						// Start empty.
						return px - ry;
					}
				}

				// Solid left side?
				if ((t & 2) != 0)
				{
					return px - this.w;
				}
				else if ((t & 8) != 0)
				{
					return px;
				}
			}
			px += this.w;
		}
		// Nothing found.
		return 8000;
	}

	/** Get length to wall left of world using line probing algorithm.
	 * @param x X coordinate.
	 * @param y Y coordinate.
	 * @return Length.
	 */
	public final int probeLeft(final int x, final int y)
	{
		final int tx = x / this.w;
		final int ty = y / this.h;
		final int rx = x % this.w;
		final int ry = y % this.h;
		int px = rx;

		// Scans down to column tx - 6 (7 columns) but never below 0, so it does not wrap left.
		for (int i = tx; i >= Math.max(0, tx - 6); i--)
		{
			final int t = getTileId(i, ty);
			if (t != 0)
			{
				// Hypotenuse?
				if ((t & 128) != 0)
				{
					// Start full.
					if ((t & 1) != 0)
					{
						return px + ry;
					}
					else
					{
						// Start empty.
						return px - ry;
					}
				}

				// Solid right side?
				if ((t & 8) != 0)
				{
					return px - this.w;
				}
				else if ((t & 2) != 0)
				{
					return px;
				}
			}
			px += this.w;
		}

		// Nothing found.
		return 8000;
	}

	/**
	 * Sets tile height.
	 * @param h Tile height.
	 */
	public final void setTileHeight(final int h)
	{
		this.h = h;
	}

	/**
	 * Sets tile width.
	 * @param w Tile width.
	 */
	public final void setTileWidth(final int w)
	{
		this.w = w;
	}

	/**
	 * Sets row count.
	 * @param rows Row count.
	 */
	public final void setRows(final int rows)
	{
		this.rows = rows;
	}

	/**
	 * Sets column count.
	 * @param cols Column count.
	 */
	public final void setCols(final int cols)
	{
		this.cols = cols;
	}

	/**
	 * Get tile height.
	 */
	public final int getTileHeight()
	{
		return this.h;
	}

	/**
	 * Get tile width.
	 */
	public final int getTileWidth()
	{
		return this.w;
	}
}
