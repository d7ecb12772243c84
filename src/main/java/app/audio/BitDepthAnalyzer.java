/*
 * Feeds left-channel samples from the platform's current spectrum frame into two accumulators, one
 * for a bit-depth estimator and one for a cutoff-frequency finder, and wraps their current
 * readings in a BitDepthResult. compute runs decode, and get returns the last result without
 * recomputing. reset rereads the track's sample rate and bit count and clears both buffers. It
 * runs at construction, on a STOPPED state and on a LOAD action, so each track accumulates from
 * scratch.
 */
package app.audio;

import java.util.Arrays;

@AudioProperty(mode = AnalysisManager.AnalysisType.BitDepth)

public class BitDepthAnalyzer extends PriorityTask
                                    implements BatchTrackListener, EntryFilter,
                                        BatchRefreshListener, ValueSupplier {

    /**
     * Each buffer fills up to its processor's block size and is then handed over whole; the index
     * fields count the samples waiting.
     */
    private final double[] sampleBufferA;
    private final double[] sampleBufferB;
    private final PlaybackManager player;
    private final BitDepthEstimator bitDepthEstimator;
    private final CutoffFinder cutoffFinder;
    private int sampleIndexA;
    private int sampleIndexB;
    private int sampleRate;
    private int bitDepth;
    private BitDepthResult lastResult;
    /**
     * Starts false, so until setProcessEnabled(true) is called, decode reports zeros and never
     * fills the buffers.
     */
    private boolean processEnabled = false;

    public void setProcessEnabled(boolean processEnabled) {
        this.processEnabled = processEnabled;
    }

    public BitDepthAnalyzer() {
        this.bitDepthEstimator = new BitDepthEstimator();
        this.cutoffFinder = new CutoffFinder();
        this.sampleBufferA = new double[20000];
        this.sampleBufferB = new double[20000];
        this.player = getPlatform();
        reset();
    }

    /**
     * Zeroing the indices is what drops partial blocks left over from the previous track.
     */
    private synchronized void reset() {
        MediaInfo trackInfo = this.player.getTrack();
        // sampleRate takes the track's sample rate, and both transfer objects are
        // configured with it.
        this.sampleRate = trackInfo.getSampleRate();
        this.bitDepth = trackInfo.getFormat().getBitCount();
        this.sampleIndexB = 0;
        this.sampleIndexA = 0;
        Arrays.fill(this.sampleBufferA, 0.0);
        Arrays.fill(this.sampleBufferB, 0.0);
        this.bitDepthEstimator.configure(this.sampleRate,this.bitDepth);
        this.cutoffFinder.configure(this.sampleRate, this.bitDepth);

    }

    public BitDepthResult decode() throws Exception {

        Thread.currentThread().setName(getClass().getSimpleName());

        SpectrumFrame frame = this.player.getDetails();
        // Only the left channel is read; the frame's right channel is never used here.
        int bufferLen = frame.getLeft().length;
        if (this.processEnabled) {
            // The bit-depth estimate only runs when bitDepth is greater than 16. The buffered samples
            // carry over between calls until 16384 have accumulated.
            if (this.bitDepth > 16) {
                for (int i = 0; i < bufferLen; i++) {
                    this.sampleBufferA[this.sampleIndexA] = frame.getLeft()[i];
                    this.sampleIndexA++;
                    // The check comes after the increment, so a block goes out exactly when full;
                    // with 1024-sample frames and a 16384-sample block, the sixteenth call
                    // triggers process.
                    if (this.sampleIndexA == BitDepthEstimator.BLOCK_SIZE) {
                        this.bitDepthEstimator.process(this.sampleBufferA);
                        this.sampleIndexA = 0;
                    }
                }
            }
            for (int i = 0; i < bufferLen; i++) {
                this.sampleBufferB[this.sampleIndexB] = frame.getLeft()[i];
                this.sampleIndexB++;
                // CutoffFinder receives samples in blocks of 512. Any remainder below that stays
                // buffered for the next decode call.
                if (this.sampleIndexB == CutoffFinder.BLOCK_SIZE) {
                    this.cutoffFinder.addBlock(this.sampleBufferB);
                    this.sampleIndexB = 0;
                }
            }
            // The readings reflect every block processed since the last reset, not just this
            // frame.
            this.lastResult = new BitDepthResult(this.bitDepthEstimator.getUnusedBitCount(), this.cutoffFinder.getCutoffFrequency(), this.processEnabled);
        } else {
            // When disabled, the frame is dropped rather than buffered, and the result is all
            // zeros with the flag false.
            this.lastResult = new BitDepthResult(0, 0, this.processEnabled);
        }

        return this.lastResult;
    }

    public BitDepthResult getLastResult() {
        return this.lastResult;
    }


    @Override
    public void refresh(boolean paused) {
    }

    @Override
    public void onStateChanged(AnalysisState analysisState) {

        // Only STOPPED resets; other states keep the buffered samples so accumulation continues.
        switch (analysisState) {

            case STOPPED: {
                reset();
                break;
            }

        }
    }

    @Override
    public boolean accept(PlaybackAction reason, Object obj) {

        // Only LOAD resets, and every action is accepted by returning true.
        switch (reason) {

            case LOAD: {
                reset();
                break;
            }

        }

        return true;

    }

    @Override
    public Object compute() throws Exception {
        return this.decode();
    }

    @Override
    public Object get() {
        // Null until decode has run once.
        return getLastResult();
    }

}
