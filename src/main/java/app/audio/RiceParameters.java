package app.audio;

/**
 * Contents of a partitioned Rice residual: the parameter of each partition, or the raw bit width
 * of an escaped one, and the width of the parameter field (4 for RICE, 5 for RICE2).
 */
public class RiceParameters {
    public int[] riceParams = new int[0];
    public int[] bitWidths = new int[0];
    public int paramBits = 4;

    /**
     * Makes room for the 2^order partitions of a residual.
     */
    public void ensurePartitions(int order) {
        // The arrays only grow. After a smaller order, entries past 2^order keep older values.
        // Order 4 gives 16 partitions.
        if (riceParams.length < 1 << order) {
            riceParams = new int[1 << order];
            bitWidths = new int[1 << order];
        }
    }
}
