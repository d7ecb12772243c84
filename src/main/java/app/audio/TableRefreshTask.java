/*
 * Runnable that uploads pending items and shows any ProcessingException message on the error sink.
 * It then tells the table model that its data changed.
 */
package app.audio;

class TableRefreshTask implements Runnable {

    private final MediaItem errorSink;
    private final BatchTrackModel tableModel;

    TableRefreshTask(MediaItem errorSink, BatchTrackModel tableModel) {
        this.errorSink = errorSink;
        this.tableModel = tableModel;
    }

    @Override
    public void run() {
        MusicScopeUploader uploader = MusicScopeUploader.getInstance();
        try {
            uploader.uploadPending();
        } catch (ProcessingException e) {
            errorSink.setLabel(e.getMessage());
        }
        // Runs after a caught failure too; any other exception skips it.
        tableModel.fireTableDataChanged();
    }
}
