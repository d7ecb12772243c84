package app.audio;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.nio.charset.StandardCharsets;

import javax.imageio.ImageIO;

/**
 * One kind of report file: the text of the analysis values, or the PNG image of the views.
 */
public class ReportFormat {

    private final ReportGenerator generator;
    private final ImageRenderer renderer;

    /**
     * Exactly one of generator and renderer is set, and render tells them apart by whether
     * generator is null.
     */
    private ReportFormat(ReportGenerator generator, ImageRenderer renderer) {
        this.generator = generator;
        this.renderer = renderer;
    }

    /**
     * The text report, built by the report builder that follows the player's track.
     */
    public static ReportFormat getTextFormat() {
        return new ReportFormat(ImageSource.getInstance().getReportBuilder(), null);
    }

    /**
     * The image report, headed with the given label.
     */
    public static ReportFormat getImageFormat(String label) {
        return new ReportFormat(null, new ReportImageRenderer(label));
    }

    /**
     * The whole file's content, made before anything is written.
     */
    byte[] render(ImageSource source) throws IOException {
        if (generator != null) {
            // Encoded as UTF-8, so non-ASCII text comes out the same on every platform.
            return generator.buildReport(source).toString().getBytes(StandardCharsets.UTF_8);
        }
        ByteArrayOutputStream out = new ByteArrayOutputStream();
        // ImageIO.write returns false when no PNG writer fits the image, and the returned bytes
        // are then empty.
        ImageIO.write(renderer.render(source), "png", out);
        return out.toByteArray();
    }
}
