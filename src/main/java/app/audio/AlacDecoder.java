/*
 * Decodes an ALAC file into little-endian PCM bytes for a reader. The constructor reads the tags,
 * opens the native decoder, builds the track format and starts a background thread. That thread
 * decodes frames, turns each into a PcmChunk and puts it on a queue that holds at most ten chunks.
 * readPcm drains the queue through fillBuffer, keeping any part of a chunk that did not fit in
 * pendingBlock for the next call. stopDecoder interrupts and joins the thread before it closes the
 * native handle.
 */
package app.audio;

import java.io.File;
import java.io.IOException;
import java.nio.ByteBuffer;
import java.util.List;
import java.util.concurrent.ArrayBlockingQueue;
import java.util.concurrent.BlockingQueue;
import java.util.concurrent.TimeUnit;
import java.util.logging.Level;
import java.util.logging.Logger;

import org.jaudiotagger.audio.AudioFileIO;
import org.jaudiotagger.audio.exceptions.CannotReadException;
import org.jaudiotagger.audio.exceptions.InvalidAudioFrameException;
import org.jaudiotagger.audio.exceptions.ReadOnlyFileException;
import org.jaudiotagger.tag.FieldKey;
import org.jaudiotagger.tag.KeyNotFoundException;
import org.jaudiotagger.tag.Tag;
import org.jaudiotagger.tag.TagException;

public class AlacDecoder {
    /**
     * Holds at most ten chunks; put blocks the decode thread while the queue is full, so decoding
     * runs only a few frames ahead of the reader.
     */
    private final BlockingQueue<PcmChunk> pcmQueue;
    private final AlacSource input;
    private final TagCollection tagMetadata;
    private AlacTrack format;
    /**
     * Tail of a chunk that did not fit in the caller's last buffer; it is used up first on the
     * next fill.
     */
    private byte[] pendingBlock = null;
    /**
     * Counts bytes taken off the queue; fillBuffer stops waiting for data once this reaches
     * totalBytes.
     */
    private long bytesDecoded;
    private long bytesRead;
    private long totalBytes;
    private DecodeTask decodeTask;
    private Thread decodeThread;

    public AlacDecoder(String path) {
        // Order matters: tags come first because getFormat attaches them, and the native handle
        // must be open before getFormat queries it.
        tagMetadata = readTags(path);
        pcmQueue = new ArrayBlockingQueue<>(10);
        input = AlacNativeDecoder.open(path);
        // format is still null at this point, so getFormat builds it from the native handle.
        format = getFormat();
        totalBytes = format.getFileSize();
        decodeTask = new DecodeTask();
        decodeThread = null;
        startDecodeThread();
    }

    public void stopDecoder() {
        if (decodeThread != null && decodeThread.isAlive()) {
            decodeThread.interrupt();
            try {
                // Joining before close means the decode thread is no longer calling decodeFrame
                // when the handle is closed.
                decodeThread.join();
            } catch (InterruptedException e) {
                // Restores the interrupt flag that join cleared, so callers can still see it.
                Thread.currentThread().interrupt();
            }
        }
        AlacNativeDecoder.close(input);

        decodeThread = null;
    }

    public int readPcm(byte[] buffer, int offset, int length) {
        // Fills a fresh scratch array and then copies all length bytes to the caller; when fewer
        // than length bytes were filled, the bytes past n are zero.
        byte[] chunk = new byte[length];
        int n;
        try {
            n = fillBuffer(chunk);
            System.arraycopy(chunk, 0, buffer, offset, length);
        } catch (InterruptedException e) {
            // An interrupted wait reports -1, and that -1 is also added to bytesRead.
            n = -1;
        }
        bytesRead += n;
        return n;
    }

    public final AlacTrack getFormat() {
        // Built once on first call and cached in format; later calls return the same object.
        if (format == null) {
            int bitCount = AlacNativeDecoder.getBitCount(input);
            int frameCount = AlacNativeDecoder.getFrameCount(input);
            int sampleRate = AlacNativeDecoder.getSampleRate(input);
            int channels = AlacNativeDecoder.getChannels(input);
            format = new AlacTrack(channels, sampleRate, frameCount,
                    BitDepth.fromBitCount(bitCount));
            format.setTags(tagMetadata);
        }
        return format;
    }

    /**
     * Copies each tag field only when it is present and non-empty. Numeric fields are set only
     * when the whole value is digits, so a disc number such as "1/2" is skipped. Any read or parse
     * failure is logged and the method returns null rather than a partial collection.
     */
    private TagCollection readTags(String path) {
        TagCollection tags = new TagCollection();
        try {
            Tag tag = AudioFileIO.read(new File(path)).getTag();
            if (tag.hasField(FieldKey.ALBUM_ARTIST)) {
                List<String> all = tag.getAll(FieldKey.ALBUM_ARTIST);
                if (!all.isEmpty()) {
                    // Multi-valued fields keep every value, as an array.
                    tags.setAlbumArtists(new OptionalValue<>(all.toArray(new String[all.size()])));
                }
            }

            if (tag.hasField(FieldKey.ALBUM)) {
                String first = tag.getFirst(FieldKey.ALBUM);
                if (!first.isEmpty()) {
                    tags.setAlbum(new OptionalValue<>(first));
                }
            }

            if (tag.hasField(FieldKey.DISC_NO)) {
                String first = tag.getFirst(FieldKey.DISC_NO);
                if (first.matches("\\d+")) {
                    tags.setDiscNumber(new OptionalValue<>(Integer.parseInt(first)));
                }
            }

            if (tag.hasField(FieldKey.GENRE)) {
                String first = tag.getFirst(FieldKey.GENRE);
                if (!first.isEmpty()) {
                    tags.setGenre(new OptionalValue<>(first));
                }
            }

            if (tag.hasField(FieldKey.PRODUCER)) {
                String first = tag.getFirst(FieldKey.PRODUCER);
                if (!first.isEmpty()) {
                    // The producer field is stored as the label.
                    tags.setLabel(new OptionalValue<>(first));
                }
            }

            if (tag.hasField(FieldKey.DISC_TOTAL)) {
                String first = tag.getFirst(FieldKey.DISC_TOTAL);
                if (first.matches("\\d+")) {
                    tags.setDiscTotal(new OptionalValue<>(Integer.parseInt(first)));
                }
            }

            if (tag.hasField(FieldKey.TRACK_TOTAL)) {
                String first = tag.getFirst(FieldKey.TRACK_TOTAL);
                if (first.matches("\\d+")) {
                    tags.setTrackTotal(new OptionalValue<>(Integer.parseInt(first)));
                }
            }

            if (tag.hasField(FieldKey.YEAR)) {
                String first = tag.getFirst(FieldKey.YEAR);
                if (first.matches("\\d+")) {
                    tags.setYears(new OptionalValue<>(Integer.parseInt(first)));
                }
            }

            if (tag.hasField(FieldKey.ARTIST)) {
                List<String> all = tag.getAll(FieldKey.ARTIST);
                if (!all.isEmpty()) {
                    tags.setArtists(new OptionalValue<>(all.toArray(new String[all.size()])));
                }
            }

            if (tag.hasField(FieldKey.TITLE)) {
                String first = tag.getFirst(FieldKey.TITLE);
                if (!first.isEmpty()) {
                    tags.setTitles(new OptionalValue<>(first));
                }
            }

            if (tag.hasField(FieldKey.TRACK)) {
                String first = tag.getFirst(FieldKey.TRACK);
                if (first.matches("\\d+")) {
                    tags.setTrackNumber(new OptionalValue<>(Integer.parseInt(first)));
                }
            }

            return tags;
        } catch (CannotReadException | IOException | TagException | ReadOnlyFileException | InvalidAudioFrameException | NumberFormatException | KeyNotFoundException ex) {
            // For example, a digits-only value too large for an int makes parseInt throw
            // NumberFormatException, which is caught here.
            Logger.getLogger(AlacDecoder.class.getName()).log(Level.SEVERE, null, ex);
            return null;
        }
    }

    private void startDecodeThread() {
        // Starts a new thread only when none is running.
        if (decodeThread == null || !decodeThread.isAlive()) {
            decodeThread = new Thread(decodeTask);
            decodeThread.setName("ALAC Decoder");
            decodeThread.setPriority(Thread.MAX_PRIORITY);
            decodeThread.start();
        }
    }

    /**
     * Copies queued chunk bytes into buffer until it is full or no more data can arrive, and
     * returns the number of bytes filled.
     */
    private int fillBuffer(byte[] buffer) throws InterruptedException {
        int filled = 0;
        while (filled < buffer.length) {
            if (pendingBlock == null) {
                Thread thread = decodeThread;
                // Waits only while undecoded bytes remain and the thread is alive or chunks are
                // still queued; otherwise returns what has been filled so far, which may be 0.
                if (totalBytes > bytesDecoded && (thread != null && thread.isAlive() || !pcmQueue.isEmpty())) {
                    // Polled: the decode thread may end, or be stopped, without queuing another chunk.
                    PcmChunk chunk = pcmQueue.poll(10, TimeUnit.MILLISECONDS);
                    if (chunk == null) {
                        // Timed out: check the conditions again, because the thread may have ended
                        // in the meantime.
                        continue;
                    }
                    pendingBlock = new byte[chunk.getLength()];
                    bytesDecoded += chunk.getLength();
                    // Copies only getLength bytes, because the chunk's data array is usually
                    // larger.
                    System.arraycopy(chunk.getData(), 0, pendingBlock, 0, chunk.getLength());
                } else {
                    return filled;
                }
            }
            // The whole pending block fits, so it is copied and cleared.
            if (pendingBlock.length <= buffer.length - filled) {
                System.arraycopy(pendingBlock, 0, buffer, filled, pendingBlock.length);
                filled += pendingBlock.length;
                pendingBlock = null;
            } else {
                // Splits the block: for example, a 4096-byte buffer with 3000 filled and a
                // 2000-byte block takes 1096 bytes, and the remaining 904 stay pending.
                int remaining = buffer.length - filled;
                byte[] rest = new byte[pendingBlock.length - remaining];
                System.arraycopy(pendingBlock, 0, buffer, filled, remaining);
                System.arraycopy(pendingBlock, remaining, rest, 0, rest.length);
                pendingBlock = rest;
                // This brings filled up to buffer.length, which ends the loop.
                filled += buffer.length - filled;
            }
        }
        return filled;
    }

    private class DecodeTask implements Runnable {
        @Override
        public void run() {
            // One sample array is reused for every frame; PcmChunk converts it to bytes in its
            // constructor, before the next frame overwrites it.
            int[] samples = new int[73728];
            int n;
            // Stops when decodeFrame returns 0 or less, or when the interrupt flag is set.
            while ((n = AlacNativeDecoder.decodeFrame(input, samples)) > 0 && !(Thread.currentThread().isInterrupted())) {
                try {
                    pcmQueue.put(new PcmChunk(samples, n));
                } catch (InterruptedException e) {
                    // Drops queued chunks and sets the flag again so that the loop condition ends
                    // the thread.
                    pcmQueue.clear();
                    Thread.currentThread().interrupt();
                }
            }
        }
    }

    private class PcmChunk {
        private final byte[] data;
        private final int length;

        /**
         * count is stored as the length in bytes; toBytes subtracts the bytes per sample from it
         * for each sample it writes.
         */
        public PcmChunk(int[] samples, int count) {
            data = toBytes(samples, count);
            length = count;
        }

        public byte[] getData() {
            return data;
        }

        public int getLength() {
            return length;
        }

        private byte[] toBytes(int[] samples, int count) {
            byte[] bytes;
            int i = 0;
            int j = 0;
            // The array holds at least 65536 bytes, so the data can be longer than length; readers
            // must use getLength.
            bytes = new byte[Math.max(65536, count + 1)];
            // Any other width leaves the array all zeros.
            switch (getFormat().getFormat().getBytesPerSample()) {
                // 8-bit output is unsigned: adding 0x80 maps -128 to 0 and 0 to 128.
                case 1:
                    while (count > 0) {
                        bytes[i] = (byte) ((0xff) & (samples[i] + 0x80));
                        i++;
                        count--;
                    }
                    break;
                case 2:
                    while (count > 0) {
                        // Takes the two low bytes of the big-endian int, low byte first; for
                        // example 0x1234 becomes 0x34 then 0x12.
                        byte[] applied = ByteBuffer.allocate(4).putInt(samples[j]).array();
                        bytes[i++] = applied[3];
                        bytes[i++] = applied[2];
                        j++;
                        count -= 2;
                    }
                    break;
                case 3:
                    while (count > 0) {
                        // 24-bit output, three bytes per sample, least significant byte first.
                        bytes[i++] = (byte) samples[j];
                        bytes[i++] = (byte) (samples[j] >> 8);
                        bytes[i++] = (byte) (samples[j++] >> 16);
                        count -= 3;
                    }
                    break;
            }
            return bytes;
        }

    }
}
