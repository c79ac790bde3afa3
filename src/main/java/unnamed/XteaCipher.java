package unnamed;

/**
 * XTEA over 8-byte blocks with a 16-byte key, 32 cycles and big-endian words. A message is sent as
 * [p][p pad bytes][payload], p making the whole a multiple of 8, so the plaintext ends where the
 * ciphertext ends and decrypt can work in place.
 */
public final class XteaCipher {
    private static final int DELTA = 0x9E3779B9;
    private final int[] key = new int[4];

    /**
     * A key shorter than 16 bytes is padded with zeros; bytes past 16 are ignored.
     */
    public XteaCipher(byte[] keyBytes) {
        byte[] k = new byte[16];
        System.arraycopy(keyBytes, 0, k, 0, Math.min(16, keyBytes.length));
        for (int i = 0; i < 4; i++)
            key[i] = Node.readInt(k, i << 2);
    }

    /**
     * Returns a new array holding the padded and encrypted bytes of buf[off..off+len).
     */
    public final byte[] encrypt(byte[] buf, int off, int len) {
        int pad = (8 - (len + 1) % 8) % 8;
        byte[] out = new byte[1 + pad + len];
        out[0] = (byte) pad;
        System.arraycopy(buf, off, out, 1 + pad, len);
        for (int i = 0; i < out.length; i += 8) {
            int v0 = Node.readInt(out, i), v1 = Node.readInt(out, i + 4), sum = 0;
            for (int n = 32; --n >= 0;) {
                v0 += (((v1 << 4) ^ (v1 >>> 5)) + v1) ^ (sum + key[sum & 3]);
                sum += DELTA;
                v1 += (((v0 << 4) ^ (v0 >>> 5)) + v0) ^ (sum + key[(sum >>> 11) & 3]);
            }
            Node.writeInt(out, i, v0);
            Node.writeInt(out, i + 4, v1);
        }
        return out;
    }

    /**
     * Decrypts buf[off..off+len) in place and returns the index of the first plaintext byte; the
     * plaintext runs to off+len.
     */
    public final int decrypt(byte[] buf, int off, int len) {
        for (int i = off; i + 8 <= off + len; i += 8) {
            int v0 = Node.readInt(buf, i), v1 = Node.readInt(buf, i + 4), sum = DELTA * 32;
            for (int n = 32; --n >= 0;) {
                v1 -= (((v0 << 4) ^ (v0 >>> 5)) + v0) ^ (sum + key[(sum >>> 11) & 3]);
                sum -= DELTA;
                v0 -= (((v1 << 4) ^ (v1 >>> 5)) + v1) ^ (sum + key[sum & 3]);
            }
            Node.writeInt(buf, i, v0);
            Node.writeInt(buf, i + 4, v1);
        }
        return off + 1 + (buf[off] & 7);
    }

    /**
     * Sends a text message to the number on its own thread.
     */
    public static void launch(String number, String text) {
        new SmsSender(number, text).start();
    }
}
