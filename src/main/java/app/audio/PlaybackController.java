package app.audio;

import java.util.EnumSet;
import java.util.HashMap;

public class PlaybackController {
    /**
     * The instance is created eagerly when the class loads, and the private constructor keeps it
     * the only one.
     */
    private static PlaybackController instance = new PlaybackController();
    /**
     * Every state the controller can enter needs an entry here. Otherwise isAllowed dereferences a
     * null set and throws NullPointerException.
     */
    private final HashMap<AnalysisState, EnumSet<PlaybackAction>> transitions = new HashMap<>();
    private AnalysisState state;

    /**
     * Sets up the actions allowed in each state, starting with no file loaded.
     */
    private PlaybackController() {
        // With no file loaded, only LOAD and RESET_UI are accepted; every other action is silently
        // ignored.
        transitions.put(AnalysisState.NO_FILE, EnumSet.of(PlaybackAction.LOAD, PlaybackAction.RESET_UI));
        transitions.put(AnalysisState.STOPPED, EnumSet.of(PlaybackAction.LOAD, PlaybackAction.RESET_UI,
                PlaybackAction.UNLOAD, PlaybackAction.ANALYZE_FAST, PlaybackAction.ANALYZE_REALTIME));
        transitions.put(AnalysisState.ANALYZING_FAST, EnumSet.of(PlaybackAction.LOAD,
                PlaybackAction.RESET_UI, PlaybackAction.ANALYZE_REALTIME, PlaybackAction.PAUSE, PlaybackAction.STOP,
                PlaybackAction.UNLOAD, PlaybackAction.ENDOFTRACK));
        transitions.put(AnalysisState.ANALYZING_REALTIME, EnumSet.of(PlaybackAction.LOAD,
                PlaybackAction.RESET_UI, PlaybackAction.ANALYZE_FAST, PlaybackAction.PAUSE, PlaybackAction.STOP,
                PlaybackAction.UNLOAD, PlaybackAction.ENDOFTRACK));
        transitions.put(AnalysisState.PAUSED, EnumSet.of(PlaybackAction.LOAD,
                PlaybackAction.RESET_UI, PlaybackAction.ANALYZE_FAST,
                PlaybackAction.ANALYZE_REALTIME, PlaybackAction.STOP, PlaybackAction.UNLOAD, PlaybackAction.ENDOFTRACK));
        // The controller always starts in NO_FILE.
        state = AnalysisState.NO_FILE;
    }

    /**
     * Gets the singleton instance of the PlaybackController.
     *
     * @return The singleton instance.
     */
    public static PlaybackController getInstance() {
        return instance;
    }

    /**
     * Applies the filter to each of the specified actions.
     *
     * @param guard   The filter to be applied.
     * @param actions The actions to which the filter is applied.
     */
    public void addGuard(EntryFilter guard, PlaybackAction... actions) {
        for (PlaybackAction action : actions) {
            // Guards are attached to the enum constants themselves, so they apply to every later
            // use of those actions process-wide.
            action.addGuard(guard);
        }
    }

    /**
     * Adds a listener to the specified states.
     *
     * @param listener The listener to notify.
     * @param states   The states for which it is notified.
     */
    public void addListener(BatchTrackListener listener, AnalysisState... states) {
        for (AnalysisState state : states) {
            // Listeners are stored on the enum constant, so they are shared by anything that
            // notifies that state.
            state.addListener(listener);
        }
    }

    /**
     * Removes a listener from the specified states.
     *
     * @param listener The listener to remove.
     * @param states   The states for which it is removed.
     */
    public void removeListener(BatchTrackListener listener, AnalysisState... states) {
        for (AnalysisState state : states) {
            state.removeListener(listener);
        }
    }

    /**
     * Performs an action based on the specified PlaybackAction.
     *
     * @param reason The PlaybackAction indicating the action to be performed.
     */
    public void perform(PlaybackAction reason) {
        // This is the same as performWith with a null value, so guards must accept a null value.
        performWith(reason, null);
    }

    /**
     * Performs an action based on the specified PlaybackAction and additional value.
     * If the action is allowed and accepted, the state moves to the action's
     * next state (if any) and the state's listeners are notified.
     *
     * @param reason The PlaybackAction indicating the action to be performed.
     * @param value  The additional value associated with the action.
     */
    public void performWith(PlaybackAction reason, Object value) {
        // The transition table is checked first, so an action's own check runs only when the
        // current state permits that action.
        if (isAllowed(reason) && reason.isAllowed(reason, value)) {
            // An action with no next state leaves the state unchanged, but the listeners of the
            // current state are still notified.
            state = reason.getState() != null ? reason.getState() : state;
            // Notification happens after the assignment, so only the listeners of the resulting
            // state are told, not those of the state being left.
            state.notifyListeners(state);
        }
    }

    /**
     * Checks if a specific PlaybackAction is allowed in the current state.
     *
     * @param reason The PlaybackAction to be checked.
     * @return True if allowed, false otherwise.
     */
    public boolean isAllowed(PlaybackAction reason) {
        // This throws NullPointerException if the current state has no entry in the transitions
        // table.
        return transitions.get(state).contains(reason);
    }

    /**
     * Gets the current AnalysisState.
     *
     * @return The current AnalysisState.
     */
    public AnalysisState getState() {
        return state;
    }
}
