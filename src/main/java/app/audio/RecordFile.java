/*
 * Parses a file laid out as a base header, a concrete header, then a run of records, each with its
 * own base header and a body padded to even length. Header sizes come from headerSizeOf, which
 * sums FixedLength lengths. read loads both headers into the target first. It then fills the
 * entries map through readRecords, indexing records by signature. Finally it copies the matching
 * records into the target's fields whose values carry Described. totalSize sums only what entries
 * holds, so it reflects records read so far.
 */
package app.audio;

import java.io.IOException;
import java.io.RandomAccessFile;
import java.lang.reflect.Field;
import java.nio.ByteBuffer;
import java.util.HashMap;
import java.util.Set;
import java.util.logging.Level;
import java.util.logging.Logger;

/**
 *
 * @param <B> base record type
 * @param <R> concrete record type
 */
public class RecordFile<B extends OffsetBase, R extends B> {

    /**
     * Used both to create each record header in readRecords and to size the concrete header in
     * totalSize.
     */
    private final Class<R> recordClass;
    /**
     * Maps a record's signature string to its raw header bytes and parsed header.
     */
    private final HashMap<String, Entry<B>> entries;
    private final int headerSize;

    public RecordFile(Class<B> baseClass, Class<R> type) {
        this.recordClass = type;
        // Counts only fields declared directly on baseClass, since headerSizeOf uses
        // getDeclaredFields.
        headerSize = headerSizeOf(baseClass);

        entries = new HashMap<>(0);
    }

    public Set<String> getKeys() {
        return entries.keySet();
    }

    public long getRecordSize(String key) {
        // The key must be one returned by getKeys.
        return entries.get(key).record.getEncodedLength();
    }

    public long totalSize() {
        long result = 0;

        // Example: base header 8, concrete header 12, records of size 5 and 10 give 20 + (1+5+8) +
        // (0+10+8) = 52.
        result += headerSize + headerSizeOf(recordClass);
        for (String key : getKeys()) {
            // records of odd size are padded to an even length
            long fix = (getRecordSize(key) % 2 == 0) ? 0 : 1;
            result += fix + getRecordSize(key) + headerSize;
        }
        return result;

    }

    // loads the file's headers into x and fills its annotated fields from the matching records
    public void read(R x, RandomAccessFile file) throws IOException {
        // Sized from x's runtime class, not from recordClass.
        int recordHeaderSize = headerSizeOf(x.getClass());
        ByteBuffer headerBuffer = readBytes(0, headerSize, file);
        ByteBuffer recordHeaderBuffer = readBytes(headerSize, recordHeaderSize, file);

        x.readHeader(headerBuffer);
        x.readBody(recordHeaderBuffer);

        // The first record header starts right after both file headers.
        long headOffset = recordHeaderSize + headerSize;

        readRecords(headOffset, file);

        for (Field field : x.getClass().getDeclaredFields()) {
            try {
                field.setAccessible(true);
                Object o = field.get(x);
                // The annotation is looked up on the class of the field's value, not on the field
                // itself.
                Described descriptor = o.getClass().getAnnotation(Described.class);
                if (descriptor != null) {
                    String key = descriptor.label();
                    boolean readBody = descriptor.readBody();
                    long maxLength = descriptor.maxLength();

                    Entry<B> entry = entries.get(key);
                    if (entry != null) {
                        OffsetBase b = (OffsetBase) o;
                        // Rewinds the stored header bytes so that each reading starts from the
                        // first byte.
                        entry.buffer.position(0);
                        b.readHeader(entry.buffer);
                        // The stored offset points past the record's header, at its body.
                        b.setOffset(entry.record.getOffset());

                        if (readBody) {
                          long available = Math.max(0L, file.length() - entry.record.getOffset());
                          // Caps the read by the record size, the annotation's maxLength
                          // value, the bytes left in the file and the int range, e.g. size 5000,
                          // limit 4096, 3000 bytes left reads 3000.
                          long length = Math.min(Math.min(entry.record.getEncodedLength(), maxLength), Math.min(available, Integer.MAX_VALUE));
                          b.readBody(readBytes(entry.record.getOffset(), (int) Math.max(0L, length), file));
                        }

                    }
                }
            } catch (IllegalAccessException | IllegalArgumentException | SecurityException ex) {
                Logger.getLogger(RecordFile.class.getName()).log(Level.SEVERE, null, ex);
            }
        }

    }

    private ByteBuffer readBytes(long offset, int len, RandomAccessFile file) throws IOException {
        byte[] read = new byte[len];
        file.seek(offset);
        // A read that hits end of file returns -1, so no buffer is produced.
        if (file.read(read) > 0) {
            return ByteBuffer.wrap(read);
        }
        return null;
    }

    private void readRecords(final long off, RandomAccessFile file) throws IOException {
        long offset = off;
        ByteBuffer rHeadBuffer;
        // Reads headers back to back until a short read or a record with size zero or less; a
        // record class that cannot be instantiated is logged and ends the read.
        while ((rHeadBuffer = readBytes(offset, headerSize, file)) != null) {
            try {
                // Needs a no-argument constructor reachable from here.
                B rHead = recordClass.newInstance();
                rHead.readHeader(rHeadBuffer);
                // Records where the body starts, which read later uses as its seek position.
                rHead.setOffset(offset + headerSize);
                if (rHead.getEncodedLength() > 0) {
                    // With a duplicate signature the first record is kept, but later ones still
                    // advance the offset.
                    if (!entries.containsKey(new String(rHead.getSignature()))) {
                        entries.put(new String(rHead.getSignature()), new Entry<>(rHeadBuffer, rHead));
                    }
                    offset += headerSize;
                    offset += rHead.getEncodedLength();

                    // records of odd size are padded to an even length
                    long fix = (rHead.getEncodedLength() % 2 == 0) ? 0 : 1;
                    offset += fix;

                } else {
                    break;
                }

            } catch (InstantiationException | IllegalAccessException ex) {
                Logger.getLogger(RecordFile.class.getName()).log(Level.SEVERE, null, ex);
                break;
            }

        }

    }

    /**
     * Example: two fields annotated with length 4 give 8; fields without FixedLength add nothing.
     */
    public int headerSizeOf(Class<?> type) {
        int size = 0;
        Field[] fields = type.getDeclaredFields();
        for (Field field : fields) {
            FixedLength fl = field.getAnnotation(FixedLength.class);
            if (fl != null) {
                size += fl.length();
            }
        }
        return size;
    }

    /**
     * Keeps the raw header bytes alongside the parsed header so that fields can re-read them in
     * read.
     */
    private class Entry<B> {

        protected final ByteBuffer buffer;
        protected final B record;

        Entry(ByteBuffer buffer, B record) {
            this.buffer = buffer;
            this.record = record;
        }
    }
}
