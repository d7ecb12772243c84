/*
 * Supplies a value of type T on demand through get.
 */
package app.audio;

public interface ValueSupplier<T> {

    T get();
}
