/*
 * Tests that the decoder, with the same four codecs as the player, opens synthetic WAV and AIFF
 * files built in a temporary folder and bundled MP3 and M4A resources. It checks the reported
 * rate, channels, bit depth, data size, profile, encoding and tags, and decodes the first frames
 * to known values. Helpers build sample bytes from VALUES, wrap them in minimal headers, then open
 * and compare. Further tests cover refused files, file handles released after a refusal (counted
 * through Linux's /proc), reads after close and the AAC message dialog. The decoder is closed
 * after each test.
 */
package app.audio;

import static org.junit.jupiter.api.Assertions.assertArrayEquals;
import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertNull;
import static org.junit.jupiter.api.Assertions.assertThrows;
import static org.junit.jupiter.api.Assertions.assertTrue;

import java.awt.Window;
import java.io.File;
import java.nio.ByteBuffer;
import java.nio.ByteOrder;
import java.nio.file.Files;
import java.nio.file.Path;
import java.nio.file.Paths;
import java.util.Arrays;
import java.util.stream.Stream;

import javax.swing.JDialog;

import org.jaudiotagger.audio.AudioFile;
import org.jaudiotagger.audio.AudioFileIO;
import org.jaudiotagger.tag.FieldKey;
import org.jaudiotagger.tag.Tag;
import org.junit.jupiter.api.AfterEach;
import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.io.TempDir;
import org.junit.jupiter.params.ParameterizedTest;
import org.junit.jupiter.params.provider.CsvSource;

class AudioDecoderTest {

    @TempDir
    Path dir;
    /**
     * JUnit makes a new instance per test method by default, so each test gets a fresh decoder
     * with the codecs registered again.
     */
    private final AudioDecoder decoder = new AudioDecoder();

    AudioDecoderTest() {
        // the codecs of these formats, as AudioPlayer's constructor registers them
        decoder.addCodec(new WavReader());
        decoder.addCodec(new M4aFileReader());
        decoder.addCodec(new AiffReader());
        decoder.addCodec(new Mp3Decoder());
    }

    @AfterEach
    void close() {
        decoder.close();
    }

    /** Two frames: left 0.5, right -0.25, then left -0.5, right 0.25 (mono: the left values). */
    private static final double[] VALUES = {0.5, -0.25, -0.5, 0.25};

    private static byte[] samples(int bits, boolean isFloat, int channels, ByteOrder order) {
        // Two frames of channels samples, each bits/8 bytes long: 24-bit stereo gives 2 * 2 * 3 =
        // 12 bytes.
        ByteBuffer b = ByteBuffer.allocate(2 * channels * bits / 8).order(order);
        // Stereo steps by one through all four values; mono steps by two and takes only 0.5 and
        // -0.5, the left values.
        for (int i = 0; i < 4; i += 2 == channels ? 1 : 2) {
            double v = VALUES[i];
            // 32-bit float is written as a float and any other float width as a double; integers
            // scale by 2^(bits-1), so 0.5 at 16 bits is 16384 and -0.25 is -8192.
            if (isFloat && bits == 32) b.putFloat((float) v);
            else if (isFloat) b.putDouble(v);
            else if (bits == 16) b.putShort((short) (v * 32768));
            else if (bits == 32) b.putInt((int) (v * 2147483648.0));
            else {
                // 24-bit samples scale by 2^23 and are written as three bytes in the chosen order:
                // 0.5 gives 4194304, little-endian bytes 00 00 40.
                int s = (int) (v * 8388608);
                byte[] three = order == ByteOrder.LITTLE_ENDIAN ? new byte[] {(byte) s, (byte) (s >> 8), (byte) (s >> 16)}
                        : new byte[] {(byte) (s >> 16), (byte) (s >> 8), (byte) s};
                b.put(three);
            }
        }
        return b.array();
    }

    private String wav(int tag, int bits, int channels, boolean bext) throws Exception {
        // 8-bit data is four raw bytes, because samples has no 8-bit branch; such files serve only
        // the refusal tests.
        byte[] data = bits == 8 ? new byte[] {1, 2, 3, 4} : samples(bits, tag == 3, channels, ByteOrder.LITTLE_ENDIAN);
        // A bext chunk takes 8 header bytes plus 10 payload bytes, 18 in all.
        int extra = bext ? 18 : 0;
        ByteBuffer b = ByteBuffer.allocate(44 + extra + data.length).order(ByteOrder.LITTLE_ENDIAN);
        // The RIFF size is the file length less 8: "WAVE" (4), the fmt chunk (24) and the data
        // header (8) make 36, plus the bext chunk and the data.
        b.put("RIFF".getBytes()).putInt(36 + extra + data.length).put("WAVEfmt ".getBytes()).putInt(16);
        // Tag 1 is integer PCM and tag 3 IEEE float in the WAVE format; byte rate and block align
        // follow from channels and bits, so 16-bit stereo gives 176400 and 4.
        b.putShort((short) tag).putShort((short) channels).putInt(44100).putInt(44100 * channels * bits / 8)
                .putShort((short) (channels * bits / 8)).putShort((short) bits);
        if (bext) b.put("bext".getBytes()).putInt(10).put(new byte[10]);
        b.put("data".getBytes()).putInt(data.length).put(data);
        return write("t.wav", b.array());
    }

    private String write(String name, byte[] bytes) throws Exception {
        Path p = dir.resolve(name);
        Files.write(p, bytes);
        return p.toString();
    }

    private static String resource(String name) throws Exception {
        // Resolves a classpath resource to a file path; a missing resource fails the test here.
        return Paths.get(AudioDecoderTest.class.getResource(name).toURI()).toString();
    }

    /** Opens the file as the program does and checks its format and first two frames. */
    private void check(String path, int bits, int channels, MediaProfile profile, CompressionType encoding) throws Exception {
        assertTrue(decoder.open(path));
        MediaInfo info = decoder.getFormat();
        assertEquals(44100, info.getSampleRate()); // the sample rate
        assertEquals(channels, info.getChannels()); // the channel count
        assertEquals(BitDepth.fromBitCount(bits), info.getFormat());
        // The expected size counts the sample data only: 2 frames * channels * bytes per sample.
        assertEquals(2L * channels * bits / 8, info.getFileSize());
        assertEquals(profile, info.getProfile());
        assertEquals(encoding, info.getEncoding());
        // Both frames come back from this first readFrame call.
        SpectrumFrame frame = decoder.readFrame(25);
        // A mono file's right channel is expected to equal its left.
        double right = channels == 2 ? -0.25 : 0.5;
        assertArrayEquals(new double[] {0.5, -0.5}, frame.getLeft(), 1e-6);
        assertArrayEquals(new double[] {right, -right}, frame.getRight(), 1e-6);
    }

    @ParameterizedTest
    @CsvSource({"1,16,2,false,WAV,INT", "1,24,1,true,BWF,INT", "1,32,2,false,WAV,INT", "3,32,2,false,WAV,FLOAT",
            "3,64,1,false,WAV,FLOAT"})
    void wavOpensWithItsFormatAndSamples(int tag, int bits, int channels, boolean bext, MediaProfile profile,
            CompressionType encoding) throws Exception {
        // Columns are format tag, bits, channels, bext, expected profile and encoding; the row
        // with a bext chunk expects BWF.
        check(wav(tag, bits, channels, bext), bits, channels, profile, encoding);
    }

    @Test
    void eightBitWavIsRefused() throws Exception {
        // 8-bit PCM is refused with false rather than an exception.
        assertFalse(decoder.open(wav(1, 8, 1, false)));
    }

    private String aiff(String compression, int bits, int channels) throws Exception {
        boolean sowt = compression.equals("sowt");
        byte[] data = samples(bits, false, channels, sowt ? ByteOrder.LITTLE_ENDIAN : ByteOrder.BIG_ENDIAN);
        // COMM holds channels (2), frame count (4), bits (2) and an 80-bit rate (10), 18 bytes;
        // the sowt form adds the 4-byte compression type and 2 bytes for an empty name.
        int comm = sowt ? 24 : 18;
        // 12 for the FORM header, 8 for the COMM header, the COMM body, 16 for the SSND header
        // with its offset and block size, then the data.
        ByteBuffer b = ByteBuffer.allocate(12 + 8 + comm + 16 + data.length);
        // The FORM size excludes its own 8-byte header.
        b.put("FORM".getBytes()).putInt(b.capacity() - 8).put((sowt ? "AIFC" : "AIFF").getBytes());
        b.put("COMM".getBytes()).putInt(comm).putShort((short) channels).putInt(2).putShort((short) bits);
        b.put(new byte[] {0x40, 0x0E, (byte) 0xAC, 0x44, 0, 0, 0, 0, 0, 0}); // 44100 as an 80-bit float
        if (sowt) b.put("sowt".getBytes()).putShort((short) 0);
        // The SSND size counts its offset and block size fields (8) plus the data; offset 0 puts
        // the samples right after those fields.
        b.put("SSND".getBytes()).putInt(8 + data.length).putInt(0).putInt(0).put(data);
        return write("t.aiff", b.array());
    }

    @ParameterizedTest
    @CsvSource({"AIFF,16,2", "sowt,16,1", "AIFF,24,2"})
    void aiffOpensWithItsFormatAndSamples(String compression, int bits, int channels) throws Exception {
        // Plain and sowt AIFF both report the AIFF profile and integer encoding.
        check(aiff(compression, bits, channels), bits, channels, MediaProfile.AIFF, CompressionType.INT);
    }

    @ParameterizedTest
    @CsvSource({"AIFF,16", "AIFF,24"})
    void aiffReadsToTheOffsetItIsGiven(String compression, int bits) throws Exception {
        assertTrue(decoder.open(aiff(compression, bits, 2)));
        // read is expected to give little-endian PCM, so big-endian AIFF samples come back
        // byte-swapped and must match what samples builds in little-endian order.
        byte[] pcm = samples(bits, false, 2, ByteOrder.LITTLE_ENDIAN);
        byte[] buffer = new byte[5 + pcm.length];
        // Writes from position 5 of the buffer and returns the byte count asked for.
        assertEquals(pcm.length, decoder.read(buffer, 5, pcm.length));
        assertArrayEquals(pcm, Arrays.copyOfRange(buffer, 5, buffer.length));
    }

    /** The open handles of this process on the file: the links under Linux's /proc/self/fd. */
    private static long handles(String path) throws Exception {
        // toRealPath resolves links, so the path compares equal to the descriptor link targets.
        Path file = Paths.get(path).toRealPath();
        try (Stream<Path> fds = Files.list(Paths.get("/proc/self/fd"))) {
            return fds.filter(fd -> {
                try {
                    return Files.readSymbolicLink(fd).equals(file);
                } catch (Exception gone) {
                    return false;
                }
            }).count();
        }
    }

    @Test
    void refusedWavAndAiffFilesAreClosed() throws Exception {
        String wav = wav(1, 8, 1, false);
        assertFalse(decoder.open(wav));
        // Zero handles after a false open shows the refused file was released.
        assertEquals(0, handles(wav));
        // A 3-channel 16-bit AIFF is refused, and so is a FORM header followed by junk.
        String aiff = aiff("AIFF", 16, 3);
        assertFalse(decoder.open(aiff));
        assertEquals(0, handles(aiff));
        String damaged = write("d.aiff", "FORM....AIFFjunk".getBytes());
        assertFalse(decoder.open(damaged));
        assertEquals(0, handles(damaged));
    }

    @Test
    void mp3DecodesWithItsTags() throws Exception {
        assertTrue(decoder.open(resource("tagged.mp3")));
        MediaInfo info = decoder.getFormat();
        assertEquals(44100, info.getSampleRate());
        assertEquals(2, info.getChannels());
        assertEquals(BitDepth.BIT_16, info.getFormat());
        assertEquals(MediaProfile.MP3, info.getProfile());
        double peak = 0;
        // Reads until readFrame returns null, keeping the largest left-channel magnitude.
        for (SpectrumFrame f; (f = decoder.readFrame(25)) != null;) {
            for (double v : f.getLeft()) peak = Math.max(peak, Math.abs(v));
        }
        // the tool's sine has amplitude 1/8, and its mono-to-stereo mix takes 3 dB off
        assertEquals(0.125 / Math.sqrt(2), peak, 0.01);
        TagCollection tags = info.getTags();
        assertEquals("Sine Song", tags.getTitles().getValue());
        assertArrayEquals(new String[] {"Tester"}, tags.getArtists().getValue()); // the artists
        assertEquals("Test Album", tags.getAlbum().getValue()); // the album, as MusicScopeUploader reads it
        assertEquals(7, tags.getTrackNumber().getValue()); // the track number
    }

    @Test
    void alacM4aHasItsRealFormatAndDecodesToSilenceUnderTheStandIn() throws Exception {
        assertTrue(decoder.open(resource("alac.m4a")));
        MediaInfo info = decoder.getFormat();
        assertEquals(48000, info.getSampleRate());
        assertEquals(2, info.getChannels());
        assertEquals(BitDepth.BIT_24, info.getFormat());
        assertEquals(MediaProfile.ALAC, info.getProfile());
        // 960 frames * 2 channels * 3 bytes = 5760 bytes of sample data.
        assertEquals(960 * 2 * 3, info.getFileSize());
        assertEquals("Quiet", info.getTags().getTitles().getValue());
        int samples = 0;
        for (SpectrumFrame f; (f = decoder.readFrame(25)) != null;) {
            // Every decoded left sample must be exactly zero, and the frames add up to the 960 the
            // size implies.
            for (double v : f.getLeft()) assertEquals(0.0, v);
            samples += f.getLeft().length;
        }
        assertEquals(960, samples);
    }

    @Test
    void alacM4aHandsOnItsTagsWhenTheYearIsADate() throws Exception {
        // Tags are written into a copy, so the bundled resource stays unchanged for the other
        // tests.
        Path copy = dir.resolve("tagged.m4a");
        Files.copy(Paths.get(resource("alac.m4a")), copy);
        AudioFile file = AudioFileIO.read(copy.toFile());
        Tag tag = file.getTag();
        tag.setField(FieldKey.ALBUM, "Live Album");
        tag.setField(FieldKey.GENRE, "Jazz");
        tag.setField(FieldKey.DISC_NO, "2");
        tag.setField(FieldKey.TRACK, "5");
        tag.setField(FieldKey.TRACK_TOTAL, "12");
        tag.setField(FieldKey.YEAR, "2014-06-03T07:00:00Z"); // as online stores write it
        file.commit();
        assertTrue(decoder.open(copy.toString()));
        // the values as MusicScopeUploader reads them
        TagCollection tags = decoder.getFormat().getTags();
        assertEquals("Quiet", tags.getTitles().getValue());
        assertArrayEquals(new String[] {"Tester"}, tags.getArtists().getValue()); // the artists
        assertEquals("Live Album", tags.getAlbum().getValue()); // the album
        assertEquals("Jazz", tags.getGenre().getValue()); // the genre
        assertEquals(2, tags.getDiscNumber().getValue()); // the disc number
        assertEquals(5, tags.getTrackNumber().getValue()); // the track number
        assertEquals(12, tags.getTrackTotal().getValue()); // the track total
        // A full timestamp in the year field leaves no year, while every other tag is still read.
        assertFalse(tags.getYears().isPresent());
    }

    @Test
    void alacM4aReadAfterCloseEnds() throws Exception {
        // the player's Stop closes the decoder while its playback thread may still read a frame
        assertTrue(decoder.open(resource("alac.m4a")));
        decoder.close();
        // Up to ten frames already queued may still come out; the bound keeps the loop finite
        // before null is required.
        for (int i = 0; i < 10 && decoder.readFrame(25) != null; i++) {
            // what the decode thread queued before the close
        }
        assertNull(decoder.readFrame(25));
    }

    @Test
    void aacM4aShowsTheCodecMessage() throws Exception {
        // AAC is refused with false and a visible dialog titled "AAC codec" must appear; disposing
        // it keeps it from lingering into later tests.
        assertFalse(decoder.open(resource("aac.m4a")));
        JDialog shown = null;
        for (Window w : Window.getWindows()) {
            if (w instanceof JDialog && w.isVisible() && "AAC codec".equals(((JDialog) w).getTitle())) shown = (JDialog) w;
        }
        assertTrue(shown != null, "the AAC codec dialog is shown");
        shown.dispose();
    }

    @Test
    void damagedOrUnknownFilesAreRefused() throws Exception {
        // A bad WAV header and 64 zero bytes as M4A return false, while an unknown extension
        // throws with the extension in its message even though no such file exists.
        assertFalse(decoder.open(write("bad.wav", "RIFF....WAVEjunk".getBytes())));
        assertFalse(decoder.open(write("bad.m4a", new byte[64])));
        UnsupportedFormatException ex = assertThrows(UnsupportedFormatException.class, () -> decoder.open(new File(dir.toFile(), "a.ogg").getPath()));
        assertEquals("Audio file extension not supported: ogg", ex.getMessage());
    }
}
