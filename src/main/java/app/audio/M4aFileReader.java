/*
 * Resolution tries the ALAC reader first. If that throws, the AAC reader is tried only to
 * recognise the file. Any AAC resource it yields is closed, and a codec error dialog is shown.
 * Null is returned in that case. The dialog field keeps one dialog so repeated failures do not
 * stack new windows.
 */
package app.audio;

import java.util.ResourceBundle;

import javax.swing.JDialog;
import javax.swing.JOptionPane;

/**
 * Handles "m4a" by delegating to AlacReader. Every stream method of this class throws, so callers
 * must use the returned resource.
 */
@FileExtensions(values = "m4a")
public class M4aFileReader implements ResolvableResource {

    /**
     * Holds the last dialog shown, so a new one is created only when it is absent or hidden.
     */
    private JDialog dialog;
    private final AlacReader reader = new AlacReader();
    private final AacReader decoder = new AacReader();

    @Override
    public ResolvableResource resolve(String header) {
        try {
            // A null result from the ALAC reader is passed back unchanged, and no AAC attempt is
            // made.
            return reader.resolve(header);
        } catch (Exception ex) {
            try {
                ResolvableResource aac = decoder.resolve(header);
                if (aac != null) {
                    // The AAC resource is only a probe, so its file is released before the error
                    // is reported.
                    aac.reset();
                    showCodecError();
                }
            } catch (Exception ef) {
            }
            return null;
        }
    }

    @Override
    public int read(byte[] buffer, int offset, int length) {
        throw new UnsupportedOperationException("Not supported yet.");
    }

    @Override
    public MediaInfo getInputInfo() {
        throw new UnsupportedOperationException("Not supported yet.");
    }

    @Override
    public MediaInfo getOutputInfo() {
        throw new UnsupportedOperationException("Not supported yet.");
    }

    @Override
    public void reset() {
        throw new UnsupportedOperationException("Not supported yet.");
    }

    private void showCodecError() {
        // Reuses the visible dialog, so back-to-back failures show a single message.
        if (dialog == null || !dialog.isVisible()) {
            dialog = new JOptionPane(ResourceBundle
                    .getBundle("app/audio/audio/codec/m4a/Bundle")
                    .getString("JOptionPane.AACCodecExcepion.text"))
                    .createDialog(ResourceBundle
                            .getBundle("app/audio/audio/codec/m4a/Bundle")
                            .getString("JOptionPane.AACCodecExcepion.header"));
            // Non-modal so the calling thread is not blocked while the message stays on top.
            dialog.setModal(false);
            dialog.setAlwaysOnTop(true);
            dialog.setVisible(true);
        }
    }

}
