/*
 * Paints a one-pixel green vertical line down the component's horizontal middle, at width / 2 with
 * integer division, from top to bottom.
 */
package app.audio;

import java.awt.BasicStroke;
import java.awt.Color;
import java.awt.Graphics;
import java.awt.Graphics2D;

import javax.swing.JComponent;

public class CenterLineComponent extends JComponent {

    private static final long serialVersionUID = 1L;

    @Override
    public void paintComponent(Graphics g) {
        Graphics2D g2d = (Graphics2D) g;

        g2d.setColor(Color.decode("#009000"));
        g2d.setStroke(new BasicStroke(1.0f));
        g2d.drawLine(getWidth() / 2, 0, getWidth() / 2, getHeight());
    }
}
