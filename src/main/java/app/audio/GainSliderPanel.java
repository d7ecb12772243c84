/*
 * Shows a vertical gain slider from -40 to 0 dB, starting at 0, with a green label below it. Each
 * change of the slider rewrites the label and, once a listener is set, passes the new value in dB
 * to that listener.
 */
package app.audio;

import java.awt.BorderLayout;
import java.awt.Color;

import javax.swing.JLabel;
import javax.swing.JPanel;
import javax.swing.SwingConstants;

/**
 * The volume slider of the volume pop-up: output gain in dB, handed to the listener as it moves.
 */
public class GainSliderPanel extends JPanel {

	private static final long serialVersionUID = 1L;

	private final ValueSlider slider = new ValueSlider();
	private final JLabel label = new JLabel("0 dB", SwingConstants.CENTER);
	private ValueListener listener;

	public GainSliderPanel() {
		setBackground(Color.BLACK);
		setLayout(new BorderLayout());
		slider.setOrientation(SwingConstants.VERTICAL);
		slider.setMinimum(-40);
		slider.setMaximum(0);
		slider.setValue(0);
		slider.setBackground(Color.BLACK);
		slider.setFocusable(false);
		label.setForeground(new Color(0, 144, 0));
		// The label is updated even when no listener is set.
		slider.addChangeListener(e -> {
			label.setText(slider.getValue() + " dB");
			if (listener != null) {
				listener.onGainChanged(slider.getValue());
			}
		});
		add(slider, BorderLayout.CENTER);
		add(label, BorderLayout.SOUTH);
	}

	/**
	 * Replaces any earlier listener; passing null stops the notices.
	 */
	public void setListener(ValueListener listener) {
		this.listener = listener;
	}

	public int getValue() {
		return slider.getValue();
	}
}
