/*
 * Reads a length-prefixed block of bytes and exposes it as UTF-8 text, reading the payload in
 * pieces of at most 8192 bytes.
 */
package app.audio;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.UnsupportedEncodingException;

public class TextChunk {
    private static final int READ_CHUNK_SIZE = 8192;

    protected byte[] data;

    public TextChunk(final BitReader rfile) throws IOException {
        int length = rfile.readIntLE();

        // Negative lengths are rejected; a zero length leaves data null, which toString renders as
        // an empty string.
        if (length < 0) {
            throw new IOException("Invalid text chunk length: " + length);
        }

        // shortcut for empty block
        if (length == 0) {
            return;
        }

        // read data
        data = readData(rfile, length);
    }

    private static byte[] readData(final BitReader rfile, final int length) throws IOException {
        // The buffer never exceeds 8192 bytes, so a large claimed length is not allocated up
        // front; for example, 20000 is read as 8192, 8192 and 3616.
        final byte[] chunk = new byte[Math.min(length, READ_CHUNK_SIZE)];
        final ByteArrayOutputStream out = new ByteArrayOutputStream(chunk.length);
        int remaining = length;
        while (remaining > 0) {
            final int count = Math.min(remaining, chunk.length);
            rfile.readBytes(chunk, count);
            out.write(chunk, 0, count);
            remaining -= count;
        }
        return out.toByteArray();
    }

    @Override
    public String toString() {
        String result;

        // an empty block has no data
        if (data == null) {
            return "";
        }

        try {
            result = new String(data, "UTF-8");
        } catch (UnsupportedEncodingException ex) {
            result = "";
        }
        return result;
    }
}
