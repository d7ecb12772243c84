package app.audio;

import java.util.Timer;
import java.util.TimerTask;

import javax.sound.sampled.Mixer;

public class PacedAudioOutput extends SoundLineOutput {

	private final Object lock = new Object();
	private int pendingBytes = 0;
	private int maxBytes;
	private int drainBytes;
	private int frameBytes;
	private Timer timer = new Timer("NoAudioOutput", true);
	
	public PacedAudioOutput() {
		this(null);
	}
	
	private PacedAudioOutput(Mixer.Info info) {
		super(info);
		// Drains the simulated buffer every 10 ms
		timer.scheduleAtFixedRate(new TimerTask() {
			@Override
			public void run() {
				release(drainBytes);
			}
		}, 10, 10);
	}

	@Override
	public void writeFrame(SpectrumFrame frame) {
		// A pending processor's result frames carry no mask (the PCM bytes): their size follows
		// from their sample count.
		if (frame != null) reserve(frame.getMask() != null ? frame.maskLength() : frame.commonLength() * frameBytes);
	}

	@Override
	public void handlePair(MediaInfo current, MediaInfo next) {
		// Example: 48000 frames gives a cap of 4800 bytes and 480 drained per tick.
		this.maxBytes = current.getByteRate() / 10;
		this.drainBytes = current.getByteRate() / 100;
		this.frameBytes = current.getByteRate() / current.getSampleRate();
	}
	
	// Blocks until the simulated buffer has room for n more bytes
	private void reserve(int n) {
		synchronized(lock) {
			// A frame larger than maxBytes goes in once the buffer has drained; the player sets the
			// cap with handlePair before the first frame.
			while (pendingBytes > 0 && pendingBytes + n > maxBytes) {
				try {
					lock.wait();
				} catch (InterruptedException e) {	
				}
			}
			pendingBytes += n;
		}	
	}
	
	private void release(int n) {
		synchronized(lock) {
			pendingBytes -= n;
			// Clamped at zero so idle ticks never build up credit.
			pendingBytes = pendingBytes < 0 ? 0 : pendingBytes;
			lock.notifyAll();
		}
	}
}
