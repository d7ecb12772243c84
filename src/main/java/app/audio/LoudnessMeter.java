/*
 * Draws a round loudness meter whose angle is time and whose radius is level. Each bind call folds
 * the latest peak and loudness readings into running maxima and advances a slot position. When the
 * slot changes, advance writes the maxima into the per-slot history arrays as radii and queues a
 * repaint on the event thread. paintComponent then joins adjacent slots into curves around the
 * dial centre. Mouse events pick a slot to read back as a time and a dB value. handlePair must run
 * before the first bind, because it sets the buffer size and step that advance divides by.
 */
package app.audio;

import java.awt.BasicStroke;
import java.awt.Color;
import java.awt.EventQueue;
import java.awt.FontMetrics;
import java.awt.Graphics;
import java.awt.Graphics2D;
import java.awt.RenderingHints;
import java.awt.event.MouseEvent;
import java.awt.event.MouseListener;
import java.awt.event.MouseMotionListener;
import java.awt.image.BufferedImage;

import javax.swing.JComponent;

public class LoudnessMeter extends JComponent implements MouseListener, MouseMotionListener, Runnable, BatchTrackListener, EntryFilter, PairHandler, Binder<AttributeStore>, StatusListener, Resettable {

    private static final long serialVersionUID = 1L;

    /**
     * Both are null until a Composed_LevelsLoudness bind, and advance only runs once both are set.
     */
    private MeterReading levels;
    private LoudnessData loudness;

    /**
     * Taken from the file size in handlePair; elapsedTicks divided by this gives how far round the
     * dial the reading has gone.
     */
    private long bufferSize;
    /**
     * Number of advances that fit in one buffer; at 512 or more, advance places slots by position,
     * and below 512 it moves one slot per call.
     */
    private long blockSize = 512;
    private long elapsedTicks = 0;
    /**
     * Computed as whole blocks times 0.05 and truncated, e.g. 1133 blocks gives 56;
     * setCursorPosition scales it by the cursor angle for the time readout.
     */
    private long tickScale;

    private long elapsedMillis;
    /**
     * lastIndex is -1 after a reset, so the first advance always writes slot 0.
     */
    private int currentIndex, lastIndex;

    /**
     * Count of slots the curve loops paint: the current slot for file input, or 511 for live
     * input, where older data stays on the ring.
     */
    private int drawLimit;
    private int stepSize;
    private int cursorState = 0;
    private int cursorX = 0, cursorY = 0;
    /**
     * Slot under the cursor, 0 to 512, which paintComponent reads from the dB history arrays.
     */
    private int angleIndex = 0;

    private final int historySize = 512;

    /**
     * Running maxima since the last written slot, floored at -60: A left peak, B right peak, C
     * mid, D side, E short-term loudness, F PLR.
     */
    private double maxLevelA = -60.0, maxLevelB = -60.0, maxLevelC = -60.0, maxLevelD = -60.0, maxLevelE = -60.0, maxLevelF = -60.0;

    /**
     * Degrees a full buffer spans; it stays 360 unless fewer than 512 blocks fit.
     */
    private double angleScale = 360.0;
    private final int centerPixel = 151;
    private final double timeFactor = 0.05;

    private boolean showMidSide = false;
    private boolean liveInput = false;
    private boolean showPlr = false;

    public int lineX = 0, lineY = 0;

    double[] tempBuffer = new double[10];
    /**
     * Only entries 0 to 512 are filled, because advance clamps the slot to 512.
     */
    double[] sinTable = new double[517];
    double[] cosTable = new double[517];
    /**
     * The curve arrays hold radii in pixels, while the two peakHistory arrays hold dB values for
     * the text readout.
     */
    double[] plCurveHigh = new double[517];
    double[] plCurveLow = new double[517];
    double[] msCurveHigh = new double[517];
    double[] msCurveLow = new double[517];
    double[] peakHistoryHigh = new double[517];
    double[] peakHistoryLow = new double[517];
    double[] lossHistory = new double[517];
    private final BufferedImage dialImage = new BufferedImage(300, 300, BufferedImage.TYPE_INT_RGB);

    public LoudnessMeter() {
        resetDial();
    }

    private synchronized void resetDial() {
        int segments = 1000;
        double[] gridDb = {3, 0, -6, -12, -24, -40, -60};

        // The tables start at -π/2, so slot 0 points straight up; with screen y pointing down,
        // slots run clockwise, and slot 128 points right.
        for (int k = 0; k < 513; ++k) {
            sinTable[k] = Math.sin(((2 * Math.PI) / 512) * k - Math.PI / 2);
            cosTable[k] = Math.cos(((2 * Math.PI) / 512) * k - Math.PI / 2);
            // dbToRadius(-60) is 0, so cleared curves collapse onto the centre.
            plCurveHigh[k] = dbToRadius(-60);
            plCurveLow[k] = dbToRadius(-60);
            peakHistoryHigh[k] = -60;
            peakHistoryLow[k] = -60;
            msCurveHigh[k] = dbToRadius(-60);
            msCurveLow[k] = dbToRadius(-60);
            lossHistory[k] = dbToRadius(-60);
        }

        // Plots 1001 points of each grid ring into dialImage, the same rings that paintComponent
        // strokes, with the 3 and 0 dB rings in dark red.
        for (int ring = 0; ring < 7; ++ring) {
            double radius = dbToRadius(gridDb[ring]);
            for (int s = 0; s < segments + 1; ++s) {
                int y = (int) (radius * Math.sin(Math.PI * 2 * s / segments)) + centerPixel;
                int x = (int) (radius * Math.cos(Math.PI * 2 * s / segments)) + centerPixel;
                int r, g, b;
                if (ring == 0 || ring == 1) {
                    r = 120;
                    g = 0;
                    b = 0;
                } else {
                    r = 50;
                    g = 50;
                    b = 50;
                }
                dialImage.setRGB(x, y, (r << 16) | (g << 8) | b);
            }
        }

        elapsedTicks = 0;
        drawLimit = 0;
        currentIndex = 0;
        lastIndex = -1;
        maxLevelF = -60.0;
        maxLevelE = -60.0;
        maxLevelD = -60.0;
        maxLevelC = -60.0;
        maxLevelB = -60.0;
        maxLevelA = -60.0;
        angleScale = 360.0;

        // With too few blocks, one slot per advance covers only blockSize slots, so the buffer
        // spans proportionally less: a blockSize of 256 gives 180 degrees.
        if (blockSize < 512) {
            angleScale = (angleScale / 512) * blockSize;
        }

        angleIndex = 0;
        repaint();
    }

    public void setFormat(int bitDepth, int sampleRate) {
        // The step is the sample rate / 20, truncated, then scaled by bit depth. For example, 44100
        // at 16 bits gives 2205 * 4 = 8820 ticks per advance.
        stepSize = (int) (sampleRate / 20.0);
        if (bitDepth == 16) {
            stepSize *= 4;
        } else if (bitDepth == 32) {
            stepSize *= 8;
        } else if (bitDepth == 64) {
            stepSize *= 16;
        } else {
            stepSize *= 6;
        }
        // Integer division, e.g. 10,000,000 bytes / 8820 = 1133 blocks.
        blockSize = (int) (bufferSize / stepSize);
        tickScale = (long) (((bufferSize / stepSize) * timeFactor));
        elapsedMillis = 0;
    }

    public double dbToRadius(double db) {
        // Maps -60 dB to radius 0, 0 dB to about 133.3 and +3 dB to about 146.8, so the upper
        // range gets most of the dial.
        return (36.6 * (Math.pow(10, (db + 60) / 90) - 1));
    }

    /**
     * Splits a count of seconds, e.g. 3725 gives 1:02:05.
     */
    private String formatTime(long seconds) {
        int hrs = (int) (seconds / 3600.0);
        int min = (int) (seconds / 60.0 - (hrs * 60));
        int sec = (int) (seconds - (hrs * 3600 + min * 60));
        return String.format("%d:%02d:%02d", hrs, min, sec);
    }

    public void setCursorPosition(int x, int y, boolean relativeToCenter) {
        // (-1, -1) hides the cursor instead of placing it.
        if (x == -1 && y == -1) {
            cursorState = 0;
        } else {
            cursorState = 1;
            // Converts component pixels into offsets from the centre with y pointing up, which is
            // what atan2 expects.
            if (!relativeToCenter) {
                x = x - centerPixel;
                y = centerPixel - y;
            }
            double angle = Math.atan2(y, x);
            // Together these put the hand's tip 148 px out from the centre along the pointer
            // direction, back in screen coordinates.
            cursorX = (int) (148.0 * Math.sin(angle - Math.PI / 2));
            cursorY = (int) (148.0 * Math.cos(angle - Math.PI / 2));
            cursorX = centerPixel - cursorX - 1;
            cursorY = centerPixel - cursorY;
            // Turns the counter-clockwise math angle into clockwise degrees from the top, e.g. a
            // pointer to the right gives 450 - 0 = 90, or slot 128, and straight up gives 360, or
            // slot 512.
            double degrees = 450.0 - (angle / Math.PI) * 180.0;

            if (degrees > 360.0) {
                degrees -= 360.0;
            }
            if (degrees < 0.0) {
                degrees += 360.0;
            }

            // With tickScale 56 and angleScale 360, a cursor at 90 degrees gives 14.
            elapsedMillis = (long) ((tickScale / angleScale) * degrees);
            angleIndex = (int) ((512 / 360.0) * degrees);
        }
        repaint();
    }

    public void advance() {
        // The maxima collect every reading that lands in the same slot, so short peaks between
        // slot changes still show.
        if (maxLevelA < levels.getPeakLeft()) {
            maxLevelA = levels.getPeakLeft();
        }
        if (maxLevelB < levels.getPeakRight()) {
            maxLevelB = levels.getPeakRight();
        }
        if (maxLevelE < loudness.getShortTermLoudness()) {
            maxLevelE = loudness.getShortTermLoudness();
        }
        if (maxLevelC < levels.getPeakMid()) {
            maxLevelC = levels.getPeakMid();
        }
        if (maxLevelD < levels.getPeakSide()) {
            maxLevelD = levels.getPeakSide();
        }
        if (maxLevelF < loudness.getPlr()) {
            maxLevelF = loudness.getPlr();
        }

        if (blockSize > 511) {
            // Position in the buffer sets the slot: 5,000,000 of 10,000,000 ticks gives slot 256.
            currentIndex = (int) (((double) elapsedTicks / bufferSize) * 512);
        } else {
            currentIndex++;
        }
        // elapsedTicks can pass bufferSize, and the arrays end at 512.
        if (currentIndex > 512) {
            currentIndex = 512;
        }

        if (currentIndex != lastIndex) {
            peakHistoryHigh[currentIndex] = maxLevelE;
            peakHistoryLow[currentIndex] = maxLevelF;

            // Left and right peaks merge into the louder one for the outer curve.
            if (maxLevelA < maxLevelB) {
                maxLevelA = maxLevelB;
            }

            plCurveHigh[currentIndex] = dbToRadius(maxLevelA);
            plCurveLow[currentIndex] = dbToRadius(maxLevelE);
            msCurveHigh[currentIndex] = dbToRadius(maxLevelC);
            msCurveLow[currentIndex] = dbToRadius(maxLevelD);
            // PLR is negated before mapping, so a PLR of 12 is drawn at the -12 dB radius.
            lossHistory[currentIndex] = dbToRadius(-maxLevelF);

            // After a write, the maxima restart at the floor, so each slot shows only its own
            // interval.
            maxLevelF = -60.0;
            maxLevelD = -60.0;
            maxLevelC = -60.0;
            maxLevelB = -60.0;
            maxLevelA = -60.0;
            maxLevelE = -60.0;

            // Queues run() on the event thread, and only when a new slot was written, to limit
            // repaints.
            EventQueue.invokeLater(this);
        }

        lastIndex = currentIndex;
        elapsedTicks += stepSize;

        if (liveInput) {
            // Live input wraps back to slot 0 after one buffer; lastIndex -1 makes slot 0 get
            // rewritten.
            if (elapsedTicks > bufferSize) {
                elapsedTicks = 0;
                currentIndex = 0;
                lastIndex = -1;
            }
            drawLimit = 511;
        } else {
            drawLimit = currentIndex;
        }
    }

    @Override
    public void run() {
        repaint();
    }

    @Override
    public synchronized void bind(AttributeStore attributes, AnalysisManager.AnalysisType analysisType) {
        if (analysisType == AnalysisManager.AnalysisType.Composed_LevelsLoudness) {
            // Fresh objects are built from the store's entries each time.
            loudness = new LoudnessData((LoudnessData) attributes.get(AnalysisManager.AnalysisType.Loudness));
            levels = new MeterReading((MeterReading) attributes.get(AnalysisManager.AnalysisType.Levels));
        }

        // Runs on every bind once both readings exist, whatever analysisType was passed, reusing
        // the last readings for other types.
        if (loudness != null && levels != null) {
            advance();
        }
    }

    @Override
    public synchronized void paintComponent(Graphics graphics) {
        Graphics2D g2 = (Graphics2D) graphics;
        FontMetrics fontMetrics = g2.getFontMetrics();
        String[] gridLabels = {"3", "0", "-6", "-12", "-24", "-40", "-60"};
        double[] gridDb = {3, 0, -6, -12, -24, -40, -60};

        // Rings and text are antialiased; it is switched off below before the curves are drawn.
        g2.setRenderingHint(RenderingHints.KEY_ANTIALIASING, RenderingHints.VALUE_ANTIALIAS_ON);
        g2.setStroke(new BasicStroke(2f));

        for (int i = 0; i < 7; ++i) {
            double radius = dbToRadius(gridDb[i]);
            if (i == 0 || i == 1) {
                g2.setColor(Color.decode("#770000"));
            } else {
                g2.setColor(Color.decode("#444444"));
            }
            g2.drawOval((int) (centerPixel - radius), (int) (centerPixel - radius),
                    (int) (2.0 * radius), (int) (2.0 * radius));
        }

        g2.setStroke(new BasicStroke(1.0f));

        // The PLR label turns cyan while the PLR curve is on; mouseClicked toggles it when the
        // label's area is clicked.
        if (showPlr) {
            g2.setColor(Color.decode("#55DDFF"));
            g2.drawString("PLR", 0, 270);
        } else {
            g2.setColor(Color.decode("#CCCCCC"));
            g2.drawString("PLR", 0, 270);
        }

        if (cursorState == 1) {
            g2.setColor(Color.decode("#FFFFFF"));
            String text = formatTime(elapsedMillis);
            g2.drawString(text, 300 - fontMetrics.stringWidth(text), centerPixel - 141);

            g2.setColor(Color.decode("#CCCCCC"));
            g2.drawLine(centerPixel, centerPixel, cursorX, cursorY);

            if (!showMidSide) {
                g2.setColor(Color.decode("#E89A20"));
                // Rounds to one decimal, e.g. -14.26 becomes -14.3.
                String levelValue = String.valueOf((Math.round(peakHistoryHigh[angleIndex] * 10.0)) / 10.0);
                String plLevelValue = levelValue + " dB";
                g2.drawString(plLevelValue, 300 - fontMetrics.stringWidth(plLevelValue), centerPixel - 121);
            }

            if (showPlr) {
                g2.setColor(Color.decode("#55DDFF"));
                String levelValue = String.valueOf((Math.round(peakHistoryLow[angleIndex] * 10.0)) / 10.0);
                g2.drawString(levelValue + " dB", 0, centerPixel + 139);
            }
        }

        g2.setRenderingHint(RenderingHints.KEY_ANTIALIASING, RenderingHints.VALUE_ANTIALIAS_OFF);

        // curve segments beyond this radius are drawn in red
        if (!showMidSide) {
            g2.setColor(Color.decode("#EEEEEE"));
            g2.drawString("P/L", 0, centerPixel - 121);

            // Each step joins slot i-1 to slot i, so a curve of drawLimit slots takes drawLimit-1
            // segments.
            for (int i = 1; i < drawLimit; ++i) {
                g2.setColor(Color.decode("#00B000"));
                if (plCurveHigh[i] > 133.49960598230444) {
                    g2.setColor(Color.decode("#FF0000"));
                }
                lineX = (int) (plCurveHigh[i - 1] * cosTable[i - 1]) + centerPixel;
                lineY = (int) (plCurveHigh[i - 1] * sinTable[i - 1]) + centerPixel;
                int nextX = (int) (plCurveHigh[i] * cosTable[i]) + centerPixel;
                int nextY = (int) (plCurveHigh[i] * sinTable[i]) + centerPixel;
                g2.drawLine(lineX, lineY, nextX, nextY);
                g2.setColor(Color.decode("#E89A20"));
                lineX = (int) (plCurveLow[i - 1] * cosTable[i - 1]) + centerPixel;
                lineY = (int) (plCurveLow[i - 1] * sinTable[i - 1]) + centerPixel;
                int nextX2 = (int) (plCurveLow[i] * cosTable[i]) + centerPixel;
                int nextY2 = (int) (plCurveLow[i] * sinTable[i]) + centerPixel;
                g2.drawLine(lineX, lineY, nextX2, nextY2);
            }
        } else {
            g2.setColor(Color.decode("#FF0000"));
            g2.drawString("M/S", 0, centerPixel - 121);

            for (int i = 1; i < drawLimit; ++i) {
                g2.setColor(Color.decode("#00B000"));
                if (msCurveHigh[i] > 133.49960598230444) {
                    g2.setColor(Color.decode("#FF0000"));
                }
                lineX = (int) (msCurveHigh[i - 1] * cosTable[i - 1]) + centerPixel;
                lineY = (int) (msCurveHigh[i - 1] * sinTable[i - 1]) + centerPixel;
                int nextX = (int) (msCurveHigh[i] * cosTable[i]) + centerPixel;
                int nextY = (int) (msCurveHigh[i] * sinTable[i]) + centerPixel;
                g2.drawLine(lineX, lineY, nextX, nextY);
                g2.setColor(Color.decode("#E89A20"));
                if (msCurveLow[i] > 133.49960598230444) {
                    g2.setColor(Color.decode("#FF0000"));
                }
                lineX = (int) (msCurveLow[i - 1] * cosTable[i - 1]) + centerPixel;
                lineY = (int) (msCurveLow[i - 1] * sinTable[i - 1]) + centerPixel;
                int nextX2 = (int) (msCurveLow[i] * cosTable[i]) + centerPixel;
                int nextY2 = (int) (msCurveLow[i] * sinTable[i]) + centerPixel;
                g2.drawLine(lineX, lineY, nextX2, nextY2);
            }
        }

        if (showPlr) {
            g2.setColor(Color.decode("#55DDFF"));

            for (int i = 1; i < drawLimit; ++i) {
                lineX = (int) (lossHistory[i - 1] * cosTable[i - 1]) + centerPixel;
                lineY = (int) (lossHistory[i - 1] * sinTable[i - 1]) + centerPixel;
                int nextX = (int) (lossHistory[i] * cosTable[i]) + centerPixel;
                int nextY = (int) (lossHistory[i] * sinTable[i]) + centerPixel;
                g2.drawLine(lineX, lineY, nextX, nextY);
            }
        }

        for (int i = 0; i < 7; ++i) {
            int labelY = centerPixel - (int) dbToRadius(gridDb[i]);
            if (i == 0 || i == 1) {
                g2.setColor(Color.decode("#FF0000"));
            } else {
                g2.setColor(Color.decode("#EEEEEE"));
            }
            // Labels are right-aligned at x 155 and sit just below where each ring crosses the
            // vertical axis.
            g2.drawString(gridLabels[i], 155 - fontMetrics.stringWidth(gridLabels[i]), labelY + 5);
        }
    }

    @Override
    public void handlePair(MediaInfo info, MediaInfo other) {
        // bufferSize must be set before setFormat, which divides it into blockSize and
        // tickScale.
        bufferSize = info.getFileSize();
        setFormat(info.getFormat().getBitCount(), info.getSampleRate());

        // The other stream's profile decides live mode, which makes advance wrap and paint the
        // full circle.
        if ((other.getProfile() == MediaProfile.AUDIO_IN) || (other.getProfile() == MediaProfile.TCP_IN)) {
            liveInput = true;
        } else {
            liveInput = false;
        }
    }

    @Override
    public void onStatus(String s) {
        // Any status message clears the dial.
        resetDial();
    }

    @Override
    public void onStateChanged(AnalysisState state) {
        // A stopped state changes nothing.
        if (state == AnalysisState.STOPPED) {
            // Do nothing when stopped
        }
    }

    @Override
    public synchronized boolean accept(PlaybackAction reason, Object value) {
        switch (reason) {
            case RESET_UI:
                resetDial();
                break;
        }
        return true;
    }

    @Override
    public void reset() {
        resetDial();
    }

    @Override
    public void mouseDragged(MouseEvent event) {
    }

    @Override
    public void mouseMoved(MouseEvent event) {
        if (event.getSource() == this) {
            setCursorPosition(event.getX(), event.getY(), false);
        }
        // From SpectrumPanel, y 0 to 250 maps to a full clockwise turn from the top; y 62.5 gives
        // angle π/2, a point to the right, or 90 degrees.
        if (event.getSource().getClass() == SpectrumPanel.class) {
            if (event.getY() < 251) {
                double angle = (event.getY() / 250.0) * (2 * Math.PI);
                setCursorPosition((int) (100.0 * Math.sin(angle)), (int) (100.0 * Math.cos(angle)), true);
            }
        }
    }

    @Override
    public void mouseExited(MouseEvent event) {
        if (event.getSource() == this) {
            setCursorPosition(-1, -1, false);
        }
        if (event.getSource().getClass() == SpectrumPanel.class) {
            setCursorPosition(-1, -1, false);
        }
    }

    @Override
    public void mouseClicked(MouseEvent event) {
        if (event.getSource() == this) {
            int x = event.getX();
            int y = event.getY();
            // The hit box is y 251 to 299 and x 1 to 79, which covers the PLR label drawn at y
            // 270.
            if (y > centerPixel + 99 && y < centerPixel + 149) {
                if (x > 0 && x < 80) {
                    if (showPlr) {
                        showPlr = false;
                    } else {
                        showPlr = true;
                    }
                    repaint();
                }
            }
        }
        // A click on MeterCanvas with x 1 to 99 swaps between the peak/loudness and mid/side
        // curves.
        if (event.getSource().getClass() == MeterCanvas.class) {
            int x = event.getX();
            if (x > 0 && x < 100) {
                if (showMidSide) {
                    showMidSide = false;
                } else {
                    showMidSide = true;
                }
                repaint();
            }
        }
    }

    @Override
    public void mousePressed(MouseEvent event) {
    }

    @Override
    public void mouseReleased(MouseEvent event) {
    }

    @Override
    public void mouseEntered(MouseEvent event) {
    }
}
