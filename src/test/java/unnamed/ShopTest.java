package unnamed;

import static org.junit.Assert.*;

import java.util.Calendar;
import java.util.TimeZone;

import org.junit.BeforeClass;
import org.junit.FixMethodOrder;
import org.junit.Test;
import org.junit.runners.MethodSorters;

/**
 * Jobs 16 and 17: buying an avatar in the shop, then using and selling it from the assets, one
 * session in order.
 */
@FixMethodOrder(MethodSorters.NAME_ASCENDING)
public class ShopTest extends JobSession {
    /**
     * Shared by every test; the gold sums assume it starts at 100000 and that b leaves it at 97000
     * again.
     */
    private static StandInAccount account;

    @BeforeClass
    public static void start() throws Exception {
        startAs("buyer1", "secret1");
        account = (StandInAccount) server.accounts.get("buyer1");
    }

    @Test
    public void a_buyingAnAvatarTakesItsPriceAndShowsTheExpiryDate() throws Exception {
        emulator.press(Emulator.RIGHT); // Chợ quê
        emulator.press(Emulator.FIRE);
        emulator.press(Emulator.RIGHT);
        emulator.press(Emulator.RIGHT); // Avatar
        emulator.press(Emulator.FIRE);
        // Waits for the shop list titled Avatar to be on top before the next FIRE picks its first
        // entry.
        Emulator.await("shops", () -> "Avatar".equals(Emulator.field(Emulator.game().getCurrentScreen(), "title")));
        emulator.press(Emulator.FIRE); // Avatar nam
        AssetMenu shop = (AssetMenu) Emulator.awaitScreen(AssetMenu.class);
        assertEquals("Mua", shop.leftLabel);
        emulator.press(Emulator.LEFT_SOFT); // Chàng trai, 3000 for 30 days
        Emulator.awaitMessage("Bạn có chắc chắn muốn mua ");
        emulator.press(Emulator.LEFT_SOFT);
        // The expected expiry is today plus 30 days in the default time zone, shown as day/month;
        // Calendar.MONTH counts from 0, hence the + 1.
        Calendar expiry = Calendar.getInstance(TimeZone.getDefault());
        expiry.add(Calendar.DATE, 30);
        Emulator.awaitMessage("Mua thành công. bạn bị trừ 3000 gold Hạn sử dụng tới " + expiry.get(Calendar.DATE) + "/"
                + (expiry.get(Calendar.MONTH) + 1));
        emulator.screenshot("shop-bought");
        // 97000 is 100000 less the 3000 price, as the sale in c, back to 100000, confirms.
        assertEquals(97000, account.gold);
        emulator.press(Emulator.FIRE);
    }

    @Test
    public void b_cancelSendsNothingAndTooLittleGoldGetsTheServersMessage() throws Exception {
        AssetMenu shop = (AssetMenu) Emulator.awaitScreen(AssetMenu.class);
        emulator.press(Emulator.RIGHT); // Ông đồ, 5000
        emulator.press(Emulator.LEFT_SOFT);
        // Declining the confirmation sends nothing, so the same shop stays on top and the gold is
        // unchanged.
        emulator.press(Emulator.RIGHT_SOFT); // Không
        assertSame(shop, Emulator.game().getCurrentScreen());
        assertEquals(97000, account.gold);
        // 4000 is below the 5000 price, so the server refuses and the program shows the server's
        // message. Gold is then put back to 97000 so that c's sums still hold.
        account.gold = 4000;
        emulator.press(Emulator.LEFT_SOFT);
        emulator.press(Emulator.LEFT_SOFT);
        Emulator.awaitMessage("Bạn không đủ tiền để mua Ông đồ");
        assertEquals(4000, account.gold);
        account.gold = 97000;
        emulator.press(Emulator.FIRE);
    }

    @Test
    public void c_assetsUseTheAvatarThenSellItForItsGold() throws Exception {
        // Three right soft presses back out through the shops and the market to the home menu.
        emulator.press(Emulator.RIGHT_SOFT); // the shops
        emulator.press(Emulator.RIGHT_SOFT); // Chợ quê
        emulator.press(Emulator.RIGHT_SOFT); // home
        emulator.press(Emulator.RIGHT); // Danh tính
        emulator.press(Emulator.FIRE);
        emulator.press(Emulator.RIGHT); // Tài sản
        emulator.press(Emulator.FIRE);
        AssetMenu assets = (AssetMenu) Emulator.awaitScreen(AssetMenu.class);
        emulator.screenshot("assets");
        assertEquals("Dùng", assets.centerLabel);
        emulator.press(Emulator.FIRE);
        emulator.press(Emulator.LEFT_SOFT);
        // Using the avatar sets 2001 at the server and clears the center label, since an avatar in
        // use can't be used again.
        Emulator.await("avatar in use", () -> account.avatar == 2001 && assets.centerLabel == null);

        assertEquals("Bán", assets.leftLabel);
        emulator.press(Emulator.LEFT_SOFT);
        Emulator.awaitMessage("Bạn có chắc chắn muốn bán ");
        emulator.press(Emulator.LEFT_SOFT);
        Emulator.awaitMessage("Bán thành công. bạn nhận lại 3000 gold");
        // The sale returns the full 3000, the account falls back to avatar 1001, the assets list
        // keeps one entry and the money block shows the new gold.
        assertEquals(100000, account.gold);
        assertEquals(1001, account.avatar);
        assertEquals(1, ((ListView) Emulator.field(assets, "listView")).getItems().getSize());
        Object money = Emulator.field(Emulator.field(assets, "avatarView"), "moneyBlock");
        assertEquals("100000$ - ", ((String[]) Emulator.field(money, "texts"))[1]);
    }

    @Test
    public void d_expiryShowsTheTimeWithinTheDayWindowAndTheDateBeyond() {
        // Times are epoch seconds; now % 86400 removes the seconds since midnight, so midnight is
        // the start of the day counted in whole days.
        long now = System.currentTimeMillis() / 1000;
        long midnight = now - now % 86400;
        // 3900 seconds is 1 hour 5 minutes, shown as "1:5" with no zero padding, because it lies
        // within the day.
        assertEquals("1:5", FormatUtil.formatTimeOrDate(midnight + 3900));
        Calendar later = Calendar.getInstance();
        // Two days and one second later is beyond the day window, so the date is shown as
        // day/month in the default zone.
        later.setTimeInMillis((midnight + 2 * 86400 + 1) * 1000);
        assertEquals(later.get(Calendar.DATE) + "/" + (later.get(Calendar.MONTH) + 1),
            FormatUtil.formatTimeOrDate(midnight + 2 * 86400 + 1));
    }
}
