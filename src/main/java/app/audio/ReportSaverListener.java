package app.audio;

/**
 * Owner of a ReportSaverDialog: told which button was pressed.
 */
public interface ReportSaverListener {
    /**
     * Called once per press. After a failed SAVE the dialog stays open, so further presses can
     * follow.
     */
    void handleAction(ReportAction action);
}
