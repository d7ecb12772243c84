package app.audio;

/**
 * Carries the same two tags as NonDuplicable, but with TagA and TagB swapped.
 */
@TagB("DST ")
@TagA("DSD ")
public class DefaultDuplicable extends AtomHeader {
}
