/*
 * Keeps the counts of files found, read and refused in atomic counters, which scan tasks may
 * update from other threads, and shows them on a progress bar and a label. Each change queues
 * showCounts on the event thread. The bar's maximum is the found count and its value is read plus
 * refused, so a run where 10 files are found and 7 read and 3 refused fills the bar. stop zeroes
 * all three counters and refreshes the display, but it does not hide the window.
 */
package app.audio;

import java.awt.BorderLayout;
import java.awt.Window;
import java.util.concurrent.atomic.AtomicInteger;

import javax.swing.BorderFactory;
import javax.swing.JDialog;
import javax.swing.JLabel;
import javax.swing.JPanel;
import javax.swing.JProgressBar;
import javax.swing.SwingUtilities;

/**
 * The progress window of a file scan. The scan tasks add to its counts: addFound the files found,
 * addRead the files read, addRefused the files refused. stop() sets them back to zero.
 */
public class ScanProgressWindow extends JDialog implements ScanProgress {

    private static final long serialVersionUID = 1L;
    /**
     * Atomic, so concurrent adds from several scan tasks are not lost.
     */
    private final AtomicInteger found = new AtomicInteger();
    private final AtomicInteger read = new AtomicInteger();
    private final AtomicInteger refused = new AtomicInteger();
    private final JProgressBar bar = new JProgressBar();
    private final JLabel label = new JLabel(" ");

    public ScanProgressWindow(Window owner) {
        super(owner, "Scanning files");
        JPanel panel = new JPanel(new BorderLayout(0, 8));
        panel.setBorder(BorderFactory.createEmptyBorder(10, 10, 10, 10));
        panel.add(label, BorderLayout.NORTH);
        panel.add(bar, BorderLayout.CENTER);
        add(panel);
        setSize(360, 110);
        setLocationRelativeTo(owner);
    }

    @Override
    public void addFound(int files) {
        found.addAndGet(files);
        showCounts();
    }

    @Override
    public int getFound() {
        return found.get();
    }

    @Override
    public void addRead(int files) {
        read.addAndGet(files);
        showCounts();
    }

    @Override
    public void addRefused(int files) {
        refused.addAndGet(files);
        showCounts();
    }

    @Override
    public void stop() {
        found.set(0);
        read.set(0);
        refused.set(0);
        showCounts();
    }

    private void showCounts() {
        // The counters are read when the queued task runs, not when it was queued, so each refresh
        // shows the totals at that moment.
        SwingUtilities.invokeLater(() -> {
            bar.setMaximum(found.get());
            bar.setValue(read.get() + refused.get());
            label.setText(String.format("%d of %d files read, %d refused", read.get(), found.get(), refused.get()));
        });
    }
}
