/*
 * Reads a DSD audio file in one of two container layouts and hands out converted PCM bytes through
 * read. The constructor fills the format fields from the chunk registry. It then opens either a
 * threaded reader for DST-compressed data or a random-access file positioned at the sample data.
 * Next it builds a three-stage chain: an input buffer that pulls raw bytes, a multichannel decoder
 * that reads from that buffer, and an interleaver that reads from the decoder and serves read. The
 * input buffer and interleaver run on a four-thread pool that is also handed to the decoder, and
 * close stops the pool, the DST reader and the file.
 */
package app.audio;

import java.io.File;
import java.io.FileNotFoundException;
import java.io.IOException;
import java.io.RandomAccessFile;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;
import java.util.logging.Level;
import java.util.logging.Logger;

public class DsdPcmReader {

    private final ChunkRegistry<?, ?> source;
    private final AudioSourceFactory sourceFactory;

    private final MediaInfo stream;
    private RandomAccessFile randomFile;
    private BitDepth bitWidth;

    /**
     * True only when the header came from the fmt/data registry, and passed to the decoder as a
     * flag.
     */
    private boolean dsf;

    private long offset;
    private long length;

    private int sampleRate;
    private int targetRate;
    private int channels;
    /**
     * Bytes per channel block given to the input buffer. It comes from the fmt chunk in one layout
     * and is fixed at 1 in the other.
     */
    private int blockSize;

    private final InputBuffer inputBuffer;
    private final MultiChannelDecoder blockDecoder;
    private final FrameInterleaver interleaver;
    private ExecutorService executor;

    private CompressionChunk.Mode mode;
    private ThreadedAudioReader dstReader;

    public DsdPcmReader(File file, int targetRate, AudioSourceFactory sourceFactory) throws FileNotFoundException {

        this.source = sourceFactory.openReader(file);
        this.targetRate = targetRate;
        this.sourceFactory = sourceFactory;

        this.stream = sourceFactory.createHeader(file);
        // Must run before anything below, because mode, offset, channels, blockSize, sampleRate and
        // bitWidth are all filled in here and read by the branch and the decoder factories that
        // follow.
        loadHeader();

        // The pool is created before the factories because createBlockDecoder passes it to the
        // decoder and both other stages are submitted to it.
        executor = Executors.newFixedThreadPool(4);
        if (mode == CompressionChunk.Mode.DST) {
            dstReader = openDstReader(file, (int) offset);
        } else {
            // Only non-DST modes open the file, so in DST mode randomFile stays null and the byte
            // source reads through dstReader instead.
            this.randomFile = new RandomAccessFile(file, "r");
            try {
                // Seeking here makes the byte source's first read start at sample data, not header
                // bytes. A failed seek is only logged, and construction goes on.
                randomFile.seek(offset);
            } catch (IOException e) {
                Logger.getLogger(DsdPcmReader.class.getName()).log(Level.SEVERE, null, e);
            }
        }

        // Build order follows the data flow: the input buffer feeds the block decoder, which feeds
        // the interleaver, so each needs the one before it.
        inputBuffer = createInputBuffer();
        blockDecoder = createBlockDecoder(inputBuffer);
        interleaver = createInterleaver(blockDecoder);
        // From here the interleaver and input buffer run on pool threads, while the decoder is not
        // submitted here and only holds the pool.
        executor.submit(interleaver);
        executor.submit(inputBuffer);
    }

    private void loadHeader() {

        if (source instanceof DsfChunkRegistry) {
            DsfChunkRegistry registry = (DsfChunkRegistry) source;
            FmtChunk fmtChunk = registry.get(FmtChunk.class);
            DataPayload dataChunk = registry.get(DataPayload.class);

            this.bitWidth = BitDepth.fromBitCount(fmtChunk.getBitsPerSample());
            this.sampleRate = fmtChunk.getSampleRate();
            this.channels = fmtChunk.getChannelCount();
            this.blockSize = fmtChunk.getBlockSize();
            this.offset = dataChunk.getDataOffset();
            this.length = dataChunk.getSize();
            // Only this branch sets dsf to true; the other registry always leaves it false with
            // a blockSize of 1.
            this.mode = CompressionChunk.Mode.DSD;
            this.dsf = true;

        } else if (source instanceof DffChunkRegistry) {
            DffChunkRegistry registry = (DffChunkRegistry) source;

            DsdSoundChunk dsdChunk = registry.get(DsdSoundChunk.class);
            DstSoundChunk dstChunk = registry.get(DstSoundChunk.class);

            SampleRateChunk sampleRateChunk = registry.get(SampleRateChunk.class);
            ChannelsChunk channelsChunk = registry.get(ChannelsChunk.class);
            CompressionChunk compressionChunk = registry.get(CompressionChunk.class);

            // If both sound chunks are present, the DST chunk's offset and size win because it is
            // checked second. If neither is present, offset and length keep their zero defaults.
            if (dsdChunk != null) {
                offset = dsdChunk.getDataOffset();
                length = dsdChunk.getDataSize();
            }

            if (dstChunk != null) {
                offset = dstChunk.getDataOffset();
                length = dstChunk.getDataSize();
            }
            this.bitWidth = BitDepth.BIT_1;
            this.sampleRate = sampleRateChunk.getWidth();
            this.channels = channelsChunk.getCount();
            // This mode decides whether the constructor opens the DST reader or the random-access
            // file.
            this.mode = compressionChunk.getMode();
            this.blockSize = 1;
            this.dsf = false;

        }

    }

    public MediaInfo createInfo() {

        MediaInfoRecord stream = new MediaInfoRecord(this.stream);

        if (mode == CompressionChunk.Mode.DST) {
            if (dstReader != null) {
                // Duration is frame count over frame rate, cut to whole seconds. For example, 1000
                // frames at 75 per second gives 13. Non-DST modes keep whatever the copied info
                // holds.
                stream.setDurationSeconds((int) (double) (dstReader.getFrameCount() / dstReader.getFrameRate()));
            }
        }
        return stream;
    }

    public int read(byte[] buffer, int offset, int length) {
        return interleaver.read(buffer, offset, length);
    }

    private ThreadedAudioReader openDstReader(File file, int dataOffset) {
        try {

            return new ThreadedAudioReader(file, dataOffset,
                    this.sampleRate,
                    channels);
        } catch (DecodeException e) {
            Logger.getLogger(DsdPcmReader.class.getName()).log(Level.SEVERE, null, e);
        }
        // Returns null once a decode failure has been logged, which createInfo tests for.
        return null;
    }

    private InputBuffer createInputBuffer() {
        return new InputBuffer(channels, blockSize, new ByteSource() {
            @Override
            public int read(byte[] buffer) {

                try {
                    int read = -1;
                    // In DST mode the count comes straight from dstReader. Other modes read from
                    // the file, giving -1 at end of file or when no file was opened, while an
                    // IOException yields 0.
                    switch (mode) {
                        case DST: {
                            return dstReader.read(buffer, 0, buffer.length);
                        }
                        default: {
                            if (randomFile != null) {
                                read = randomFile.read(buffer);
                            }
                            break;
                        }
                    }

                    return read;

                } catch (IOException e) {
                    Logger.getLogger(DsdPcmReader.class.getName()).log(Level.SEVERE, null, e);
                }
                return 0;
            }
        });
    }

    private MultiChannelDecoder createBlockDecoder(final ChannelReader source) {
        return new MultiChannelDecoder(executor, channels, 4096,
                10, sampleRate, targetRate, bitWidth,
                dsf,
                new ChunkReadCallback() {
            @Override
            public int read(int id, byte[] buffer) {
                // The decoder pulls each channel's bytes by id from the input buffer, filling the
                // whole array it passes.
                return source.read(id, buffer, 0, buffer.length);
            }
        });
    }

    private FrameInterleaver createInterleaver(final ChannelReader reader) {
        return new FrameInterleaver(channels, 10, 12288,
                new ChunkReadCallback() {
            @Override
            public int read(int id, byte[] buffer) {
                // The interleaver pulls each channel's decoded data by id from the decoder, in the
                // same way the decoder reads the input buffer.
                return reader.read(id, buffer, 0, buffer.length);
            }
        });
    }

    public void close() {
        try {
            // shutdownNow interrupts the pipeline tasks before the DST reader and the file beneath
            // them are stopped and closed.
            executor.shutdownNow();

            if (dstReader != null) {
                dstReader.stop();
            }

            if (randomFile != null) {
                randomFile.close();
            }
        } catch (IOException e) {
            Logger.getLogger(DsdPcmReader.class.getName()).log(Level.SEVERE, null, e);
        }
    }

}
