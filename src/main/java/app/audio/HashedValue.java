package app.audio;

/**
 * The checksum of the audio as upper-case hex text.
 */
public class HashedValue {

    @ReportField(label = "MD5 Checksum:")
    private String hash = "";

    /**
     * Stored as given, with no case change or check.
     */
    public void setHash(String hash) {
        this.hash = hash;
    }

    @Override
    public String toString() {
        // Empty until setHash is called.
        return hash;
    }
}
