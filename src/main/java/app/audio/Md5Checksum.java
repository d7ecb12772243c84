/*
 * Computes an MD5 hash of the platform's spectrum frame by feeding every left and right value into
 * a running digest, and returns it as hex in a HashedValue. The digest and result are kept between
 * calls, so each compute goes on from the data already hashed. onStatus replaces both with fresh
 * ones to start a new hash. compute and get delegate to computeChecksum and getResult.
 */
package app.audio;

import java.nio.ByteBuffer;
import java.security.MessageDigest;
import java.security.NoSuchAlgorithmException;
import java.util.logging.Level;
import java.util.logging.Logger;

import javax.xml.bind.annotation.adapters.HexBinaryAdapter;

@AudioProperty(mode = AnalysisManager.AnalysisType.Checksum)
public class Md5Checksum extends PriorityTask implements ValueSupplier, StatusListener {

    /**
     * Running MD5 state shared by computeChecksum and onStatus; it stays null if MD5 could not be
     * obtained.
     */
    private MessageDigest digest;
    private HashedValue result;

    public Md5Checksum() {
        try {
            this.digest = MessageDigest.getInstance("MD5");
        } catch (NoSuchAlgorithmException ex) {
            Logger.getLogger(Md5Checksum.class.getName()).log(Level.SEVERE, null, ex);
        }
        result = new HashedValue();
    }

    /**
     * Hashes each sample as left then right, eight bytes each, so one sample adds 16 bytes to the
     * digest.
     */
    public HashedValue computeChecksum() throws Exception {
        Thread.currentThread().setName(this.getClass().getSimpleName());

        byte[] value = new byte[8];
        SpectrumFrame spectrumFrame = getPlatform().getDetails();

        MessageDigest.getInstance("MD5");

        for (int p = 0; p < spectrumFrame.commonLength(); p++) {
            double realValue = spectrumFrame.getLeft()[p];
            // A fresh wrap restarts at position 0, so each putDouble writes the value's eight
            // big-endian bytes over the same array without overflowing it.
            ByteBuffer byteBuffer = ByteBuffer.wrap(value);
            byteBuffer.putDouble(realValue);
            digest.update(value);

            double imagValue = spectrumFrame.getRight()[p];
            byteBuffer = ByteBuffer.wrap(value);
            byteBuffer.putDouble(imagValue);
            digest.update(value);
        }
        // The digest of a copy is taken, so the running state goes on over the whole track.
        byte[] checksum = ((MessageDigest) digest.clone()).digest();

        // MD5 yields 16 bytes, so the hex string is 32 characters long.
        result.setHash(toHex(checksum));
        return result;
    }

    public HashedValue getResult() {
        return result;
    }

    /**
     * Any status resets the hash, and a caller still holding the earlier HashedValue keeps its old
     * hash.
     */
    @Override
    public void onStatus(String status) {
        try {
            this.digest = MessageDigest.getInstance("MD5");
        } catch (NoSuchAlgorithmException ex) {
            Logger.getLogger(Md5Checksum.class.getName()).log(Level.SEVERE, null, ex);
        }

        result = new HashedValue();
    }

    private String toHex(byte[] buf) {
        HexBinaryAdapter adapter = new HexBinaryAdapter();
        return adapter.marshal(buf);
    }

    @Override
    public Object compute() throws Exception {
        return computeChecksum();
    }

    @Override
    public Object get() {
        return getResult();
    }
}
