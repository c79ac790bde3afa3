/*
 * A first-in, first-out queue over an array. poll advances head past a nulled slot and add appends
 * at limit, so the live elements always sit between head and limit. Space freed at the front is
 * reclaimed only when add finds the array full.
 */
package unnamed;

public final class ObjectQueue {
    private Object[] items;
    private int limit;
    private int head;

    public ObjectQueue() {
        this(10);
    }

    public ObjectQueue(int capacity) {
        this.items = new Object[capacity];
    }

    /**
     * When the array is full and head is 0, it grows by exactly one slot; when head is above 0,
     * the live elements shift to index 0 instead. For example, with capacity 10, head 3 and limit
     * 10, seven elements move to slots 0–6 and the new one lands at 7.
     */
    public final void add(Object item) {
        if (item == null) {
            throw new IllegalArgumentException("Illegal null object");
        } else {
            if (this.limit == this.items.length) {
                ObjectQueue queue = this;
                if (this.head == 0) {
                    int newCapacity;
                    if ((newCapacity = queue.limit + 1) > queue.items.length) {
                        Object[] oldItems = queue.items;
                        queue.items = new Object[newCapacity];
                        System.arraycopy(oldItems, queue.head, queue.items, queue.head, queue.limit - queue.head);
                    }
                } else {
                    // compact: move the live elements to the front
                    System.arraycopy(queue.items, queue.head, queue.items, 0, queue.limit - queue.head);
                    queue.limit -= queue.head;
                    queue.head = 0;
                }
            }

            this.items[this.limit++] = item;
        }
    }

    /**
     * index counts from the oldest element, and reads at or past size() give null.
     */
    public final Object get(int index) {
        return index + this.head < this.limit ? this.items[index + this.head] : null;
    }

    public final Object peek() {
        return this.get(0);
    }

    public final Object poll() {
        if (this.head == this.limit) {
            return null;
        } else {
            Object item = this.items[this.head];
            // The slot is nulled so the queue no longer holds the polled object.
            this.items[this.head++] = null;
            return item;
        }
    }

    public final int size() {
        return this.limit - this.head;
    }

    public final boolean isEmpty() {
        return this.limit == this.head;
    }

    public final void clear() {
        // Nulls the live slots from the end before resetting both indices.
        while(this.limit > this.head) {
            this.items[--this.limit] = null;
        }

        this.limit = this.head = 0;
    }

    public final String toString() {
        int last = this.size() - 1;
        StringBuffer buffer;
        (buffer = new StringBuffer()).append("off:").append(this.head).append("   limit:").append(this.limit);
        buffer.append("\n[");

        for(int i = 0; i <= last; ++i) {
            buffer.append(this.items[i + this.head]);
            if (i < last) {
                buffer.append(", ");
            }
        }

        buffer.append("]");
        return buffer.toString();
    }
}
