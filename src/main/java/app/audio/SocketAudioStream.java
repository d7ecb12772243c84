/*
 * Receives audio over a socket. A SocketStreamReader runs on its own thread from construction
 * onward, and writeData stores incoming chunks in a bounded queue while receiving is on.
 */
package app.audio;

import java.io.IOException;
import java.net.Socket;
import java.util.concurrent.ArrayBlockingQueue;
import java.util.concurrent.BlockingQueue;

public class SocketAudioStream implements AudioSink {

	private class ByteChunk {
		private final byte[] data;
		private final int length;

		public ByteChunk(final byte[] dataIn, final int lengthIn) {
			this.data = dataIn;
			this.length = lengthIn;
		}
	}

	private Socket socket;
	private final SocketStreamReader reader;
	private final Thread thread;
	private boolean receiving;
	private double volume;
	private final BlockingQueue<ByteChunk> chunks;

	public SocketAudioStream(final Socket connection, final AudioEngine engine) throws IOException {
		// Volume starts at -1 so isReady stays false until setVolume gives a positive value.
		this.volume = -1;
		this.socket = connection;
		this.reader = new SocketStreamReader(this.socket, this, engine);
		this.thread = new Thread(this.reader);
		this.chunks = new ArrayBlockingQueue<>(10);
		this.receiving = true;
		this.thread.start();
	}

	public boolean isReady() {
		// Ready needs a positive volume and an open socket; after endStream sets the socket to null
		// this stays false.
		return this.volume > 0 && this.socket != null && !this.socket.isClosed();
	}

	@Override
	public void setVolume(final double value) {
		this.volume = value;
	}

	@Override
	public void writeData(final byte[] data) {
		if (this.receiving) {
			// offer drops the chunk without blocking when all ten slots are full.
			this.chunks.offer(new ByteChunk(data, data.length));
		}
	}

	public void stop() throws IOException {
		// Only clears the flag, so later writeData calls are ignored; the socket and reader thread
		// are left running.
		this.receiving = false;
	}

	@Override
	public String toString() {
		return this.socket.getLocalAddress().getCanonicalHostName();
	}

	@Override
	public void endStream() {
		this.socket = null;
	}
}
