/*
 * Checks viewing and editing hoa1's own profile in one session, plus the rules the form keeps.
 * start wraps server.services[1] so each tag 16 packet is added to edits before the original
 * service handles it. Tests then check which fields each confirmed edit sent, and that refused or
 * cancelled forms sent none. Order matters: b leaves the form open for c, and d reads what c
 * saved. logIn, press and row are also used by RankingTest.
 */
package unnamed;

import static org.junit.Assert.*;

import java.util.Vector;

import org.junit.BeforeClass;
import org.junit.FixMethodOrder;
import org.junit.Test;
import org.junit.runners.MethodSorters;

/**
 * Jobs 11 and 12: viewing your profile and editing it, one session in order; and the rules the
 * form rests on (the e-mail and id-card checks, the date picker's days).
 */
@FixMethodOrder(MethodSorters.NAME_ASCENDING)
public class ProfileTest extends JobSession {
    /** The 16 packets the stand-in received. */
    private static final Vector edits = new Vector();

    @BeforeClass
    public static void start() throws Exception {
        server = StandInServer.start();
        // The original service is kept so the wrapper passes every packet on and returns its
        // answer.
        final StandInService profiles = server.services[1];
        server.services[1] = new StandInService() {
            public boolean handle(StandInSession session, TlvSet packet) {
                if (packet.tag == 16)
                    edits.addElement(packet);
                return profiles.handle(session, packet);
            }

            // The wrapper's loggedIn does nothing and does not call the original's.
            public void loggedIn(StandInSession session) {
            }
        };
        StandInAccount account = new StandInAccount("hoa1", Md5Hasher.md5Hex("secret1"));
        // These numbers show up in test a as "Level: 3 (120/3000)" and "Tiền: 2500$ - Hạng 1".
        account.gold = 2500;
        account.level = 3;
        account.experience = 120;
        server.accounts.put("hoa1", account);
        emulator = logIn("hoa1");
    }

    /** Boots the program and logs in with password secret1, up to the home grid. */
    static Emulator logIn(String name) throws Exception {
        Emulator emulator = Emulator.boot();
        emulator.logIn(name, "secret1");
        MenuScreen home = (MenuScreen) Emulator.awaitRoot(MenuScreen.class);
        // awaitRoot returns once home is the root, but keys reach it only when it is also the
        // current screen.
        Emulator.await("home grid", () -> Emulator.game().getCurrentScreen() == home);
        return emulator;
    }

    static void press(Emulator emulator, int... keys) throws Exception {
        // Presses the keys one at a time, in the order given.
        for (int i = 0; i < keys.length; i++)
            emulator.press(keys[i]);
    }

    /** The text that row index of the screen's list shows after its label. */
    static String row(SoftKeyScreen screen, String list, int index) throws Exception {
        // Joins every text piece of the row; the label is a separate field and is not part of the
        // result.
        Object item = ((TitledList) Emulator.field(screen, list)).getItems().get(index);
        return String.join("", (String[]) Emulator.field(Emulator.field(item, "content"), "texts"));
    }

    private static ProfileScreen openOwnProfile() throws Exception {
        emulator.press(Emulator.FIRE);
        ProfileScreen profile = (ProfileScreen) Emulator.awaitScreen(ProfileScreen.class);
        // The left label reads "Menu" in view mode and "Xong" in the edit form, which openForm
        // waits for.
        Emulator.await("profile view", () -> "Menu".equals(profile.leftLabel));
        return profile;
    }

    private static TitledList openForm(ProfileScreen profile) throws Exception {
        // LEFT_SOFT opens the menu, DOWN moves to its second entry, FIRE opens the edit form.
        press(emulator, Emulator.LEFT_SOFT, Emulator.DOWN, Emulator.FIRE);
        Emulator.await("edit form", () -> "Xong".equals(profile.leftLabel));
        return (TitledList) Emulator.field(profile, "contentList");
    }

    private static void fill(TitledList form, int index, String text) {
        ((VietTextField) form.getItem(index)).setText(text);
    }

    @Test
    public void a_danhTinhThongTinShowsYourAccountAndFields() throws Exception {
        press(emulator, Emulator.RIGHT, Emulator.RIGHT, Emulator.FIRE);
        ProfileScreen profile = openOwnProfile();
        emulator.screenshot("profile");
        // Row 0 is the account block, so the field rows start at index 1.
        AccountInfo account = (AccountInfo) ((TitledList) Emulator.field(profile, "contentList")).getItem(0);
        assertEquals("hoa1", ((String[]) Emulator.field(Emulator.field(account, "content"), "texts"))[1]);
        assertEquals("Level: 3 (120/3000)", String.join("", (String[]) Emulator.field(Emulator.field(account, "levelBlock"), "texts")));
        assertEquals("Tiền: 2500$ - Hạng 1", String.join("", (String[]) Emulator.field(Emulator.field(account, "moneyBlock"), "texts")));
        String[] rows = {"Họ tên:", "Giới tính:", "Ngày sinh:", "Địa chỉ:", "Sđt:", "Email:", "CMThư:"};
        for (int i = 0; i < rows.length; i++) {
            assertEquals(rows[i], ((TitledList) Emulator.field(profile, "contentList")).getItem(i + 1).label);
            assertEquals("Chưa cập nhật", row(profile, "contentList", i + 1));
        }
    }

    @Test
    public void b_theFormRefusesABadEmailOrIdCard() throws Exception {
        ProfileScreen profile = (ProfileScreen) Emulator.game().getCurrentScreen();
        TitledList form = openForm(profile);
        String email = "Địa chỉ email không hợp lệ. email phải có dạng id@domain. vd: noreply@studio.example";
        String[][] cases = {{"abc.vn", "", email}, {"@mail.vn", "", email}, {"an@b.v", "", email}, {"an b@mail.vn", "", email},
            {"", "12 345", "Chứng minh thư không hợp lệ"}, {"", "1234", "Chứng minh thư không hợp lệ"},
            {"an_b.c@mail.vn", "B12345", "Gửi thông tin cập nhật?"}, {"", "", "Gửi thông tin cập nhật?"}};
        for (int i = 0; i < cases.length; i++) {
            fill(form, 5, cases[i][0]);
            fill(form, 6, cases[i][1]);
            emulator.press(Emulator.LEFT_SOFT);
            Emulator.awaitMessage(cases[i][2]);
            emulator.press(i < 6 ? Emulator.FIRE : Emulator.RIGHT_SOFT);
            Emulator.await("form", () -> Emulator.game().getCurrentScreen() == profile);
        }
        // Neither the refused nor the declined forms sent a tag 16 packet.
        assertTrue(edits.isEmpty());
    }

    @Test
    public void c_confirmedEditSendsTheChangedFieldsAndTheViewShowsThem() throws Exception {
        ProfileScreen profile = (ProfileScreen) Emulator.game().getCurrentScreen();
        TitledList form = (TitledList) Emulator.field(profile, "contentList");
        fill(form, 1, "Trần Thị Hoa");
        fill(form, 4, "0912345678");
        fill(form, 5, "hoa@mail.vn");
        fill(form, 6, "B12345");
        // gender Nữ from its list, February in the date picker, then "Xong" from the name field
        press(emulator, Emulator.DOWN, Emulator.DOWN, Emulator.FIRE, Emulator.DOWN, Emulator.DOWN, Emulator.FIRE);
        press(emulator, Emulator.DOWN, Emulator.RIGHT, Emulator.FIRE, Emulator.DOWN, Emulator.FIRE);
        press(emulator, Emulator.UP, Emulator.UP, Emulator.LEFT_SOFT);
        Emulator.awaitMessage("Gửi thông tin cập nhật?");
        // LEFT_SOFT accepts the confirmation; the view mode's "Menu" label marks the save as done.
        emulator.press(Emulator.LEFT_SOFT);
        Emulator.await("profile view", () -> "Menu".equals(profile.leftLabel));
        TlvSet sent = (TlvSet) edits.lastElement();
        // Six changed fields are sent: name 32, gender 35, birthday 36, phone 30, email 44, id
        // card 43. The untouched address is left out.
        assertEquals(6, sent.size());
        assertEquals("Trần Thị Hoa", sent.getString(32));
        assertEquals(2, sent.getInt(35));
        // The birthday is sent as yyyy-MM-dd but shown as dd/MM/yyyy: 1970-02-01 becomes
        // "01/02/1970".
        assertEquals("1970-02-01", sent.getString(36));
        assertEquals("0912345678", sent.getString(30));
        assertEquals("hoa@mail.vn", sent.getString(44));
        assertEquals("B12345", sent.getString(43));
        emulator.screenshot("profile-edited");
        String[] rows = {"Trần Thị Hoa", "Nữ", "01/02/1970", "Chưa cập nhật", "0912345678", "hoa@mail.vn", "B12345"};
        for (int i = 0; i < rows.length; i++)
            assertEquals(rows[i], row(profile, "contentList", i + 1));

        // Changing only the address sends a packet with just that one field, 37.
        openForm(profile);
        fill((TitledList) Emulator.field(profile, "contentList"), 7, "Hà Nội");
        emulator.press(Emulator.LEFT_SOFT);
        Emulator.awaitMessage("Gửi thông tin cập nhật?");
        emulator.press(Emulator.LEFT_SOFT);
        // edits is filled when the server handles the packet, so its size is waited for.
        Emulator.await("second edit", () -> edits.size() == 2);
        sent = (TlvSet) edits.lastElement();
        assertEquals(1, sent.size());
        assertEquals("Hà Nội", sent.getString(37));
    }

    @Test
    public void d_theViewShowsTheFieldsAfterLoggingInAgain() throws Exception {
        StandInAccount account = (StandInAccount) server.accounts.get("hoa1");
        StandInSession old = account.session;
        // Closing the server's session for hoa1 makes the emulator log in again, seen as a new
        // session on the account.
        old.close();
        Emulator.await("login again", () -> account.session != null && account.session != old);
        Emulator.await("the notice gone", () -> Emulator.game().getCurrentScreen() instanceof ProfileScreen);
        emulator.press(Emulator.RIGHT_SOFT);
        Emulator.awaitScreen(MenuScreen.class);
        ProfileScreen profile = openOwnProfile();
        // Rows 1, 4 and 7 hold name, address and id card, so these values came back from the
        // server after the new login.
        assertEquals("Trần Thị Hoa", row(profile, "contentList", 1));
        assertEquals("Hà Nội", row(profile, "contentList", 4));
        assertEquals("B12345", row(profile, "contentList", 7));
    }

    @Test
    public void e_leavingTheFormWithChangesAsksFirst() throws Exception {
        ProfileScreen profile = (ProfileScreen) Emulator.game().getCurrentScreen();
        openForm(profile);
        // An unchanged form is left without a question.
        emulator.press(Emulator.RIGHT_SOFT);
        Emulator.awaitScreen(MenuScreen.class);
        profile = openOwnProfile();
        // With field 0 changed, leaving asks first; LEFT_SOFT confirms leaving, and edits stays at
        // the 2 packets from test c.
        fill(openForm(profile), 0, "Vui");
        emulator.press(Emulator.RIGHT_SOFT);
        Emulator.awaitMessage("Bạn có chắc chắn muốn hủy?");
        emulator.press(Emulator.LEFT_SOFT);
        Emulator.awaitScreen(MenuScreen.class);
        assertEquals(2, edits.size());
    }

    @Test
    public void f_theDatePickerCountsTheDaysOfEachMonth() throws Exception {
        // Each month starts from day 31, so the selected day is that month's last. 2004 and 2000
        // are leap years, and 2100 is not (divisible by 100 but not by 400).
        String[][] months = {{"2001-01", "31"}, {"2001-04", "30"}, {"2001-07", "31"}, {"2001-08", "31"}, {"2001-09", "30"},
            {"2001-12", "31"}, {"2001-02", "28"}, {"2004-02", "29"}, {"2000-02", "29"}, {"2100-02", "28"}};
        for (int i = 0; i < months.length; i++) {
            DatePicker picker = new DatePicker("Ngày sinh", months[i][0] + "-31", new TlvSet(16));
            DropDownList days = (DropDownList) Emulator.field(picker, "dayPicker");
            // The day list's size is compared as a string, with the month as the failure message.
            assertEquals(months[i][0], months[i][1], ((ObjectList) Emulator.field(days, "items")).getSize() + "");
            assertEquals(months[i][1], days.getSelectedItem());
        }
        DatePicker picker = new DatePicker("Ngày sinh", "2001-01-31", new TlvSet(16));
        picker.handleKey(-5);
        picker.handleKey(-8);
        picker.handleKey(-6);
        // After the three key codes the month has moved to February and day 31 is lowered to its
        // 28.
        assertEquals("2001-02-28", picker.getLabel());
        assertNull(new DatePicker("Ngày sinh", "2100-01-01", new TlvSet(16)).getLabel());
    }

    @Test
    public void g_chCongInTheProfileMenuShowsYourAchievements() throws Exception {
        press(emulator, Emulator.RIGHT, Emulator.RIGHT, Emulator.FIRE);
        ProfileScreen results = (ProfileScreen) Emulator.awaitScreen(ProfileScreen.class);
        // The title bar names the account, and the list holds 5 panels.
        assertEquals("hoa1", ((TextPanel) Emulator.field(results, "titleBar")).getLabel());
        assertEquals(5, ((TitledList) Emulator.field(results, "contentList")).getItems().getSize());
    }
}
