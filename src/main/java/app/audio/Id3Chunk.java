package app.audio;

/**
 * The ID3v2 tag that the "DSD " chunk of a DSF file may point to, after the data; its id is
 * "ID3" and the version byte. AudioTagReader reads the tags.
 */
@Options(required = false)
@ChunkId("ID3\u0003")
public class Id3Chunk extends DsfChunk {
}
