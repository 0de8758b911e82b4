// Stand-in for the push server: TCP on 127.0.0.1, frames [command][4-byte little-endian length][UTF-8 JSON].
package stubs;

import java.io.Closeable;
import java.io.DataInputStream;
import java.io.IOException;
import java.io.OutputStream;
import java.net.InetAddress;
import java.net.ServerSocket;
import java.net.Socket;
import java.nio.ByteBuffer;
import java.nio.ByteOrder;
import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.List;
import java.util.UUID;
import java.util.concurrent.CopyOnWriteArrayList;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * Register (1) is answered with a new token in a command-1 frame, login (5) with a token it
 * issued and ping (4) with their command byte (a login with another token gets no answer);
 * feedback (2) and cancel (16) are only recorded. Every client frame is recorded with its JSON
 * body.
 */
public class PushServer implements Closeable {

	public static final int REGISTER = 1;
	public static final int FEEDBACK = 2;
	public static final int PING = 4;
	public static final int LOGIN = 5;
	public static final int CANCEL = 16;
	public static final int NOTIFY = 0xaa;

	private final ServerSocket serverSocket;
	private final List<Socket> clients = new CopyOnWriteArrayList<Socket>();
	// guarded by this
	private final List<Integer> commands = new ArrayList<Integer>();
	private final List<JSONObject> bodies = new ArrayList<JSONObject>();
	private final List<String> tokens = new ArrayList<String>();
	private int lastId = 0;

	public PushServer() throws IOException {
		serverSocket = new ServerSocket(0, 50, InetAddress.getByName("127.0.0.1"));
		Thread acceptor = new Thread("PushServer") {
			@Override
			public void run() {
				try {
					while (true) {
						final Socket socket = serverSocket.accept();
						clients.add(socket);
						Thread reader = new Thread("PushServer client") {
							@Override
							public void run() {
								serve(socket);
							}
						};
						reader.setDaemon(true);
						reader.start();
					}
				} catch (IOException e) {
					// closed
				}
			}
		};
		acceptor.setDaemon(true);
		acceptor.start();
	}

	public int getPort() {
		return serverSocket.getLocalPort();
	}

	/** "127.0.0.1:port", the form the client's "address" setting takes. */
	public String getAddress() {
		return "127.0.0.1:" + getPort();
	}

	/**
	 * Sends a notification frame with a fresh id to every connected client; returns the id.
	 */
	public int notify(String appCode, String payloadJson) {
		int id;
		synchronized (this) {
			id = ++lastId;
		}
		byte[] frame;
		try {
			frame = frame(NOTIFY, new JSONObject().put("id", id).put("appCode", appCode)
					.put("payLoad", payloadJson));
		} catch (JSONException e) {
			throw new IllegalArgumentException(e);
		}
		for (Socket client : clients) {
			try {
				write(client, frame);
			} catch (IOException e) {
				drop(client);
			}
		}
		return id;
	}

	/** Bodies of the client frames with this command so far, in arrival order. */
	public synchronized List<JSONObject> getFrames(int command) {
		List<JSONObject> found = new ArrayList<JSONObject>();
		for (int i = 0; i < commands.size(); i++) {
			if (commands.get(i) == command) {
				found.add(bodies.get(i));
			}
		}
		return found;
	}

	/**
	 * Waits up to timeoutMillis until at least count frames with this command came in; returns
	 * those there are then.
	 */
	public synchronized List<JSONObject> awaitFrames(int command, int count, long timeoutMillis)
			throws InterruptedException {
		long end = System.currentTimeMillis() + timeoutMillis;
		List<JSONObject> found = getFrames(command);
		while (found.size() < count) {
			long left = end - System.currentTimeMillis();
			if (left <= 0) {
				break;
			}
			wait(left);
			found = getFrames(command);
		}
		return found;
	}

	/** Tokens handed out to register frames, in order. */
	public synchronized List<String> getIssuedTokens() {
		return new ArrayList<String>(tokens);
	}

	@Override
	public void close() throws IOException {
		serverSocket.close();
		for (Socket client : clients) {
			drop(client);
		}
	}

	private void serve(Socket socket) {
		try {
			DataInputStream in = new DataInputStream(socket.getInputStream());
			while (true) {
				int command = in.read();
				if (command < 0) {
					break;
				}
				byte[] head = new byte[4];
				in.readFully(head);
				byte[] body = new byte[ByteBuffer.wrap(head).order(ByteOrder.LITTLE_ENDIAN).getInt()];
				in.readFully(body);
				JSONObject json = new JSONObject(new String(body, StandardCharsets.UTF_8));
				if (command == REGISTER) {
					String token = UUID.randomUUID().toString();
					synchronized (this) {
						tokens.add(token);
					}
					write(socket, frame(REGISTER, new JSONObject().put("deviceToken", token)));
				} else if (command == PING
						|| command == LOGIN && getIssuedTokens().contains(json.optString("deviceToken"))) {
					write(socket, new byte[] { (byte) command });
				}
				synchronized (this) {
					commands.add(command);
					bodies.add(json);
					notifyAll();
				}
			}
		} catch (IOException e) {
			// client gone
		} catch (JSONException e) {
			// not a frame of this protocol
		}
		drop(socket);
	}

	private static byte[] frame(int command, JSONObject body) {
		byte[] json = body.toString().getBytes(StandardCharsets.UTF_8);
		return ByteBuffer.allocate(5 + json.length).order(ByteOrder.LITTLE_ENDIAN)
				.put((byte) command).putInt(json.length).put(json).array();
	}

	private static void write(Socket socket, byte[] bytes) throws IOException {
		synchronized (socket) {
			OutputStream out = socket.getOutputStream();
			out.write(bytes);
			out.flush();
		}
	}

	private void drop(Socket socket) {
		clients.remove(socket);
		try {
			socket.close();
		} catch (IOException e) {
			// already closed
		}
	}
}
