/*
 * Turns a block of 2048 samples into a smoothed dB spectrum. The constructor fills the window
 * once, setSamples supplies the block, and computeSpectrum (directly or through run) windows it,
 * runs an in-place radix-2 FFT, averages bin magnitudes with recent results in history, and passes
 * the 1024 dB values plus one level figure to SpectrumDisplay.update.
 */
package app.audio;

public class HarmonicDistortionAnalyzer implements Runnable {

    private boolean running = false;
    
    private final int FFT_SIZE = 2048;
    private final int fftBits = (int) (Math.log10(FFT_SIZE) / Math.log10(2));
    private final int hopSize = 256;
    private final double[] window = new double[FFT_SIZE];
    private final double[][] history = new double[32][1024];
    private final double[] magnitudesDb = new double[FFT_SIZE / 2];
    private double[] samples = new double[FFT_SIZE];
    private int historyIndex = 0;
    /**
     * Only the first four rows of history are read or written, so each bin is averaged over four
     * stored results plus the current one.
     */
    private final int historyLength = 4;

    private double averageLevel;

    public HarmonicDistortionAnalyzer() {
        initWindow();
    }
 
    public boolean isRunning() {
    	return running;
    }
    /**
     * computeSpectrum reads entries 0 to 2047 of this array, so it must hold at least FFT_SIZE
     * values.
     */
    public void setSamples(double[] samples) {
    	this.samples = samples;
    }
    // 7-term blackman-harris window coefficients
    private void initWindow() {
    	for (int i = 0, n = FFT_SIZE-1; i < FFT_SIZE; i++) {
    		double z = (2 * Math.PI * i) / n;
            window[i] = (0.27105140069342
                    - 0.43329793923448 * Math.cos(z)
                    + 0.21812299954311 * Math.cos(2 * z)
                    - 0.06592544638803 * Math.cos(3 * z)
                    + 0.01081174209837 * Math.cos(4 * z)
                    - 0.00077658482522 * Math.cos(5 * z)
                    + 1.388721735e-05 * Math.cos(6 * z));
        }
    }

    // windowed fft of the current samples, averaged with recent history
    public void computeSpectrum() {
    	int isign = 1;
    	int n = FFT_SIZE;
        final double[] x = new double[FFT_SIZE];
        final double[] y = new double[FFT_SIZE];

    	for (int i = 0; i < FFT_SIZE; i++) {
    		x[i] = window[i] * samples[i];
    		y[i] = 0d;
        }
                
        // bit-reversal permutation
       int n1 = n >> 1;
        int j = 0;

        // j holds the bit-reversed form of i, and swapping only when i < j moves each pair exactly
        // once.
        for (int i = 0; i < n - 1; ++i) {
            if (i < j)
            {
                double tmpx = x[i]; // tmpx is real, tmpy is imaginary
                double tmpy = y[i];
                x[i] = x[j];
                y[i] = y[j];
                x[j] = tmpx;
                y[j] = tmpy;
            }
            // bit-reversed counter
            int k = n1;
            while (k <= j)
            {
                j -= k;
                k >>= 1;
            }
            j += k;
        }

        // The twiddle step starts at angle pi for the two-point stage; the half-angle formulas
        // below halve it after each stage, and isign 1 makes the sine negative, giving a forward
        // transform.
        double wr = -1;
        double wi = 0;
        int k = 1;

        for (int m = 0; m < fftBits; ++m)
        {
            int l = k;
            k <<= 1;
            double ur = 1;
            double ui = 0;

            for (j = 0; j < l; ++j)
            {
                for (int i = j; i < n; i += k)
                {
                    int ik = i + l;
                    double tmpx = ur * x[ik] - ui * y[ik];
                    double tmpy = ur * y[ik] + ui * x[ik];

                    x[ik] = x[i] - tmpx;
                    y[ik] = y[i] - tmpy;
                    x[i] += tmpx;
                    y[i] += tmpy;
                }

                double utmp = ur * wr - ui * wi;
                ui = ur * wi + ui * wr;
                ur = utmp;
            }

            wi = Math.sqrt((1 - wr) / 2);
            if (isign == 1) wi = -wi;
            wr = Math.sqrt((1 + wr) / 2);
        }
        
        // The index moves before the loop, so the row it lands on, the oldest, still counts in
        // this frame's average and is then overwritten.
        historyIndex++; // recent history
        if (historyIndex >= historyLength) historyIndex = 0;

        for (int ix = 0; ix < magnitudesDb.length; ix++) {
        	double magnitude = Math.sqrt((x[ix] / hopSize) * (x[ix] / hopSize) + (y[ix] / hopSize) * (y[ix] / hopSize));

            for (int i = 0; i < historyLength; i++) {
                magnitude += history[i][ix];
            }
            // Stored values are already averaged, so old frames fade gradually; with history all
            // zero, a raw magnitude of 1 gives 0.2, about -14 dB.
            magnitude /= (historyLength + 1);

            if (magnitude > 0) {
                magnitudesDb[ix] = 20 * Math.log10(magnitude);
            } else {
                magnitudesDb[ix] = -150;
            }
            if (magnitudesDb[ix] < -150) magnitudesDb[ix] = -150;

            history[historyIndex][ix] = magnitude;
        }

        // Reads row 0 of history whichever row was written this frame.
        averageLevel = (history[0][116] + history[0][163] + history[0][209] + history[0][255]) / 4;

        double averageDb = averageLevel > 0 ? 20 * Math.log10(averageLevel) + 8 : -155;
        
        SpectrumDisplay.update(magnitudesDb, averageDb);    
	}

	@Override
	public void run() {
		// running is true only while computeSpectrum executes inside run.
		running = true;
		computeSpectrum();
		running = false;
	}
}
