package app.audio;

/**
 * The "DSD " sound chunk of a DFF file. Like NonDuplicable ("DST "), it names the other sound
 * chunk in TagB: a file holds one or the other.
 */
@TagB("DST ")
@ChunkId("DSD ")
public class DefaultDuplicable extends AtomHeader {
}
