/*
 * Parses a chunk tagged "fmt " into format fields: after the parent's shared header it reads a
 * fixed sequence of little-endian values and maps two of them onto enums. Both enums resolve a raw
 * integer by linear search over their constants and fall back to UNKNOWN, so unexpected values
 * never raise.
 */
package app.audio;

@Options
@ChunkId("fmt ")
public class FmtChunk extends DsfChunk {

    /**
     * Only 0 is a known format code; any other value, for example 1, maps to UNKNOWN.
     */
    public enum FormatType {
        DSD(0x0000),
        UNKNOWN(-1);

        private final int value;

        FormatType(int value) {
            this.value = value;
        }

        public int getValue() {
            return value;
        }

        public static FormatType fromValue(int value) {
            for (FormatType format : FormatType.values()) {
                if (format.getValue() == value) {
                    return format;
                }
            }
            return UNKNOWN;
        }
    }

    /**
     * Codes 1 to 7 each map to a layout; 0 or 8 yields UNKNOWN.
     */
    public enum ChannelLayout {
        MONO(1),
        STEREO(2),
        MULTICHANNEL_3(3),
        QUAD(4),
        MULTICHANNEL_4(5),
        MULTICHANNEL_5(6),
        MULTICHANNEL_5_1(7),
        UNKNOWN(-1);

        private final int channelCount;

        ChannelLayout(int channelCount) {
            this.channelCount = channelCount;
        }

        public int getChannelCount() {
            return channelCount;
        }

        public static ChannelLayout fromChannelCount(int channelCount) {
            for (ChannelLayout layout : ChannelLayout.values()) {
                if (layout.getChannelCount() == channelCount) {
                    return layout;
                }
            }
            return UNKNOWN;
        }
    }

    private byte[] chunkId;
    private FormatType formatType;
    private ChannelLayout channelLayout;
    private int channelCount;
    private int sampleRate;
    private int bitsPerSample;
    private long channelMask;
    private int blockSize;
    private byte[] reservedBytes;

    public int getChannelCount()
    {
        return this.channelCount;
    }

    public int getSampleRate()
    {
        return this.sampleRate;
    }

    public int getBitsPerSample()
    {
        return this.bitsPerSample;
    }

    public int getBlockSize()
    {
        return this.blockSize;
    }

    @Override
    public void read(final ChunkReader dis) throws BoxException {
        // Every field is reset to a sentinel before reading, so a read that throws partway leaves
        // -1 or UNKNOWN in the fields not yet reached.
        chunkId = new byte[4];
        formatType = FormatType.UNKNOWN;
        channelLayout = ChannelLayout.UNKNOWN;
        channelCount = -1;
        sampleRate = -1;
        bitsPerSample = -1;
        channelMask = -1;
        blockSize = -1;
        reservedBytes = new byte[4];

        super.read(dis);
        // Order matters: after the header come 4 id bytes, five 4-byte ints, an 8-byte mask, a
        // 4-byte block size and 4 reserved bytes, 40 bytes in all.
        chunkId = dis.readLittleEndian(4).array();
        formatType = FormatType.fromValue(dis.readLittleEndian(4).getInt());
        channelLayout = ChannelLayout.fromChannelCount(dis.readLittleEndian(4).getInt());
        channelCount = dis.readLittleEndian(4).getInt();
        sampleRate = dis.readLittleEndian(4).getInt();
        bitsPerSample = dis.readLittleEndian(4).getInt();
        channelMask = dis.readLittleEndian(8).getLong();
        blockSize = dis.readLittleEndian(4).getInt();
        reservedBytes = dis.readLittleEndian(4).array();
    }

    /**
     * Accepts any parsed contents, including an unknown format or layout.
     */
    @Override
    public boolean isValid() {
        return true;
    }
}
