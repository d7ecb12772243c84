package app.audio;

import java.awt.image.BufferedImage;
import java.io.File;
import java.io.IOException;
import java.nio.file.Files;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.TreeMap;
import java.util.logging.Level;
import java.util.logging.Logger;

/**
 * The report hub: the value suppliers of the analysis in numbered slots, the named images of the
 * views, and the export of a report made from them.
 */
public class ImageSource {

    private static final ImageSource instance = new ImageSource();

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
     * The suppliers in slot order.
     */
    public synchronized List<ValueSupplier> getSuppliers() {
        return new ArrayList<>(suppliers.values());
    }

    public synchronized BufferedImage getImage(String name) {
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
        boolean existed = file.exists();
        try {
            byte[] content = format.render(this);
            Files.write(file.toPath(), content);
            return true;
        } catch (IOException ex) {
            if (!existed) {
                file.delete();
            }
            Logger.getLogger(ImageSource.class.getName()).log(Level.SEVERE, null, ex);
            return false;
        }
    }
}
