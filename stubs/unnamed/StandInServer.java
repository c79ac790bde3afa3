package unnamed;

import java.io.IOException;
import java.io.OutputStream;
import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.net.ServerSocket;
import java.net.Socket;
import java.util.Hashtable;
import java.util.Random;
import java.util.Vector;

import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpHandler;
import com.sun.net.httpserver.HttpServer;

/**
 * Stand-in for the game server, a host this project does not include. It listens on loopback
 * where /c.ion points (port 19561, the server list over HTTP on 19562), speaks the client's
 * framing and session cipher, keeps users and their data in memory, and answers each request from
 * what it was sent and what it keeps. Its art is blank placeholders (StandInArt).
 */
public final class StandInServer implements Runnable {
    static final int PORT = 19561;
    static final int LIST_PORT = 19562;
    final Hashtable accounts = new Hashtable();
    final Vector sessions = new Vector();
    final StandInLobby lobby = new StandInLobby(this);
    final StandInTables tables = new StandInTables(this);
    final StandInService[] services = {lobby, new StandInProfiles(this), new StandInMail(this), new StandInShop(this),
        tables};
    private final ServerSocket listener;
    private final HttpServer serverList;
    private final Random random = new Random();
    private Thread acceptor;

    public static void main(String[] args) throws IOException {
        start();
        System.out.println("stand-in server on 127.0.0.1:" + PORT);
    }

    static StandInServer start() throws IOException {
        StandInServer server = new StandInServer();
        server.acceptor = new Thread(server, "stand-in server");
        server.acceptor.start();
        return server;
    }

    private StandInServer() throws IOException {
        InetAddress loopback = InetAddress.getByName("127.0.0.1");
        listener = new ServerSocket();
        listener.setReuseAddress(true);
        listener.bind(new InetSocketAddress(loopback, PORT));
        serverList = HttpServer.create(new InetSocketAddress(loopback, LIST_PORT), 0);
        serverList.createContext("/servers.txt", new HttpHandler() {
            public void handle(HttpExchange exchange) throws IOException {
                byte[] body = ("127.0.0.1:" + PORT + "\n").getBytes();
                exchange.sendResponseHeaders(200, body.length);
                OutputStream out = exchange.getResponseBody();
                out.write(body);
                out.close();
            }
        });
        serverList.start();
    }

    public void run() {
        try {
            while (true) {
                Socket socket = listener.accept();
                socket.setTcpNoDelay(true);
                StandInSession session = new StandInSession(this, socket);
                sessions.addElement(session);
                new Thread(session, "stand-in session").start();
            }
        } catch (IOException stopped) {
        }
    }

    /** Closes the port and every connection; the port is free once its waiting accept has ended. */
    void stop() throws IOException, InterruptedException {
        listener.close();
        acceptor.join();
        serverList.stop(0);
        for (int i = sessions.size(); --i >= 0;)
            ((StandInSession) sessions.elementAt(i)).close();
    }

    synchronized void closed(StandInSession session) {
        sessions.removeElement(session);
        lobby.places.remove(session);
        if (session.account != null && session.account.session == session)
            session.account.session = null;
    }

    static void putBytes(TlvSet packet, int key, byte[] value) {
        packet.insertEntry(new ConstantEntry(key, value));
    }

    /** A reply that reports success (100 = 0). */
    static TlvSet success(int tag) {
        TlvSet reply = new TlvSet(tag);
        reply.putInt(100, 0);
        return reply;
    }

    /** A reply that reports a failure with the given message. */
    static TlvSet failure(int tag, String message) {
        TlvSet reply = new TlvSet(tag);
        reply.putInt(100, 1);
        reply.putString(101, message);
        return reply;
    }

    synchronized void handle(StandInSession session, TlvSet packet) {
        switch (packet.tag) {
            case 0:
                byte[] key = new byte[16];
                random.nextBytes(key);
                TlvSet reply = new TlvSet(0);
                putBytes(reply, 2, key);
                session.push(reply);
                session.cipher = new XteaCipher(key);
                return;
            case 5:
                login(session, packet);
                return;
            case 6:
                session.reply(resource(packet));
                // the client shows its home screen once it has the sheet: the greeting of a login follows it
                if (packet.getInt(91) == StandInArt.SHEET)
                    lobby.greet(session);
                return;
        }
        for (int i = 0; i < services.length; i++) {
            if (services[i].handle(session, packet))
                return;
        }
        System.out.println("stand-in server: no answer for tag " + packet.tag);
        session.reply(new TlvSet(19));
    }

    /**
     * The first login of a name makes the account; a later one must bring the same password. A
     * second connection of the same name logs the first one out.
     */
    private void login(StandInSession session, TlvSet packet) {
        String name = packet.getString(20);
        String password = packet.getString(21);
        StandInAccount account = (StandInAccount) accounts.get(name.toLowerCase());
        if (account == null) {
            account = new StandInAccount(name, password);
            accounts.put(name.toLowerCase(), account);
        } else if (!password.equals(account.password)) {
            session.reply(failure(5, "Sai tên đăng nhập hoặc mật khẩu"));
            return;
        }
        StandInSession previous = account.session;
        if (previous != null && previous != session) {
            TlvSet kick = new TlvSet(800);
            kick.putString(101, "Tài khoản của bạn vừa đăng nhập ở nơi khác");
            previous.account = null;
            previous.push(kick);
        }
        account.session = session;
        session.account = account;
        for (int i = 0; i < services.length; i++)
            services[i].loggedIn(session);
        session.reply(tables.resumed(account, success(5)));
        lobby.greetSoon(session);
    }

    /**
     * A record or image the client downloads. A stored version equal to the server's means the
     * client keeps its copy and gets no bytes.
     */
    private static TlvSet resource(TlvSet request) {
        int key = request.getInt(91);
        TlvSet reply = new TlvSet(6);
        reply.putInt(91, key);
        reply.putInt(90, StandInArt.VERSION);
        if (!request.has(90) || request.getLong(90) != StandInArt.VERSION)
            putBytes(reply, 92, StandInArt.record(key));
        if (request.has(93))
            reply.putByte(93, 1);
        return reply;
    }
}
