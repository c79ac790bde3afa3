package unnamed;

import static org.junit.Assert.*;

import org.junit.FixMethodOrder;
import org.junit.Test;
import org.junit.runners.MethodSorters;

/**
 * Job 7 with stones (Caro) against the stand-in's robot: start, place, zoom, resign and the result,
 * switching sides after it; then the placing rules only a real server's packets exercise (528, 527,
 * 525, 531). One session.
 */
@FixMethodOrder(MethodSorters.NAME_ASCENDING)
public class TablePlaceTest extends TableSteps {
    private static GameRoom room;

    /**
     * Walks all 361 cells, cell / 19 giving the row and cell % 19 the column (cell 180 is 9,9),
     * and counts the cells holding a unit.
     */
    private static int stones() throws Exception {
        int count = 0;
        for (int cell = 0; cell < 19 * 19; cell++)
            count += unit(room, cell / 19, cell % 19) != null ? 1 : 0;
        return count;
    }

    @Test
    public void a_placedStonesReachTheOtherSeatAndBack() throws Exception {
        room = withRobot(20);
        startRound(room);
        // The cursor starts at the centre, so the first stone lands on the server's cell 9,9.
        emulator.press(Emulator.FIRE);
        Emulator.await("stone at the server", () -> table().cells[9][9] == 1);
        Emulator.await("the robot's stone and my turn", () -> stones() == 2 && room.centerItem != null);
        // A second FIRE on the same taken cell is refused, and the next FIRE dismisses the
        // message.
        emulator.press(Emulator.FIRE);
        Emulator.awaitMessage("Không được đánh vào đây");
        emulator.press(Emulator.FIRE);
        // The right soft key opens the zoom slider, where each RIGHT grows Board.tileSize by 3.
        emulator.press(Emulator.RIGHT_SOFT);
        Emulator.awaitScreen(SliderItem.class);
        int tile = Board.tileSize;
        emulator.press(Emulator.RIGHT);
        assertEquals(tile + 3, Board.tileSize);
        emulator.press(Emulator.FIRE);
        Board board = (Board) Emulator.field(room, "board");
        // side 1 sees the board turned: its column 10 is the server's 8
        int col = table().cells[9][8] == 0 ? 10 : 8, half = Board.tileSize / 2;
        // The tap point is the board's position, plus its scroll offset, plus whole tiles, plus
        // half a tile, which hits the centre of the cell.
        int x = board.x + (Integer) Emulator.field(board, "viewX") + col * Board.tileSize + half;
        int y = board.y + (Integer) Emulator.field(board, "viewY") + 9 * Board.tileSize + half;
        emulator.tap(x, y);
        emulator.tap(x, y);
        // The stone counts once the server holds it at 18 - col, after the second tap.
        Emulator.await("tapped stone at the server", () -> table().cells[9][18 - col] == 1);
        emulator.screenshot("caro-played");
    }

    @Test
    public void b_resignedRoundShowsItsResult() throws Exception {
        // At 98 experience, the 2 EXP of a lost round brings level 2, so a level-up result comes
        // before the loss result.
        me().experience = 98;
        choose(-19);
        choose(505);
        Emulator.awaitMessage("Bạn muốn xin thua?");
        emulator.press(Emulator.LEFT_SOFT);
        Emulator.await("level up", () -> Emulator.game().getCurrentScreen() instanceof ResultScreen);
        emulator.screenshot("caro-level-up");
        assertEquals("Chúc mừng bạn đã lên cấp 2, thưởng 200", ((SpeechBubble) Emulator.field(Emulator.game().getCurrentScreen(), "messageLabel")).getText());
        emulator.press(Emulator.FIRE);
        assertEquals("Bạn thua: -1000 gold, +2 EXP", ((SpeechBubble) Emulator.field(Emulator.awaitScreen(ResultScreen.class), "messageLabel")).getText());
        emulator.press(Emulator.FIRE);
        assertArrayEquals(new String[] {"Thua", "Thắng"}, (String[]) Emulator.field(room, "resultTexts"));
        assertFalse((Boolean) Emulator.field(room, "playing"));
        assertEquals("Bắt đầu", room.centerLabel);
        // The bet of 1000 is lost and the level reward of 200 is added to the starting 100000.
        assertEquals(100000 - 1000 + 200, me().gold);
        assertEquals(1, me().records[0][1]);
        emulator.screenshot("caro-result");
    }

    @Test
    public void bb_switchingSidesTurnsEveryRowOfStonesAndBack() throws Exception {
        Object board = Emulator.field(room, "board");
        // A clone of row 9 keeps the units as they stood before any switch, for comparison while
        // the board rearranges its own array.
        GridUnit[] middle = ((GridUnit[][]) Emulator.field(board, "cells"))[9].clone();
        for (int turn = 1; turn <= 2; turn++) {
            boolean mirrored = (Boolean) Emulator.field(board, "mirrored");
            choose(-19);
            choose(402);
            Emulator.awaitMessage("Bạn có chắc chắn muốn đổi bên ?");
            emulator.press(Emulator.LEFT_SOFT);
            Emulator.await("board turned", () -> mirrored != (Boolean) Emulator.field(board, "mirrored"));
            // After the first switch, view column col holds what stood at 18 - col (column 0 shows
            // middle[18]); the second switch puts every unit back in place.
            for (int col = 0; col < 19; col++)
                assertSame("column " + col, middle[turn == 1 ? 18 - col : col], unit(room, 9, col));
        }
    }

    @Test
    public void c_placingRulesFromTheServersPackets() throws Exception {
        // An empty position packet is fed; the action packets that follow restrict placing under
        // 528 or add a confirmation under 527, with the question under 529.
        feed(new TlvSet(405));
        feed(actions("player1", 1), action(501, "Đánh", 528, new byte[] {9, 9}));
        emulator.press(Emulator.FIRE);
        // With the cursor on the centre, the 528 action refuses the cell.
        Emulator.awaitMessage("Không được đánh vào đây");
        emulator.press(Emulator.FIRE);
        TlvSet confirm = action(501, "Đánh", 527, new byte[] {9, 9});
        confirm.putString(529, "Đánh vào đây nhé?");
        feed(actions("player1", 1), confirm);
        emulator.press(Emulator.FIRE);
        Emulator.awaitMessage("Đánh vào đây nhé?");
        emulator.press(Emulator.LEFT_SOFT);
        // Accepting the 527 confirmation sends the stone, and the center item is cleared.
        Emulator.await("the stone sent", () -> room.centerItem == null);
        TlvSet won = about(501, "player1");
        won.putInt(522, 1 << 16 | 9 << 8 | 9);
        won.putInt(525, 9 << 24 | 5 << 16 | 9 << 8 | 9);
        feed(won);
        // side 1 sees the board turned: columns c show as 18 - c
        assertEquals(9 << 24 | 13 << 16 | 9 << 8 | 9, Emulator.field(Emulator.field(room, "board"), "hintPath"));
        TlvSet capture = about(501, table().seats[1].name);
        capture.putInt(522, 2 << 16);
        StandInServer.putBytes(capture, 531, new byte[] {9, 9});
        feed(capture);
        // After the 531 packet naming 9,9, the unit at 9,9 is gone while the one at 18,18 is kept.
        assertNull(unit(room, 9, 9));
        assertNotNull(unit(room, 18, 18));
        emulator.screenshot("caro-rules");
    }
}
