package unnamed;

import java.util.Collections;
import java.util.Comparator;
import java.util.Hashtable;
import java.util.Vector;

/**
 * Part of the stand-in game server: viewing and editing a profile, achievements and rankings.
 * Profiles are kept per account: the text fields status 33, name 32, birthday 36, address 37,
 * phone 30, e-mail 44, id card 43, and gender 35.
 */
final class StandInProfiles implements StandInService {
    /** The last three (phone, e-mail, id card) are shown only on the player's own profile. */
    private static final int[] TEXT_FIELDS = {33, 32, 36, 37, 30, 44, 43};
    private final StandInServer server;
    /** Account name (lower case) -> TlvSet of the fields the player has set. */
    private final Hashtable profiles = new Hashtable();

    StandInProfiles(StandInServer server) {
        this.server = server;
    }

    public boolean handle(StandInSession session, TlvSet packet) {
        switch (packet.tag) {
            case 15:
            case 60:
                StandInAccount account = packet.has(20)
                    ? (StandInAccount) server.accounts.get(packet.getString(20).toLowerCase()) : session.account;
                if (account == null) {
                    // no such player: a plain ack
                    session.reply(new TlvSet(19));
                } else if (packet.tag == 15) {
                    TlvSet reply = profile(account, account == session.account);
                    if (packet.has(20))
                        reply.putString(20, account.name);
                    session.reply(reply);
                } else {
                    session.reply(achievements(account));
                }
                return true;
            case 16:
                TlvSet stored = profileOf(session.account);
                for (int i = 0; i < TEXT_FIELDS.length; i++) {
                    if (packet.has(TEXT_FIELDS[i]))
                        stored.putString(TEXT_FIELDS[i], packet.getString(TEXT_FIELDS[i]));
                }
                if (packet.has(35))
                    stored.putInt(35, packet.getInt(35));
                TlvSet reply = profile(session.account, true);
                reply.tag = 16;
                session.reply(reply);
                return true;
            case 27:
            case 28:
                session.reply(ranking(packet));
                return true;
        }
        return false;
    }

    public void loggedIn(StandInSession session) {
    }

    private TlvSet profileOf(StandInAccount account) {
        TlvSet stored = (TlvSet) profiles.get(account.name.toLowerCase());
        if (stored == null) {
            stored = new TlvSet(15);
            stored.putInt(35, 0);
            stored.putString(36, "0000-00-00");
            profiles.put(account.name.toLowerCase(), stored);
        }
        return stored;
    }

    /** The account header (level, its progress, money, rank, avatar) and the fields it has set. */
    private TlvSet profile(StandInAccount account, boolean own) {
        TlvSet stored = profileOf(account);
        TlvSet reply = new TlvSet(15);
        reply.putInt(35, stored.getInt(35));
        for (int i = 0; i < (own ? TEXT_FIELDS.length : TEXT_FIELDS.length - 3); i++) {
            if (stored.has(TEXT_FIELDS[i]))
                reply.putString(TEXT_FIELDS[i], stored.getString(TEXT_FIELDS[i]));
        }
        account.putHeader(reply, "Hạng " + (sorted(0).indexOf(account) + 1));
        return reply;
    }

    /** One entry per game type: level and progress from the wins, then wins, losses, draws, forfeits. */
    private static TlvSet achievements(StandInAccount account) {
        TlvSet reply = new TlvSet(60);
        reply.putString(20, account.name);
        TlvSet last = reply;
        for (int type = 20; type <= 24; type++) {
            int[] record = account.records[type - 20];
            TlvSet entry = new TlvSet(60);
            entry.putInt(200, type);
            entry.putInt(250, gameLevel(record[0]));
            entry.putLong(257, (long) (record[0] % 10) << 32 | 10);
            for (int i = 0; i < 4; i++)
                entry.putInt(170 + i, record[i]);
            last = last.next = entry;
        }
        return reply;
    }

    /** A level for each game: one more for every ten wins. */
    private static int gameLevel(int wins) {
        return wins / 10 + 1;
    }

    /** 27: the richest accounts; 28: the most wins at game 200. Paged by offset 60 and count 61. */
    private TlvSet ranking(TlvSet request) {
        int type = request.tag == 28 ? request.getInt(200) : 0;
        Vector accounts = sorted(type);
        TlvSet reply = new TlvSet(request.tag);
        if (type != 0)
            reply.putInt(200, type);
        int offset = request.getInt(60);
        reply.putInt(105, accounts.size());
        reply.putInt(62, accounts.size());
        reply.putInt(60, offset);
        TlvSet last = reply;
        for (int i = offset; i < accounts.size() && i < offset + request.getInt(61); i++) {
            StandInAccount account = (StandInAccount) accounts.elementAt(i);
            TlvSet entry = new TlvSet(15);
            entry.putString(20, account.name);
            entry.putLong(34, account.gold);
            entry.putInt(31, type == 0 ? account.level : gameLevel(account.records[type - 20][0]));
            TlvSet stored = profileOf(account);
            if (stored.has(33))
                entry.putString(33, stored.getString(33));
            entry.putInt(91, account.avatar);
            entry.putInt(90, StandInArt.VERSION);
            last = last.next = entry;
        }
        return reply;
    }

    /** All accounts, by gold (type 0) or by wins at the given game type, most first. */
    private Vector sorted(final int type) {
        Vector accounts = new Vector(server.accounts.values());
        Collections.sort(accounts, new Comparator() {
            public int compare(Object a, Object b) {
                StandInAccount first = (StandInAccount) a, second = (StandInAccount) b;
                long difference = type == 0 ? second.gold - first.gold
                    : second.records[type - 20][0] - first.records[type - 20][0];
                return difference != 0 ? (difference > 0 ? 1 : -1) : first.name.compareTo(second.name);
            }
        });
        return accounts;
    }
}
