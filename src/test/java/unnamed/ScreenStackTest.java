/*
 * Boots the program in the emulator and checks, against the live GameClient, the callbacks and
 * routing of the screen stack, and that GameStore keeps a record through save and load. Recorder
 * logs each callback into its own StringBuffer and claims only the packet or command whose tag
 * equals its takes value. awaitLog polls that log for packet and command deliveries instead of
 * reading it right after the call. Each test boots its own emulator, and stop shuts it down
 * afterwards.
 */
package unnamed;

import static org.junit.Assert.*;

import java.util.concurrent.Callable;

import org.junit.After;
import org.junit.Test;

/**
 * The engine's stack rules that every screen rests on, and GameStore's records, in the running
 * program.
 */
public class ScreenStackTest {
    private Emulator emulator;

    /** A screen that writes down what the engine asks of it. */
    static final class Recorder extends SoftKeyScreen {
        final StringBuffer log = new StringBuffer();
        /**
         * The one tag this screen claims; every other packet or command tag is declined by
         * returning false, so the engine can offer it to the screen below.
         */
        final int takes;

        Recorder(int takes) {
            this.takes = takes;
        }

        public boolean onKey(int key) {
            // Goes through handleSoftKey, which the test relies on to turn key -22 with rightItem
            // set into an onItemCommand call.
            return handleSoftKey(key);
        }

        public void onEvent(byte type, int x, int y) {
        }

        public boolean onItemCommand(TlvSet command) {
            log.append("command " + command.tag + ";");
            return command.tag == takes;
        }

        public boolean handlePacket(TlvSet packet) {
            log.append("packet " + packet.tag + ";");
            return packet.tag == takes;
        }

        public void onAttach() {
            log.append("attach;");
        }

        public void onDetach() {
            log.append("detach;");
        }

        public void onResume() {
            log.append("resume;");
        }
    }

    @After
    public void stop() {
        emulator.shutdown();
    }

    /**
     * Matches on the end of the log, so earlier entries don't matter; the text also serves as the
     * wait's label.
     */
    static void awaitLog(final Recorder screen, final String text) throws Exception {
        Emulator.await(text, new Callable<Boolean>() {
            public Boolean call() {
                return screen.log.toString().endsWith(text);
            }
        });
    }

    @Test
    public void stackCallbacksPacketRoutingAndSoftKeys() throws Exception {
        emulator = Emulator.boot();
        Emulator.awaitScreen(LoginScreen.class);
        GameClient game = Emulator.game();
        Recorder lower = new Recorder(700);
        Recorder upper = new Recorder(701);
        game.pushScreen(lower);
        game.pushScreen(upper);
        assertEquals("attach;", lower.log.toString());
        assertEquals("attach;", upper.log.toString());

        // Upper (takes 701) declines tag 700 and lower claims it, so both logs record the packet;
        // the next assertion checks that upper saw it exactly once.
        game.postPackets(new TlvSet(700));
        awaitLog(lower, "packet 700;");
        assertEquals("attach;packet 700;", upper.log.toString());

        upper.rightItem = new TlvSet(700);
        // The command carries rightItem's tag 700, so it takes the same path as the packet: upper
        // logs and declines it, and lower takes it.
        game.handleKey(-22);
        awaitLog(lower, "command 700;");
        assertEquals("attach;packet 700;command 700;", upper.log.toString());

        // Popping the top screen detaches it and resumes the one beneath.
        game.popScreen(upper);
        assertTrue(upper.log.toString().endsWith("detach;"));
        assertTrue(lower.log.toString().endsWith("resume;"));

        Recorder root = new Recorder(0);
        // Replacing clears the stack: lower, already resumed, is now detached, and root is
        // attached once as both root and current screen.
        game.replaceScreen(root);
        assertTrue(lower.log.toString().endsWith("resume;detach;"));
        assertEquals("attach;", root.log.toString());
        assertSame(root, game.getRootScreen());
        assertSame(root, game.getCurrentScreen());
    }

    @Test
    public void storeKeepsARecordAcrossSaveAndLoad() throws Exception {
        emulator = Emulator.boot();
        Emulator.awaitScreen(LoginScreen.class);
        // Record 4242 is saved with two bytes and a byte flag of 1, then written out and read back
        // in before it is compared; id 999 is never saved here and counts as expired.
        GameStore.saveRecord(4242, new byte[] {4, 2}, (byte) 1);
        GameStore.saveAll();
        GameStore.load();
        assertArrayEquals(new byte[] {4, 2}, GameStore.loadRecord(4242).toArray());
        assertTrue(GameStore.isExpired(999));
    }
}
