package unnamed;

import java.util.Enumeration;
import java.util.Hashtable;
import java.util.Timer;
import java.util.TimerTask;
import java.util.Vector;

/**
 * Part of the stand-in game server: browsing games, areas, rooms and tables, logging out, changing the password and the server's events.
 * Each game type has AREAS areas of ROOMS rooms; the load bars count the sessions that browse there.
 * A login is greeted once the client has its sprite sheet (it shows its home screen then): after the
 * sheet when the client asks for it, else shortly after the login reply.
 */
final class StandInLobby implements StandInService {
    static final int AREAS = 4, ROOMS = 9;
    private final StandInServer server;
    /** Session -> the room it browses, zone<<24|type<<16|room<<8 (room 255 while it sees the room list). */
    final Hashtable places = new Hashtable();
    /** Session -> the events it gets once its home screen shows. */
    private final Hashtable greetings = new Hashtable();
    /** Account name -> {day of the last login, days in a row}; no entry before the first login. */
    final Hashtable logins = new Hashtable();
    /** Account name -> the session it last logged in on. */
    private final Hashtable lastSessions = new Hashtable();
    /** Sessions that ignore invitations (13). */
    private final Vector ignoring = new Vector();
    private final Timer timer = new Timer(true);

    StandInLobby(StandInServer server) {
        this.server = server;
    }

    public boolean handle(StandInSession session, TlvSet packet) {
        TlvSet reply = new TlvSet(packet.tag);
        switch (packet.tag) {
            case 200: {
                int type = packet.getInt(200);
                byte[] areas = new byte[1 + 2 * AREAS];
                areas[0] = 2;
                for (int zone = 0; zone < AREAS; zone++) {
                    areas[1 + 2 * zone] = (byte) zone;
                    areas[2 + 2 * zone] = load(zone << 24 | type << 16, 0xFFFF0000);
                }
                StandInServer.putBytes(reply, 204, areas);
                break;
            }
            case 201: {
                int zone = packet.getInt(201), type = packet.getInt(200);
                places.put(session, Integer.valueOf(zone << 24 | type << 16 | 0xFF00));
                byte[] rooms = new byte[1 + 3 * ROOMS];
                rooms[0] = 3;
                for (int room = 0; room < ROOMS; room++) {
                    rooms[1 + 3 * room] = (byte) room;
                    rooms[2 + 3 * room] = load(zone << 24 | type << 16 | room << 8, 0xFFFFFF00);
                    rooms[3 + 3 * room] = (byte) (room < 5 ? 0 : room < 8 ? 1 : 2);
                }
                reply.putInt(201, zone);
                reply.putInt(200, type);
                StandInServer.putBytes(reply, 205, rooms);
                break;
            }
            case 202: {
                int code = packet.getInt(202);
                places.put(session, Integer.valueOf(code));
                StandInServer.putBytes(reply, 206, server.tables.tableRecords(code >>> 24, code >> 16 & 255, code >> 8 & 255));
                break;
            }
            case 9:
                if (!session.account.password.equals(packet.getString(21))) {
                    session.reply(StandInServer.failure(9, "Mật khẩu hiện tại không đúng"));
                    reply = event(2, "Mật khẩu hiện tại không đúng");
                    break;
                }
                session.account.password = Md5Hasher.md5Hex(packet.getString(22));
                reply = StandInServer.success(9);
                reply.putString(22, packet.getString(22));
                break;
            case 10:
                places.remove(session);
                lastSessions.remove(session.account.name);
                session.account.session = null;
                session.account = null;
                break;
            case 13:
                ignoring.addElement(session);
                return true;
            default:
                return false;
        }
        session.reply(reply);
        return true;
    }

    /** False once the session has asked to ignore all invitations (13). */
    boolean invitable(StandInSession session) {
        return !ignoring.contains(session);
    }

    /** The names of those who see the table grid of a room (zone<<24|type<<16|room<<8). */
    Vector browsing(int room) {
        Vector names = new Vector();
        for (Enumeration e = places.keys(); e.hasMoreElements();) {
            StandInSession session = (StandInSession) e.nextElement();
            if (session.account != null && ((Integer) places.get(session)).intValue() == room)
                names.addElement(session.account.name);
        }
        return names;
    }

    /** The load bar 0..5 of a place: the sessions browsing where the masked code matches. */
    private byte load(int code, int mask) {
        int count = 0;
        for (Enumeration e = places.keys(); e.hasMoreElements();) {
            Object session = e.nextElement();
            if (server.sessions.contains(session) && (((Integer) places.get(session)).intValue() & mask) == code)
                count++;
        }
        return (byte) Math.min(count, 5);
    }

    static TlvSet event(int kind, String text) {
        TlvSet event = new TlvSet(1000);
        event.putInt(999, kind);
        event.putString(101, text);
        return event;
    }

    static int today() {
        return (int) (System.currentTimeMillis() / 86400000L);
    }

    /**
     * Makes the greeting of a login: a marquee; a stored welcome on the first login of the name; the
     * daily bonus on the first login of a later day; a dialog when the login logged out another
     * session; and an icon bubble to every friend online.
     */
    public void loggedIn(StandInSession session) {
        StandInAccount account = session.account;
        ignoring.removeElement(session);
        Vector events = new Vector();
        int online = 0;
        for (int i = server.sessions.size(); --i >= 0;) {
            StandInAccount other = ((StandInSession) server.sessions.elementAt(i)).account;
            if (other == null)
                continue;
            online++;
            if (other != account && other.friends.contains(account.name)) {
                TlvSet bubble = event(1, account.name + " vừa vào game");
                bubble.putString(551, "Bạn bè");
                bubble.putInt(95, account.avatar);
                bubble.putInt(96, StandInArt.VERSION);
                other.session.push(bubble);
            }
        }
        events.addElement(event(0, "Chào mừng " + account.name + " đến với sân chơi cờ. Đang có " + online + " người chơi trực tuyến"));
        int[] days = (int[]) logins.get(account.name);
        int today = today();
        if (days == null) {
            TlvSet welcome = event(3, "Chào mừng tân thủ " + account.name + ", bạn được tặng " + account.gold + " gold để bắt đầu");
            welcome.putByte(998, 1);
            welcome.putString(551, "Chào mừng tân thủ");
            events.addElement(welcome);
            logins.put(account.name, new int[] {today, 1});
        } else if (days[0] < today) {
            days[1] = days[0] == today - 1 ? Math.min(days[1] + 1, 7) : 1;
            days[0] = today;
            byte[] table = new byte[5 * 7];
            for (int day = 1; day <= 7; day++) {
                table[5 * day - 5] = (byte) day;
                Node.writeInt(table, 5 * day - 4, 1000 * day);
            }
            TlvSet bonus = event(7, "Quà đăng nhập hằng ngày");
            StandInServer.putBytes(bonus, 982, table);
            bonus.putInt(981, days[1]);
            bonus.putInt(980, 500);
            account.gold += 1000 * days[1] + 500;
            events.addElement(bonus);
        }
        StandInSession before = (StandInSession) lastSessions.put(account.name, session);
        if (before != null && before != session && server.sessions.contains(before)) {
            TlvSet dialog = event(4, "Tài khoản của bạn đang mở ở máy khác đã bị đăng xuất.");
            dialog.putString(551, "Đăng nhập ở nơi khác");
            events.addElement(dialog);
        }
        greetings.put(session, events);
    }

    /**
     * A client that holds its sheet shows its home screen with the login reply and asks for nothing;
     * one that does not asks for the sheet at once, and is greeted after it.
     */
    void greetSoon(final StandInSession session) {
        timer.schedule(new TimerTask() {
            public void run() {
                synchronized (server) {
                    greet(session);
                    session.flush();
                }
            }
        }, 1000);
    }

    /** Sends the greeting of the session's login, once the client has what its home screen needs. */
    void greet(StandInSession session) {
        Vector events = (Vector) greetings.remove(session);
        for (int i = 0; events != null && i < events.size(); i++)
            session.reply((TlvSet) events.elementAt(i));
    }
}
