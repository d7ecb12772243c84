/*
 * Builds the main window around the player singleton. It creates the views and panels, registers
 * them with the player for its events, results and analysis types, wires the clicks and drags that
 * one view passes on to another, and lays everything out as a black spectrum column above a row of
 * meters and controls. Files reach the player through open, either from the Open button's chooser
 * or from a drop on the window; Play, Analyse, Pause and Stop call the player directly. The Tools
 * menu dialogs are built once here and shown again on each choice.
 */
package app.audio;

import java.awt.BorderLayout;
import java.awt.Color;
import java.awt.Dimension;
import java.awt.GridLayout;
import java.awt.Image;
import java.awt.Point;
import java.awt.datatransfer.DataFlavor;
import java.awt.dnd.DnDConstants;
import java.awt.dnd.DropTarget;
import java.awt.dnd.DropTargetAdapter;
import java.awt.dnd.DropTargetDropEvent;
import java.io.File;
import java.util.ArrayList;
import java.util.List;
import java.util.Map;
import java.util.ResourceBundle;
import java.util.concurrent.Future;

import javax.swing.BoxLayout;
import javax.swing.ImageIcon;
import javax.swing.JButton;
import javax.swing.JComponent;
import javax.swing.JFileChooser;
import javax.swing.JFrame;
import javax.swing.JMenu;
import javax.swing.JMenuBar;
import javax.swing.JMenuItem;
import javax.swing.JOptionPane;
import javax.swing.JPanel;
import javax.swing.SwingUtilities;
import javax.swing.filechooser.FileNameExtensionFilter;

import app.audio.AnalysisManager.AnalysisType;

/**
 * The main window: hosts the player's panels and views, black like them.
 */
public class MainFrame extends JFrame {

	private static final long serialVersionUID = 1L;
	/**
	 * The shared player: the views below register with it and the transport buttons call it.
	 */
	private final AudioPlayer player = AudioPlayer.getInstance();
	/**
	 * Kept as a field so that open can set its directory, and the next Open dialog then starts in
	 * the folder of the last file loaded, whether that file came from the chooser or from a drop.
	 */
	private final JFileChooser chooser = new JFileChooser();

	public MainFrame() {
		// The title shows the first two parts of the version, e.g. 1.2 for 1.2.0.
		super("MusicScope " + Main.versionInfo.getVersion(2));
		List<Image> icons = new ArrayList<>();
		// Gives four icon sizes, 16, 32, 64 and 128 px, and setIconImages lets the platform pick
		// the best fit for each place it shows an icon.
		for (int size = 16; size <= 128; size *= 2) {
			icons.add(new ImageIcon(IconResources.class.getResource("icon" + size + ".png")).getImage());
		}
		setIconImages(icons);
		setDefaultCloseOperation(JFrame.EXIT_ON_CLOSE);
		getContentPane().setBackground(Color.BLACK);

		// The player, with the settings and the volume pop-up it reads
		MainPanel mainPanel = new MainPanel(this);
		mainPanel.setEngine(player);
		// The player takes its analysis settings and its mixer source from the main panel.
		player.setAnalysisSettings(mainPanel.getAnalysisSettings());
		player.setMixerSource(mainPanel.getMixerSource());
		// A non-modal pop-up: the player listens to its panel and also holds it as its volume
		// control.
		AutoHideDialog volume = new AutoHideDialog(this, false);
		volume.setPanelListener(player);
		player.setVolumeControl(volume);
		// The player's messages (a file it cannot read) come as keys of its bundle
		ResourceBundle strings = ResourceBundle.getBundle("app/audio/gui/control/player/Strings");
		// invokeLater puts the dialog on the event thread whatever thread calls the listener; each
		// key needs a matching key + "Header" entry for the title, or getString throws
		// MissingResourceException.
		player.addTextListener(key -> SwingUtilities.invokeLater(() -> JOptionPane.showMessageDialog(this,
				strings.getString(key), strings.getString(key + "Header"), JOptionPane.PLAIN_MESSAGE)));

		// The views, each registered for the player's events and results
		SpectrumAnalyzerView analyzerView = new SpectrumAnalyzerView();
		SpectrumPanel spectrumPanel = new SpectrumPanel();
		LoudnessMeter loudnessMeter = new LoudnessMeter();
		LoudnessMeterPanel meterPanel = new LoudnessMeterPanel();
		BitMonitorPanel bitMonitor = new BitMonitorPanel();
		StereoMeterView stereoView = new StereoMeterView();
		TimeDisplayPanel timeDisplay = new TimeDisplayPanel();
		MeterCanvas meterCanvas = new MeterCanvas();
		// join registers a view for pair data, status, reset, every state and action, and the
		// results of the given analysis types; the spectrum panel and the meter panel also take
		// BitDepth results.
		join(analyzerView, AnalysisType.Spectrum);
		join(spectrumPanel, AnalysisType.Spectrum, AnalysisType.BitDepth);
		join(loudnessMeter, AnalysisType.Composed_LevelsLoudness);
		join(meterPanel, AnalysisType.Composed_LevelsLoudness, AnalysisType.BitDepth);
		join(timeDisplay, AnalysisType.Composed_LevelsLoudness);
		// The stereo view is registered by hand: it gets reset, state and action notices and
		// StereoMeter results, but it is not added as a pair handler or as a status listener.
		player.addResetListener(stereoView);
		player.addListener(stereoView, AnalysisState.values());
		player.bind(stereoView, PlaybackAction.values());
		player.registerConsumer(stereoView, AnalysisType.StereoMeter);

		// Cross-wiring: the spectrum view's scale and log mode, the bit monitor switch, the clicks
		// and moves that one view relays to another
		spectrumPanel.setControlPanel(player.getDsdDecoder());
		analyzerView.addVisitor(spectrumPanel);
		analyzerView.addStateListener(player.getSpectrumAnalyzer());
		bitMonitor.setListener(meterPanel);
		bitMonitor.setLeftText("Levels");
		bitMonitor.setActiveColor(new Color(0, 232, 111));
		bitMonitor.setInactiveColor(Color.decode("#666666"));
		// Each spectrum view listens to the mouse events of the other as well as its own, so a
		// click or drag over either one reaches both.
		for (JComponent source : new JComponent[] {analyzerView, spectrumPanel}) {
			source.addMouseListener(analyzerView);
			source.addMouseMotionListener(analyzerView);
			source.addMouseListener(spectrumPanel);
			source.addMouseMotionListener(spectrumPanel);
		}
		// The loudness history also follows the spectrum panel's mouse events, besides its own.
		spectrumPanel.addMouseListener(loudnessMeter);
		spectrumPanel.addMouseMotionListener(loudnessMeter);
		loudnessMeter.addMouseListener(loudnessMeter);
		loudnessMeter.addMouseMotionListener(loudnessMeter);
		meterPanel.addMouseListener(meterPanel);
		stereoView.addMouseListener(stereoView);
		// One click on the caption strip reaches all three of these views, and each one reacts on
		// its own.
		meterCanvas.addMouseListener(loudnessMeter);
		meterCanvas.addMouseListener(meterPanel);
		meterCanvas.addMouseListener(stereoView);

		// Open (chooser or drop), play, analyse, pause, stop, volume
		chooser.setFileFilter(new FileNameExtensionFilter("Audio files", "wav", "aif", "aiff", "flac", "m4a", "mp3", "dsf", "dff"));
		JPanel transport = new JPanel(new GridLayout(0, 3, 2, 2));
		button(transport, "Open", () -> {
			// Cancelling the chooser loads nothing.
			if (chooser.showOpenDialog(this) == JFileChooser.APPROVE_OPTION) {
				open(chooser.getSelectedFile());
			}
		});
		button(transport, "Play", player::play);
		button(transport, "Analyse", player::analyzeFast);
		button(transport, "Pause", player::pause);
		button(transport, "Stop", player::stop);
		// Gets a null action, because the Volume button needs its own listener below, which reads
		// the button's position on screen.
		JButton volumeButton = button(transport, "Volume", null);
		volumeButton.addActionListener(e -> {
			Point at = volumeButton.getLocationOnScreen();
			// Places the pop-up right above the button, with its bottom edge at the button's top.
			volume.setLocation(at.x, at.y - volume.getHeight());
			volume.setVisible(true);
			volume.startAutoHide();
		});
		new DropTarget(this, new DropTargetAdapter() {
			@Override
			public void drop(DropTargetDropEvent event) {
				try {
					// The drop is accepted before the transfer data is read.
					event.acceptDrop(DnDConstants.ACTION_COPY);
					List<?> files = (List<?>) event.getTransferable().getTransferData(DataFlavor.javaFileListFlavor);
					// Only the first dropped file is opened; an empty list still completes the
					// drop as successful.
					if (!files.isEmpty()) {
						open((File) files.get(0));
					}
					event.dropComplete(true);
				} catch (Exception ex) {
					// Any failure, such as data that is not a file list, reports the drop as
					// failed and loads nothing.
					event.dropComplete(false);
				}
			}
		});

		JPanel meters = column(sized(bitMonitor, 135, 20), sized(meterPanel, 135, 300), meterCanvas);
		JPanel controls = column(sized(timeDisplay, 200, 38), transport, sized(mainPanel, 200, 27));
		JPanel bottom = new JPanel();
		bottom.setLayout(new BoxLayout(bottom, BoxLayout.X_AXIS));
		bottom.setBackground(Color.BLACK);
		// Each of the four parts is followed by a 9 x 320 separator, the last one included, so the
		// row ends with a separator.
		for (JComponent part : new JComponent[] {sized(loudnessMeter, 305, 305), meters, sized(stereoView, 205, 305), controls}) {
			bottom.add(part);
			bottom.add(sized(new CenterLineComponent(), 9, 320));
		}
		JPanel spectrum = column(sized(analyzerView, 1080, 275), sized(spectrumPanel, 1080, 255));
		getContentPane().add(spectrum, BorderLayout.CENTER);
		getContentPane().add(bottom, BorderLayout.SOUTH);

		// Reports: the values of the analysis and of the views, the views' images, the "Report" label
		ImageSource.getInstance().join(this, player, timeDisplay, Map.of("Format", timeDisplay, "History", loudnessMeter,
				"Levels", meterPanel, "Spectrum", spectrum, "Stereo", stereoView), spectrumPanel, analyzerView);

		// Tools menu
		JMenu tools = new JMenu("Tools");
		// Each tool dialog is built once here and stays hidden; its menu item only shows it again,
		// so the dialog keeps its state between openings.
		RpmMeasurementDialog rpmDialog = new RpmMeasurementDialog(this, false);
		tools.add(new JMenuItem("Turntable RPM Measurement")).addActionListener(e -> rpmDialog.setVisible(true));
		SpectrumDisplay distortion = new SpectrumDisplay(this);
		tools.add(new JMenuItem("Harmonic Distortion")).addActionListener(e -> distortion.setVisible(true));
		// The analyzer takes the player's PCM while it runs and hands it back to the output.
		SpectrumAnalyzerFrame analyzer = new SpectrumAnalyzerFrame();
		// Passes each pending item that the analyzer pushes or pops on to the player's pending
		// list.
		analyzer.setCallback(new FutureQueue() {
			public void push(AudioProcessor<Future<SpectrumFrame>> item) {
				player.addPending(item);
			}

			public void pop(AudioProcessor<Future<SpectrumFrame>> item) {
				player.removePending(item);
			}
		});
		player.addPairHandler(analyzer);
		tools.add(new JMenuItem("Spectrum Analyzer")).addActionListener(e -> analyzer.setVisible(true));
		// The batch list hands its tracks to the player in turn and follows its states and ends.
		BatchTrackModel batch = BatchTrackModel.getInstance();
		// The batch list takes the player as its callback and also follows all of the player's
		// states and actions.
		batch.setCallback(player);
		player.addListener(batch, AnalysisState.values());
		player.bind(batch, PlaybackAction.values());
		tools.add(new JMenuItem("Batch List")).addActionListener(e -> batch.setFrameVisible(true));
		JMenuBar menuBar = new JMenuBar();
		menuBar.add(tools);
		setJMenuBar(menuBar);
		// pack must come first, because setLocationRelativeTo(null) centres the window using its
		// packed size.
		pack();
		setLocationRelativeTo(null);
	}

	/**
	 * Loads a file into the player, from the chooser or a drop; Play or Analyse then runs it.
	 */
	public void open(File file) {
		// A bare file name has no parent; in that case the chooser falls back to its default
		// directory.
		chooser.setCurrentDirectory(file.getParentFile());
		player.load(file.getPath());
	}

	/**
	 * The intersection bound makes the compiler check that a view implements every interface that
	 * the six registrations below need.
	 */
	private <V extends PairHandler & StatusListener & Resettable & BatchTrackListener & EntryFilter & Binder<?>> void join(V view, AnalysisType... types) {
		player.addPairHandler(view);
		player.addStatusListener(view);
		player.addResetListener(view);
		player.addListener(view, AnalysisState.values());
		player.bind(view, PlaybackAction.values());
		player.registerConsumer(view, types);
	}

	private static JButton button(JPanel panel, String text, Runnable action) {
		JButton button = new JButton(text);
		button.setBackground(Color.BLACK);
		button.setForeground(Color.WHITE);
		// Keeps keyboard focus off the buttons, so a click leaves focus where it was.
		button.setFocusable(false);
		if (action != null) {
			button.addActionListener(e -> action.run());
		}
		panel.setBackground(Color.BLACK);
		panel.add(button);
		return button;
	}

	/**
	 * Returns the same component, so calls can nest inside column and add.
	 */
	private static JComponent sized(JComponent component, int width, int height) {
		component.setPreferredSize(new Dimension(width, height));
		return component;
	}

	private static JPanel column(JComponent... parts) {
		JPanel column = new JPanel();
		column.setLayout(new BoxLayout(column, BoxLayout.Y_AXIS));
		column.setBackground(Color.BLACK);
		for (JComponent part : parts) {
			// BoxLayout places the children of a column by their alignmentX; giving every part
			// LEFT_ALIGNMENT keeps them all flush left.
			part.setAlignmentX(LEFT_ALIGNMENT);
			column.add(part);
		}
		return column;
	}
}
