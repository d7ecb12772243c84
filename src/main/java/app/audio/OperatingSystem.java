/*
 * Classifies the host operating system from the lowercased os.name property and builds a per-user
 * data directory path from it.
 */
package app.audio;

import java.io.File;
import java.util.Arrays;
import java.util.List;

public class OperatingSystem {

    /**
     * Read once when the class loads; every isX call classifies this same string again.
     */
    private final static String osName = System.getProperty("os.name").toLowerCase();

    public static OsType currentOs() {
        return OsType.fromOsName(osName);
    }

    public static boolean isWindows() {
        return OsType.fromOsName(osName) == OsType.WIN;
    }

    public static boolean isMac() {
        return OsType.fromOsName(osName) == OsType.MAC;
    }

    public static boolean isUnix() {
        return OsType.fromOsName(osName) == OsType.UNIX;
    }

    public static String resolveDataDir(String baseUri, String appId) {
        if (OperatingSystem.isWindows()) {
            // Gives %APPDATA%\baseUri\appId on Windows and ~/Library/Application
            // Support/baseUri/appId on Mac.
            return System.getenv("APPDATA") + File.separator + baseUri + File.separator + appId;
        }

        if (OperatingSystem.isMac()) {
            return System.getProperty("user.home") + File.separator + "Library" + File.separator + "Application Support" + File.separator + baseUri + File.separator + appId;
        }

        // Every other system gets the bare appId, a relative path resolved against the working
        // directory.
        return appId;
    }

    public enum OsType {
        WIN("win"),
        MAC("mac"),
        UNIX("nix", "nux", "aix", "linux"),
        SUNOS("sunos"),
        NONE("None");

        private final String[] aliases;
        OsType(String... aliases) {
            this.aliases = aliases;
        }
        public List<String> getAliases() {
            return Arrays.asList(aliases);
        }
        /**
         * Types are checked in declaration order and the first alias found as a substring wins.
         * NONE is returned when no alias matches.
         */
        public static OsType fromOsName(String osName) {
            for (OsType os : OsType.values()) {
                for (String alias : os.getAliases()) {
                    if (osName.contains(alias)) return os;
                }
            }
            return NONE;
        }
    }
}
