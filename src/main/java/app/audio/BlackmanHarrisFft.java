/*
 * Runs an in-place radix-2 FFT over separate real and imaginary arrays of one fixed size,
 * optionally windowing the input with a seven-term cosine sum. The constructor computes the stage
 * count, window and normalization once; each transform call reuses them and overwrites the
 * caller's arrays.
 */
package app.audio;

public class BlackmanHarrisFft {

    private final int size;
    private final int log2Size;
    private double[] window;
    private double normalization;

    public BlackmanHarrisFft(int frameSize) {
        this.size = frameSize;
        // Stage count by truncated base-2 logarithm; the frame size must be a power of two, so
        // 1024 needs 10 stages.
        this.log2Size = (int) (Math.log10(frameSize) / Math.log10(2));
        buildWindow();
    }

    private void buildWindow() {
        window = new double[this.size];

        normalization = 0.0d;
        for (int i = 0; i < this.size; i++) {
            double arg = 2 * Math.PI * i / (this.size - 1);
            window[i] = 0.27105140069342
                    - 0.43329793923448 * Math.cos(arg)
                    + 0.21812299954311 * Math.cos(2 * arg)
                    - 0.06592544638803 * Math.cos(3 * arg)
                    + 0.01081174209837 * Math.cos(4 * arg)
                    - 0.00077658482522 * Math.cos(5 * arg)
                    + 0.00001388721735 * Math.cos(6 * arg);
            normalization += window[i];
        }
        // Twice the reciprocal of the window sum, which turns a windowed sinusoid's peak bin back
        // into roughly its amplitude.
        normalization = 2d / normalization;
    }

    public void transform(int direction, boolean scaling, double[] real, double[] imag) {
        int dir = direction;
        int m = this.log2Size;
        int n, i, i1, j, k, i2, l, l1, l2;
        double c1, c2, tReal, tImag, ur, ui, a1r, a1i;

        // Only direction 1 with scaling applies the window; any other direction runs the
        // positive-exponent transform with no windowing or final scaling.
        if (dir == 1 && scaling) {
            for (int s = 0; s < size; s++) {
                real[s] = window[s] * real[s];
                imag[s] = window[s] * imag[s];
            }
        }

        n = this.size;
        // Cosine and sine of pi, the first stage's twiddle step; the half-angle formulas below
        // halve it each stage.
        c1 = -1.0;
        c2 = 0.0;
        l2 = 1;

        i2 = n >> 1;
        j = 0;

        // bit-reversal reordering
        for (i = 0; i < n - 1; i++) {
            // j holds the bit-reversed index of i, and swapping only when i < j exchanges each
            // pair once; for n = 8, 1 swaps with 4 and 3 with 6.
            if (i < j) {
                tReal = real[i];
                tImag = imag[i];
                real[i] = real[j];
                imag[i] = imag[j];
                real[j] = tReal;
                imag[j] = tImag;
            }
            k = i2;
            while (k <= j) {
                j -= k;
                k >>= 1;
            }
            j += k;
        }

        for (l = 0; l < m; l++) {
            l1 = l2;
            l2 <<= 1;
            ur = 1.0;
            ui = 0.0;
            for (j = 0; j < l1; j++) {
                for (i = j; i < n; i += l2) {
                    i1 = i + l1;
                    a1r = ur * real[i1] - ui * imag[i1];
                    a1i = ur * imag[i1] + ui * real[i1];
                    real[i1] = real[i] - a1r;
                    imag[i1] = imag[i] - a1i;
                    real[i] += a1r;
                    imag[i] += a1i;
                }
                double tr = ur * c1 - ui * c2;
                ui = ur * c2 + ui * c1;
                ur = tr;
            }
            c2 = Math.sqrt((1.0 - c1) / 2.0);
            if (direction == 1) {
                c2 = -c2;
            }
            c1 = Math.sqrt((1.0 + c1) / 2.0);
        }

        if (dir == 1 && scaling) {
            for (int s = 0; s < n; s++) {
                real[s] = real[s] * normalization;
                imag[s] = imag[s] * normalization;
            }
        } else if (dir == 1 && !scaling) {
            for (int s = 0; s < n; s++) {
                real[s] = real[s] / this.size;
                imag[s] = imag[s] / this.size;
            }
        }

    }
}
