package app.audio;

import java.awt.Frame;
import java.awt.MouseInfo;
import java.awt.Point;
import java.util.Timer;
import java.util.TimerTask;

import javax.swing.JDialog;
import javax.swing.SwingUtilities;

/**
 * Undecorated dialog holding a GainSliderPanel that hides itself once the pointer has left it.
 */
public class AutoHideDialog
        extends JDialog implements VolumeControl {
    private static final long serialVersionUID = 1L;

    private java.util.Timer hideTimer;
    private int delayMillis = 500;
    private GainSliderPanel panel;

    public AutoHideDialog(Frame parent, boolean modal) {
        super(parent, modal);
        initComponents();
        // This timer schedules nothing; startAutoHide cancels it and replaces it. Its thread is a
        // daemon, so it does not keep the program running.
        hideTimer = new java.util.Timer(true);
    }

    public void setPanelListener(ValueListener valueListener) {
        panel.setListener(valueListener);
    }

    @Override
    public int getGainDb() {
        return panel.getValue();
    }

    /**
     * Bounds are half-open, so a pointer on the right or bottom edge pixel counts as outside. When
     * the dialog is not showing, getLocationOnScreen throws and this reports false.
     */
    public boolean isMouseInside() {
        try {
            Point locationOnScreen = getLocationOnScreen().getLocation();
            Point mousePosition = MouseInfo.getPointerInfo().getLocation();
            boolean inside = true;
            inside &= mousePosition.getX() >= locationOnScreen.getX();
            inside &= mousePosition.getX() < locationOnScreen.getX() + this.getWidth();
            inside &= mousePosition.getY() >= locationOnScreen.getY();
            inside &= mousePosition.getY() < locationOnScreen.getY() + this.getHeight();
            return inside;
        } catch (java.awt.IllegalComponentStateException ex) {
            return false;
        }
    }

    /**
     * Cancels any earlier timer first so two pollers never run at once. The check first runs after
     * delayMillis and then repeats every delayMillis, e.g. every 500 ms.
     */
    public void startAutoHide() {
        stopAutoHide();
        final Timer timer = new Timer();
        hideTimer = timer;
        hideTimer.schedule(new TimerTask() {
            @Override
            public void run() {
                // Runs on the timer thread, not the Swing event thread, so the dialog is hidden on
                // the event thread. Once it hides the dialog it cancels its own timer (not a newer
                // one), so the dialog needs a new startAutoHide call to auto-hide again.
                if (! isMouseInside()) {
                    SwingUtilities.invokeLater(() -> setVisible(false));
                    timer.cancel();
                }
            }
        }, delayMillis, delayMillis);
    }

    public void stopAutoHide() {
        if (hideTimer != null) {
            hideTimer.cancel();
            hideTimer = null;
        }
    }

    private void initComponents() {
        panel = new GainSliderPanel();

        setDefaultCloseOperation(JDialog.DISPOSE_ON_CLOSE);
        setUndecorated(true);

        javax.swing.GroupLayout layout = new javax.swing.GroupLayout(getContentPane());
        getContentPane().setLayout(layout);
        layout.setHorizontalGroup(
                layout.createParallelGroup(javax.swing.GroupLayout.Alignment.LEADING)
                        .addComponent(panel, javax.swing.GroupLayout.PREFERRED_SIZE, javax.swing.GroupLayout.DEFAULT_SIZE,
                                javax.swing.GroupLayout.PREFERRED_SIZE));
        layout.setVerticalGroup(
                layout.createParallelGroup(javax.swing.GroupLayout.Alignment.LEADING)
                        .addComponent(panel, javax.swing.GroupLayout.DEFAULT_SIZE, javax.swing.GroupLayout.DEFAULT_SIZE,
                                javax.swing.GroupLayout.PREFERRED_SIZE));
        pack();
    }
}
