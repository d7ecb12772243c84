package app.audio;

/**
 * Paired with "DSD " as its alternative; a file holds one or the other.
 */
@ChunkId("DST ")
@AlternativeChunk("DSD ")
public class DstSoundChunk extends DffChunk implements ContainerChunk<DstSoundChunk> {
    @Override
    public boolean isContainer() {
        // Its frames are not read with the header chunks; ThreadedAudioReader reads them.
        return false;
    }
}
