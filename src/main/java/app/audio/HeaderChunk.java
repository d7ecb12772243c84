package app.audio;

import java.io.IOException;

public class HeaderChunk extends FlacMetadataBlock {

    private byte[] prefix = new byte[4];
    private byte[] payload;

    public HeaderChunk(BitReader reader, int size,
                       boolean required) throws IOException {
        super(required, size);
        reader.readBytes(prefix, 4);
        size -= 4;
        if (size > 0) {
            payload = new byte[size];
            reader.readBytes(payload, size);
        }
    }
}
