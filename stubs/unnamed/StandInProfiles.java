package unnamed;

/**
 * Part of the stand-in game server: viewing and editing a profile, achievements and rankings.
 */
final class StandInProfiles implements StandInService {
    private final StandInServer server;

    StandInProfiles(StandInServer server) {
        this.server = server;
    }

    public boolean handle(StandInSession session, TlvSet packet) {
        return false;
    }

    public void loggedIn(StandInSession session) {
    }
}
