/*
 * Analyzer tagged for the composed levels-loudness mode, passing its jobs unchanged to
 * ConcurrentAnalyzer.
 */
package app.audio;

@AudioProperty(mode = AnalysisManager.AnalysisType.Composed_LevelsLoudness)
public class ComposedLevels extends ConcurrentAnalyzer {
	public ComposedLevels(Job... jobs) {
		super(jobs);
	}
}
