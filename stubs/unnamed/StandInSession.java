package unnamed;

import java.io.DataInputStream;
import java.io.IOException;
import java.io.OutputStream;
import java.net.Socket;
import java.util.Vector;

/**
 * Part of the stand-in game server: one client connection. Reads NetworkClient's frames (int32
 * length, flags byte with bit 0 = encrypted, then TlvSets), hands each TlvSet to the server, and
 * writes what the handlers queued as one frame, encrypted once the session key is set.
 */
final class StandInSession implements Runnable {
    final StandInServer server;
    private final Socket socket;
    private final OutputStream output;
    private final Vector queued = new Vector();
    XteaCipher cipher;
    StandInAccount account;

    StandInSession(StandInServer server, Socket socket) throws IOException {
        this.server = server;
        this.socket = socket;
        this.output = socket.getOutputStream();
    }

    public void run() {
        try {
            DataInputStream input = new DataInputStream(socket.getInputStream());
            while (true) {
                byte[] frame = new byte[input.readInt() + 1];
                input.readFully(frame);
                int start = (frame[0] & 1) == 1 ? cipher.decrypt(frame, 1, frame.length - 1) : 1;
                ByteBuffer buffer = new ByteBuffer(frame);
                buffer.setPosition(start);
                while (buffer.remaining() > 0) {
                    TlvSet packet = new TlvSet(buffer.readShort());
                    packet.readFrom(buffer);
                    server.handle(this, packet);
                }
                flush();
            }
        } catch (IOException closed) {
        } catch (RuntimeException e) {
            e.printStackTrace();
        }
        server.closed(this);
        try {
            socket.close();
        } catch (IOException ignored) {
        }
    }

    /** Queues a packet for the frame sent after the current request. */
    void reply(TlvSet packet) {
        queued.addElement(packet);
    }

    /** Sends the given packets, with all their chained entries, as one frame now. */
    synchronized void push(TlvSet packet) {
        reply(packet);
        flush();
    }

    synchronized void flush() {
        if (queued.isEmpty())
            return;
        ByteBuffer payload = new ByteBuffer(256);
        for (int i = 0; i < queued.size(); i++) {
            for (TlvSet set = (TlvSet) queued.elementAt(i); set != null; set = set.next)
                set.writeTo(payload);
        }
        queued.removeAllElements();
        byte[] data = payload.buffer;
        int length = payload.getPosition();
        byte flags = 0;
        if (cipher != null) {
            data = cipher.encrypt(data, 0, length);
            length = data.length;
            flags = 1;
        }
        try {
            byte[] head = new byte[5];
            Node.writeInt(head, 0, length);
            head[4] = flags;
            output.write(head);
            output.write(data, 0, length);
            output.flush();
        } catch (IOException e) {
            close();
        }
    }

    void close() {
        try {
            socket.close();
        } catch (IOException ignored) {
        }
    }
}
