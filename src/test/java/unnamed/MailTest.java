/*
 * Checks the mail screens reached from the home grid in one session as reader1, with nine mails
 * sent beforehand by writer1 and writer2 over separate Player connections. Helpers read private
 * fields by name to wait for a list's title and row count, a detail screen's header, or a row's
 * text pieces. Each test goes on from where the previous one left the screens, so the a_ to g_
 * order matters. Paging needs the inbox open, reading needs its first page, and delete starts from
 * the refreshed list.
 */
package unnamed;

import static org.junit.Assert.*;


import javax.microedition.lcdui.Command;
import javax.microedition.lcdui.CommandListener;
import javax.microedition.lcdui.Display;
import javax.microedition.lcdui.TextBox;

import org.junit.BeforeClass;
import org.junit.FixMethodOrder;
import org.junit.Test;
import org.junit.runners.MethodSorters;
import org.microemu.MIDletBridge;

/**
 * Job 14: mail from the home grid's "Tin thư", one session in order: inbox and its pages, reading,
 * delete, compose, the sent folder, forward.
 */
@FixMethodOrder(MethodSorters.NAME_ASCENDING)
public class MailTest extends JobSession {
    /**
     * The home grid screen also shows each mail list, so list() and awaitList read its menuView
     * and title fields.
     */
    private static MenuScreen home;

    @BeforeClass
    public static void start() throws Exception {
        home = startAs("reader1", "secret1");
        // i % 2 + 1 alternates senders: odd i gives writer2 and even i gives writer1, so mail 9,
        // the newest, is from writer2 and mail 8 from writer1, which the inbox and reading tests
        // depend on.
        for (int i = 1; i <= 9; i++)
            mailFrom("writer" + (i % 2 + 1), "Thư số " + i, "Nội dung thư " + i);
    }

    /** Another player on a plain connection logs in and sends reader1 a mail. */
    private static void mailFrom(String sender, String subject, String body) throws Exception {
        // A tag 80 packet names the recipient under 20, the subject under 73 and the body under
        // 79; the sender is whichever Player connection sends it.
        TlvSet mail = new TlvSet(80);
        mail.putString(20, "reader1");
        mail.putString(73, subject);
        mail.putString(79, body);
        Player player = new Player(sender, "secret1");
        player.send(mail);
        // Waiting for the tag 80 reply before returning means each mail is answered before the
        // next is sent, so they arrive in the order of i.
        player.await(80);
    }

    private static SelectableList list() throws Exception {
        return (SelectableList) Emulator.field(home, "menuView");
    }

    /** Waits for the list the given title names, with its rows loaded. */
    private static SelectableList awaitList(String title, int rows) throws Exception {
        // Title, row count and current screen are checked together, so a same-titled list with
        // another row count, or another screen shown over home, does not end the wait.
        Emulator.await(title, () -> title.equals(Emulator.field(home, "title")) && list().getItems().getSize() == rows
                && Emulator.game().getCurrentScreen() == home);
        return list();
    }

    private static DetailScreen awaitMail(String from) throws Exception {
        // The header label keeps its "Từ:" or "Đến:" prefix, so one helper serves both inbox and
        // sent-folder mails.
        Emulator.await(from, () -> Emulator.game().getCurrentScreen() instanceof DetailScreen
                && from.equals(((MenuItem) Emulator.field(Emulator.game().getCurrentScreen(), "header")).label));
        return (DetailScreen) Emulator.game().getCurrentScreen();
    }

    /** A piece of the text a row shows: a mail row's sender (0) and date (1), a news row's title (0). */
    static String line(Object row, int piece) throws Exception {
        // Reads row.content.texts, a String array whose meaning per index depends on the kind of
        // row.
        return ((String[]) Emulator.field(Emulator.field(row, "content"), "texts"))[piece];
    }

    private static String text(DetailScreen screen, String part) throws Exception {
        return ((TextPanel) Emulator.field(screen, part)).getLabel();
    }

    @Test
    public void a_inboxListsTheNewestEightWithUnreadMarksDatesAndAvatars() throws Exception {
        // Index 3 of the home grid is the mail entry.
        list().setSelectedIndex(3);
        emulator.press(Emulator.FIRE);
        // Nine mails make two pages of 8; page 1 holds mails 9 down to 2, so row 0 is mail 9 from
        // writer2.
        SelectableList inbox = awaitList("Hộp thư đến", 8);
        emulator.screenshot("mail-inbox");
        UserItem first = (UserItem) inbox.getItem(0);
        assertEquals("writer2", line(first, 0));
        assertTrue(line(first, 1).matches(" \\d+:\\d+"));
        // Inbox rows carry action tag 82, the same tag test g sends to read a mail.
        assertEquals(82, first.action.tag);
        // An unread mail shows the highlight image; test c checks that it turns into the thumb
        // image once read.
        assertSame(ImageResources.highlightImage, Emulator.field(first, "photo"));
        // The avatar arrives after the list is shown, so it is waited for rather than asserted at
        // once.
        Emulator.await("avatar", () -> Emulator.field(first, "image") != null);
        // Page 1 of 2 shows only a right arrow, since only a next page exists.
        assertEquals("1/2>", home.centerLabel);
        assertEquals("Về home", home.rightLabel);
    }

    @Test
    public void b_leftAndRightPageByEightUpToTheTotal() throws Exception {
        // Page 2 holds 9 - 8 = 1 row and shows only a left arrow.
        emulator.press(Emulator.RIGHT);
        SelectableList last = awaitList("Hộp thư đến", 1);
        assertEquals("<2/2", home.centerLabel);
        // On the last page RIGHT changes nothing: the same screen and the same list object stay.
        emulator.press(Emulator.RIGHT);
        assertSame(home, Emulator.game().getCurrentScreen());
        assertSame(last, list());
        emulator.press(Emulator.LEFT);
        awaitList("Hộp thư đến", 8);
        assertEquals("1/2>", home.centerLabel);
    }

    @Test
    public void c_readingShowsTheMailMovesToThePreviousAndNextAndMarksItRead() throws Exception {
        // Row 1 of page 1 is mail 8, from writer1.
        emulator.press(Emulator.DOWN);
        emulator.press(Emulator.FIRE);
        DetailScreen mail = awaitMail("Từ: writer1");
        assertEquals("Thư số 8", text(mail, "body"));
        // The subject shows in the body panel and the mail's text in the footer panel.
        assertEquals("Nội dung thư 8", text(mail, "footer"));
        // choose(-4) brings up the newer mail 9 and choose(-5) returns to mail 8, as the asserts
        // after each show.
        choose(-4);
        awaitMail("Từ: writer2");
        emulator.screenshot("mail-read");
        assertEquals("Thư số 9", text(mail, "body"));
        choose(-5);
        awaitMail("Từ: writer1");
        assertEquals("Thư số 8", text(mail, "body"));
        // Back to the inbox, then choose(-1005) reloads it: rows 0 and 1 (mails 9 and 8, both
        // read) now show the thumb image, while unread row 2 keeps the highlight.
        emulator.press(Emulator.RIGHT_SOFT);
        choose(-1005);
        Emulator.await("refreshed", () -> Emulator.field(list().getItem(0), "photo") == ImageResources.thumbImage);
        assertSame(ImageResources.thumbImage, Emulator.field(list().getItem(1), "photo"));
        assertSame(ImageResources.highlightImage, Emulator.field(list().getItem(2), "photo"));
    }

    @Test
    public void d_deleteRemovesTheSelectedMailFromTheRefreshedList() throws Exception {
        emulator.press(Emulator.DOWN);
        // The label is kept before deleting so both the list left after the delete and the
        // reloaded list can be checked for it.
        String deleted = list().getSelectedItem().label;
        choose(83);
        Emulator.awaitMessage("Xóa mail thành công");
        emulator.press(Emulator.FIRE);
        // Right after the delete the page holds 7 rows; after the reload 9 - 1 = 8 mails fill one
        // page, hence "1/1".
        for (int i = 0; i < 7; i++)
            assertNotEquals(deleted, list().getItem(i).label);
        choose(-1005);
        Emulator.await("refreshed", () -> "1/1".equals(home.centerLabel));
        for (int i = 0; i < 8; i++)
            assertNotEquals(deleted, list().getItem(i).label);
    }

    @Test
    public void e_composeRefusesEmptyFieldsAndBadNamesThenSends() throws Exception {
        choose(80);
        FormScreen form = (FormScreen) Emulator.awaitScreen(FormScreen.class);
        // An empty form is refused before the name is checked.
        emulator.press(Emulator.FIRE);
        Emulator.awaitMessage("Bạn cần điền đủ thông tin");
        emulator.press(Emulator.FIRE);
        TitledList fields = (TitledList) Emulator.field(form, "form");
        ((VietTextField) fields.getItem(0)).setText("ab");
        ((VietTextField) fields.getItem(1)).setText(" ");
        emulator.press(Emulator.DOWN);
        emulator.press(Emulator.DOWN);
        // FIRE on the body field opens a TextBox; firing its editor's okCommand through the
        // listener copies the text back into form field 2, as the assert after it shows.
        emulator.press(Emulator.FIRE);
        Emulator.await("text box", () -> Display.getDisplay(MIDletBridge.getCurrentMIDlet()).getCurrent() instanceof TextBox);
        TextBox box = (TextBox) Display.getDisplay(MIDletBridge.getCurrentMIDlet()).getCurrent();
        box.setString("Hen gap ban o ban co tuong toi nay.");
        CommandListener editor = (CommandListener) Emulator.field(box, "listener");
        editor.commandAction((Command) Emulator.field(editor, "okCommand"), box);
        assertEquals("Hen gap ban o ban co tuong toi nay.", fields.getItem(2).getLabel());
        emulator.screenshot("mail-compose");
        emulator.press(Emulator.FIRE);
        Emulator.awaitMessage("Tài khoản phải có độ dài phải từ 5 đến 32 ký tự, chỉ được sử dụng ký tự a-z, A-Z, 0-9, và dấu gạch dưới, KHÔNG phân biệt chữ hoa chữ thường");
        emulator.press(Emulator.FIRE);
        ((VietTextField) fields.getItem(0)).setText("nobody1");
        emulator.press(Emulator.FIRE);
        Emulator.awaitMessage("Tài khoản nobody1 không tồn tại");
        emulator.press(Emulator.FIRE);
        ((VietTextField) fields.getItem(0)).setText("Reader1");
        emulator.press(Emulator.FIRE);
        Emulator.awaitMessage("Gửi mail thành công tới reader1");
        emulator.press(Emulator.FIRE);
        choose(-1005);
        Emulator.await("the recipient's inbox", () -> "reader1".equals(line(list().getItem(0), 0)));
        emulator.press(Emulator.FIRE);
        DetailScreen mail = awaitMail("Từ: reader1");
        // The subject that was a single space is shown as "[No title]".
        assertEquals("[No title]", text(mail, "body"));
        assertEquals("Hen gap ban o ban co tuong toi nay.", text(mail, "footer"));
        emulator.press(Emulator.RIGHT_SOFT);
    }

    @Test
    public void f_sentFolderListsAndReadsWhatWasSent() throws Exception {
        choose(84);
        SelectableList sent = awaitList("Thư đã gửi", 1);
        // Sent-folder rows carry tag 85, not the inbox's 82.
        assertEquals(85, sent.getItem(0).action.tag);
        emulator.press(Emulator.FIRE);
        DetailScreen mail = awaitMail("Đến: reader1");
        assertEquals("Hen gap ban o ban co tuong toi nay.", text(mail, "footer"));
        emulator.press(Emulator.RIGHT_SOFT);
        // choose(81) returns to the inbox; RIGHT_SOFT from there restores the home grid,
        // recognised by its right label.
        choose(81);
        awaitList("Hộp thư đến", 8);
        emulator.press(Emulator.RIGHT_SOFT);
        Emulator.await("home grid", () -> home.rightLabel.equals("Đăng xuất"));
    }

    @Test
    public void g_forwardSendsTheReadMailsSubjectAndBodyToTheNameFilledIn() throws Exception {
        // The new mail from writer1 becomes the newest, so the first inbox row opened is this one.
        mailFrom("writer1", "Hello", "See you at eight");
        list().setSelectedIndex(3);
        emulator.press(Emulator.FIRE);
        awaitList("Hộp thư đến", 8);
        emulator.press(Emulator.FIRE);
        awaitMail("Từ: writer1");
        choose(-124);
        TitledList fields = (TitledList) Emulator.field(Emulator.awaitScreen(FormScreen.class), "form");
        // The forward form starts with an empty recipient; the subject and body are checked from
        // writer2's side below.
        assertEquals("", fields.getItem(0).getLabel());
        ((VietTextField) fields.getItem(0)).setText("writer2");
        emulator.press(Emulator.FIRE);
        Emulator.awaitMessage("Gửi mail thành công tới writer2");
        Player writer2 = new Player("writer2", "secret1");
        // writer2 asks for its inbox with a tag 81 packet. Field 51 of the tag 82 packet it then
        // receives is sent back in a tag 82 request. The reply carries the forwarded subject under
        // 73 and body under 79.
        TlvSet inbox = new TlvSet(81);
        inbox.putInt(60, 0);
        inbox.putInt(61, 8);
        writer2.send(inbox);
        writer2.await(81);
        TlvSet read = new TlvSet(82);
        read.putString(51, writer2.await(82).getString(51));
        writer2.send(read);
        TlvSet mail = writer2.await(82);
        assertEquals("Hello", mail.getString(73));
        assertEquals("See you at eight", mail.getString(79));
    }
}
