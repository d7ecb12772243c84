package app.audio;

/**
 * Produces the text of a report from the values of an ImageSource's suppliers.
 */
public interface ReportGenerator {
    /**
     * The builder is returned unconverted, and ReportFormat turns it into UTF-8 bytes.
     */
    StringBuilder buildReport(ImageSource source);
}
