package app.audio;

import java.io.IOException;
import java.net.Socket;

import javax.sound.sampled.AudioFormat;

/**
 * Hands the engine a live TCP_IN source that reads a client's PCM from the socket: 44.1 kHz,
 * 16-bit signed little-endian, stereo, no header. At the end of the stream the owner's endStream runs,
 * so the server drops it.
 */
public class SocketStreamReader implements Runnable, Duplicator {

    private final Socket socket;
    private final AudioSink owner;
    private final AudioEngine engine;
    /**
     * Both getInputInfo and getOutputInfo return this one object, with the fixed format described
     * above.
     */
    private final MediaInfo info = new LineInSource(new AudioFormat(44100, 16, 2, true, false), Long.MAX_VALUE) {
        @Override
        public String getTitle() {
            return "TCP IN";
        }

        @Override
        public MediaProfile getProfile() {
            return MediaProfile.TCP_IN;
        }
    };

    public SocketStreamReader(Socket socket, AudioSink owner, AudioEngine engine) {
        this.socket = socket;
        this.owner = owner;
        this.engine = engine;
    }

    @Override
    public void run() {
        // Ready while connected; the engine loads the stream as it loads line-in and analyses it live.
        owner.setVolume(1);
        engine.load(this);
        engine.play();
    }

    @Override
    public int read(byte[] sample, int sampleOffset, int sampleCount) {
        try {
            // Whole chunks only, so frames stay aligned; fewer bytes only at the end of the stream.
            int count = socket.getInputStream().readNBytes(sample, sampleOffset, sampleCount);
            // Zero means the stream has ended. A request for zero bytes also returns 0 here, so it
            // ends the stream too.
            if (count > 0) {
                return count;
            }
        } catch (IOException ex) {
            // A closed socket ends the stream like the client's close.
        }
        // Reached at the end of the stream or on an I/O error. Returning 0 tells the caller there
        // is no more data.
        owner.endStream();
        return 0;
    }

    @Override
    public Duplicator duplicate() {
        // One socket, so a duplicate is this stream itself.
        return this;
    }

    @Override
    public MediaInfo getInputInfo() {
        return info;
    }

    @Override
    public MediaInfo getOutputInfo() {
        return info;
    }

    @Override
    public void reset() {
        // Like line-in's reset closes its line, this closes the connection.
        try {
            // Any later read then fails with an IOException and ends the stream through endStream.
            socket.close();
        } catch (IOException ex) {
        }
    }
}
