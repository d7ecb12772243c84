package app.audio;

/**
 * Duplicator is an PcmSource that can produce a further instance of itself.
 */
public interface Duplicator extends PcmSource {
    Duplicator duplicate() throws Exception;
}
