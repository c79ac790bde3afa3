package unnamed;

/**
 * One entry of GameStore's index: the record id, its version code, its expiry time and the number
 * of the store that holds it.
 */
final class SerialRecord {
    int index;
    short code;
    long timestamp;
    byte flags;

    SerialRecord(int index, int code, long timestamp, byte flags) {
        this.index = index;
        this.code = (short) code;
        this.timestamp = timestamp;
        this.flags = flags;
    }
}
