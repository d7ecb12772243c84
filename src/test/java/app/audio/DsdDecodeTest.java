package app.audio;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertThrows;
import static org.junit.jupiter.api.Assertions.assertTrue;

import java.io.ByteArrayOutputStream;
import java.nio.ByteBuffer;
import java.nio.ByteOrder;
import java.nio.file.Files;
import java.nio.file.Path;

import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.io.TempDir;

/**
 * One second of DSD (a 1 kHz sine left, 3 kHz right, each through a first-order sigma-delta
 * modulator) in DSF and DFF files, decoded through AudioDecoder as the player registers it.
 */
class DsdDecodeTest {

    @TempDir
    Path dir;

    /** One second of bits per channel, most significant bit first. */
    static byte[][] modulate(int rate) {
        final double[] frequencies = { 1000, 3000 };
        final byte[][] bits = new byte[2][rate / 8];
        for (int c = 0; c < 2; c++) {
            double integrator = 0;
            for (int n = 0; n < rate; n++) {
                final double x = 0.4 * Math.sin(2 * Math.PI * frequencies[c] * n / rate);
                final int bit = integrator >= 0 ? 1 : 0;
                integrator += x - (bit * 2 - 1);
                bits[c][n / 8] |= bit << (7 - n % 8);
            }
        }
        return bits;
    }

    static ByteBuffer chunk(String id, int length, ByteOrder order) {
        final ByteBuffer b = ByteBuffer.allocate(12 + length).order(order);
        b.put(id.getBytes()).putLong(order == ByteOrder.BIG_ENDIAN ? length : 12 + length);
        return b;
    }

    Path dsf(int rate) throws Exception {
        final byte[][] bits = modulate(rate);
        final int blocks = (bits[0].length + 4095) / 4096;
        final ByteBuffer data = chunk("data", blocks * 8192, ByteOrder.LITTLE_ENDIAN);
        for (int b = 0; b < blocks; b++)
            for (int c = 0; c < 2; c++)
                for (int i = b * 4096; i < (b + 1) * 4096; i++) // DSF: least significant bit first
                    data.put(i < bits[c].length ? (byte) (Integer.reverse(bits[c][i]) >>> 24) : 0x69);
        final ByteBuffer head = chunk("DSD ", 16, ByteOrder.LITTLE_ENDIAN).putLong(80 + data.capacity()).putLong(0);
        final ByteBuffer fmt = chunk("fmt ", 40, ByteOrder.LITTLE_ENDIAN).putInt(1).putInt(0).putInt(2).putInt(2)
                .putInt(rate).putInt(1).putLong(rate).putInt(4096).putInt(0);
        return write("s.dsf", head, fmt, data);
    }

    Path dff(int rate, String compression, int fver) throws Exception {
        final byte[][] bits = modulate(rate);
        final ByteBuffer sound;
        if (compression.equals("DSD ")) {
            sound = chunk("DSD ", bits[0].length * 2, ByteOrder.BIG_ENDIAN);
            for (int i = 0; i < bits[0].length; i++) sound.put(bits[0][i]).put(bits[1][i]);
        } else { // 75 frames of one second, each a DSTF chunk of 4 bytes
            sound = chunk("DST ", 18 + 75 * 16, ByteOrder.BIG_ENDIAN);
            sound.put(chunk("FRTE", 6, ByteOrder.BIG_ENDIAN).putInt(75).putShort((short) 75).array());
            for (int f = 0; f < 75; f++) sound.put(chunk("DSTF", 4, ByteOrder.BIG_ENDIAN).putInt(f).array());
        }
        final ByteBuffer prop = chunk("PROP", 4 + 16 + 22 + 32, ByteOrder.BIG_ENDIAN).put("SND ".getBytes());
        prop.put(chunk("FS  ", 4, ByteOrder.BIG_ENDIAN).putInt(rate).array());
        prop.put(chunk("CHNL", 10, ByteOrder.BIG_ENDIAN).putShort((short) 2).put("SLFTSRGT".getBytes()).array());
        prop.put(chunk("CMPR", 20, ByteOrder.BIG_ENDIAN).put((compression + "\u000enot compressed\0").getBytes()).array());
        final ByteBuffer form = ByteBuffer.allocate(32).put("FRM8".getBytes()).putLong(20 + prop.capacity() + sound.capacity())
                .put("DSD ".getBytes()).put(chunk("FVER", 4, ByteOrder.BIG_ENDIAN).putInt(fver).array());
        return write("s.dff", form, prop, sound);
    }

    Path write(String name, ByteBuffer... parts) throws Exception {
        final ByteArrayOutputStream out = new ByteArrayOutputStream();
        for (ByteBuffer part : parts) out.write(part.array());
        return Files.write(dir.resolve(name), out.toByteArray());
    }

    static AudioDecoder decoder() {
        final AudioDecoder decoder = new AudioDecoder();
        decoder.addCodec(new DsdReader(352_800));
        return decoder;
    }

    /** Reads the PCM through the spectrum path: left and right, one after the other. */
    static double[][] decode(AudioDecoder decoder, Path file, MediaProfile profile, int dsdRate, int pcmRate) throws Exception {
        assertTrue(decoder.open(file.toString()));
        assertEquals(profile, decoder.getFormat().getProfile());
        assertEquals(dsdRate, decoder.getFormat().getSampleRate());
        assertEquals(2, decoder.getFormat().getChannels());
        assertEquals(pcmRate, decoder.getOutputFormat().getSampleRate());
        final double[][] pcm = new double[2][0];
        SpectrumFrame frame;
        while ((frame = decoder.readFrame(10)) != null) {
            pcm[0] = concat(pcm[0], frame.getLeft());
            pcm[1] = concat(pcm[1], frame.getRight());
        }
        decoder.close();
        assertEquals(pcmRate, pcm[0].length);
        return pcm;
    }

    static double[] concat(double[] a, double[] b) {
        final double[] c = java.util.Arrays.copyOf(a, a.length + b.length);
        System.arraycopy(b, 0, c, a.length, b.length);
        return c;
    }

    /** Amplitude of the given frequency in one second of samples. */
    static double amplitude(double[] x, double frequency) {
        double re = 0, im = 0;
        for (int n = 0; n < x.length; n++) {
            re += x[n] * Math.cos(2 * Math.PI * frequency * n / x.length);
            im += x[n] * Math.sin(2 * Math.PI * frequency * n / x.length);
        }
        return 2 * Math.hypot(re, im) / x.length;
    }

    static void assertSines(double[][] pcm) {
        // DSD is played 6 dB up: 0.4 comes out near 0.8.
        assertEquals(0.8, amplitude(pcm[0], 1000), 0.05);
        assertEquals(0.8, amplitude(pcm[1], 3000), 0.05);
        assertTrue(amplitude(pcm[0], 3000) < 0.01 && amplitude(pcm[1], 1000) < 0.01);
    }

    @Test
    void dsfDecodesToTheSineAtItsRate() throws Exception {
        final AudioDecoder decoder = decoder();
        assertSines(decode(decoder, dsf(2_822_400), MediaProfile.DSF, 2_822_400, 176_400));
        assertSines(decode(decoder, dsf(5_644_800), MediaProfile.DSF, 5_644_800, 352_800));
    }

    @Test
    void dffDecodesToTheSine() throws Exception {
        assertSines(decode(decoder(), dff(2_822_400, "DSD ", 0x01050000), MediaProfile.DFF, 2_822_400, 176_400));
    }

    @Test
    void dstDffGivesItsFormatAndSilence() throws Exception {
        final double[][] pcm = decode(decoder(), dff(2_822_400, "DST ", 0x01050000), MediaProfile.DFF, 2_822_400, 176_400);
        for (double[] channel : pcm)
            for (double sample : channel) assertEquals(0, sample, 1e-3);
    }

    @Test
    void dffWithABadChunkIsRefused() throws Exception {
        final Path file = dff(2_822_400, "DSD ", 0x81050000); // a version byte over 0x7f
        assertFalse(decoder().open(file.toString()));
        final ChunkException e = assertThrows(ChunkException.class, () -> new DffChunkRegistry().open(file.toFile()));
        assertTrue(e.getMessage().contains("FVER"));
    }
}
