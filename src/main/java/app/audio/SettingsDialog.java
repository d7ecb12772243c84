package app.audio;

import java.awt.BorderLayout;
import java.awt.Color;
import java.awt.Frame;
import java.awt.GridLayout;
import java.util.List;

import javax.sound.sampled.AudioFormat;
import javax.sound.sampled.AudioSystem;
import javax.sound.sampled.DataLine;
import javax.sound.sampled.LineUnavailableException;
import javax.sound.sampled.Mixer;
import javax.sound.sampled.SourceDataLine;
import javax.sound.sampled.TargetDataLine;
import javax.swing.BorderFactory;
import javax.swing.JButton;
import javax.swing.JCheckBox;
import javax.swing.JComboBox;
import javax.swing.JComponent;
import javax.swing.JDialog;
import javax.swing.JLabel;
import javax.swing.JOptionPane;
import javax.swing.JPanel;

/**
 * The settings: output device (the player's MixerSource), input device with the line-in switch
 * that sends the input through the LinePipe to the player, and the analysis speed (pause in ms
 * after each frame of a fast analysis) and task priority that the player reads as its
 * AnalysisSettings.
 */
public class SettingsDialog extends JDialog implements MixerSource, AnalysisSettings {

	private static final long serialVersionUID = 1L;
	private static final String[] SPEEDS = {"Maximum", "High", "Medium", "Low"};
	/**
	 * Pause in ms for each speed, index for index with SPEEDS: Maximum pauses 0 ms, Low pauses 25
	 * ms.
	 */
	private static final double[] PAUSES = {0, 2, 10, 25};
	private static final String[] PRIORITIES = {"Low", "Normal", "High"};
	/**
	 * Index for index with PRIORITIES.
	 */
	private static final int[] THREAD_PRIORITIES = {Thread.MIN_PRIORITY, Thread.NORM_PRIORITY, Thread.MAX_PRIORITY};

	private final JComboBox<MixerSettings> outputCombo;
	private final JComboBox<MixerSettings> inputCombo;
	private final JComboBox<String> speedCombo = new JComboBox<>(SPEEDS);
	private final JComboBox<String> priorityCombo = new JComboBox<>(PRIORITIES);
	private final JCheckBox lineInBox = new JCheckBox("Line-in analysis");
	private LinePipe pipe;
	private volatile boolean lineOpen;

	public SettingsDialog(Frame parent, boolean modal) {
		super(parent, "Settings", modal);
		outputCombo = devices(SourceDataLine.class);
		inputCombo = devices(TargetDataLine.class);
		// The analysis starts at normal priority.
		priorityCombo.setSelectedIndex(1);
		lineInBox.addActionListener(e -> switchLineIn(lineInBox.isSelected()));
		JPanel form = new JPanel(new GridLayout(0, 2, 8, 8));
		form.setBorder(BorderFactory.createEmptyBorder(12, 12, 12, 12));
		row(form, "Output device", outputCombo);
		row(form, "Input device", inputCombo);
		row(form, "", lineInBox);
		row(form, "Analysis speed", speedCombo);
		row(form, "Analysis priority", priorityCombo);
		JButton close = new JButton("Close");
		close.addActionListener(e -> setVisible(false));
		getContentPane().setBackground(Color.BLACK);
		add(form, BorderLayout.CENTER);
		add(close, BorderLayout.SOUTH);
		setDefaultCloseOperation(JDialog.HIDE_ON_CLOSE);
		pack();
		setLocationRelativeTo(parent);
	}

	private static JComboBox<MixerSettings> devices(Class<? extends DataLine> lineType) {
		// Lists only the devices that support these rates, channel counts and bit depths.
		List<MixerSettings> found = MixerLineScanner.findSupportedLines(lineType, new int[] {44100, 48000, 96000},
				new int[] {2, 1}, new BitDepth[] {BitDepth.BIT_16, BitDepth.BIT_24}, false);
		JComboBox<MixerSettings> combo = new JComboBox<>(found.toArray(new MixerSettings[0]));
		if (found.isEmpty()) {
			// With no device found, this item with a null mixer keeps the combo from being empty.
			// getMixerInfo and switchLineIn refuse it with LineUnavailableException.
			combo.addItem(new MixerSettings(null, AudioFormat.Encoding.PCM_SIGNED, false));
		}
		return combo;
	}

	private static void row(JPanel form, String label, JComponent field) {
		JLabel text = new JLabel(label);
		text.setForeground(Color.WHITE);
		if (field instanceof JCheckBox) {
			field.setForeground(Color.WHITE);
			field.setBackground(Color.BLACK);
		}
		form.add(text);
		form.add(field);
		form.setBackground(Color.BLACK);
	}

	/**
	 * Keeps the pipe through which the line-in switch sends the input to the player.
	 */
	public void setLinePipe(LinePipe pipe) {
		this.pipe = pipe;
	}

	private void switchLineIn(boolean on) {
		// Until setLinePipe is called, the switch does nothing.
		if (pipe == null) {
			return;
		}
		if (!on) {
			// Cleared before pipe.stop, so isLineInActive reports false as soon as the switch goes
			// off.
			lineOpen = false;
			pipe.stop();
			return;
		}
		MixerSettings input = (MixerSettings) inputCombo.getSelectedItem();
		try {
			if (input.getMixerInfo() == null) {
				throw new LineUnavailableException("No input device");
			}
			// Uses the first rate, bit depth and channel count listed for the device, as signed
			// little-endian PCM.
			AudioFormat format = new AudioFormat(input.getSampleRates().get(0), input.getSampleSizes().get(0).getBitCount(),
					input.getChannelCounts().get(0), true, false);
			TargetDataLine in = (TargetDataLine) AudioSystem.getMixer(input.getMixerInfo())
					.getLine(new DataLine.Info(TargetDataLine.class, format));
			SourceDataLine out = null;
			try {
				// Output goes to the chosen output device in the input's format. With no usable
				// output device, out stays null.
				out = AudioSystem.getSourceDataLine(format, getMixerInfo());
			} catch (LineUnavailableException | IllegalArgumentException ex) {
				// no output device: the input is analysed without being heard
			}
			// While the line-in runs, the player paces its output instead of opening the device.
			lineOpen = true;
			pipe.pipe(in, out);
		} catch (LineUnavailableException | IllegalArgumentException ex) {
			// Unticks the box so it no longer shows line-in as on when it could not start.
			lineInBox.setSelected(false);
			JOptionPane.showMessageDialog(this, ex.getMessage(), "Line-in", JOptionPane.PLAIN_MESSAGE);
		}
	}

	@Override
	public Mixer.Info getMixerInfo() throws LineUnavailableException {
		// The fallback item has a null mixer, so it ends up here.
		Mixer.Info info = ((MixerSettings) outputCombo.getSelectedItem()).getMixerInfo();
		if (info == null) {
			throw new LineUnavailableException("No output device");
		}
		return info;
	}

	@Override
	public boolean isLineInActive() {
		return lineOpen;
	}

	/**
	 * The thread priority of the analysis tasks.
	 */
	@Override
	public int getThreadPriority() {
		// The combo index maps straight into the array, whose order follows PRIORITIES.
		return THREAD_PRIORITIES[priorityCombo.getSelectedIndex()];
	}

	/**
	 * The pause in ms after each frame of a fast analysis.
	 */
	@Override
	public double getFramePauseMs() {
		return PAUSES[speedCombo.getSelectedIndex()];
	}
}
