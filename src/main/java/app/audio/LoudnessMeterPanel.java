/*
 * Displays audio analysis results either as right-aligned text readings (peak, RMS, crest, PLR and
 * loudness rows) or as a per-bit activity monitor for the left and right channels. Results arrive
 * through bind, which copies them into levels, loudness and bitDepthResult, updates the bit
 * counters and queues this component on the event thread so run can repaint. Playback events
 * through accept freeze end-of-track values, handlePair sets bitDepth and normalMode from the
 * current track, and test switches between the two views. In the bit view each paint also writes
 * one row into two scrolling images, so their history advances once per paint rather than once per
 * update.
 */
package app.audio;

import java.awt.BasicStroke;
import java.awt.Color;
import java.awt.EventQueue;
import java.awt.FontMetrics;
import java.awt.Graphics;
import java.awt.Graphics2D;
import java.awt.event.MouseEvent;
import java.awt.event.MouseListener;
import java.awt.image.BufferedImage;

import javax.swing.JComponent;

/**
  * Meter panel
  */
public class LoudnessMeterPanel extends JComponent
implements MouseListener,
           Runnable,
           BatchTrackListener,
           EntryFilter,
           PairHandler,
           BooleanFilter,
           Binder<Object>,
           StatusListener,
           Resettable {

  private static final long serialVersionUID = 1L;

  /**
   * Replaced as a whole by resetAll, refreshLoudness and bind; paintComponent reads its peak, RMS
   * and crest values, and updateBitStats reads its two bit strings.
   */
  private MeterReading levels;

  /**
   * Replaced as a whole by resetAll, refreshLoudness and bind; paintComponent reads the momentary,
   * short-term, integrated, range and PLR values from it.
   */
  private LoudnessData loudness;

  /**
   * Read only by updateHighlight, through its unused-bit count.
   */
  private BitDepthResult bitDepthResult;

  /**
   * Zero shows the live RMS row from levels; any other value shows the track values stored by
   * accept, which sets it to 1.
   */
  private int displayMode = 0;

  /**
   * Number of bit columns processed and drawn; it indexes the 64-entry arrays and the bit strings,
   * so it must not exceed 64 or either string's length.
   */
  private int bitDepth = 24;

  /**
   * Set together with hasFinalValues at end of track; makes the crest row show endLevel instead of
   * the live crest factor.
   */
  private boolean hasEndOfTrack = false;

  /**
   * Makes the PLR row show endLoudness instead of the live PLR.
   */
  private boolean hasFinalValues = false;

  private boolean bitMonitorMode = false;

  /**
   * False for DSD tracks; in bit-monitor mode nothing beyond the labels is then drawn.
   */
  private boolean normalMode = true;

  private double endLevel = 0.0;

  private double endLoudness = 0.0;

  /**
   * This and the next three fields are filled from the track RMS getters of levels at end of track
   * and shown in the RMS row when displayMode is nonzero.
   */
  private double shortTermLoudness = 0.0;

  private double shortTermLoudnessMax = 0.0;

  private double momentaryLoudness = 0.0;

  private double momentaryLoudnessMax = 0.0;

  private double loudnessRange;

  /**
   * Peak readings below this value are drawn green, all others red.
   */
  private final double threshold = 0.05;

  /**
   * Per-column count of changes of the left channel's bits between successive updates.
   */
  private final int[] positiveBitCounts = new int[64];

  /**
   * Per-column count of changes of the right channel's bits.
   */
  private final int[] negativeBitCounts = new int[64];

  /**
   * Bit value last seen in each left column, compared against the next update to detect a change.
   */
  private final int[] lastLeftBits = new int[64];

  private final int[] lastRightBits = new int[64];

  /**
   * Largest entry of positiveBitCounts, used to scale column brightness; zero suppresses the bit
   * drawing.
   */
  private int maxPositiveCount;

  private int maxNegativeCount;

  /**
   * Toggled by clicks on a MeterCanvas; switches peak and RMS rows to the mid/side getters and
   * swaps which stored track values appear in the RMS row.
   */
  private boolean showShortTerm = false;

  private MediaInfo currentTrack;

  /**
   * One row per paint is written here, giving a 50-row circular history of left-channel bits, 130
   * pixels wide.
   */
  private final BufferedImage leftBitImage = new BufferedImage(130,
      50,
      BufferedImage.TYPE_INT_RGB);

  private final BufferedImage rightBitImage = new BufferedImage(130,
      50,
      BufferedImage.TYPE_INT_RGB);

  /**
   * Next image row to write; it wraps from 49 back to 0.
   */
  private int imageRow = 0;

  /**
   * Pixel offset of the right balance marker from x = 65, driven by the sign bit in updateBitStats
   * and kept within about plus or minus 60.
   */
  private double rightBalance = 0.0;

  private double leftBalance = 0.0;

  /**
   * Columns with index at or above this value are drawn red when their count is nonzero.
   */
  private int highlightFrom;

  /**
    * Constructor
    */
  public LoudnessMeterPanel() {
    // Starts from the same blank state that resets and status events produce.
    resetAll();
  }

  /**
    * Reset.
    */
  private synchronized void resetAll() {
    // Baseline reading: live levels at -60, empty bit strings and fresh 2000-entry histograms, so
    // a paint before any data still has values to draw.
    levels = new MeterReading(-60.0D,
        -60.0D,
        -60.0D,
        -60.0D,
        -60.0D,
        -60.0D,
        0,
        0,
        -60.0D,
        -60.0D,
        0.0D,
        0.0D,
        0.0D,
        0.0D,
        "",
        "",
        false,
        false,
        -60.0D,
        -60.0D,
        -60.0D,
        -60.0D,
        -60.0D,
        -60.0D,
        -60.0D,
        -60.0D,
        0.0D,
        0.0D,
        new int[2000],
        new int[2000]);

    loudness = new LoudnessData(-60.0D,
        -60.0D,
        -60.0D,
        -60.0D,
        -60.0D,
        0.0D,
        new int[800],
        1,
        new int[800],
        1,
        0,
        0,
        0,
        0.0D,
        0.0D);

    bitDepthResult = new BitDepthResult(0, 0);

    // Equal to bitDepth, so no column is highlighted until accept recomputes it.
    highlightFrom = bitDepth;

    hasEndOfTrack = false;

    endLevel = 0.0D;

    hasFinalValues = false;

    endLoudness = 0.0D;

    displayMode = 0;

    momentaryLoudnessMax = 0.0D;

    momentaryLoudness = 0.0D;

    shortTermLoudnessMax = 0.0D;

    shortTermLoudness = 0.0D;

    leftBalance = 0.0D;

    rightBalance = 0.0D;

    // Clears all 64 entries, not just bitDepth of them, so a later change of bitDepth sees no
    // stale counts.
    for (int i = 0; i < 64; i++) {
      lastRightBits[i] = 0;
      lastLeftBits[i] = 0;
      negativeBitCounts[i] = 0;
      positiveBitCounts[i] = 0;
    }

    maxNegativeCount = 0;

    maxPositiveCount = 0;

    imageRow = 0;

    // Zero fills both bit images with black.
    int colour = 0;

    for (int r = 0; r < 50; r++) {
      for (int c = 0; c < 130; c++) {
        leftBitImage.setRGB(c, r, colour);
        rightBitImage.setRGB(c, r, colour);
      }
    }

    repaint();
  }

  /**
   * Refresh Loudness.
   */
  private void refreshLoudness() {
    // Keeps the max, over and mid/side max values and the histograms from the current reading and
    // sets the live values back to -60, so held peaks survive a stop.
    levels = new MeterReading(-60.0D,
        -60.0D,
        -60.0D,
        -60.0D,
        levels.getMaxLeft(),
        levels.getMaxRight(),
        levels.getOverLeft(),
        levels.getOverRight(),
        -60.0D,
        -60.0D,
        0.0D,
        0.0D,
        0.0D,
        0.0D,
        "",
        "",
        false,
        false,
        -60.0D,
        -60.0D,
        -60.0D,
        -60.0D,
        levels.getMaxMid(),
        levels.getMaxSide(),
        -60.0D,
        -60.0D,
        0.0D,
        0.0D,
        levels.getLeftHistogram(),
        levels.getRightHistogram());

    // Keeps the maxima, integrated loudness, range, histograms, counts and PLR values, clearing
    // only momentary and short-term loudness to -60.
    loudness = new LoudnessData(-60.0D,
        -60.0D,
        loudness.getMaxMomentaryLoudness(),
        loudness.getMaxShortTermLoudness(),
        loudness.getIntegratedLoudness(),
        loudness.getLoudnessRange(),
        loudness.getBlockHistogram(),
        loudness.getBlockCount(),
        loudness.getShortHistogram(),
        loudness.getSampleRate(),
        loudness.getChannelCount(),
        loudness.getFrameCount(),
        loudness.getBlockSize(),
        loudness.getPlr(),
        loudness.getPlrAverage());

    loudnessRange = 0.0D;

    repaint();
  }

  /**
   * Run.
   */
  @Override
  public void run() {
    // bind hands this object to EventQueue.invokeLater, so this repaint is requested from the
    // event thread.
    repaint();
  }

  /**
   * Update the Highlight.
   */
  private void updateHighlight() {
    // highlightFrom is bitDepth minus the count held in bitDepthResult; resetAll sets it to bitDepth
    // so no column is highlighted.
    highlightFrom = bitDepth - bitDepthResult.getUnusedBits();
    // Example: bitDepth 24 with 8 unused bits gives highlightFrom 16, so columns 16 to 23 turn
    // red; it is only called from accept, so a BitDepth bind alone changes nothing on screen.
    repaint();
  }

  /**
   * Update bit stats.
   */
  synchronized void updateBitStats() {
    // Each character of the bit strings is read with Character.getNumericValue, so '0' gives 0 and
    // '1' gives 1.
    String leftBits = levels.getLeftBits();
    String rightBits = levels.getRightBits();
    for (int i = 0; i < bitDepth; i++) {
      int tempLeft;
      // Column 0 is forced to 1 for a negative reading, so it acts as a sign bit whatever the
      // string holds there.
      if (i == 0 && levels.isLeftNegative()) {
        tempLeft = 1;
      } else {
        tempLeft = Character.getNumericValue(leftBits.charAt(i));
      }
      // A count grows only on a change: with all last bits 0 and a new string starting "0110",
      // columns 1 and 2 each gain one.
      if (tempLeft != lastLeftBits[i]) {
        lastLeftBits[i] = tempLeft;
        positiveBitCounts[i] = positiveBitCounts[i] + 1;
        if (maxPositiveCount < positiveBitCounts[i]) {
          maxPositiveCount = positiveBitCounts[i];
        }
      }
      int tempRight;
      if (i == 0 && levels.isRightNegative()) {
        tempRight = 1;
      } else {
        tempRight = Character.getNumericValue(rightBits.charAt(i));
      }
      if (tempRight != lastRightBits[i]) {
        lastRightBits[i] = tempRight;
        negativeBitCounts[i] = negativeBitCounts[i] + 1;
        if (maxNegativeCount < negativeBitCounts[i]) {
          maxNegativeCount = negativeBitCounts[i];
        }
      }
    }

    // Random-walk of the sign bit: each update moves the balance one pixel left for a negative
    // sign and one right otherwise.
    if (lastLeftBits[0] == 1) {
      leftBalance = leftBalance - 1.0D;
    }

    if (lastLeftBits[0] == 0) {
      leftBalance = leftBalance + 1.0D;
    }

    if (lastRightBits[0] == 1) {
      rightBalance = rightBalance - 1.0D;
    }

    if (lastRightBits[0] == 0) {
      rightBalance = rightBalance + 1.0D;
    }

    // A walk beyond 60 pixels snaps back to centre, keeping the marker inside the 130-pixel scale.
    if (Math.abs(leftBalance) > 60.0D) {
      leftBalance = 0.0D;
    }

    if (Math.abs(rightBalance) > 60.0D) {
      rightBalance = 0.0D;
    }

    // Decay toward zero by 0.05 per update; a balance of exactly 0 moves to +0.05. Example: 0 plus
    // 1 gives 1, then 0.95; a second positive update gives 1.95, then 1.90.
    if (leftBalance > 0.0D) {
      leftBalance = leftBalance - 0.05D;
    } else {
      leftBalance = leftBalance + 0.05D;
    }

    if (rightBalance > 0.0D) {
      rightBalance = rightBalance - 0.05D;
    } else {
      rightBalance = rightBalance + 0.05D;
    }
  }

  /**
    * Trigger levels&loudness.
    * @param results Object
    * @param type AnalysisManager.AnalysisType
    */
  @Override
  public void bind(Object results,
                           AnalysisManager.AnalysisType type) {
    switch (type) {

      // Composed results carry both analyses in one store; a non-store payload returns before any
      // repaint is queued.
      case Composed_LevelsLoudness: {
          if (!(results instanceof AttributeStore)) {
            return;
          }
          AttributeStore typed = (AttributeStore) results;
          // Both results are copied through the copy constructors, then the bit counters are
          // updated from the new levels.
          loudness = new LoudnessData((LoudnessData)
              typed.get(AnalysisManager.AnalysisType.Loudness));
          levels = new MeterReading((MeterReading)
              typed.get(AnalysisManager.AnalysisType.Levels));
          updateBitStats();
        }
        break;

      case BitDepth: {
          // pass BitDepthResult
          if (!(results instanceof BitDepthResult)) {
            return;
          }
          // Stored only; the highlight changes when accept calls updateHighlight.
          bitDepthResult = new BitDepthResult((BitDepthResult) results);
        }
        break;

      default:
        break;

    }
    // Queued for every type that does not return early, including unhandled ones, so run repaints
    // on the event thread.
    EventQueue.invokeLater(this);
  }

  /**
    * Generate meter.
    * @param body Graphics
    */
  @Override
  public synchronized void paintComponent(Graphics body) {

    Graphics2D g2 = (Graphics2D) body;

    FontMetrics metrics = g2.getFontMetrics();

    // Vertical base of the peak section; loudnessStart is the base of the loudness section.
    int start = 40;

    int loudnessStart = 190;

    double p = 0.0D;

    // Pixel value written into the bit images for a set bit; clear bits are written as 0.
    int color = 13158600;

    g2.setColor(Color.decode("#666666"));

    // Labels are drawn before the null checks, so they appear even without readings.
    if (bitMonitorMode) {
      g2.drawString("Bit Monitor", 0, start);
      g2.drawLine(0, start + 7, 130, start + 7);
      g2.drawString("Left", 0, start + 25);
      g2.drawString("Right", 0, start + 150);
    } else {
      g2.drawString("True Peak Meter", 0, start);
      g2.drawLine(0, start + 7, 130, start + 7);
      g2.drawString("Loudness Full Scale", 0, loudnessStart);
      g2.drawLine(0, loudnessStart + 7, 130, loudnessStart + 7);
      g2.setColor(Color.decode("#EEEEEE"));
      g2.drawString("TPL", 0, start + 25);
      g2.drawString("RMS", 0, start + 50);
      g2.drawString("CREST", 0, start + 75);
      g2.drawString("PLR", 0, start + 100);
      g2.drawString("M", 0, loudnessStart + 25);
      g2.drawString("S", 0, loudnessStart + 50);
      g2.drawString("I", 0, loudnessStart + 75);
      g2.drawString("LRA", 0, loudnessStart + 100);
    }

    if (levels == null) {
      return;
    }

    if (loudness == null) {
      return;
    }

    if (!bitMonitorMode) {
      double left;
      double right;
      double rmsLeft;
      double rmsRight;
      // With showShortTerm set, the peak and RMS rows read the mid/side values instead of
      // left/right.
      if (showShortTerm) {
        left = levels.getMaxMid();
        right = levels.getMaxSide();
        rmsLeft = levels.getRmsMid();
        rmsRight = levels.getRmsSide();
      } else {
        left = levels.getMaxLeft();
        right = levels.getMaxRight();
        rmsLeft = levels.getRmsLeft();
        rmsRight = levels.getRmsRight();
      }
      if (left < threshold) {
        g2.setColor(Color.decode("#00E86F"));
      } else {
        g2.setColor(Color.decode("#EE0000"));
      }
      // One-decimal rounding: -3.14159 gives round(-31.4159) = -31, shown as -3.1. Left values end
      // at x = 80 and right values at x = 130.
      String peakLeft = String.valueOf(
          Math.round(left * 10) / 10.0D);
      g2.drawString(peakLeft,
          80 - metrics.stringWidth(peakLeft),
          start + 25);
      if (right < threshold) {
        g2.setColor(Color.decode("#00E86F"));
      } else {
        g2.setColor(Color.decode("#EE0000"));
      }
      String peakRight = String.valueOf(
          Math.round(right * 10) / 10.0D);
      g2.drawString(peakRight,
          130 - metrics.stringWidth(peakRight),
          start + 25);
      g2.setColor(Color.decode("#00FF00"));
      if (displayMode == 0) {
        String rmsMeterLeft = String.valueOf(
            Math.round(rmsLeft * 10) / 10.0D);
        g2.drawString(rmsMeterLeft,
            80 - metrics.stringWidth(rmsMeterLeft),
            start + 50);
        String rmsMeterRight = String.valueOf(
            Math.round(rmsRight * 10) / 10.0D);
        g2.drawString(rmsMeterRight,
            130 - metrics.stringWidth(rmsMeterRight),
            start + 50);
      } else {
        String rmsMeterLeft;
        String rmsMeterRight;
        // At end of track this shows the mid/side track RMS pair when showShortTerm is set,
        // otherwise the left/right pair.
        if (showShortTerm) {
          rmsMeterLeft = String.valueOf(
              Math.round(momentaryLoudness * 10) / 10.0D);
          rmsMeterRight = String.valueOf(
              Math.round(momentaryLoudnessMax * 10) / 10.0D);
        } else {
          rmsMeterLeft = String.valueOf(
              Math.round(shortTermLoudness * 10) / 10.0D);
          rmsMeterRight = String.valueOf(
              Math.round(shortTermLoudnessMax * 10) / 10.0D);
        }
        g2.drawString(rmsMeterLeft,
            80 - metrics.stringWidth(rmsMeterLeft),
            start + 50);
        g2.drawString(rmsMeterRight,
            130 - metrics.stringWidth(rmsMeterRight),
            start + 50);
      }
      g2.setColor(Color.decode("#DDDD55"));
      // Before end of track the live crest factor is shown, afterwards the average captured by
      // accept.
      if (!hasEndOfTrack) {
        String crest = String.valueOf(
            Math.round(levels.getCrestFactor() * 10) / 10.0D);
        g2.drawString(crest,
            80 - metrics.stringWidth(crest),
            start + 75);
      } else {
        String crest = String.valueOf(Math.round(endLevel * 10) / 10.0D);
        g2.drawString(crest, 80 - metrics.stringWidth(crest), start + 75);
      }
      g2.setColor(Color.decode("#55DDFF"));
      if (!hasFinalValues) {
        if (loudnessRange < 0.0D) {
          loudnessRange = 0.0D;
        }
        String plr = String.valueOf(
            Math.round(loudness.getPlr() * 10) / 10.0D);
        g2.drawString(plr,
            80 - metrics.stringWidth(plr),
            start + 100);
      } else {
        String plr = String.valueOf(Math.round(endLoudness * 10) / 10.0D);
        g2.drawString(plr, 80 - metrics.stringWidth(plr), start + 100);
      }
      // This row and the short-term row show current on the left and maximum on the right.
      String momentaryLeft;
      String momentaryRight;
      g2.setColor(Color.decode("#009Fc6"));
      momentaryLeft = String.valueOf(Math.round(
          loudness.getMomentaryLoudness() * 10) / 10.0D);
      g2.drawString(momentaryLeft,
          80 - metrics.stringWidth(momentaryLeft),
          loudnessStart + 25);
      momentaryRight = String.valueOf(Math.round(
          loudness.getMaxMomentaryLoudness() * 10) / 10.0D);
      g2.drawString(momentaryRight,
          130 - metrics.stringWidth(momentaryRight),
          loudnessStart + 25);
      String shortLeft;
      String shortRight;
      g2.setColor(Color.decode("#E89A20"));
      shortLeft = String.valueOf(Math.round(
          loudness.getShortTermLoudness() * 10) / 10.0D);
      g2.drawString(shortLeft, 80 - metrics.stringWidth(shortLeft),
          loudnessStart + 50);
      shortRight = String.valueOf(Math.round(
          loudness.getMaxShortTermLoudness() * 10) / 10.0D);
      g2.drawString(shortRight, 130 - metrics.stringWidth(shortRight),
          loudnessStart + 50);
      g2.setColor(Color.decode("#EEEEEE"));
      String integratedString = String.valueOf(
          Math.round(loudness.getIntegratedLoudness() * 10) / 10.0D);
      g2.drawString(integratedString,
          80 - metrics.stringWidth(integratedString),
          loudnessStart + 75);
      g2.setColor(Color.decode("#EEEEEE"));
      String loudnessRangeString = String.valueOf(
          Math.round(loudness.getLoudnessRange() * 10) / 10.0D);
      g2.drawString(loudnessRangeString,
          80 - metrics.stringWidth(loudnessRangeString),
          loudnessStart + 100);
    } else {
      if (normalMode) {
        // Either maximum being zero would make a divisor of zero below, so nothing is drawn until
        // both channels have changed at least once.
        if (maxPositiveCount == 0) {
          return;
        }
        if (maxNegativeCount == 0) {
          return;
        }
        int strokeWidth;
        int padding;
        // Pitch 2 for 64 bits and 4 for 32 both span 128 pixels; other depths use 5, so x reaches
        // 5 times (bitDepth - 1) plus 1, which must stay under 130 for the image writes.
        if (bitDepth == 64) {
          strokeWidth = 1;
          padding = 2;
        } else if (bitDepth == 32) {
          strokeWidth = 2;
          padding = 4;
        } else {
          strokeWidth = 3;
          padding = 5;
        }
        g2.setStroke(new BasicStroke(strokeWidth));
        for (int i = 0; i < bitDepth; i++) {
          int x = padding * i + 1;
          // Brightness is the count over the maximum: 5 changes of a maximum 20 gives grey at
          // 0.25; a column with no changes is blue and a highlighted one red.
          float red = (float) positiveBitCounts[i] / (float) maxPositiveCount;
          Color colour;
          if (red == 0.0F) {
            colour = new Color(0.0F, 0.0F, 1.0F);
          } else if (i >= highlightFrom) {
            colour = new Color(1.0F, 0.0F, 0.0F);
          } else {
            colour = new Color(red, red, red);
          }
          g2.setColor(colour);
          // Left tick row; the right channel's tick row is drawn 125 pixels lower.
          g2.drawLine(x, start + 35, x, start + 38);
          float red2 = (float) negativeBitCounts[i] / (float) maxNegativeCount;
          Color colour2;
          if (red2 == 0.0F) {
            colour2 = new Color(0.0F, 0.0F, 1.0F);
          } else if (i >= highlightFrom) {
            colour2 = new Color(1.0F, 0.0F, 0.0F);
          } else {
            colour2 = new Color(red2, red2, red2);
          }
          g2.setColor(colour2);
          g2.drawLine(x, start + 160, x, start + 163);
          // The current bit is written two pixels wide, at x - 1 and x, into the row imageRow.
          if (lastLeftBits[i] == 1) {
            leftBitImage.setRGB(x - 1, imageRow, color);
            leftBitImage.setRGB(x, imageRow, color);
          } else {
            leftBitImage.setRGB(x - 1, imageRow, 0);
            leftBitImage.setRGB(x, imageRow, 0);
          }
          if (lastRightBits[i] == 1) {
            rightBitImage.setRGB(x - 1, imageRow, color);
            rightBitImage.setRGB(x, imageRow, color);
          } else {
            rightBitImage.setRGB(x - 1, imageRow, 0);
            rightBitImage.setRGB(x, imageRow, 0);
          }
        }

        // Advanced once per paint, so repaints without new data repeat the same bits in later
        // rows.
        imageRow++;
        if (imageRow > 49) {
          imageRow = 0;
        }

        g2.drawImage(leftBitImage, 0, start + 45, null);
        g2.drawImage(rightBitImage, 0, start + 170, null);
        g2.setStroke(new BasicStroke(1.0f));
        g2.setColor(Color.decode("#AAAAAA"));
        // Balance scales are centred at x = 65 with "-" at the left edge and "+" at the right.
        g2.drawLine(65, start + 105, 65, start + 115);
        g2.drawString("-", 0, start + 115);
        g2.drawString("+", 130 - metrics.stringWidth("+"), start + 115);
        g2.drawLine(65, start + 230, 65, start + 240);
        g2.drawString("-", 0, start + 240);
        g2.drawString("+", 130 - metrics.stringWidth("+"), start + 240);
        g2.setColor(Color.decode("#FFFFFF"));
        // Markers sit at the centre plus the truncated balance, so 1.9 draws at x = 66.
        g2.drawLine(65 + (int) leftBalance, start + 105,
            65 + (int) leftBalance, start + 115);
        g2.drawLine(65 + (int) rightBalance, start + 230,
            65 + (int) rightBalance, start + 240);
      }
    }
  }

  /**
   * Handle status.
   * @param event String
   */
  @Override
  public void onStatus(String event) {
    // Any status string clears all readings, counters and images.
    resetAll();
  }

  /**
   * State Change.
   * @param analysisState AnalysisState
   */
  @Override
  public void onStateChanged(AnalysisState analysisState) {
    // Only a stop holds the maxima; other states are ignored.
    if (analysisState == AnalysisState.STOPPED) {
      refreshLoudness();
    }
  }

  /**
   * Reset.
   */
  @Override
  public void reset() {
    resetAll();
  }

  /**
   * Handle media Pair.
   * @param source The initial MediaInfo
   * @param filter The following MediaInfo
   */
  @Override
  public void handlePair(MediaInfo source, MediaInfo filter) {
    // Only the second track matters here; source is not read.
    currentTrack = filter;
    if (filter.getProfile().getKind()
        == AudioEncodingKind.DSD) {
      normalMode = false;
    } else {
      normalMode = true;
    }
    // highlightFrom is not recomputed here, so it keeps its previous value until accept or a
    // reset.
    bitDepth = filter.getFormat().getBitCount();
    repaint();
  }

  /**
   * Listen for end of track.
   * @param reason The PlaybackAction
   * @param values Event payload, unused
   */
  @Override
  public boolean accept(PlaybackAction reason, Object values) {
    switch (reason) {
      case ENDOFTRACK:
        {
          // Freezes the crest and PLR averages and the track RMS values, then switches the RMS row
          // to show them.
          endLevel = levels.getCrestAverage();
          endLoudness = loudness.getPlrAverage();
          hasEndOfTrack = true;
          hasFinalValues = true;
          momentaryLoudness = levels.getTrackRmsMid();
          momentaryLoudnessMax = levels.getTrackRmsSide();
          shortTermLoudness = levels.getTrackRmsLeft();
          shortTermLoudnessMax = levels.getTrackRmsRight();
          displayMode = 1;
          updateHighlight();
        }
        break;
      case RESET_UI:
        resetAll();
        break;
      default:
        break;
    }
    // Every reason is reported as accepted.
    return true;
  }

  /**
   * Mouse clicked.
   * @param evt MouseEvent
   */
  @Override
  public synchronized void mouseClicked(MouseEvent evt) {
    // Matches only the exact MeterCanvas class, not subclasses; clicks with x from 1 to 99 toggle
    // the mid/side view.
    if (evt.getSource().getClass() == MeterCanvas.class) {
      int x = evt.getX();
      if (x > 0 && x < 100) {
        if (showShortTerm) {
          showShortTerm = false;
        } else {
          showShortTerm = true;
        }
        repaint();
      }
    }
    // In bit-monitor mode a click with y between 71 and 299 clears the counters and last bits; the
    // balance and images keep their state.
    if (evt.getSource() == this) {
      if (bitMonitorMode) {
        int x = evt.getX();
        int y = evt.getY();
        if (y > 70 && y < 300) {
          for (int i = 0; i < 64; i++) {
            lastRightBits[i] = 0;
            lastLeftBits[i] = 0;
            negativeBitCounts[i] = 0;
            positiveBitCounts[i] = 0;
          }
          maxNegativeCount = 0;
          maxPositiveCount = 0;
          repaint();
        }
      }
    }
  }

  /**
   * Do nothing.
   * @param evt MouseEvent
   */
  @Override
  public void mousePressed(MouseEvent evt) {
  }

  /**
   * Do nothing.
   * @param evt MouseEvent
   */
  @Override
  public void mouseReleased(MouseEvent evt) {
  }

  /**
   * Do nothing.
   * @param evt MouseEvent
   */
  @Override
  public void mouseEntered(MouseEvent evt) {
  }

  /**
   * Do nothing.
   * @param evt MouseEvent
   */
  @Override
  public void mouseExited(MouseEvent evt) {
  }

  /**
   * Set bit monitor flag and repaint.
   * @param value boolean
   */
  @Override
  public boolean test(boolean value) {
    // True selects the bit monitor, false the text meters; the result is always true.
    bitMonitorMode = value;
    repaint();
    return true;
  }
}
