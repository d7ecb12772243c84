package app.audio;

import java.lang.annotation.ElementType;
import java.lang.annotation.Retention;
import java.lang.annotation.RetentionPolicy;
import java.lang.annotation.Target;

@Target(ElementType.TYPE)
@Retention(RetentionPolicy.RUNTIME)
public @interface Described {

	String label();

	boolean enabled() default true;

	/**
	 * Long.MAX_VALUE acts as an effectively unbounded timeout when none is given.
	 */
	long timeoutMillis() default Long.MAX_VALUE;
}
