/*
 * Holds reading state for one channel: a StreamReaderState created at construction, a Payload that
 * stays null until setPayload is called, and an int offset that starts at zero.
 */
package app.audio;

class ChannelState {
	protected StreamReaderState header;
	protected Payload payload;
	protected int offset = 0;

	public ChannelState() {
		header = new StreamReaderState();
	}

	public StreamReaderState getHeader() {
		return header;
	}

	public Payload getPayload() {
		return payload;
	}
	
	public void setPayload(Payload payload) {
	    this.payload = payload;
	}

	public int getOffset() {
		return offset;
	}

	public void setOffset(int offset) {
		this.offset = offset;
	}
}
