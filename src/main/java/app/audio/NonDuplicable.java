package app.audio;

@TagA("DST ")
@TagB("DSD ")
public class NonDuplicable extends AtomHeader implements Duplicable<NonDuplicable> {
    @Override
    public boolean isDuplicable() {
        // Always reports that this header cannot be duplicated.
        return false;
    }
}
