package unnamed;

import static org.junit.Assert.*;

import org.junit.After;
import org.junit.Test;

/**
 * Job 1: the program starts in its host and shows the login screen.
 */
public class StartTest {
    private Emulator emulator;

    @After
    public void stop() {
        emulator.shutdown();
    }

    @Test
    public void startEndsWithTheLoginScreenAtTheRoot() throws Exception {
        emulator = Emulator.boot();
        Emulator.awaitScreen(LoginScreen.class);
        emulator.screenshot("start");
        assertTrue(Emulator.game().getRootScreen() instanceof LoginScreen);
    }
}
