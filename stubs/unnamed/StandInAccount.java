package unnamed;

import java.util.Vector;

/**
 * Part of the stand-in game server: one user, kept in memory while the server runs.
 */
final class StandInAccount {
    final String name;
    /** md5 hex of the password, as the client sends it. */
    String password;
    long gold = 100000;
    int level = 1;
    long experience;
    /** Image key of the current avatar. */
    int avatar = 1001;
    /** Names of the friends. */
    final Vector friends = new Vector();
    /** Wins, losses, draws and forfeits for each game type 20..24. */
    final int[][] records = new int[5][4];
    StandInSession session;

    StandInAccount(String name, String password) {
        this.name = name;
        this.password = password;
    }

    /** The header the client's AccountInfo reads: level and its progress, gold, a standing, avatar. */
    void putHeader(TlvSet reply, String standing) {
        reply.putInt(31, level);
        reply.putLong(38, experience << 32 | level * 1000L);
        reply.putLong(34, gold);
        reply.putString(45, standing);
        reply.putInt(91, avatar);
        reply.putInt(90, StandInArt.VERSION);
    }
}
