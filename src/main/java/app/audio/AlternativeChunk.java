package app.audio;

import java.lang.annotation.ElementType;
import java.lang.annotation.Retention;
import java.lang.annotation.RetentionPolicy;
import java.lang.annotation.Target;

/**
 * Names the other chunk that can hold a file's sound in place of the annotated one.
 */
@Retention(RetentionPolicy.RUNTIME)
@Target(ElementType.TYPE)
public @interface AlternativeChunk {
	/**
	 * The other chunk's name. RUNTIME retention lets it be read by reflection.
	 */
	String value();
}
