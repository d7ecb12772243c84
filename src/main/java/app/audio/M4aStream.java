package app.audio;

import java.io.File;
import java.io.IOException;

import org.jaudiotagger.audio.AudioFileIO;
import org.jaudiotagger.audio.AudioHeader;
import org.jaudiotagger.audio.exceptions.CannotReadException;
import org.jaudiotagger.audio.exceptions.InvalidAudioFrameException;
import org.jaudiotagger.audio.exceptions.ReadOnlyFileException;
import org.jaudiotagger.tag.TagException;

/**
 * Opens an AAC .m4a: jaudiotagger reads its container and codec. Other files, ALAC included, fail
 * to open. There is no AAC decoder, so read gives no samples; M4aFileReader only opens it to tell
 * the user that the file holds AAC.
 */
public class M4aStream {
    private final RawAudioInfo info;

    public M4aStream(String path) throws IOException {
        try {
            AudioHeader header = AudioFileIO.read(new File(path)).getAudioHeader();
            // The check is case-insensitive. Every other encoding, ALAC included, gives
            // IOException.
            if (!header.getEncodingType().toUpperCase().contains("AAC")) {
                throw new IOException("Not an AAC file: " + header.getEncodingType());
            }
            // Channels arrive as text; a non-numeric value throws NumberFormatException, not
            // IOException.
            info = new RawAudioInfo(header.getBitsPerSample(), Integer.parseInt(header.getChannels()),
                    header.getSampleRateAsNumber(), header.getPreciseTrackLength());
        } catch (CannotReadException | TagException | ReadOnlyFileException | InvalidAudioFrameException ex) {
            // jaudiotagger's checked exceptions are wrapped so callers handle one type.
            throw new IOException(ex);
        }
    }

    public int read(byte[] buf, int off, int len) {
        // Always the end of the stream.
        return -1;
    }

    public MediaInfo getInfo() {
        return info;
    }

    public void close() {
    }
}
