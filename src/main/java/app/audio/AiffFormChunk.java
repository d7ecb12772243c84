package app.audio;

import java.nio.ByteBuffer;

/**
 * The AIFF "FORM" container: its form type ("AIFF" or "AIFC"), the COMM chunk and the SSND chunk.
 */
public class AiffFormChunk extends AiffChunk {

    @FixedLength(length = 4)
    private final char[] formType = new char[4];

    /**
     * Both sub-chunks exist from construction, so the getters never return null.
     */
    private final CommonChunk common = new CommonChunk();
    private final SoundDataChunk sound = new SoundDataChunk();

    public CommonChunk getCommon() {
        return common;
    }

    public SoundDataChunk getSound() {
        return sound;
    }

    @Override
    public void readBody(ByteBuffer buffer) {
        // The body starts with the form type, ahead of any sub-chunks.
        for (int i = 0; i < 4; i++) {
            formType[i] = (char) buffer.get();
        }
    }
}
