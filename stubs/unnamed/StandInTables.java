package unnamed;

/**
 * Part of the stand-in game server: joining a table, playing the five games and what happens in the room.
 */
final class StandInTables implements StandInService {
    private final StandInServer server;

    StandInTables(StandInServer server) {
        this.server = server;
    }

    public boolean handle(StandInSession session, TlvSet packet) {
        return false;
    }

    /**
     * The tables of a room as the table grid (202, field 206) lists them: a record size of 12,
     * then for each table its index, stars, badge, locked flag and the bet as two ints.
     */
    byte[] tableRecords(int zone, int type, int room) {
        byte[] records = new byte[1 + 12 * 12];
        records[0] = 12;
        for (int table = 0; table < 12; table++)
            records[1 + table * 12] = (byte) table;
        return records;
    }

    public void loggedIn(StandInSession session) {
    }
}
