package unnamed;

/**
 * Part of the stand-in game server: the requests of one area of the game.
 */
interface StandInService {
    /** Answers the packet through session.reply; false when the tag is not this service's. */
    boolean handle(StandInSession session, TlvSet packet);

    /** Called after a successful login, before the reply is sent. */
    void loggedIn(StandInSession session);
}
