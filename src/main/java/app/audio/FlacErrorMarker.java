package app.audio;

/**
 * Queued by the FLAC decode task in place of a decoded block when decoding fails.
 */
public class FlacErrorMarker extends ByteArrayBuilder 
{

	/**
	 * Created empty; it stands for the failed block and holds no samples.
	 */
	public FlacErrorMarker() {
		super(0);
	}

}
