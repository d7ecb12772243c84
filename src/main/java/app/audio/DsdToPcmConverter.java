/*
 * Converts a block of DSD bytes to 24-bit little-endian PCM bytes. Filter stages are picked by the
 * input sample rate, and every stage shares sampleBuffer. For 1-bit input, a rate-specific stage
 * first fills the buffer from the bytes using the phase, and a decimating stage then filters it in
 * place. For other widths, the decimating stage reads the bytes directly through processMultiBit.
 * The output count shrinks by each decimation ratio before the samples are packed into bytes.
 */
package app.audio;

import java.nio.ByteBuffer;
import java.util.Random;

public class DsdToPcmConverter {

    private final int sampleRate; // 2822400 or 5644800 or ect
    private final int targetRate;
    private final BitDepth bitWidth;
    /**
     * 0, or 1 when phaseInverted; it is passed only to the first stage of the 1-bit paths.
     */
    private int phase;
    private final double ditherScale = Math.pow(10, -7.3);
    private final Random ditherRandom = new Random();
    /**
     * Shared scratch space for every stage; its length is fixed at construction from bufferSize.
     */
    private double[] sampleBuffer;

    FilterStage filterStage0;
    FilterStage filterStage1;
    FilterStage filterStage2;
    FilterStage filterStage7;
    FilterStage filterStage3;
    FilterStage filterStage8;
    FilterStage filterStage4;
    FilterStage filterStage5;

    public DsdToPcmConverter(int sampleRate, int targetRate, BitDepth bitWidth, int bufferSize, boolean phaseInverted) {

        this.filterStage0 = new FilterStage(0);
        this.filterStage1 = new FilterStage(1);
        this.filterStage2 = new FilterStage(2);
        this.filterStage7 = new FilterStage(7);
        this.filterStage3 = new FilterStage(3);
        this.filterStage8 = new FilterStage(8);
        this.filterStage4 = new FilterStage(4);
        this.filterStage5 = new FilterStage(5);

        this.sampleRate = sampleRate;
        this.targetRate = targetRate;
        this.bitWidth = bitWidth;

        if (!phaseInverted) {
            this.phase = 0;
        } else {
            this.phase = 1;
        }

        this.sampleBuffer = new double[bufferSize];

    }

    public byte[] convert (byte[] dsdByteValues) {

        int inCount = dsdByteValues.length;
        // Defaults to inCount, so a rate matching no branch emits inCount samples from whatever
        // sampleBuffer already holds.
        int outCount = inCount;

        // Decimates by 2, so 4096 input bytes give 2048 output samples.
        if (sampleRate == 2822400) {

            if (bitWidth == BitDepth.BIT_1) {
                this.filterStage0.process(this.phase, 0, inCount, dsdByteValues, this.sampleBuffer);
                this.filterStage5.process(0, 2, inCount, this.sampleBuffer, this.sampleBuffer);
                outCount = inCount / 2;
            } else {
                this.filterStage5.processMultiBit(1, 2, inCount, dsdByteValues, this.sampleBuffer);
                outCount = inCount / 2;
            }

        }

        if (sampleRate == 5644800) {


            if (bitWidth == BitDepth.BIT_1) {
                this.filterStage1.process(this.phase, 1, inCount, dsdByteValues, this.sampleBuffer);
                this.filterStage4.process(0, 2, inCount, this.sampleBuffer, this.sampleBuffer);
                outCount = inCount / 2;
            } else {
                this.filterStage4.processMultiBit(1, 2, inCount, dsdByteValues, this.sampleBuffer);
                outCount = inCount / 2;
            }

        }

        // Decimates by 4, so 4096 bytes give 1024 samples.
        if (sampleRate == 11289600) {


            if (bitWidth == BitDepth.BIT_1) {

                this.filterStage2.process(this.phase, 2, inCount, dsdByteValues, this.sampleBuffer);
                this.filterStage3.process(0, 4, inCount, this.sampleBuffer, this.sampleBuffer);
                outCount = inCount / 4;

            } else {
                this.filterStage3.processMultiBit(1, 4, inCount, dsdByteValues, this.sampleBuffer);
                outCount = inCount / 4;
            }
        }

        // Chains two decimations on the shared buffer, first by 2 and then by 4. The second is
        // given the halved count, so 4096 bytes give 4096/2/4 = 512 samples.
        if (sampleRate == 22579200) {
            if (bitWidth == BitDepth.BIT_1) {

                this.filterStage7.process(this.phase, 7, inCount, dsdByteValues, this.sampleBuffer);
                this.filterStage8.process(0, 2, inCount, this.sampleBuffer, this.sampleBuffer);
                int currentOutCount = inCount / 2;
                this.filterStage3.process(1, 4, currentOutCount, this.sampleBuffer, this.sampleBuffer);
                outCount = inCount / 2 / 4;

            } else {
                this.filterStage8.processMultiBit(1, 2, inCount, dsdByteValues, this.sampleBuffer);
                int currentOutCount = inCount / 2;
                this.filterStage3.process(1, 4, currentOutCount, this.sampleBuffer, this.sampleBuffer);
                outCount = inCount / 2 / 4;
            }
        }

        // The output is 24-bit whatever bitWidth is; bitWidth only chooses the filter path.
        int inc = BitDepth.BIT_24.getBytesPerSample();
        ByteBuffer buffer = ByteBuffer.allocate(outCount * inc);

        for (int i = 0; i < outCount; i++) {
            writeSample(BitDepth.BIT_24, buffer, BitDepth.BIT_24.toLongSample(this.sampleBuffer[i]));
        }

        return buffer.array();
    }

    private void writeSample (BitDepth bitWidth, ByteBuffer buffer, long pcmSample) {

        // If getBytesPerSample returns 3, end is 5, so indexes 7, 6 and 5 of the big-endian long
        // are copied and the higher bytes are dropped.
        int end = 8 - bitWidth.getBytesPerSample();
        ByteBuffer longBuffer = ByteBuffer.allocate(8);
        longBuffer.putLong(pcmSample);

        // Writes the low-order bytes of the sample in little-endian order
        for (int i = 7; i >= end; i--) {
            buffer.put(longBuffer.get(i));
        }

    }

}
