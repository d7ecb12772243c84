/*
 * Single-method test that maps one boolean input to a boolean result.
 */
package app.audio;

public interface BooleanFilter {
    boolean test(boolean origin);
}
