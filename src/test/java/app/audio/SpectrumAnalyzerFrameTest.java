/*
 * Tests SpectrumAnalyzerFrame in two ways. In the first, the application's main window and the
 * shared AudioPlayer play a 5 kHz WAV through WavSoundDevice. In the second, 50 ms stereo sine
 * frames go straight to the audio processor that the frame pushes to its FutureQueue callback.
 * startedFrame sets up that callback, gives the frame 48 kHz 16-bit stereo media info, shows it,
 * and starts it at a chosen FFT size. play then sends frames through the first pending processor
 * and collects the filtered output.
 */
package app.audio;

import static app.audio.RpmMeasurementDialogTest.find;
import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertTrue;

import java.awt.Window;
import java.lang.reflect.Field;
import java.nio.file.Path;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;
import java.util.concurrent.Future;
import java.util.concurrent.Semaphore;
import java.util.concurrent.TimeUnit;
import java.util.stream.IntStream;

import javax.sound.sampled.Mixer;
import javax.swing.AbstractButton;
import javax.swing.JComboBox;
import javax.swing.JMenuBar;
import javax.swing.JMenuItem;
import javax.swing.SwingUtilities;

import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.io.TempDir;

class SpectrumAnalyzerFrameTest {

	private static final int RATE = 48000;
	/**
	 * Holds the processors the frame registers through push and withdraws through pop. play always
	 * uses the one at index 0.
	 */
	private final List<AudioProcessor<Future<SpectrumFrame>>> pending = new ArrayList<>();

	private SpectrumAnalyzerFrame startedFrame(int size) {
		SpectrumAnalyzerFrame frame = new SpectrumAnalyzerFrame();
		frame.setCallback(new FutureQueue() {
			public void push(AudioProcessor<Future<SpectrumFrame>> item) { pending.add(item); }
			public void pop(AudioProcessor<Future<SpectrumFrame>> item) { pending.remove(item); }
		});
		MediaInfo info = new MediaInfoRecord(RATE, BitDepth.BIT_16, 0, 2, CompressionType.NONE, 0, 0, "", RATE,
				MediaProfile.WAV, 0, 0, null);
		frame.handlePair(info, info);
		frame.setVisible(true);
		start(frame, size);
		return frame;
	}

	/** Chooses the FFT size and presses Start. */
	private static void start(SpectrumAnalyzerFrame frame, int size) {
		// The FFT size box is the combo box whose first item is 2048.
		find(frame, JComboBox.class).stream().filter(c -> Integer.valueOf(2048).equals(c.getItemAt(0))).findFirst()
				.orElseThrow().setSelectedItem(size);
		RpmMeasurementDialogTest.startButton(frame).doClick();
	}

	private static AbstractButton button(SpectrumAnalyzerFrame frame, String text) {
		return find(frame, AbstractButton.class).stream().filter(b -> text.equals(b.getText())).findFirst().orElseThrow();
	}

	/**
	 * Plays frames of 50 ms of a sine through the analyzer as the player does and returns the last
	 * 8192 samples that come back. A frame's result needs the next 2048-sample block, so it is taken
	 * two frames later.
	 */
	private double[] play(double hz, int frames) throws Exception {
		List<Future<SpectrumFrame>> futures = new ArrayList<>();
		double[] out = new double[0];
		for (int f = 0; f < frames; f++) {
			// RATE / 20 gives 2400 samples per channel, 50 ms at 48 kHz.
			double[] left = new double[RATE / 20], right = new double[RATE / 20];
			for (int i = 0; i < left.length; i++) {
				// The sine's phase continues across frames because the sample index counts from
				// the start of the first frame.
				left[i] = right[i] = 0.5 * Math.sin(2 * Math.PI * hz * (f * left.length + i) / RATE);
			}
			futures.add(pending.get(0).transform(new SpectrumFrame(null, left, right)));
			// From the third frame on, the future of frame f - 2 is awaited (up to 10 s) and its
			// left channel appended to the output.
			if (f >= 2) {
				double[] real = futures.get(f - 2).get(10, TimeUnit.SECONDS).getLeft();
				out = Arrays.copyOf(out, out.length + real.length);
				System.arraycopy(real, 0, out, out.length - real.length, real.length);
			}
		}
		// If fewer than 8192 samples have been collected, the start index is negative and this
		// copy throws.
		return Arrays.copyOfRange(out, out.length - 8192, out.length);
	}

	private static double rms(double[] x) {
		double sum = 0;
		for (double v : x) sum += v * v;
		return Math.sqrt(sum / x.length);
	}

	/**
	 * Opens the analyzer from the main window's Tools menu, starts it at size 8192 and plays a
	 * 5 kHz sine through the player in real time; then plays it again, paced as with line-in on, and
	 * closes the analyzer.
	 */
	@Test
	void analyzerShowsThePlayingSineAndClosingStopsIt(@TempDir Path dir) throws Exception {
		AudioPlayer player = AudioPlayer.getInstance();
		Semaphore ended = new Semaphore(0);
		player.bind((reason, payload) -> {
			ended.release();
			return true;
		}, PlaybackAction.ENDOFTRACK);
		String wav = RpmMeasurementDialogTest.tone(dir, 44100, 5000, 1).getPath();
		System.setProperty(WavSoundDevice.PROPERTY, wav);
		try {
			MainFrame main = new MainFrame();
			JMenuBar bar = main.getJMenuBar();
			// On the event thread, searches every menu of the main window for the Spectrum
			// Analyzer item and clicks it.
			SwingUtilities.invokeAndWait(() -> IntStream.range(0, bar.getMenuCount())
					.mapToObj(m -> bar.getMenu(m).getMenuComponents()).flatMap(Arrays::stream)
					.filter(c -> c instanceof JMenuItem && "Spectrum Analyzer".equals(((JMenuItem) c).getText()))
					.map(JMenuItem.class::cast).findFirst().orElseThrow().doClick());
			SpectrumAnalyzerFrame frame = (SpectrumAnalyzerFrame) Arrays.stream(Window.getWindows())
					.filter(w -> w instanceof SpectrumAnalyzerFrame && w.isShowing()).findFirst().orElseThrow();
			SwingUtilities.invokeAndWait(() -> start(frame, 8192));
			player.load(wav);
			long start = System.nanoTime();
			player.play();
			assertTrue(ended.tryAcquire(30, TimeUnit.SECONDS), "ENDOFTRACK");
			// The 5 kHz tone lasts one second, so ENDOFTRACK before 0.8 s would mean the play was
			// not paced.
			assertTrue(System.nanoTime() - start > 800_000_000L, "real-time pace");
			double[] dB = find(frame, AnalyzerSpectrumView.class).get(0).magnitudes;
			int peak = 0;
			for (int i = 1; i < dB.length; i++) if (dB[i] > dB[peak]) peak = i;
			// Bins are 44100 / 8192 ≈ 5.38 Hz wide, so 5000 Hz falls near bin 929, and one bin of
			// error is allowed.
			assertEquals(5000, peak * 44100.0 / 8192, 44100.0 / 8192);
			// Waits for STOPPED before the second play.
			for (int i = 0; i < 100 && PlaybackController.getInstance().getState() != AnalysisState.STOPPED; i++) {
				Thread.sleep(10);
			}

			// Line-in on: the player paces its output instead of writing it to the device.
			player.setMixerSource(new MixerSource() {
				public Mixer.Info getMixerInfo() { return null; }
				public boolean isLineInActive() { return true; }
			});
			player.play();
			// About 300 ms into the paced play the frame is hidden. The empty invokeAndWait lets
			// events queued by the hiding run before the check.
			Thread.sleep(300);
			SwingUtilities.invokeAndWait(() -> frame.setVisible(false));
			SwingUtilities.invokeAndWait(() -> { });
			// Reflection reads the player's private analysisRun and its pendingFutures list. An
			// empty list shows that hiding the frame took its processor out of the player.
			Field run = AudioPlayer.class.getDeclaredField("analysisRun"), queue = AnalysisRun.class.getDeclaredField("pendingFutures");
			run.setAccessible(true);
			queue.setAccessible(true);
			assertTrue(((List<?>) queue.get(run.get(player))).isEmpty(), "the player no longer feeds the analyzer");
			assertTrue(ended.tryAcquire(30, TimeUnit.SECONDS), "ENDOFTRACK after closing");
			main.dispose();
			frame.dispose();
		} finally {
			// This runs even when an assertion fails, so the device property and the loaded file
			// do not carry over to other tests.
			System.clearProperty(WavSoundDevice.PROPERTY);
			player.unload();
		}
	}

	@Test
	void bandPassKeepsToneInBandAndTranslationMovesIt() throws Exception {
		SpectrumAnalyzerFrame frame = startedFrame(2048);
		button(frame, "Band-Pass Filter").setSelected(true);
		frame.setBand(5000, 2000);
		// The input's RMS is 0.5 / √2 ≈ 0.354. The tone inside the band must keep more than 0.1 of
		// it, and 1000 Hz outside the band must fall below 0.01.
		assertTrue(rms(play(5000, 20)) > 0.1);
		assertTrue(rms(play(1000, 20)) < 0.01);

		button(frame, "Frequency Translation").setSelected(true);
		double[] out = play(5000, 20);
		int crossings = 0;
		// A sine crosses zero twice per cycle, so the heard frequency is crossings / 2 cycles over
		// out.length / RATE seconds.
		for (int i = 1; i < out.length; i++) if ((out[i - 1] < 0) != (out[i] < 0)) crossings++;
		// Bins from 4000 Hz (681 of 8192 at 48 kHz, made odd) move down to bin 1: 5000 Hz is heard at 1016 Hz.
		assertEquals(5000 - 680 * RATE / 8192.0, crossings / 2.0 * RATE / out.length, 20);
		frame.dispose();
	}
}
