/*
 * Rebuilds signal samples from prediction residuals using a fixed polynomial predictor of order 0
 * to 4. It reads the order samples already written just before outputOffset, so outputOffset must
 * be at least order, and any other order writes nothing. For order 2, previous samples 10 and 12
 * with a residual of 1 give 2*12 - 10 + 1 = 15.
 */
package app.audio;

public class FixedPredictor {

    /**
     * Restores samples from residuals using a fixed polynomial predictor of the
     * given order (0 to 4), writing them to output starting at outputOffset.
     */
    public static void predict(int[] input, int count, int order, int output[], int outputOffset) {
        switch(order) {
        case 0:
            for(int i = 0; i < count; i++)
                output[i + outputOffset] = input[i];
            break;
        case 1:
            for(int i = 0; i < count; i++)
                output[i + outputOffset] = input[i] + output[i + outputOffset - 1];
            break;
        case 2:
            for(int i = 0; i < count; i++)
                output[i + outputOffset] = input[i] + (output[i + outputOffset - 1] << 1) - output[i + outputOffset - 2];
            break;
        case 3:
            // Order 3 predicts 3*(x1 - x2) + x3, building the tripling from a shift plus one more
            // copy.
            for(int i = 0; i < count; i++)
                output[i + outputOffset] = input[i] + ((output[i + outputOffset - 1] - output[i + outputOffset - 2]) << 1) + (output[i + outputOffset - 1] - output[i + outputOffset - 2]) + output[i + outputOffset - 3];
            break;
        case 4:
            for(int i = 0; i < count; i++)
                output[i + outputOffset] = input[i] + ((output[i + outputOffset - 1] + output[i + outputOffset - 3]) << 2) - ((output[i + outputOffset - 2] << 2) + (output[i + outputOffset - 2] << 1)) - output[i + outputOffset - 4];
            break;
        }
    }
}
