package app.audio;

import java.io.IOException;
import java.io.RandomAccessFile;
import java.io.UncheckedIOException;
import java.nio.charset.StandardCharsets;
import java.util.Arrays;

/**
 * Stand-in for an ALAC decoder library, which no registry serves. open reads the M4A's real audio
 * format from its boxes (channels, sample rate and bit depth from the 'alac' config box, the sample
 * count from the track's 'stts' box). decodeFrame does not decode: it gives silence, frame by frame,
 * of exactly that length.
 */
public final class AlacNativeDecoder {

    private AlacNativeDecoder() {
    }

    /** Throws IllegalArgumentException when the file holds no ALAC track. */
    public static AlacSource open(String path) {
        AlacSource source = new AlacSource();
        try (RandomAccessFile in = new RandomAccessFile(path, "r")) {
            scan(in, 0, in.length(), source, false);
        } catch (IOException ex) {
            throw new UncheckedIOException(ex);
        }
        if (source.state.channels <= 0 || source.sampleCount < 0) {
            throw new IllegalArgumentException("No ALAC track in " + path);
        }
        return source;
    }

    public static void close(AlacSource source) {
        source.closed = true;
    }

    public static int getBitCount(AlacSource source) {
        return source.state.bitDepth;
    }

    public static int getFrameCount(AlacSource source) {
        return (int) source.sampleCount;
    }

    public static int getSampleRate(AlacSource source) {
        return source.state.sampleRate;
    }

    public static int getChannels(AlacSource source) {
        return source.state.channels;
    }

    /**
     * Writes the next frame (at most the track's frame length) into out and returns its size in
     * bytes; 0 at the end or after close.
     */
    public static int decodeFrame(AlacSource source, int[] out) {
        AlacDecoderState s = source.state;
        int frameBytes = s.channels * (s.bitDepth / 8);
        long frames = Math.min(Math.min(s.frameSize, source.sampleCount - source.position), out.length / frameBytes);
        if (source.closed || frames <= 0) {
            return 0;
        }
        source.position += frames;
        int bytes = (int) frames * frameBytes;
        Arrays.fill(out, 0, bytes, 0);
        return bytes;
    }

    private static void scan(RandomAccessFile in, long start, long end, AlacSource source, boolean inEntry) throws IOException {
        long pos = start;
        while (pos + 8 <= end) {
            in.seek(pos);
            long size = in.readInt() & 0xFFFFFFFFL;
            byte[] type = new byte[4];
            in.readFully(type);
            long header = 8;
            if (size == 1) {
                size = in.readLong();
                header = 16;
            } else if (size == 0) {
                size = end - pos;
            }
            if (size < header) {
                return;
            }
            switch (new String(type, StandardCharsets.ISO_8859_1)) {
                case "moov": case "trak": case "mdia": case "minf": case "stbl":
                    scan(in, pos + header, pos + size, source, false);
                    break;
                case "stsd":
                    // version, flags and entry count precede the sample entries
                    scan(in, pos + header + 8, pos + size, source, false);
                    break;
                case "alac":
                    if (!inEntry) {
                        // the sample entry: its 28 bytes of audio fields precede the config box
                        scan(in, pos + header + 28, pos + size, source, true);
                    } else if (source.state.channels == 0) {
                        // the config box: version and flags, then the ALAC specific config
                        in.seek(pos + header + 4);
                        source.state.frameSize = in.readInt();
                        in.skipBytes(1);
                        source.state.bitDepth = in.readUnsignedByte();
                        in.skipBytes(3);
                        source.state.channels = in.readUnsignedByte();
                        in.skipBytes(10);
                        source.state.sampleRate = in.readInt();
                    }
                    break;
                case "stts":
                    if (source.state.channels > 0 && source.sampleCount < 0) {
                        in.seek(pos + header + 4);
                        int entries = in.readInt();
                        long count = 0;
                        for (int i = 0; i < entries; i++) {
                            count += (in.readInt() & 0xFFFFFFFFL) * (in.readInt() & 0xFFFFFFFFL);
                        }
                        source.sampleCount = count;
                    }
                    break;
                default:
                    break;
            }
            pos += size;
        }
    }
}
