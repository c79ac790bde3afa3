package unnamed;

import java.io.DataInputStream;
import java.io.DataOutputStream;
import java.io.IOException;
import java.net.Socket;
import java.util.Vector;

import org.junit.AfterClass;

/**
 * A job's test session, one for each test class: the stand-in server on loopback and the game in
 * MicroEmulator, stopped after the class.
 */
abstract class JobSession {
    static Emulator emulator;
    static StandInServer server;

    /** Starts the server and the game, logs in, and returns the home screen once it shows. */
    static MenuScreen startAs(String name, String password) throws Exception {
        server = StandInServer.start();
        emulator = Emulator.boot();
        emulator.logIn(name, password);
        MenuScreen home = (MenuScreen) Emulator.awaitRoot(MenuScreen.class);
        Emulator.await("home grid", () -> Emulator.game().getCurrentScreen() == home);
        return home;
    }

    @AfterClass
    public static void stop() throws Exception {
        emulator.shutdown();
        server.stop();
    }

    /** Chooses the entry with the action of this tag in the popup on top, or else in the left-key menu. */
    static void choose(int tag) throws Exception {
        if (!(Emulator.game().getCurrentScreen() instanceof PanelScreen))
            emulator.press(Emulator.LEFT_SOFT);
        SelectableList list = (SelectableList) Emulator.field(Emulator.game().getCurrentScreen(), "content");
        int index = 0;
        while (((MenuItem) list.getItems().get(index)).action.tag != tag)
            index++;
        while (list.getSelectedIndex() != index)
            emulator.press(list.getSelectedIndex() < index ? Emulator.DOWN : Emulator.UP);
        emulator.press(Emulator.FIRE);
    }

    /** Another player on a plain connection: logs in, sends packets and keeps what the server sends it. */
    static final class Player {
        private final Vector received = new Vector();
        private final DataOutputStream out;

        Player(String name, String password) throws Exception {
            Socket socket = new Socket("127.0.0.1", StandInServer.PORT);
            out = new DataOutputStream(socket.getOutputStream());
            DataInputStream in = new DataInputStream(socket.getInputStream());
            Thread reader = new Thread(() -> {
                try {
                    while (true) {
                        ByteBuffer frame = new ByteBuffer(new byte[in.readInt() + 1]);
                        in.readFully(frame.buffer);
                        frame.setPosition(1);
                        while (frame.remaining() > 0) {
                            TlvSet packet = new TlvSet(frame.readShort());
                            packet.readFrom(frame);
                            received.addElement(packet);
                        }
                    }
                } catch (IOException closed) {
                }
            });
            reader.setDaemon(true);
            reader.start();
            TlvSet login = new TlvSet(5);
            login.putString(20, name);
            login.putString(21, Md5Hasher.md5Hex(password));
            send(login);
        }

        void send(TlvSet packet) throws IOException {
            ByteBuffer payload = new ByteBuffer(256);
            packet.writeTo(payload);
            out.writeInt(payload.getPosition());
            out.writeByte(0);
            out.write(payload.buffer, 0, payload.getPosition());
            out.flush();
        }

        /** A request of the tag with one number. */
        void send(int tag, int key, int value) throws IOException {
            TlvSet packet = new TlvSet(tag);
            packet.putInt(key, value);
            send(packet);
        }

        /** Waits for the first packet of the tag the server has sent since the last one taken, and takes it. */
        TlvSet await(int tag) throws Exception {
            TlvSet[] found = new TlvSet[1];
            Emulator.await("packet " + tag, () -> {
                for (int i = 0; found[0] == null && i < received.size(); i++)
                    found[0] = ((TlvSet) received.elementAt(i)).tag == tag ? (TlvSet) received.elementAt(i) : null;
                return found[0] != null;
            });
            while (received.elementAt(0) != found[0])
                received.removeElementAt(0);
            received.removeElementAt(0);
            return found[0];
        }
    }
}
