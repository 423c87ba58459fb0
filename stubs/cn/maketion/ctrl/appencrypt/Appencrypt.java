// Stands in for the card service's payload cipher (cn.maketion.ctrl.appencrypt.Appencrypt), a
// third-party library no registry serves. Its cipher is not rebuilt: encode/decode hand the bytes
// through unchanged (copied into a BackBuf), so the stand-in server reads and writes the gzip
// payload as it is.
package cn.maketion.ctrl.appencrypt;

public final class Appencrypt {
    /** A buffer and how many of its bytes are used. */
    public static final class BackBuf {
        public final byte[] buf;
        public final int len;

        BackBuf(byte[] buf, int len) {
            this.buf = buf;
            this.len = len;
        }
    }

    private Appencrypt() {
    }

    /**
     * Neither method reads the key here; encode is decode over the whole array.
     */
    public static BackBuf encode(byte[] src, byte[] key) {
        return decode(src, 0, src.length, key);
    }

    public static BackBuf decode(byte[] src, int offset, int length, byte[] key) {
        byte[] out = new byte[length];
        System.arraycopy(src, offset, out, 0, length);
        return new BackBuf(out, length);
    }
}
