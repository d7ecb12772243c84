package app.audio;

/**
 * The buttons of the report saving dialog.
 */
public enum ReportAction {
    /**
     * Any action other than SAVE simply disposes the dialog in ReportSaver.
     */
    SAVE, CANCEL
}
