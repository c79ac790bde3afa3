package unnamed;

/**
 * Part of the stand-in game server: the avatar and item shop, a user's assets, and top-up.
 */
final class StandInShop implements StandInService {
    private final StandInServer server;

    StandInShop(StandInServer server) {
        this.server = server;
    }

    public boolean handle(StandInSession session, TlvSet packet) {
        return false;
    }

    public void loggedIn(StandInSession session) {
    }
}
