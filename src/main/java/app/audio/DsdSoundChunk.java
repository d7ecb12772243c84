package app.audio;

/**
 * The "DSD " sound chunk of a DFF file. Like DstSoundChunk ("DST "), it names the other sound
 * chunk in AlternativeChunk: a file holds one or the other.
 */
@AlternativeChunk("DST ")
@ChunkId("DSD ")
public class DsdSoundChunk extends DffChunk {
}
