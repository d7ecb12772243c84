/*
 * Reads the FRM8 container chunk. After the base header it reads a four-byte form type, which must
 * be "DSD " for the chunk to be valid. The size, the data size and the data start are all shifted
 * by those four bytes.
 */
package app.audio;

@Options
@ChunkId("FRM8")
public class DsdFormChunk extends DffChunk implements ContainerChunk {
    private String formType;

    @Override
    public boolean isContainer() {
        return true;
    }

    @Override
    public long getSize() {
        return 4 + super.getSize();
    }

    @Override
    public long getDataSize() {
        return super.getDataSize() - 4;
    }

    @Override
    public void read(ChunkReader in) throws BoxException {
        formType = "";
        super.read(in);
        // The four bytes become characters one at a time, in file order.
        for (byte b : in.readBigEndian(4).array())
            formType += (char) b;
        setDataStart(getDataOffset() + 4);
    }

    @Override
    public boolean isValid() {
        return super.isValid() & formType.equals("DSD ");
    }
}
