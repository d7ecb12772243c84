package app.audio;

import java.awt.Color;
import java.awt.Graphics;
import java.awt.Graphics2D;

import javax.swing.JComponent;
import javax.swing.SwingUtilities;

/**
 * Plots the speed deviation history of the RPM dialog: readings 1..120 (slot 0 is unused), on a
 * +/-1 % scale around a zero line, with the RPM each grid line stands for at the target speed.
 * Readings clamped to +/-1.01 % (detection errors) are drawn in red at the edge.
 */
public class RpmGraph extends JComponent {

	private static final long serialVersionUID = 1L;
	private static final int LEFT = 90;
	private static final int TOP = 25;

	/**
	 * Slot 0 is never drawn, so this default shows no points.
	 */
	private double[] history = new double[1];
	/**
	 * The default target is 33 1/3 rpm.
	 */
	private double targetRpm = 100 / 3d;

	public void setDeviationHistory(double[] history) {
		this.history = history;
		scheduleRepaint();
	}

	public void setTargetRpm(double rpm) {
		this.targetRpm = rpm;
		scheduleRepaint();
	}

	private void scheduleRepaint() {
		SwingUtilities.invokeLater(this::repaint);
	}

	private int y(double deviation, int height) {
		// Maps +1.05 % to TOP and -1.05 % to TOP + height, which leaves a 0.05 % margin outside
		// the ±1 % grid. A deviation of 0 lands at TOP + height / 2.
		return TOP + (int) Math.round((1.05 - deviation) / 2.1 * height);
	}

	@Override
	public void paintComponent(Graphics graphics) {
		Graphics2D g = (Graphics2D) graphics;
		int width = getWidth() - LEFT - 20;
		int height = getHeight() - 2 * TOP;
		g.setColor(Color.BLACK);
		g.drawString("Deviation % (RPM at " + Math.round(targetRpm * 100) / 100d + ")", LEFT, TOP - 8);
		for (int i = -4; i <= 4; i++) {
			double deviation = i / 4d;
			int y = y(deviation, height);
			g.setColor(i == 0 ? Color.BLACK : Color.decode("#DDDDDD"));
			g.drawLine(LEFT, y, LEFT + width, y);
			g.setColor(Color.BLACK);
			// The label shows the deviation and the RPM it means at the target: at 33.33 rpm,
			// +0.25 % reads 33.42.
			String s = deviation + " (" + Math.round(targetRpm * (100 + deviation) / 100 * 100) / 100d + ")";
			g.drawString(s, 2, y + 5);
		}
		int count = history.length - 1;
		for (int i = 1; i <= count; i++) {
			// Point i of count sits at i/count of the width, so the newest reading is at the right
			// edge.
			int x = LEFT + i * width / Math.max(1, count);
			int y = y(history[i], height);
			// Values beyond ±1 % are the clamped detection errors.
			g.setColor(Math.abs(history[i]) > 1d ? Color.RED : Color.BLUE);
			g.fillRect(x - 1, y - 1, 3, 3);
			if (i > 1) {
				g.setColor(Color.BLUE);
				g.drawLine(LEFT + (i - 1) * width / count, y(history[i - 1], height), x, y);
			}
		}
	}
}
