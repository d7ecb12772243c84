/*
 * Computes floor of log base 2 by counting right shifts; 8 gives 3, 1 gives 0.
 */
package app.audio;

public final class BitUtil {

    public static int floorLog2(int value) {
        int n = 0;
        while ((value >>= 1) != 0) {
            n += 1;
        }
        return n;
    }
}
