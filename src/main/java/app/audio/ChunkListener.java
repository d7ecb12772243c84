/*
 * Callback contract with one method that receives a value of type F.
 */
package app.audio;

public interface ChunkListener<F> {
    void accept(F value);
}
