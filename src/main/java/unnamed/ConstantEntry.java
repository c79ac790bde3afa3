/*
 * Holds one typed value keyed by an int type, linked to further entries through Node's next. It
 * writes the chain as records of a short type, a one-byte tag and a payload chosen by that tag.
 * Each constructor fixes the tag for its value: 4 for an int, 8 for a high and low int pair, 10
 * and 15 for strings, 11 for raw bytes, or a tag the caller gives.
 */
package unnamed;

public final class ConstantEntry extends Node {

    private byte typeTag;
    private int value;
    private int high;
    private String text;

    public final int getValue() {
        return value;
    }

    public final byte[] getBytes() {
        return (byte[]) data;
    }

    public final String toString() {
        // Text wins over bytes, and bytes, decoded as UTF-8, win over the decimal int.
        if (text != null) {
            return text;
        }
        if (data != null) {
            return ByteBuffer.decodeUtf8((byte[]) data, 0, ((byte[]) data).length);
        }
        return Integer.toString(value, 10);
    }

    public final long getLong() {
        // The low half is masked so its sign does not spread into the high half: high 1 and value
        // -1 give 0x1FFFFFFFF.
        return (((long) high) << 32) | (0xFFFFFFFFL & value);
    }

    public final int getHigh() {
        return high;
    }

    ConstantEntry(int type, byte[] data) {
        super(type, data);
        typeTag = (byte) 11;
    }

    ConstantEntry(int type, int value) {
        super(type, null);
        this.value = value;
        typeTag = (byte) 4;
    }

    ConstantEntry(int type, int intValue, byte tag) {
        super(type, null);
        value = intValue;
        typeTag = tag;
    }

    ConstantEntry(int type, int hi, int lo) {
        super(type, null);
        typeTag = (byte) 8;
        high = hi;
        value = lo;
    }

    ConstantEntry(int type, long longValue) {
        this(type, (int) (longValue >>> 32), (int) longValue);
    }

    ConstantEntry(int type, String str) {
        super(type, null);
        text = str;
        typeTag = (byte) 10;
    }

    ConstantEntry(int type, String str, byte flag) {
        super(type, null);
        text = str;
        typeTag = (byte) 15;
    }

    final void writeTo(ByteBuffer buffer) {
        // The rest of the chain is written first, so the last entry's record comes out first and
        // this one's comes out last.
        if (next != null) {
            ((ConstantEntry) next).writeTo(buffer);
        }
        buffer.writeShort(type);
        buffer.writeByte(typeTag);
        switch (typeTag) {
            case 1:
                // Tag 1 keeps only the low 8 bits of value.
                buffer.writeByte((byte) value);
                return;
            case 2:
                buffer.writeShort(value);
                return;
            case 4:
                buffer.writeInt(value);
                return;
            case 8:
                buffer.writeInt(high);
                buffer.writeInt(value);
                return;
            case 10:
                buffer.writeUTF(text);
                return;
            case 15:
                buffer.writeAscii(text);
                return;
            // Tag 11 and any tag not listed above take this branch, writing a length-prefixed byte
            // array.
            default:
                byte[] bytes = (byte[]) data;
                buffer.writeInt(bytes.length);
                buffer.writeArray(bytes);
                return;
        }
    }

    static int peekValue(ConstantEntry entry) {
        return entry.value;
    }

    static String peekText(ConstantEntry entry) {
        return entry.text;
    }
}
