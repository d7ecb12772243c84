package app.audio;

import java.awt.Color;
import java.awt.Dimension;
import java.awt.Graphics;

import javax.swing.JComponent;

/**
 * The small caption strip under the meters. The meter views listen to its clicks: one in its
 * first 99 px switches LoudnessMeterPanel to short-term values and LoudnessMeter between P/L and
 * M/S.
 */
public class MeterCanvas extends JComponent {

	private static final long serialVersionUID = 1L;

	public MeterCanvas() {
		setPreferredSize(new Dimension(100, 20));
	}

	@Override
	public void paintComponent(Graphics g) {
		g.setColor(Color.BLACK);
		g.fillRect(0, 0, getWidth(), getHeight());
		g.setColor(Color.decode("#666666"));
		// The frame marks the clickable mode area from x 0 to 99, and the label is centred on x 50
		// inside it.
		g.drawRect(0, 0, 99, getHeight() - 1);
		g.drawString("Mode", 50 - g.getFontMetrics().stringWidth("Mode") / 2, getHeight() / 2 + 5);
	}
}
