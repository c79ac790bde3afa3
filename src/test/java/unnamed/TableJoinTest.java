package unnamed;

import static org.junit.Assert.*;

import org.junit.FixMethodOrder;
import org.junit.Test;
import org.junit.runners.MethodSorters;

/**
 * Job 6: joining a table from an invitation, from the table grid (a locked table asks its password),
 * back after a lost connection, and sitting down after watching. One session in order.
 */
@FixMethodOrder(MethodSorters.NAME_ASCENDING)
public class TableJoinTest extends TableSteps {
    /**
     * Tag 255 with the message under 101 and the table code under 203; the invite tests await the
     * 101 text as the prompt shown.
     */
    private static void invite(int code) {
        TlvSet invitation = new TlvSet(255);
        invitation.putString(101, "chu1 mời bạn vào bàn");
        invitation.putInt(203, code);
        me().session.push(invitation);
    }

    @Test
    public void a_declinedInvitationMayIgnoreAllFurtherOnes() throws Exception {
        invite(code(20, 5));
        Emulator.awaitMessage("chu1 mời bạn vào bàn");
        emulator.press(Emulator.RIGHT_SOFT);
        Emulator.awaitMessage("Bạn có muốn bỏ qua tất cả các lời mời?");
        emulator.press(Emulator.LEFT_SOFT);
        // The server stops counting this session as invitable, so later invitations are not
        // delivered.
        Emulator.await("ignore all at the server", () -> !server.lobby.invitable(me().session));
        invite(code(20, 5));
        // There is nothing to wait for when no prompt comes, so the test sleeps half a second and
        // checks that the menu is still on top.
        Thread.sleep(500);
        assertTrue(Emulator.game().getCurrentScreen() instanceof MenuScreen);
    }

    @Test
    public void b_lockedTableFromTheGridAsksItsPasswordUntilRight() throws Exception {
        StandInTables.Table locked = new StandInTables.Table(code(20, 1));
        locked.password = "khoa1";
        // The table must be registered under its code before the grid selects it, or the join
        // finds no password to ask.
        server.tables.tables.put(new Integer(locked.code), locked);
        selectTable(20, 1);
        VietTextField password = (VietTextField) Emulator.field(Emulator.awaitScreen(PanelScreen.class), "content");
        password.setText("sai1");
        emulator.press(Emulator.LEFT_SOFT);
        Emulator.awaitMessage("Sai mật khẩu");
        // Dismissing the error reopens the password dialog, which is looked up again because it is
        // a new screen.
        emulator.press(Emulator.FIRE);
        password = (VietTextField) Emulator.field(Emulator.awaitScreen(PanelScreen.class), "content");
        password.setText("khoa1");
        emulator.press(Emulator.LEFT_SOFT);
        GameRoom room = room();
        emulator.screenshot("join-locked");
        // Joining a Caro table leaves the Caro art, keyed by StandInArt.CARO, unexpired in
        // GameStore.
        assertFalse(GameStore.isExpired(StandInArt.CARO));
        assertEquals("K1P1B2", Emulator.field(room, "roomId"));
        assertEquals("1000", Emulator.field(room, "betAmount"));
        // The local player's card is drawn in seat slot 0, and the server seated this account at 0
        // as well.
        assertSame(Emulator.field(room, "localPlayer"), ((Object[]) Emulator.field(room, "seats"))[0]);
        assertSame(me(), locked.seats[0]);
    }

    @Test
    public void c_lostConnectionLeadsBackToTheTable() throws Exception {
        GameRoom before = (GameRoom) Emulator.game().getRootScreen();
        // Closing the session drops the connection; the program reconnects and opens a new room
        // for the same table as root.
        me().session.close();
        Emulator.await("a new room", () -> Emulator.game().getRootScreen() != before);
        assertEquals("K1P1B2", Emulator.field(room(), "roomId"));
    }

    @Test
    public void d_acceptedInvitationWatchesAFullTableThenSitsDown() throws Exception {
        server.stop();
        server = StandInServer.start();
        Emulator.awaitRoot(MenuScreen.class);
        StandInTables.Table full = new StandInTables.Table(code(20, 2));
        // Both seats are taken, so accepting the invitation only makes this account a watcher.
        full.seats[0] = full.host = new StandInAccount("chu1", "");
        full.seats[1] = new StandInAccount("khach1", "");
        server.tables.tables.put(new Integer(full.code), full);
        invite(full.code);
        Emulator.awaitMessage("chu1 mời bạn vào bàn");
        emulator.press(Emulator.LEFT_SOFT);
        GameRoom watching = room();
        assertTrue(full.watchers.contains(me()));
        // Freeing seat 1 lets menu entry 250 sit down. The new room shows the local player in slot
        // 0, although the server seats the account at 1.
        full.seats[1] = null;
        choose(250);
        Emulator.await("seated", () -> Emulator.game().getRootScreen() != watching);
        GameRoom seated = room();
        assertSame(Emulator.field(seated, "localPlayer"), ((Object[]) Emulator.field(seated, "seats"))[0]);
        assertSame(me(), full.seats[1]);
    }
}
