/*
 * Opens dff and dsf files through a decoder that yields PCM, reporting both the source format and
 * the derived PCM output format. An instance made with only a rate just resolves paths: resolve
 * asks each factory in turn and builds a full reader with the first one that accepts the file, and
 * that reader's constructor fixes the decode rate.
 */
package app.audio;

import java.io.File;
import java.io.FileNotFoundException;
import java.util.ArrayList;

@FileExtensions(values = {"dff", "dsf"})
public class DsdReader implements ResolvableResource {

	// Tried in insertion order in resolve, so the first factory that can open a file wins.
	private final ArrayList<AudioSourceFactory> readerFactories;
	private DsdPcmReader decoderStream;
	private File file;
	private MediaInfo format;
    private int targetRate;
    
	public DsdReader(final int maxRate) {
        this.targetRate = maxRate;
		readerFactories = new ArrayList<>(0);
        readerFactories.add(new AudioFileSource());
        readerFactories.add(new DsfSourceFactory());
        file = null;
	}

	public DsdReader(final String pathName, final int maxRate, AudioSourceFactory readerFactory) throws FileNotFoundException {
		this(maxRate);

        file = new File(pathName);
        this.targetRate = maxRate;

        // DSD64 input is decoded at a fixed 176.4 kHz
        if (readerFactory.createHeader(file).getSampleRate() == 2822400)
            this.decoderStream = new DsdPcmReader(file, 176400, readerFactory);
        else
            this.decoderStream = new DsdPcmReader(file, maxRate, readerFactory);

        this.format = this.decoderStream.createInfo();
	}

	@Override
	public ResolvableResource resolve(String path) throws Exception {
		File file = new File(path);
		for (AudioSourceFactory readerFactory : readerFactories)
			if (readerFactory.canOpen(file))
				return new DsdReader(path, this.targetRate, readerFactory);
		return null;
	}

	@Override
	public int read(byte[] buffer, int offset, int count) {
        // The constructor that takes only a rate leaves no decoder, so such an instance reports
        // end of stream with -1.
        if (decoderStream != null)
            return decoderStream.read(buffer, offset, count);
		return -1;
	}

	@Override
	public MediaInfo getInputInfo() {
		return format;
	}

	@Override
	public MediaInfo getOutputInfo() {
		MediaInfoRecord outputMediaInfo = new MediaInfoRecord(format);
        if (format.getSampleRate() == 2822400)
            outputMediaInfo.setSampleRate(176400);
        else
            outputMediaInfo.setSampleRate(this.targetRate);
        outputMediaInfo.setFormat(BitDepth.BIT_24);
        outputMediaInfo.setEncoding(CompressionType.INT);
        // Byte rate is bytes per 24-bit sample times rate times 2; with 3-byte samples at 176400
        // Hz that is 1,058,400 bytes per second.
        outputMediaInfo.setByteRate(BitDepth.BIT_24.getBytesPerSample() * outputMediaInfo.getSampleRate() * 2);
        outputMediaInfo.setFileSize(outputMediaInfo.getByteRate() * outputMediaInfo.getDurationSeconds());
        return outputMediaInfo;
	}

	@Override
	public void reset() {
		decoderStream.close();
	}
}
