package app.audio;

/**
 * Box tagged 'FVER' that carries four flag bytes after its header.
 */
@Options
@ChunkId("FVER")
public class VersionChunk extends DffChunk {
    
    private byte[] flags;

    @Override
    public long getSize() {
        // The four flag bytes come on top of the header's own size.
        return 4 + super.getSize();
    }
    
    @Override
    public void read(ChunkReader ch) throws BoxException {
        // Set before super.read so that, if the header read throws, isValid still finds four zero
        // bytes, which all pass.
        flags = new byte[4];
        super.read(ch);
        // The array is replaced by whatever readBigEndian returns, so its length depends on that
        // buffer.
        flags = ch.readBigEndian(4).array();
    }
    
    @Override
    public boolean isValid() {
        // The flags can only turn the header's verdict false, never true.
        boolean isValid = super.isValid();
        for (byte flag: flags) {
            // A byte with its high bit set is negative in Java, so any flag of 0x80 or more makes
            // the box invalid.
            isValid &= (flag >= 0);
        }
        return isValid;
    }
    
}
