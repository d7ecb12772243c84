/*
 * Decodes a FLAC file into raw sample bytes that callers pull with read. The constructor reads the
 * metadata blocks on a short-lived thread, keeping the Vorbis comment and the seek tables. It then
 * starts a decoder thread whose DecodeTask pushes decoded chunks into a bounded queue and sets
 * streamInfo and totalBytes. read drains the queue through fillBuffer, carrying the unread rest of
 * a chunk in pendingBytes to the next call. decodedBytes measured against totalBytes tells
 * fillBuffer when the stream is done; close shuts the file and interrupts the decoder thread.
 */
package app.audio;

import java.io.FileInputStream;
import java.io.FileNotFoundException;
import java.io.IOException;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.concurrent.ArrayBlockingQueue;

public class FlacInputStream {
    private final DecodeTask decodeTask;
    /**
     * Running count of bytes handed out by read.
     */
    private int position;
    private FlacDecoder decoder;
    private StreamInfo streamInfo;
    private ArrayBlockingQueue<ByteArrayBuilder> queue;
    /**
     * Unread rest of the last chunk taken from the queue; null when none is held.
     */
    private byte[] pendingBytes;
    /**
     * Expected decoded size, set when the decoder reports StreamInfo; stays 0 until then.
     */
    private long totalBytes;
    /**
     * Bytes taken off the queue so far, including those still held in pendingBytes.
     */
    private long decodedBytes;
    private VorbisCommentBlock vorbisComment;
    private final ArrayList<SeekTableBlock> seekTables;
    private Thread decodeThread;

    public FlacInputStream(String filePath) throws FileNotFoundException, IOException {
        this.pendingBytes = null;
        this.position = 0;
        this.totalBytes = 0L;
        this.decodedBytes = 0L;
        // At most 10 decoded chunks are buffered; the decode thread blocks on put once the queue
        // is full.
        this.queue = new ArrayBlockingQueue<>(10);
        // Opens the file and creates the decoder, so a missing file fails here before any metadata
        // is read.
        this.decodeTask = new DecodeTask(filePath);
        this.seekTables = new ArrayList<>(0);
        FlacMetadataBlock[] records = this.readMetadata(filePath);

        for(int index = 0; index < records.length; ++index) {
            FlacMetadataBlock record = records[index];
            if (record instanceof VorbisCommentBlock) {
                this.vorbisComment = (VorbisCommentBlock)record;
            } else if (record instanceof SeekTableBlock) {
                this.seekTables.add((SeekTableBlock)record);
            }
        }

        // Blocks until the first chunk arrives, so a file that fails to decode throws IOException
        // from the constructor.
        this.startDecoding();
    }

    /**
     * Opens the file a second time on its own thread and joins it, so the call is effectively
     * synchronous; a failed load gives an empty array, and interruption while waiting gives null.
     */
    private FlacMetadataBlock[] readMetadata(String filePath) {
        MetadataLoader loader = new MetadataLoader(filePath);

        try {
            Thread thread = new Thread(loader);
            thread.start();
            thread.join();
            return loader.getMetadata();
        } catch (InterruptedException e) {
            return null;
        }
    }

    /**
     * The file is closed through DecodeTask before the thread is interrupted.
     */
    public void close() {
        if (this.decodeTask != null) {
            this.decodeTask.close();
        }
        // Wakes the decode thread if it waits to put into a full queue that no read will drain.
        if (this.decodeThread != null) {
            this.decodeThread.interrupt();
        }

    }

    /**
     * Fills a temporary array of len bytes, copies it into b at off, and returns how many bytes
     * were decoded into it, which is 0 once the data is exhausted; on interruption the queued
     * chunks are discarded.
     */
    public int read(byte[] b, int off, int len) {
        int numBytes = 0;
        byte[] tmp = new byte[len];

        try {
            numBytes = this.fillBuffer(tmp);
            System.arraycopy(tmp, 0, b, off, len);
        } catch (InterruptedException e) {
            this.queue.clear();
        }

        this.position += numBytes;
        return numBytes;
    }

    private void startDecoding() throws IOException {
        // Starts a thread only when none is running, clearing the queue first so no stale chunk is
        // read.
        if (this.decodeThread == null || !this.decodeThread.isAlive()) {
            try {
                this.queue.clear();
                this.decodeThread = new Thread(this.decodeTask);
                this.decodeThread.setName("FLAC Decoder");
                this.decodeThread.setPriority(Thread.MAX_PRIORITY);
                this.decodeThread.start();
                ByteArrayBuilder builder = this.queue.take();
                // the decode task queues a FlacErrorMarker when decoding fails
                if (builder instanceof FlacErrorMarker) {
                    throw new IOException("FLAC Decoder Exception");
                }

                // The first chunk seeds pendingBytes, so the first read starts from it.
                this.pendingBytes = new byte[builder.getLength()];
                this.decodedBytes += builder.getLength();
                System.arraycopy(builder.getArray(), 0, this.pendingBytes, 0, builder.getLength());
            } catch (InterruptedException e) {
                this.pendingBytes = null;
                this.decodedBytes = 0L;
            }
        }

    }

    /**
     * Copies whole or partial chunks into b until b is full or no more data can come, and returns
     * the count copied. Example: with 4096 bytes free and a 6000-byte chunk, 4096 bytes are copied
     * and the other 1904 stay in pendingBytes.
     */
    private int fillBuffer(byte[] b) throws InterruptedException {
        int pos = 0;
        ByteArrayBuilder builder = null;

        while(pos < b.length) {
            if (this.pendingBytes == null) {
                // Stops once the expected total has been taken, or once the decoder thread has
                // ended with nothing queued; because totalBytes is 0 until StreamInfo is seen,
                // nothing more is taken before that.
                if (this.totalBytes <= this.decodedBytes || !this.decodeThread.isAlive() && this.queue.isEmpty()) {
                    break;
                }

                builder = this.queue.take();
                this.pendingBytes = new byte[builder.getLength()];
                this.decodedBytes += builder.getLength();
                System.arraycopy(builder.getArray(), 0, this.pendingBytes, 0, builder.getLength());
            }

            int remaining;
            byte[] tmp;
            // The whole pending chunk fits in the space left, so it is used up and cleared.
            if (this.pendingBytes.length <= b.length - pos) {
                System.arraycopy(this.pendingBytes, 0, b, pos, this.pendingBytes.length);
                pos += this.pendingBytes.length;
                this.pendingBytes = null;
            } else {
                // Only the part that fits is copied, and the rest becomes the new pendingBytes.
                remaining = b.length - pos;
                tmp = new byte[this.pendingBytes.length - remaining];
                System.arraycopy(this.pendingBytes, 0, b, pos, remaining);
                System.arraycopy(this.pendingBytes, remaining, tmp, 0, tmp.length);
                this.pendingBytes = tmp;
                pos += b.length - pos;
            }
        }

        return pos;
    }

    /**
     * Stream info is set by the decode thread. While it is missing, this waits for one block,
     * which is added after the pending bytes.
     */
    public StreamInfo getStreamInfo() {
        if (this.streamInfo == null) {
            try {
                ByteArrayBuilder builder = this.queue.take();
                byte[] pending = this.pendingBytes != null ? this.pendingBytes : new byte[0];
                // Appending rather than replacing keeps bytes not yet read, so this wait loses no
                // audio.
                this.pendingBytes = Arrays.copyOf(pending, pending.length + builder.getLength());
                this.decodedBytes += builder.getLength();
                System.arraycopy(builder.getArray(), 0, this.pendingBytes, pending.length, builder.getLength());
            } catch (InterruptedException e) {
            }
        }

        return this.streamInfo;
    }

    /**
     * Reads only the metadata blocks with its own decoder and file stream; exceptions are
     * swallowed, which leaves metadata null.
     */
    private class MetadataLoader implements Runnable {
        private FlacMetadataBlock[] metadata;
        private String filePath;

        public MetadataLoader(String filePath) {
            this.filePath = filePath;
        }

        @Override
        public void run() {
            try {
                FileInputStream fs = new FileInputStream(this.filePath);
                Throwable primaryError = null;

                try {
                    FlacDecoder decoder = new FlacDecoder(fs);
                    this.metadata = decoder.readBlocks();
                } catch (Throwable t) {
                    primaryError = t;
                    throw t;
                } finally {
                    if (fs != null) {
                        // A close error is attached to the primary error as suppressed instead of
                        // replacing it.
                        if (primaryError != null) {
                            try {
                                fs.close();
                            } catch (Throwable closeError) {
                                primaryError.addSuppressed(closeError);
                            }
                        } else {
                            fs.close();
                        }
                    }

                }
            } catch (Exception e) {
            }

        }

        public FlacMetadataBlock[] getMetadata() {
            // A copy, or an empty array if loading failed, so callers can loop without a null
            // check.
            return this.metadata != null ? this.metadata.clone() : new FlacMetadataBlock[0];
        }
    }

    /**
     * Runs on the decoder thread and gets stream info and decoded chunks through the Visitor
     * callbacks; it shares decoder, streamInfo, totalBytes and queue with the outer object without
     * locking.
     */
    private class DecodeTask implements Runnable, Visitor {
        private FileInputStream fs;

        public DecodeTask(String filePath) throws FileNotFoundException {
            this.fs = new FileInputStream(filePath);
            // Sets the outer decoder, which close later clears.
            FlacInputStream.this.decoder = new FlacDecoder(this.fs);
        }

        @Override
        public void run() {
            try {
                if (FlacInputStream.this.decoder != null) {
                    FlacInputStream.this.decoder.decode(this);
                    FlacInputStream.this.decoder.close();
                }
            } catch (IOException e) {
                // The error marker goes through the queue, where startDecoding detects it; the
                // file is then closed.
                this.visit(new FlacErrorMarker());
                this.close();
            }

        }

        @Override
        public void visit(StreamInfo info) {
            FlacInputStream.this.streamInfo = info;
            // Example: 1000 samples, 2 channels, 16 bits gives 1000 × 2 × 2 = 4000 bytes; the
            // integer division drops bits short of a whole byte, so 20 bits counts as 2 bytes.
            FlacInputStream.this.totalBytes = FlacInputStream.this.streamInfo.getTotalSamples() * FlacInputStream.this.streamInfo.getChannels() * (FlacInputStream.this.streamInfo.getBitsPerSample() / 8);
        }

        @Override
        public void visit(ByteArrayBuilder builder) {
            try {
                // Blocks while the queue is full, pacing decoding to how fast read drains it.
                FlacInputStream.this.queue.put(builder);
            } catch (InterruptedException e) {
                this.close();
                // Stays interrupted, so the blocks still decoded from the buffer are not waited on.
                Thread.currentThread().interrupt();
            }

        }

        public void close() {
            try {
                // Clearing decoder makes a later run do nothing; if closing the file fails, the
                // stream reference is dropped instead.
                FlacInputStream.this.decoder = null;
                this.fs.close();
            } catch (IOException e) {
                this.fs = null;
            }

        }
    }
}
