package unnamed;

/**
 * Running MD5 state: the four chaining words, the byte count and the partial block.
 */
final class Md5Context {
    int[] state = { 0x67452301, 0xEFCDAB89, 0x98BADCFE, 0x10325476 };
    long count;
    byte[] buffer = new byte[64];

    Md5Context() {
    }

    /**
     * A deep copy, so finalizing the copy leaves the source untouched.
     */
    Md5Context(Md5Context source) {
        System.arraycopy(source.state, 0, state, 0, 4);
        System.arraycopy(source.buffer, 0, buffer, 0, 64);
        count = source.count;
    }
}
