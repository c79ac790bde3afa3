/*
 * Creates ten accounts vip0 to vip9 with rising gold and different records for the first game, and
 * logs in as vip0. Then walks in order through the money ranking with its pages, a game ranking,
 * and one entry's profile and achievements. names() reads the labels of the root screen's list
 * once its title matches and it is current.
 */
package unnamed;

import static org.junit.Assert.*;

import org.junit.BeforeClass;
import org.junit.FixMethodOrder;
import org.junit.Test;
import org.junit.runners.MethodSorters;

/**
 * Jobs 19 and 11: the rankings (Chiến công) with paging, and from an entry that player's profile
 * and achievements, one session in order.
 */
@FixMethodOrder(MethodSorters.NAME_ASCENDING)
public class RankingTest extends JobSession {

    @BeforeClass
    public static void start() throws Exception {
        server = StandInServer.start();
        for (int i = 0; i < 10; i++) {
            StandInAccount account = new StandInAccount("vip" + i, Md5Hasher.md5Hex("secret1"));
            // Gold is 1000 × (i + 1), so vip9 has 10000 and the money order runs vip9 down to
            // vip0, 8 to a page.
            account.gold = 1000 * (i + 1);
            // The first value gives the Caro order: i * 3 % 10 * 2 is 18 for vip3, 16 for vip6, 14
            // for vip9, 12 for vip2, down to 0 for vip0.
            account.records[0] = new int[] {i * 3 % 10 * 2, i, i % 3, 1};
            server.accounts.put("vip" + i, account);
        }
        emulator = ProfileTest.logIn("vip0");
    }

    /** Waits for a ranking list with the given title, and returns its names. */
    private static String names(String title) throws Exception {
        MenuScreen list = (MenuScreen) Emulator.game().getRootScreen();
        // Both title and current screen must match, since the list's screen stays root while a
        // menu or message is over it.
        Emulator.await(title, () -> title.equals(Emulator.field(list, "title")) && Emulator.game().getCurrentScreen() == list);
        ObjectList items = ((TitledList) Emulator.field(list, "menuView")).getItems();
        String names = "";
        for (int i = 0; i < items.getSize(); i++)
            names += ((MenuItem) items.get(i)).getLabel() + " ";
        // Labels are joined with a space after each, and trim drops the last one.
        return names.trim();
    }

    @Test
    public void a_topDaiGiaListsThePlayersByMoneyInPages() throws Exception {
        // home "Ch.công", then "Top đại gia"
        ProfileTest.press(emulator, Emulator.RIGHT, Emulator.RIGHT, Emulator.RIGHT, Emulator.RIGHT, Emulator.RIGHT);
        ProfileTest.press(emulator, Emulator.FIRE, Emulator.FIRE);
        assertEquals("vip9 vip8 vip7 vip6 vip5 vip4 vip3 vip2", names("Top đại gia"));
        MenuScreen list = (MenuScreen) Emulator.game().getRootScreen();
        emulator.screenshot("ranking");
        assertEquals("vip9 (10000$ Lv1)", ProfileTest.row(list, "menuView", 0));
        // 10 players fill page 1 with 8; page 2 holds vip1 and vip0.
        assertEquals("1/2>", list.centerLabel);
        emulator.press(Emulator.RIGHT);
        Emulator.await("page 2", () -> "<2/2".equals(list.centerLabel));
        assertEquals("vip1 vip0", names("Top đại gia"));
    }

    @Test
    public void b_caoThuListsThePlayersByTheirWinsAtThatGame() throws Exception {
        emulator.press(Emulator.RIGHT_SOFT);
        Emulator.await("ranking menu", () -> "Chiến công".equals(Emulator.field(Emulator.game().getRootScreen(), "title")));
        ProfileTest.press(emulator, Emulator.DOWN, Emulator.FIRE);
        assertEquals("vip3 vip6 vip9 vip2 vip5 vip8 vip1 vip4", names("Cao thủ: Caro"));
        // vip9, third in the Caro order with 14, sits at row 2.
        assertEquals("vip9 (10000$ Lv2)", ProfileTest.row(Emulator.game().getRootScreen(), "menuView", 2));
    }

    @Test
    public void c_xemThongTinOnAnEntryOpensThatPlayersProfile() throws Exception {
        // the third entry, then Menu → "Xem thông tin"
        ProfileTest.press(emulator, Emulator.DOWN, Emulator.DOWN, Emulator.LEFT_SOFT, Emulator.DOWN, Emulator.DOWN);
        emulator.press(Emulator.FIRE);
        ProfileScreen profile = (ProfileScreen) Emulator.awaitScreen(ProfileScreen.class);
        Emulator.await("profile view", () -> Emulator.field(profile, "contentList") != null);
        TitledList rows = (TitledList) Emulator.field(profile, "contentList");
        assertEquals("vip9", ((String[]) Emulator.field(Emulator.field(rows.getItem(0), "content"), "texts"))[1]);
        assertEquals(5, rows.getItems().getSize());
    }

    @Test
    public void d_chienCongOnAnEntryShowsOnePanelPerGame() throws Exception {
        emulator.press(Emulator.RIGHT_SOFT);
        Emulator.awaitScreen(MenuScreen.class);
        // Menu → "Chiến công", below "Xem thông tin"
        ProfileTest.press(emulator, Emulator.LEFT_SOFT, Emulator.DOWN, Emulator.FIRE);
        ProfileScreen results = (ProfileScreen) Emulator.awaitScreen(ProfileScreen.class);
        Emulator.await("results", () -> Emulator.field(results, "contentList") != null);
        emulator.screenshot("achievements");
        ObjectList panels = ((TitledList) Emulator.field(results, "contentList")).getItems();
        // One panel per game, the first being Caro.
        assertEquals(5, panels.getSize());
        ResultPanel caro = (ResultPanel) panels.get(0);
        assertEquals("Caro", caro.label);
        String shown = "";
        MenuItem[] lines = (MenuItem[]) Emulator.field(caro, "rows");
        for (int i = 0; i < lines.length; i++)
            shown += String.join("", (String[]) Emulator.field(Emulator.field(lines[i], "content"), "texts")) + "|";
        // vip9's Caro record {14, 9, 0, 1} shows up as the rows after the first: 14, 9, 0, 1.
        assertEquals(": 2 (4/10)|: 14|: 9|: 0|: 1|", shown);
    }
}
