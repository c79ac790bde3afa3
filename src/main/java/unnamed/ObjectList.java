/*
 * Growable array list of objects with stack-style pop and last, and positional insert and remove.
 * add and insert grow the array one slot at a time to exactly the size needed, and addAll grows it
 * to exactly the combined size. Removed slots are set to null.
 */
package unnamed;

public final class ObjectList {

    private Object[] items;
    private int size;

    public ObjectList(int cap) {
        // Capacity is at least 1, even for zero or negative cap.
        items = new Object[(cap>0)?cap:1];
    }

    public ObjectList() { this(10); }

    // grows the backing array to at least cap
    private void ensureCapacity(int cap) {
        if(cap <= items.length) return;

        Object[] _items = items;
        items = new Object[cap];
        System.arraycopy(_items, 0, items, 0, size);
    }

    public final int getSize() { return size; }

    public final boolean isEmpty() { return size==0; }

    public final int indexOf(Object o) {
        for(int i = 0; i < size; i++)
            if(items[i].equals(o)) return i;

        return -1;
    }

    public final Object get(int index) {
        return items[index];
    }

    public final Object first() {
        return items[0];
    }

    public final Object last() {
        return (size>0)? items[size-1]: null;
    }

    public final Object removeAt(int pos) {
        // A position at or past size returns null instead of throwing.
        if(pos>=size) return null;

        // Example: removing at 1 from a list of 4 moves the 2 items behind it down one slot.
        int numMoved = size - pos - 1;
        Object result = items[pos];

        if (numMoved > 0) System.arraycopy(items, pos+1, items, pos, numMoved);

        // Nulls the vacated last slot after the shift.
        items[--size] = null;

        return result;
    }

    public final Object pop() {
        if(size>0) {
            Object result = items[--size];

            items[size] = null;
            return result;
        }
            else return null;
    }

    /**
     * On an empty list this makes e the only element; otherwise it replaces item 0 and size stays
     * the same.
     */
    public final void setOnlyElement(Object e, int pos) {
        if(size<=0) {
            if(size!=0) throw new ArrayIndexOutOfBoundsException(0 + " > "+size);
            size++;
        }
        items[0] = e;
    }

    // Inserts e at pos, shifting the later items up.
    public final void insert(Object e, int pos) {
        if(pos>size) throw new ArrayIndexOutOfBoundsException(pos + " > "+size);
        if(size==items.length) ensureCapacity(size+1);
        // Example: inserting at 1 into a list of 3 moves items 1 and 2 to slots 2 and 3.
        System.arraycopy(items, pos, items, pos+1, size-pos);
        items[pos] = e;
        size++;
    }

    public final void add(Object e) {
        if (e == null)
            throw new IllegalArgumentException("Illegal null object");
        if (size==items.length)
            ensureCapacity(size+1);

        items[size++] = e;
    }

    public final void addAll(ObjectList e) {
        if (e == null) throw new IllegalArgumentException("Illegal null object");

        int newSize = e.size;
        if (size + newSize > items.length) ensureCapacity(size + newSize);

        // Copies straight from the other list's backing array, up to its size.
        System.arraycopy(e.items, 0, items, size, newSize);

        size += newSize;
    }

    public final void clear() {
        // Nulls each used slot; capacity is kept.
        int i = size;

        while(--i>=0) items[i] = null;

        size = 0;
    }
}
