package app.audio;

import java.lang.annotation.ElementType;
import java.lang.annotation.Retention;
import java.lang.annotation.RetentionPolicy;
import java.lang.annotation.Target;

@Target(ElementType.TYPE)
@Retention(RetentionPolicy.RUNTIME)
public @interface Described {

	String label();

	boolean readBody() default true;

	/**
	 * Long.MAX_VALUE reads the whole chunk when no limit is given.
	 */
	long maxLength() default Long.MAX_VALUE;
}
