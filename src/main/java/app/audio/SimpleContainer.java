package app.audio;

public class SimpleContainer extends ByteArrayBuilder 
{

	public SimpleContainer() {
		// Passes zero to the ByteArrayBuilder constructor, so every SimpleContainer starts from that
		// fixed value.
		super(0);
	}

}
