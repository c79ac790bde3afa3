package unnamed;

/**
 * Part of the stand-in game server: the mailboxes, reading, sending and deleting mail, and the news categories and items.
 */
final class StandInMail implements StandInService {
    private final StandInServer server;

    StandInMail(StandInServer server) {
        this.server = server;
    }

    public boolean handle(StandInSession session, TlvSet packet) {
        return false;
    }

    public void loggedIn(StandInSession session) {
    }
}
