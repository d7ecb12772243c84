package app.audio;

import java.awt.Color;
import java.awt.Image;
import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.Future;

import javax.swing.ImageIcon;
import javax.swing.JFrame;
import javax.swing.JMenu;
import javax.swing.JMenuBar;
import javax.swing.JMenuItem;

/**
 * The main window: hosts the player's panels and views, black like them.
 */
public class MainFrame extends JFrame {

	private static final long serialVersionUID = 1L;

	public MainFrame() {
		super("MusicScope " + Main.versionInfo.getVersion(2));
		List<Image> icons = new ArrayList<>();
		for (int size = 16; size <= 128; size *= 2) {
			icons.add(new ImageIcon(IconResources.class.getResource("icon" + size + ".png")).getImage());
		}
		setIconImages(icons);
		setDefaultCloseOperation(JFrame.EXIT_ON_CLOSE);
		getContentPane().setBackground(Color.BLACK);
		setSize(1024, 768);
		setLocationRelativeTo(null);

		// Tools menu
		JMenu tools = new JMenu("Tools");
		RpmMeasurementDialog rpmDialog = new RpmMeasurementDialog(this, false);
		tools.add(new JMenuItem("Turntable RPM Measurement")).addActionListener(e -> rpmDialog.setVisible(true));
		SpectrumDisplay distortion = new SpectrumDisplay(this);
		tools.add(new JMenuItem("Harmonic Distortion")).addActionListener(e -> distortion.setVisible(true));
		// The analyzer takes the player's PCM while it runs and hands it back to the output.
		SpectrumAnalyzerFrame analyzer = new SpectrumAnalyzerFrame();
		analyzer.setCallback(new FutureQueue() {
			public void push(AudioProcessor<Future<SpectrumFrame>> item) {
				AudioPlayer.getInstance().addPending(item);
			}

			public void pop(AudioProcessor<Future<SpectrumFrame>> item) {
				AudioPlayer.getInstance().removePending(item);
			}
		});
		AudioPlayer.getInstance().addPairHandler(analyzer);
		tools.add(new JMenuItem("Spectrum Analyzer")).addActionListener(e -> analyzer.setVisible(true));
		JMenuBar menuBar = new JMenuBar();
		menuBar.add(tools);
		setJMenuBar(menuBar);
	}
}
