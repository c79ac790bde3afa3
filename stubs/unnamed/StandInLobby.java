package unnamed;

/**
 * Part of the stand-in game server: browsing games, areas, rooms and tables, logging out, changing the password and the server's events.
 */
final class StandInLobby implements StandInService {
    private final StandInServer server;

    StandInLobby(StandInServer server) {
        this.server = server;
    }

    public boolean handle(StandInSession session, TlvSet packet) {
        return false;
    }

    public void loggedIn(StandInSession session) {
    }
}
