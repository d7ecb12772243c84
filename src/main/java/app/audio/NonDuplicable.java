package app.audio;

@ChunkId("DST ")
@TagB("DSD ")
public class NonDuplicable extends AtomHeader implements Duplicable<NonDuplicable> {
    @Override
    public boolean isContainer() {
        // Its frames are not read with the header chunks; ThreadedAudioReader reads them.
        return false;
    }
}
