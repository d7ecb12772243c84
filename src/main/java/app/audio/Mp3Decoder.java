package app.audio;

import com.mpatric.mp3agic.InvalidDataException;
import com.mpatric.mp3agic.Mp3File;
import com.mpatric.mp3agic.NotSupportedException;
import com.mpatric.mp3agic.UnsupportedTagException;

import java.io.File;
import java.io.IOException;

import javax.sound.sampled.AudioFormat;
import javax.sound.sampled.AudioInputStream;
import javax.sound.sampled.AudioSystem;
import javax.sound.sampled.UnsupportedAudioFileException;

/**
 * The Mp3Decoder class is an implementation of ResolvableResource used to
 * read mp3 file data and supply it as a 16-bit signed PCM stream<br>
 * <br>
 *
 * The tags of the source file are stripped into a temporary copy, which is
 * then decoded.<br>
 * <br>
 */
@FileExtensions(values = "mp3")
public class Mp3Decoder implements ResolvableResource {
    private static final String tempDir = System.getProperty("java.io.tmpdir");
    private Mp3File mp3File;
    private SampleReader sampleReader;
    private AudioInputStream pcmStream;
    private AudioInputStream sourceStream;
    private AudioFormat sourceFormat;
    private AudioFormat pcmFormat;
    private TagCollection trackInfo;
    private File tempFile;
    private long durationMs = 0;

    /**
     * Default constructor<br>
     * <br>
     */
    public Mp3Decoder() {}

    /**
     * Constructor initializes variables and reads input data from path<br>
     *
     * @param path resolvable resource path
     * @throws UnsupportedAudioFileException audio file not supported
     * @throws IOException file not found
     * <br>
     */
    public Mp3Decoder(final String path) throws UnsupportedAudioFileException, IOException {
        // The temporary copy always uses this one fixed name, so two decoders built in the same
        // JVM share and overwrite the same file.
        tempFile = new File(tempDir, "2342");
        // A copy left from an earlier run is removed first, so a failed save below is not hidden
        // behind stale audio.
        if (tempFile.exists()) tempFile.delete();
        tempFile.deleteOnExit();
        // Tags are read from the original path before they are stripped from the copy.
        this.trackInfo = AudioTagReader.read(path);

        // Any failure while reading or saving is swallowed; if the copy was never written, the
        // open below fails with an IOException instead.
        try {
            mp3File = new Mp3File(path);
            // The duration is taken before the tags are removed, and it drives getTotalBytes.
            durationMs = mp3File.getLengthInMilliseconds();
            mp3File.removeCustomTag();
            mp3File.removeId3v1Tag();
            mp3File.removeId3v2Tag();
            mp3File.save(tempFile.getAbsolutePath());
        } catch (IOException | UnsupportedTagException | InvalidDataException | NotSupportedException ignored) {
        }
        // The source stream is opened on the tag-free copy, never on the original path.
        sourceStream = AudioSystem.getAudioInputStream(tempFile);
        sourceFormat = sourceStream.getFormat();

        /* Decode to 16-bit signed little-endian PCM, keeping the source
         * sample rate and channel count */
        pcmFormat = new AudioFormat(AudioFormat.Encoding.PCM_SIGNED,
                                        sourceFormat.getSampleRate(),
                                        BitDepth.BIT_16.getBitCount(),
                            sourceFormat.getChannels(), sourceFormat.getChannels()*2,
                                            sourceFormat.getSampleRate(), false);

        // This converted stream is what read() serves; it wraps sourceStream, so closing the
        // source ends it as well.
        pcmStream = AudioSystem.getAudioInputStream(pcmFormat, sourceStream);
    }

    /**
     * Constructs the object and returns it for further use upon delegation<br>
     *
     * @param path input file path
     * @return Object ResolvableResource
     * @throws Exception reader error
     * <br>
     */
    @Override public ResolvableResource resolve(final String path) throws Exception {
        return new Mp3Decoder(path);
    }

    /**
     * Read data directly into the destination buffer<br>
     *
     * @param buffer destination buffer
     * @param offset buffer start position
     * @param length maximum read size
     * @return amount of read bytes, or -1 if no stream is open or reading fails
     * <br>
     */
    @Override public int read(byte[] buffer, int offset, int length) {
        try {
            // A decoder built with the default constructor has no stream, so it reports end of
            // data at once.
            return (pcmStream != null) ? pcmStream.read(buffer, offset, length) : -1;
        } catch (IOException e) {
            return -1;
        }
    }

    /**
     * Returns the same info as getOutputInfo.<br>
     *
     * @return a MediaInfo object describing the decoded audio
     */
    @Override public MediaInfo getInputInfo() {
        return getOutputInfo();
    }

    /**
     * Get the target audio format (after decoding to PCM).<br> Mp3
     * files are always converted to 16-bit interleaved PCM audio.<br>
     *
     * @return a MediaInfo object describing the output format
     */
    @Override public MediaInfo getOutputInfo() {
        // The SampleReader is built once and cached, so later calls return the same object.
        if (sampleReader == null) {
            sampleReader = new SampleReader(pcmFormat, getTotalBytes());
            sampleReader.setTrackInfo(trackInfo);
        }

        return sampleReader;
    }


    /**
     * Closes the source stream<br>
	 *<br>
     */
    @Override public void reset() {
        try {
            // Only the source stream is closed; nothing is rewound, and the temporary file stays
            // until JVM exit.
            sourceStream.close();
        } catch (IOException ignore) {
        }
    }

    /**
     * Get total bytes such that resources know how much to play<br>
     *
     * @return song buffer bytes
     * <br>
     */
    public int getTotalBytes() {
        float channel = pcmFormat.getChannels();
        float sampleRate = pcmFormat.getSampleRate();
        // Bytes per millisecond for 16-bit frames, e.g. 2 channels at 44100 Hz give 2*44100*2/1000
        // = 176.4.
        float totalSize = (channel * sampleRate * 2.0f) / 1000f;
        // Multiplying by the duration, e.g. 60000 ms * 176.4 = 10584000 bytes; very long tracks
        // can exceed the int range.
        return (int) (durationMs * totalSize);
    }
}
