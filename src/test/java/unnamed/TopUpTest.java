/*
 * Walks one logged-in session through the top-up list, the scratch-card form, the SMS entry and
 * the "Tặng game" invitation. The tests run in name order because each starts on the screen the
 * previous one left, and none opens a fresh session. Sent texts are checked through
 * SmsStandIn.SENT, which keeps each one as "number|text".
 */
package unnamed;

import static org.junit.Assert.*;

import org.junit.BeforeClass;
import org.junit.FixMethodOrder;
import org.junit.Test;
import org.junit.runners.MethodSorters;

/**
 * Jobs 18 and 22: top-up by scratch card and by SMS, and "Tặng game", one session in order.
 */
@FixMethodOrder(MethodSorters.NAME_ASCENDING)
public class TopUpTest extends JobSession {

    @BeforeClass
    public static void start() throws Exception {
        startAs("payer1", "secret1");
    }

    /** Sends the form on top empty, closes the refusal, then fills the given fields and sends it. */
    private static void sendEmptyThenFilled(String refusal, int[] items, String... texts) throws Exception {
        // The first LEFT_SOFT sends the form untouched, so the refusal must show; FIRE closes it
        // before the fields are filled. Items are list indices paired with texts by position, so
        // both must be the same length.
        FormScreen form = (FormScreen) Emulator.awaitScreen(FormScreen.class);
        emulator.press(Emulator.LEFT_SOFT);
        Emulator.awaitMessage(refusal);
        emulator.press(Emulator.FIRE);
        for (int i = 0; i < items.length; i++)
            ((VietTextField) ((TitledList) Emulator.field(form, "form")).getItem(items[i])).setText(texts[i]);
        emulator.press(Emulator.LEFT_SOFT);
    }

    @Test
    public void a_topUpListsAnSmsAndACardEntry() throws Exception {
        // Starts on the home screen left by the login in start().
        emulator.press(Emulator.RIGHT); // Chợ quê
        emulator.press(Emulator.FIRE);
        emulator.press(Emulator.FIRE); // Nạp tiền
        ProfileScreen list = (ProfileScreen) Emulator.awaitScreen(ProfileScreen.class);
        emulator.screenshot("topup");
        ObjectList entries = ((TitledList) Emulator.field(list, "contentList")).getItems();
        // Entry 0 is the SMS entry and entry 1 the card entry; tests b and c rely on this order
        // when moving DOWN and UP.
        assertEquals(51, ((MenuItem) entries.get(0)).action.tag);
        assertEquals(52, ((MenuItem) entries.get(1)).action.tag);
        assertEquals("Chọn", list.leftLabel);
    }

    @Test
    public void b_cardFormRefusesEmptyFieldsThenComesBackUnpaid() throws Exception {
        // The focus is still on the first entry from test a, so DOWN selects the card entry.
        emulator.press(Emulator.DOWN);
        emulator.press(Emulator.FIRE);
        sendEmptyThenFilled("Bạn cần điền đủ thông tin", new int[] {0, 1}, "12345", "67890");
        Emulator.awaitMessage("Bạn có chắc chắn không?");
        emulator.press(Emulator.LEFT_SOFT);
        // The server refuses the card as unpaid; closing the message must land back on the top-up
        // list.
        Emulator.awaitMessage("Nạp thẻ không thành công: thẻ 12345 chưa được thanh toán");
        emulator.screenshot("card-unpaid");
        emulator.press(Emulator.FIRE);
        assertTrue(Emulator.game().getCurrentScreen() instanceof ProfileScreen);
    }

    @Test
    public void c_smsEntrySendsItsTextToItsNumber() throws Exception {
        // Moves back from the card entry left selected by test b to the SMS entry.
        emulator.press(Emulator.UP);
        emulator.press(Emulator.FIRE);
        Emulator.awaitMessage("Bạn có chắc chắn muốn gửi tin đến số 8785");
        emulator.press(Emulator.LEFT_SOFT);
        Emulator.awaitMessage("Gửi tin nhắn thành công tới 8785");
        // The text carries the login name, so it changes if start() logs in as someone else.
        assertEquals("8785|NAP payer1", SmsStandIn.SENT.lastElement());
        emulator.press(Emulator.FIRE);
        // Two backs return to the home screen, where test d begins.
        emulator.press(Emulator.RIGHT_SOFT); // Chợ quê
        emulator.press(Emulator.RIGHT_SOFT); // home
    }

    @Test
    public void d_tangGameAsksForTheNumberThenSendsTheInvitation() throws Exception {
        emulator.press(Emulator.RIGHT); // Danh tính
        emulator.press(Emulator.FIRE);
        emulator.press(Emulator.RIGHT);
        emulator.press(Emulator.RIGHT);
        emulator.press(Emulator.RIGHT); // Tặng game
        emulator.press(Emulator.FIRE);
        // Items 1 and 3 of this form are the phone number and the message.
        sendEmptyThenFilled("Nhập số điện thoại muốn mời", new int[] {1, 3}, "0912345678", "Vào chơi cờ với mình nhé");
        Emulator.awaitMessage("Gửi tin nhắn thành công tới 0912345678");
        emulator.screenshot("invite-sent");
        assertEquals("0912345678|Vào chơi cờ với mình nhé", SmsStandIn.SENT.lastElement());
    }
}
