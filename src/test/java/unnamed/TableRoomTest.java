package unnamed;

import static org.junit.Assert.*;

import org.junit.FixMethodOrder;
import org.junit.Test;
import org.junit.runners.MethodSorters;

/**
 * Jobs 8 to 10 at a Caro table with khach1 on a plain connection: inviting, chat, smileys and emotions both
 * ways, the host's menu, a won round's results cleared once ready, standing up and leaving while playing,
 * being kicked; and the rules they rest on (host-only entries, the guest menu, the digits-only bet). One
 * session in order.
 */
@FixMethodOrder(MethodSorters.NAME_ASCENDING)
public class TableRoomTest extends TableSteps {
    private static final int CODE = code(20, 3);
    private static GameRoom room;
    private static Player guest;

    /**
     * Slot 0 is the local player's card; a slot is null while its seat is empty.
     */
    private static TimedItemCard card(int slot) throws Exception {
        return (TimedItemCard) ((Object[]) Emulator.field(room, "seats"))[slot];
    }

    private static String chatOf(int slot) throws Exception {
        return ((TextPanel) Emulator.field(card(slot), "messageBox")).getLabel();
    }

    /** The tags of the entries of the list on top. */
    private static String tags() throws Exception {
        // Joins the tags with single spaces, so a list holding 253 and 254 reads "253 254".
        StringBuffer tags = new StringBuffer();
        ObjectList items = ((SelectableList) Emulator.field(Emulator.game().getCurrentScreen(), "content")).getItems();
        for (int i = 0; i < items.getSize(); i++)
            tags.append(i > 0 ? " " : "").append(((MenuItem) items.get(i)).action.tag);
        return tags.toString();
    }

    @Test
    public void a_invitesGoToAFriendOnlineAndToTheWaitingRoomUntilTheTableIsFull() throws Exception {
        guest = new Player("khach1", "secret1");
        Player browsing = new Player("khach2", "secret1");
        // khach2 sends 202 for the table's code with its low eight bits cleared and waits for the
        // reply, so it is in the waiting room that the 254 invite reaches.
        browsing.send(202, 202, CODE & ~255);
        browsing.await(202);
        // Making khach1 a friend lets the 253 invite reach it.
        me().friends.addElement("khach1");
        selectTable(20, 3);
        room = room();
        choose(-118);
        choose(253);
        choose(255);
        TlvSet invitation = guest.await(255);
        assertEquals(CODE, invitation.getInt(203));
        choose(-118);
        choose(254);
        choose(255);
        assertEquals("player1 mời bạn vào bàn", browsing.await(255).getString(101));
        // The guest accepts by sending its invitation back as 250, which carries the table code
        // under 203.
        invitation.tag = 250;
        guest.send(invitation);
        Emulator.await("khach1 seated", () -> card(1) != null);
        // With both seats taken, inviting again is refused with a message.
        choose(-118);
        choose(253);
        Emulator.awaitMessage("Bàn chơi đã đủ người");
        emulator.press(Emulator.FIRE);
    }

    @Test
    public void b_chatAndSmileysReachTheOtherSeatAndBack() throws Exception {
        choose(-111);
        // 25 wide letters overflow the chat box.
        emulator.type("WWWWWWWWWWWWWWWWWWWWWWWWW");
        // the box scrolls so the last letter typed stays inside it
        VietTextField input = (VietTextField) Emulator.field(room, "chatInput");
        // The right end of the text lies 5 pixels in, plus the text's width, less the scroll
        // offset; it must stay at least 5 pixels inside the box.
        int end = 5 + ImageResources.normalFont.getTextWidth(input.toString()) - (Integer) Emulator.field(input, "scrollOffset");
        assertTrue(end + " inside " + input.width, end < input.width - 5);
        // The long line is dropped by closing the box, and a new box is opened for the short line.
        emulator.press(Emulator.RIGHT_SOFT);
        choose(-111);
        emulator.type("xin chao");
        emulator.press(Emulator.FIRE);
        // The guest receives the line under 450, and the local card shows it too.
        assertEquals("xin chao", guest.await(450).getString(101));
        assertEquals("xin chao", chatOf(0));
        // "Smiles" of the chat box inserts; the box stays under the grid
        emulator.press(Emulator.LEFT_SOFT);
        emulator.press(Emulator.FIRE);
        emulator.press(Emulator.RIGHT_SOFT);
        emulator.press(Emulator.FIRE);
        assertEquals("xin chao:)", guest.await(450).getString(101));
        emulator.press(Emulator.RIGHT_SOFT);
        // "Smiles" of the menu sends the one picked
        choose(-112);
        // One RIGHT moves to the second smiley, ":(", which is sent as soon as it is picked.
        emulator.press(Emulator.RIGHT);
        emulator.press(Emulator.LEFT_SOFT);
        assertEquals(":(", guest.await(450).getString(101));
        TlvSet chat = new TlvSet(450);
        chat.putString(101, "chao ban :D");
        guest.send(chat);
        // The guest's 450 line appears on card 1.
        Emulator.await("khach1's line", () -> "chao ban :D".equals(chatOf(1)));
        emulator.screenshot("room-chat");
    }

    @Test
    public void c_emotionsPlayOnBothCards() throws Exception {
        choose(-110);
        emulator.press(Emulator.RIGHT);
        // One RIGHT picks the second emotion, sent as EMOTIONS + 1 under 91 with the sender's name
        // under 20, and it plays at once on the local card.
        emulator.press(Emulator.LEFT_SOFT);
        TlvSet emotion = guest.await(451);
        assertEquals("player1", emotion.getString(20));
        assertEquals(StandInTables.EMOTIONS + 1, emotion.getInt(91));
        assertNotNull(Emulator.field(card(0), "overlay"));
        TlvSet played = new TlvSet(451);
        // The guest's emotion carries its number as a string under 451 and plays as an overlay on
        // card 1.
        played.putString(451, "2");
        guest.send(played);
        Emulator.await("khach1's emotion", () -> Emulator.field(card(1), "overlay") != null);
        emulator.screenshot("room-emotions");
    }

    @Test
    public void d_hostSetsADigitsOnlyBetAPasswordAndMutesAndSwitchesSides() throws Exception {
        choose(304);
        // Confirming an empty bet closes the box without changing anything.
        emulator.press(Emulator.LEFT_SOFT);
        assertSame("an empty bet closes the box", room, Emulator.game().getCurrentScreen());
        choose(304);
        // Letters are dropped from the bet as it is typed, so "5a0x0" gives 500, which the guest
        // receives as a long under 301.
        emulator.type("5a0x0");
        emulator.press(Emulator.LEFT_SOFT);
        Emulator.await("bet", () -> "500".equals(Emulator.field(room, "betAmount")));
        assertEquals(500, guest.await(304).getLong(301));
        choose(-19);
        choose(302);
        emulator.type("khoa1");
        emulator.press(Emulator.LEFT_SOFT);
        Emulator.await("password", () -> "khoa1".equals(table().password));
        choose(-19);
        choose(310);
        // Entry 310 opens a list of players, and choosing 310 again mutes khach1.
        choose(310);
        Emulator.awaitMessage("khach1 đã bị cấm chát");
        emulator.press(Emulator.FIRE);
        choose(-19);
        choose(402);
        Emulator.awaitMessage("Bạn có chắc chắn muốn đổi bên ?");
        emulator.press(Emulator.LEFT_SOFT);
        // The guest sees 402 with 2 | 1 << 8 = 258 under 302; the local board turns and the local
        // card moves to side 2.
        assertEquals(2 | 1 << 8, guest.await(402).getInt(302));
        Emulator.await("board turned", () -> (Boolean) Emulator.field(Emulator.field(room, "board"), "mirrored")
            && "Bắt đầu".equals(room.centerLabel));
        assertEquals(2, card(0).side);
    }

    @Test
    public void e_otherFunctionsFriendProfileTableInfoAndTopUp() throws Exception {
        // Emptying the friend list lets entry 35 add khach1 again.
        me().friends.removeAllElements();
        choose(-19);
        choose(35);
        choose(35);
        Emulator.awaitMessage("Bạn đã kết bạn với khach1");
        assertTrue(me().friends.contains("khach1"));
        emulator.press(Emulator.FIRE);
        choose(-19);
        choose(15);
        choose(15);
        ProfileScreen profile = (ProfileScreen) Emulator.awaitScreen(ProfileScreen.class);
        assertEquals("khach1", ((TitledList) profile.attached).getItem(0).label);
        emulator.press(Emulator.RIGHT_SOFT);
        choose(-19);
        choose(-117);
        // The table info reflects the bet of 500 set in d.
        Emulator.awaitMessage("Bạn đang chơi game Caro tại khu vực 1 phòng 1 bàn 4 cược 500 gold");
        emulator.press(Emulator.FIRE);
        choose(-19);
        choose(50);
        Emulator.awaitScreen(ProfileScreen.class);
        emulator.press(Emulator.RIGHT_SOFT);
        // Returning through the profile screens must leave the room on top.
        room();
    }

    @Test
    public void f_standingUpWhilePlayingForfeitsAndLeavesTheGuestMenu() throws Exception {
        guest.send(new TlvSet(400));
        // Mode 1 on card 1 means the guest is ready, so FIRE can start the round.
        Emulator.await("khach1 ready", () -> card(1).mode == 1);
        emulator.press(Emulator.FIRE);
        Emulator.await("playing", () -> (Boolean) Emulator.field(room, "playing"));
        // Standing up while playing asks for confirmation, forfeits the round and leaves this
        // account as a watcher with an empty slot 0.
        choose(258);
        Emulator.awaitMessage("Bạn sẽ bị xử bỏ cuộc. Bạn có chắc chắn không ?");
        emulator.press(Emulator.LEFT_SOFT);
        Emulator.awaitScreen(ResultScreen.class);
        emulator.press(Emulator.FIRE);
        Emulator.await("watching", () -> card(0) == null && table().watchers.contains(me()));
        assertEquals(1, me().records[0][1]);
        emulator.press(Emulator.LEFT_SOFT);
        // A watcher's menu has entry 250 to sit down and none of the playing entries.
        assertEquals("250 -1003 -19 -116 256", tags());
        emulator.press(Emulator.RIGHT_SOFT);
        emulator.type("a");
        emulator.press(Emulator.FIRE);
        // A watcher can't send chat, so the typed line is refused.
        Emulator.awaitMessage("Bạn phải ngồi xuống mới chat được");
        emulator.press(Emulator.FIRE);
        emulator.press(Emulator.RIGHT_SOFT);
    }

    @Test
    public void g_hostOnlyEntriesAreMissingForAnotherSeat() throws Exception {
        // Sitting down opens a new room, and the server puts this account in seat 0.
        choose(250);
        Emulator.await("seated", () -> Emulator.game().getRootScreen() != room);
        room = room();
        assertSame(table().seats[0], me());
        emulator.press(Emulator.LEFT_SOFT);
        // Seated but not host, the menu lacks the host's entries, such as the bet 304.
        assertEquals("-110 -112 -111 258 -118 -1003 -19 -116 256", tags());
        emulator.press(Emulator.RIGHT_SOFT);
        choose(-19);
        assertEquals("-117 35 15 50", tags());
        emulator.press(Emulator.RIGHT_SOFT);
        choose(-118);
        assertEquals("253 254", tags());
        emulator.press(Emulator.RIGHT_SOFT);
    }

    @Test
    public void h_resultsAreClearedOnceReadyAndLeavingWhilePlayingReturnsToTheTableGridThatAsksThePassword() throws Exception {
        emulator.press(Emulator.FIRE);
        // FIRE marks this seat ready, and the guest's 404 starts the round.
        Emulator.await("ready", () -> table().ready[0]);
        guest.send(new TlvSet(404));
        Emulator.await("playing", () -> (Boolean) Emulator.field(room, "playing"));
        // The guest's 505 ends the round in this side's favour.
        guest.send(new TlvSet(505));
        Emulator.awaitScreen(ResultScreen.class);
        emulator.press(Emulator.FIRE);
        room();
        assertEquals("Thắng", ((String[]) Emulator.field(room, "resultTexts"))[0]);
        // Getting ready again clears the results to two nulls.
        emulator.press(Emulator.FIRE);
        Emulator.await("ready for the next round", () -> table().ready[0]);
        assertArrayEquals(new String[2], (String[]) Emulator.field(room, "resultTexts"));
        guest.send(new TlvSet(602));
        Emulator.await("playing", () -> (Boolean) Emulator.field(room, "playing"));
        choose(256);
        Emulator.awaitMessage("Bạn sẽ bị xử bỏ cuộc. Bạn có chắc chắn không ?");
        emulator.press(Emulator.LEFT_SOFT);
        MenuScreen grid = (MenuScreen) Emulator.awaitRoot(MenuScreen.class);
        Emulator.await("table grid", () -> "Caro - Phòng 1".equals(Emulator.field(grid, "title")));
        assertEquals("player1", guest.await(256).getString(20));
        assertNull(table());
        Emulator.await("grid on top", () -> Emulator.game().getCurrentScreen() == grid);
        // FIRE picks the same table again, and since d set its password, the dialog asks for khoa1
        // before the room opens.
        emulator.press(Emulator.FIRE);
        ((VietTextField) Emulator.field(Emulator.awaitScreen(PanelScreen.class), "content")).setText("khoa1");
        emulator.press(Emulator.LEFT_SOFT);
        room = room();
    }

    @Test
    public void i_aKickedPlayerSeesWhyAndReturnsToTheTableGrid() throws Exception {
        TlvSet kick = new TlvSet(257);
        kick.putString(20, "player1");
        // The guest sends 257 naming player1; the program shows why and goes back to the table
        // grid as root.
        guest.send(kick);
        Emulator.awaitMessage("Bạn đã bị chủ bàn mời ra khỏi bàn");
        MenuScreen grid = (MenuScreen) Emulator.game().getRootScreen();
        assertEquals("Caro - Phòng 1", Emulator.field(grid, "title"));
        assertNull(table());
        emulator.screenshot("room-kicked");
    }

    @Test
    public void j_whenTheHostLeavesTheOtherPlayerStartsARoundOnceTheNewcomerIsReady() throws Exception {
        // The first FIRE dismisses the kick message and the second picks the table, which asks for
        // the password again.
        emulator.press(Emulator.FIRE);
        emulator.press(Emulator.FIRE);
        ((VietTextField) Emulator.field(Emulator.awaitScreen(PanelScreen.class), "content")).setText("khoa1");
        emulator.press(Emulator.LEFT_SOFT);
        room = room();
        Emulator.await("seated", () -> card(0) != null);
        guest.send(new TlvSet(256));
        Emulator.await("host", () -> table().host == me());
        TlvSet back = new TlvSet(250);
        back.putInt(203, CODE);
        back.putString(21, "khoa1");
        // The guest comes back with 250, giving the table code under 203 and the password under
        // 21.
        guest.send(back);
        Emulator.await("khach1 back", () -> card(1) != null && "Bắt đầu".equals(room.centerLabel));
        emulator.press(Emulator.FIRE);
        // Starting is refused with a bubble until the newcomer is ready, which the guest's 400
        // then signals.
        awaitBubble(room, "Có người chơi chưa sẵn sàng");
        guest.send(new TlvSet(400));
        Emulator.await("khach1 ready", () -> card(1) != null && card(1).mode == 1);
        emulator.press(Emulator.FIRE);
        Emulator.await("playing", () -> (Boolean) Emulator.field(room, "playing"));
    }
}
