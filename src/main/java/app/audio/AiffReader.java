/*
 * Reads uncompressed AIFF sample data from a RandomAccessFile. The constructor loads tags and
 * parses the chunk structure through getInputInfo, which builds an AiffTrack once and caches it.
 * resolve opens the path in a new reader and returns it only when the parsed format passes its
 * checks. read then streams sample bytes from filePosition, clamped to the remaining data. For 24
 * and 32 bits it reverses the byte order inside each sample, and for 16 bits it does so only when
 * the track is not little-endian. Both parsing and reading synchronize on the file.
 */
package app.audio;

import java.io.IOException;
import java.io.RandomAccessFile;
import java.nio.ByteBuffer;

@FileExtensions(values = {"aif", "aiff"})
public class AiffReader implements ResolvableResource {

    private final RandomAccessFile file;
    // Built lazily by getInputInfo. It stays null if parsing throws IOException, so a later call
    // tries again.
    private AiffTrack track;
    private RecordFile<AiffChunk, AiffFormChunk> recordFile;
    private TagCollection tags;
    // Absolute offset of the next sample byte in the file. It starts at the data offset and is
    // updated after each read.
    private long filePosition;
    // Running total of bytes returned by read, compared against the track's file size to decide
    // whether anything is left.
    private int bytesRead;

    public AiffReader() {
        // With no file, getInputInfo returns null and read returns -1.
        this(null, "");
    }

    public AiffReader(RandomAccessFile file, String path) {
        this.file = file;
        this.track = null;
        this.bytesRead = 0;
        this.tags = AudioTagReader.read(path);

        // Parsing happens here so filePosition starts at the first sample byte. If parsing fails,
        // filePosition stays 0.
        if (file != null && getInputInfo() != null) {
            this.filePosition = getInputInfo().getDataOffset();
        }
    }

    @Override
    public ResolvableResource resolve(String path) throws Exception {
        boolean valid = true;
        // Validation runs on a fresh reader for the given path, not on this instance.
        AiffReader other = new AiffReader(new RandomAccessFile(path, "r"), path);

        MediaInfo info;
        if ((info = other.getInputInfo()) != null) {
            // Accepts only 1 or 2 channels, and rejects unknown, 1-bit and 8-bit
            // formats.
            valid &= info.getChannels() == 1 || info.getChannels() == 2;
            valid &= info.getFileSize() > 0;
            valid &= info.getSampleRate() > 0;
            valid &= info.getFormat() != null && info.getByteRate() > 0;
            valid &= info.getFormat() != BitDepth.BIT_1;
            valid &= info.getFormat() != BitDepth.BIT_8;
        } else {
            valid = false;
        }

        // A rejected reader has its file closed here so the handle is released, and the caller
        // receives null.
        if (!valid) other.reset();
        return valid ? other : null;
    }

    @Override
    public int read(byte[] buffer, int offset, int length) {
        int read = length, filled = -1;
        // The cast relies on getInputInfo returning the AiffTrack it builds.
        AiffTrack track = (AiffTrack) getInputInfo();

        try {
            if (file != null && track.getFileSize() > bytesRead) {
                synchronized (file) {
                    // The pointer may have moved since the last read, for example while
                    // getInputInfo parsed the chunks, so it is re-seeked to filePosition.
                    if (file.getFilePointer() != filePosition) {
                        this.file.seek(filePosition);
                    }
                    // Shrinks the request to the remaining bytes, so at most the data that is left
                    // is read.
                    if (getRemainingBytes() < length) {
                        read = (int) getRemainingBytes();
                    }
                    byte[] bytes = new byte[read];
                    filled = this.file.read(bytes, 0, read);
                    ByteBuffer data = ByteBuffer.wrap(bytes);

                    switch (getInputInfo().getFormat()) {
                        case BIT_8:
                            System.arraycopy(bytes, 0, buffer, offset, bytes.length);

                            break;
                        case BIT_16:
                            // For a big-endian 16-bit sample with file bytes A B, the output gets
                            // B at buffer[i] and A at buffer[i + 1].
                            for (int i = offset; i < offset + bytes.length; i += BitDepth.BIT_16.getBytesPerSample()) {
                                if (track.isLittleEndian()) {
                                    buffer[i] = data.get();
                                    buffer[i + 1] = data.get();
                                } else {
                                    buffer[i + 1] = data.get();
                                    buffer[i] = data.get();
                                }
                            }

                            break;
                        case BIT_24:
                            // File bytes A B C of one 24-bit sample are stored as C B A.
                            for (int i = offset; i < offset + bytes.length; i += BitDepth.BIT_24.getBytesPerSample()) {
                                buffer[i + 2] = data.get();
                                buffer[i + 1] = data.get();
                                buffer[i] = data.get();
                            }

                            break;
                        case BIT_32:
                            for (int i = offset; i < offset + bytes.length; i += BitDepth.BIT_32.getBytesPerSample()) {
                                buffer[i + 3] = data.get();
                                buffer[i + 2] = data.get();
                                buffer[i + 1] = data.get();
                                buffer[i] = data.get();
                            }
                            break;
                        default:
                    }

                    // Saving the pointer lets the next call resume here even if the file pointer
                    // is moved in between.
                    this.filePosition = this.file.getFilePointer();
                }
            }

            bytesRead += filled;
        } catch (IOException ex) {
        }

        // Returns the count from RandomAccessFile.read, or -1 when nothing was read. An
        // IOException is swallowed and leaves filled unchanged.
        return filled;
    }

    @Override
    public final MediaInfo getInputInfo() {
        // Parsing is guarded by the file lock so it does not interleave with a read moving the
        // same file pointer.
        if (this.track == null && this.file != null) {
            synchronized (this.file) {
                AiffFormChunk chunk = new AiffFormChunk();
                try {
                    recordFile = new RecordFile<>(AiffChunk.class, AiffFormChunk.class);
                    recordFile.read(chunk, file);
                    // The track gets the file length and the total size of the parsed records.
                    this.track = new AiffTrack(chunk, file.length(), recordFile.totalSize());
                    this.track.setTags(this.tags);
                } catch (IOException ex) {
                    return null;
                }
            }
        }

        return this.track;
    }

    @Override
    public MediaInfo getOutputInfo() {
        // No conversion is applied, so the output description is the input one.
        return getInputInfo();
    }

    @Override
    public void reset() {
        try {
            this.file.close();
        } catch (IOException ex) {
        }
    }

    // For example, with file size 1000, data offset 54 and filePosition 454 after reading 400
    // bytes, this gives 1000 - 454 + 54 = 600.
    private long getRemainingBytes() {
        // Size minus position plus getDataOffset(), the same offset used to initialise
        // filePosition.
        return getInputInfo().getFileSize() - this.filePosition + getInputInfo().getDataOffset();
    }

}
