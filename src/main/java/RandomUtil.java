/*
 * Static helpers: a shared Random for ranged integers and a reader that loads a classpath resource
 * into a byte array. When the class loads, its static blocks also request two system fonts.
 */
import java.io.ByteArrayOutputStream;
import java.io.InputStream;
import java.util.Random;

import javax.microedition.lcdui.Font;

final public class RandomUtil
{
	static
	{
		// fonts
		Font.getFont( Font.FACE_SYSTEM, Font.STYLE_BOLD, Font.SIZE_MEDIUM);
		Font.getFont( Font.FACE_SYSTEM, Font.STYLE_PLAIN , Font.SIZE_SMALL);
	}
	private static Random random;
	static
	{
		random = new Random();
	}
	
	private static int nextNonNegative()
	{
		int u = random.nextInt();
		// Math.abs(Integer.MIN_VALUE) stays negative; clearing the sign bit turns it into 0, so
		// the result is never negative.
		return Math.abs(u) & Integer.MAX_VALUE;
	}
	
	public static int randomRange(int start, int end)
	{
		int u = nextNonNegative();
		// The result lies in [start, end), and end must exceed start. For example, start 5, end 8
		// and u 10 give 10 % 3 + 5 = 6.
		return (u % (end - start)) + start;
	}		
	public static byte[] readResource(String resource) throws Exception
	{
		byte[] resourceBytes = null;
		ByteArrayOutputStream baos = new ByteArrayOutputStream();
		InputStream is = RandomUtil.class.getResourceAsStream(resource);
		int ch;
		// Copies byte by byte until read returns -1, then closes the stream.
		while ((ch = is.read()) != -1)
		{
			baos.write(ch);
		}
		is.close();
		resourceBytes = baos.toByteArray();
		return resourceBytes;
	}
}
