/*
 * Runs per-channel second-order IIR filters over blocks of doubles, with coefficients fixed at
 * construction from the sample rate. The constructor builds a high-shelf biquad shared by channels
 * 1 and 2 and a high-pass biquad shared by channels 3 and 4. process then runs one channel's
 * biquad over n samples. Each channel keeps its own history across calls, so consecutive blocks on
 * one channel form a continuous stream.
 */
package app.audio;

public class KWeightingFilter {

    /**
     * Indexed [channel][slot]. Slot 0 is unused and slots 1 to 5 hold the normalized b0, b1, b2,
     * a1, a2. A channel whose row stays all zero gets zero output from process.
     */
    double coefficients[][] = new double[64][8];

    /**
     * Slot 2 holds the newest sample and slot 0 the oldest; only slots 0 to 2 are used.
     */
    double inputHistory[][] = new double[64][8];
    double outputHistory[][] = new double[64][8];

    public KWeightingFilter(float sampleRate) {
        computeCoefficients(sampleRate);
    }

    // Biquad coefficients per channel, normalized by a0: [1]=b0, [2]=b1, [3]=b2, [4]=a1, [5]=a2
    private void computeCoefficients(float sampleRate) {
        // High-shelf section, +4 dB from 1500 Hz, for channels 1 and 2
        {
            double q = 1.0 / Math.sqrt(2.0);
            int channel = 1;
            double freq = 1500.0;
            // This is the shelf amplitude from the 4 dB gain, 10^(4/40) ≈ 1.122. At 48000 Hz,
            // omega is 2π·1500/48000 ≈ 0.196 rad.
            double A = Math.pow(10.0, 4.0 / 40.0);
            double omega = 2 * Math.PI * freq / sampleRate;
            double alpha = Math.sin(omega) / (2.0 * q);

            double b0 = A * (A + 1.0 + (A - 1.0) * Math.cos(omega) + 2.0 * Math.sqrt(A) * alpha);
            double b1 = -2.0 * A * (A - 1.0 + (A + 1.0) * Math.cos(omega));
            double b2 = A * (A + 1.0 + (A - 1.0) * Math.cos(omega) - 2.0 * Math.sqrt(A) * alpha);
            double a0 = A + 1.0 - (A - 1.0) * Math.cos(omega) + 2.0 * Math.sqrt(A) * alpha;
            double a1 = 2.0 * (A - 1.0 - (A + 1.0) * Math.cos(omega));
            double a2 = A + 1.0 - (A - 1.0) * Math.cos(omega) - 2.0 * Math.sqrt(A) * alpha;

            // Dividing by a0 lets process leave out the output scaling, so its recurrence assumes
            // a0 = 1.
            coefficients[channel + 1][1] = coefficients[channel][1] = b0 / a0;
            coefficients[channel + 1][2] = coefficients[channel][2] = b1 / a0;
            coefficients[channel + 1][3] = coefficients[channel][3] = b2 / a0;
            coefficients[channel + 1][4] = coefficients[channel][4] = a1 / a0;
            coefficients[channel + 1][5] = coefficients[channel][5] = a2 / a0;
        }

        // High-pass section at 50 Hz, for channels 3 and 4
        {
            double q = 0.6;
            int channel = 3;
            // At 48000 Hz this is about 0.00654 rad.
            double omega = 2 * Math.PI * 50.0 / sampleRate;
            double alpha = Math.sin(omega) / (2.0 * q);

            double b0 = (1.0 + Math.cos(omega)) / 2.0;
            double b1 = -(1.0 + Math.cos(omega));
            double b2 = (1.0 + Math.cos(omega)) / 2.0;
            double a0 = 1.0 + alpha;
            double a1 = -2.0 * Math.cos(omega);
            double a2 = 1.0 - alpha;

            coefficients[channel + 1][1] = coefficients[channel][1] = b0 / a0;
            coefficients[channel + 1][2] = coefficients[channel][2] = b1 / a0;
            coefficients[channel + 1][3] = coefficients[channel][3] = b2 / a0;
            coefficients[channel + 1][4] = coefficients[channel][4] = a1 / a0;
            coefficients[channel + 1][5] = coefficients[channel][5] = a2 / a0;
        }
    }

    public void process(int channel, double[] input, double[] output, int n) {
        for (int i = 0; i < n; i++) {
            // Shifting the window before storing the new sample turns slots 1 and 0 into x[n-1]
            // and x[n-2].
            inputHistory[channel][0] = inputHistory[channel][1];
            inputHistory[channel][1] = inputHistory[channel][2];
            inputHistory[channel][2] = input[i];

            outputHistory[channel][0] = outputHistory[channel][1];
            outputHistory[channel][1] = outputHistory[channel][2];

            // Direct form I: y[n] = b0·x[n] + b1·x[n-1] + b2·x[n-2] − a1·y[n-1] − a2·y[n-2], where
            // slot 2 of each history is the current sample.
            outputHistory[channel][2] = coefficients[channel][1] * inputHistory[channel][2]
                    + coefficients[channel][2] * inputHistory[channel][1]
                    + coefficients[channel][3] * inputHistory[channel][0]
                    - coefficients[channel][4] * outputHistory[channel][1]
                    - coefficients[channel][5] * outputHistory[channel][0];

            output[i] = outputHistory[channel][2];
        }
    }

}
