/*
 * Walks the news reached from the home grid's seventh entry in one session as reader2: the
 * categories, one category's items, an item's detail with moves between items, then back step by
 * step to the home grid. Every list is shown in home's menuView, so waits tell the lists apart by
 * the title of their first row, read with MailTest.line.
 */
package unnamed;

import static org.junit.Assert.*;

import org.junit.BeforeClass;
import org.junit.FixMethodOrder;
import org.junit.Test;
import org.junit.runners.MethodSorters;

/**
 * Job 15: the news of the home grid's "Loa làng": categories, an item list, the items, and back.
 */
@FixMethodOrder(MethodSorters.NAME_ASCENDING)
public class NewsTest extends JobSession {
    private static MenuScreen home;

    @BeforeClass
    public static void start() throws Exception {
        home = startAs("reader2", "secret2");
    }

    private static SelectableList list() throws Exception {
        return (SelectableList) Emulator.field(home, "menuView");
    }

    /** Waits for the list whose first row has the given title. */
    private static SelectableList awaitList(String first) throws Exception {
        // The size check comes before reading row 0, so a list that is still empty does not end
        // the wait or throw.
        Emulator.await(first, () -> Emulator.game().getCurrentScreen() == home && list().getItems().getSize() > 0
                && first.equals(MailTest.line(list().getItem(0), 0)));
        return list();
    }

    private static String[] shown(SoftKeyScreen detail) throws Exception {
        // Returns the header row's first text piece and the footer bubble's text.
        return new String[] {MailTest.line(Emulator.field(detail, "header"), 0),
            ((SpeechBubble) Emulator.field(detail, "footer")).getText()};
    }

    @Test
    public void a_categoriesListTheirItemsAndEachItemWithTheNextAndPrevious() throws Exception {
        // Index 6 is the last of the home grid's 7 entries.
        list().setSelectedIndex(6);
        emulator.press(Emulator.FIRE);
        assertEquals(3, awaitList("Tin tức").getItems().getSize());
        assertEquals("Loa làng", Emulator.field(home, "title"));
        // DOWN selects the second category, whose two items begin with "Giải cờ tướng mùa đông".
        emulator.press(Emulator.DOWN);
        emulator.press(Emulator.FIRE);
        assertEquals(2, awaitList("Giải cờ tướng mùa đông").getItems().getSize());
        emulator.press(Emulator.FIRE);
        SoftKeyScreen detail = Emulator.awaitScreen(DetailScreen.class);
        // The detail screen can be current before its header is set, so the header is waited for.
        Emulator.await("detail", () -> Emulator.field(detail, "header") != null);
        emulator.screenshot("news-item");
        assertArrayEquals(new String[] {"Giải cờ tướng mùa đông", "Giải đấu bắt đầu vào thứ Bảy. Người thắng nhận một nghìn gold."}, shown(detail));
        // choose(-5) shows the second item and choose(-4) brings back the first, as the asserts
        // show.
        choose(-5);
        Emulator.await("next item", () -> shown(detail)[0].equals("Tuần lễ cờ vây"));
        choose(-4);
        assertEquals("Giải cờ tướng mùa đông", shown(detail)[0]);
    }

    @Test
    public void b_backWalksTheHistoryToTheHomeGrid() throws Exception {
        // The first RIGHT_SOFT goes back to the item list at once. The second returns to the
        // categories with the second still selected. The third restores the home grid with index 6
        // selected.
        emulator.press(Emulator.RIGHT_SOFT);
        assertSame(home, Emulator.game().getCurrentScreen());
        emulator.press(Emulator.RIGHT_SOFT);
        SelectableList categories = awaitList("Tin tức");
        assertEquals(1, categories.getSelectedIndex());
        emulator.press(Emulator.RIGHT_SOFT);
        Emulator.await("home grid", () -> list().getItems().getSize() == 7);
        assertEquals(6, list().getSelectedIndex());
    }
}
