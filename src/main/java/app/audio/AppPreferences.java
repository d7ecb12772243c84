/*
 * Keeps one shared instance, created on first request, which loads the properties file from the
 * data folder once. Every put rewrites the whole file. Reads come from memory, so edits made to
 * the file while the program runs are not seen.
 */
package app.audio;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.util.Properties;
import java.util.logging.Level;
import java.util.logging.Logger;

/**
 * Settings that last between runs, kept in a properties file in the program's data folder.
 */
public class AppPreferences {
    private static AppPreferences preferences;
    private final File file;
    private final Properties values = new Properties();

    private AppPreferences(File file) {
        this.file = file;
        // A missing file leaves the settings empty; a failed read is logged and the program goes
        // on.
        if (file.exists()) {
            try (InputStream in = new FileInputStream(file)) {
                values.load(in);
            } catch (IOException ex) {
                Logger.getLogger(AppPreferences.class.getName()).log(Level.WARNING, null, ex);
            }
        }
    }

    public static synchronized AppPreferences getPreferences() {
        if (preferences == null) {
            preferences = new AppPreferences(new File(OperatingSystem.resolveDataDir("app", "app.audio"), "preferences.properties"));
        }
        return preferences;
    }

    public String get(String key) {
        // Null when the key was never stored.
        return values.getProperty(key);
    }

    public synchronized void put(String key, String value) {
        values.setProperty(key, value);
        // Creates the data folder if needed; getAbsoluteFile gives a relative path a parent
        // folder.
        file.getAbsoluteFile().getParentFile().mkdirs();
        try (OutputStream out = new FileOutputStream(file)) {
            values.store(out, null);
        } catch (IOException ex) {
            Logger.getLogger(AppPreferences.class.getName()).log(Level.WARNING, null, ex);
        }
    }
}
