/*
 * Builds a fixed-size Swing window that controls a spectrum analysis run. The user picks spectrum
 * size, display bandwidth, speed, colour, band-pass options and gain, and each change is stored in
 * a field and forwarded to the view, the processor or the two band-pass filters. Start pushes all
 * stored settings at once into the view, the filters and the processor. If a callback queue is
 * set, Start also wraps the processor in a new asynchronous source and pushes it there, and Stop
 * pops it again. The start button's label serves as the running flag, and showing or hiding the
 * window stops processing; a sample rate arriving through handlePair rebuilds the resolution label
 * and the bandwidth list.
 */
package app.audio;

import java.awt.BorderLayout;
import java.awt.Color;
import java.awt.Component;
import java.awt.Dimension;
import java.awt.Image;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.awt.event.ComponentEvent;
import java.awt.event.ComponentListener;
import java.awt.event.ItemEvent;
import java.awt.event.ItemListener;
import java.util.ArrayList;
import java.util.Locale;
import java.util.concurrent.Future;

import javax.swing.Box;
import javax.swing.BoxLayout;
import javax.swing.ImageIcon;
import javax.swing.JButton;
import javax.swing.JCheckBox;
import javax.swing.JComboBox;
import javax.swing.JFrame;
import javax.swing.JLabel;
import javax.swing.JPanel;
import javax.swing.JSlider;
import javax.swing.event.ChangeEvent;
import javax.swing.event.ChangeListener;

public class SpectrumAnalyzerFrame extends JFrame implements ActionListener, ItemListener, ChangeListener, PairHandler {

	private static final long serialVersionUID = 1L;

	/**
	 * Receives the queue created at each start and gets it back at each stop; while null, Start
	 * and Stop only change the view and the controls.
	 */
	private FutureQueue callback;

	/*
	 * Logic values.
	 */
	private int spectrumSize = 1024 * 2;
	private int sampleRate = 48000;
	/**
	 * Display bandwidth in Hz, parsed from the bandwidth list; it starts at half the sample rate,
	 * 24000 Hz, which is the first entry that list offers.
	 */
	private int displayBandwidth = sampleRate / 2;
	/**
	 * The band-pass band as centre frequency and width: at first centre 12000 Hz, width 24000 Hz
	 * at 48000 Hz, the whole band. setSampleRate keeps this same quarter-to-half ratio.
	 */
	private double bandCenter = (sampleRate / 2) / 2;
	private double bandWidth = sampleRate / 2;
	private boolean showSpectrum = true;
	private boolean showSpectrogram = true;
	/**
	 * Colour code handed to the view; 3 matches the 'Color' entry that populateColorModes selects
	 * first.
	 */
	private int colorMode = 3;
	/**
	 * Overlap factor sent to the processor, set to 1, 2 or 4 from the 'Speed' list.
	 */
	private int zoomFactor = 1;
	private boolean frequencyTranslation = false;
	private boolean bandPassEnabled = false;
	private boolean averagedSpectrum = false;
	/**
	 * Last gain in dB read from the slider and passed to the processor.
	 */
	private double gainDb = 1;

	/*
	 * GUI objects.
	 */
	private final JButton startButton = new JButton("Start");
	private final JComboBox spectrumSizeCombo = new JComboBox();
	private final JComboBox bandwidthCombo = new JComboBox();
	private final JComboBox zoomCombo = new JComboBox();
	private final JComboBox colorCombo = new JComboBox();
	private final JLabel resolutionLabel = new JLabel("Resolution: - Hz/Bin");
	private final JCheckBox bandPassCheck = new JCheckBox("Band-Pass Filter", false);
	private final JCheckBox translationCheck = new JCheckBox("Frequency Translation", false);
	private final JCheckBox spectrumCheck = new JCheckBox("Spectrum", true);
	private final JCheckBox spectrogramCheck = new JCheckBox("Spectrogram", true);
	private final JCheckBox averagedCheck = new JCheckBox("Averaged Spectrum", false);
	/**
	 * Horizontal slider from 0 to 60 dB, starting at 0.
	 */
	private final JSlider gainSlider = new JSlider(0, 0, 60, 0);
	private final JLabel gainLabel = new JLabel("Gain [dB]: ");

	/*
	 * Signal processing objects.
	 */
	private final AnalyzerSpectrumView spectrumView = new AnalyzerSpectrumView();
	private final SpectrumProcessor processor = new SpectrumProcessor();
	private AudioInput audioInput;

	/**
	 * Queue pushed to the callback by the latest start; it stays null until a start with a
	 * callback set, and it is the object popped on stop.
	 */
	private AudioProcessor<Future<SpectrumFrame>> pendingFutures;
	/**
	 * One filter per side; both are always given the same rate, centre, width and translation
	 * setting, and both are handed to the processor as its outputs.
	 */
	private final BandPassFilter leftBuffer = new BandPassFilter(8192 * 1);
	private final BandPassFilter rightBuffer = new BandPassFilter(8192 * 1);

	public SpectrumAnalyzerFrame() {
		initIcons();
		initWindow();
	}

	private void initIcons() {
		ArrayList<Image> icons = new ArrayList<Image>(0);
		// Loads icon16, icon32, icon64 and icon128 next to IconResources; i doubles each pass, so
		// reaching 256 ends the loop.
		for (int i = 16; i <= 128; i *= 2) {
			icons.add(new ImageIcon(IconResources.class.getResource("icon" + i + ".png")).getImage());
		}
		this.setIconImages(icons);
		this.spectrumView.setFrame(this);
		this.spectrumView.setSpectrumSize(this.spectrumSize);
		this.spectrumView.setSampleRate(this.sampleRate);
	}

	/**
	 * Turns the gain label red when true and black otherwise; nothing in this class calls it.
	 */
	public void setGainLabelHighlight(boolean highlight) {
		if (highlight)
			this.gainLabel.setForeground(Color.red);
		else
			this.gainLabel.setForeground(Color.black);
	}

	@Override
	public void setVisible(boolean b) {
		super.setVisible(b);
	}

	/**
	 * Applies a new sample rate. The view range is reset to centre rate/4 and width rate/2 only
	 * when the rate actually changes. The label, the bandwidth list and the view are refreshed on
	 * every call.
	 */
	public void setSampleRate(int sampleRate) {
		// Only a real change resets the band and retunes the filters, e.g. 44100 gives centre
		// 11025 Hz and width 22050 Hz.
		if (this.sampleRate != sampleRate) {
			this.sampleRate = sampleRate;
			this.bandCenter = this.sampleRate / 4.0;
			this.bandWidth = this.sampleRate / 2.0;
			this.leftBuffer.setSampleRate(this.sampleRate);
			this.rightBuffer.setSampleRate(this.sampleRate);
			this.setBand(bandCenter, bandWidth);
		}
		// Hz per bin is (rate/2)/(size/2), which equals rate/size: 48000 over 2048 gives 23.44.
		this.resolutionLabel.setText(String.format(Locale.ENGLISH, "Resolution: %2.2f Hz/Bin",
				((this.sampleRate / 2.0) / (this.spectrumSize / 2.0))));
		// Refilling the list can leave it without a selection, hence the null check below.
		this.populateBandwidths();
		this.spectrumView.setSampleRate(this.sampleRate);
		if (this.processor != null) {
			this.processor.setSampleRate(sampleRate);
		}
		if (this.bandwidthCombo.getSelectedItem() != null) {
			this.displayBandwidth = Integer.valueOf(this.bandwidthCombo.getSelectedItem().toString());
			this.spectrumView.configure(this.displayBandwidth, this.showSpectrum, this.showSpectrogram, this.colorMode);
		}
	}

	/**
	 * Wraps the shared processor in a new AsyncSampleSource with a fixed 2048 argument,
	 * independent of the chosen spectrum size; startProcessing calls it once per start.
	 */
	public AudioProcessor<Future<SpectrumFrame>> createFutureQueue() {
		return new AsyncSampleSource(processor, 2048);
	}

	/*
	 * Spectrum processing callback.
	 */
	public void setCallback(FutureQueue callback) {
		this.callback = callback;
	}

	/**
	 * Configures the band of the band-pass filters.
	 * 
	 * @param center the centre frequency of the band.
	 * @param width  the width of the band.
	 */
	public void setBand(double center, double width) {
		// The stored values are pushed again by startProcessing, so a band set while stopped still
		// reaches the filters at the next start.
		this.bandCenter = center;
		this.bandWidth = width;
		this.leftBuffer.setFrequency(center);
		this.rightBuffer.setFrequency(center);
		this.leftBuffer.setBandwidth(width);
		this.rightBuffer.setBandwidth(width);
	}

	/*
	 * GUI initialization methods.
	 */
	private Component buildControlPanel() {
		JPanel controls = new JPanel();
		// Three rows stacked vertically: buttons and gain on top, display options in the middle,
		// the view at the bottom.
		controls.setLayout(new BoxLayout(controls, BoxLayout.Y_AXIS));
		controls.setBackground(Color.black);
		JPanel upper = new JPanel();
		JPanel center = new JPanel();
		JPanel lower = new JPanel();
		lower.setBackground(Color.black);
		controls.add(upper);
		controls.add(center);
		controls.add(lower);
		/*
		 * Labels.
		 */
		JLabel spectrumSizeLabel = new JLabel("Spectrum Size:");
		JLabel bandwidthLabel = new JLabel("Display Bandwidth:");
		JLabel bandwidthHzLabel = new JLabel("Hz");
		JLabel zoomLabel = new JLabel("Speed:");
		/*
		 * Add components.
		 */
		upper.add(this.startButton);
		// Listeners are attached before the lists are filled at the end of this method, so filling
		// and selecting entries there can already reach actionPerformed.
		this.startButton.addActionListener(this);
		upper.add(Box.createHorizontalStrut(20));
		upper.add(spectrumSizeLabel);
		upper.add(this.spectrumSizeCombo);
		this.spectrumSizeCombo.addActionListener(this);
		this.resolutionLabel.setPreferredSize(new Dimension(160, 30));
		upper.add(this.resolutionLabel);
		upper.add(Box.createHorizontalStrut(15));
		upper.add(this.bandPassCheck);
		this.bandPassCheck.addItemListener(this);
		upper.add(Box.createHorizontalStrut(15));
		upper.add(this.translationCheck);
		this.translationCheck.addItemListener(this);
		upper.add(Box.createHorizontalStrut(20));
		upper.add(this.gainLabel);
		this.gainSlider.setName("Monitor Gain");
		// Labels fall at 0, 30 and 60, with minor ticks every 10 dB.
		this.gainSlider.setMajorTickSpacing(30);
		this.gainSlider.setMinorTickSpacing(10);
		this.gainSlider.setPaintTicks(true);
		this.gainSlider.setPaintLabels(true);
		this.gainSlider.setPaintTrack(true);
		this.gainSlider.addChangeListener(this);
		upper.add(this.gainSlider);
		/*
		 * Center controls.
		 */
		center.add(bandwidthLabel);
		center.add(this.bandwidthCombo);
		this.bandwidthCombo.addActionListener(this);
		center.add(bandwidthHzLabel);
		center.add(Box.createHorizontalStrut(15));
		center.add(this.spectrumCheck);
		this.spectrumCheck.addItemListener(this);
		center.add(this.averagedCheck);
		this.averagedCheck.addItemListener(this);
		center.add(this.spectrogramCheck);
		this.spectrogramCheck.addItemListener(this);
		center.add(Box.createHorizontalStrut(15));
		center.add(this.colorCombo);
		this.colorCombo.addActionListener(this);
		center.add(Box.createHorizontalStrut(15));
		center.add(zoomLabel);
		center.add(this.zoomCombo);
		this.zoomCombo.addActionListener(this);
		/*
		 * Add scope component to lower panel.
		 */
		this.spectrumView.setPreferredSize(new Dimension(1110, 565));
		this.spectrumView.setBackground(Color.black);
		lower.add(this.spectrumView);
		/*
		 * Populate combo boxes.
		 */
		this.populateSpectrumSizes();
		this.populateBandwidths();
		this.populateZoomFactors();
		this.populateColorModes();
		return controls;
	}

	private void initWindow() {
		Dimension windowDimension = new Dimension(1150, 750);
		this.setTitle("Ultra High Resolution Spectrum Analyzer");
		// Closing only hides the frame, which fires componentHidden and so stops processing.
		this.setDefaultCloseOperation(JFrame.HIDE_ON_CLOSE);
		this.setPreferredSize(windowDimension);
		this.setMinimumSize(windowDimension);
		this.setMaximumSize(windowDimension);
		this.setSize(windowDimension);
		this.setLocationRelativeTo(null);
		// Preferred, minimum, maximum and current size are all pinned to 1150 by 750 with resizing
		// off, so the layout never changes size.
		this.setResizable(false);
		this.setAlwaysOnTop(true);
		this.addComponentListener(new ComponentVisibilityListener());
		Component controlPanel = this.buildControlPanel();
		this.getContentPane().add(controlPanel, BorderLayout.CENTER);
	}

	private void populateSpectrumSizes() {
		// Sizes 2^11 to 2^16, i.e. 2048 to 65536; index 0 gives the default 2048.
		int[] powers = { 11, 12, 13, 14, 15, 16 };
		for (int index = 0; index < powers.length; index++) {
			this.spectrumSizeCombo.addItem((int) Math.pow(2.0, powers[index]));
		}
		this.spectrumSizeCombo.setSelectedIndex(0);
		this.spectrumSize = Integer.valueOf(this.spectrumSizeCombo.getSelectedItem().toString());
		this.resolutionLabel.setText(String.format(Locale.ENGLISH, "Resolution: %.2f Hz/Bin",
				(this.sampleRate / 2.0) / (this.spectrumSize / 2.0)));
	}

	private void populateBandwidths() {
		// divisor/1024 runs 1, 2, 4..., so each entry halves the previous band. An entry is added
		// while divisor*2 fits in spectrumSize: at 48000 Hz, 2048 gives only 24000, while 65536
		// gives 24000, 12000, 6000, 3000, 1500 and 750.
		int divisor = 1024;
		this.bandwidthCombo.removeAllItems();
		while ((divisor * 2) <= this.spectrumSize) {
			this.bandwidthCombo.addItem(
					String.format(Locale.ENGLISH, "%2.0f", (this.sampleRate / 2.0) / (divisor / 1024)));
			divisor *= 2;
		}
	}

	private void populateZoomFactors() {
		this.zoomCombo.removeAllItems();
		// These texts are matched literally in actionPerformed, so a changed label needs the
		// matching change there.
		this.zoomCombo.addItem("x1");
		this.zoomCombo.addItem("x2");
		this.zoomCombo.addItem("x4");
		this.zoomCombo.setSelectedIndex(0);
	}

	private void populateColorModes() {
		this.colorCombo.removeAllItems();
		// Texts matched literally in actionPerformed to pick the colour code.
		this.colorCombo.addItem("Color");
		this.colorCombo.addItem("Green");
		this.colorCombo.addItem("B&W");
		this.colorCombo.addItem("Inv. B&W");
		this.colorCombo.addItem("BRY");
		this.colorCombo.setSelectedIndex(0);
	}

	/*
	 * Processing and synchronization control.
	 */
	private void enableSpectrumSizeCombo() {
		this.spectrumSizeCombo.setEnabled(true);
	}

	private void disableSpectrumSizeCombo() {
		this.spectrumSizeCombo.setEnabled(false);
	}

	private void startProcessing() {
		/*
		 * Push the current settings to the view, the buffers and the processor.
		 */
		this.disableSpectrumSizeCombo();
		this.spectrumView.setRunning(true);
		this.spectrumView.setSpectrumSize(spectrumSize);
		this.spectrumView.setSampleRate(sampleRate);
		this.spectrumView.configure(this.displayBandwidth, this.showSpectrum, this.showSpectrogram, this.colorMode);
		this.spectrumView.setBandPassEnabled(this.bandPassEnabled);
		this.leftBuffer.setSampleRate(this.sampleRate);
		this.rightBuffer.setSampleRate(this.sampleRate);
		this.leftBuffer.setFrequency(this.bandCenter);
		this.rightBuffer.setFrequency(this.bandCenter);
		this.leftBuffer.setBandwidth(this.bandWidth);
		this.rightBuffer.setBandwidth(this.bandWidth);
		this.leftBuffer.setFrequencyTranslation(this.frequencyTranslation);
		this.rightBuffer.setFrequencyTranslation(this.frequencyTranslation);
		// Everything the processor needs is set before the queue is created and pushed below.
		processor.setListener(this.audioInput);
		processor.setBufferSize(this.spectrumSize);
		processor.setController(this);
		processor.setSampleRate(this.sampleRate);
		processor.setOutputs(this.leftBuffer, this.rightBuffer);
		processor.setMagnitudeListener(this.spectrumView);
		processor.setOutputEnabled(this.bandPassEnabled);
		this.processor.setOverlapFactor(zoomFactor);
		// Without a callback no queue is made, and pendingFutures keeps its earlier value.
		if (this.callback != null) {
			pendingFutures = createFutureQueue();
			this.callback.push(pendingFutures);
		}
	}

	/*
	 * Stops processing and re-enables the spectrum size selection.
	 */
	private void stopProcessing() {
		this.spectrumView.setRunning(false);
		this.startButton.setText("Start");
		if (this.callback != null) {
			// Pops the queue from the latest start; if no start has pushed one, pendingFutures is
			// still null.
			this.callback.pop(pendingFutures);
		}
		this.enableSpectrumSizeCombo();
	}

	@Override
	public void actionPerformed(ActionEvent e) {
		if (e.getSource() == this.startButton) {
			// The button text is the running state: 'Start' means stopped.
			if ("Start".equals(this.startButton.getText())) {
				this.startProcessing();
				this.startButton.setText("Stop");
			} else {
				this.stopProcessing();
				this.startButton.setText("Start");
			}
		}
		/*
		 * Display settings.
		 */
		if (e.getSource() == this.spectrumSizeCombo) {
			// The size can change only while stopped, since the list is disabled during a run; the
			// new size takes effect at the next start.
			this.spectrumSize = Integer.valueOf(this.spectrumSizeCombo.getSelectedItem().toString());
			this.resolutionLabel.setText(String.format(Locale.ENGLISH, "Resolution: %2.2f Hz/Bin",
					(this.sampleRate / 2.0) / (this.spectrumSize / 2.0)));
			this.populateBandwidths();
		}
		// Null check: refilling the list leaves it briefly without a selection.
		if ((e.getSource() == this.bandwidthCombo) && (this.bandwidthCombo.getSelectedItem() != null)) {
			this.displayBandwidth = Integer.valueOf(this.bandwidthCombo.getSelectedItem().toString());
			this.spectrumView.configure(this.displayBandwidth, this.showSpectrum, this.showSpectrogram, this.colorMode);
		}
		if (e.getSource() == this.zoomCombo) {
			String value = this.zoomCombo.getSelectedItem().toString();
			// x1, x2 and x4 map to overlap factors 1, 2 and 4, sent to the processor at once, even
			// during a run.
			if (value == "x1") {
				this.zoomFactor = 1;
			} else if (value == "x2") {
				this.zoomFactor = 2;
			} else if (value == "x4") {
				this.zoomFactor = 4;
			}
			if (this.processor != null) {
				this.processor.setOverlapFactor(this.zoomFactor);
			}
		}
		if (e.getSource() == this.colorCombo) {
			String value = this.colorCombo.getSelectedItem().toString();
			// 'Color' 3, 'Green' 1, 'B&W' 2, 'BRY' 4, 'Inv. B&W' 5; the view is reconfigured with
			// the new code at once.
			if (value == "Color") {
				this.colorMode = 3;
			} else if (value == "Green") {
				this.colorMode = 1;
			} else if (value == "B&W") {
				this.colorMode = 2;
			} else if (value == "BRY") {
				this.colorMode = 4;
			} else if (value == "Inv. B&W") {
				this.colorMode = 5;
			}
			this.spectrumView.configure(this.displayBandwidth, this.showSpectrum, this.showSpectrogram, this.colorMode);
		}
	}

	@Override
	public void stateChanged(ChangeEvent e) {
		if (e.getSource() == this.gainSlider) {
			// The slider value in dB, 0 to 60, goes straight to the processor.
			this.gainDb = this.gainSlider.getValue();
			this.processor.setGainDb(gainDb);
		}
	}

	@Override
	public void itemStateChanged(ItemEvent e) {
		if (e.getSource() == this.bandPassCheck) {
			if (e.getStateChange() == ItemEvent.SELECTED) {
				this.bandPassEnabled = true;
				this.translationCheck.setEnabled(true);
			} else {
				this.bandPassEnabled = false;
				// Turning band-pass off also clears and disables translation. When the box was
				// ticked, setSelected(false) fires this listener again for translationCheck, which
				// also updates the view.
				this.translationCheck.setEnabled(false);
				this.translationCheck.setSelected(false);
				this.frequencyTranslation = false;
				this.leftBuffer.setFrequencyTranslation(this.frequencyTranslation);
				this.rightBuffer.setFrequencyTranslation(this.frequencyTranslation);
			}
			// The view and the processor output follow the band-pass flag, even during a run.
			this.spectrumView.setBandPassEnabled(this.bandPassEnabled);
			if (processor != null) {
				this.processor.setOutputEnabled(this.bandPassEnabled);
			}
		}
		if (e.getSource() == this.translationCheck) {
			if (e.getStateChange() == ItemEvent.SELECTED) {
				this.frequencyTranslation = true;
			} else {
				this.frequencyTranslation = false;
			}
			this.spectrumView.setFrequencyTranslation(this.frequencyTranslation);
			this.leftBuffer.setFrequencyTranslation(this.frequencyTranslation);
			this.rightBuffer.setFrequencyTranslation(this.frequencyTranslation);
		}
		// Each display toggle reconfigures the view with all four current display values.
		if (e.getSource() == this.spectrumCheck) {
			if (e.getStateChange() == ItemEvent.SELECTED) {
				this.showSpectrum = true;
				this.spectrumView.configure(this.displayBandwidth, this.showSpectrum, this.showSpectrogram,
						this.colorMode);
			} else {
				this.showSpectrum = false;
				this.spectrumView.configure(this.displayBandwidth, this.showSpectrum, this.showSpectrogram,
						this.colorMode);
			}
		}
		if (e.getSource() == this.spectrogramCheck) {
			if (e.getStateChange() == ItemEvent.SELECTED) {
				this.showSpectrogram = true;
				this.spectrumView.configure(this.displayBandwidth, this.showSpectrum, this.showSpectrogram,
						this.colorMode);
			} else {
				this.showSpectrogram = false;
				this.spectrumView.configure(this.displayBandwidth, this.showSpectrum, this.showSpectrogram,
						this.colorMode);
			}
		}
		if (e.getSource() == this.averagedCheck) {
			if (e.getStateChange() == ItemEvent.SELECTED) {
				this.averagedSpectrum = true;
			} else {
				this.averagedSpectrum = false;
			}
			// Only the view is told about averaging; the processor is not.
			this.spectrumView.setAveragedSpectrum(this.averagedSpectrum);
		}
	}

	/*
	 * Private auxiliary classes.
	 */
	private class ComponentVisibilityListener implements ComponentListener {

		@Override
		public void componentResized(ComponentEvent e) {

		}

		@Override
		public void componentMoved(ComponentEvent e) {

		}

		@Override
		public void componentShown(ComponentEvent e) {
			// Showing the window always starts from stopped: the button reads 'Start' and the size
			// list is enabled.
			stopProcessing();
		}

		@Override
		public void componentHidden(ComponentEvent e) {
			// Hiding, including closing the window, stops processing.
			stopProcessing();
			if (callback != null) {
				callback.pop(pendingFutures);
			}
		}

	}

	@Override
	public void handlePair(MediaInfo file, MediaInfo wrapper) {
		// Takes the sample rate from the first MediaInfo and applies it through setSampleRate,
		// which resets the band only if the rate differs.
		this.setSampleRate(file.getSampleRate());
	}

}
