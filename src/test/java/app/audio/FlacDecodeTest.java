/*
 * Builds WAV files from fixed PCM, encodes them with the external flac command, then decodes them
 * through an AudioDecoder that has only FlacReader registered. The decoded bytes are compared with
 * the source bytes. The tests cover a stereo 16-bit file carrying a tag, a cuesheet, a seek table,
 * padding and a spliced APPLICATION block, and a mono 24-bit file that reads back as stereo. They
 * also check that the decoder thread ends on an early close and that a flipped bit in the first
 * frame makes the open fail. flac must be on the PATH; encode asserts that it exits with 0.
 */
package app.audio;

import static org.junit.jupiter.api.Assertions.assertArrayEquals;
import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertThrows;
import static org.junit.jupiter.api.Assertions.assertTrue;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.nio.ByteBuffer;
import java.nio.ByteOrder;
import java.nio.file.Files;
import java.nio.file.Path;
import java.util.Arrays;
import java.util.HashSet;
import java.util.Random;
import java.util.Set;

import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.io.TempDir;

/**
 * Encodes known PCM with the flac tool and decodes it with the program's own FLAC decoder,
 * opened through AudioDecoder as the player registers it.
 */
class FlacDecodeTest {
    /**
     * Samples per FLAC frame, passed as -b, so each of the four sections that signal builds fills
     * exactly one frame.
     */
    private static final int BLOCK = 1152;

    @TempDir
    Path dir;

    /** Little-endian PCM: block 0 silence, 1 left and right nearly alike, 2 two sines, 3 noise. */
    private static byte[] signal(int channels, int bytes, int amplitude) {
        // A fixed seed makes the signal, and so every expected byte array, the same on every run.
        Random random = new Random(7);
        // Four blocks times channels times bytes per sample; stereo 16 bit gives 4 × 1152 × 2 × 2
        // = 18432 bytes.
        ByteBuffer pcm = ByteBuffer.allocate(4 * BLOCK * channels * bytes).order(ByteOrder.LITTLE_ENDIAN);
        for (int i = 0; i < 4 * BLOCK; i++) {
            // Drawn once per sample instant and shared by all channels, in the range from
            // -amplitude/2 up to amplitude/2.
            int common = random.nextInt(amplitude) - amplitude / 2;
            for (int c = 0; c < channels; c++) {
                int v;
                switch (i / BLOCK) {
                    case 0: v = 0; break;
                    // Channel 0 takes the common value exactly, while channel 1 adds at most
                    // amplitude/64, giving closely matched stereo.
                    case 1: v = common + c * random.nextInt(amplitude / 64); break;
                    // The sine's frequency grows with the channel index, and a little noise is
                    // added; nextInt needs amplitude/1000 ≥ 1, so amplitude must be at least 1000.
                    case 2: v = (int) (amplitude * Math.sin(i * 0.01 * (c + 1))) + random.nextInt(amplitude / 1000); break;
                    default: v = random.nextInt(amplitude) - amplitude / 2;
                }
                // Writes the low byte first and keeps only bytes × 8 bits; for example, v = -1
                // with two bytes gives FF FF.
                for (int b = 0; b < bytes; b++) pcm.put((byte) (v >> 8 * b));
            }
        }
        return pcm.array();
    }

    private Path encode(String name, byte[] pcm, int channels, int bits, String... options) throws Exception {
        ByteBuffer wav = ByteBuffer.allocate(44 + pcm.length).order(ByteOrder.LITTLE_ENDIAN);
        // Bytes per sample frame: 2 channels × 16 bits / 8 = 4.
        int frame = channels * bits / 8;
        // The RIFF size is 36 + data because it excludes the 8 bytes of "RIFF" and the size field;
        // then come a 16-byte fmt chunk with format 1 (PCM), 44100 Hz, the byte rate and the block
        // align.
        wav.put("RIFF".getBytes()).putInt(36 + pcm.length).put("WAVEfmt ".getBytes()).putInt(16)
                .putShort((short) 1).putShort((short) channels).putInt(44100).putInt(44100 * frame)
                .putShort((short) frame).putShort((short) bits).put("data".getBytes()).putInt(pcm.length).put(pcm);
        Path in = dir.resolve(name + ".wav");
        Files.write(in, wav.array());
        Path out = dir.resolve(name + ".flac");
        // -s is silent, -f overwrites, --no-md5 leaves out the audio checksum, and -b fixes the
        // block size.
        String[] command = {"flac", "-s", "-f", "--no-md5", "-b", "" + BLOCK, "-o", out.toString()};
        // Extra options go into slots 8 onward, right after the eight fixed arguments, and the
        // input path takes the last slot.
        command = Arrays.copyOf(command, command.length + options.length + 1);
        System.arraycopy(options, 0, command, 8, options.length);
        command[command.length - 1] = in.toString();
        // Running in dir lets the relative --cuesheet=t.cue option find its file; inheritIO puts
        // flac's errors into the test output.
        Process flac = new ProcessBuilder(command).directory(dir.toFile()).inheritIO().start();
        assertEquals(0, flac.waitFor());
        return out;
    }

    private static AudioDecoder decoder() {
        AudioDecoder decoder = new AudioDecoder();
        // as AudioPlayer's constructor registers it
        decoder.addCodec(new FlacReader());
        return decoder;
    }

    /**
     * Reads until read returns 0 or less; the callers' chunk sizes of 1000 and 999 do not divide a
     * block's byte size, so reads cross frame boundaries.
     */
    private static byte[] readAll(AudioDecoder decoder, int chunk) {
        ByteArrayOutputStream all = new ByteArrayOutputStream();
        byte[] buffer = new byte[2 * chunk];
        int n;
        while ((n = decoder.read(buffer, 0, chunk)) > 0) all.write(buffer, 0, n);
        return all.toByteArray();
    }

    /** Offset of the first frame: past "fLaC" and every metadata block. */
    private static int firstFrame(byte[] flac) {
        // Skips the four-byte "fLaC" marker.
        int pos = 4;
        boolean last = false;
        while (!last) {
            // In each metadata header, the top bit of the first byte marks the last block and the
            // next three bytes are the body length, big-endian; for example, STREAMINFO with 34
            // bytes moves pos from 4 to 42.
            last = (flac[pos] & 0x80) != 0;
            pos += 4 + ((flac[pos + 1] & 0xFF) << 16 | (flac[pos + 2] & 0xFF) << 8 | flac[pos + 3] & 0xFF);
        }
        return pos;
    }

    @Test
    void decodesStereo16WithEveryMetadataBlock() throws Exception {
        byte[] pcm = signal(2, 2, 30000);
        // Two tracks, with times given as minutes:seconds:frames; the file is written into dir,
        // which encode uses as flac's working directory.
        Files.writeString(dir.resolve("t.cue"), "FILE \"t.wav\" WAVE\n  TRACK 01 AUDIO\n    ISRC USABC1234567\n"
                + "    INDEX 01 00:00:00\n  TRACK 02 AUDIO\n    INDEX 00 00:00:05\n    INDEX 01 00:00:06\n");
        Path file = encode("t", pcm, 2, 16, "-T", "TITLE=Known Signal", "--cuesheet=t.cue", "-S", "2304", "-P", "40");
        // flac writes no APPLICATION block: put one after STREAMINFO (4 + 4 + 34 bytes)
        byte[] flac = Files.readAllBytes(file);
        // The header byte is 2 with its top bit clear: type APPLICATION and not last. The
        // three-byte length 9 covers the id "test" plus five data bytes.
        byte[] application = {2, 0, 0, 9, 't', 'e', 's', 't', 1, 2, 3, 4, 5};
        ByteArrayOutputStream spliced = new ByteArrayOutputStream();
        // Since -T, the cuesheet, -S and -P make flac write blocks after STREAMINFO, STREAMINFO is
        // not the last block, and the new block can go in without changing any last-block flag.
        spliced.write(flac, 0, 42);
        spliced.write(application);
        spliced.write(flac, 42, flac.length - 42);
        Files.write(file, spliced.toByteArray());

        AudioDecoder decoder = decoder();
        assertTrue(decoder.open(file.toString()));
        MediaInfo format = decoder.getFormat();
        // this code's MediaInfo gives the rate as getChannels and the channel count as getSampleCount
        assertEquals(44100, format.getSampleRate());
        assertEquals(2, format.getChannels());
        assertEquals(BitDepth.BIT_16, format.getFormat());
        assertEquals(MediaProfile.FLAC, format.getProfile());
        assertEquals("Known Signal", format.getTags().getTitles().getValue());
        // An exact byte match: the decoder's output must use the same little-endian layout as the
        // source PCM.
        assertArrayEquals(pcm, readAll(decoder, 1000));
        decoder.close();
    }

    @Test
    void decodesMono24AndUpmixesIt() throws Exception {
        // An amplitude of 6,000,000 stays within the signed 24-bit range of ±8,388,608.
        byte[] pcm = signal(1, 3, 6000000);
        AudioDecoder decoder = decoder();
        assertTrue(decoder.open(encode("m", pcm, 1, 24).toString()));
        assertEquals(1, decoder.getFormat().getChannels());
        assertEquals(BitDepth.BIT_24, decoder.getFormat().getFormat());
        // The expected output copies each three-byte sample into both the left and the right slot.
        byte[] stereo = new byte[pcm.length * 2];
        for (int i = 0; i < pcm.length; i += 3) {
            System.arraycopy(pcm, i, stereo, 2 * i, 3);
            System.arraycopy(pcm, i, stereo, 2 * i + 3, 3);
        }
        assertArrayEquals(stereo, readAll(decoder, 999));
        decoder.close();
    }

    private static Set<Thread> decoderThreads() {
        Set<Thread> threads = new HashSet<>(Thread.getAllStackTraces().keySet());
        // Decoder threads are picked out only by their name, "FLAC Decoder".
        threads.removeIf(t -> !t.getName().equals("FLAC Decoder"));
        return threads;
    }

    @Test
    void closingBeforeTheEndEndsTheDecoderThread() throws Exception {
        // 16 blocks: more than the decoder queues ahead of the reader
        Path file = encode("c", new byte[16 * BLOCK * 4], 2, 16);
        // A snapshot taken first, so threads left over from earlier tests are not counted as
        // started by this open.
        Set<Thread> before = decoderThreads();
        AudioDecoder decoder = decoder();
        assertTrue(decoder.open(file.toString()));
        Set<Thread> started = decoderThreads();
        started.removeAll(before);
        // The open must start exactly one decoder thread.
        assertEquals(1, started.size());
        decoder.close();
        Thread thread = started.iterator().next();
        // Waits up to five seconds for the thread to finish after close.
        thread.join(5000);
        assertFalse(thread.isAlive());
    }

    @Test
    void damagedFrameFailsTheOpen() throws Exception {
        Path file = encode("d", signal(2, 2, 30000), 2, 16);
        byte[] flac = Files.readAllBytes(file);
        // Flips one bit at byte 8 of the first audio frame.
        flac[firstFrame(flac) + 8] ^= 0x10;
        Files.write(file, flac);
        // FlacReader.resolve reports the damage as an IOException, while AudioDecoder.open reports
        // the same failure by returning false.
        IOException error = assertThrows(IOException.class, () -> new FlacReader().resolve(file.toString()));
        assertEquals("FLAC Decoder Exception", error.getMessage());
        assertFalse(decoder().open(file.toString()));
    }
}
