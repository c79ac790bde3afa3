package unnamed;

import static org.junit.Assert.*;

import org.junit.FixMethodOrder;
import org.junit.Test;
import org.junit.runners.MethodSorters;

/**
 * Job 7 with pieces (Cờ Úp) against the stand-in's robot: choose a piece, then a target; the move
 * reaches the other seat and the piece turns up. Then the moving rules only a real server's packets
 * exercise (a short target list, the hint 526) on the board turned for side 1. One session.
 */
@FixMethodOrder(MethodSorters.NAME_ASCENDING)
public class TableMoveTest extends TableSteps {
    private static GameRoom room;

    /**
     * Presses key exactly times times; zero or less presses nothing.
     */
    private static void press(int key, int times) throws InterruptedException {
        while (--times >= 0)
            emulator.press(key);
    }

    @Test
    public void a_movedPieceReachesTheOtherSeatAndTurnsUp() throws Exception {
        room = withRobot(22);
        startRound(room);
        // side 1 sees the board turned: row r, column c show at 9 - r, 8 - c; the cursor starts at 4, 5
        emulator.press(Emulator.FIRE);
        awaitBubble(room, "Mời chọn quân để đi");
        // Four UP presses reach a piece that can't be chosen, and the bubble asks for another
        // piece; the next presses choose one and then its target.
        press(Emulator.UP, 4);
        emulator.press(Emulator.FIRE);
        awaitBubble(room, "Mời chọn quân khác");
        press(Emulator.DOWN, 9);
        emulator.press(Emulator.FIRE);
        emulator.press(Emulator.UP);
        emulator.press(Emulator.FIRE);
        // The server's cell 1,3 must hold a real piece value, neither empty nor FACE_DOWN, once
        // the move has turned it up.
        Emulator.await("turned up at the server", () -> table().cells[1][3] != 0 && table().cells[1][3] != StandInTables.FACE_DOWN);
        // Server cell 1,3 shows at 9 - 1, 8 - 3 = 8,5 on the turned board, and that unit's frame
        // must match the server's value.
        Emulator.await("turned up here", () -> Emulator.field(unit(room, 8, 5), "baseFrame").equals(table().cells[1][3]));
        // The turn back at 0 and a center item offered mean the robot has moved and it is this
        // side's turn again.
        Emulator.await("the robot's move and my turn", () -> table().turn == 0 && room.centerItem != null);
        emulator.screenshot("coup-played");
    }

    @Test
    public void ab_aPieceChosenAndTheResultsOfARoundAreClearedWhenTheHostStartsTheNext() throws Exception {
        emulator.press(Emulator.FIRE);
        // The FIRE grabs a piece, and the round is then resigned with the piece still held.
        Emulator.await("picked", () -> Emulator.field(Emulator.field(room, "board"), "grabbed") != null);
        choose(-19);
        choose(505);
        Emulator.awaitMessage("Bạn muốn xin thua?");
        emulator.press(Emulator.LEFT_SOFT);
        // Dismissing the result screen returns to the room, which now shows Thua in the first
        // result slot.
        Emulator.awaitScreen(ResultScreen.class);
        emulator.press(Emulator.FIRE);
        room();
        assertEquals("Thua", ((String[]) Emulator.field(room, "resultTexts"))[0]);
        startRound(room);
        // Starting the next round resets the results to two nulls.
        assertArrayEquals(new String[2], (String[]) Emulator.field(room, "resultTexts"));
        int moves = table().move;
        emulator.press(Emulator.FIRE);
        awaitBubble(room, "Mời chọn quân để đi");
        // The prompt to choose a piece and an unchanged move count show that the piece grabbed
        // before the resignation was dropped with the round.
        assertEquals(moves, table().move);
    }

    @Test
    public void b_movingRulesFromTheServersPackets() throws Exception {
        TlvSet position = new TlvSet(405);
        StandInServer.putBytes(position, 520, new byte[] {1, 0, 4, 2, 9, 4, 14, 5, 4});
        feed(position);
        assertEquals(1, Emulator.field(unit(room, 9, 4), "frame"));
        // The action grants a move only to the targets listed under 523, so the cursor presses
        // that follow hit one target outside the list and one capture that is refused.
        feed(actions("player1", 1), action(502, "Đi", 523, new byte[] {0x04, 1, 0x14}));
        press(Emulator.DOWN, 5);
        emulator.press(Emulator.LEFT);
        emulator.press(Emulator.FIRE);
        emulator.press(Emulator.UP);
        emulator.press(Emulator.LEFT);
        emulator.press(Emulator.FIRE);
        awaitBubble(room, "Không đi được vào đây");
        press(Emulator.UP, 4);
        emulator.press(Emulator.RIGHT);
        emulator.press(Emulator.FIRE);
        awaitBubble(room, "Không ăn được");
        TlvSet check = about(502, table().seats[1].name);
        // Each value packs four bytes. Read as row and column pairs, 526's 8,4 and 0,4 land at 9 -
        // 8, 8 - 4 = 1,4 and 9,4 on the turned board, the two cells whose highlight colours are
        // checked.
        check.putInt(524, 9 << 24 | 4 << 16 | 8 << 8 | 4);
        check.putInt(526, 8 << 24 | 4 << 16 | 0 << 8 | 4);
        feed(check);
        assertEquals(0xFF00FF, Emulator.field(unit(room, 1, 4), "highlightColor"));
        assertEquals(0xFFFF00, Emulator.field(unit(room, 9, 4), "highlightColor"));
        emulator.screenshot("coup-rules");
    }
}
