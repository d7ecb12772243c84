/*
 * FLAC padding metadata block: the constructor hands its blength bytes to readBytes with a null
 * buffer, storing no content, only length and last flag.
 */
package app.audio;

import java.io.IOException;

public class PaddingBlock extends FlacMetadataBlock {

    public PaddingBlock(BitReader stream, int blength, boolean alast) throws IOException{
        super(alast, blength);
        stream.readBytes(null, blength);
    }

    @Override
    public String toString() {
        return "Padding (Length=" + length + ") last =" + last;
    }

}
