// Stand-in for the card SDK's body cipher library (cn.maketion.ctrl.appencrypt, not served by any
// registry). It passes the bytes through unchanged, so the client and the stand-in server agree.
package cn.maketion.ctrl.appencrypt;

public final class Appencrypt {

    /** Result of encode/decode: the first len bytes of buf. */
    public static final class BackBuf {
        public byte[] buf;
        public int len;

        BackBuf(byte[] buf, int len) {
            this.buf = buf;
            this.len = len;
        }
    }

    public static BackBuf encode(byte[] data, Object key) {
        return decode(data, 0, data.length, key);
    }

    public static BackBuf decode(byte[] src, int off, int len, Object key) {
        byte[] out = new byte[len];
        System.arraycopy(src, off, out, 0, len);
        return new BackBuf(out, len);
    }
}
