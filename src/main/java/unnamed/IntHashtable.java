package unnamed;

/**
 * Hash table of Node chains keyed by Node.type. The bucket count is a power of two and a key's
 * bucket is key & mask; an entry put under a key already present replaces it.
 */
public class IntHashtable {
    Node[] buckets;
    int mask;
    private int count;

    public IntHashtable(int capacity) {
        buckets = new Node[Utils.nextPowerOfTwo(capacity)];
        mask = buckets.length - 1;
    }

    /**
     * Copies the bucket array; the chains themselves are shared with the source.
     */
    public IntHashtable(IntHashtable source) {
        buckets = new Node[source.buckets.length];
        System.arraycopy(source.buckets, 0, buckets, 0, buckets.length);
        mask = source.mask;
        count = source.count;
    }

    public final Node findEntry(int key) {
        for (Node node = buckets[key & mask]; node != null; node = node.next) {
            if (node.type == key)
                return node;
        }
        return null;
    }

    public final void insertEntry(Node entry) {
        remove(entry.type);
        int index = entry.type & mask;
        entry.next = buckets[index];
        buckets[index] = entry;
        count++;
    }

    public final int size() {
        return count;
    }

    public final Object get(int key) {
        Node node = findEntry(key);
        return node != null ? node.data : null;
    }

    public final void put(int key, Object value) {
        insertEntry(new Node(key, value));
    }

    /**
     * Returns the removed value, or null when the key was absent.
     */
    public final Object remove(int key) {
        int index = key & mask;
        Node previous = null;
        for (Node node = buckets[index]; node != null; node = node.next) {
            if (node.type == key) {
                if (previous == null)
                    buckets[index] = node.next;
                else
                    previous.next = node.next;
                node.next = null;
                count--;
                return node.data;
            }
            previous = node;
        }
        return null;
    }

    public final void clear() {
        for (int i = buckets.length; --i >= 0;)
            buckets[i] = null;
        count = 0;
    }

    public final int[] keys() {
        int[] keys = new int[count];
        int k = 0;
        for (int i = buckets.length; --i >= 0;) {
            for (Node node = buckets[i]; node != null; node = node.next)
                keys[k++] = node.type;
        }
        return keys;
    }
}
