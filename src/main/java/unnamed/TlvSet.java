/*
 * Holds typed values keyed by int in an IntHashtable of ConstantEntry nodes, plus a tag and a next
 * link so sets can be chained. writeTo emits the tag as a short, the entry count as a byte, then
 * each entry. readFrom parses the layout that follows the tag, choosing a reader from each entry's
 * type byte. The read-only flag is only stored and reported here.
 */
package unnamed;

public final class TlvSet extends IntHashtable {
    private boolean readOnly;
    /**
     * Chain link used by pop; copies keep the same link.
     */
    public TlvSet next;
    public int tag;
    public MenuItem component;

    static {
     new IntHashtable(256);
     new IntHashtable(256);
    }

    /**
     * Unlinks and returns the set after this one; next must not be null.
     */
    public final TlvSet pop() {
        TlvSet head = this.next;
        this.next = head.next;
        return head;
    }

    public final void clearNext() {
        this.next = null;
    }

    public TlvSet(int tag) {
        super(32);
        this.tag = tag;
    }

    /**
     * Shares next with the source, so a copy stays in the same chain.
     */
    private TlvSet(TlvSet source) {
        super(source);
        this.tag = source.tag;
        this.next = source.next;
    }

    public final boolean isReadOnly() {
        return this.readOnly;
    }

    public final TlvSet markReadOnly() {
        this.readOnly = true;
        return this;
    }

    /**
     * The original stays writable; only the copy is flagged.
     */
    public final TlvSet asReadOnly() {
        TlvSet set = new TlvSet(this);
        set.readOnly = true;
        return set;
    }

    public final boolean has(int key) {
        return this.findEntry(key) != null;
    }

    public final ConstantEntry getTlv(int key) {
        return (ConstantEntry)this.findEntry(key);
    }

    /**
     * The entry is dereferenced, so the key must be present; getBytes and getText return null for
     * an absent key instead.
     */
    public final long getLong(int key) {
        return ((ConstantEntry)this.findEntry(key)).getLong();
    }

    public final byte[] getBytes(int key) {
        Node node;
        return (node = this.findEntry(key)) != null ? ((ConstantEntry)node).getBytes() : null;
    }

    public final boolean isPositive(int key) {
        // An absent key gives false rather than failing.
        return this.findEntry(key) != null && ConstantEntry.peekValue((ConstantEntry)this.findEntry(key)) > 0;
    }

    public final int getInt(int key) {
        return ConstantEntry.peekValue((ConstantEntry)this.findEntry(key));
    }

    public final String getString(int key) {
        return this.findEntry(key).toString();
    }

    public final String getText(int key) {
        Node node;
        return (node = this.findEntry(key)) != null ? ConstantEntry.peekText((ConstantEntry)node) : null;
    }

    public final void putTagged(int key, String value) {
        this.insertEntry(new ConstantEntry(key, value, (byte)15));
    }

    public final void putString(int key, String value) {
        this.insertEntry(new ConstantEntry(key, value));
    }

    public final void putInt(int key, int value) {
        this.insertEntry(new ConstantEntry(key, value));
    }

    public final void putLong(int key, long value) {
        this.insertEntry(new ConstantEntry(key, value));
    }

    public final void putShort(int key, int value) {
        this.insertEntry(new ConstantEntry(key, value, (byte)2));
    }

    public final void putByte(int key, int value) {
        this.insertEntry(new ConstantEntry(key, value, (byte)1));
    }

    public final void writeTo(ByteBuffer output) {
        output.writeShort(this.tag);
        // The count is cast to a byte, so it must fit in one.
        output.writeByte((byte)this.size());
        // Buckets are walked from mask down to 0, so entries come out in reverse bucket order.
        int index = this.mask;

        while(index >= 0) {
            ConstantEntry entry;
            if ((entry = (ConstantEntry)this.buckets[index--]) != null) {
                entry.writeTo(output);
            }
        }

    }

    public final void readFrom(ByteBuffer input) {
        // Entries are added to any already present; the tag short written by writeTo is not read
        // here.
        int count = input.readByte();

        while(--count >= 0) {
            int key = input.readShort();
            // The type byte gives the size of the value that follows
            switch(input.readByte()) {
                case 1:
                    this.insertEntry(new ConstantEntry(key, input.readByte(), (byte)1));
                    break;
                case 2:
                    this.insertEntry(new ConstantEntry(key, input.readShort(), (byte)2));
                    break;
                case 4:
                    this.insertEntry(new ConstantEntry(key, input.readInt()));
                    break;
                case 8:
                    // An eight-byte value arrives as two ints.
                    this.insertEntry(new ConstantEntry(key, input.readInt(), input.readInt()));
                    break;
                case 10:
                    this.insertEntry(new ConstantEntry(key, input.readUTF()));
                    break;
                default:
                    // Any other type is a byte array preceded by its int length.
                    byte[] bytes = new byte[input.readInt()];
                    input.readBytes(bytes, 0, bytes.length);
                    this.insertEntry(new ConstantEntry(key, bytes));
            }
        }
    }

    /**
     * The copy is writable even if this set is read-only, because the flag is not copied.
     */
    public final TlvSet copy() {
        return new TlvSet(this);
    }
}
