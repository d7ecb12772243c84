/*
 * Builds a plain-text report about one audio file by gathering values through reflection and
 * laying them out in fixed-width columns. The listener callbacks store the state the report reads:
 * handlePair keeps the current MediaInfo, onStatus keeps the file, and refresh sets the strict
 * flag. handlePair and onStatus must therefore run before buildReport, which dereferences both.
 * buildReport collects label/value pairs from each supplier, then buildHeader writes the file
 * summary, appendFileErrors adds any consistency problems, and appendEntries prints the pairs.
 */
package app.audio;


import java.io.File;
import java.lang.reflect.Field;
import java.lang.reflect.InvocationTargetException;
import java.lang.reflect.Method;
import java.util.AbstractMap;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Locale;
import java.util.logging.Level;
import java.util.logging.Logger;

/**
 * This class produces text output for a file report.
 */
public class AudioReportBuilder implements ReportGenerator, PairHandler, BatchRefreshListener, StatusListener {

    private MediaInfo info;
    /**
     * Fixed English locale, so every formatted number uses a dot as the decimal separator whatever
     * the JVM default locale is.
     */
    private final Locale locale;
    private File file;
    /**
     * Set from refresh; when true, fields marked hiddenInStrict are left out of the report.
     */
    private boolean strict;

    public AudioReportBuilder() {
        locale = new Locale("en", "us");
    }

    @Override
    public StringBuilder buildReport(final ImageSource imageSource) {
        // Each entry pairs a label with a ReportValue; a ReportValue holding an ArrayList of
        // entries makes appendEntries print a sub-list.
        final ArrayList<AbstractMap.SimpleEntry<String, Object>> entries = new ArrayList<>(0);

        // collect the annotated values of each supplier
        for (final ValueSupplier supplier : imageSource.getSuppliers()) {
            final Object metaData = supplier.get();
            if (metaData == null) {
                continue;
            }

            // Only members declared by the concrete class are inspected, so inherited fields and
            // methods are not reported.
            final Class source = metaData.getClass();
            
            // get fields
            final Field[] fields = source.getDeclaredFields();
            final Method[] methods = source.getDeclaredMethods();

            for (final Field field : fields) {
                final ReportField reportField = field.getAnnotation(ReportField.class);
                // A field is kept only when it is annotated and marked reported; in strict mode,
                // hiddenInStrict fields are dropped as well.
                if ((reportField != null) && reportField.reported()) {
                    if (strict && reportField.hiddenInStrict()) {
                        continue;
                    }

                    final String label = reportField.label();
                    final String unit = reportField.unit();
                    final String[] excludedFormats = reportField.excludedFormats();
                    
                    // Needed so private fields can be read by field.get below.
                    field.setAccessible(true);

                    // The name of the profile's kind is matched against the annotation's list, so
                    // a value can be suppressed for particular formats; this needs info to be set.
                    if (Arrays.asList(excludedFormats).contains(info.getProfile().getKind().toString())) {
                        continue;
                    }
                    
                    try {
                        // Access failures are swallowed, so an unreadable field simply gets no
                        // line in the report.
                        final Object value = field.get(metaData);

                        entries.add(new AbstractMap.SimpleEntry<>(label, new ReportValue(value, unit)));
                    } catch (IllegalArgumentException | IllegalAccessException ex) {
                        // nothing to do
                    }
                }
            }
            
            // get methods
            for (final Method method : methods) {
                final ReportField reportField = method.getAnnotation(ReportField.class);
                // Unlike fields, methods are filtered only by the excluded formats, not by
                // reported or the strict flag.
                if ((reportField != null)) {
                    final String label = reportField.label();
                    final String unit = reportField.unit();
                    final String[] excludedFormats = reportField.excludedFormats();
                    
                    method.setAccessible(true);

                    if (Arrays.asList(excludedFormats).contains(info.getProfile().getKind().toString())) {
                        continue;
                    }
                    
                    try {
                        // Invoked with no arguments, so only parameterless annotated methods
                        // succeed; any other method throws IllegalArgumentException, which is
                        // logged, and no entry is added.
                        final Object value = method.invoke(metaData);

                        entries.add(new AbstractMap.SimpleEntry<>(label, new ReportValue(value, unit)));
                    } catch (IllegalAccessException | IllegalArgumentException | InvocationTargetException ex) {
                        Logger.getLogger(AudioReportBuilder.class.getName()).log(Level.SEVERE, null, ex);
                    }
                }
            }

            // After each supplier, an entry with an empty label, value and unit prints as a padded
            // line that separates one supplier's group from the next.
            entries.add(new AbstractMap.SimpleEntry<>("", new ReportValue("", "")));
        }

        return buildHeader(entries);
    }

    private StringBuilder buildHeader(final ArrayList< AbstractMap.SimpleEntry<String, Object>> entries) {
        final StringBuilder builder = new StringBuilder(0);

        // The title includes the version text from Main.versionInfo.getVersion(2) and is followed
        // by a blank line.
        builder.append(String.format(locale, "Report generated by the MusicScope %s - www.vendor.example", Main.versionInfo.getVersion(2))).append(System.lineSeparator());
        builder.append(System.lineSeparator());

        // Labels are left-aligned in 25 columns, the same width as the entry lines, so all values
        // line up.
        builder.append(String.format(locale, "%-25s %s", "File:", file.getName())).append(System.lineSeparator());
        builder.append(System.lineSeparator());
        
        builder.append(String.format(locale, "%-25s %6s", "Audio format:", info.getProfile().getKind())).append(System.lineSeparator());
        builder.append(String.format(locale, "%-25s %6s bit", "Bit depth:", info.getFormat().getBitCount())).append(System.lineSeparator());
        // The sample rate is shown in kHz with one decimal; for example, 44100 becomes "  44.1
        // kHz" in the six-wide field.
        builder.append(String.format(locale, "%-25s %6.1f kHz", "Sample rate:", info.getSampleRate() / 1000d)).append(System.lineSeparator());
        builder.append(System.lineSeparator());

        appendFileErrors(builder);

        appendEntries(builder, entries);

        return builder;
    }

    private void appendEntries(final StringBuilder builder, final ArrayList< AbstractMap.SimpleEntry<String, Object>> entries) {
        // Recursive: a list value prints its label as a header line and then its own entries at
        // the same indentation, so nesting is flattened.
        for (final AbstractMap.SimpleEntry entry : entries) {
            final ReportValue reportValue = (ReportValue) entry.getValue();

            if (reportValue.getValue() instanceof ArrayList) {
                builder.append(entry.getKey()).append(System.lineSeparator());
                appendEntries(builder, (ArrayList< AbstractMap.SimpleEntry<String, Object>>) reportValue.getValue());
            } else {
                final String submittedValue;
                
                if (reportValue.getValue() instanceof Double) {
                    // Doubles get one decimal; for example, 12.34 becomes " 12.3", which is then
                    // right-aligned to six characters with the unit after it.
                    submittedValue = String.format(locale, "%5.1f", reportValue.getValue());
                } else {
                    submittedValue = reportValue.getValue().toString();
                }
                
                builder.append(String.format(locale, "%-25s %6s %s", entry.getKey(), submittedValue, reportValue.getUnit())).append(System.lineSeparator());
            }
        }
    }

    private void appendFileErrors(final StringBuilder builder) {
        final ArrayList<String> events = new ArrayList<>(0);

        // Flags a mismatch between the file length and the chunks length; the line shows the
        // chunks length first, for example "Chunk Inconsistency:" padded to 25 columns, then "1000
        // / 1024 Byte".
        if (info.getFileLength() != info.getChunksLength()) {
            events.add(String.format(locale, "%-25s %d / %d Byte", "Chunk Inconsistency:", info.getChunksLength(), info.getFileLength()));
        }

        // The section header and its trailing blank line are written only when some check produced
        // an event.
        if (!events.isEmpty()) {
            builder.append("File Errors:").append(System.lineSeparator());

            for (final String event : events) {
                builder.append(event).append(System.lineSeparator());
            }

            builder.append(System.lineSeparator());
        }
    }

    @Override
    public void handlePair(final MediaInfo before, final MediaInfo after) {
        // Only the second MediaInfo is kept; the first argument is ignored.
        this.info = after;
    }

    @Override
    public void onStatus(final String filename) {
        file = new File(filename);
    }

    @Override
    public void refresh(final boolean ignoreMinorProblems) {
        // The passed flag becomes the strict setting that buildReport reads.
        this.strict = ignoreMinorProblems;
    }
}
