package unnamed;

import java.io.ByteArrayOutputStream;
import java.util.Enumeration;
import java.util.Hashtable;
import java.util.Random;
import java.util.Timer;
import java.util.TimerTask;
import java.util.Vector;

/**
 * Part of the stand-in game server: joining a table, playing the five games and what happens in the room.
 * Each table keeps its seats, watchers, host, bet, password, mutes, sides, turn, board and clocks in memory;
 * what a seat says (chat, emotions) is relayed to the others. It judges no
 * game: the mover is offered every empty cell to place on (Caro, Cờ Vây), or its pieces with every cell
 * not holding one of its own as targets (Cờ Tướng, Cờ Úp, Cờ Thế); each move is relayed to the table, and
 * a round ends by resign or by the clock. A robot seat plays at random among what it would be offered.
 * Pieces are frames of the piece strip, whose frame 0 marks a target: seat 0 plays side 1, seat 1 side 2,
 * the other way round once the host switched sides (the board is turned for side 1; side 1 moves first);
 * a stone is its side's frame, a xiangqi piece kind * 2 + side (kinds: general, advisor, elephant, horse,
 * chariot, cannon, soldier), and FACE_DOWN is Cờ Úp's hidden piece.
 */
final class StandInTables implements StandInService {
    static final int TURN = 30000, CLOCK = 600000, ROBOT_DELAY = 700, DEFAULT_BET = 1000, FACE_DOWN = 15, EMOTIONS = 3000;
    /** Kind, row and column of side 2's pieces at the opening; side 1 stands mirrored in rows 0..4. */
    private static final int[] OPENING = {4, 9, 0, 3, 9, 1, 2, 9, 2, 1, 9, 3, 0, 9, 4, 1, 9, 5, 2, 9, 6, 3, 9, 7,
        4, 9, 8, 5, 7, 1, 5, 7, 7, 6, 6, 0, 6, 6, 2, 6, 6, 4, 6, 6, 6, 6, 6, 8};
    /** Cờ Thế's position: frame, row and column of each piece. */
    private static final int[] ENDGAME = {2, 9, 4, 10, 7, 0, 8, 7, 6, 1, 0, 4, 3, 0, 3, 3, 0, 5, 13, 6, 4};
    private final StandInServer server;
    final Hashtable tables = new Hashtable();

    private final Timer timer = new Timer(true);
    private final Random random = new Random();
    /** Robots (252) are accounts with no password, known only to their table. */
    private int robots;
    /** The session whose request is being answered: it gets replies, the others pushes. */
    private StandInSession current;
    private boolean answered;

    static final class Table {
        final int code;
        long bet = DEFAULT_BET;
        String password;
        final StandInAccount[] seats = new StandInAccount[2];
        final boolean[] ready = new boolean[2];
        final Vector watchers = new Vector();
        /** Names of the players the host muted (310). */
        final Vector mutes = new Vector();
        StandInAccount host;
        /** 1 once the host switched sides (402): seat 0 plays side 2. */
        int swap;
        boolean playing;
        int turn, move, turnLength;
        long turnStart;
        final long[] clock = new long[2];
        /** The frame of the piece on each cell, 0 when empty; faces holds a face-down piece's own. */
        int[][] cells, faces;

        Table(int code) {
            this.code = code;
        }

        int type() {
            return code >> 16 & 255;
        }

        boolean placing() {
            return type() == 20 || type() == 23;
        }
    }

    StandInTables(StandInServer server) {
        this.server = server;
    }

    public boolean handle(StandInSession session, TlvSet packet) {
        StandInAccount account = session.account;
        Table table = tableOf(account);
        boolean host = table != null && table.host == account;
        current = session;
        answered = false;
        switch (packet.tag) {
            case 203: // the emotions: records of 13 bytes, an id, then the image key, its version and frame count
                byte[] emotions = new byte[1 + 13 * 6];
                emotions[0] = 13;
                for (int i = 0; i < 6; i++) {
                    emotions[1 + 13 * i] = (byte) i;
                    Node.writeInt(emotions, 2 + 13 * i, EMOTIONS + i);
                    Node.writeInt(emotions, 6 + 13 * i, StandInArt.VERSION);
                    Node.writeInt(emotions, 10 + 13 * i, 1);
                }
                TlvSet list = new TlvSet(203);
                StandInServer.putBytes(list, 450, emotions);
                session.reply(list);
                return true;
            case 250:
                join(account, packet);
                break;
            case 252:
                int free = table == null ? -1 : freeSeat(table);
                if (free >= 0) {
                    StandInAccount robot = new StandInAccount("robot" + ++robots, null);
                    server.accounts.put(robot.name, robot);
                    table.seats[free] = robot;
                    table.ready[free] = true;
                    tell(table, player(251, table, robot), null);
                }
                break;
            case 602: // each seated player's key after a round: the host's start, or another player's ready as 400
            case 400:
                if (!host || packet.tag == 400) {
                    if (table != null && seatOf(table, account) >= 0 && !table.playing) {
                        table.ready[seatOf(table, account)] = true;
                        tell(table, named(400, account), null);
                    }
                    break;
                }
            case 404: // the host's start; a 602 while the other seat is not ready is answered why, with the 404 key again
                int other = table == null ? 0 : 1 - seatOf(table, account);
                if (host && !table.playing) {
                    if (table.seats[other] != null && table.ready[other]) {
                        start(table);
                    } else if (packet.tag == 602) {
                        send(account, StandInLobby.event(2, table.seats[other] == null ? "Hiện tại chưa có đối thủ" : "Có người chơi chưa sẵn sàng"));
                        send(account, actions(table, account, false));
                    }
                }
                break;
            case 501:
            case 502:
                if (table != null && table.playing && table.seats[table.turn] == account)
                    move(table, packet);
                break;
            case 505:
                if (table != null && table.playing && seatOf(table, account) >= 0)
                    finish(table, seatOf(table, account));
                break;
            case 450: // chat: from a seat that is not muted
                if (table != null && seatOf(table, account) >= 0 && !table.mutes.contains(account.name)) {
                    TlvSet chat = named(450, account);
                    chat.putString(101, packet.getString(101));
                    tell(table, chat, account);
                }
                break;
            case 451: // an emotion: its id as label; the others play its image on the player's card
                if (table != null) {
                    TlvSet emotion = named(451, account);
                    emotion.putInt(91, EMOTIONS + Integer.parseInt(packet.getString(451)));
                    emotion.putInt(90, StandInArt.VERSION);
                    tell(table, emotion, account);
                }
                break;
            case 256: // leave for the table grid, 258: stand up to watch
            case 258:
                if (table != null) {
                    leave(table, account, packet.tag);
                    if (packet.tag == 256)
                        toGrid(account, table, null);
                }
                break;
            case 257: // kick: the player goes back to the table grid
                StandInAccount kicked = host ? member(table, packet.getString(20)) : null;
                if (kicked != null) {
                    leave(table, kicked, 257);
                    toGrid(kicked, table, "Bạn đã bị chủ bàn mời ra khỏi bàn");
                }
                break;
            case 310:
                if (host) {
                    table.mutes.addElement(packet.getString(20));
                    send(account, StandInLobby.event(2, packet.getString(20) + " đã bị cấm chát"));
                }
                break;
            case 302:
                if (host)
                    table.password = packet.getString(21).length() > 0 ? packet.getString(21) : null;
                break;
            case 304:
                if (host && !table.playing) {
                    table.bet = packet.getLong(301);
                    TlvSet bet = new TlvSet(304);
                    bet.putLong(301, table.bet);
                    tell(table, bet, null);
                }
                break;
            case 402: // switch sides: each seat's side (302: seat 0 in the low byte); the host gets its keys again
                if (host && !table.playing) {
                    table.swap ^= 1;
                    TlvSet sides = new TlvSet(402);
                    sides.putInt(302, table.swap + 1 | 2 - table.swap << 8);
                    tell(table, sides, null);
                    send(account, actions(table, account, false));
                }
                break;
            case 253: // friends online, 254: who sees this room's table grid; either may be invited (255)
            case 254:
                TlvSet players = new TlvSet(packet.tag), last = players;
                Vector names = packet.tag == 253 ? account.friends : table == null ? new Vector() : server.lobby.browsing(table.code & ~255);
                for (int i = 0; i < names.size(); i++) {
                    StandInAccount listed = (StandInAccount) server.accounts.get(((String) names.elementAt(i)).toLowerCase());
                    if (listed != null && listed.session != null && tableOf(listed) == null) {
                        last = last.next = named(15, listed);
                        last.putLong(251, listed.gold);
                        last.putInt(250, listed.level);
                    }
                }
                session.reply(players);
                return true;
            case 255:
                StandInAccount invited = (StandInAccount) server.accounts.get(packet.getString(20).toLowerCase());
                if (table != null && invited != null && invited.session != null && server.lobby.invitable(invited.session)) {
                    TlvSet invitation = new TlvSet(255);
                    invitation.putString(101, account.name + " mời bạn vào bàn");
                    invitation.putInt(203, table.code);
                    send(invited, invitation);
                }
                break;
            case 35: // add a friend
                if (!account.friends.contains(packet.getString(20)))
                    account.friends.addElement(packet.getString(20));
                send(account, StandInLobby.event(2, "Bạn đã kết bạn với " + packet.getString(20)));
                break;
            default:
                return false;
        }
        if (!answered)
            session.reply(new TlvSet(19));
        return true;
    }

    /**
     * Join (or sit down at) a table: a locked table wants its password from anyone not already there;
     * the joiner takes a free seat, else watches. The reply is the room, its other seated players, then
     * what the joiner may do now.
     */
    private void join(StandInAccount account, TlvSet packet) {
        int code = packet.getInt(203);
        Table table = (Table) tables.get(new Integer(code));
        if (table == null)
            tables.put(new Integer(code), table = new Table(code));
        Table old = tableOf(account);
        if (old != table && table.password != null && !(packet.has(21) && table.password.equals(packet.getString(21)))) {
            TlvSet refused = StandInServer.failure(250, "Sai mật khẩu");
            refused.putInt(203, code);
            if (packet.has(21))
                refused.putString(21, packet.getString(21));
            send(account, refused);
            return;
        }
        if (old != null && old != table)
            leave(old, account, 256);
        int seat = seatOf(table, account);
        if (seat < 0 && (seat = freeSeat(table)) >= 0) {
            table.watchers.removeElement(account);
            table.seats[seat] = account;
            table.ready[seat] = false;
            if (table.host == null)
                table.host = account;
            tell(table, player(251, table, account), account);
        } else if (seat < 0 && !table.watchers.contains(account)) {
            table.watchers.addElement(account);
        }
        TlvSet room = player(250, table, account);
        room.putInt(100, 0);
        room.putInt(203, code);
        room.putLong(301, table.bet);
        if (table.cells != null)
            StandInServer.putBytes(room, 520, board(table));
        TlvSet last = room;
        for (int i = 0; i < 2; i++) {
            if (table.seats[i] != null && table.seats[i] != account)
                last = last.next = player(251, table, table.seats[i]);
        }
        last.next = table.playing ? turn(table, account) : seat >= 0 ? actions(table, account, false) : null;
        send(account, room);
    }

    /**
     * Takes the account off the table (256 leave, 257 kicked: told to the others) or off its seat to watch
     * (258: told to all); a seated player leaving a round loses it, and a robot does not stay alone.
     */
    void leave(Table table, StandInAccount account, int tag) {
        int seat = seatOf(table, account);
        if (seat >= 0 && table.playing)
            finish(table, seat);
        StandInAccount other = seat < 0 ? null : table.seats[1 - seat];
        if (other != null && other.password == null) {
            tell(table, named(256, other), null);
            table.seats[1 - seat] = other = null;
        }
        // the host passes on first, so that a host standing up is no host as a guest; alone, it stays host
        boolean passed = table.host == account && other != null;
        if (table.host == account && (other != null || tag != 258)) {
            table.host = other;
            if (other != null)
                tell(table, named(300, other), null);
        }
        tell(table, named(tag, account), tag == 258 ? null : account);
        table.watchers.removeElement(account);
        if (tag == 258)
            table.watchers.addElement(account);
        if (seat >= 0) {
            table.seats[seat] = null;
            table.ready[seat] = false;
        }
        if (passed)
            send(other, actions(table, other, false));
    }

    /** Back at the room's table grid: 256 to the player itself, then the grid (202) as the lobby answers it, and why. */
    private void toGrid(StandInAccount account, Table table, String message) {
        if (account.session == null)
            return;
        send(account, named(256, account));
        TlvSet grid = new TlvSet(202);
        grid.putInt(202, table.code & ~255);
        server.lobby.handle(account.session, grid);
        if (message != null)
            account.session.push(StandInLobby.event(2, message));
    }

    /** Starts a round: clocks full, the board set up, side 1 to move. */
    private void start(Table table) {
        table.playing = true;
        table.turn = table.swap;
        table.clock[0] = table.clock[1] = CLOCK;
        int type = table.type();
        int rows = type == 20 ? 19 : type == 23 ? 13 : 10;
        table.cells = new int[rows][type == 20 ? 19 : type == 23 ? 13 : 9];
        table.faces = new int[rows][table.cells[0].length];
        int[] setup = type == 24 ? ENDGAME : type == 21 || type == 22 ? OPENING : new int[0];
        for (int i = 0; i < setup.length; i += 3) {
            if (type == 24) {
                table.cells[setup[i + 1]][setup[i + 2]] = setup[i];
            } else {
                table.cells[setup[i + 1]][setup[i + 2]] = setup[i] * 2 + 2;
                table.cells[9 - setup[i + 1]][setup[i + 2]] = setup[i] * 2 + 1;
            }
        }
        // Cờ Úp: every piece but the generals (frames 1, 2) lies face down, its face swapped with another of its side
        for (int cell = 0; type == 22 && cell < 90; cell++) {
            int frame = table.cells[cell / 9][cell % 9], other;
            if (frame <= 2)
                continue;
            do
                other = random.nextInt(90);
            while (table.cells[other / 9][other % 9] <= 2 || (table.cells[other / 9][other % 9] - frame) % 2 != 0);
            table.cells[cell / 9][cell % 9] = table.cells[other / 9][other % 9];
            table.cells[other / 9][other % 9] = frame;
        }
        for (int cell = 0; type == 22 && cell < 90; cell++) {
            if (table.cells[cell / 9][cell % 9] > 2) {
                table.faces[cell / 9][cell % 9] = table.cells[cell / 9][cell % 9];
                table.cells[cell / 9][cell % 9] = FACE_DOWN;
            }
        }
        TlvSet started = new TlvSet(404);
        started.putInt(504, CLOCK);
        tell(table, started, null);
        TlvSet position = new TlvSet(405);
        StandInServer.putBytes(position, 520, board(table));
        tell(table, position, null);
        nextTurn(table);
    }

    /** Relays a placed stone (501: 522 row, col) or a moved piece (502: 524 from, to); Cờ Úp turns a moved face-down piece up. */
    private void move(Table table, TlvSet packet) {
        int side = table.turn;
        StandInAccount mover = table.seats[side];
        table.clock[side] -= System.currentTimeMillis() - table.turnStart;
        TlvSet relay = named(packet.tag, mover);
        relay.putInt(504, (int) Math.max(table.clock[side], 0));
        TlvSet reveal = null;
        if (packet.tag == 501) {
            int cell = packet.getInt(522);
            table.cells[cell >> 8 & 255][cell & 255] = (side ^ table.swap) + 1;
            relay.putInt(522, (side ^ table.swap) + 1 << 16 | cell & 0xFFFF);
        } else {
            int fromRow = packet.getInt(524) >>> 24, fromCol = packet.getInt(524) >> 16 & 255;
            int row = packet.getInt(524) >> 8 & 255, col = packet.getInt(524) & 255;
            table.cells[row][col] = table.cells[fromRow][fromCol];
            table.faces[row][col] = table.faces[fromRow][fromCol];
            table.cells[fromRow][fromCol] = table.faces[fromRow][fromCol] = 0;
            relay.putInt(524, packet.getInt(524));
            if (table.faces[row][col] != 0) {
                table.cells[row][col] = table.faces[row][col];
                table.faces[row][col] = 0;
                reveal = new TlvSet(501);
                reveal.putInt(522, table.cells[row][col] << 16 | row << 8 | col);
            }
        }
        tell(table, relay, null);
        if (reveal != null)
            tell(table, reveal, null);
        table.turn = 1 - side;
        nextTurn(table);
    }

    /** Gives the turn: everyone sees the mover's clock, the mover gets its action; a robot plays after a while. */
    private void nextTurn(final Table table) {
        table.move++;
        table.turnStart = System.currentTimeMillis();
        table.turnLength = (int) Math.max(Math.min(TURN, table.clock[table.turn]), 0);
        Vector members = members(table);
        for (int i = 0; i < members.size(); i++)
            send((StandInAccount) members.elementAt(i), turn(table, (StandInAccount) members.elementAt(i)));
        final StandInAccount mover = table.seats[table.turn];
        final int move = table.move;
        timer.schedule(new TimerTask() {
            public void run() {
                synchronized (server) {
                    if (table.playing && table.move == move) {
                        current = null;
                        finish(table, table.turn);
                    }
                }
            }
        }, table.turnLength);
        if (mover.password != null)
            return;
        timer.schedule(new TimerTask() {
            public void run() {
                synchronized (server) {
                    TlvSet played = table.playing && table.move == move ? robotMove(table) : null;
                    if (played != null) {
                        current = null;
                        move(table, played);
                    }
                }
            }
        }, ROBOT_DELAY);
    }

    /** The robot's move: at random among the cells it would be offered; none when it has nothing to play. */
    private TlvSet robotMove(Table table) {
        int columns = table.cells[0].length;
        Vector from = new Vector(), to = new Vector();
        for (int cell = 0; cell < table.cells.length * columns; cell++) {
            int owner = owner(table, cell / columns, cell % columns);
            if (table.placing() ? owner < 0 : owner == table.turn)
                from.addElement(new Integer(cell));
            if (owner != table.turn)
                to.addElement(new Integer(cell));
        }
        if (from.isEmpty())
            return null;
        int cell = ((Integer) from.elementAt(random.nextInt(from.size()))).intValue();
        TlvSet packet = new TlvSet(table.placing() ? 501 : 502);
        if (table.placing()) {
            packet.putInt(522, cell / columns << 8 | cell % columns);
            return packet;
        }
        int target = ((Integer) to.elementAt(random.nextInt(to.size()))).intValue();
        packet.putInt(524, cell / columns << 24 | cell % columns << 16 | target / columns << 8 | target % columns);
        return packet;
    }

    /** Ends the round: the loser pays the bet to the winner, both gain experience and see the result. */
    private void finish(Table table, int loser) {
        table.playing = false;
        table.ready[0] = table.ready[1] = false;
        StandInAccount lost = table.seats[loser], won = table.seats[1 - loser];
        lost.gold -= table.bet;
        won.gold += table.bet;
        won.records[table.type() - 20][0]++;
        lost.records[table.type() - 20][1]++;
        Vector members = members(table);
        for (int i = 0; i < members.size(); i++) {
            TlvSet win = named(510, won);
            win.putInt(550, 1);
            TlvSet loss = win.next = named(510, lost);
            loss.putInt(550, 0);
            TlvSet money = loss.next = new TlvSet(600);
            money.putString(551, lost.name);
            money.putString(552, won.name);
            money.putLong(553, table.bet);
            money.putLong(554, table.bet);
            money.next = new TlvSet(601);
            send((StandInAccount) members.elementAt(i), win);
        }
        result(table, won, true, 10);
        result(table, lost, false, 2);
        for (int i = 0; i < 2; i++) {
            if (table.seats[i].password == null) {
                table.ready[i] = true;
                tell(table, named(400, table.seats[i]), null);
            } else {
                send(table.seats[i], actions(table, table.seats[i], true));
            }
        }
    }

    /** A player's experience float and result screen; passing a level (every 100 EXP) earns a bonus. */
    private void result(Table table, StandInAccount account, boolean won, int experience) {
        account.experience += experience;
        TlvSet gained = named(322, account);
        gained.putInt(560, experience);
        tell(table, gained, null);
        TlvSet event = StandInLobby.event(6, (won ? "Bạn thắng: +" : "Bạn thua: -") + table.bet + " gold, +" + experience + " EXP");
        event.putInt(990, 0);
        send(account, event);
        if (account.experience < account.level * 100L)
            return;
        account.level++;
        int bonus = account.level * 100;
        account.gold += bonus;
        TlvSet level = named(320, account);
        level.putInt(250, account.level);
        tell(table, level, null);
        TlvSet up = StandInLobby.event(6, "Chúc mừng bạn đã lên cấp " + account.level + ",");
        up.putInt(990, 10);
        up.putInt(31, account.level);
        up.putInt(554, bonus);
        send(account, up);
    }

    /** The mover's clock for everyone (502: ms left, total; the mover's own 501/502 stops it), with the mover's action. */
    private TlvSet turn(Table table, StandInAccount to) {
        TlvSet clock = named(500, table.seats[table.turn]);
        clock.putInt(501, table.move);
        long left = Math.max(table.turnLength - (System.currentTimeMillis() - table.turnStart), 0);
        clock.putLong(502, left << 32 | table.turnLength);
        int stops = table.placing() ? 501 : 502;
        StandInServer.putBytes(clock, 503, new byte[] {(byte) (stops >> 8), (byte) stops});
        if (to != table.seats[table.turn])
            return clock;
        clock.putInt(105, 1);
        TlvSet action = clock.next = new TlvSet(stops);
        action.putString(510, table.placing() ? "Đánh" : "Đi");
        action.putInt(511, 1);
        if (table.placing())
            return clock;
        int own = 0;
        for (int cell = 90; --cell >= 0;) {
            if (owner(table, cell / 9, cell % 9) == table.turn)
                own++;
        }
        ByteArrayOutputStream targets = new ByteArrayOutputStream();
        for (int cell = 0; cell < 90; cell++) {
            if (owner(table, cell / 9, cell % 9) != table.turn)
                continue;
            targets.write(cell / 9 << 4 | cell % 9);
            targets.write(90 - own);
            for (int to2 = 0; to2 < 90; to2++) {
                if (owner(table, to2 / 9, to2 % 9) != table.turn)
                    targets.write(to2 / 9 << 4 | to2 % 9);
            }
        }
        StandInServer.putBytes(action, 523, targets.toByteArray());
        return clock;
    }

    /** Between rounds: the host may start (404), another seated player may get ready (400); after a round both keys are 602. */
    private TlvSet actions(Table table, StandInAccount account, boolean roundOver) {
        TlvSet carrier = named(320, account);
        boolean host = table.host == account;
        if (!host && table.ready[seatOf(table, account)]) {
            carrier.putInt(105, 0);
            return carrier;
        }
        carrier.putInt(105, 1);
        TlvSet action = carrier.next = new TlvSet(roundOver ? 602 : host ? 404 : 400);
        action.putString(510, host ? "Bắt đầu" : "Sẵn sàng");
        action.putInt(511, 1);
        return carrier;
    }

    /** A player as GameRoom and TimedItemCard read one: in the join reply (250) or as another seat (251). */
    private TlvSet player(int tag, Table table, StandInAccount account) {
        TlvSet player = named(tag, account);
        int seat = seatOf(table, account);
        player.putLong(251, account.gold);
        player.putInt(250, account.level);
        player.putInt(255, 1);
        player.putInt(252, seat < 0 ? 0 : table.playing ? 2 : table.ready[seat] ? 1 : 0);
        player.putInt(91, account.avatar);
        player.putInt(90, StandInArt.VERSION);
        player.putInt(253, seat < 0 ? 0 : (seat ^ table.swap) + 1);
        player.putInt(260, seat);
        if (table.host == account)
            player.putInt(300, 1);
        if (seat >= 0 && table.playing)
            player.putInt(504, (int) table.clock[seat]);
        return player;
    }

    /** The pieces on the board as frame, row, column triplets (520). */
    private static byte[] board(Table table) {
        ByteArrayOutputStream out = new ByteArrayOutputStream();
        for (int row = 0; row < table.cells.length; row++) {
            for (int col = 0; col < table.cells[0].length; col++) {
                if (table.cells[row][col] != 0) {
                    out.write(table.cells[row][col]);
                    out.write(row);
                    out.write(col);
                }
            }
        }
        return out.toByteArray();
    }

    /** The seat owning the piece on a cell, -1 when empty. */
    private static int owner(Table table, int row, int col) {
        int frame = table.faces[row][col] != 0 ? table.faces[row][col] : table.cells[row][col];
        return frame == 0 ? -1 : (frame - 1) % 2 ^ table.swap;
    }

    private static TlvSet named(int tag, StandInAccount account) {
        TlvSet packet = new TlvSet(tag);
        packet.putString(20, account.name);
        return packet;
    }

    private static int seatOf(Table table, StandInAccount account) {
        return table.seats[0] == account ? 0 : table.seats[1] == account ? 1 : -1;
    }

    private static int freeSeat(Table table) {
        return table.seats[0] == null ? 0 : table.seats[1] == null ? 1 : -1;
    }

    /** The player of that name at the table, seated or watching; null when none. */
    private static StandInAccount member(Table table, String name) {
        Vector members = members(table);
        for (int i = 0; i < members.size(); i++) {
            if (((StandInAccount) members.elementAt(i)).name.equals(name))
                return (StandInAccount) members.elementAt(i);
        }
        return null;
    }

    /** The table the account sits at or watches. */
    Table tableOf(StandInAccount account) {
        for (Enumeration all = tables.elements(); all.hasMoreElements();) {
            Table table = (Table) all.nextElement();
            if (seatOf(table, account) >= 0 || table.watchers.contains(account))
                return table;
        }
        return null;
    }

    private static Vector members(Table table) {
        Vector members = (Vector) table.watchers.clone();
        for (int i = 0; i < 2; i++) {
            if (table.seats[i] != null)
                members.addElement(table.seats[i]);
        }
        return members;
    }

    /** Sends to everyone at the table but one. */
    private void tell(Table table, TlvSet packet, StandInAccount except) {
        Vector members = members(table);
        for (int i = 0; i < members.size(); i++) {
            if (members.elementAt(i) != except)
                send((StandInAccount) members.elementAt(i), packet);
        }
    }

    private void send(StandInAccount account, TlvSet packet) {
        StandInSession session = account.session;
        if (session != null && session == current) {
            session.reply(packet);
            answered = true;
        } else if (session != null) {
            session.push(packet);
        }
    }

    /**
     * The tables of a room as the table grid (202, field 206) lists them: a record size of 12,
     * then for each table its index, stars (seated players), badge, locked flag and the bet as two ints.
     */
    byte[] tableRecords(int zone, int type, int room) {
        byte[] records = new byte[1 + 12 * 12];
        records[0] = 12;
        for (int index = 0; index < 12; index++) {
            Table table = (Table) tables.get(new Integer(zone << 24 | type << 16 | room << 8 | index));
            int offset = 1 + index * 12;
            records[offset] = (byte) index;
            records[offset + 1] = (byte) (table == null ? 0 : (table.seats[0] == null ? 0 : 1) + (table.seats[1] == null ? 0 : 1));
            records[offset + 3] = (byte) (table != null && table.password != null ? 1 : 0);
            long bet = table == null ? DEFAULT_BET : table.bet;
            Node.writeInt(records, offset + 4, (int) (bet >> 32));
            Node.writeInt(records, offset + 8, (int) bet);
        }
        return records;
    }

    /** A login while at a table carries its code (203) so that the client goes back there. */
    TlvSet resumed(StandInAccount account, TlvSet reply) {
        Table table = tableOf(account);
        if (table != null)
            reply.putInt(203, table.code);
        return reply;
    }

    public void loggedIn(StandInSession session) {
    }
}
