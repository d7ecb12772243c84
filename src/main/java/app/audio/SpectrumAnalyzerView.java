/*
 * Draws an audio spectrum across 1024 pixel columns, with a peak-hold trace, an optional
 * left/right view, a phase and pan view, a logarithmic frequency axis and a cepstrum view. Frames
 * arrive through bind, which replaces the stored frame and updates the peak, average and phase
 * histories, then queues this object on the Swing event thread so that run repaints.
 * paintComponent reads only that shared state and maps each amplitude a to a height with
 * alpha*log10(gain*a*inputdn+1). fftreset picks those scale constants from the bit depth and the
 * -200 dB flag and clears the histories. Mouse drags change gain and log slope, and clicks on the
 * bottom label row switch modes.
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
import java.awt.event.MouseMotionListener;
import java.util.AbstractMap;
import java.util.ArrayList;
import java.util.Locale;

import javax.swing.JComponent;

/**
 * The same instance serves as the painted component, its own mouse listener, the Runnable that
 * bind queues, and the receiver of media, status, playback and reset callbacks, so all of them
 * share the fields below.
 */
public class SpectrumAnalyzerView extends JComponent implements MouseListener, MouseMotionListener, Runnable, BatchTrackListener, EntryFilter, PairHandler, Binder<SpectrumFrame2>, ValueSupplier, StatusListener, Resettable {

   /**
    * Receives (gain, verticalScale, 1) from setGain and (logslope, 0, 2) from setLogFactor, on
    * whichever thread calls those methods.
    */
   private final ArrayList<SpectrumSink> rangeVisitors;
   private final ArrayList<StateListener> stateListeners;
   /**
    * Fixes the decimal separator in the report strings regardless of the platform locale.
    */
   private final Locale currentLocale = new Locale("en", "us");

   private boolean extended200Db = false;
   private final int minDb200 = -200;
   /**
    * Starts off-screen, so paintComponent draws no cursor readout until the mouse moves, because
    * it needs mouseX between 36 and 1060.
    */
   private int mouseX = -100;
   private int mouseY = -100;
   /**
    * Holds the last x coordinate that setLogFactor saw, so it can tell the direction of a
    * horizontal drag.
    */
   private int prevLogY = -100;
   /**
    * Row index into dbScale and dbScaleStr: 0 for 16-bit, 1 for any other depth, 2 in -200 dB
    * mode, as set in fftreset.
    */
   private int currentMode = 1;
   /**
    * 1 when the pointer is over this component, 0 when it is over a SpectrumPanel; 0 hides the
    * gain marker and the cursor dB readout.
    */
   private int isMouseOwner = 1;

   /**
    * Baseline y of the plot; amplitudes are drawn upward from here, and the label row lies below
    * it.
    */
   private final int MAX_DISPLAY_HEIGHT = 250;

   private final int FFTSIZE = 1024;

   private int currentBitDepth;
   private int previousBitDepth;
   private int currentSampleRate;

   private double powerMin;
   private double inputdn;
   private double alpha;

   private double gain = 1;
   private double verticalScale = 1;
   private double stepgain = 0.1;
   private double stepintensity = 0.00025;

   /**
    * The per-column arrays hold 1026 entries, while the loops fill indices 0..1024, so the cursor
    * readout can index column 1024.
    */
   private final double[] peakSpectr = new double[1026];

   private final double[] avspectrumleft = new double[1026];
   private final double[] avspectrumright = new double[1026];
   private final double[] acfftLeftReal = new double[1026];
   private final double[] acfftLeftImag = new double[1026];
   private final double[] acfftRightReal = new double[1026];
   private final double[] acfftRightImag = new double[1026];
   /**
    * phaseram0..4 keep the smoothed phase difference for each column over recent frames, and
    * phaseramp0..4 keep the smoothed right-minus-left amplitude, both shifted along once per bind.
    */
   private final double[] phaseram0 = new double[1026];
   private final double[] phaseram1 = new double[1026];
   private final double[] phaseram2 = new double[1026];
   private final double[] phaseram3 = new double[1026];
   private final double[] phaseram4 = new double[1026];
   private final double[] phaseramp0 = new double[1026];
   private final double[] phaseramp1 = new double[1026];
   private final double[] phaseramp2 = new double[1026];
   private final double[] phaseramp3 = new double[1026];
   private final double[] phaseramp4 = new double[1026];

   /**
    * Grid levels in dB per mode; each row must hold exactly 7 values, matching the label row
    * beside it and the loop in paintComponent.
    */
   private final double[][] dbScale = {{-96, -60, -40, -24, -12, -6, 0}, {-144, -100, -60, -40, -24, -12, 0}, {-200, -160, -144, -96, -60, -24, 0}};
   private final String[][] dbScaleStr = {{"-96", "-60", "-40", "-24", "-12", "-6", "0"}, {"-144", "-100", "-60", "-40", "-24", "-12", "0"}, {"-200", "-160", "-144", "-96", "-60", "-24", "0"}};

   private boolean isLogarithmic = false;
   private boolean pendingLogMode = false;
   private boolean evaluationActive = false;
   private boolean measureStereo = false;
   private boolean measurePhase = false;

   /**
    * Magnitude-bin index reached at the right edge of the log axis: for any logslope,
    * (10^(1024/ILOGFFTSIZE)-1)/logslope equals exactly 4096.
    */
   private final double PHASELOGSPECTRUM = 4096;
   private double logslope = 0.005; // intensity of logarithmic transformation
   /**
    * Columns per decade of the log mapping; for example, with logslope 0.005 it is
    * 1024/log10(21.48), about 768.8.
    */
   private double ILOGFFTSIZE;

   /**
    * calculateCepstrum writes only the first 2048 entries.
    */
   private final double[] cepstrum = new double[FFTSIZE * 8]; // cepstrum array
   private final double[] window = new double[FFTSIZE * 8]; // cosine-sum window table filled by buildWindow()

   private double prevphase = 0;
   private double maxAmplitude = 0;

   private final Color[] phasecolors = new Color[512];
   private Color fftmaincolor = new Color(0, 180, 0);
   private Color main_color = new Color(0, 255, 0);
   private Color right_color = new Color(0, 0, 255);

   private double cepystr;
   /**
    * Each channel array holds 16384 values; the log mapping reads up to index 4095 and
    * calculateCepstrum reads the first 4096.
    */
   private SpectrumFrame2 sFrame = new SpectrumFrame2(new double[FFTSIZE * 16], new double[FFTSIZE * 16],
      new double[FFTSIZE * 16], new double[FFTSIZE * 16], new double[FFTSIZE * 16]);

   /**
    * Defaults to 24-bit at 96000 Hz until handlePair reports the real format; fftreset then
    * derives the scale constants from those defaults.
    */
   public SpectrumAnalyzerView() {
      this.rangeVisitors = new ArrayList<>();
      this.stateListeners = new ArrayList<>();
      previousBitDepth = 24;
      currentBitDepth = 24;
      currentSampleRate = 96000;
      fftreset();
   }

   /**
    * A listener that is already registered, as judged by equals, is not added again.
    */
   public void addVisitor(SpectrumSink rangeVisitor) {
      if (rangeVisitors != null) {
         if (rangeVisitors.contains(rangeVisitor)) {
            return;
         }
         rangeVisitors.add(rangeVisitor);
      }
   }

   private void notifyVisitors(double amplitude, double frequency, int rangeType) {
      if (rangeVisitors != null) {
         for (SpectrumSink rangeVisitor : rangeVisitors) {
            rangeVisitor.visit(amplitude, frequency, rangeType);
         }
      }
   }

   public void addStateListener(StateListener stateListener) {
      if (stateListeners != null) {
         if (stateListeners.contains(stateListener)) {
            return;
         }
         stateListeners.add(stateListener);
      }
   }

   private void notifyStateChanged(boolean isActive) {
      if (stateListeners != null) {
         for (StateListener stateListener : stateListeners) {
            stateListener.onStateChanged(isActive);
         }
      }
   }

   /**
    * Full reset: rebuilds the window table and an empty frame, chooses the amplitude floor and
    * scale constants, clears the peak and average traces and the phase histories, and refills the
    * phase color table. Example: for 16-bit, powerMin = 10^(-96/20), about 1.585e-5; for other
    * depths, 10^(-144/20), about 6.31e-8; in -200 dB mode, 1e-10.
    */
   private void fftreset() {
      buildWindow(); // build window table
      sFrame = new SpectrumFrame2(new double[FFTSIZE * 16], new double[FFTSIZE * 16],
         new double[FFTSIZE * 16], new double[FFTSIZE * 16], new double[FFTSIZE * 16]);

      // The -200 dB flag takes precedence over the bit depth.
      if (extended200Db) {
         powerMin = Math.pow(10, -200d / 20d);
         currentMode = 2;
         inputdn = 5E08;
         alpha = 28.1;
      } else {
         if (currentBitDepth == 16) {
            powerMin = Math.pow(10, -96d / 20d);
            currentMode = 0;
            inputdn = 3000.0;
            alpha = 70.4;
         } else {
            powerMin = Math.pow(10, -144d / 20d);
            currentMode = 1;
            inputdn = 500000.0;
            alpha = 42.9;
         }
      }

      // Seeding the averages and peaks with powerMin rather than 0 keeps log10 finite in the
      // report and in the cursor readout.
      for (int i = 0; i < FFTSIZE + 1; i++) {
         avspectrumleft[i] = avspectrumright[i] = peakSpectr[i] = powerMin;
         phaseramp3[i] = phaseramp2[i] = phaseramp1[i] = phaseramp0[i] = phaseram3[i] = phaseram2[i] = phaseram1[i] = phaseram0[i] = 0;
         phaseramp4[i] = phaseram4[i] = 0;
      }

      int i;
      // Recomputed here because the log mapping divides by it; setLogFactor keeps it in step with
      // later slope changes.
      ILOGFFTSIZE = FFTSIZE / Math.log10(PHASELOGSPECTRUM * logslope + 1);
      final int max = 0;
      final int R = 255;
      final int G = 255;
      final int B = 0;
      // Fills entries 0..499 of phasecolors; paintComponent indexes them with phase/PI*499, which
      // stays in 0..499 because the stored phase lies in [0, PI].
      for (i = max; i < max + 200; i++) {
         phasecolors[i] = new Color((0 + (i - max) / 200) * 255, G, B);
      }
      for (i = max + 200; i < max + 200 + 100; i++) {
         phasecolors[i] = new Color(R, G + (i - max - 200) / 100 * (0 - 255), (0 + (i - max - 200) / 100) * (0 - 255));
      }
      for (i = max + 200 + 100; i < max + 200 + 100 + 200; i++) {
         phasecolors[i] = new Color((0 + (i - max - 200 - 100) / 200) * (255 - 255) + 255, 0, 0);
      }
      repaint();
   }

   /**
    * Lighter reset for a stop: it clears the frame, averages and phase histories but keeps the
    * peak-hold trace and all scale constants.
    */
   private void datainit() {
      sFrame = new SpectrumFrame2(new double[FFTSIZE * 16], new double[FFTSIZE * 16],
         new double[FFTSIZE * 16], new double[FFTSIZE * 16], new double[FFTSIZE * 16]);
      for (int i = 0; i < FFTSIZE + 1; i++) {
         avspectrumleft[i] = avspectrumright[i] = powerMin;
         phaseramp3[i] = phaseramp2[i] = phaseramp1[i] = phaseramp0[i] = phaseram3[i] = phaseram2[i] = phaseram1[i] = phaseram0[i] = 0;
         phaseramp4[i] = phaseram4[i] = 0;
      }
      repaint();
   }

   @ReportField(label = "Spectrum:")
   public ArrayList<AbstractMap.SimpleEntry<String, ReportValue>> reportMaxSpectrum() {
      final int MAX_AUDIO_FREQUENCY = (int) (currentSampleRate / 2.);
      ArrayList<AbstractMap.SimpleEntry<String, ReportValue>> list = new ArrayList<>();
      AbstractMap.SimpleEntry<String, ReportValue> listEntry = new AbstractMap.SimpleEntry<>("[kHz]", new ReportValue("[dB]", ""));
      list.add(listEntry);
      int index;
      for (int freq = 1000; freq < 50000; freq += 1000) {
         index = freq * FFTSIZE / MAX_AUDIO_FREQUENCY;
         if (freq > MAX_AUDIO_FREQUENCY) {
            break;
         }
         listEntry = new AbstractMap.SimpleEntry<>(String.valueOf(Math.round(freq / 1000.)), new ReportValue(String.format(currentLocale, "%7.1f", 20 * Math.log10(peakSpectr[index])), ""));
         list.add(listEntry);
      }
      return list;
   }

   /**
    * The argument -100 resets gain and scale to 1. Any other y acts only above the baseline: a
    * drag upward (y smaller than the last mouseY) raises gain by stepgain, and a drag downward
    * lowers it. Gain is clamped to [0.01, 4], and the step narrows to 0.01 below 0.5 and to 0.001
    * below 0.05.
    */
   public void setGain(int y) {
      if (y == -100) {
         verticalScale = 1;
         gain = 1;
      } else {
         if (y < MAX_DISPLAY_HEIGHT) {
            if (y < mouseY) {
               gain = gain + stepgain;
            }
            if (y > mouseY) {
               gain = gain - stepgain;
            }
            if (gain > 4) {
               gain = 4;
            }
            if (gain < 0.01) {
               gain = 0.01;
            }
            if (gain > 0.5) {
               stepgain = 0.1;
            }
            if (gain < 0.5) {
               stepgain = 0.01;
            }
            if (gain < 0.05) {
               stepgain = 0.001;
            }

            // Chosen so that an amplitude of 1 always lands 6 px below the top, whatever the gain.
            // For example, at 24-bit and gain 1, alpha*log10(500001) is about 244.5, which gives a
            // verticalScale of about 0.998.
            verticalScale = (MAX_DISPLAY_HEIGHT - 6) / (alpha * Math.log10(gain * inputdn + 1));
            mouseY = y;
         }
      }
      notifyVisitors(gain, verticalScale, 1);
      repaint();
   }

   /**
    * The argument -100 resets the slope to 0.005. Otherwise the call acts only when y is below the
    * plot: moving right raises the slope and moving left lowers it, clamped to [0.0001, 0.015].
    * The step shrinks as the slope gets smaller.
    */
   public void setLogFactor(int x, int y) {
      if (x == -100) {
         logslope = 0.005;
      } else if (y > 250) {
         if (x < prevLogY) {
            logslope = logslope - stepintensity;
         }
         if (x > prevLogY) {
            logslope = logslope + stepintensity;
         }
         prevLogY = x;
         if (logslope > 0.015) {
            logslope = 0.015;
         }
         if (logslope < 0.0001) {
            logslope = 0.0001;
         }
         if (logslope < 0.005) {
            stepintensity = 0.0001;
         }
         if (logslope < 0.003) {
            stepintensity = 0.00005;
         }
         if (logslope < 0.001) {
            stepintensity = 0.000025;
         }
         if (logslope > 0.005) {
            stepintensity = 0.00025;
         }
      }

      // Runs on every call, including the reset, so that the column-to-bin mapping matches the new
      // slope. For example, at slope 0.015 it is 1024/log10(62.44), about 570.3.
      ILOGFFTSIZE = FFTSIZE / Math.log10(PHASELOGSPECTRUM * logslope + 1);
      notifyVisitors(logslope, 0, 2);
      repaint();
   }

   public void setMousePosition(int x, int y) {
      mouseX = x;
      mouseY = y;
      repaint();
   }

   /**
    * Fills only the first 4096 entries. The phase runs from 0 to 2*PI over i = 0..4095, so the two
    * ends get the same value and the table is symmetric.
    */
   private void buildWindow() {// 7-term cosine-sum window
      final int size = FFTSIZE * 4;
      for (int i = 0; i < size; ++i) {
         double phase = 2.0 * Math.PI * i / (size - 1);
         window[i] = 0.27105140069342 - 0.43329793923448 * Math.cos(phase)
            + 0.21812299954311 * Math.cos(2.0 * phase) - 0.06592544638803 * Math.cos(3.0 * phase)
            + 0.01081174209837 * Math.cos(4.0 * phase) - 0.00077658482522 * Math.cos(5.0 * phase)
            + 0.00001388721735 * Math.cos(6.0 * phase);
      }
   }

   /**
    * Takes log10 of the first 4096 magnitudes, runs an in-place radix-2 FFT over them, and blends
    * the magnitude of the result into cepstrum as the average of the old and new values, floored
    * at powerMin.
    */
   private void calculateCepstrum() {
      final int dir = 0;
      int j;
      double[] re, im;
      final int PFTSIZE = FFTSIZE * 4;
      final int n = PFTSIZE / 8;
      re = new double[PFTSIZE];
      im = new double[PFTSIZE];
      for (int i = 0; i < PFTSIZE; i++) {
         re[i] = Math.log10(sFrame.getMagnitudes()[i]);
         im[i] = 0.;
      }
      double tempr, tempi;
      final int size = PFTSIZE;
      // 2^12 = 4096 = size; if PFTSIZE changes, this count of butterfly stages must change with
      // it.
      final int m = 12;
      // bit-reversal reordering
      final int sizeLess1 = size - 1;
      int level = 0;
      int x = 0;
      int xREversed = 0;
      int rev_n = size >> 1;

      // xREversed counts upward in bit-reversed order; each index pair is swapped only once, when
      // level < xREversed, so no pair is swapped back.
      while (level < sizeLess1) {
         if (level < xREversed) { // swap the complex number
            tempr = re[xREversed];
            tempi = im[xREversed];
            re[xREversed] = re[level];
            im[xREversed] = im[level];
            re[level] = tempr;
            im[level] = tempi;
         }

         x = rev_n;
         while (x <= xREversed) {
            xREversed -= x;
            x = x >> 1;
         }
         xREversed += x;
         ++level;
      }

      // FFT
      int LE = 1, LE2 = 1;
      // SR and SI hold the cosine and sine of the twiddle step: pi for the first stage, then
      // halved each stage by the half-angle formulas, sqrt((1-c)/2) and sqrt((1+c)/2).
      double UR, UI, SR = -1, SI = 0;
      for (int L = 0; L < m; L++) {
         LE2 = LE;
         LE = LE << 1;
         UR = 1;
         UI = 0;

         for (int J = 0; J < LE2; ++J) {
            for (int I = J; I < size; I += LE) {
               j = I + LE2;
               tempr = UR * re[j] - UI * im[j];
               tempi = UR * im[j] + UI * re[j];
               re[j] = re[I] - tempr;
               im[j] = im[I] - tempi;
               re[I] += tempr;
               im[I] += tempi;
            }
            tempr = UR * SR - UI * SI;
            UI = UR * SI + UI * SR;
            UR = tempr;
         }
         SI = Math.sqrt((1 - SR) / 2);
         // dir is fixed at 0, so the sine keeps its positive sign in every stage.
         if (dir == 1) {
            SI = -SI;
         }
         SR = Math.sqrt((1 + SR) / 2);
      }

      // Clearing bin 0 removes the mean of the log spectrum, so it does not dominate the display.
      im[0] = re[0] = 0.0;
      for (int i = 0; i < PFTSIZE / 2; i++) {
         re[i] /= n;
         im[i] /= n;
         cepstrum[i] = (cepstrum[i] + Math.sqrt(re[i] * re[i] + im[i] * im[i])) / 2.;
         if (cepstrum[i] < powerMin) {
            cepstrum[i] = powerMin;
         }
      }
   }

   /**
    * Acts only for Spectrum frames. It stores a frame built from the incoming one and raises the
    * peak-hold value for each column; peaks only ever rise until fftreset. With stereo or phase
    * on, it smooths the left and right magnitudes as the average of old and new. With phase on, it
    * updates the phase and pan histories. Then it queues a repaint on the event thread.
    */
   public void bind(SpectrumFrame2 sFrame, AnalysisManager.AnalysisType analysisType) {
      int np;
      double xleft = 0;
      double yleft = 0;
      double x = 0;
      double y = 0;

      if (analysisType == AnalysisManager.AnalysisType.Spectrum) {
         this.sFrame = new SpectrumFrame2(sFrame);

         for (int i = 0; i < FFTSIZE; i++) {
            double absSpectrum;
            if (!isLogarithmic) {
               absSpectrum = this.sFrame.getMagnitudes()[i];
            } else {
               // Maps column i to a magnitude bin on the log axis: column 0 reads bin 0, and the
               // last column stays below bin 4096.
               np = (int) (((Math.pow(10, i / ILOGFFTSIZE) - 1)) / logslope);
               absSpectrum = this.sFrame.getMagnitudes()[np];
            }
            if (peakSpectr[i] < (absSpectrum)) {
               peakSpectr[i] = absSpectrum;
            }
         }

         if (isLogarithmic && evaluationActive) { // calculate Cepstrum
            calculateCepstrum();
         }

         if (measureStereo | measurePhase) {
            for (int i = 0; i < FFTSIZE; i++) { // main loop
               if (!isLogarithmic) {
                  xleft = this.sFrame.getLeftReal()[i];
                  yleft = this.sFrame.getLeftImag()[i];
                  x = this.sFrame.getRightReal()[i];
                  y = this.sFrame.getRightImag()[i];
               } else {
                  np = (int) (((Math.pow(10, i / ILOGFFTSIZE) - 1)) / logslope);
                  xleft = this.sFrame.getLeftReal()[np];
                  yleft = this.sFrame.getLeftImag()[np];
                  x = this.sFrame.getRightReal()[np];
                  y = this.sFrame.getRightImag()[np];
               }
               avspectrumleft[i] = (avspectrumleft[i] + Math.sqrt(xleft * xleft + yleft * yleft)) / 2;
               avspectrumright[i] = (avspectrumright[i] + Math.sqrt(x * x + y * y)) / 2;
               acfftLeftReal[i] = xleft;
               acfftLeftImag[i] = yleft;
               acfftRightReal[i] = x;
               acfftRightImag[i] = y;
            }
         }

         if (measurePhase) { // measurePhase
            double ph, am; // phase difference and amplitude difference
            maxAmplitude = 0;
            for (int i = 0; i < FFTSIZE; i++) { // main loop
               if ((avspectrumleft[i] > powerMin) && (avspectrumright[i] > powerMin)) {
                  // The difference is wrapped into [-PI, PI] and then made absolute. For example,
                  // 3.0 - (-3.0) = 6.0 becomes about -0.283, which is stored as 0.283. When either
                  // channel is at the floor, the phase counts as 0.
                  ph = Math.atan2(acfftLeftImag[i], acfftLeftReal[i]) - Math.atan2(acfftRightImag[i], acfftRightReal[i]);
                  if (ph > Math.PI) {
                     ph -= 2 * Math.PI;
                  }
                  if (ph < -Math.PI) {
                     ph += 2 * Math.PI;
                  }
                  ph = Math.abs(ph);
               } else {
                  ph = 0;
               }
               phaseram0[i] = ph;
               // Stores the mean of the new value and the three previous smoothed values, then
               // shifts the history by one frame.
               phaseram0[i] = (phaseram0[i] + phaseram1[i] + phaseram2[i] + phaseram3[i]) / 4;
               phaseram4[i] = phaseram3[i];
               phaseram3[i] = phaseram2[i];
               phaseram2[i] = phaseram1[i];
               phaseram1[i] = phaseram0[i];

               if ((avspectrumleft[i] > powerMin) || (avspectrumright[i] > powerMin)) {
                  am = avspectrumright[i] - avspectrumleft[i];//right and left amplitude subtraction
                  phaseramp0[i] = am;
                  phaseramp0[i] = (phaseramp0[i] + phaseramp1[i] + phaseramp2[i] + phaseramp3[i]) / 4;
                  phaseramp4[i] = phaseramp3[i];
                  phaseramp3[i] = phaseramp2[i];
                  phaseramp2[i] = phaseramp1[i];
                  phaseramp1[i] = phaseramp0[i];
                  if (Math.abs(phaseramp0[i]) > maxAmplitude) {
                     maxAmplitude = Math.abs(phaseramp0[i]);
                  }
               } else {
                  phaseramp0[i] = 0;
               }
            }
            // A floor of 1 keeps near-silent input from stretching tiny differences to the full
            // height in paintComponent.
            if (maxAmplitude < .001) {
               maxAmplitude = 1;
            }
         }
         // Painting must happen on the event thread, so the repaint goes through run rather than
         // being called from the analysis thread.
         EventQueue.invokeLater(this);
      }
   }

   @Override
   public void paintComponent(Graphics gr) {
      Graphics2D g2d = (Graphics2D) gr;
      FontMetrics fontMetrics = g2d.getFontMetrics();

      int i;
      double xleft = 0;
      double yleft = 0;

      g2d.setColor(Color.decode("#00FF00"));

      if (!isLogarithmic) {
         g2d.drawString("Linear Frequency Spectrum [kHz]", 40, 267);

         g2d.setColor(Color.decode("#EEEEEE"));
         int t;
         String temp;

         for (t = 1; t < 5; t++) { //marks on horizontal axis

            // Linear ticks sit at every quarter of the 1024 columns. Example at 96000 Hz: t = 1
            // gives round(48000/40)/100 = 12.0 kHz at x = 292.
            temp = String.valueOf(Math.round(currentSampleRate / 2 * t / 40.) / 100.);
            i = 36 + t * FFTSIZE / 4;
            g2d.drawLine(i, MAX_DISPLAY_HEIGHT, i, MAX_DISPLAY_HEIGHT + 5);
            g2d.drawString(temp, i - fontMetrics.stringWidth(temp) / 2, MAX_DISPLAY_HEIGHT + 20);
         }
      } else {
         g2d.drawString("Log. Frequency Spectrum [kHz]", 40, 267);

         g2d.setColor(Color.decode("#EEEEEE"));
         int k;
         String temp;
         for (k = 1; k < 5; k++) {//marks on horizontal axis
            // Log ticks convert the column at each quarter into its bin, then into kHz as bin/4096
            // of half the sample rate. Example at slope 0.005 and 96000 Hz: k = 2 gives bin 726,
            // which is labelled 8.51.
            temp = String.valueOf(Math.round((int) (((Math.pow(10, k * FFTSIZE / 4 / ILOGFFTSIZE) - 1)) / logslope) / PHASELOGSPECTRUM * currentSampleRate / 20.) / 100.);
            i = 36 + k * FFTSIZE / 4;
            g2d.drawLine(i, MAX_DISPLAY_HEIGHT, i, MAX_DISPLAY_HEIGHT + 5);
            g2d.drawString(temp, i - fontMetrics.stringWidth(temp) / 2, MAX_DISPLAY_HEIGHT + 20);
         }

         if (!evaluationActive) {
            g2d.setColor(Color.decode("#666666"));
         } else {
            g2d.setColor(Color.decode("#00FF00"));
         }
         g2d.drawString("Cepstrum", 830, 267);
      }

      if (extended200Db) {
         g2d.setColor(Color.decode("#00FF00"));
      } else {
         g2d.setColor(Color.decode("#666666"));
      }
      g2d.drawString("-200dB Mode", 625, 267);

      if (measureStereo) {
         g2d.setColor(Color.decode("#00FF00"));
      } else {
         g2d.setColor(Color.decode("#666666"));
      }
      g2d.drawString("Left/Right", 330, 267);

      if (measurePhase) {
         g2d.setColor(Color.decode("#00FF00"));
      } else {
         g2d.setColor(Color.decode("#666666"));
      }
      g2d.drawString("Pano/Phase", 430, 267);

      if (measurePhase) {
         g2d.setColor(Color.decode("#DDDDDD"));
         g2d.drawString("L", 1070 - fontMetrics.stringWidth("L"), 62);
         g2d.drawString("R", 1070 - fontMetrics.stringWidth("R"), 190);
      }

      g2d.setColor(Color.decode("#666666"));
      g2d.drawString("dB", 0, 10);

      for (i = 0; i < 7; i++) {
         int ytemp;
         // Uses the same amplitude-to-height mapping as the traces, so the grid lines move with
         // gain. Example: 0 dB at 24-bit and gain 1 lands at y = 5.
         ytemp = MAX_DISPLAY_HEIGHT - (int) (verticalScale * alpha * Math.log10(gain * Math.pow(10, dbScale[currentMode][i] / 20) * inputdn + 1)) - 1;
         g2d.setColor(Color.decode("#333333")); //shade level
         g2d.drawLine(36, ytemp, 36 + FFTSIZE, ytemp);
         g2d.setColor(Color.decode("#EEEEEE"));
         g2d.drawString(dbScaleStr[currentMode][i], 32 - fontMetrics.stringWidth(dbScaleStr[currentMode][i]), ytemp + 5);
      }

      int np;
      double avspectr = 0, absSpectrum;
      // Plot column x = i + 36, with the dB labels to the left of x = 36.
      for (i = 0; i < FFTSIZE; i++) {// main cycle
         final int rawInput = i + 36;
         double x;
         double ypeak;

         if (!isLogarithmic) {
            absSpectrum = sFrame.getMagnitudes()[i];
         } else {
            np = (int) (((Math.pow(10, i / ILOGFFTSIZE) - 1)) / logslope);
            absSpectrum = sFrame.getMagnitudes()[np];
         }

         // Clamping to the floor keeps log10 finite and puts silent bins on the bottom of the
         // current dB range.
         if (absSpectrum < powerMin) {
            absSpectrum = powerMin;
         }

         if (absSpectrum != 0) {
            x = MAX_DISPLAY_HEIGHT - verticalScale * alpha * Math.log10(gain * absSpectrum * inputdn + 1);
         } else {
            x = MAX_DISPLAY_HEIGHT;
         }

         if (peakSpectr[i] != 0) {
            ypeak = MAX_DISPLAY_HEIGHT - verticalScale * alpha * Math.log10(gain * peakSpectr[i] * inputdn + 1);
         } else {
            ypeak = MAX_DISPLAY_HEIGHT;
         }

         if (!measureStereo) {
            g2d.setColor(fftmaincolor);
            g2d.drawLine(rawInput, MAX_DISPLAY_HEIGHT, rawInput, (int) (x + 1)); //output of signal spectrum graphic
         }

         if (measureStereo) {
            double avl, avr;
            avl = avspectrumleft[i];
            avr = avspectrumright[i];
            if (avl < powerMin) {
               avl = powerMin;
            }
            if (avr < powerMin) {
               avr = powerMin;
            }
            if (avl != 0) {
               yleft = MAX_DISPLAY_HEIGHT - verticalScale * alpha * Math.log10(gain * avl * inputdn + 1);
            } else {
               yleft = MAX_DISPLAY_HEIGHT;
            }
            if (avr != 0) {
               x = MAX_DISPLAY_HEIGHT - verticalScale * alpha * Math.log10(gain * avr * inputdn + 1);
            } else {
               x = MAX_DISPLAY_HEIGHT;
            }
            yleft += 1;
            x += 1;
            if (i > 0) {
               g2d.setStroke(new BasicStroke(2));
               g2d.setColor(right_color);
               // xleft and avspectr carry the previous column's left and right heights, so each
               // column draws a 2 px segment from its neighbour; column 0 only records its
               // heights.
               g2d.drawLine(rawInput - 1, (int) avspectr, rawInput, (int) x);//output of spectrum graphic (right)
               g2d.setColor(main_color);
               g2d.drawLine(rawInput - 1, (int) xleft, rawInput, (int) yleft);// output of spectrum graphic (left)
            }
            xleft = yleft;
            avspectr = x;
         }

         g2d.setStroke(new BasicStroke(1));
         g2d.setColor(Color.decode("#FFBF00"));
         ypeak += 1;
         g2d.drawLine(rawInput, (int) ypeak, rawInput, (int) ypeak);//output of peak spectrum graphic

         if (isLogarithmic && evaluationActive && (i > 0)) {
            double tempPow = cepstrum[i];
            if (tempPow != 0) {
               // The cepstrum uses its own fixed scale, independent of gain and verticalScale.
               tempPow = MAX_DISPLAY_HEIGHT - (500000 * 10) * Math.log10(tempPow * 0.0001 + 1);
            } else {
               tempPow = MAX_DISPLAY_HEIGHT;
            }
            g2d.setColor(Color.decode("#FF0000"));
            g2d.drawLine(rawInput, MAX_DISPLAY_HEIGHT, rawInput, (int) tempPow);
            cepystr = tempPow;//Current position of cepstrum vertical line
         }

         if (measurePhase) {
            g2d.setStroke(new BasicStroke(2));
            // The pan trace is centred at y = 125: a right-minus-left difference equal to
            // maxAmplitude moves it 124 px down, and an equal difference the other way moves it
            // 124 px up.
            double yr = phaseramp0[i] / maxAmplitude * 124.0;
            int col = (int) (phaseram0[i] / Math.PI * 499);
            g2d.setColor(phasecolors[col]);
            // prevphase is a field, so the first segment of each paint starts from the last column
            // of the previous paint.
            g2d.drawLine(rawInput - 1, (int) prevphase + MAX_DISPLAY_HEIGHT / 2, rawInput, (int) yr + MAX_DISPLAY_HEIGHT / 2);
            prevphase = yr;
            g2d.setStroke(new BasicStroke(1));
         }
      }

      double atxt;
      int dbtxt;
      if (mouseX > 35 && mouseX < 1061) {
         i = mouseX - 36;
         if (!isLogarithmic) {
            // Linear readout: i/1024 of half the sample rate. For example, at 96000 Hz, i = 512
            // reads 24.0 kHz.
            atxt = Math.round(0.5 * currentSampleRate / FFTSIZE * i / 100.) / 10.;//frequency obtaining
         } else {
            atxt = Math.round((int) (((Math.pow(10, i / ILOGFFTSIZE) - 1)) / logslope) / PHASELOGSPECTRUM * currentSampleRate / 20.) / 100.;
         }// for frequency when logarithmic display

         dbtxt = (int) (Math.round(20 * Math.log10(peakSpectr[i])));//amplitude obtaining
         int xc;
         // Readouts for the right half of the plot are drawn to the left of the cursor, and those
         // for the left half to the right, so the text stays inside the plot.
         if (i > 512) {
            xc = -35;
         } else {
            xc = 40;
         }
         int yc = mouseY;
         if (yc < 5) {
            yc = 5;
         }
         if (yc > MAX_DISPLAY_HEIGHT - 1) {
            yc = MAX_DISPLAY_HEIGHT - 1;
         }
         int yc1 = 0;
         if (yc < MAX_DISPLAY_HEIGHT / 2) {
            yc1 = 35;
         } else {
            yc1 = -25;
         }
         // Inverts the height mapping to find the amplitude at the pointer's height, and then
         // converts it to dB for the cyan readout.
         double txt = (MAX_DISPLAY_HEIGHT - yc) / (verticalScale * alpha);
         txt = Math.pow(10, txt) - 1;
         txt = txt / (gain * inputdn);
         int txtDb = (int) Math.round(20 * Math.log10(txt));// dB value at cursor
         g2d.setColor(Color.decode("#0000FF"));
         g2d.drawLine(mouseX, 5, mouseX, MAX_DISPLAY_HEIGHT - 1);//cursor

         g2d.setColor(Color.decode("#EEEEEE"));//drawstring

         String frequencyStr = String.valueOf(atxt);
         String dbtxtStr = String.valueOf(dbtxt);
         String dbGain = String.valueOf(txtDb);
         g2d.drawString(frequencyStr + " kHz", mouseX - fontMetrics.stringWidth(frequencyStr) + xc, yc - 15 + yc1);
         g2d.setColor(Color.decode("#FFBF00"));
         g2d.drawString(dbtxtStr + " dB", mouseX - fontMetrics.stringWidth(dbtxtStr) + xc, yc + yc1);
         g2d.setColor(Color.decode("#00EEEE"));
         if (isMouseOwner == 1) {
            g2d.drawLine(mouseX - 10, yc, mouseX + 10, yc);
            g2d.drawString(dbGain + " dB", mouseX - fontMetrics.stringWidth(dbGain) + xc, yc + 15 + yc1);
         }

         if (isLogarithmic && evaluationActive) {
            String strms;
            String strKHz;
            if (i > 0) {
               // msec holds seconds: i*2/sampleRate. For example, i = 48 at 96000 Hz gives 0.001,
               // which is shown as 1.0 ms and as its reciprocal, 1.0 kHz.
               double msec = i * (2. / currentSampleRate);//distance between axis and cursor
               strms = String.valueOf(Math.round(msec * 100000) / 100.);
               strKHz = String.valueOf(Math.round(1 / msec * 0.1) / 100.);
               g2d.setColor(Color.decode("#FF0000"));
               g2d.drawString(strms + " ms", 935 - fontMetrics.stringWidth(strms), 267);
               g2d.drawString(strKHz + " kHz", 1000 - fontMetrics.stringWidth(strKHz), 267);
            }
         }
      }
   }

   @Override
   public void run() {
      repaint();
   }

   @Override
   public void handlePair(MediaInfo mio, MediaInfo mio2) {
      currentBitDepth = mio.getFormat().getBitCount();
      currentSampleRate = mio.getSampleRate();
      if (currentBitDepth != previousBitDepth) {
         previousBitDepth = currentBitDepth;
         if (!extended200Db) {
            setGain(-100);
         }
      }
   }

   @Override
   public void onStatus(String text) {
      fftreset();
   }

   @Override
   public void onStateChanged(AnalysisState state) {
      if (state == AnalysisState.STOPPED) {
         datainit();
      }
      if (state == AnalysisState.NO_FILE) {
         fftreset();
      }
   }

   @Override
   public boolean accept(PlaybackAction reason, Object arg) {
      switch (reason) {
         case RESET_UI:
            fftreset();
            datainit();
            break;
         default:
            break;
      }
      return true;
   }

   @Override
   public void reset() {
      pendingLogMode = false;
      fftreset();
   }

   @Override
   public void mouseClicked(MouseEvent ev) {
      if (ev.getSource() == this) {
         if (ev.getClickCount() == 2) {
            setGain(-100);
            setLogFactor(-100, 0);
         }
      }
      if (ev.getSource() == this) {
         int x = ev.getX();
         int y = ev.getY();
         if (x > 36 && x < 250 && y > 250) {
            if (!isLogarithmic) {
               isLogarithmic = true;
            } else {
               isLogarithmic = false;
            }
            // Marks a log toggle as pending, so getPanel returns null until reset is called, even
            // after switching back to linear.
            pendingLogMode = true;
            notifyStateChanged(isLogarithmic);
            fftreset();
            repaint();
         }
         if (x > 330 && x < 400 && y > 250) {
            if (!measureStereo) {
               measureStereo = true;
            } else {
               measureStereo = false;
            }
            repaint();
         }
         if (x > 430 && x < 505 && y > 250) {
            if (!measurePhase) {
               measurePhase = true;
               // Dims the main traces while phase is shown, so the phase and pan trace stands out.
               fftmaincolor = new Color(0, 80, 0);
               main_color = new Color(0, 80, 0);
               right_color = new Color(0, 0, 80);
            } else {
               measurePhase = false;
               fftmaincolor = new Color(0, 180, 0);
               main_color = new Color(0, 255, 0);
               right_color = new Color(0, 0, 255);
            }
            repaint();
         }
         if (x > 625 && x < 710 && y > 250) {
            if (!extended200Db) {
               extended200Db = true;
            } else {
               extended200Db = false;
            }
            // Resets gain before fftreset swaps alpha and inputdn, so no scale computed for the
            // old mode survives.
            setGain(-100);
            fftreset();
            repaint();
         }
         if (x > 830 && x < 895 && y > 250) {
            // The cepstrum flag can be set in linear mode, but it is computed and drawn only on
            // the log axis.
            if (!evaluationActive) {
               evaluationActive = true;
            } else {
               evaluationActive = false;
            }
            fftreset();
            repaint();
         }
      }

      if (ev.getSource().getClass() == MeterCanvas.class) {
         ev.getX();
      }
   }

   @Override
   public void mousePressed(MouseEvent ev) {
   }

   @Override
   public void mouseReleased(MouseEvent ev) {
   }

   @Override
   public void mouseEntered(MouseEvent ev) {
   }

   @Override
   public void mouseExited(MouseEvent ev) {
      if ((ev.getSource() == this) || (ev.getSource().getClass() == SpectrumPanel.class)) {
         setMousePosition(0, 0);
      }
   }

   @Override
   public void mouseDragged(MouseEvent ev) {
      if (ev.getSource() == this) {
         setGain(ev.getY());
         if (isLogarithmic) {
            setLogFactor(ev.getX(), ev.getY());
         }
      }
   }

   @Override
   public void mouseMoved(MouseEvent ev) {
      if (ev.getSource().getClass() == SpectrumPanel.class) {
         isMouseOwner = 0;
         setMousePosition(ev.getX(), 250);
      }
      if (ev.getSource() == this) {
         isMouseOwner = 1;
         setMousePosition(ev.getX(), ev.getY());
      }
   }

   /**
    * Gives this view only in linear mode with no log toggle pending, and null otherwise.
    */
   public SpectrumAnalyzerView getPanel() {
      if ((!isLogarithmic) && (!pendingLogMode)) {
         return this;
      } else {
         return null;
      }
   }

   @Override
   public Object get() {
      return getPanel();
   }
}
