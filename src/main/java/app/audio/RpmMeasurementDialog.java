/*
 * Measures turntable speed from a recorded test tone in a fixed-size Swing dialog. Start opens a
 * 48 kHz, 16-bit capture line from the chosen input, clears the history, reads the target tone
 * frequency and runs a ToneFrequencyDetector on a new thread, with the level meter and this dialog
 * as its listeners. addSample turns each detected frequency into a percent deviation, averages it
 * over the history, shows deviation, RPM and frequency, and passes the history to the graph. A run
 * ends after historySize samples or on Stop, which flags the detector, waits, closes the line and
 * re-enables the inputs.
 */
package app.audio;

import java.awt.BorderLayout;
import java.awt.Color;
import java.awt.Component;
import java.awt.Dimension;
import java.awt.Frame;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;

import javax.sound.sampled.AudioSystem;
import javax.sound.sampled.Line;
import javax.sound.sampled.Mixer;
import javax.sound.sampled.TargetDataLine;
import javax.swing.Box;
import javax.swing.BoxLayout;
import javax.swing.JButton;
import javax.swing.JComboBox;
import javax.swing.JDialog;
import javax.swing.JLabel;
import javax.swing.JPanel;
import javax.swing.JTextField;
import javax.swing.WindowConstants;

public class RpmMeasurementDialog extends JDialog
	implements ActionListener
{
	/**
	 * Every mixer known to AudioSystem, read once in the constructor; populateInputDevices picks
	 * the capture-capable ones from it.
	 */
	private final Mixer.Info [] mixerInfos;
	/**
	 * Maps a position in inputCombo to an index into mixerInfos. Slots past the last
	 * capture-capable mixer stay 0.
	 */
	private final int[] mixerIndexes;
	private TargetDataLine line;
	private final int historySize = 120; // history length
	private double targetRpm = 33.333333333; // target RPM 33 1/3 by default
	/**
	 * Samples are stored in slots 1 to historySize, so the array holds one extra slot and slot 0
	 * is only ever set to 0.
	 */
	private final double[] deviationHistory =  new double[historySize+1];
	private double targetFrequency = 1000d; // in hertz
	/**
	 * One-based slot for the next sample, so after n samples it equals n + 1.
	 */
	private int sampleIndex = 1;

	private final AudioLineOpener audioLines = new AudioLineOpener();

    private ToneFrequencyDetector detector;
    private final JLabel inputLabel = new JLabel("Input:");
	private final JComboBox inputCombo = new JComboBox();
	private final LevelMeter levelMeter = new LevelMeter();
	private final JComboBox speedCombo = new JComboBox();
	private final JLabel frequencyLabel = new JLabel("Frequency:");
	private final JTextField frequencyField = new JTextField();
	private final JLabel unitLabel = new JLabel("Hz");
	private final JButton startButton = new JButton("Start");

	private final JLabel deviationLabel = new JLabel("Deviation: - %");
	private final JLabel rpmLabel = new JLabel("RPM: -");
	private final JLabel measuredFrequencyLabel = new JLabel("Frequency: - Hz");
	private final RpmGraph rpmGraph = new RpmGraph();

	public RpmMeasurementDialog(Frame owner, boolean modal)
	{
		super(owner, modal);
		mixerInfos = AudioSystem.getMixerInfo();
		mixerIndexes = new int[mixerInfos.length + 1];
		initWindow();
	}

	/**
	 * Example with a 1000 Hz target: 1003 Hz gives +0.3 %, which is stored and averaged. 1020 Hz
	 * gives +2 %, which is stored as 1.01 so the graph shows it, but it is left out of the
	 * average.
	 */
	public void addSample(double sample)
	{
		// compute deviation of frequency from the target for current sample, in percent
		double frequencyDeviation = (sample - targetFrequency) / targetFrequency * 100d;
		// mark deviations outside of +/-1% as detection errors
		if (frequencyDeviation > 1d)
			frequencyDeviation = 1.01;
		else if (frequencyDeviation < -1d)
			frequencyDeviation = -1.01;
		// save it in the history
		deviationHistory[this.sampleIndex] = frequencyDeviation;
		// compute deviation of the detected frequency from the target for history of values
		double sum = 0d;
		// Counts the clamped ±1.01 entries so the average divides only by the samples inside ±1 %.
		double skippedCount = 0d;
		for (int i = 1; i <= sampleIndex; i++) {
			// count only deviations within +/-1% in the average computation
			if (Math.abs(deviationHistory[i]) <= 1d)
				sum += deviationHistory[i];
			else skippedCount++;
		}
		// Example: samples of +0.2, +0.4 and one clamped 1.01 give 0.6 / (3 - 1) = 0.3 %.
		double deviation = sum / (sampleIndex - skippedCount);
		// compute measured RPM from the average deviation
		double rpm = targetRpm + targetRpm * deviation/100d;
		double outFrequency = targetFrequency + targetFrequency * deviation/100d;

		// Deviation is rounded to two decimals, RPM to three and frequency to one, for example
		// 33.43333 to 33.433.
		double roundedDeviation = Math.round(deviation*100)/100d;
		double roundedRpm = Math.round(rpm*1000)/1000d;
		double roundedFrequency = Math.round(outFrequency*10)/10d;
		// report them
		deviationLabel.setText("Deviation: " + String.valueOf(roundedDeviation) +  " %");
		rpmLabel.setText("RPM: " + String.valueOf(roundedRpm));
		measuredFrequencyLabel.setText("Frequency: " + String.valueOf(roundedFrequency) +  " Hz");

		this.sampleIndex++;
		// With historySize 120, the run stops right after the 120th sample is stored in slot 120.
		if (this.sampleIndex > historySize) {
			stopMeasurement();
		}
		// The whole array is passed on each call, including the point just added.
		rpmGraph.setDeviationHistory(deviationHistory);
	}

	private Component buildContentPanel()
	{
		JPanel panel = new JPanel();
		panel.setLayout(new BoxLayout(panel, BoxLayout.Y_AXIS));
		panel.setBackground(Color.white);

		JPanel panelNorth = new JPanel();
		JPanel panelCenter = new JPanel();
		JPanel panelSouth = new JPanel();
		panelSouth.setBackground(Color.white);

		panel.add(panelNorth);
		panel.add(panelCenter);
		panel.add(panelSouth);

		panelNorth.add(inputLabel);
		inputCombo.setPreferredSize(new Dimension(200, 25));
		panelNorth.add(inputCombo);
		levelMeter.setPreferredSize(new Dimension(102, 20));
		panelNorth.add(levelMeter);
		panelNorth.add(Box.createHorizontalStrut(5));
		panelNorth.add(speedCombo);
		speedCombo.addActionListener(this);
		panelNorth.add(Box.createHorizontalStrut(5));
		panelNorth.add(frequencyLabel);
		frequencyField.setHorizontalAlignment(JTextField.RIGHT);
		frequencyField.setColumns(4);
		frequencyField.setText("1000");
		panelNorth.add(frequencyField);
		frequencyField.addActionListener(this);
		panelNorth.add(unitLabel);
		panelNorth.add(Box.createHorizontalStrut(5));
		panelNorth.add(startButton);
		startButton.addActionListener(this);

		deviationLabel.setPreferredSize(new Dimension(200, 25));
		panelCenter.add(deviationLabel);
		rpmLabel.setPreferredSize(new Dimension(200, 25));
		panelCenter.add(rpmLabel);
		measuredFrequencyLabel.setPreferredSize(new Dimension(200, 25));
		panelCenter.add(measuredFrequencyLabel);

		rpmGraph.setPreferredSize(new Dimension(720, 455));
		panelSouth.add(rpmGraph);

		// Both combos are filled only after their components and listeners are in place.
		populateInputDevices();
		populateSpeeds();

		return panel;
	}

    /**
     * The window has a fixed size of 800 by 580. setLocationRelativeTo(null) centres it on screen,
     * which replaces the earlier setLocation.
     */
    private void initWindow() {
		Dimension windowSize = new Dimension(800, 580);
		setLocation(100, 100);
		setPreferredSize(windowSize);
		setMinimumSize(windowSize);
		setMaximumSize(windowSize);
		setSize(windowSize);
		setDefaultCloseOperation(WindowConstants.HIDE_ON_CLOSE);
		setResizable(false);
		setLocationRelativeTo(null);
		setTitle("Turntable RPM Measurement");

		Component contentPanel = buildContentPanel();

		getContentPane().add(contentPanel, BorderLayout.CENTER);
    }

	/**
	 * Adds only mixers that can supply a TargetDataLine. The k-th combo entry records its
	 * mixerInfos index in mixerIndexes[k].
	 */
	private void populateInputDevices()
	{
        // Microphone/line-in line is used for input:
	    int infoIndex = 0;
	    int index = 0;
	    Line.Info lineInfo = new Line.Info(TargetDataLine.class);
        for (int i = 0; i < mixerInfos.length; i++) {
            if (AudioSystem.getMixer(mixerInfos[i]).isLineSupported(lineInfo)) {
                Mixer.Info info = mixerInfos[i];
                inputCombo.addItem(info.getName());
                mixerIndexes[index] = i;
                index++;
            }
        }
	}

	private void populateSpeeds()
	{
		speedCombo.removeAllItems();
		speedCombo.addItem("33 1/3 RPM");
		speedCombo.addItem("45 RPM");
	}

	private void resetHistory()
	{
		// Clears every slot, 0 to historySize, so no point of an earlier run is left.
		for (int i = 0; i <= historySize; i++) {
			deviationHistory[i] = 0;
		}
		// Sample numbering starts again at 1, because addSample never writes slot 0.
		sampleIndex = 1;
	}

	/**
	 * Only whole numbers parse. "1000.5" or an empty field fall back to 1000. The result is then
	 * clamped to 400 to 5000 Hz, so "250" becomes 400 and the field is rewritten to match.
	 */
	private void readTargetFrequency()
	{
		String newTargetFrequency = frequencyField.getText().trim();
		try {
			targetFrequency = Integer.parseInt(newTargetFrequency);
		} catch (Exception ex) {
			targetFrequency = 1000d;
			frequencyField.setText("1000");
		}
		if (targetFrequency < 400d) {
			targetFrequency = 400d;
			frequencyField.setText("400");
		} else if (targetFrequency > 5000d) {
			targetFrequency = 5000d;
			frequencyField.setText("5000");
		}
	}

	/**
	 * The button text is set back to "Start", which actionPerformed reads as the idle state.
	 */
	private void setIdleState()
	{
		startButton.setText("Start");
		inputCombo.setEnabled(true);
		speedCombo.setEnabled(true);
		frequencyField.setEnabled(true);
	}

	/**
	 * Input, speed and frequency are locked while running, so targetRpm and targetFrequency stay
	 * fixed for the run.
	 */
	private void setRunningState()
	{
		startButton.setText("Stop");
		inputCombo.setEnabled(false);
		speedCombo.setEnabled(false);
		frequencyField.setEnabled(false);
	}

	private void startMeasurement()
	{
		setRunningState();
		int sampleRate = 48000;
		int sampleSizeInBits = 16;
		// The line is opened before the detector that reads it is created.
		line = audioLines.open(sampleRate, sampleSizeInBits, inputCombo, mixerIndexes);
		// The history is reset and the target read before the detector thread starts, so the first
		// sample is compared with the current target.
		resetHistory();
		readTargetFrequency();
		rpmGraph.setDeviationHistory(deviationHistory);
		rpmGraph.setTargetRpm(targetRpm);

        detector = new ToneFrequencyDetector(sampleSizeInBits, line);
        detector.setLevelListener(levelMeter);
        detector.setFrequencyListener(this);
        (new Thread(detector)).start();
	}

	private void stopMeasurement()
	{
		// The pause before closing the line gives the detector thread time to see the stop flag.
		detector.setStopped(true);
		// Let the recording thread live for a bit
		try { Thread.sleep(500); }
		catch (InterruptedException e) {
		}
		audioLines.closeLine(line);
		setIdleState();
	}

    public void actionPerformed(ActionEvent e)
    {
		if (e.getSource() == startButton) {
		    // The button label doubles as the run state: "Start" means idle and anything else
		    // means running.
		    if ("Start".equals(startButton.getText())) {
		        // Start capturing audio - start a thread
		    	startMeasurement();
		    } else {
		        // Stop capturing
		        stopMeasurement();
		    }
		}

		if (e.getSource() == speedCombo)
		{
			// read in target RPM
			String targetValue = speedCombo.getSelectedItem().toString();
			// A label that matches neither speed leaves targetRpm unchanged.
			if ("33 1/3 RPM".equals(targetValue))
				targetRpm = 33.333333333333;
			else if ("45 RPM".equals(targetValue))
				targetRpm = 45d;
			rpmGraph.setTargetRpm(targetRpm);
		}

		// This fires when Enter is pressed in the field, so the new target is checked and clamped
		// at once.
		if (e.getSource() == frequencyField)
		{
			readTargetFrequency();
		}
    }
}
