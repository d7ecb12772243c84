/*
 * Lets the user pick a mixer that can capture and start or stop capture with one button. A
 * background thread reads blocks of 16-bit samples, scales them to doubles and runs the analyzer
 * on each block, while the static update method pushes spectra into the one shared plot. The field
 * line is both the open capture line and the stop signal: the button clears it, and the capture
 * thread ends once it no longer sees its own line or a read comes up short.
 */
package app.audio;

import java.awt.BorderLayout;
import java.awt.Dimension;
import java.awt.Frame;

import javax.sound.sampled.AudioSystem;
import javax.sound.sampled.Line;
import javax.sound.sampled.Mixer;
import javax.sound.sampled.TargetDataLine;
import javax.swing.JButton;
import javax.swing.JComboBox;
import javax.swing.JDialog;
import javax.swing.JLabel;
import javax.swing.JPanel;
import javax.swing.WindowConstants;

/**
 * The harmonic distortion window: captures the chosen input at 44.1 kHz / 16 bit, feeds
 * HarmonicDistortionAnalyzer block by block, and shows its spectra (update) on a SpectrumPlot, with the
 * THD in a ReadoutPanel.
 */
public class SpectrumDisplay extends JDialog implements Runnable {

	private static final long serialVersionUID = 1L;
	private static final int BLOCK = 2048;

	/**
	 * Static so that update, which has no instance, can reach it; every SpectrumDisplay therefore
	 * shares this one plot.
	 */
	private static final SpectrumPlot plot = new SpectrumPlot();

	private final Mixer.Info[] mixerInfos = AudioSystem.getMixerInfo();
	/**
	 * Maps a combo-box position to a position in mixerInfos, because only mixers that support a
	 * capture line are listed; slots past the listed count stay zero.
	 */
	private final int[] mixerIndexes = new int[mixerInfos.length + 1];
	private final AudioLineOpener audioLines = new AudioLineOpener();
	private final HarmonicDistortionAnalyzer analyzer = new HarmonicDistortionAnalyzer();
	private final JComboBox<String> inputCombo = new JComboBox<>();
	private final JButton startButton = new JButton("Start");
	private volatile TargetDataLine line;

	public static void update(double[] db, double averageDb) {
		plot.setSamples(db, averageDb);
	}

	public SpectrumDisplay(Frame owner) {
		super(owner, "Harmonic Distortion", false);
		setDefaultCloseOperation(WindowConstants.HIDE_ON_CLOSE);
		Line.Info lineInfo = new Line.Info(TargetDataLine.class);
		// index counts only listed mixers, so mixerIndexes[k] is the mixerInfos position of the
		// k-th combo item; if only mixers 0 and 3 can capture, the combo shows two names and
		// mixerIndexes starts 0, 3.
		for (int i = 0, index = 0; i < mixerInfos.length; i++) {
			if (AudioSystem.getMixer(mixerInfos[i]).isLineSupported(lineInfo)) {
				inputCombo.addItem(mixerInfos[i].getName());
				mixerIndexes[index++] = i;
			}
		}
		startButton.addActionListener(e -> {
			if (line == null) {
				// When open yields null, the button stays on Start and no capture thread starts.
				line = audioLines.open(44100, 16, inputCombo, mixerIndexes);
				if (line != null) {
					startButton.setText("Stop");
					new Thread(this, "Distortion capture").start();
				}
			} else {
				// Clearing line before closing makes the capture thread's identity check fail, so
				// its loop ends even between reads.
				TargetDataLine stopped = line;
				line = null;
				audioLines.closeLine(stopped);
				startButton.setText("Start");
			}
		});
		JPanel north = new JPanel();
		north.add(new JLabel("Input:"));
		north.add(inputCombo);
		north.add(startButton);
		plot.setPreferredSize(new Dimension(1080, 780));
		getContentPane().add(north, BorderLayout.NORTH);
		getContentPane().add(plot, BorderLayout.CENTER);
		getContentPane().add(new ReadoutPanel(), BorderLayout.SOUTH);
		pack();
		setLocationRelativeTo(owner);
	}

	@Override
	public void run() {
		// Keeps its own reference, so a later Start that sets a new line also stops this thread
		// instead of leaving two threads reading.
		TargetDataLine in = line;
		// Two bytes per 16-bit sample: 2048 samples need 4096 bytes.
		byte[] buffer = new byte[BLOCK * 2];
		double[] samples = new double[BLOCK];
		// Only full blocks are analysed; a short read, as from a closed line, ends capture.
		while (in == line && in.read(buffer, 0, buffer.length) == buffer.length) {
			for (int i = 0; i < BLOCK; i++) {
				// Low byte first, then the signed high byte shifted up; the short cast keeps the
				// sign and dividing by 32768 maps to [-1, 1). For example, bytes 0x00, 0x40 give
				// 16384 / 32768 = 0.5.
				samples[i] = (short) ((buffer[2 * i + 1] << 8) | (buffer[2 * i] & 0xFF)) / 32768d;
			}
			analyzer.setSamples(samples);
			analyzer.run();
		}
	}
}
