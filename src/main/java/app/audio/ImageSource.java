package app.audio;

import java.awt.Component;
import java.awt.Frame;
import java.awt.Graphics2D;
import java.awt.image.BufferedImage;
import java.io.File;
import java.io.IOException;
import java.nio.file.Files;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.TreeMap;
import java.util.logging.Level;
import java.util.logging.Logger;

/**
 * The report hub: the value suppliers of the analysis in numbered slots, the named images of the
 * views, and the export of a report made from them.
 */
public class ImageSource {

    /**
     * One hub, built eagerly, shared by the main window and the batch reports.
     */
    private static final ImageSource instance = new ImageSource();

    /**
     * The TreeMap keeps the slots in ascending order, which is the order getSuppliers returns.
     */
    private final TreeMap<Integer, ValueSupplier> suppliers = new TreeMap<>();
    private final HashMap<String, ImageProvider> images = new HashMap<>();
    private final AudioReportBuilder reportBuilder = new AudioReportBuilder();

    private ImageSource() {
    }

    public static ImageSource getInstance() {
        return instance;
    }

    /**
     * A later supplier in the same slot replaces the earlier one.
     */
    public synchronized void register(ValueSupplier supplier, int slot) {
        suppliers.put(slot, supplier);
    }

    public synchronized void addImage(String name, ImageProvider provider) {
        images.put(name, provider);
    }

    /**
     * Joins the reports to the main window: the report builder follows the player's track, the
     * DSD task (slot 4) and the given view values (slots 5 on) follow the player's own values
     * (slots 1 to 3), each named view ("Format", "History", "Levels", "Spectrum", "Stereo") gives
     * its image as it is painted, and the time display's "Report" opens the report saving dialog.
     */
    public void join(Frame owner, AudioPlayer player, TimeDisplayPanel timeDisplay, Map<String, ? extends Component> views, ValueSupplier... viewValues) {
        // The builder follows the player's track through pair and status events.
        player.addPairHandler(reportBuilder);
        player.addStatusListener(reportBuilder);
        register(player.getDsdDecoder(), 4);
        for (int i = 0; i < viewValues.length; i++) {
            register(viewValues[i], 5 + i);
        }
        // Each image is painted when getImage is called, on the caller's thread, at the view's
        // size at that moment. A view of zero width or height makes BufferedImage throw.
        views.forEach((name, view) -> addImage(name, () -> {
            BufferedImage image = new BufferedImage(view.getWidth(), view.getHeight(), BufferedImage.TYPE_INT_RGB);
            Graphics2D g = image.createGraphics();
            view.paint(g);
            g.dispose();
            return image;
        }));
        timeDisplay.setPlayerListener(new ReportSaver(owner));
    }

    /**
     * The suppliers in slot order.
     */
    public synchronized List<ValueSupplier> getSuppliers() {
        // A copy, so callers can iterate it outside the lock.
        return new ArrayList<>(suppliers.values());
    }

    public synchronized BufferedImage getImage(String name) {
        // The name must have been added; otherwise get gives null and this call throws.
        return images.get(name).getImage();
    }

    /**
     * The text report's builder; it takes the track's format and file from the player.
     */
    public AudioReportBuilder getReportBuilder() {
        return reportBuilder;
    }

    /**
     * Writes the report in the given format to the file of that name. The content is made first,
     * so a failure leaves no partial file; it returns false when the file can't be written.
     */
    public boolean export(ReportFormat format, String fileName) {
        File file = new File(fileName);
        // Checked before writing, so a failure removes only a file that this call created.
        boolean existed = file.exists();
        try {
            byte[] content = format.render(this);
            Files.write(file.toPath(), content);
            return true;
        } catch (IOException ex) {
            if (!existed) {
                file.delete();
            }
            // Logged, and the caller sees only false.
            Logger.getLogger(ImageSource.class.getName()).log(Level.SEVERE, null, ex);
            return false;
        }
    }
}
