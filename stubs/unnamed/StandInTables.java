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

    public void loggedIn(StandInSession session) {
    }
}
