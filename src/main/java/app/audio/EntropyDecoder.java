/*
 * Reads the residuals of a block, split into 2^partitionOrder partitions. For each partition it
 * reads a Rice parameter of paramBits bits. The all-ones value is an escape: a 5-bit width
 * follows, and then raw signed values of that width. The first partition skips predictorOrder
 * warm-up samples.
 */
package app.audio;

import java.io.IOException;

public class EntropyDecoder extends ResidualStep {
    @Override
	void process(BitReader reader, int predictorOrder, int partitionOrder, FrameHeader header, int[] samples) throws IOException {
        final int partitionCount = 1 << partitionOrder;
        // For example, blockSize 4096 with partitionOrder 2 gives a partSize of 1024, and with
        // predictorOrder 8 the first partition holds 1016 values; partitionOrder 0 gives a single
        // partition of blockSize minus predictorOrder.
        final int partSize = (partitionOrder > 0) ? header.blockSize >> partitionOrder : header.blockSize - predictorOrder;
        if (predictorOrder == 0) {
            if (header.blockSize < predictorOrder) return;
        } else {
            if (partSize < predictorOrder) return;
        }

        int output = 0;

        // Room for at least 2^6 partitions.
        context.ensurePartitions(Math.max(6, partitionOrder));

        for (int i = 0; i < partitionCount; i++) {
            int k = reader.readBits(context.paramBits);
            context.riceParams[i] = k;

            if (k < (1 << context.paramBits) - 1) {
                int len;
                if (partitionOrder != 0 && i <= 0)
                    len = partSize - predictorOrder;
                else
                    len = partSize;
                reader.readRice(samples, output, len, k);
                output += len;
            } else {
                // fixed-length
                k = reader.readBits(5);
                context.bitWidths[i] = k;

                int start = (partitionOrder != 0 && i <= 0) ? predictorOrder : 0;
                for (int j = start; j < partSize; j++) {
                    samples[output++] = reader.readSignedBits(k);
                }
            }
        }
    }
}
