/*
 * Big-endian binary reader and writer over a byte array, with a cursor position and a limit.
 * Writes grow the array on demand while in write mode; flip switches to reading back the bytes
 * written so far, and clear returns to writing from the start. Strings are stored as a 4-byte
 * length prefix followed by either one byte per char (writeAscii) or UTF-8 bytes (writeUTF).
 * readUTF reads the UTF-8 form back through decodeUtf8.
 */
package unnamed;

import java.io.IOException;
import java.io.InputStream;

public class ByteBuffer {
    /**
     * Backing array; ensureCapacity replaces it with a new, larger array, so anyone holding the
     * old array sees no later writes.
     */
    public byte[] buffer;
    private int position;
    /**
     * In write mode this equals buffer.length; after flip it marks the end of the bytes written.
     */
    private int limit;
    /**
     * True after wrap or clear and false after flip; ensureCapacity grows the array only when it
     * is set.
     */
    private boolean writeMode;

    public ByteBuffer(int length) {
        wrap(new byte[length]);
    }

    public ByteBuffer(byte[] array) {
        wrap(array);
    }

    public final void wrap(byte[] array) {
        writeMode = true;
        buffer = array;
        limit = buffer.length;
        position = 0;
    }

    /**
     * The array is sized by is.available() and then read in full; writeMode keeps its default
     * false, so a write past the end throws instead of growing.
     */
    public ByteBuffer(InputStream is) throws IOException {
        try {
            buffer = new byte[is.available()];
            limit = buffer.length;
            position = 0;

            Utils.readFully(buffer, is);
        } finally {
            // Runs in finally, so the stream reaches closeStream even when the read throws.
            Utils.closeStream(is);
        }
    }

    public final int getPosition() {
        return position;
    }

    public final void setPosition(int newPosition) {
        // position may equal limit, which leaves nothing to read.
        if(newPosition > limit || newPosition < 0) throw new IllegalArgumentException();

        position = newPosition;
    }

    public final void clear() {
        // Old bytes are not zeroed; later writes overwrite them.
        position = 0;
        limit = buffer.length;
        writeMode = true;
    }

    public final void flip() {
        // Reads now stop where writing stopped: after 10 bytes are written, limit becomes 10 and
        // position 0.
        limit = position;
        position = 0;
        writeMode = false;
    }

    public final int remaining() {
        return limit - position;
    }

    public final void skip(int howMuch) {
        // No range check here; a position past limit makes remaining negative and makes the next
        // read throw.
        position += howMuch;
    }

    public final byte[] toArray() {
        // Copies the bytes from position to limit without moving position.
        byte[] newData = new byte[limit - position];

        System.arraycopy(buffer, position, newData, 0, limit - position);

        return newData;
    }

    /**
     * Grows only while writeMode is true (after wrap or clear); after flip it throws. Only
     * bytes before position are kept, and limit becomes the new length.
     */
    public final void ensureCapacity(int newSize) {
        if(newSize <= buffer.length) return;
        if(writeMode) {
            byte[] oldBuffer = buffer;
            buffer = new byte[newSize];
            System.arraycopy(oldBuffer, 0, buffer, 0, position);
            limit = buffer.length;
        } else
            throw new IllegalStateException("buffer is read only");
    }

    public final void readBytes(byte[] dst) {
        readBytes(dst, 0, dst.length);
    }

    public final void readBytes(byte[] dst, int byteOffset, int length) {
        if (limit - position < length)
            throw new IllegalStateException("underflow at get array");

        System.arraycopy(buffer, position, dst, byteOffset, length);
        position += length;
    }

    public final void writeArray(byte[] src) {
        writeBytesRange(src, 0, src.length);
    }

    public final void writeBytesRange(byte[] src, int byteOffset, int length) {
        // Grows only when the range would pass limit; in read mode ensureCapacity throws instead.
        if (limit < position + length)
            ensureCapacity(position + length);

        System.arraycopy(src, byteOffset, buffer, position, length);
        position += length;
    }

    public final boolean readBoolean() {
        return readByte() != 0;
    }

    public final void writeBoolean(boolean value) {
        writeByte(value ? (byte)1 : (byte)0);
    }

    public final byte readByte() {
        if(position < limit)
            return buffer[position++];
        else
            throw new IllegalStateException("underflow at get byte");
    }

    public final void writeByte(byte b) {
        if (limit <= position)
            ensureCapacity(position + 1);

        buffer[position++] = b;
    }

    public final int readInt() {
        if (position + 4 > limit)
            throw new IllegalStateException("underflow at get int");

        // The first byte is the most significant. Only the last three are masked, because the sign
        // bits of the first byte are shifted out past bit 31.
        return
        buffer[position++] << 24                 |
        (buffer[position++] & 0xFF) << 16   |
        (buffer[position++] & 0xFF) << 8    |
        buffer[position++] & 0xFF;
    }

    public final void writeInt(int value) {
        if (position + 4 > limit)
            ensureCapacity(position + 4);

        buffer[position++] = (byte)(value >> 24);
        buffer[position++] = (byte)(value >> 16);
        buffer[position++] = (byte)(value >> 8);
        buffer[position++] = (byte)(value);
    }

    public final int readShort() {
        if (position + 2 > limit)
            throw new IllegalStateException("underflow at get short");

        // The high byte is not masked, so the result is signed: the bytes FF FE give -2.
        return buffer[position++] << 8 | buffer[position++] & 0xFF;
    }

    public final void writeShort(int value) {
        if (position + 2 > limit)
            ensureCapacity(position + 2);

        buffer[position++] = (byte)(value >> 8);
        buffer[position++] = (byte)value;
    }

    public final String readUTF() {
        int length;
        // The prefix is a byte count, as writeUTF stores it, not a char count.
        int newPos = (length = readInt()) + position;

        if (limit < newPos)
            throw new IllegalStateException("underflow at read UTF");

        int i = position;
        // position moves past the string first; decoding then works from the saved start index i.
        position = newPos;

        return decodeUtf8(buffer, i, length);
    }

    public final void writeAscii(String input) {
        int length;

        // The 4-byte char count comes first, then one byte per char that keeps only the char's low
        // 8 bits.
        writeInt(length = input.length());

        if (position + length > limit)
            ensureCapacity(position + length);

        int startPosition = position;

        int _i = length;

        while(--_i >= 0) {
            buffer[startPosition + _i] = (byte) input.charAt(_i);
        }
        position += length;
    }

    public final void writeUTF(String input) {
        int len = input.length();

        // Reserves room for the prefix plus 4 bytes per char, more than the 3 bytes any char needs
        // here, so the loop never has to check capacity.
        if (position + (len << 2) + 4 > limit)
            ensureCapacity(position + (len << 2) + 4);

        int initialPos = position;
        char c;

        // Skips the prefix slot, which is filled once the encoded byte count is known.
        position += 4;

        for (int i = 0; i < len; i++) {
            c = input.charAt(i);
            // Char 0 fails this test and takes the two-byte branch, giving C0 80, so the encoded
            // text holds no zero byte.
            if ((c > 0) && (c <= 127)) {
                buffer[position++] = (byte) c;
            } else if (c > 2047) {
                buffer[position++] = (byte) (0xE0 | ((c >> 12) & 0x0F));
                buffer[position++] = (byte) (0x80 | ((c >> 6) & 0x3F));
                buffer[position++] = (byte) (0x80 | ((c >> 0) & 0x3F));
            } else {
                // Example: 'é' (0xE9) gives C3 A9.
                buffer[position++] = (byte) (0xC0 | ((c >> 6) & 0x1F));
                buffer[position++] = (byte) (0x80 | ((c >> 0) & 0x3F));
            }
        }

        // Hands Node.writeInt the prefix slot and the encoded byte count, not the char count: "hé"
        // gives 3.
        Node.writeInt(buffer, initialPos, position - (initialPos + 4));
    }

    public final long readLong() {
        if (position + 8 > limit)
            throw new IllegalStateException("underflow at get long");

        // The low word is masked to 32 bits so its sign cannot fill the high word; the 8-byte
        // check above ensures neither readInt throws.
        return ((long) (readInt()) << 32) | (readInt() & 0xFFFFFFFFL);
    }

    public final void writeLong(long value) {
        if (position + 8 > limit)
            ensureCapacity(position + 8);

        // Splits the value into two ints and writes them big-endian, moving position only once at
        // the end.
        int hi = (int)(value >>> 32);
        int lo = (int)(value);
        buffer[position] = (byte)(hi >> 24);
        buffer[position + 1] = (byte)(hi >> 16);
        buffer[position + 2] = (byte)(hi >> 8);
        buffer[position + 3] = (byte)(hi);
        buffer[position + 4] = (byte)(lo >> 24);
        buffer[position + 5] = (byte)(lo >> 16);
        buffer[position + 6] = (byte)(lo >> 8);
        buffer[position + 7] = (byte)(lo);
        position += 8;
    }

    /**
     * Leaves buffer null; wrap must be called before any read or write.
     */
    public ByteBuffer() {
    }

    // Decodes one-, two- and three-byte UTF-8 sequences; any other lead byte becomes '?'.
    public static String decodeUtf8(byte[] bytes, int start, int length) {
        int end = start + length;
        char[] out = new char[length]; // UTF-8 never yields more chars than bytes
        int o = 0;
        int i = start;
        while(i < end) {
            int b = bytes[i++] & 0xFF;
            if((b & 0x80) == 0) {
                out[o++] = (char) b;
            } else if((b & 0xE0) == 0xC0) {
                // Example: C3 A9 gives (3 << 6) | 0x29 = 0xE9, which is 'é'.
                out[o++] = (char) (((b & 0x1F) << 6) | (bytes[i++] & 0x3F));
            } else if((b & 0xF0) == 0xE0) {
                out[o++] = (char) (((b & 0x0F) << 12) | ((bytes[i++] & 0x3F) << 6) | (bytes[i++] & 0x3F));
            } else {
                out[o++] = '?';
            }
        }
        // Only the first o chars hold decoded text.
        return new String(out, 0, o);
    }
}
