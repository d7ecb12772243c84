package app.audio;

import javax.swing.JLabel;
import javax.swing.JPanel;

/**
 * Shows the total harmonic distortion that SpectrumPlot works out: in percent of the fundamental
 * and in dB below it.
 */
public class ReadoutPanel extends JPanel {

	private static final long serialVersionUID = 1L;

	/**
	 * The labels are static and shared by all panels. A Swing component sits in one container at a
	 * time, so only the panel built last shows them.
	 */
	static final JLabel rmsValue = new JLabel("0");
	static final JLabel dbValue = new JLabel("888");

	public ReadoutPanel() {
		add(new JLabel("THD:"));
		add(rmsValue);
		add(new JLabel("%  ="));
		add(dbValue);
		add(new JLabel("dB"));
	}
}
