package unnamed;

import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;

import javax.microedition.io.Connector;
import javax.microedition.io.HttpConnection;
import javax.microedition.io.SocketConnection;

// Socket transport with packet framing and an optional cipher.
//
// Wire format (per frame):
//   bytes 0-3 .................... int32 payload length L
//   byte    4 .................... flags byte: bit 0 = encrypted
//   bytes 5..(4+L) ............... payload — one or more TlvSet packets
//
// A reader thread (run()) takes frames off the socket and hands the
// decoded packet chain to the engine; sendPacket() writes outgoing
// frames from the calling thread.
public final class NetworkClient implements Runnable {
	String host; // server address

	// ── socket state ──
	private SocketConnection socket;
	private OutputStream output;
	private InputStream input;

	// send-side scratch buffer
	private static ByteBuffer sendBuffer = new ByteBuffer(2000);

	private boolean connecting; // set by startConnecting(), cleared when the reader loop ends
	private final ObjectQueue outbox = new ObjectQueue(10);
	// false from a post until the engine takes a command; while false the reader sleeps 25 ms before each frame
	private transient boolean commandTaken = true;

	private static XteaCipher cipher; // active cipher (null = plaintext)

	private Thread thread; // reader thread
	private byte[] receiveBuffer = new byte[2000]; // recv-side scratch buffer

	public static void setCipher(XteaCipher cipher) {
		NetworkClient.cipher = cipher;
	}

	public NetworkClient(String host) {
		this.host = host;
		System.out.println(host);
	}

	public final void markCommandTaken() {
		commandTaken = true;
	}

	public final void setHost(String host) {
		this.host = host;
	}

	public final String getHost() {
		return this.host;
	}

	// Core send path: writes the queued packets and the supplied one
	// into one frame, encrypts it when a cipher is set and writes it to
	// the socket. Nothing is sent when there is no payload.
	public final void sendPacket(TlvSet packet, boolean armDeadline) {
		TlvSet queued;
		try {
			// reserve 5 bytes for the length prefix + flags byte;
			// they are filled in once the payload size is known.
			sendBuffer.skip(5);

			while ((queued = (TlvSet) outbox.poll()) != null) { // Queued packets first.
				queued.writeTo(sendBuffer);
			}

			if (packet != null) { // Then the current packet.
				packet.writeTo(sendBuffer);
			}

			int length;
			if ((length = sendBuffer.getPosition() - 5) > 0) {
				byte[] encrypted;
				if (cipher != null) { // Rebuild the frame around the encrypted payload.
					encrypted = cipher.encrypt(sendBuffer.buffer, 5, length);
					sendBuffer.clear();
					sendBuffer.writeInt(encrypted.length);
					sendBuffer.writeByte((byte) 1);
					sendBuffer.writeArray(encrypted);
				} else { // Set packet length.
					Node.writeInt(sendBuffer.buffer, 0, length);
					sendBuffer.buffer[4] = 0; // Flags: plaintext.
				}

				// Write the whole frame.
				this.output.write(sendBuffer.buffer, 0, sendBuffer.getPosition());
				this.output.flush();
				if (armDeadline)
					GameEngine.armIdleDeadline();
			}

			return;
		} catch (IOException ioEx) {
			this.disconnect((byte) -4, "Bạn bị mất kết nối mạng. đang thử kết nối lại...");
			ioEx.printStackTrace();
		} catch (Throwable sendEx) {
			sendEx.printStackTrace();
		} finally {
			sendBuffer.clear();
		}

	}

	// Sends the packet together with any queued ones and arms the idle
	// deadline.
	public final void sendNow(TlvSet packet) {
		this.sendPacket(packet, true);
	}

	// Queue a packet to be written by the next sendPacket().
	public final void enqueue(TlvSet packet) {
		if (packet != null) {
			this.outbox.add(packet);
		}

	}

	public final synchronized boolean isConnected() {
		if (this.socket != null) {
			return true;
		} else {
			return false;
		}
	}

	// Binds an opened socket and its streams to this client.
	final synchronized void attach(SocketConnection socket, InputStream input, OutputStream output) {
		this.socket = socket;
		this.input = input;
		this.output = output;
	}

	// Tear down: stops the reader, closes the streams and the socket,
	// drops the cipher and, for a non-zero type, posts the given message.
	public final synchronized void disconnect(byte type, String message) {
		if (this.socket != null) {
			this.thread = null;
			OutputStream out;
			if ((out = this.output) != null) {
				try {
					out.close();
				} catch (IOException closeEx) {
					closeEx.printStackTrace();
				}
			}

			Utils.closeStream(this.input);
			Utils.closeConnection(this.socket);
			this.socket = null;
			this.input = null;
			this.output = null;
			cipher = null;
			if (type != 0) {
				GameEngine.gameEngineImpl.postMessage(type, message);
			}

			GameEngine.resetIdleDeadline();
		}

	}

	// Opens the socket on a SocketConnector thread. Returns false if a
	// connection is already in progress.
	public final synchronized boolean startConnecting() {
		if (!this.connecting) {
			this.connecting = true;
			(new SocketConnector(this)).start();
			return true;
		} else {
			return false;
		}
	}

	// Called when the reader loop ends so the next startConnecting()
	// can run again.
	final synchronized void clearConnecting() {
		this.connecting = false;
	}

	// Starts the reader thread.
	final void startReader() {
		this.thread = new Thread(this);
		this.thread.setPriority(Thread.MAX_PRIORITY);
		this.thread.start();
	}

	// Reader thread body – pull frames from the socket, decrypt if
	// needed, parse them into a chain of TlvSets and post it to the engine.
	//
	// The loop runs while this.thread is still the thread it started
	// with, so disconnect() (which clears the field) stops it.
	public final void run() {
		Thread current = this.thread;
		ByteBuffer frame = new ByteBuffer(this.receiveBuffer);

		try {
			while (current == this.thread) {
				// Block while the game is paused.
				GameEngine.gameEngineImpl.waitWhilePaused();

				if (!this.commandTaken) {
					try {
						Thread.sleep(25L);
					} catch (InterruptedException sleepEx) {
						sleepEx.printStackTrace();
					}
				}

				// Read the length prefix.
				frame.wrap(this.receiveBuffer);
				if (!this.readFully(frame.buffer, 4)) {
					break;
				}

				// Payload length plus the flags byte.
				int frameLength = frame.readInt() + 1;
				if (frameLength <= 0) {
					throw new IOException("invalid frame length " + (frameLength - 1));
				}
				frame.clear();
				frame.ensureCapacity(frameLength);

				// Read the rest of the frame.
				frame.setPosition(frameLength);
				if (!this.readFully(frame.buffer, frameLength)) {
					break;
				}

				frame.flip();

				try { // A bad packet must not end the reader.
					if ((frame.readByte() & 1) == 1) // Encrypted payload.
						frame.setPosition(
								cipher.decrypt(frame.buffer, frame.getPosition(), frame.remaining()));

					TlvSet first = null;
					TlvSet last = null;
					do {
						// Read one packet and append it to the chain.
						TlvSet next;
						(next = new TlvSet(frame.readShort())).readFrom(frame);
						if (first == null) {
							first = next;
						} else {
							last.next = next;
						}
						last = next;
					} while (frame.remaining() > 0);

					this.commandTaken = false;
					GameEngine.resetIdleDeadline();

					// Hand the packet chain to the engine.
					GameEngine.gameEngineImpl.postPackets(first);
				} catch (OutOfMemoryError memEx) {
					memEx.printStackTrace();
				} catch (Throwable packetEx) {
					packetEx.printStackTrace();
					GameEngine.gameEngineImpl.postError((byte) 7, "packet error", packetEx);
				}
			}
		} catch (Throwable netEx) {
			netEx.printStackTrace();
			this.disconnect((byte) -4, "Bạn bị mất kết nối mạng. đang thử kết nối lại...");
		}

		this.clearConnecting();
	}

	// Reads exactly `length` bytes into the buffer. On end of stream it
	// disconnects and returns false.
	private boolean readFully(byte[] buffer, int length) throws IOException {
		int offset = 0;

		int read;
		do {
			if ((read = this.input.read(buffer, offset, length - offset)) == -1) {
				this.disconnect((byte) -4, "Đã ngắt kết nối tới server...");
				return false;
			}
		} while ((offset += read) < length);

		return true;
	}

	// HTTP helper — reads the whole response at the given URL into a
	// fresh ByteBuffer, flipped for reading. On an I/O error the buffer
	// is reset and returned as it is.
	public static ByteBuffer download(String path) {
		ByteBuffer result = new ByteBuffer(1000);
		HttpConnection conn = null;
		InputStream inp = null;

		try {
			conn = (HttpConnection) Connector.open(path, Connector.READ);
			inp = conn.openDataInputStream();
			byte[] buf = new byte[1024];

			int len;
			while ((len = inp.read(buf, 0, buf.length)) != -1) {
				result.writeBytesRange(buf, 0, len);
			}
		} catch (IOException ioEx) {
			result.clear();
			ioEx.printStackTrace();
		} finally {
			Utils.closeStream(inp);
			Utils.closeConnection(conn);
			result.flip();
		}

		return result;
	}
}
