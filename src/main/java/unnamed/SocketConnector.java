package unnamed;

import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;

import javax.microedition.io.ConnectionNotFoundException;
import javax.microedition.io.Connector;
import javax.microedition.io.SocketConnection;

public final class SocketConnector extends Thread {

    private NetworkClient owner;

    public SocketConnector(NetworkClient client) {
        owner = client;
        // 10 is Thread.MAX_PRIORITY.
        setPriority(10);
    }

    public final void run() {
        try {
            int tries = 2;
            while (--tries >= 0) {
                try {
                    SocketConnection s;
                    // Mode 3 is READ_WRITE with timeouts enabled; the options turn off DELAY and
                    // LINGER and turn on KEEPALIVE.
                    if ((s = (SocketConnection) Connector.open(new StringBuffer().append("socket://").append(owner.host).toString(), 3, true)) != null) {
                        s.setSocketOption((byte) 0, 0);
                        s.setSocketOption((byte) 1, 0);
                        s.setSocketOption((byte) 2, 1);
                        InputStream input = s.openInputStream();
                        OutputStream output = s.openOutputStream();
                        owner.attach(s, input, output);
                        GameEngine.gameEngineImpl.postMessage((byte) 10, "connect success");
                        owner.startReader();
                        return;
                    }
                } catch (ConnectionNotFoundException e) {
                    GameEngine.gameEngineImpl.postError((byte) -5, "Tạm thời không thể kết nối tới server...vui lòng đăng nhập vào lúc khác", e);
                    break;
                } catch (IOException e) {
                    // Each failed attempt disconnects the owner, but the error is posted only
                    // after the second try.
                    owner.disconnect((byte) 0, null);
                    if (tries == 0) {
                        GameEngine.gameEngineImpl.postError((byte) -5, "Tạm thời không thể kết nối tới server...vui lòng đăng nhập vào lúc khác", e);
                    }
                }
            }
        } catch (SecurityException e) {
            GameEngine.gameEngineImpl.postError((byte) -6, "Bạn chưa cho phép kết nối mạng...", e);
        }
        owner.clearConnecting();
    }
}
