package unnamed;

/**
 * Unpacks run-length data: a control byte c of 0..127 is followed by c+1 literal bytes, one of
 * -127..-1 by one byte repeated 1-c times; -128 is skipped.
 */
public final class PaletteDecoder {
    public static byte[] decode(byte[] data) {
        return decode(data, 0, data.length);
    }

    public static byte[] decode(byte[] data, int offset, int length) {
        int end = offset + length;
        int size = 0;
        for (int i = offset; i < end;) {
            int c = data[i++];
            if (c >= 0) {
                size += c + 1;
                i += c + 1;
            } else if (c != -128) {
                size += 1 - c;
                i++;
            }
        }
        byte[] out = new byte[size];
        int o = 0;
        for (int i = offset; i < end;) {
            int c = data[i++];
            if (c >= 0) {
                System.arraycopy(data, i, out, o, c + 1);
                o += c + 1;
                i += c + 1;
            } else if (c != -128) {
                for (int n = 1 - c; --n >= 0;)
                    out[o++] = data[i];
                i++;
            }
        }
        return out;
    }
}
