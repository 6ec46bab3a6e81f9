/*
 * Reads a binary level from a stream into a TileMap, section by section: header, info block, tile
 * size, tile grid, then spawn entries. Each section opens with a four-byte tag and a four-byte
 * length, which are read but never checked, so the sections must come in exactly this order. All
 * numbers are big-endian and pass through one four-byte buffer, and readLevel makes a new loader
 * for each call. Any exception, including an early end of stream, makes readLevel return null
 * instead of a partial map.
 */
import java.io.EOFException;
import java.io.IOException;
import java.io.InputStream;

public final class LevelLoader
{
	/**
	 * Scratch buffer shared by every primitive read; four bytes is the largest single read.
	 */
	byte[] b = new byte[4];
	
	private LevelLoader()
	{
	}
	public static TileMap readLevel( InputStream stream ) 
	{
		LevelLoader loader = new LevelLoader();
		return loader.parseLevel( stream );
	}
	
	private TileMap parseLevel( InputStream stream ) 
	{
		TileMap map = new TileMap();
		try
		{
			readHeader(stream);
			readInfoHeader(stream);
			readSize(map, stream);
			readGrid(map, stream);
			readEntries(map, stream);
		} catch (Exception exo)
		{
			// An EOFException from readFully or readString also lands here, so a truncated stream
			// yields null.
			return null;
		}
		return map;
	}
	private void readHeader(InputStream stream) throws IOException
	{
		String tag = readTag(stream);
		int size = readInt(stream);
	}		
	private void readInfoHeader(InputStream stream) throws IOException
	{
		String tag = readTag(stream);
		int size = readInt(stream);
		int params = readInt(stream);
		// seven header strings, skipped
		readString(stream);
		readString(stream);
		readString(stream);
		readString(stream);
		readString(stream);
		readString(stream);
		readString(stream);
		
		// Both IDs are read only to move the stream past them; their values are dropped.
		short levelID2 = (short)readShort(stream);	
		short levelID = (short)readShort(stream);
	}
	private void readGrid(TileMap map, InputStream stream) throws IOException
	{
		String tag = readTag(stream);
		int size = readInt(stream);
	
		int offsetX = readShort(stream);
		int offsetY = readShort(stream);
		int offset = readShort(stream);
		
		short width = (short)readShort(stream);
		short height = (short)readShort(stream);
		map.setCols( width );
		map.setRows( height );
		// Indexed as [row][column]; the file stores the grid row by row, with width values per
		// row.
		int[][] tiles = new int[height][width];
		for(short i = 0; i < height; i++) 
		{
			for(short j = 0; j < width; j++) 
			{
				// Each tile is a signed 16-bit value, so the bytes 0xFF 0xFF become -1.
				int n = (short)readShort(stream);
				tiles[i][j] = n;
			}
		}
		map.setTiles( tiles );
	}
	
	private void readSize(TileMap map, InputStream stream) throws IOException
	{
		String tag = readTag(stream);
		int size = readInt(stream);
		
		short width = (short)readShort(stream);
		short height = (short)readShort(stream);
		int useMask = (short)readShort(stream);
		map.setTileWidth( width );
		map.setTileHeight( height );
	}
	private void readEntries(TileMap map, InputStream stream) throws IOException
	{
		String tag = readTag(stream);
		int size = readInt(stream);
		
		int entries = readInt(stream);
		Tile[] tiles = new Tile[entries];
		for (int n = 0; n < entries; n++)
		{
			short x = (short)readShort(stream);
			short y = (short)readShort(stream);
			short type = (short)readShort(stream);
			tiles[n] = new Tile(x, y, type);
		}
		map.setSpawns( tiles );		
	}
	
	private static void readFully(InputStream in, byte[] b, int len) throws IOException
	{
		int pos = 0;
		// A read call may return fewer bytes than asked for, so this loops until len bytes have
		// arrived; a negative count means the stream ended.
		while ((pos > -1) && (pos < len))
		{
			int n = in.read(b, pos, len - pos);
			if (n < 0) throw new EOFException();
			pos += n;
		}
	}
	private int readInt(InputStream in) throws IOException
	{
		readFully(in, this.b, 4);
		return toInt(this.b);
	}
	private short readShort(InputStream in) throws IOException
	{
		readFully(in, this.b, 2);
		return (short)toShort(this.b);
	}
	private String readTag(InputStream in) throws IOException
	{
		readFully(in,b,4);
		return new String(b);
	}
	private String readString(InputStream in) throws IOException
	{
		StringBuffer sb = new StringBuffer();
		do
		{
			// Reads one byte at a time until a zero terminator, casting each byte straight to a
			// char with no charset decoding.
			if (in.read(b,0,1) < 0) throw new EOFException();
			byte ch = b[0];
			if (ch != 0)
				sb.append((char)ch);
			
		} while (b[0] != 0);
		return sb.toString();	
	}
	
	private static int toShort(byte[] b)
	{
		// Big-endian: the bytes 0x01, 0x02 give 258.
		return (b[1] & 0xFF) | (b[0] & 0xFF) << 8;	
	}
	
	private static int toInt(byte[] b)
	{
		return b[3] & 0xFF | (b[2] & 0xFF) << 8 | (b[1] & 0xFF) << 16 | (b[0] & 0xFF) << 24;
	}
	
}
