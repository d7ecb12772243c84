/*
 * Plays stereo frames through a Java Sound SourceDataLine taken from the mixer given at
 * construction. handlePair stores the track, builds a signed little-endian PCM format from its
 * rate, bit count and channels, and obtains a line in at most two attempts, the second with a
 * reduced format. onStateChanged drives the line: the two analysing states open it with a buffer
 * sized from the track and start it, while pause, stop and no-file stop, drain or close it.
 * writeFrame encodes each frame with the current gain and writes only while the line is open, so
 * handlePair and an analysing state change must come first.
 */
package app.audio;

import java.nio.ByteBuffer;
import java.util.logging.Level;
import java.util.logging.Logger;

import javax.sound.sampled.AudioFormat;
import javax.sound.sampled.AudioSystem;
import javax.sound.sampled.DataLine;
import javax.sound.sampled.LineUnavailableException;
import javax.sound.sampled.Mixer;
import javax.sound.sampled.SourceDataLine;

public class SoundLineOutput implements AudioInput, BatchTrackListener, PairHandler {

  /**
   * 10^-0.15 is about 0.708, an amplitude cut of 3 dB since 20 × -0.15 = -3.
   */
  private static final double HEADROOM_SCALE = Math.pow(10, -0.15);

  private MediaInfo track;
  private DataLine.Info lineInfo;
  private SourceDataLine sourceLine;
  private AudioFormat audioFormat;
  private Mixer mixer;
  /**
   * Only ever set false in the constructor, so handlePair always rebuilds the format and line.
   */
  private final boolean formatFixed;
  /**
   * Linear amplitude factor; 1.0 leaves samples unchanged.
   */
  private double gain = 1.0D;

  public SoundLineOutput(Mixer.Info mixerInfo) {
    formatFixed = false;
    mixer = AudioSystem.getMixer(mixerInfo);
    sourceLine = null;
  }

  public void writeFrame(SpectrumFrame frame) {
    if (sourceLine != null && sourceLine.isOpen()) {
      byte buffer[] = encodeFrame(frame, audioFormat, track);
      sourceLine.write(buffer, 0, buffer.length);
    }
  }

  /**
   * Converts dB to a linear factor: 20 gives 10, -6 about 0.501; dividing by 20.0 keeps fractional
   * exponents.
   */
  public void setGainDb(int gainDb) {
    gain = Math.pow(10, gainDb / 20.0);
  }

  @Override
  public void handlePair(MediaInfo track, MediaInfo datafile) {
    this.track = track;
    if (!formatFixed) {
      audioFormat = new AudioFormat(track.getSampleRate(), track.getFormat().getBitCount(),
              track.getChannels(), true, false);
      // If the line cannot be obtained, retry once with a reduced rate and at most 16 bits
      for (int attempt = 0; attempt < 2; attempt++) {
        try {
          // getLine only obtains the line; it is opened later in onStateChanged.
          lineInfo = new DataLine.Info(SourceDataLine.class, audioFormat);
          sourceLine = (SourceDataLine) mixer.getLine(lineInfo);
          return;
        } catch (Exception ex) {
          mixer.close();
          // Fallback example: 352800 Hz at 24 bits becomes 176400 Hz at 16 bits, while 192000 Hz
          // or below keeps its rate. The same reduced format is rebuilt after a second failure.
          audioFormat = new AudioFormat(
                  track.getSampleRate() > 192000 ? track.getSampleRate() / 2
                  : track.getSampleRate(),
                  track.getFormat().getBitCount() > BitDepth.BIT_16.getBitCount()
                  ? BitDepth.BIT_16.getBitCount()
                  : track.getFormat().getBitCount(),
                  track.getChannels(), true, false);
        }
      }
    }
  }

  /**
   * Only ANALYZING_REALTIME and ANALYZING_FAST reach the open-and-start code below; every other
   * state returns inside the switch.
   */
  @Override
  public void onStateChanged(AnalysisState state) {
    if (sourceLine != null) {
      try {
        switch (state) {
          case ANALYZING_REALTIME:
            break;
          case ANALYZING_FAST:
            sourceLine.flush();
            break;
          case PAUSED:
            sourceLine.stop();
            return;
          case STOPPED:
            // drain blocks until queued data has played, so stopping keeps the tail.
            sourceLine.drain();
            sourceLine.stop();
            return;
          case NO_FILE:
            sourceLine.flush();
            sourceLine.close();
            return;
          default:
            return;
        }
        // One tenth of the track byte rate, e.g. 176400 gives a 17640-byte buffer.
        int bufferSize = track.getByteRate() / 10;
        sourceLine.open(audioFormat, bufferSize);
        sourceLine.start();
      } catch (LineUnavailableException ex) {
        // The failure is only logged; the line stays unopened, so writeFrame writes nothing.
        Logger.getLogger(SoundLineOutput.class.getName()).log(Level.SEVERE, null, ex);
      }
    }
  }

  /*
   * Private helper methods
   */
  private byte[] encodeFrame(SpectrumFrame frame, AudioFormat format, MediaInfo track) {
    BitDepth depth = BitDepth.fromBitCount(format.getSampleSizeInBits());
    // Calculate maximum and minimum values of output format
    int maxSample = (int) (Math.pow(2, depth.getBitCount()) - 1) / 2;
    // For 16 bits: 2^16 - 1 = 65535, integer-halved to 32767, so the range is -32767 to 32767.
    int minSample = (int) (Math.pow(2, depth.getBitCount()) - 1) / 2 * -1;

    // If the input rate exceeds the output rate, only every second sample is written
    int systemFactor = (track.getSampleRate() > format.getSampleRate() ? 2 : 1);

    // Two channels per step: 4096 samples at 2 bytes with factor 2 gives 4096 × 2 × 2 / 2 = 8192
    // bytes.
    ByteBuffer buffer = ByteBuffer.allocate(frame.commonLength() * 2
            * depth.getBytesPerSample() / systemFactor);
    for (int i = 0; i < frame.commonLength(); i += systemFactor) {
      // Gain is applied before conversion to the integer sample.
      int sampleLeft = depth.toSample(multiply(frame.getLeft()[i], gain));
      int sampleRight = depth.toSample(multiply(frame.getRight()[i], gain));
      // DSD samples are scaled down slightly and clamped to the output range
      if (track.getProfile().getKind() == AudioEncodingKind.DSD) {
        sampleLeft = (int) (sampleLeft * HEADROOM_SCALE);
        sampleLeft = sampleLeft < maxSample ? sampleLeft : maxSample;
        sampleLeft = sampleLeft > minSample ? sampleLeft : minSample;
        sampleRight = (int) (sampleRight * HEADROOM_SCALE);
        sampleRight = sampleRight < maxSample ? sampleRight : maxSample;
        sampleRight = sampleRight > minSample ? sampleRight : minSample;
      }
      // Low byte first, left then right, matching the little-endian format.
      for (int byteNr = 0; byteNr < depth.getBytesPerSample(); byteNr++) {
        buffer.put((byte) (sampleLeft >> 8 * byteNr));
      }
      for (int byteNr = 0; byteNr < depth.getBytesPerSample(); byteNr++) {
        buffer.put((byte) (sampleRight >> 8 * byteNr));
      }
    }
    return buffer.array();
  }

  private double multiply(double value1, double value2) {
    return value1 * value2;
  }

}
