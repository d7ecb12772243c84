package app.audio;

import java.lang.annotation.ElementType;
import java.lang.annotation.Retention;
import java.lang.annotation.RetentionPolicy;
import java.lang.annotation.Target;

/**
 * Marks a value of an analysis for the text report.
 */
@Retention(RetentionPolicy.RUNTIME)
@Target({ElementType.FIELD, ElementType.METHOD})
public @interface ReportField {
	// Printed before the value, e.g. "RMS Left:" in MeterReading.
	String label();
	String unit() default "";
	/**
	 * The media kinds for which the value is left out of the report.
	 */
	String[] excludedFormats() default {};
	boolean reported() default true;
	boolean hiddenInStrict() default false;
}
