/*
 * Reads a FLAC metadata block whose body is a four-byte prefix followed by payload bytes.
 */
package app.audio;

import java.io.IOException;

public class ApplicationBlock extends FlacMetadataBlock {

    private byte[] prefix = new byte[4];
    private byte[] payload;

    public ApplicationBlock(BitReader reader, int size,
                       boolean last) throws IOException {
        super(last, size);
        reader.readBytes(prefix, 4);
        size -= 4;
        // Size includes the prefix, so 20 gives a 16-byte payload, and 4 or less leaves payload
        // null.
        if (size > 0) {
            payload = new byte[size];
            reader.readBytes(payload, size);
        }
    }
}
