/*
 * Runtime-visible type annotation holding a chunk's string id, such as "fmt " or "DSD ".
 */
package app.audio;

import java.lang.annotation.ElementType;
import java.lang.annotation.Retention;
import java.lang.annotation.RetentionPolicy;
import java.lang.annotation.Target;

@Retention(RetentionPolicy.RUNTIME)
@Target(ElementType.TYPE)
public @interface ChunkId {
	String value();
}
