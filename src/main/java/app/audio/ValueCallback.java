/*
 * Generic single-method callback that receives one value of type R.
 */
package app.audio;

public interface ValueCallback<R> {
    void accept(R value);
}
