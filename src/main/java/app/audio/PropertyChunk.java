package app.audio;

/**
 * The "PROP" chunk of a DFF file: of type "SND ", it holds the FS, CHNL and CMPR chunks.
 */
@Options
@ChunkId("PROP")
public class PropertyChunk extends DffChunk implements ContainerChunk<PropertyChunk> {
    private String propType;

    @Override
    public boolean isContainer() {
        return true;
    }

    @Override
    public void read(ChunkReader in) throws BoxException {
        // Cleared first so that a second read does not append to the earlier type.
        propType = "";
        super.read(in);
        // The four bytes after the chunk header are the property type, one char per byte.
        for (byte b : in.readBigEndian(4).array())
            propType += (char) b;
        // Sub-chunks start after the 4-byte type.
        setDataStart(getDataOffset() + 4);
    }

    @Override
    public boolean isValid() {
        // Valid only when the type is "SND " with its trailing space.
        return super.isValid() & propType.equals("SND ");
    }
}
