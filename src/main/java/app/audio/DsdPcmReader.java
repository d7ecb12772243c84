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

    private boolean paged;

    private long offset;
    private long length;

    private int blockSize;
    private int index;
    private int windowSize;
    private int depth;

    private final InputBuffer inputBuffer;
    private final MultiChannelDecoder blockDecoder;
    private final FrameInterleaver indexDecoder;
    private ExecutorService executor;

    private CompressionChunk.Mode mode;
    private ThreadedAudioReader pagedSource;

    public DsdPcmReader(File file, int blockSize, AudioSourceFactory sourceFactory) throws FileNotFoundException {

        this.source = sourceFactory.openReader(file);
        // The blockSize argument is kept in index and handed to the block decoder; the blockSize
        // field itself is overwritten by loadHeader from the header.
        this.index = blockSize;
        this.sourceFactory = sourceFactory;

        this.stream = sourceFactory.createHeader(file);
        // Must run before anything below, because mode, offset, windowSize, depth, blockSize and
        // bitWidth are all filled in here and read by the branch and the decoder factories that
        // follow.
        loadHeader();

        executor = Executors.newFixedThreadPool(4);
        if (mode == CompressionChunk.Mode.DST) {
            // The data offset is narrowed to int and passed in the reader's second argument;
            // offsets past Integer.MAX_VALUE do not survive this cast.
            pagedSource = openPagedSource(file, (int) offset);
        } else {
            this.randomFile = new RandomAccessFile(file, "r");
            try {
                randomFile.seek(offset);
            } catch (IOException e) {
                Logger.getLogger(DsdPcmReader.class.getName()).log(Level.SEVERE, null, e);
            }
        }

        // Build order follows the data flow: the input buffer feeds the block decoder, which feeds
        // the index decoder, so each needs the one before it.
        inputBuffer = createInputBuffer();
        blockDecoder = createBlockDecoder(inputBuffer);
        indexDecoder = createIndexDecoder(blockDecoder);
        // Workers start only after the whole chain exists, so none of them sees a null stage.
        executor.submit(indexDecoder);
        executor.submit(inputBuffer);
    }

    private void loadHeader() {

        if (source instanceof DsfChunkRegistry) {
            DsfChunkRegistry registry = (DsfChunkRegistry) source;
            FmtChunk fmtChunk = registry.get(FmtChunk.class);
            DataPayload dataChunk = registry.get(DataPayload.class);

            this.bitWidth = BitDepth.fromBitCount(fmtChunk.getBitsPerSample());
            this.blockSize = fmtChunk.getSampleRate();
            this.windowSize = fmtChunk.getChannelCount();
            this.depth = fmtChunk.getBlockSize();
            this.offset = dataChunk.getDataOffset();
            this.length = dataChunk.getSize();
            // Only this branch sets paged to true; the other registry always leaves it false with
            // a depth of 1.
            this.mode = CompressionChunk.Mode.DSD;
            this.paged = true;

        } else if (source instanceof DffChunkRegistry) {
            DffChunkRegistry registry = (DffChunkRegistry) source;

            DsdSoundChunk duplicableChunk = registry.get(DsdSoundChunk.class);
            DstSoundChunk nonDuplicableChunk = registry.get(DstSoundChunk.class);

            SampleRateChunk widthInfoChunk = registry.get(SampleRateChunk.class);
            ChannelsChunk countInfoChunk = registry.get(ChannelsChunk.class);
            CompressionChunk modeInfoChunk = registry.get(CompressionChunk.class);

            if (duplicableChunk != null) {
                offset = duplicableChunk.getDataOffset();
                length = duplicableChunk.getLargeSize();
            }

            // Checked after the duplicable chunk, so when both chunks are present this one's
            // offset and length win.
            if (nonDuplicableChunk != null) {
                offset = nonDuplicableChunk.getDataOffset();
                length = nonDuplicableChunk.getLargeSize();
            }
            this.bitWidth = BitDepth.BIT_1;
            this.blockSize = widthInfoChunk.getWidth();
            this.windowSize = countInfoChunk.getCount();
            this.mode = modeInfoChunk.getMode();
            this.depth = 1;
            this.paged = false;

        }

    }

    public MediaInfo createReader() {

        MediaInfoRecord stream = new MediaInfoRecord(this.stream);

        if (mode == CompressionChunk.Mode.DST) {
            if (pagedSource != null) {
                // The division is integer division before the double cast, so the fraction is
                // dropped: duration 1001 over 2 channels gives 500.
                stream.setDurationSeconds((int) (double) (pagedSource.getDuration() / pagedSource.getChannelCount()));
            }
        }
        return stream;
    }

    /**
     * Reads come from the last stage of the chain; all decoding happens on the executor threads.
     */
    public int read(byte[] buffer, int offset, int length) {
        return indexDecoder.read(buffer, offset, length);
    }

    private ThreadedAudioReader openPagedSource(File file, int blockSize) {
        try {

            return new ThreadedAudioReader(file, blockSize,
                    this.blockSize,
                    windowSize);
        } catch (DecodeException e) {
            Logger.getLogger(DsdPcmReader.class.getName()).log(Level.SEVERE, null, e);
        }
        return null;
    }

    private InputBuffer createInputBuffer() {
        return new InputBuffer(windowSize, depth, new ByteSource() {
            @Override
            public int write(byte[] buffer) {

                try {
                    // Stays -1 when no random-access file was opened, so the buffer sees end of
                    // input rather than an empty read.
                    int read = -1;
                    switch (mode) {
                        case DST: {
                            return pagedSource.read(buffer, 0, buffer.length);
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
                // An I/O failure is logged and reported as 0 bytes, not as end of input.
                return 0;
            }
        });
    }

    private MultiChannelDecoder createBlockDecoder(final ByteReader source) {
        return new MultiChannelDecoder(executor, windowSize, 4096,
                10, blockSize, index, bitWidth,
                paged,
                new ChunkReadCallback() {
            @Override
            public int read(int id, byte[] buffer) {
                return source.read(id, buffer, 0, buffer.length);
            }
        });
    }

    private FrameInterleaver createIndexDecoder(final ByteReader reader) {
        return new FrameInterleaver(windowSize, 10, 12288,
                new ChunkReadCallback() {
            @Override
            public int read(int id, byte[] buffer) {
                return reader.read(id, buffer, 0, buffer.length);
            }
        });
    }

    public void close() {
        try {
            // Workers are interrupted before their sources close, so they stop pulling from a file
            // that is about to be closed.
            executor.shutdownNow();

            if (pagedSource != null) {
                pagedSource.stop();
            }

            if (randomFile != null) {
                randomFile.close();
            }
        } catch (IOException e) {
            Logger.getLogger(DsdPcmReader.class.getName()).log(Level.SEVERE, null, e);
        }
    }

}
