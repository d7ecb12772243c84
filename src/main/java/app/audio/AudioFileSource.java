package app.audio;

import java.io.File;
import java.io.IOException;

/**
 * AudioFileSource opens DFF files through a decoder and builds their media
 * information from the chunks the decoder finds.
 */
public class AudioFileSource implements AudioSourceFactory {

    private final CodecRegistry decoder;

    public AudioFileSource() {
        this.decoder = new CodecRegistry();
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

        } catch (IOException | ComponentException ignored) {
            return false; // File does not exist or
        }                 // is not supported.

        return decoder.isOpen();

    }

    /**
     * Builds the media information for the given input file from the decoded chunks:
     * sample count, bit count, sample rate, channels and data size. The format is
     * always DFF, uncompressed, with a bit depth of 1. Returns null if the file
     * cannot be opened.
     */
    @Override
    public MediaInfo createHeader(File inputFile) {

        if (canOpen(inputFile)) {

            AudioFileFormatBuilder builder = new AudioFileFormatBuilder();

            // The decoder was just opened by canOpen, so find reads the chunks of this file.
            CountInfo countInfo = decoder.find(CountInfo.class);
            builder.setSampleCount(countInfo.getCount());

            WidthInfo widthInfo = decoder.find(WidthInfo.class);
            builder.setBitCount(widthInfo.getWidth());

            // NonDuplicable is applied after DefaultDuplicable, so when both chunks are present
            // its sample rate and channels win.
            DefaultDuplicable defaultDuplicable = decoder.find(DefaultDuplicable.class);
            if (defaultDuplicable != null) {
                builder.setSampleRate(defaultDuplicable.getSampleRate());
                builder.setChannels(defaultDuplicable.getChannels());
            }

            NonDuplicable nonDuplicable = decoder.find(NonDuplicable.class);
            if (nonDuplicable != null) {
                builder.setSampleRate(nonDuplicable.getSampleRate());
                builder.setChannels(nonDuplicable.getChannels());
            }

            builder.setFormat(MediaProfile.DFF);
            builder.setCompression(CompressionType.NONE);
            builder.setBitDepth(BitDepth.BIT_1);
            // The size in bytes is bits per sample times sample count over 8. For example, a width
            // of 1 and 8,000,000 samples gives 1,000,000 bytes.
            builder.setDataSize((widthInfo.getWidth() * countInfo.getCount()) / 8);

            return builder;

        }

        return null;

    }

}
