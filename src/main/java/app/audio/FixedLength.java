/*
 * Marks a field with a fixed length that can be read by reflection at run time.
 */
package app.audio;

import java.lang.annotation.ElementType;
import java.lang.annotation.Inherited;
import java.lang.annotation.Retention;
import java.lang.annotation.RetentionPolicy;
import java.lang.annotation.Target;

/**
 * Fixed length of an element.
 */
@Inherited
@Target(value = {ElementType.FIELD})
@Retention(RetentionPolicy.RUNTIME)
public @interface FixedLength {

    // For example, RiffFormChunk sets 4 on its four-char tag array.
    int length();

}
