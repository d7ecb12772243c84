package app.audio;

import java.awt.Frame;
import java.io.File;

import javax.swing.JOptionPane;

/**
 * Saves the report of the file handed over by the time display's "Report": opens the report
 * saving dialog and, on Save, writes the chosen text and image reports at the chosen path.
 */
public class ReportSaver implements FileConsumer, ReportSaverListener {

    private final Frame owner;
    private ReportSaverDialog dialog;
    private File file;

    public ReportSaver(Frame owner) {
        this.owner = owner;
    }

    /**
     * Blocks until the dialog closes; the path starts as the file's name with "_report".
     */
    @Override
    public void consume(File file) {
        this.file = file;
        // The dialog is modal, so setVisible blocks. The listener is therefore set before showing,
        // while handleAction runs during that call.
        dialog = new ReportSaverDialog(owner, true);
        // The report sits next to the analysed file, e.g. /music/a.flac becomes
        // /music/a.flac_report.
        dialog.setPath(file.getAbsolutePath() + "_report");
        dialog.setListener(this);
        dialog.setVisible(true);
    }

    /**
     * The text goes to the path with ".txt", the image with ".png". A report that can't be
     * written leaves the dialog open with a message.
     */
    @Override
    public void handleAction(ReportAction action) {
        if (action == ReportAction.SAVE) {
            // One trailing .txt or .png is stripped so a typed extension is not doubled: "x.png"
            // becomes "x", then "x.txt" and "x.png".
            String path = dialog.getPath().replaceFirst("\\.(txt|png)$", "");
            ImageSource source = ImageSource.getInstance();
            // The || short-circuits: if the text fails, the image is not attempted. If the text
            // succeeds and the image fails, the text file stays written.
            if ((dialog.isValueExportSelected() && !source.export(ReportFormat.getTextFormat(), path + ".txt"))
                    || (dialog.isImageExportSelected() && !source.export(ReportFormat.getImageFormat(file.getName()), path + ".png"))) {
                JOptionPane.showMessageDialog(dialog, "The report can't be written to " + path, "Report", JOptionPane.ERROR_MESSAGE);
                return;
            }
        }
        // Reached on CANCEL and after a save in which every selected report was written.
        dialog.dispose();
    }
}
