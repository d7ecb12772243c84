package app.audio;

import java.io.File;
import java.io.IOException;

/**
 * AudioFileSource opens DFF files through a decoder and builds their media
 * information from the chunks the decoder finds.
 */
public class AudioFileSource implements AudioSourceFactory {

    private final DffChunkRegistry decoder;

    public AudioFileSource() {
        this.decoder = new DffChunkRegistry();
    }

    /**
     * Returns the decoder if the specified file can be opened, otherwise null.
     */
    @Override
    public ChunkRegistry<?,?> openReader(File inputFile) {

        // canOpen reopens the shared decoder on this file, so the returned reader is the same
        // instance for every file and is positioned on the latest one.
        if (canOpen(inputFile)) {

            return decoder;

        }

        return null;

    }

    /**
     * Checks if the decoder can open the given file.
     */
    @Override
    public boolean canOpen(File inputFile) {

        try {
            decoder.open(inputFile);

        } catch (IOException | ChunkException ignored) {
            return false; // File does not exist or
        }                 // is not supported.

        return decoder.isOpen();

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

            // The decoder was just opened by canOpen, so get reads the chunks of this file.
            ChannelsChunk countInfo = decoder.get(ChannelsChunk.class);
            builder.setChannels(countInfo.getCount());

            SampleRateChunk widthInfo = decoder.get(SampleRateChunk.class);
            builder.setSampleRate(widthInfo.getWidth());

            // DstSoundChunk is applied after DsdSoundChunk, so when both chunks are present
            // its data offset and size win.
            DsdSoundChunk defaultDuplicable = decoder.get(DsdSoundChunk.class);
            if (defaultDuplicable != null) {
                builder.setDataOffset((int) defaultDuplicable.getDataOffset());
                builder.setFileSize(defaultDuplicable.getLargeSize());
            }

            DstSoundChunk nonDuplicable = decoder.get(DstSoundChunk.class);
            if (nonDuplicable != null) {
                builder.setDataOffset((int) nonDuplicable.getDataOffset());
                builder.setFileSize(nonDuplicable.getLargeSize());
            }

            builder.setProfile(MediaProfile.DFF);
            builder.setEncoding(CompressionType.NONE);
            builder.setFormat(BitDepth.BIT_1);
            // Bytes per second: the sample rate times the channels over 8, for example 2822400 * 2
            // / 8 = 705600.
            builder.setByteRate((widthInfo.getWidth() * countInfo.getCount()) / 8);
            builder.setDurationSeconds((int) (builder.getFileSize() / builder.getByteRate()));

            return builder;

        }

        return null;

    }

}
