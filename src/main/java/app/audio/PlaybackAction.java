package app.audio;

import java.util.ArrayList;

/**
 * 
 * Actions the player can perform, each mapped to the resulting
 * analysis state and guarded by optional entry filters.
 */
public enum PlaybackAction
{

	// Non-analyzing states:
	LOAD(AnalysisState.STOPPED),
	UNLOAD(AnalysisState.NO_FILE),
	STOP(AnalysisState.STOPPED),
	PAUSE(AnalysisState.PAUSED),
	/**
	 * Maps to no state, so getState returns null for this reason.
	 */
	RESET_UI(null),
	/**
	 * Ends in STOPPED like STOP, but remains a distinct reason that guards can tell apart.
	 */
	ENDOFTRACK(AnalysisState.STOPPED),

	// Analyzing states:
	ANALYZE_FAST(AnalysisState.ANALYZING_FAST),
	ANALYZE_REALTIME(AnalysisState.ANALYZING_REALTIME);

	private final AnalysisState state;
	private final ArrayList<EntryFilter> guards;

	PlaybackAction(AnalysisState state)
	{
		this.state = state;
		guards = new ArrayList<>(0);
	}

	public AnalysisState getState()
	{
		return state;
	}

	/**
	 * Enum constants are singletons, so a guard added here applies to every use of the action.
	 */
	void addGuard(EntryFilter guard)
	{
		// Duplicates are detected with equals and not added again.
		if(guards != null && !guards.contains(guard))
			guards.add(guard);
	}

	boolean isAllowed(PlaybackAction reason, Object arg)
	{
		// With no guards, every action is allowed.
		boolean retVal = true;
		if(guards != null)
		{
			for (EntryFilter f : guards)
			{
				try
				{
					// Once one guard rejects, later guards are not called; a guard that throws is
					// ignored and does not veto.
					retVal = retVal && f.accept(reason, arg);
				}
				catch (Exception xcp)
				{
				}
			}
		}
		return retVal;
	}


}
