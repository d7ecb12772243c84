package app.audio;

import java.io.File;
import java.io.IOException;
import java.util.concurrent.ArrayBlockingQueue;
import java.util.concurrent.CountDownLatch;
import java.util.logging.Level;
import java.util.logging.Logger;

/**
 * Reads and decodes audio frames on a worker thread and hands the decoded data to callers.
 */
public class ThreadedAudioReader {

    private final File file;
    private final int dataOffset;
    private ChunkRegistry<DffChunk, DsdFormChunk> readerRegistry;
    private DstDecoder decoder;
    private byte[] buffer;
    private FixedByteBuffer currentChunk;
    private ArrayBlockingQueue<FixedByteBuffer> chunkQueue;
    private DstFrameBox metadataTag;
    private final CountDownLatch metadataRead = new CountDownLatch(1);
    private Thread workerThread;
    
    public ThreadedAudioReader(
            File input,
            int dataOffset,
            int sampleRate,
            int channels) throws DecodeException {
        this.file = input;
        this.dataOffset = dataOffset;
        readerRegistry = new ChunkRegistry<>(DffChunk.class, DsdFormChunk.class);
        readerRegistry.register(DstCrcChunk.class);
        readerRegistry.register(DstFrameChunk.class);
        readerRegistry.register(DstFrameBox.class);
        decoder = new DstDecoder();
        // Integer division gives the rate multiple of 44100. Rates under 44100 give 0, and
        // non-multiples are truncated.
        decoder.init(channels, (sampleRate / 44100));
        buffer = new byte[channels * decoder.format.frameSize];
        // The queue is bounded, so the worker blocks on put once 10 decoded frames are waiting for
        // read.
        chunkQueue = new ArrayBlockingQueue<>(10);
        // The worker starts inside the constructor; the getters below wait until it has seen the
        // DstFrameBox, or has ended.
        startWorker();
    }
    
    public int getFrameRate() {
        awaitMetadata();
        return metadataTag.getFrameRate();
    }
    
    public long getFrameCount() {
        awaitMetadata();
        return metadataTag.getFrameCount();
    }

    private void awaitMetadata() {
        try {
            metadataRead.await();
        } catch (InterruptedException ex) {
            Thread.currentThread().interrupt();
        }
    }
    
    private void startWorker() {
        workerThread = new Thread(new Runnable() {
            @Override
            public void run() {
                // The maximum priority keeps decoding ahead of playback.
                Thread.currentThread().setPriority(Thread.MAX_PRIORITY);
                runDecoding();
            }
        });
        workerThread.start();
    }
    
    /**
     *
     * @param b    the buffer into which the data is read.
     * @param s the start offset of the data.
     * @param e the end offset (exclusive) of the data.
     * @return the total number of bytes read into the buffer, or
     *         <code>-1</code> if the end marker has already been reached.
     */
    public int read(byte[] b, int s, int e) {
        int readAmount = 0;
        // Check if decoding is finalized.
        if (currentChunk instanceof EndMarker) {
            return -1;
        }
        // Take next frames from queue until the requested range is filled.
        for (int offset = s; offset < e;) {
            // Take the next frame from the queue if needed.
            if ((currentChunk == null) || (!currentChunk.hasRemaining())) {
                try {
                    // This blocks until the worker queues a frame or the end marker.
                    currentChunk = chunkQueue.take();
                } catch (InterruptedException ex) {
                    Thread.currentThread().interrupt();
                    // The interrupt flag is restored so that callers can see it, and the bytes
                    // read so far are still returned.
                    return readAmount;
                }
            }
            if (currentChunk == null) {
                continue;
            }
            // Check if decoding is finalized.
            if (currentChunk instanceof EndMarker) {
                // After the marker, the bytes gathered so far are returned. The marker stays
                // current, so the next call returns -1.
                break;
            }
            // Copy data from the current chunk.
            int read = currentChunk.read(b, offset, (e - offset));
            offset += read;
            readAmount += read;
        }
        // Return the buffered data.
        return readAmount;
    }
    
    private void runDecoding() {
        try {
            readerRegistry.read(file, dataOffset, null, new ChunkListener<DffChunk>() {
                @Override
                public void accept(DffChunk tag) {
                    if (tag instanceof DstFrameChunk) {
                        DstFrameChunk frame = (DstFrameChunk) tag;
                        decodeFrame(frame);
                    } else if (tag instanceof DstFrameBox) {
                        DstFrameBox metadata = (DstFrameBox) tag;
                        setMetadataTag(metadata);
                    } else if (tag instanceof DstCrcChunk) {
                        DstCrcChunk otherTag = (DstCrcChunk) tag;
                        onOtherTag(otherTag);
                    }
                }
            });
        } catch (IOException | ChunkException ex) {
            Logger.getLogger(ThreadedAudioReader.class.getName()).log(Level.SEVERE, null, ex);
        }
        metadataRead.countDown();
        // Signal the end of the stream to readers.
        try {
            chunkQueue.put(new EndMarker());
        } catch (InterruptedException ex) {
            Thread.currentThread().interrupt();
        }
    }
    
    /**
     * Decodes a frame and queues the decoded data.
     */
    private void decodeFrame(DstFrameChunk frame) {
        try {
            decoder.decode(frame.getData(), buffer, (int) frame.getDataSize(), (int) frame.getId());
            // Each frame is copied into a new chunk because buffer is reused for every decode.
            FixedByteBuffer chunk = new FixedByteBuffer(buffer.length);
            chunk.write(buffer, 0, buffer.length);
            chunkQueue.put(chunk);
        } catch (DecodeException ex) {
            // A frame that fails to decode is dropped; the frames after it are still decoded.
        } catch (InterruptedException ex) {
            Thread.currentThread().interrupt();
        }
    }
    
    private void setMetadataTag(DstFrameBox metadata) {
        metadataTag = metadata;
        metadataRead.countDown();
    }
    
    private void onOtherTag(DstCrcChunk otherTag) {
        // Other tags are ignored.
    }
    
    /**
     * Interrupts the worker thread.
     */
    public void stop() {
        workerThread.interrupt();
    }

}
