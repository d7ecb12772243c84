/*
 * Parses a FLAC Vorbis comment block from a BitReader: a vendor length read with readIntLE and
 * that many vendor bytes, then a comment count and that many TextChunk entries, each parsing
 * itself from the same reader. Negative lengths or counts are rejected with an IOException before
 * the bytes they describe are read.
 */
package app.audio;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.util.ArrayList;
import java.util.List;

public class VorbisCommentBlock extends FlacMetadataBlock {
    /** the vendor string bytes. */
    protected byte[] vendorString = new byte[0];
    /** number of text chunks (Key=data pairs). */
    protected int commentCount = 0;
    /** the separate comments. */
    protected TextChunk[] comments;

    /**
     * Reads a Vorbis comment block.
     * @throws java.io.IOException
     *             if any.
     */
    public VorbisCommentBlock(BitReader s, int length, boolean isLast) throws IOException {
        super(isLast, length);

        int vendorLength = s.readIntLE();
        if (vendorLength < 0) {
            throw new IOException("Invalid vendor string length: " + vendorLength);
        }
        // The bytes are read in pieces of at most 4096, so a large declared length grows the
        // buffer only as bytes actually arrive; for example, 10000 is read as 4096, 4096 and 1808.
        this.vendorString = readBytesInChunks(s, vendorLength);

        int count = s.readIntLE();
        if (count < 0) {
            throw new IOException("Invalid comment count: " + count);
        }
        // With a count of zero, comments stays null; toString still works because its loop then
        // runs zero times.
        if (count > 0) {
            List<TextChunk> list = new ArrayList<TextChunk>();
            for (int i = 0; i < count; i++) {
                list.add(new TextChunk(s));
            }
            comments = list.toArray(new TextChunk[list.size()]);
        }
        this.commentCount = count;
    }

    private static byte[] readBytesInChunks(BitReader s, int length) throws IOException {
        // For a length of 0 the chunk has size zero, the loop is skipped and an empty array is
        // returned.
        ByteArrayOutputStream out = new ByteArrayOutputStream(Math.min(length, 4096));
        byte[] chunk = new byte[Math.min(length, 4096)];
        int remaining = length;
        while (remaining > 0) {
            int n = Math.min(remaining, chunk.length);
            s.readBytes(chunk, n);
            out.write(chunk, 0, n);
            remaining -= n;
        }
        return out.toByteArray();
    }

    @Override
    public String toString() {
        StringBuffer sb = new StringBuffer(
                "VendorString '" + new String(this.vendorString) + "'\n");
        sb.append("VorbisComment (count=" + this.commentCount + ")");

        for (int i = 0; i < commentCount; i++) {
            sb.append("\n\t" + comments[i].toString());
        }
        return sb.toString();
    }
}
