/*
 * Runtime-visible annotation for types, giving a required flag that defaults to true, a list of
 * aliases and a description.
 */
package app.audio;

import java.lang.annotation.ElementType;
import java.lang.annotation.Retention;
import java.lang.annotation.RetentionPolicy;
import java.lang.annotation.Target;

@Retention(RetentionPolicy.RUNTIME)
@Target(ElementType.TYPE)
public @interface Options {
	boolean required() default true;
	String[] aliases() default { "" };
	String description() default "";
}
