package app.audio;

import static app.audio.MainWindowTest.waitFor;
import static org.junit.jupiter.api.Assertions.assertEquals;

import java.io.OutputStream;
import java.net.ServerSocket;
import java.net.Socket;
import java.nio.ByteBuffer;
import java.nio.ByteOrder;
import java.util.Arrays;
import java.util.concurrent.atomic.AtomicInteger;
import java.util.concurrent.atomic.AtomicReference;

import javax.sound.sampled.AudioSystem;
import javax.sound.sampled.Mixer;

import org.junit.jupiter.api.Test;

class TcpInputTest {

    /**
     * Returns the first index holding the largest magnitude among bins 1 to 1023, skipping bin 0,
     * the DC bin; m must hold at least 1024 values.
     */
    private static int peakBin(double[] m) {
        int peak = 1;
        for (int i = 1; i < 1024; i++) {
            if (m[i] > m[peak]) peak = i;
        }
        return peak;
    }

    @Test
    void clientPcmIsAnalysedLiveAsTcpInAndOnlyOneClientAtATime() throws Exception {
        AudioPlayer player = AudioPlayer.getInstance();
        // With a pause of 0 ms between frames, analysis should keep up with the 2 s of live data.
        player.setAnalysisSettings(new AnalysisSettings() {
            public int getThreadPriority() { return 5; }
            public double getFramePauseMs() { return 0; }
        });
        // real-time output into the sound device stand-in (its playback lines read no file)
        System.setProperty(WavSoundDevice.PROPERTY, "unused.wav");
        player.setMixerSource(new MixerSource() {
            public Mixer.Info getMixerInfo() {
                return Arrays.stream(AudioSystem.getMixerInfo()).filter(i -> i.getName().equals("WAV sound device")).findFirst().get();
            }
            public boolean isLineInActive() { return false; }
        });
        player.setVolumeControl(() -> 0);
        AtomicReference<MediaProfile> profile = new AtomicReference<>();
        player.addPairHandler((out, in) -> profile.set(in.getProfile()));
        AtomicReference<double[]> spectrum = new AtomicReference<>();
        AtomicReference<MeterReading> levels = new AtomicReference<>();
        // A single consumer serves both subscribed types: a SpectrumFrame2 is kept as a copy of
        // its magnitudes, and any other value is taken as the composed store, from which only the
        // Levels reading is kept.
        player.registerConsumer((Binder<Object>) (v, t) -> {
            if (v instanceof SpectrumFrame2) spectrum.set(((SpectrumFrame2) v).getMagnitudes().clone());
            else levels.set((MeterReading) ((AttributeStore) v).get(AnalysisManager.AnalysisType.Levels));
        }, AnalysisManager.AnalysisType.Spectrum, AnalysisManager.AnalysisType.Composed_LevelsLoudness);

        int port;
        // Binding port 0 and closing the socket again yields a port that was free a moment before
        // the server takes it.
        try (ServerSocket free = new ServerSocket(0)) {
            port = free.getLocalPort();
        }
        Main.startServer(port);
        AtomicInteger refreshes = new AtomicInteger();
        // Each listener call counts one refresh: the first comes when the client is taken, the
        // second when it is dropped.
        ConnectionServer.getInstance().setListener(refreshes::incrementAndGet);

        Socket client = new Socket("localhost", port);
        waitFor(() -> refreshes.get() == 1, 10); // the first client is taken

        // 2 s of a half-scale sine on bin 64 of the 2048-point spectrum: 44100 * 64 / 2048 Hz
        ByteBuffer pcm = ByteBuffer.allocate(88200 * 4).order(ByteOrder.LITTLE_ENDIAN);
        for (int i = 0; i < 88200; i++) {
            // 44100 * 64 / 2048 = 1378.125 Hz. Amplitude 16384 is half of 16-bit full scale, 20 *
            // log10(0.5) ≈ -6.02 dBFS. Each sample goes to both channels, so 88200 frames of 4
            // bytes give 2 s.
            short s = (short) Math.round(16384 * Math.sin(2 * Math.PI * 64 * i / 2048.0));
            pcm.putShort(s).putShort(s);
        }
        OutputStream out = client.getOutputStream();
        out.write(pcm.array());
        waitFor(() -> spectrum.get() != null && peakBin(spectrum.get()) == 64, 10);
        assertEquals(MediaProfile.TCP_IN, profile.get());
        assertEquals(-6, levels.get().getMaxLeft(), 1);

        Thread.sleep(1100); // past a check of the server: the first client stays, a second is closed
        try (Socket second = new Socket("localhost", port)) {
            second.setSoTimeout(5000);
            // A closed connection makes read return -1. The 5 s timeout turns a socket that stays
            // open into a SocketTimeoutException rather than a hang.
            assertEquals(-1, second.getInputStream().read(), "second client closed");
        }
        // The refused second client caused no refresh.
        assertEquals(1, refreshes.get());

        client.close();
        waitFor(() -> refreshes.get() == 2, 10); // the closed client is dropped
        ConnectionServer.getInstance().stop();
        System.clearProperty(WavSoundDevice.PROPERTY);
    }
}
