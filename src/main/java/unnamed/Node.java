/*
 * A linked-list node with a type tag, a next link and a payload, plus static helpers that read and
 * write 32-bit big-endian ints in a byte array.
 */
package unnamed;

public class Node
{

    protected int type;
    protected Node next;
    protected Object data;

    public static int readInt(byte[] bytes, int offset)

    {
        // The first byte needs no mask because shifting it by 24 pushes all its sign-extension
        // bits out.
        return bytes[offset] << 24 | (bytes[offset + 1] & 255) << 16 | (bytes[offset + 2] & 255) << 8 | bytes[offset + 3] & 255;
    }

    public static void writeInt(byte[] bytes, int offset, int value)
    {
        bytes[offset] = (byte)(value >> 24);
        bytes[offset + 1] = (byte)(value >> 16);
        bytes[offset + 2] = (byte)(value >> 8);
        bytes[offset + 3] = (byte)value;
    }

    protected Node(int type, Object data)
    {
        this.type = type;
        this.data = data;
    }

    public Node()
    {
    }

}
