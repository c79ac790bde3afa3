package unnamed;

/**
 * Part of the stand-in game server: one user, kept in memory while the server runs.
 */
final class StandInAccount {
    final String name;
    /** md5 hex of the password, as the client sends it. */
    String password;
    long gold = 100000;
    int level = 1;
    StandInSession session;

    StandInAccount(String name, String password) {
        this.name = name;
        this.password = password;
    }
}
