/*
 * Kinds of sample encoding: integer, floating point, or none.
 */
package app.audio;

public enum CompressionType {
    INT,
    FLOAT,
    NONE
}
