package app.audio;

/**
 * Duplicator is an AudioDecoder2 that can produce a further instance of itself.
 */
public interface Duplicator extends AudioDecoder2 {
    Duplicator duplicate() throws Exception;
}
