package app.audio;

public class FixedPointFilter {

    /*
     * Restores num_samples values from a residual using a linear predictor:
     * result[result_step + t] = samples[t] + (sum of taps[s] * result[result_step + t - s - 1]) >> bitwise_gain.
     * The predictor sum is kept in an int.
     */
    public static void filterInt(int[] samples,
                                 int num_samples,
                                 int[] taps,
                                 int num_taps,
                                 int bitwise_gain,
                                 int[] result,
                                 int result_step) {
        for (int t = 0; t < num_samples; t++) {
            int sum = 0;
            for (int s = 0; s < num_taps; s++) {
                // Products and sum can overflow int silently for large taps or samples; use
                // filterLong then.
                sum += taps[s] * result[result_step + t - s - 1];
            }
            // The arithmetic shift rounds toward negative infinity, e.g. -3 >> 1 = -2.
            result[result_step + t] = samples[t] + (sum >> bitwise_gain);
        }
    }

    /*
     * Same as filterInt, but the predictor sum is kept in a long.
     */
    public static void filterLong(int[] samples,
                                  int num_samples,
                                  int[] taps,
                                  int num_taps,
                                  int bitwise_gain,
                                  int[] result,
                                  int result_step) {
        for (int t = 0; t < num_samples; t++) {
            long sum = 0L;
            for (int s = 0; s < num_taps; s++) {
                // Widening one factor before the multiply keeps each product exact; the sum is
                // narrowed to int only after the shift.
                sum += (long) taps[s] * result[result_step + t - s - 1];
            }
            result[result_step + t] = samples[t] + (int) (sum >> bitwise_gain);
        }
    }
}
