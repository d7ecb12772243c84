/*
 * Regroups incoming stereo frames into fixed-size blocks, runs each block through a wrapped
 * processor on a background thread, and returns the results as futures. submit queues a frame for
 * the pump thread, which reads blockSize samples from the input queue, transforms them and queues
 * the result. The returned future runs on a single-thread executor and reads as many processed
 * samples as the submitted frame held, so futures finish in submission order.
 */
package app.audio;

import java.util.Arrays;
import java.util.concurrent.Callable;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;
import java.util.concurrent.Future;
import java.util.concurrent.LinkedBlockingQueue;

public class AsyncSampleSource implements AudioProcessor<Future<SpectrumFrame>> {
    private final AudioProcessor<SpectrumFrame> source;
    /**
     * The input queue holds at most 10 raw frames and the output queue at most 100 processed ones;
     * take() on either blocks until a frame arrives.
     */
    private final LinkedBlockingQueue<SpectrumFrame> inputQueue, outputQueue;
    private final int blockSize;
    private final ExecutorService executor = Executors.newSingleThreadExecutor();
    /**
     * This is the processed frame that readSamples has partly consumed, with currentOffset marking
     * its next unread sample; it is kept between calls so one block can straddle two frames.
     */
    private SpectrumFrame current;
    private double[] leftSamples, rightSamples;
    private int currentOffset;
    private Thread worker;

    public AsyncSampleSource(AudioProcessor<SpectrumFrame> source, int blockSize) {
        this.source = source;
        this.blockSize = blockSize;
        inputQueue = new LinkedBlockingQueue<>(10);
        outputQueue = new LinkedBlockingQueue<>(100);
    }

    public Future<SpectrumFrame> submit(SpectrumFrame xf) {
        inputQueue.offer(xf);
        // The pump thread is started on the first submit and started again if it has ended.
        if (worker == null || !worker.isAlive()) {
            worker = new Thread(new PumpTask(inputQueue, outputQueue, source));
            worker.start();
        }
        // The future reads exactly as many output samples as this frame supplied, which keeps
        // sample counts in and out balanced.
        return executor.submit(new ReadTask(xf.commonLength()));
    }

    class ReadTask implements Callable<SpectrumFrame> {
        private final int count;

        ReadTask(int count) {
            this.count = count;
        }

        public SpectrumFrame readBlock() throws Exception {
            return readSamples(count);
        }

        @Override
        public SpectrumFrame call() throws Exception {
            return readBlock();
        }
    }

    @Override
    public Future<SpectrumFrame> transform(SpectrumFrame xf) {
        return submit(xf);
    }

    /**
     * It assembles blocks like the outer readSamples but draws raw frames from the input queue,
     * and its own current and offset fields carry leftovers from one block to the next.
     */
    class PumpTask implements Runnable {
        private final LinkedBlockingQueue<SpectrumFrame> inputQueue, outputQueue;
        private final AudioProcessor<SpectrumFrame> source;
        private SpectrumFrame current;
        private double[] leftBuffer, rightBuffer;
        private int offset;
        private boolean running = true;

        PumpTask(LinkedBlockingQueue<SpectrumFrame> inputQueue, LinkedBlockingQueue<SpectrumFrame> outputQueue, AudioProcessor<SpectrumFrame> source) {
            this.inputQueue = inputQueue;
            this.outputQueue = outputQueue;
            this.source = source;
        }

        public synchronized SpectrumFrame readSamples(int count) {
            int offset = 0;

            leftBuffer = new double[count];
            rightBuffer = new double[count];

            arrsampl:
            while (offset < count) {
                if (current == null) {
                    try {
                        this.offset = 0;
                        current = inputQueue.take();
                    } catch (InterruptedException e) {
                        break arrsampl;
                    }
                }

                final int length = Math.min(count - offset, current.commonLength() - this.offset);

                System.arraycopy(current.getLeft(), this.offset, leftBuffer, offset, length);
                System.arraycopy(current.getRight(), this.offset, rightBuffer, offset, length);

                offset += length;
                this.offset += length;

                if (current.commonLength() <= this.offset) {
                    current = null;
                }
            }


            return new SpectrumFrame(null, Arrays.copyOfRange(leftBuffer, 0, offset), Arrays.copyOfRange(rightBuffer, 0, offset));
        }

        @Override
        public void run() {
            while (source != null) {
                // Each pass blocks in readSamples until a full block of input has arrived.
                outputQueue.offer(source.transform(readSamples(blockSize)));
            }

            running = false;
        }
    }

    /**
     * It is synchronized so concurrent readers can't interleave frames or clash over the leftover
     * state; if interrupted while waiting, it returns only the samples gathered so far.
     */
    public synchronized SpectrumFrame readSamples(int count) {
        int offset = 0;

        leftSamples = new double[count];
        rightSamples = new double[count];

        arrsampl:
        while (offset < count) {
            if (current == null) {
                try {
                    currentOffset = 0;
                    current = outputQueue.take();
                } catch (InterruptedException e) {
                    break arrsampl;
                }
            }

            // Copies the smaller of the space left in the block and the samples left in the frame,
            // so with count 5 and 3-sample frames it copies 3 and then 2, leaving 1 for the next
            // call.
            final int length = Math.min(count - offset, current.commonLength() - currentOffset);

            System.arraycopy(current.getLeft(), currentOffset, leftSamples, offset, length);
            System.arraycopy(current.getRight(), currentOffset, rightSamples, offset, length);

            offset += length;
            currentOffset += length;

            if (current.commonLength() <= currentOffset) {
                current = null;
            }
        }


        return new SpectrumFrame(null, Arrays.copyOfRange(leftSamples, 0, offset), Arrays.copyOfRange(rightSamples, 0, offset));
    }
}
