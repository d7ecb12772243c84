package app.audio;

public class SimpleContainer extends BinaryEvent 
{

	public SimpleContainer() {
		// Passes zero to the BinaryEvent constructor, so every SimpleContainer starts from that
		// fixed value.
		super(0);
	}

}
