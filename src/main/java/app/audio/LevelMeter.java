/*
 * Draws a level meter 100 pixels wide that spans -60 dB to 0 dB, with a rounded dB label and a
 * vertical marker. setLevel converts a linear level to dB, jumps up to a higher reading at once,
 * and otherwise falls by only 1 dB per call, so peaks decay gradually. Each call queues a repaint
 * on the Swing event thread.
 */
package app.audio;

import java.awt.BasicStroke;
import java.awt.Color;
import java.awt.FontMetrics;
import java.awt.Graphics;
import java.awt.Graphics2D;

import javax.swing.JComponent;
import javax.swing.SwingUtilities;

public class LevelMeter extends JComponent implements Runnable {

	private class RepaintLater implements Runnable {
		@Override
		public void run() {
			repaint();
		}
	}

	private double level = -60;
	/**
	 * This initializer runs after level's, so scale is 100/60 ≈ 1.667.
	 */
	private final double scale = 100 / Math.abs(level);

	/** Set the meter level, can be a value between 0-1 */
	public void setLevel(double level) {
		// Inputs at or below 0.001 (exactly -60 dB) clamp to -60; for example, 0.5 gives about
		// -6.02 dB.
		double calc = level > 0.001 ? 20 * Math.log10(level) : -60;
		if (this.level < calc) {
			this.level = calc;
		}
		// After a rise, level equals calc, so this decay step only applies when the new reading is
		// lower.
		if (this.level > calc) {
			this.level -= 1.0d;
		}
		scheduleRepaint();
	}

	@Override
	public void paintComponent(Graphics g) {
		Graphics2D g2d = (Graphics2D)g;
		FontMetrics fm = g2d.getFontMetrics();
		
		/** Round to get desired value for visual display */
		double val = Math.round(level);

		/** Draw the meter box */
		g2d.drawLine(0, 0, 100, 0);
		g2d.drawLine(0, 0, 0, 19);
		g2d.drawLine(100, 0, 100, 19);
		g2d.drawLine(0, 19, 100, 19);
		
		// A rounded value above -1 (0 dB or more) is red, -20 to -1 is green, and anything lower
		// is blue.
		if (val > -1) {
			g2d.setColor(Color.decode("#FF0000"));
		} else if (val >= -20) {
			g2d.setColor(Color.decode("#00DD00"));
		} else {
			g2d.setColor(Color.decode("#0000FF"));
		}
		String str = String.valueOf(val)+" dB";
		g2d.drawString(str, 75 - fm.stringWidth(str), 15);

		// For example, level -30 gives 100 + (-30 × 1.667) = 50, the middle of the box.
		int pos = (int)(100 + (level * scale));
		g2d.setStroke(new BasicStroke(2));
		g2d.drawLine(pos, 2, pos, 18);
	}

	@Override
	public void run() {
	}

	private void scheduleRepaint() {
		SwingUtilities.invokeLater(new RepaintLater());
	}
}
