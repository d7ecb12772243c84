/*
 * Filters a stream of complex (real/imaginary) samples in the frequency domain with half-frame
 * overlap. processBlock gathers input in a circular buffer and, after every frameSize/2 samples,
 * transforms the newest frameSize samples. It scales each bin by a precomputed gain, optionally
 * moves the passband down toward bin 1, transforms back and appends the middle half of the frame
 * to an output ring. setFrequency and setBandwidth turn hertz into a bin range and rebuild that
 * gain, which is reshaped by a windowed round trip through the time domain. The synchronized
 * setters and applyBinGain share one lock, so a gain is never rebuilt while a frame is being
 * multiplied.
 */
package app.audio;

public class BandPassFilter {

    private final int frameSize;

    private int sampleRate = 48000;
    /**
     * Integer division: with the default rate this starts at 12000 and the bandwidth at 24000.
     */
    private double frequency = sampleRate / 4;
    private double bandwidth = sampleRate / 2;
    /**
     * Stays 1 until setSampleRate is called, so until then frequencies are read directly as bin
     * numbers.
     */
    private double binWidth = 1;

    private int lowBin; // first bin (inclusive) frequency within bandpass
    private int highBin; // last bin (exclusive) frequency within bandpass
    private int centerBin;

    private final double[] inputReal;
    private final double[] inputImag;
    private final double[] outputReal;
    private final double[] outputImag;
    private final double[] frameReal;
    private final double[] frameImag;
    private int inputWriteIndex;
    private int outputWriteIndex;
    private int outputReadIndex;
    private int hopCounter;
    /**
     * Equal to frameSize, so the input ring holds exactly one frame and the output ring two hops.
     */
    private final int bufferLength;

    private final double[] binGainReal;
    private final double[] binGainImag;
    private double[] window;
    private final int windowHalfLength;

    /**
     * Stopband gain of 1e-10 rather than zero.
     */
    private final double epsilon = Math.pow(10,-10);

    // flags
    private boolean frequencyTranslation;

    public BandPassFilter(int blockLength) {
        frameSize = blockLength;
        forwardFft = new BlackmanHarrisFft(blockLength);
        inverseFft = new BlackmanHarrisFft(blockLength);

        binGainReal = new double [blockLength];
        binGainImag = new double [blockLength];

        bufferLength = blockLength;
        windowHalfLength = blockLength/2;

        // input buffers
        inputReal = new double[bufferLength];
        inputImag = new double[bufferLength];

        // output buffers
        outputReal = new double[bufferLength];
        outputImag = new double[bufferLength];

        // workspace
        frameReal = new double[bufferLength];
        frameImag = new double[bufferLength];

        // indexes
        inputWriteIndex = 0;
        // Starting the writer half a buffer ahead of the reader delays the output by one hop,
        // which the first frame fills.
        outputWriteIndex = bufferLength/2;
        outputReadIndex = 0;
        hopCounter = 0;

        // flags
        frequencyTranslation = false;

        initWindow();
        refreshFrequency();
    }

    private void refreshFrequency() {
        this.setFrequency(frequency);
    }

    /**
     * Only binWidth changes here; the bins are recomputed on the next setFrequency or setBandwidth
     * call.
     */
    public void setSampleRate(int rate) {
        sampleRate = rate;
        binWidth = (double) rate / frameSize;
    }

    public synchronized void setFrequency(double frequency) {
        this.frequency = frequency;
        // Example: 48000 Hz over 1024 bins gives a binWidth of 46.875, so 12000 Hz maps to bin
        // 256.
        centerBin = (int)(frequency/binWidth);
        if (centerBin < 0) centerBin = 0;
        else if (centerBin > frameSize-1) centerBin = frameSize-1;
        this.setBandwidth(bandwidth);
    }

    public synchronized void setBandwidth(double width) {
        this.bandwidth = width;
        // Example with binWidth 46.875, frequency 12000 and width 2000: lowBin = 11000/46.875 =
        // 234 and highBin = 13000/46.875 = 277.
        lowBin = (int)((frequency-(width/2))/binWidth);
        highBin = (int)((frequency+(width/2))/binWidth);
        if (lowBin >= highBin) lowBin = highBin - 1;
        // The clamps keep the band inside bins 1 to frameSize/2-1, so bin 0 and the midpoint bin
        // frameSize/2 are never in the passband.
        if (lowBin < 1) lowBin = 1;
        else if (lowBin > frameSize/2-2) lowBin = frameSize/2-2;

        if (highBin < 2) highBin = 2;
        else if (highBin > frameSize/2-1) highBin = frameSize/2-1;

        buildBinGain();
    }

    public void setFrequencyTranslation(boolean flag) {
        frequencyTranslation = flag;
    }

    private void initWindow() {
        window = new double[windowHalfLength];

        for (int i = 0; i < windowHalfLength; i++) {
            // The argument spans 0 to 2π across the half length, so the window starts and ends at
            // the same value.
            double arg = 2 * Math.PI * i / (windowHalfLength - 1);
            // 7-term cosine-sum window
            window[i] = 0.27105140069342 - 0.43329793923448 * Math.cos(arg) + 0.21812299954311 * Math.cos(2 * arg) - 0.06592544638803 * Math.cos(3 * arg) + 0.01081174209837 * Math.cos(4 * arg) - 0.00077658482522 * Math.cos(5 * arg) + 1.388721735e-05 * Math.cos(6 * arg);
        }
    }

    private void applyWindow(double[] real, double[] imag) {
        // The window covers only the middle half, indices frameSize/4 to 3*frameSize/4-1, and is
        // doubled there; the outer quarters are zeroed below.
        for (int i = 0; i < windowHalfLength; i++) {
            real[i+frameSize/4] = 2 * window[i] * real[i+frameSize/4];
            imag[i+frameSize/4] = 2 * window[i] * imag[i+frameSize/4];
        }

        for (int i = 0; i < frameSize/4; i++) {
            real[i] = 0;
            real[frameSize-i-1] = 0;

            imag[i] = 0;
            imag[frameSize-i-1] = 0;
        }
    }

    /**
     * Frames run only when hopCounter equals frameSize/2 exactly, so the lengths passed in must
     * add up to frameSize/2 at each hop, for example blocks of 128 or 512 with frameSize 1024.
     */
    public void processBlock(int length, double[] blockReal, double[] blockImag) {
        // add samples to the input buffer
        for (int i = 0; i < length; i++) {
            inputReal[inputWriteIndex] = blockReal[i];
            inputImag[inputWriteIndex] = blockImag[i];

            inputWriteIndex += 1;
            if (inputWriteIndex == bufferLength) inputWriteIndex = 0;

            hopCounter += 1;
        }

        // output buffer processing
        if (hopCounter == frameSize/2) {
            hopCounter = 0;

            // copy samples from the input buffer to the workspace
            int copyIndex = inputWriteIndex;
            for (int i = 0; i < frameSize; i++) {
                frameReal[i] = inputReal[copyIndex];
                frameImag[i] = inputImag[copyIndex];

                copyIndex += 1;
                if (copyIndex == bufferLength) copyIndex = 0;
            }

            forwardFft.transform(1, false, frameReal, frameImag);
            applyBinGain(frameReal, frameImag);
            if (frequencyTranslation) shiftSpectrum(frameReal, frameImag);
            forwardFft.transform(-1, false, frameReal, frameImag);

            // copy the middle half of the workspace to the output buffer
            for (int i = frameSize/4; i < 3*frameSize/4; i++) {
                outputReal[outputWriteIndex] = frameReal[i];
                outputImag[outputWriteIndex] = frameImag[i];

                outputWriteIndex += 1;
                if (outputWriteIndex == bufferLength) outputWriteIndex = 0;
            }
        }

        // copy samples from the output buffer to the block
        for (int i = 0; i < length; i++) {
            blockReal[i] = outputReal[outputReadIndex];
            blockImag[i] = outputImag[outputReadIndex];

            outputReadIndex += 1;
            if (outputReadIndex == bufferLength) outputReadIndex = 0;

        }

    }

    private synchronized void applyBinGain(double[] real, double[] imag) {
        // Real and imaginary parts are each scaled by their own gain array, one element at a time.
        for (int i = 0; i < frameSize; i++) {
            real[i] = binGainReal[i] * real[i];
            imag[i] = binGainImag[i] * imag[i];
        }
    }

    private void shiftSpectrum (double[] real, double[] imag) {
        // Makes lowBin odd, which changes the field itself for later frames.
        if ((lowBin % 2) == 0) {
            if (lowBin > 1) lowBin -= 1;
            else lowBin += 1;
        }
        double[] tmpReal = new double[frameSize];
        double[] tmpImag = new double[frameSize];
        // Example with frameSize 1024 and lowBin 235: shiftBin is 276. Bins 235–510 move to 1–276,
        // and bins 513–788 move to 747–1022; every other bin, including 0 and 1023, becomes zero.
        int shiftBin = (frameSize/2 - 1) - lowBin;
        System.arraycopy(real,lowBin,tmpReal,1,shiftBin);
        System.arraycopy(imag,lowBin,tmpImag,1,shiftBin);
        System.arraycopy(real,frameSize/2+1,tmpReal,frameSize-1-shiftBin,shiftBin);
        System.arraycopy(imag,frameSize/2+1,tmpImag,frameSize-1-shiftBin,shiftBin);
        System.arraycopy(tmpReal,0,real,0,frameSize);
        System.arraycopy(tmpImag,0,imag,0,frameSize);
    }

    /**
     * Reverses each half in place, so a second call restores the original order.
     */
    private void swapHalves(double[] real, double[] imag) {
        double[] tmpReal = new double[frameSize];
        double[] tmpImag = new double[frameSize];
        System.arraycopy(real,0,tmpReal,0,frameSize);
        System.arraycopy(imag,0,tmpImag,0,frameSize);

        int index = 1;
        for (int i = 0; i < frameSize/2; i++) {
            real[i] = tmpReal[frameSize/2-1-i];
            imag[i] = tmpImag[frameSize/2-1-i];
        }
        for (int i = frameSize/2; i < frameSize; i++) {
            real[i] = tmpReal[frameSize-index];
            imag[i] = tmpImag[frameSize-index];
            index += 1;
        }
    }

    /**
     * Moves the gain into the time domain with sign -1, then reverses the halves so the samples
     * nearest circular index 0 sit in the middle. It windows that middle half, zeroes the outer
     * quarters and restores the order before transforming back with sign 1.
     */
    private void filterFrame(double[] real, double[] imag) {
        inverseFft.transform(-1, false, real, imag);
        swapHalves(real, imag);
        applyWindow(real, imag);
        swapHalves(real, imag);
        inverseFft.transform(1, false, real, imag);
    }

    private void buildBinGain() {
        // Passband gain; each bin i is mirrored to frameSize-i so both sides of the spectrum get
        // the same value.
        double bg = 0.49;

        for (int i = 1; i < lowBin; i++) {
            binGainReal[i] = epsilon;
            binGainReal[frameSize-i] = epsilon;
            binGainImag[i] = epsilon;
            binGainImag[frameSize-i] = epsilon;
        }

        for (int i = lowBin; i < highBin; i++) {
            binGainReal[i] = bg;
            binGainReal[frameSize-i] = bg;
            binGainImag[i] = bg;
            binGainImag[frameSize-i] = bg;
        }

        for (int i = highBin; i < frameSize/2; i++) {
            binGainReal[i] = epsilon;
            binGainReal[frameSize-i] = epsilon;
            binGainImag[i] = epsilon;
            binGainImag[frameSize-i] = epsilon;
        }

        // Bins 0 and frameSize/2 are not covered by the loops above, which start at 1 and stop
        // before frameSize/2.
        binGainReal[0] = binGainImag[0] = epsilon;
        binGainReal[frameSize/2] = binGainImag[frameSize/2] = epsilon;

        filterFrame(binGainReal, binGainImag);

    }

    double gainOffset = 0;
    double gainScale = 1;
    private final double overlapFactor = 2.0;


    /**
     * forwardFft handles both directions for signal frames; inverseFft is used only by filterFrame
     * to shape the gain.
     */
    private final BlackmanHarrisFft forwardFft;
    private final BlackmanHarrisFft inverseFft;


}
