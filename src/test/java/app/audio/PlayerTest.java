/*
 * Drives the AudioPlayer instance end to end on generated sine WAV files. Once per class, join
 * installs analysis settings with no frame pause, a mixer source, a volume of -6, and a consumer
 * for every analysis type. That consumer keeps the latest result of each type in results and
 * counts Composed_LevelsLoudness reports. It also binds ENDOFTRACK to a semaphore. Each test loads
 * a tone, runs fast analysis or real-time play, waits with awaitEnd, and checks measured values or
 * the PlaybackController state. The player, results, semaphore and counter are static, so unload
 * resets the device property, the decoder switch, the player and the semaphore after every test.
 */
package app.audio;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertTrue;

import java.awt.Window;
import java.io.File;
import java.nio.ByteBuffer;
import java.nio.ByteOrder;
import java.nio.file.Files;
import java.security.MessageDigest;
import java.util.HexFormat;
import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;
import java.util.concurrent.Semaphore;
import java.util.concurrent.TimeUnit;
import java.util.concurrent.atomic.AtomicInteger;

import javax.sound.sampled.AudioSystem;
import javax.sound.sampled.Mixer;
import javax.swing.JDialog;
import javax.swing.JOptionPane;

import org.junit.jupiter.api.AfterEach;
import org.junit.jupiter.api.BeforeAll;
import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.io.TempDir;

class PlayerTest {

    static final AudioPlayer player = AudioPlayer.getInstance();
    /**
     * Holds only the last value reported for each analysis type, so reading it after awaitEnd
     * gives that run's final results.
     */
    static final Map<AnalysisManager.AnalysisType, Object> results = new ConcurrentHashMap<>();
    /**
     * Starts with no permits. Each ENDOFTRACK adds one, and awaitEnd takes one.
     */
    static final Semaphore endOfTrack = new Semaphore(0);
    /** Level and loudness reports, 0.05 s of the track each: the time display counts them. */
    static final AtomicInteger reports = new AtomicInteger();
    @TempDir
    static File dir;

    @BeforeAll
    static void join() {
        player.setAnalysisSettings(new AnalysisSettings() {
            public int getThreadPriority() {
                return 5;
            }

            public double getFramePauseMs() {
                return 0;
            }
        });
        player.setMixerSource(new MixerSource() {
            public Mixer.Info getMixerInfo() {
                Mixer.Info[] infos = AudioSystem.getMixerInfo();
                // Takes the first mixer the system lists, or null if there is none.
                return infos.length > 0 ? infos[0] : null;
            }

            public boolean isLineInActive() {
                return false;
            }
        });
        player.setVolumeControl(() -> -6);
        player.registerConsumer((value, type) -> {
            results.put(type, value);
            if (type == AnalysisManager.AnalysisType.Composed_LevelsLoudness) {
                reports.incrementAndGet();
            }
        }, AnalysisManager.AnalysisType.values());
        player.bind((reason, payload) -> {
            endOfTrack.release();
            return true;
        }, PlaybackAction.ENDOFTRACK);
    }

    @AfterEach
    void unload() {
        System.clearProperty("app.audio.device");
        player.getDsdDecoder().setProcessEnabled(false);
        player.unload();
        // Drains leftover ENDOFTRACK permits so that one test's event cannot satisfy the next
        // test's wait.
        endOfTrack.drainPermits();
    }

    /** 16-bit stereo 44.1 kHz WAV of a 1 kHz sine at the given amplitude; right = sign * left. */
    static String tone(String name, double seconds, double amplitude, int sign) throws Exception {
        // For example, 2 s gives 88200 frames and 352800 data bytes.
        int frames = (int) (44100 * seconds);
        // The 44-byte header is followed by 4 bytes per frame: two channels of two bytes each.
        ByteBuffer b = ByteBuffer.allocate(44 + frames * 4).order(ByteOrder.LITTLE_ENDIAN);
        // The RIFF chunk size is the file length minus 8, that is 36 plus the data bytes.
        b.put("RIFF".getBytes()).putInt(36 + frames * 4).put("WAVEfmt ".getBytes()).putInt(16);
        // PCM format 1, 2 channels, 44100 Hz, a byte rate of 44100 × 4, 4-byte frames and 16 bits
        // per sample.
        b.putShort((short) 1).putShort((short) 2).putInt(44100).putInt(44100 * 4).putShort((short) 4)
                .putShort((short) 16).put("data".getBytes()).putInt(frames * 4);
        for (int i = 0; i < frames; i++) {
            // At amplitude 0.5 the peak is 0.5 × 32767 = 16383.5, which rounds to 16384.
            short s = (short) Math.round(amplitude * 32767 * Math.sin(2 * Math.PI * 1000 * i / 44100));
            // A sign of -1 stores the right channel inverted, which the correlation test relies
            // on.
            b.putShort(s).putShort((short) (sign * s));
        }
        File f = new File(dir, name);
        Files.write(f.toPath(), b.array());
        return f.getPath();
    }

    /** Waits for ENDOFTRACK and for the state it leads to. */
    static void awaitEnd() throws InterruptedException {
        assertTrue(endOfTrack.tryAcquire(30, TimeUnit.SECONDS), "ENDOFTRACK");
        // STOPPED may follow the ENDOFTRACK event, so the state is polled up to 100 times at 10 ms
        // intervals, about one second.
        for (int i = 0; i < 100 && PlaybackController.getInstance().getState() != AnalysisState.STOPPED; i++) {
            Thread.sleep(10);
        }
        assertEquals(AnalysisState.STOPPED, PlaybackController.getInstance().getState());
    }

    @Test
    void fastAnalysisMeasuresTheTone() throws Exception {
        String path = tone("tone.wav", 2, 0.5, 1);
        // The spectrum view's cut-off switch.
        player.getDsdDecoder().setProcessEnabled(true);
        player.load(path);
        player.analyzeFast();
        assertEquals(AnalysisState.ANALYZING_FAST, PlaybackController.getInstance().getState());
        awaitEnd();

        AttributeStore store = (AttributeStore) results.get(AnalysisManager.AnalysisType.Composed_LevelsLoudness);
        MeterReading levels = (MeterReading) store.get(AnalysisManager.AnalysisType.Levels);
        // A half-scale peak is about -6.02 dBFS, and a sine's RMS lies 3.01 dB below its peak.
        double peak = 20 * Math.log10(0.5);
        assertEquals(peak, levels.getMaxLeft(), 0.1);
        assertEquals(peak - 3.01, levels.getTrackRmsLeft(), 0.1);
        LoudnessData loudness = (LoudnessData) store.get(AnalysisManager.AnalysisType.Loudness);
        // Two channels at 3 dB under the peak add up to the peak level; the K-weighting gain at
        // 1 kHz and the -0.691 dB of the loudness formula about cancel.
        assertEquals(peak, loudness.getIntegratedLoudness(), 0.3);

        // The search covers bins 0 to 1023. At a bin width of 44100 / 2048 ≈ 21.5 Hz, 1 kHz falls
        // near bin 46.4, so the check allows one bin of error.
        double[] magnitudes = ((SpectrumFrame2) results.get(AnalysisManager.AnalysisType.Spectrum)).getMagnitudes();
        int top = 0;
        for (int i = 0; i < 1024; i++) {
            top = magnitudes[i] > magnitudes[top] ? i : top;
        }
        assertEquals(1000, top * 44100 / 2048.0, 44100 / 2048.0);

        // Identical left and right channels give a mean correlation of 1.
        assertEquals(1, ((StereoResult) results.get(AnalysisManager.AnalysisType.StereoMeter)).getMean(), 1e-9);
        // Nothing lies above the tone but the edge of its window's main lobe.
        int cutOff = ((BitDepthResult) results.get(AnalysisManager.AnalysisType.BitDepth)).getCutOffFrequency();
        assertTrue(cutOff > 1000 && cutOff < 2000, "cut-off " + cutOff);

        // The expected checksum is an MD5 over every 16-bit sample of the 2 s of data, read in
        // file order (left, right, left…). Each sample is scaled by 1/32768 and written as an
        // 8-byte big-endian double. The digest is then compared in uppercase hex.
        MessageDigest md5 = MessageDigest.getInstance("MD5");
        ByteBuffer pcm = ByteBuffer.wrap(Files.readAllBytes(new File(path).toPath()), 44, 2 * 44100 * 4)
                .order(ByteOrder.LITTLE_ENDIAN);
        while (pcm.hasRemaining()) {
            md5.update(ByteBuffer.allocate(8).putDouble(pcm.getShort() / 32768.0).array());
        }
        assertEquals(HexFormat.of().withUpperCase().formatHex(md5.digest()),
                results.get(AnalysisManager.AnalysisType.Checksum).toString());
    }

    @Test
    void invertedChannelsCorrelateNegatively() throws Exception {
        player.load(tone("inverted.wav", 0.2, 0.5, -1));
        player.analyzeFast();
        awaitEnd();
        assertEquals(-1, ((StereoResult) results.get(AnalysisManager.AnalysisType.StereoMeter)).getMean(), 1e-9);
    }

    @Test
    void realtimePlayGoesAtTheDevicePace() throws Exception {
        String path = tone("play.wav", 0.6, 0.5, 1);
        // With the device property set to the file, play runs in real time. The 0.6 s track must
        // take longer than 0.4 s, which leaves slack for start-up.
        System.setProperty("app.audio.device", path);
        player.load(path);
        // Results are cleared after load, so the containsKey check can only pass on values
        // produced during play.
        results.clear();
        long start = System.nanoTime();
        player.play();
        assertEquals(AnalysisState.ANALYZING_REALTIME, PlaybackController.getInstance().getState());
        awaitEnd();
        assertTrue(System.nanoTime() - start > 400_000_000L, "real-time pace");
        assertTrue(results.containsKey(AnalysisManager.AnalysisType.StereoMeter), "results while playing");
        assertEquals(AnalysisState.STOPPED, PlaybackController.getInstance().getState());
    }

    @Test
    void pauseHoldsPlayResumesAndStopReloads() throws Exception {
        String path = tone("pause.wav", 1, 0.5, 1);
        System.setProperty("app.audio.device", path);
        player.load(path);
        // The counter is reset after load. The 1 s track makes 20 reports of 0.05 s.
        reports.set(0);
        player.play();
        Thread.sleep(300);
        player.pause();
        assertEquals(AnalysisState.PAUSED, PlaybackController.getInstance().getState());
        // The wait of 1.5 s is longer than the whole 1 s track, so an ENDOFTRACK here would mean
        // the pause did not hold.
        assertTrue(!endOfTrack.tryAcquire(1500, TimeUnit.MILLISECONDS), "a paused play does not end");
        int held = reports.get();
        Thread.sleep(300);
        assertEquals(held, reports.get(), "the time holds while paused");
        // Play again goes on from the held time: the whole track is 20 reports of 0.05 s.
        player.play();
        assertEquals(AnalysisState.ANALYZING_REALTIME, PlaybackController.getInstance().getState());
        awaitEnd();
        // After about 300 ms of play the count must lie strictly between 0 and 20. The resumed run
        // then brings it to exactly 20, with no report repeated or lost.
        assertTrue(held > 0 && held < 20, "held at " + held);
        assertEquals(20, reports.get());
        player.stop();
        assertEquals(AnalysisState.STOPPED, PlaybackController.getInstance().getState());
        // The stop reloaded the file, so a new run plays it from its start to its end.
        player.analyzeFast();
        awaitEnd();
    }

    @Test
    void withoutADeviceTheMessageShowsAndNothingPlays() throws Exception {
        System.clearProperty("app.audio.device");
        player.load(tone("silent.wav", 0.2, 0.5, 1));
        // play runs on its own thread so that the test thread stays free to find and close the
        // message dialog.
        Thread closing = new Thread(player::play);
        closing.start();
        JDialog dialog = null;
        // Polls up to 100 times, every 100 ms, for a showing JDialog whose first content component
        // is a JOptionPane.
        for (int i = 0; i < 100 && dialog == null; i++) {
            Thread.sleep(100);
            for (Window w : Window.getWindows()) {
                if (w instanceof JDialog && w.isShowing()
                        && ((JDialog) w).getContentPane().getComponent(0) instanceof JOptionPane) {
                    dialog = (JDialog) w;
                }
            }
        }
        // If no dialog appeared, dialog is still null here and the test fails with an exception.
        JOptionPane pane = (JOptionPane) dialog.getContentPane().getComponent(0);
        assertTrue(pane.getMessage().toString().contains("sound"), pane.getMessage().toString());
        dialog.dispose();
        closing.join(5000);
        assertEquals(AnalysisState.STOPPED, PlaybackController.getInstance().getState());
    }
}
