/*
 * Marks the DSF chunk whose id is "data"; all behaviour comes from DsfChunk.
 */
package app.audio;

@Options
@ChunkId("data")
public class DataPayload extends DsfChunk {


}
