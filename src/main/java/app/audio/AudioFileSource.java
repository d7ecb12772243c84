package app.audio;

import java.io.File;
import java.io.IOException;

/**
 * AudioFileSource opens DFF files through a registry and builds their media
 * information from the chunks the registry finds.
 */
public class AudioFileSource implements AudioSourceFactory {

    private final DffChunkRegistry registry;

    public AudioFileSource() {
        this.registry = new DffChunkRegistry();
    }

    /**
     * Returns the registry if the specified file can be opened, otherwise null.
     */
    @Override
    public ChunkRegistry<?,?> openReader(File inputFile) {

        // canOpen reopens the shared registry on this file, so the returned reader is the same
        // instance for every file and is positioned on the latest one.
        if (canOpen(inputFile)) {

            return registry;

        }

        return null;

    }

    /**
     * Checks if the registry can open the given file.
     */
    @Override
    public boolean canOpen(File inputFile) {

        try {
            registry.open(inputFile);

        } catch (IOException | ChunkException ignored) {
            return false; // File does not exist or
        }                 // is not supported.

        return registry.isOpen();

    }

    /**
     * Builds the media information for the given input file from the decoded chunks:
     * sample rate, channels, data offset and size, and byte rate. The format is
     * always DFF, uncompressed, with a bit depth of 1. Returns null if the file
     * cannot be opened.
     */
    @Override
    public MediaInfo createHeader(File inputFile) {

        if (canOpen(inputFile)) {

            MediaInfoRecord builder = new MediaInfoRecord();

            // The registry was just opened by canOpen, so get reads the chunks of this file.
            ChannelsChunk channelsChunk = registry.get(ChannelsChunk.class);
            builder.setChannels(channelsChunk.getCount());

            SampleRateChunk sampleRateChunk = registry.get(SampleRateChunk.class);
            builder.setSampleRate(sampleRateChunk.getWidth());

            // DstSoundChunk is applied after DsdSoundChunk, so when both chunks are present
            // its data offset and size win.
            DsdSoundChunk dsdChunk = registry.get(DsdSoundChunk.class);
            if (dsdChunk != null) {
                builder.setDataOffset((int) dsdChunk.getDataOffset());
                builder.setFileSize(dsdChunk.getDataSize());
            }

            DstSoundChunk dstChunk = registry.get(DstSoundChunk.class);
            if (dstChunk != null) {
                builder.setDataOffset((int) dstChunk.getDataOffset());
                builder.setFileSize(dstChunk.getDataSize());
            }

            builder.setProfile(MediaProfile.DFF);
            builder.setEncoding(CompressionType.NONE);
            builder.setFormat(BitDepth.BIT_1);
            // Bytes per second: the sample rate times the channels over 8, for example 2822400 * 2
            // / 8 = 705600.
            builder.setByteRate((sampleRateChunk.getWidth() * channelsChunk.getCount()) / 8);
            builder.setDurationSeconds((int) (builder.getFileSize() / builder.getByteRate()));

            return builder;

        }

        return null;

    }

}
