/*
 * Computes a smoothed stereo magnitude spectrum from sample frames pulled from a playback source.
 * Each computeSpectrum call appends left and right samples to two ring buffers. Once count samples
 * have built up, it windows the latest count samples of each channel, runs a radix-2 FFT on each,
 * and blends the averaged magnitudes into a running spectrum. reconfigure runs on status updates,
 * RESET_UI actions and resolution changes; it sets the transform size and clears every buffer,
 * while reset only restarts the fill count and the smoothed bins.
 */
package app.audio;

/**
 * The Class SpectrumAnalyzer.
 */
@AudioProperty(mode = AnalysisManager.AnalysisType.Spectrum)
public class SpectrumAnalyzer extends PriorityTask implements BatchTrackListener, EntryFilter, StateListener, StatusListener, Resettable {
    
    private final double[] window;
    private final double[] smoothed;
    /**
     * Ring buffers with left samples in real and right samples in imag, not complex parts; they
     * are sized 8192, so either transform size fits.
     */
    private final double[] real;
    private final double[] imag;
    /**
     * Lower bound of 1e-10 applied to every smoothed magnitude, so the bins stay above zero.
     */
    private final double floor;
    private double scale;
    private int writePos;
    /**
     * count is the active transform size, 2048 or 8192 after construction; logSize is its base-2
     * logarithm, which is the number of FFT stages.
     */
    private int count = 8192, logSize;
    private SpectrumFrame2 result;
    private boolean highResolution = false;
    /**
     * Samples appended since the last reconfigure or reset; the FFT runs only once this reaches
     * count.
     */
    private int framesFilled;
    PlaybackManager spectrumSource;

    /**
     * Instantiates a new spectrum analyzer.
     */
    public SpectrumAnalyzer() {
        super();
        this.floor = Math.pow(10, -10);
        this.window = new double[count];
        this.smoothed = new double[count];
        this.real = new double[count];
        this.imag = new double[count];
        this.spectrumSource = getPlatform();
        this.reconfigure();
    }

    /** Fill window using a Blackman-Harris window. */
    private synchronized void computeWindow() {
        for (int i = 0; i < count; i++) {
            final double mult = 2 * Math.PI * i / (count - 1);
            window[i] = 0.27105140069342 - (0.43329793923448 * Math.cos(mult)) + (0.21812299954311 * Math.cos(2.0 * mult))
                    - (0.06592544638803 * Math.cos(3.0 * mult)) + (0.01081174209837 * Math.cos(4.0 * mult))
                    - (0.00077658482522 * Math.cos(5.0 * mult)) + (0.00001388721735 * Math.cos(6.0 * mult));
        }
    }

    /**
     * Reconfigure.
     */
    public synchronized final void reconfigure() {
        // For example, 2048 gives logSize 11 and scale 256, so FFT outputs are divided by count/8.
        count = !highResolution ? 2048 : 8192;
        logSize = (int) (Math.log10(count) / Math.log10(2));
        scale = count / 8;
        computeWindow();
        for (int i = 0; i < count; i++) {
            smoothed[i] = floor;
            imag[i] = real[i] = 0;
        }
        writePos = 0;
        framesFilled = 0;
    }

    /**
     * FFT.
     *
     * @param fftReal
     *            the fft real
     * @param fftImag
     *            the fft imag
     * @param real
     *            the real
     * @param imag
     *            the imag
     */
    private void fft(final double[] fftReal, final double[] fftImag, final double[] real, final double[] imag) {
        final int m = logSize;
        final int sign = 1;
        final int n = count;
        final int nv2 = n >> 1;
        int k = 0;
        // Bit-reversal permutation: k follows the bit-reversed index of i, and swapping only when
        // i < k exchanges each pair once, so for n = 8, i = 1 pairs with k = 4.
        for (int i = 0; i < n - 1; i++) {
            if (i < k) {
                final double tmpr = fftReal[i];
                final double tmpi = fftImag[i];
                fftReal[i] = fftReal[k];
                fftImag[i] = fftImag[k];
                fftReal[k] = tmpr;
                fftImag[k] = tmpi;
            }
            int l = nv2;
            while (l <= k) {
                k = k - l;
                l = l >> 1;
            }
            k = k + l;
        }
        int le = 1;
        double ci = 0;
        double cr = -1;
        // One pass per stage: le doubles up to n, and the twiddle ur + i*ui advances by the stage
        // root cr + i*ci.
        for (int l = 0; l < m; l++) {
            final int le1 = le;
            le = le << 1;
            double ur = 1;
            double ui = 0;
            for (int j = 0; j < le1; j++) {
                for (int i = j; i < n; i += le) {
                    final int ip = i + le1;
                    final double tr = (ur * fftReal[ip]) - (ui * fftImag[ip]);
                    final double ti = (ur * fftImag[ip]) + (ui * fftReal[ip]);
                    fftReal[ip] = fftReal[i] - tr;
                    fftImag[ip] = fftImag[i] - ti;
                    fftReal[i] = fftReal[i] + tr;
                    fftImag[i] = fftImag[i] + ti;
                }
                final double tmpr = (ur * cr) - (ui * ci);
                ui = (ur * ci) + (ui * cr);
                ur = tmpr;
            }
            // Half-angle formulas turn this stage's root into the next one's; ci must use cr
            // before cr is overwritten, and the negation gives the forward direction.
            ci = Math.sqrt((1 - cr) / 2);
            if (sign == 1) {
                ci = -ci;
            }
            cr = Math.sqrt((1 + cr) / 2);
        }
        // Only bins below half the size are kept, because the inputs are real and the upper half
        // mirrors them.
        for (int i = 0; i < count / 2d; i++) {
            real[i] = fftReal[i] / scale;
            imag[i] = fftImag[i] / scale;
        }
    }

    /**
     * Compute spectrum.
     *
     * @return the spectrum frame
     * @throws Exception
     *             the exception
     */
    public synchronized SpectrumFrame2 computeSpectrum() throws Exception {
        Thread.currentThread().setName(getClass().getSimpleName());
        double f1r[] = new double[count];
        double f1i[] = new double[count];
        double f2r[] = new double[count];
        double f2i[] = new double[count];
        double fr1[] = new double[count];
        double fi1[] = new double[count];
        double fr2[] = new double[count];
        double fi2[] = new double[count];
        SpectrumFrame frame = this.spectrumSource.getDetails();
        int length = frame.commonLength();
        // A longer frame contributes only its first count samples.
        if (length > count) {
            length = count;
        }
        for (int i = 0; i < length; i++) {
            this.real[writePos] = frame.getLeft()[i];
            this.imag[writePos] = frame.getRight()[i];
            writePos++;
            if (writePos >= count) {
                writePos = 0;
            }
        }
        // Until the ring buffer has been filled once, only the buffered samples are updated
        if (framesFilled < count) {
            framesFilled += length;
        } else {
            // Starting at writePos reads from the oldest sample, so the window is applied in time
            // order.
            int pos = writePos;
            for (int i = 0; i < count; i++) {
                f1r[i] = window[i] * this.real[pos];
                f1i[i] = 0;
                f2r[i] = window[i] * this.imag[pos];
                f2i[i] = 0;
                pos++;
                if (pos >= count)
                    pos = 0;
            }
            fft(f1r, f1i, fr1, fi1);
            fft(f2r, f2i, fr2, fi2);
            for (int i = 0; i < (count / 2d); i++) {
                final double d1 = Math.sqrt(fr1[i] * fr1[i] + fi1[i] * fi1[i]);
                final double d2 = Math.sqrt(fr2[i] * fr2[i] + fi2[i] * fi2[i]);
                // Averages the two channel magnitudes, then mixes half of that with half of the
                // previous value.
                smoothed[i] = (smoothed[i] + ((d1 + d2) / 2)) / 2;
                if (smoothed[i] < floor){
                    smoothed[i] = floor;
                }
            }
        }
        // Before the buffer fills, the raw FFT arrays returned here are still all zero.
        return result = new SpectrumFrame2(smoothed, fr1, fi1, fr2, fi2);
    }

    @Override
    public synchronized void reset() {
        // Unlike reconfigure, this keeps the ring buffer contents and write position and clears only
        // the lower half of the smoothed bins.
        framesFilled = 0;
        for(int i = 0; i < count / 2; i++){
            this.smoothed[i] = floor;
        }

    }

    @Override
    public void onStatus(final String nestedKey) {
        this.reconfigure();        
    }

    @Override
    public void onStateChanged(final AnalysisState x) {
    }

    @Override
    public boolean accept(final PlaybackAction reason, final Object listener) {
        switch(reason) {
        case RESET_UI:
            this.reconfigure();
            break;
        default:
            break;
        }
        return true;
    }

    @Override
    public void onStateChanged(final boolean highResolution) {
        // The flag takes effect only through reconfigure, which also discards all buffered
        // samples.
        this.highResolution = highResolution;
        this.reconfigure();
    }

    @Override
    public Object compute() throws Exception {
        return computeSpectrum();
    }
}
