/*
 * Rebuilds standalone PNG images from a packed resource that stores one shared header chunk,
 * optional palette and transparency chunks, and one data chunk per frame. readAll loads the whole
 * resource into memory, and parseChunks reads the packed header and the shared chunks. For every
 * frame it then writes the signature, the shared chunks, that frame's data chunk and an end chunk
 * into a new byte array.
 */
import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.InputStream;

public final class PngReader
{
    private static byte[] signature;
    Chunk ihdr;
    Chunk idat;
    Chunk plte;
    Chunk trns;
    Chunk iend;
    
    static {
        PngReader.signature = new byte[] { -119, 80, 78, 71, 13, 10, 26, 10 };
    }
    
    private PngReader() {
    }
    
    public static byte[][] readAll(final String path) {
        try {
            // Any exception yields null, including a missing resource, whose null stream fails in
            // readResource.
            return new PngReader().parseChunks(readResource(path));
        }
        catch (Exception ex) {
            return null;
        }
    }
    
    private static byte[] readResource(final String path) throws Exception {
        final ByteArrayOutputStream byteArrayOutputStream = new ByteArrayOutputStream();
        final InputStream resourceAsStream = PngReader.class.getResourceAsStream(path);
        int read;
        while ((read = resourceAsStream.read()) != -1) {
            byteArrayOutputStream.write(read);
        }
        resourceAsStream.close();
        return byteArrayOutputStream.toByteArray();
    }
    
    // Splits a packed file of shared header chunks plus per-frame chunks into standalone PNG images.
    private byte[][] parseChunks(final byte[] data) throws Exception {
        final byte[] header1 = new byte[4];
        final byte[] header2 = new byte[4];
        final byte[] countBytes = new byte[4];
        final ByteArrayInputStream byteArrayInputStream;
        (byteArrayInputStream = new ByteArrayInputStream(data)).read(header1, 0, header1.length);
        byteArrayInputStream.read(header2, 0, header2.length);
        byteArrayInputStream.read(countBytes, 0, countBytes.length);
        final int flags = byteArrayInputStream.read();
        final int frameCount = this.readLength(countBytes);
        this.ihdr = new Chunk();
        this.ihdr.read(byteArrayInputStream);
        // Bit 0x2 marks a stored palette chunk and 0x1 a transparency chunk; the same bits pick
        // what each frame writes, in the same order as stored.
        if ((flags & 0x2) != 0x0) {
            (this.plte = new Chunk()).read(byteArrayInputStream);
        }
        if ((flags & 0x1) != 0x0) {
            (this.trns = new Chunk()).read(byteArrayInputStream);
        }
        this.iend = new Chunk("IEND");
        // Every row is replaced with the finished bytes of its frame.
        final byte[][] frames = new byte[frameCount][1];
        for (int i = 0; i < frameCount; ++i) {
            this.idat = new Chunk();
            this.idat.read(byteArrayInputStream);
            final ByteArrayOutputStream byteArrayOutputStream;
            (byteArrayOutputStream = new ByteArrayOutputStream()).write(PngReader.signature);
            this.ihdr.write(byteArrayOutputStream);
            if ((flags & 0x2) != 0x0) {
                this.plte.write(byteArrayOutputStream);
            }
            if ((flags & 0x1) != 0x0) {
                this.trns.write(byteArrayOutputStream);
            }
            this.idat.write(byteArrayOutputStream);
            this.iend.write(byteArrayOutputStream);
            frames[i] = byteArrayOutputStream.toByteArray();
            byteArrayOutputStream.close();
        }
        return frames;
    }
    
    private int readLength(final byte[] bytes) {
        return readInt(bytes, 0);
    }
    
    private static int readInt(final byte[] bytes, final int offset) {
        // Reads four bytes big-endian, e.g. 0, 0, 1, 2 give 258.
        return (bytes[3 + offset] & 0xFF) | (bytes[2 + offset] & 0xFF) << 8 | (bytes[1 + offset] & 0xFF) << 16 | (bytes[0 + offset] & 0xFF) << 24;
    }
}
