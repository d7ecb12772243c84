package app.audio;

public class ComponentException extends Exception {

	private static final long serialVersionUID = 1L;

	/**
	 * The component class is recorded next to the message so failures can be tied to a type.
	 */
	private final Class<? extends Box2> componentType;

	public ComponentException(Class<? extends Box2> componentType, String message) {
		super(message);
		this.componentType = componentType;
	}
}
