package app.audio;

/**
 * The "CMPR" chunk of a DFF file: whether the sound is plain DSD or DST compressed.
 */
@Options
@ChunkId("CMPR")
public class CompressionChunk extends DffChunk {

    public enum Mode {
        DSD, DST
    }

    private Mode mode;

    public Mode getMode() {
        return mode;
    }

    @Override
    public void read(ChunkReader in) throws BoxException {
        mode = null;
        super.read(in);
        String type = "";
        // Each byte becomes one char, so the id is compared as four characters.
        for (byte b : in.readBigEndian(4).array())
            type += (char) b;
        for (Mode m : Mode.values()) {
            // The field holds the mode name padded with one space, for example "DSD ".
            if ((m + " ").equals(type)) mode = m;
        }
    }

    @Override
    public boolean isValid() {
        return super.isValid() & mode != null;
    }
}
