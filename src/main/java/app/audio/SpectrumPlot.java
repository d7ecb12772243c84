/*
 * Draws a dB spectrum of 1024 bins on a fixed pixel grid, marks peaks that rise above a threshold,
 * and labels each with its frequency and level. setSamples swaps in new data and a threshold, then
 * queues a repaint; paintComponent redraws the axes, finds the peaks, draws the trace and writes
 * an RMS figure and its dB value to ReadoutPanel. Peak results in levels, percents and peakCount
 * are rebuilt on each paint. Mouse handlers store the pointer position and request repaints.
 */
package app.audio;

import java.awt.Color;
import java.awt.FontMetrics;
import java.awt.Graphics;
import java.awt.Graphics2D;
import java.awt.RenderingHints;
import java.awt.event.MouseEvent;
import java.awt.event.MouseListener;
import java.awt.event.MouseMotionListener;

import javax.swing.JComponent;
import javax.swing.SwingUtilities;

public class SpectrumPlot extends JComponent implements
        MouseListener,
        MouseMotionListener,
        Runnable
{
    /**
     * paintComponent reads indices 0 to 1023, so any array passed to setSamples needs at least
     * sampleCount values.
     */
    private double[] samples = new double[16384];
    /**
     * Set on press and move, and reset to 0 when the pointer leaves the component.
     */
    private int mouseX = 0;
    private int mouseY = 0;
    /**
     * Plot origin in pixels; y grows downward, so higher dB values get smaller y.
     */
    private final int plotLeft = 40;
    private final int plotBottom = 750;

    private final int sampleCount = 1024;
    /**
     * Also the label drawn at the middle of the x axis; binScale equals twice this over
     * sampleCount (22050 / 1024).
     */
    private final int sampleRate = 11025;
    /* Width of one frequency bin in Hz */
    private final double binScale = 21.533203125;
    /**
     * In dB on the same scale as samples; it gates peak detection and is drawn as the red line.
     */
    private double threshold;
    /**
     * dB level of each peak found in the current paint, in bin order; index 0 is the reference for
     * percents and the RMS readout.
     */
    private final double levels[] = new double[1024];
    private int peakCount;
    double percents[] = new double[1024];
    /**
     * Indexed by peak frequency in whole kHz minus one; its 22 entries cover 1 to 22 kHz and are
     * subtracted from the peak level.
     */
    double[] correctionTable = {.3, .7, .5, .6, .6, .4, .7, .3, .7, .4, .6, .5,
            .5, .6, .4, .7, .3, .7, .4, .6, .6, .5};

    public SpectrumPlot() {
        addListeners();
        resetSamples();
    }

    public void run() {}

    private void addListeners() {
        addMouseMotionListener(this);
        addMouseListener(this);
    }

    public final void resetSamples() {
        for (int i = 0; i < sampleCount; i++) {
            // -150 is the bottom of the dB axis and maps exactly to plotBottom, so a reset plot
            // lies on the x axis.
            samples[i] = -150;
        }
    }

    public void setSamples(double[] newSamples, double newThreshold) {
        // The field now refers to the caller's array, so later changes to it show up on the next
        // paint.
        samples = newSamples;
        threshold = newThreshold;
        // Queues the repaint on the Swing event thread, whichever thread calls setSamples.
        SwingUtilities.invokeLater(new Runnable() {

            @Override
            public void run() {
                repaint();
            }
        });

    }

    @Override
    public void paintComponent(Graphics graphics) {
        Graphics2D g = (Graphics2D) graphics;
        FontMetrics fontMetrics = g.getFontMetrics();
        String s;
        String f;
        String r;
        boolean isPeak = false;

        g.setColor(Color.decode("#000000"));
        /* Draw the y axis */
        g.drawLine(plotLeft, plotBottom, plotLeft, 40);

        /* Draw dB increments along y axis */
        for (int i = 0; i < 16; i++) {
            g.setColor(Color.decode("#DDDDDD"));
            g.drawLine(plotLeft, (int) (plotBottom - (i * 46.6666)),
                    plotLeft + 1024, (int) (plotBottom - (i * 46.6666)));
            g.setColor(Color.decode("#000000"));
            g.drawLine(plotLeft, (int) (plotBottom - (i * 46.6666)), plotLeft
                    - 5, (int) (plotBottom - (i * 46.6666)));
            // i = 0 gives the -150 label at the bottom and i = 15 gives 0 at the top.
            s = String.valueOf((15 - i) * -10);
            g.drawString(s, (plotLeft - 8) - fontMetrics.stringWidth(s),
                    (int) (plotBottom - (i * 46.6666) + 5));
        }
        s = "dB";
        g.drawString(s, plotLeft - fontMetrics.stringWidth(s) / 2, 35);

        /* Draw the x axis */
        g.drawLine(plotLeft, plotBottom, plotLeft + 1024, plotBottom);

        /* Mark the 11025 Hz point on the x axis */
        g.drawLine(552, 750, 552, 755);
        // x = 552 is plotLeft + 512, and bin 512 at 21.533 Hz per bin is 11025 Hz.
        f = String.valueOf(sampleRate);
        g.drawString(f, 552 - fontMetrics.stringWidth(f) / 2, plotBottom + 20);
        s = "Hz";
        g.drawString(s, (plotLeft + 1025) - fontMetrics.stringWidth(s),
                plotBottom + 20);

        g.setRenderingHint(RenderingHints.KEY_ANTIALIASING,
                RenderingHints.VALUE_ANTIALIAS_ON);

        // Reset on each paint, so levels and percents describe only the data being drawn.
        peakCount = 0;
        /* Graph the samples */
        for (int i = 1; i < sampleCount; i++) {
            /* Find peaks */
            if (samples[i] > threshold && i > 40 && !isPeak) {
                // A fall after crossing the threshold marks bin i - 1 as the peak. isPeak blocks
                // further peaks until the trace drops below the threshold. Bins up to 40 (about
                // 860 Hz) are skipped.
                if (samples[i] < samples[i - 1]) {
                    isPeak = true;
                    // Example: i = 47 gives 1012.06 Hz, which is truncated to 1012 and rounds to 1
                    // kHz, selecting correctionTable[0].
                    int freqKhz = (int) Math.round((int) ((i) * binScale) /
                        1000.0);
                    levels[peakCount] = Math.round(10 * (samples[i - 1] -
                        correctionTable[freqKhz - 1])) / 10.0;
                    // Maps dB to y: -150 lands on 750 and 0 on about 50.
                    int peakY = (int) (plotBottom - (4.6666 * (150 + levels[peakCount])));
                    g.setColor(Color.decode("#FF0000"));

                    /* Use a different y offset for the first peak that's drawn */
                    int freqOffset, dbOffset;
                    // Only later peaks get a percent label five pixels above the peak, so their
                    // frequency and dB labels sit higher.
                    if (peakCount > 0) {
                        // This peak's amplitude as a percentage of the first peak (known by now),
                        // to six decimals. For example, a -20 dB peak against a 0 dB first peak
                        // gives 10.0%.
                        percents[peakCount] = (Math.round(100000000 * (Math.sqrt(Math.pow((Math.pow(10, levels[peakCount] / 20.0)), 2) /
                                (Math.pow((Math.pow(10, levels[0] / 20.0)), 2))))) / 1000000.0);
                        s = String.valueOf(percents[peakCount]) + "%";
                        // Labels are right-aligned 20 px to the right of the peak's x position.
                        g.drawString(s, plotLeft + (i - 1) + 20 
                                - fontMetrics.stringWidth(s), peakY - 5);
                        freqOffset = 45;
                        dbOffset = 25;
                    } else {
                        freqOffset = 30;
                        dbOffset = 10;
                    }
                    double db = Math.round(10 * levels[peakCount]) / 10.0;
                    
                    /* Draw peak's frequency in whole kHz */
                    f = String.valueOf(freqKhz) + "kHz";
                    g.drawString(f, plotLeft + (i - 1) + 20 
                            - fontMetrics.stringWidth(f), peakY - freqOffset);

                    /* Draw peak's level */
                    r = String.valueOf(db) + "dB";
                    g.drawString(r, plotLeft + (i - 1) + 20
                            - fontMetrics.stringWidth(r), peakY - dbOffset);

                    /* Increment to next peak */
                    peakCount++;
                }
            } else if (samples[i] < threshold && i > 40) {
                isPeak = false;
            }
            // The first segment starts from the baseline instead of samples[0].
            int y0 = (i == 1) ? plotBottom : (int) (plotBottom - (4.6666 * (150 + samples[i - 1])));
            int y1 = (int) (plotBottom - (4.6666 * (150 + samples[i])));
            g.setColor(Color.decode("#0000FF"));
            g.drawLine(plotLeft + (i - 1), y0, plotLeft + i, y1);
        }

        /* Sum the powers of the later peaks relative to the first one */
        double sum = 0;
        for (int i = 1; i < peakCount; i++) {
            sum += Math.pow((Math.pow(10, levels[i] / 20.0)), 2);
        }
        double total = sum + Math.pow((Math.pow(10, levels[0] / 20.0)), 2);
        // 100 times the square root of the later peaks' power over the first peak's. Example: one
        // later peak at -40 dB against 0 dB gives a sum of 1e-4 and an rms of 1.
        double rms = (100 * (Math.sqrt(sum / (Math.pow((Math.pow(10, levels[0] / 20.0)), 2)))));
        ReadoutPanel.rmsValue.setText(String.valueOf(Math.round(1000000 * rms) / 1000000.0));
        if (rms > 0) {
            // 20·log10(100 / rms); an rms of 1 gives 40 dB.
            double db = 20.0 * Math.log10(1 / (rms / 100.0));
            ReadoutPanel.dbValue.setText(String.valueOf(Math.round(db)));
        } else {
            // rms is 0 when fewer than two peaks were found, and the readout then shows 888.
            ReadoutPanel.dbValue.setText(String.valueOf(Math.round(888.0)));
        }

        g.setColor(Color.decode("#FF0000"));
        /* Draw the threshold line */
        int yoffset = (int) (plotBottom - (4.6666 * (150 + threshold)));
        g.drawLine(plotLeft, yoffset, plotLeft + sampleCount, yoffset);
    }

    public void mouseClicked(MouseEvent e) {
        if (e.getSource() == this) {
            repaint();
        }
    }

    public void mousePressed(MouseEvent e) {

        if (e.getSource() == this) {
            mouseX = e.getX();
            mouseY = e.getY();
        }
    }

    public void mouseReleased(MouseEvent e) {
    }

    public void mouseEntered(MouseEvent e) {
    }

    public void mouseExited(MouseEvent e) {
        if (e.getSource() == this) {
            mouseX = 0;
            mouseY = 0;
        }
        repaint();
    }

    public void mouseDragged(MouseEvent e) {
    }

    public void mouseMoved(MouseEvent e) {
        if (e.getSource() == this) {
            mouseX = e.getX();
            mouseY = e.getY();
        }
        repaint();
    }
}
