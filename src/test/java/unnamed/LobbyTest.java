package unnamed;

import static org.junit.Assert.*;


import org.junit.BeforeClass;
import org.junit.FixMethodOrder;
import org.junit.Test;
import org.junit.runners.MethodSorters;

/**
 * The lobby jobs in one session: the login greeting and its notification, browsing games, areas,
 * rooms and tables, changing the password, logging out, the daily bonus, the server's events, call
 * help, a second login of the same name, and exit.
 */
@FixMethodOrder(MethodSorters.NAME_ASCENDING)
public class LobbyTest extends JobSession {

    @BeforeClass
    public static void start() throws Exception {
        startAs("lobby1", "first1");
    }

    /**
     * The server's record for this player, read to check gold, the stored password hash and the
     * open session.
     */
    private static StandInAccount account() {
        return (StandInAccount) server.accounts.get("lobby1");
    }

    /** Waits until the home grid is on top, and returns it. */
    private static MenuScreen home() throws Exception {
        final MenuScreen home = (MenuScreen) Emulator.awaitRoot(MenuScreen.class);
        // Requires both that the grid is the current screen and that its mode field is 0.
        Emulator.await("home on top", () -> Emulator.game().getCurrentScreen() == home && (Byte) Emulator.field(home, "mode") == 0);
        return home;
    }

    /** Presses the key and waits until the home grid shows the given title (a reply has come). */
    private void pressForTitle(int key, MenuScreen home, String title) throws Exception {
        emulator.press(key);
        // The title changes only when the reply has come, and the grid must be on top again.
        Emulator.await(title, () -> title.equals(Emulator.field(home, "title")) && Emulator.game().getCurrentScreen() == home);
    }

    /** Opens the left-key menu and picks the entry the given keys move to. */
    private void pick(int... keys) throws Exception {
        // With no keys, this picks the entry selected when the menu opens.
        emulator.press(Emulator.LEFT_SOFT);
        for (int i = 0; i < keys.length; i++)
            emulator.press(keys[i]);
        emulator.press(Emulator.FIRE);
    }

    @Test
    public void a_aLoginIsGreetedAndItsNotificationListedAndOpened() throws Exception {
        GameClient game = Emulator.game();
        home();
        // String.valueOf turns a null marquee into "null", so the wait keeps polling instead of
        // throwing.
        Emulator.await("marquee", () -> String.valueOf(Emulator.field(game, "scrollText")).startsWith("Chào mừng lobby1"));
        pick();
        NotificationScreen notices = (NotificationScreen) Emulator.awaitScreen(NotificationScreen.class);
        TitledList list = (TitledList) Emulator.field(notices, "menu");
        assertEquals(1, list.getItems().getSize());
        assertEquals("Chào mừng tân thủ", list.getItem(0).action.getString(551));
        // The formatted date of the notification is expected to contain a colon.
        assertTrue(((String) Emulator.field(list.getItem(0), "formattedDate")).indexOf(':') > 0);
        emulator.screenshot("lobby-notifications");
        emulator.press(Emulator.FIRE);
        home();
        // The same list object is checked after opening its entry, so the screen has to empty it,
        // not replace it.
        assertTrue(list.getItems().isEmpty());
        ObjectQueue toasts = (ObjectQueue) Emulator.field(game, "bubbleQueue");
        assertTrue(((SpeechBubble) toasts.get(toasts.size() - 1)).getText().startsWith("Chào mừng tân thủ lobby1"));
    }

    @Test
    public void b_browsesGamesAreasRoomsAndTables() throws Exception {
        MenuScreen home = home();
        // The first FIRE sets mode 1 on the grid; the second opens a popup listing the areas.
        emulator.press(Emulator.FIRE);
        Emulator.await("game types", () -> (Byte) Emulator.field(home, "mode") == 1);
        emulator.press(Emulator.FIRE);
        Emulator.await("areas", () -> Emulator.game().getCurrentScreen() instanceof PanelScreen
                && Emulator.field(Emulator.game().getCurrentScreen(), "content") instanceof TitledList);
        TitledList areas = (TitledList) Emulator.field(Emulator.game().getCurrentScreen(), "content");
        assertEquals(StandInLobby.AREAS, areas.getItems().getSize());
        assertEquals(1, areas.getItem(1).index);
        emulator.press(Emulator.DOWN);
        pressForTitle(Emulator.FIRE, home, "Caro - Khu 2");
        // The room menu holds three rows beyond the rooms.
        assertEquals(3 + StandInLobby.ROOMS, ((TitledList) Emulator.field(home, "menuView")).getItems().getSize());
        // RIGHT changes the game type while the area stays the same.
        pressForTitle(Emulator.RIGHT, home, "Cờ Tướng - Khu 2");
        pressForTitle(Emulator.FIRE, home, "Cờ Tướng - Phòng 1");
        ListView grid = (ListView) Emulator.field(home, "menuView");
        // The expected count comes from the server's own records for the same request: for
        // example, 121 bytes give (121 - 1) / 12 = 10 tables.
        int tables = (server.tables.tableRecords(1, 21, 0).length - 1) / 12;
        assertEquals(tables, grid.getItems().getSize());
        emulator.screenshot("lobby-tables");
        // The grid wraps: LEFT from the first table goes to the last, and RIGHT from the last goes
        // back to the first.
        emulator.press(Emulator.LEFT);
        assertEquals(tables - 1, grid.getSelectedIndex());
        emulator.press(Emulator.RIGHT);
        assertEquals(0, grid.getSelectedIndex());
        pick();
        // A refresh is seen as a new menuView object replacing the old grid.
        Emulator.await("refreshed", () -> Emulator.field(home, "menuView") != grid && Emulator.game().getCurrentScreen() == home);
        pressForTitle(Emulator.RIGHT_SOFT, home, "Cờ Tướng - Khu 2");
        pressForTitle(Emulator.FIRE, home, "Cờ Tướng - Phòng 1");
        pick(Emulator.UP);
        home();
    }

    @Test
    public void c_changesThePasswordOnceTheFormsChecksPass() throws Exception {
        home();
        pick(Emulator.DOWN, Emulator.DOWN);
        FormScreen form = (FormScreen) Emulator.awaitScreen(FormScreen.class);
        // Each row fills the three form fields in order and is paired with the answer at the same
        // index in answers. The rows are: all empty, repeat not matching, new password of three
        // characters, wrong current password, then a valid change.
        String[][] tries = {{"", "", ""}, {"first1", "second2", "second3"}, {"first1", "abc", "abc"},
            {"wrong1", "second2", "second2"}, {"first1", "second2", "second2"}};
        String[] answers = {"Bạn cần điền đủ thông tin", "Mật khẩu nhập lại không khớp",
            "Mật khẩu phải có độ dài phải từ 5 đến 32 ký tự, chỉ được sử dụng ký tự a-z, A-Z, 0-9, và dấu gạch dưới, CÓ phân biệt chữ hoa chữ thường",
            "Mật khẩu hiện tại không đúng", "Đổi mật khẩu thành công"};
        for (int i = 0; i < tries.length; i++) {
            for (int field = 0; field < 3; field++)
                ((VietTextField) ((TitledList) Emulator.field(form, "form")).getItem(field)).setText(tries[i][field]);
            emulator.press(Emulator.LEFT_SOFT);
            Emulator.awaitMessage(answers[i]);
            // FIRE dismisses each message before the next try fills the form.
            emulator.press(Emulator.FIRE);
        }
        home();
        // The server keeps the MD5 hex of the new password, and the client stores the plain text
        // for its next login.
        assertEquals(Md5Hasher.md5Hex("second2"), account().password);
        assertEquals("second2", LoginScreen.savedPassword);
    }

    @Test
    public void d_logsOutExpiringTheSheetAndGameRecords() throws Exception {
        home();
        assertFalse(GameStore.isExpired(StandInArt.SHEET));
        // The right soft key asks for confirmation; the left soft key then confirms the logout.
        emulator.press(Emulator.RIGHT_SOFT);
        Emulator.awaitMessage("Bạn có chắc chắn muốn đăng xuất không ?");
        emulator.press(Emulator.LEFT_SOFT);
        Emulator.awaitRoot(LoginScreen.class);
        int[] records = {StandInArt.SHEET, StandInArt.CARO, StandInArt.XIANGQI, StandInArt.GO};
        for (int i = 0; i < records.length; i++)
            assertTrue(GameStore.isExpired(records[i]));
        // After a second the root must still be the login screen, so nothing has put the old
        // session back.
        Thread.sleep(1000);
        assertTrue(Emulator.game().getRootScreen() instanceof LoginScreen);
        assertNull(account().session);
        // The old password no longer works after c changed it.
        emulator.logIn("lobby1", "first1");
        Emulator.awaitMessage("Sai tên đăng nhập hoặc mật khẩu");
        emulator.press(Emulator.FIRE);
    }

    @Test
    public void e_theFirstLoginOfALaterDayShowsTheDailyBonus() throws Exception {
        ((int[]) server.lobby.logins.get("lobby1"))[0]--;
        long gold = account().gold;
        emulator.logIn("lobby1", "second2");
        SoftKeyScreen bonus = Emulator.awaitScreen(ResultScreen.class);
        assertEquals("Quà đăng nhập hằng ngày. Đăng nhập 2 ngày liên tục tặng 2000 gold, (max 7000 gold). Tổng: 2500 gold",
                ((SpeechBubble) Emulator.field(bonus, "messageLabel")).getText());
        // The gold on the server grows by the total shown in the text.
        assertEquals(gold + 2500, account().gold);
        emulator.screenshot("lobby-daily-bonus");
        emulator.press(Emulator.FIRE);
        home();
    }

    @Test
    public void f_showsTheServersBubbleMessageAndDialog() throws Exception {
        // Kinds 1, 2 and 4 are each pushed on the open session; each must show its text and be
        // dismissed before the next is sent.
        int[] kinds = {1, 2, 4};
        for (int i = 0; i < kinds.length; i++) {
            TlvSet event = StandInLobby.event(kinds[i], "Sự kiện " + kinds[i]);
            event.putString(551, "Chi tiết");
            event.putInt(95, account().avatar);
            event.putInt(96, StandInArt.VERSION);
            account().session.push(event);
            Emulator.awaitMessage("Sự kiện " + kinds[i]);
            // Only kind 1 is expected to load an image into its content.
            if (kinds[i] == 1)
                Emulator.await("icon", () -> Emulator.field(Emulator.field(Emulator.game().getCurrentScreen(), "content"), "image") != null);
            emulator.press(Emulator.FIRE);
            home();
        }
    }

    @Test
    public void g_callsHelp() throws Exception {
        home();
        pick(Emulator.DOWN);
        // The help entry ends in a platform request that the emulator records.
        Emulator.await("tel:", () -> emulator.platformRequests.contains("tel:1900561"));
    }

    @Test
    public void h_aSecondLoginOfTheNameLogsThisOneOut() throws Exception {
        home();
        // A second connection logs in with the same name, and the server is expected to log out
        // the game's session.
        new Player("lobby1", "second2");
        Emulator.awaitRoot(LoginScreen.class);
        Emulator.awaitMessage("Tài khoản của bạn vừa đăng nhập ở nơi khác");
        Thread.sleep(1000);
        assertTrue(Emulator.game().getRootScreen() instanceof LoginScreen);
        emulator.press(Emulator.FIRE);
        // Unlike the logout in d, being logged out this way leaves the sheet record unexpired.
        assertFalse(GameStore.isExpired(StandInArt.SHEET));
        // Logging back in logs out the other connection, and the game reports it.
        emulator.logIn("lobby1", "second2");
        Emulator.awaitMessage("Tài khoản của bạn đang mở ở máy khác đã bị đăng xuất.");
        emulator.press(Emulator.FIRE);
        home();
    }

    @Test
    public void i_exitsFromTheMenuSavingTheStore() throws Exception {
        home();
        pick(Emulator.UP);
        Emulator.awaitMessage("Bạn có chắc chắn muốn thoát không ?");
        emulator.press(Emulator.LEFT_SOFT);
        // running turns false once the MIDlet is destroyed.
        Emulator.await("destroyed", () -> !Emulator.game().running);
        // Reloading reads what the exit saved: the sheet record is expired and the first font
        // record is not.
        GameStore.load();
        assertTrue(GameStore.isExpired(StandInArt.SHEET));
        assertFalse(GameStore.isExpired(StandInArt.FONTS[0]));
    }
}
