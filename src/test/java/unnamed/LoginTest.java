/*
 * Drives one login session through three steps against a StandInServer: a refused password, a
 * successful login to the home grid, and a login that happens again by itself after the server
 * restarts. NAME_ASCENDING makes the a_, b_, c_ prefixes the run order. Each test starts from the
 * screen the previous one left, through the inherited server and emulator fields.
 */
package unnamed;

import static org.junit.Assert.*;

import org.junit.BeforeClass;
import org.junit.FixMethodOrder;
import org.junit.Test;
import org.junit.runners.MethodSorters;

/**
 * Job 2: logging in against the stand-in server, one session in order.
 */
@FixMethodOrder(MethodSorters.NAME_ASCENDING)
public class LoginTest extends JobSession {

    @BeforeClass
    public static void start() throws Exception {
        server = StandInServer.start();
        // The account keeps the MD5 hex of "right1", and test c expects the same hash to arrive
        // again after the re-login.
        server.accounts.put("tester1", new StandInAccount("tester1", Md5Hasher.md5Hex("right1")));
        emulator = Emulator.boot();
    }

    @Test
    public void a_wrongPasswordShowsTheServersMessageOnTheLoginScreen() throws Exception {
        emulator.logIn("tester1", "wrong1");
        Emulator.awaitMessage("Sai tên đăng nhập hoặc mật khẩu");
        assertTrue(Emulator.game().getRootScreen() instanceof LoginScreen);
        // Dismisses the message so the login screen takes keys again for the next test.
        emulator.press(Emulator.FIRE);
    }

    @Test
    public void b_rightPasswordReachesTheHomeGrid() throws Exception {
        emulator.logIn("tester1", "right1");
        MenuScreen home = (MenuScreen) Emulator.awaitRoot(MenuScreen.class);
        Emulator.await("home grid", () -> Emulator.game().getCurrentScreen() == home);
        emulator.screenshot("home");
        assertEquals(7, ((SelectableList) Emulator.field(home, "menuView")).getItems().getSize());
        assertEquals("Menu", home.leftLabel);
        assertEquals("Đăng xuất", home.rightLabel);
    }

    @Test
    public void c_lostConnectionLogsInAgainOnceTheServerIsBack() throws Exception {
        SoftKeyScreen home = Emulator.game().getRootScreen();
        // No account is put into the restarted server here, so the wait below ends only once the
        // emulator's new login has registered tester1.
        server.stop();
        server = StandInServer.start();
        Emulator.await("login again", () -> server.accounts.get("tester1") != null);
        StandInAccount account = (StandInAccount) server.accounts.get("tester1");
        assertEquals(Md5Hasher.md5Hex("right1"), account.password);
        Emulator.await("home grid", () -> Emulator.game().getCurrentScreen() == home);
    }
}
