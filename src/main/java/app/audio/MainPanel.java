package app.audio;

import java.awt.Color;
import java.awt.Frame;
import java.awt.GridLayout;

import javax.sound.sampled.SourceDataLine;
import javax.sound.sampled.TargetDataLine;
import javax.swing.GroupLayout;
import javax.swing.JPanel;
import javax.swing.SwingConstants;

public class MainPanel extends javax.swing.JPanel {

	private static final long serialVersionUID = 1L;
	private AboutDialog aboutDialog;
	private SettingsDialog settingsDialog;
	private AudioEngine engine;
	private javax.swing.JButton aboutButton;

	private javax.swing.JButton settingsButton;
	private javax.swing.JPanel buttonPanel;

	public MainPanel() {
		initComponents();
	}

	public MainPanel(Frame parentFrame) {
		initComponents();
		aboutDialog = new AboutDialog(parentFrame, true);
		settingsDialog = new SettingsDialog(parentFrame, true);
	}

	public MixerSource getMixerSource() {
		return settingsDialog;
	}

	public AnalysisSettings getAnalysisSettings() {
		return settingsDialog;
	}

	private void initComponents() {
		buttonPanel = new JPanel();
		settingsButton = new javax.swing.JButton();
		aboutButton = new javax.swing.JButton();

		setBackground(new Color(0, 0, 0));
		setForeground(new Color(255, 255, 255));
		buttonPanel.setBackground(this.getBackground());
		buttonPanel.setForeground(this.getForeground());
		buttonPanel.setLayout(new GridLayout(1, 0));

		settingsButton.setBackground(new Color(0, 0, 0));
		settingsButton.setForeground(new Color(255, 255, 255));
		settingsButton.setIcon(new javax.swing.ImageIcon(getClass().getResource("/app/audio/icons/settings-16.png")));
		settingsButton.setBorder(null);
		settingsButton.setFocusable(false);

		settingsButton.addActionListener(new java.awt.event.ActionListener() {
			@Override
			public void actionPerformed(java.awt.event.ActionEvent evt) {
				showSettings(evt);
			}
		});
		buttonPanel.add(settingsButton);

		aboutButton.setBackground(new Color(0, 0, 0));
		aboutButton.setForeground(new Color(255, 255, 255));
		aboutButton.setIcon(new javax.swing.ImageIcon(getClass().getResource("/app/audio/icons/about-16.png")));
		aboutButton.setBorder(null);
		aboutButton.setFocusable(false);
		aboutButton.setHorizontalTextPosition(SwingConstants.RIGHT);

		aboutButton.addActionListener(new java.awt.event.ActionListener() {
			@Override
			public void actionPerformed(java.awt.event.ActionEvent evt) {
				showAbout(evt);
			}
		});

		buttonPanel.add(aboutButton);

		GroupLayout sidePanelLayout = new GroupLayout(this);
		this.setLayout(sidePanelLayout);
		sidePanelLayout.setHorizontalGroup(sidePanelLayout.createParallelGroup(GroupLayout.Alignment.LEADING).addComponent(buttonPanel, GroupLayout.DEFAULT_SIZE, 100, Short.MAX_VALUE));
		sidePanelLayout.setVerticalGroup(sidePanelLayout.createParallelGroup(GroupLayout.Alignment.LEADING).addComponent(buttonPanel, GroupLayout.DEFAULT_SIZE, 27, Short.MAX_VALUE));
	}

	// show the about and settings dialogs

	private void showAbout(java.awt.event.ActionEvent evt) {
		aboutDialog.setVisible(true);
	} 

	private void showSettings(java.awt.event.ActionEvent evt) {

		settingsDialog.setLinePipe(new LinePipe() {
			@Override
			public void stop() {
				engine.stop();
			}

			@Override
			public void pipe(TargetDataLine input, SourceDataLine output) {
				engine.load(new AudioSourceStream(new AudioCaptureLine(input)));
				engine.setOutputLine(output);
			}
		});

		settingsDialog.setVisible(true);
	}

	public void setEngine(AudioEngine engine) {
		if (engine != null) {
			this.engine = engine;
		}
	}

}
