package unnamed;

import org.junit.BeforeClass;

/**
 * What the table tests share: a session of player1 from the home grid, a table of room 1 in area 1
 * picked from the table grid, the menus of the room, its bubble, packets a table's server would send, and
 * other players on plain connections.
 */
abstract class TableSteps extends JobSession {

    @BeforeClass
    public static void start() throws Exception {
        startAs("player1", "secret1");
    }

    static StandInAccount me() {
        return (StandInAccount) server.accounts.get("player1");
    }

    static StandInTables.Table table() {
        return server.tables.tableOf(me());
    }

    /** The code (203) of a table of room 1 in area 1. */
    static int code(int type, int table) {
        return type << 16 | table;
    }

    /** Shows the table grid as the lobby's reply (202) would, then selects the table. */
    static void selectTable(int type, int table) throws Exception {
        GameRoom.zoneIndex = 0;
        GameRoom.gameType = type;
        GameRoom.roomIndex = 0;
        GameRoom.tableIndex = 0;
        TlvSet grid = new TlvSet(202);
        StandInServer.putBytes(grid, 206, server.tables.tableRecords(0, type, 0));
        Emulator.game().postPackets(grid);
        Emulator.await("table grid", () -> String.valueOf(Emulator.field(Emulator.game().getCurrentScreen(), "title"))
                .endsWith(" - Phòng 1"));
        for (int i = 0; i < table; i++)
            emulator.press(Emulator.RIGHT);
        emulator.press(Emulator.FIRE);
    }

    /** The room once it is the root and the server has answered its first requests. */
    static GameRoom room() throws Exception {
        GameRoom room = (GameRoom) Emulator.awaitRoot(GameRoom.class);
        Emulator.await("room on top", () -> Emulator.game().getCurrentScreen() == room);
        return room;
    }

    /** Waits for the room's bubble to say the text. */
    static void awaitBubble(GameRoom room, String text) throws Exception {
        Emulator.await("bubble " + text, () -> text.equals(((SpeechBubble) Emulator.field(room, "speechBubble")).getText())
                && (Integer) Emulator.field(room, "bubbleTimer") > 0);
    }

    /** Posts packets as one frame from the server, and gives the game a few frames to take them. */
    static void feed(TlvSet... packets) throws InterruptedException {
        for (int i = 1; i < packets.length; i++)
            packets[i - 1].next = packets[i];
        Emulator.game().postPackets(packets[0]);
        Thread.sleep(300);
    }

    /** An action list (105) for the player: the given actions. */
    static TlvSet actions(String name, int count) {
        TlvSet carrier = new TlvSet(320);
        carrier.putString(20, name);
        carrier.putInt(105, count);
        return carrier;
    }

    static TlvSet action(int tag, String label, int key, byte[] cells) {
        TlvSet action = new TlvSet(tag);
        action.putString(510, label);
        action.putInt(511, 1);
        if (cells != null)
            StandInServer.putBytes(action, key, cells);
        return action;
    }

    /** A table's packet about a player (20). */
    static TlvSet about(int tag, String name) {
        TlvSet packet = new TlvSet(tag);
        packet.putString(20, name);
        return packet;
    }

    /** The room of the game's first table after "Thêm rô bôt" filled the other seat. */
    static GameRoom withRobot(int type) throws Exception {
        selectTable(type, 0);
        GameRoom room = room();
        choose(-118);
        choose(252);
        Emulator.await("robot seated", () -> ((Object[]) Emulator.field(room, "seats"))[1] != null);
        return room;
    }

    /** Starts the round with the centre key; seat 0 moves first. */
    static void startRound(GameRoom room) throws Exception {
        emulator.press(Emulator.FIRE);
        Emulator.await("my turn", () -> (Boolean) Emulator.field(room, "playing") && room.centerItem != null);
    }

    static GridUnit unit(GameRoom room, int row, int col) throws Exception {
        return ((GridUnit[][]) Emulator.field(Emulator.field(room, "board"), "cells"))[row][col];
    }
}
