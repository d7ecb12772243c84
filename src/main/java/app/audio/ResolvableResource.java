/*
 * A PCM source that can produce another resource from a file name.
 */
package app.audio;

public interface ResolvableResource extends PcmSource {
    ResolvableResource resolve(String filename) throws Exception;
}
