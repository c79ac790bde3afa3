package unnamed;

import javax.microedition.io.Connector;
import javax.wireless.messaging.MessageConnection;
import javax.wireless.messaging.TextMessage;

// Background thread that sends a text message to the given number
// through a javax.wireless.messaging.MessageConnection opened on
// "sms://<number>:0". Success and failure are reported to the engine
// as messages instead of being thrown.
final class SmsSender extends Thread {
	private final String address;
	private final String text;

	SmsSender(String address, String text) {
		this.address = address;
		this.text = text;
	}

	public final void run() {
		MessageConnection connection = null;
		try {
			String addr2 = "sms://" + this.address;
			connection = (MessageConnection) Connector.open(addr2 + ":0");
			TextMessage outgoing = (TextMessage) connection.newMessage("text");
			outgoing.setPayloadText(this.text);
			outgoing.setAddress(addr2);
			connection.send(outgoing);
			GameEngine.gameEngineImpl.postMessage((byte) -3, "Gửi tin nhắn thành công tới " + this.address);
		} catch (SecurityException secEx) {
			GameEngine.gameEngineImpl.postError((byte) -2, "Bạn chưa cho phép gửi tin nhắn...", secEx);
			return;
		} catch (Throwable failure) {
			GameEngine.gameEngineImpl.postError((byte) -1, "Không gửi được tin nhắn, mời bạn thử lại sau.", failure);
		} finally {
			Utils.closeConnection(connection);
		}

	}
}
