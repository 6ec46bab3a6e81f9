import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.IOException;

/**
 * Represents a chunk/block of data embedded within a PNG image.
 */
public final class Chunk
{

	/**
	 * Chunk signature
	 */
	String type;
	/**
	 * Chunk content length
	 */
	int length;
	/**
	 * Byte data.
	 */
	byte[] data;
	/**
	 * CRC of chunk sig + content.
	 */
	int crc;

	public Chunk()
	{
	}

	/**
	 * For creating a new chunk.
	 *
	 * @param t Chunk signature
	 */
	public Chunk(final String t)
	{
		this.type = t;
		this.length = 0;
		this.data = null;
	}

	/**
	 * Reads a Chunk from an input stream.
	 *
	 * @param in Input stream to read from.
	 */
	public final void read(final ByteArrayInputStream in)
	{
		// Field order follows the PNG chunk layout: big-endian length, four type bytes, length
		// data bytes, big-endian CRC.
		length = readLength(in);
		type = readType(in);
		data = readBytes(in, length);
		crc = readLength(in);
	}

	private int readLength(final ByteArrayInputStream in)
	{
		final byte[] buf;
		final int n = (buf = new byte[4]).length;
		// At end of stream, read returns -1 and leaves the buffer unchanged, so a truncated chunk
		// yields zero bytes here.
		in.read(buf, 0, n);
		return readInt(buf);
	}

	private String readType(final ByteArrayInputStream in)
	{
		final byte[] c = readBytes(in, 4);
		return new String(c);
	}

	private static byte[] readBytes(final ByteArrayInputStream in, final int n)
	{
		final byte[] out;
		in.read(out = new byte[n], 0, out.length);
		return out;
	}

	/**
	 * Writes a big-endian 32-bit integer into an array.
	 *
	 * @param b Byte array to write to.
	 * @param offset Offset into b.
	 * @param i Integer to write.
	 */
	private static void writeInt(final byte[] b, int offset, final int i)
	{
		// Writes the most significant byte first. 258 gives 00 00 01 02.
		b[offset++] = (byte) ((i >> 24) & 0xFF);
		b[offset++] = (byte) ((i >> 16) & 0xFF);
		b[offset++] = (byte) ((i >> 8) & 0xFF);
		b[offset] = (byte) (i & 0xFF);
	}

	/**
	 * Reads 32-bit integer and converts.
	 *
	 * @param b Byte array to read from.
	 * @param offset Offset into b.
	 * @return Resulting integer.
	 */
	private static int readIntAt(final byte[] b, final int offset)
	{
		// Big-endian read, the inverse of writeInt. Bytes 00 00 01 02 give 258.
		return (b[3 + offset] & 0xFF)
		       | ((b[2 + offset] & 0xFF) << 8)
		       | ((b[1 + offset] & 0xFF) << 16)
		       | ((b[0 + offset] & 0xFF) << 24);
	}

	private int readInt(final byte[] b)
	{
		return readIntAt(b, 0);
	}

	/**
	 * Write this Chunk out to a stream.
	 *
	 * @param out Output stream to write to.
	 */
	public final void write(final ByteArrayOutputStream out) throws IOException
	{
		final byte[] buf = new byte[4];
		writeInt(buf, 0, length);
		out.write(buf);

		// Writes the type string's bytes in the default encoding. Only a four-character ASCII type
		// keeps the layout read() expects.
		out.write(type.getBytes());

		// data is written whole, so it must hold exactly length bytes. When length is 0, data may
		// be null.
		if (length > 0)
		{
			out.write(data);
		}

		writeInt(buf, 0, crc);
		out.write(buf);
	}

	static
	{
		buildCrcTable();
	}

	/**
	 * Table for the reflected CRC-32 used by PNG. Each entry is its index shifted right eight
	 * times, XORed with the polynomial whenever a 1 bit drops out.
	 */
	private static int[] buildCrcTable()
	{
		final int[] n = new int[256];
		int i = 0;

		while (i < 256)
		{
			int j = i;
			int t = 8;

			while (--t >= 0)
			{
				if ((j & 1) != 0)
				{
					// >>> binds tighter than ^, so this is poly ^ (j >>> 1).
					j = (int) (0xedb88320 ^ j >>> 1);
				}
				else
				{
					j >>>= 1;
				}
				// Overwritten on each of the 8 steps; only the value after the last step remains.
				n[i] = j;
			}
			i++;
		}
		return n;
	}
}
