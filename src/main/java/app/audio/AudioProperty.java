package app.audio;

import java.lang.annotation.ElementType;
import java.lang.annotation.Retention;
import java.lang.annotation.RetentionPolicy;
import java.lang.annotation.Target;

/**
 * The analysis type under which a job's result is handed to its consumers.
 */
@Retention(RetentionPolicy.RUNTIME)
@Target(ElementType.TYPE)
public @interface AudioProperty {
	/**
	 * RUNTIME retention lets the job class's mode be read through reflection.
	 */
	AnalysisManager.AnalysisType mode();
}
