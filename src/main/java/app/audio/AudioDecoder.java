package app.audio;

import java.nio.ByteBuffer;
import java.nio.ByteOrder;
import java.util.Arrays;
import java.util.HashMap;
import java.util.logging.Level;
import java.util.logging.Logger;

import com.google.common.io.Files;

/**
 * Decodes a source for the spectrum analyzer, upmixing mono to interleaved stereo so downstream
 * code only ever sees two channels.
 */
public final class AudioDecoder {
	private static final double dsdGain = Math.pow(10, .3); // gain applied to dsd samples
	
	/**
	 * Keyed by file extension; the first codec registered for an extension keeps it.
	 */
	private final HashMap<String, ResolvableResource> decoders;
	private PcmSource source = null;
	private long bytesRead;

	public AudioDecoder() {
		decoders = new HashMap<>(0);
	}
	
	/**
	 * Constructor with multiple codecs
	 * 
	 * @param codecs	Codec classes that implement ResolvableResource
	 */
	public AudioDecoder(ResolvableResource... codecs) {
		this();
		addCodecs(codecs);
	}

	/**
	 * Resets the byte counter before opening; any other source type returns false without touching
	 * the current source.
	 */
	public boolean open(Object source) throws UnsupportedFormatException {
		bytesRead = 0L;
		if (source instanceof String) {
			return openFile((String) source);
		} else if (source instanceof Duplicator) {
			return openInput((Duplicator) source);
		}
		return false;
	}

	public boolean openFile(String fileName) throws UnsupportedFormatException {
		if (fileName != null) {
			bytesRead = 0L;
			// Extension matching is lower-cased, so codec annotations must declare lower-case
			// extensions to be found.
			String extension = Files.getFileExtension(fileName).toLowerCase();
			if (decoders.containsKey(extension)) {
				try {
					// The previous source is reset before being replaced; if resolve throws,
					// source ends up null.
					if (source != null) source.reset();
					source = decoders.get(extension).resolve(fileName);
					return source != null;
				} catch (Exception ex) {
					source = null;
					Logger.getLogger(AudioDecoder.class.getName()).log(Level.SEVERE, null, ex);
				}
			} else {
				throw new UnsupportedFormatException("Audio file extension not supported: " + extension);
			}
		}
		return false;
	}
	public boolean openInput(Duplicator streamDuplicator) throws UnsupportedFormatException {
		if (streamDuplicator != null) {
			bytesRead = 0L;
			try {
				if (source != null) source.reset();
				// Unlike openFile, true is returned without checking the duplicate for null.
				source = streamDuplicator.duplicate();
				return true;
			} catch (Exception ex) {
				Logger.getLogger(AudioDecoder.class.getName()).log(Level.SEVERE, null, ex);
			}
		} else {
			throw new UnsupportedFormatException("Audio input codec not supported");
		}
		return false;
	}
	
	public void close() {
		if (source != null) source.reset();
	}
	
	public MediaInfo getFormat() {
		if (source != null) {
			return source.getInputInfo();
		}
		return null;
	}
	/**
	 * Only mono and stereo inputs have an output format; any other channel count yields null,
	 * which makes readFrame return null.
	 */
	public MediaInfo getOutputFormat() {
		if (source != null) {
			switch (getFormat().getChannels()) {
				case 1:
					MediaInfoRecord mi = new MediaInfoRecord(source.getOutputInfo());
					mi.setChannels(2);
					// Mono output carries twice the bytes after upmixing, so the rate and length
					// are doubled.
					mi.setByteRate(mi.getByteRate() * 2); // correct the bitrate for mono to stereo conversion
					mi.setFileSize(mi.getFileSize()*2); // correct the length for mono to stereo conversion
					return mi;
				case 2:
					return source.getOutputInfo();
				default:
					break;
			}
		}
		return null;
	}

	public int read(byte[] buffer, int offset, int length) {
		if (source != null) {
			switch (source.getInputInfo().getChannels()) {
				case 1: // mono upmixing
					// The source fills only the first half of the buffer; upmixMono then spreads
					// it to twice the length, so the caller must size the buffer to 2 * length.
					int available = source.read(buffer, offset, length);
					upmixMono(buffer, available);
					return available * 2;
				case 2:
					return source.read(buffer, offset, length);
				default:
					break;
			}
		}
		return 0;
	}
	// fft frame reader for spectrum analyzer
	public SpectrumFrame readFrame(int chunkMs) {
		if (source == null) return null;
		int channelCount = getFormat().getChannels();
		MediaInfo info = getOutputFormat();
		if (source != null && info != null) {
			// Only resolved file sources stop at the file size; duplicated streams read until read
			// returns nothing.
			if (source instanceof ResolvableResource && bytesRead >= info.getFileSize()) return null;
			// The argument is the chunk's length in ms (alignedByteCount's chunkMs), rounded up
			// to whole frames: the player's 50 gives the 0.05 s frames its meters count on.
			int expectedBytes = alignedByteCount(chunkMs, info.getSampleRate(), info.getFormat(), channelCount);
			byte[] data = new byte[channelCount == 2 ? expectedBytes : expectedBytes * 2]; // buffer size doubles for mono upmixing
			int length = read(data, 0, expectedBytes);

			bytesRead += length;
			if (length > 0) {
				data = Arrays.copyOfRange(data, 0, length);

				// decode bytes to samples
				double[] samples = decodeSamples(data, info.getFormat(), 2); // output buffer is always stereo
				// Counted on the stereo data, so left and right each get length / (bytesPerSample
				// * 2) samples.
				int channelSize = samplesPerChannel(length, info.getFormat(), 2);

				// create fft frame
				double[] left = new double[channelSize];
				double[] right = new double[channelSize];
				int c = 0;
				// Samples arrive interleaved L,R,L,R; this relies on decodeSamples returning an
				// even-length array.
				for(int i = 0; i < samples.length; i+=2) { // de-interleave
					left[c] = samples[i];
					right[c] = samples[i+1];
					c++;
				}
				return new SpectrumFrame(data, left, right);
			}
		}
		return null;
	}
	
	/**
	 * Add a list of codecs
	 * 
	 * @param codecs ResolvableResource[] List of codec classes that implement ResolvableResource
	 * @return int Number of codecs successfully added
	 */
	public synchronized int addCodecs(ResolvableResource... codecs) {
		int count = 0;
		for (ResolvableResource info : codecs) {
			count += addCodec(info) ? 1 : 0;
		}
		return count;
	}

	/**
	 * Add a codec
	 * 
	 * @param codec ResolvableResource The codec class that implements ResolvableResource
	 * @return boolean If the codec was successfully added
	 */
	public synchronized boolean addCodec(ResolvableResource codec) {
		int count = 0;
		// Returns false when every extension was already taken, even though the codec is valid.
		for (String extension : AnnotationUtils.getAnnotationValues(codec)) {
			if (!decoders.containsKey(extension)) {
				decoders.put(extension, codec);
				count++;
			}
		}
		return count > 0;
	}
	
	public double[] decodeSamples(byte[] data, BitDepth format, int channels) {
		// Sized per channel then doubled, so any trailing partial frame is dropped.
		double[] samples = new double[samplesPerChannel(data.length, format, channels) * 2];
		int spn = 0;
		for (int i = 0; i < data.length && spn < samples.length; i += format.getBytesPerSample()) {
			samples[spn] = readSample(data, i, format);
			// dsd needs amplification
			if (source.getInputInfo().getProfile().getKind() == AudioEncodingKind.DSD) samples[spn] *= dsdGain;
			spn++;
		}

		return samples;
	}

	public int samplesPerChannel(int bytesPerChunk, BitDepth format, int channels) {
		if(bytesPerChunk > 0 && format != null && channels > 0) {
			return bytesPerChunk / (format.getBytesPerSample() * channels);
		}
		return 0;
	}
	
	/**
	 * Example: rate 44100, 16-bit stereo, chunkMs 25 gives 44.1 * 4 * 25 = 4410 bytes, padded
	 * to 4412 to be a multiple of the 4-byte frame.
	 */
	public int alignedByteCount(int chunkMs, int sampleRate, BitDepth bitDepth, int channels)  {
		double rate = sampleRate / 1000.0;
		int frameSize = channels * bitDepth.getBytesPerSample();

		int expectedBytes = (int) ((rate * frameSize) * chunkMs);
		return expectedBytes + (expectedBytes % frameSize > 0 ? frameSize - (expectedBytes % frameSize) : 0);
	}
	
	public double readSample(byte[] bytes, int index, BitDepth format) {
		double level = 0.0;
		switch (format) {
			case BIT_16:
				level = format.normalize(ByteBuffer.wrap(Arrays.copyOfRange(bytes, index, index + format.getBytesPerSample()))
					.order(ByteOrder.LITTLE_ENDIAN).getShort());
				break;
			case BIT_24:
				// The high byte keeps its sign while the lower two are masked, which sign-extends
				// the 24-bit value into an int.
				level = format.normalize(((bytes[index + 2] << 8 | (bytes[index + 1] & 0xFF)) << 8 | (bytes[index] & 0xFF)));
				break;
			case BIT_32:
				byte[] b = Arrays.copyOfRange(bytes, index, index + format.getBytesPerSample());
				// 32-bit data is either int PCM or float, depending on the output encoding; floats
				// are used as-is, without normalizing.
				switch(getOutputFormat().getEncoding()) {
					case INT:
						level = format.normalize(ByteBuffer.wrap(b).order(ByteOrder.LITTLE_ENDIAN).getInt());
						break;
					case FLOAT:
						level = ByteBuffer.wrap(b).order(ByteOrder.LITTLE_ENDIAN).getFloat();
						break;
				}
				break;
			case BIT_64:
				b = Arrays.copyOfRange(bytes, index, index + format.getBytesPerSample());
				// 64-bit data is decoded only as float; other encodings leave the level at 0.
				switch(getOutputFormat().getEncoding()) {
					case FLOAT:
						level = ByteBuffer.wrap(b).order(ByteOrder.LITTLE_ENDIAN).getDouble();
					break;
				}
		}
		return level;
	}
	
	/**
	 * Reads from a copy because writing at i*2 would overwrite unread mono samples. Requires bytes
	 * to hold 2 * length.
	 */
	private void upmixMono(byte[] bytes, int length) {
		int size = getFormat().getFormat().getBytesPerSample();
		byte[] frameBuffer = bytes.clone();
		// duplicate 1 channel across 2 channels
		for (int i = 0; i < length; i += size) {
			for (int bi = 0; bi < size; bi++) {
				bytes[(i * 2) + bi] = frameBuffer[i + bi];
				bytes[(i * 2) + size + bi] = frameBuffer[i + bi];
			}
		}
	}
	
	public void release() {
		if (source != null) source.reset();
	}
}
