/*
 * Stand-in for the phone controller app (the phone that serves as a game pad for the TV box).
 * It is not the real app: it listens like the phone on a TCP port (33233 by default), takes the
 * TV's connection, answers the TV's CONNECT with its model name, records the commands the TV sends
 * (Common.TCP_CMD_* values) and, when told to, sends controller packets in the wire format of
 * com.welberel.station.protocol.Message: frames [int length][Type, Arguments1, Arguments2, ExArguments1].
 * Run alone: java stubs/server/stub/StubPhone.java [port], then type lines: press N | move X Y |
 * touch TYPE COUNT X Y | exit.
 */
package stub;

import java.io.BufferedReader;
import java.io.Closeable;
import java.io.DataInputStream;
import java.io.DataOutputStream;
import java.io.IOException;
import java.io.InputStreamReader;
import java.net.InetSocketAddress;
import java.net.ServerSocket;
import java.net.Socket;
import java.util.concurrent.BlockingQueue;
import java.util.concurrent.LinkedBlockingQueue;
import java.util.concurrent.TimeUnit;

public class StubPhone implements Closeable {
	public static final int PORT = 33233;
	// the TV's commands (Common.TCP_CMD_*)
	static final int CMD_CONNECT = 0, CMD_STARTGAME = 1, CMD_DISCONNECT = 2;

	private final ServerSocket server = new ServerSocket();
	private final String model;
	private final BlockingQueue<Integer> commands = new LinkedBlockingQueue<Integer>();
	private volatile Socket tv;
	/** type id and zip size of the last STARTGAME */
	public volatile int gameTypeId = -1, zipSize = -1;

	public StubPhone(int port, String model) throws IOException {
		this.model = model;
		server.setReuseAddress(true);
		server.bind(new InetSocketAddress("127.0.0.1", port));
		Thread accept = new Thread("StubPhone") {
			public void run() {
				while (!server.isClosed()) {
					try {
						final Socket socket = server.accept();
						tv = socket;
						new Thread("StubPhone-tv") { public void run() { serve(socket); } }.start();
					} catch (IOException e) {
						return;
					}
				}
			}
		};
		accept.setDaemon(true);
		accept.start();
	}

	private void serve(Socket socket) {
		try {
			DataInputStream in = new DataInputStream(socket.getInputStream());
			while (true) {
				byte[] frame = new byte[in.readInt()];
				in.readFully(frame);
				DataInputStream f = new DataInputStream(new java.io.ByteArrayInputStream(frame));
				int cmd = f.readInt();
				if (cmd == CMD_CONNECT) {
					byte[] name = model.getBytes("UTF-8");
					synchronized (this) {
						DataOutputStream out = new DataOutputStream(socket.getOutputStream());
						out.writeInt(name.length);
						out.write(name);
						out.flush();
					}
				} else if (cmd == CMD_STARTGAME) {
					gameTypeId = f.readInt();
					f.readUTF();
					zipSize = f.available();
				}
				commands.add(cmd);
				if (cmd == CMD_DISCONNECT) {
					socket.close();
					return;
				}
			}
		} catch (IOException e) {
			// the TV closed the connection
		}
	}

	/** the next command the TV sent, or -1 after timeoutMs */
	public int nextCommand(long timeoutMs) throws InterruptedException {
		Integer cmd = commands.poll(timeoutMs, TimeUnit.MILLISECONDS);
		return cmd == null ? -1 : cmd;
	}

	/** sends one controller packet to the connected TV */
	public synchronized void send(int type, int arg1, int arg2, int exArg1) throws IOException {
		if (tv == null) throw new IOException("no TV connected");
		DataOutputStream out = new DataOutputStream(tv.getOutputStream());
		out.writeInt(16);
		out.writeInt(type);
		out.writeInt(arg1);
		out.writeInt(arg2);
		out.writeInt(exArg1);
		out.flush();
	}

	/** button press (Type 1) then release (Type 0) */
	public void press(int button) throws IOException {
		send(1, button, 0, 0);
		send(0, button, 0, 0);
	}

	/** mouse move by x, y (Type 2) */
	public void move(int x, int y) throws IOException {
		send(2, x, y, 0);
	}

	/** touch: type 4 down, 5 up, 6 move */
	public void touch(int type, int count, int x, int y) throws IOException {
		send(type, count, x, y);
	}

	/** the phone leaves (Type 106) */
	public void exit() throws IOException {
		send(106, 0, 0, 0);
	}

	public void close() throws IOException {
		server.close();
		if (tv != null) tv.close();
	}

	public static void main(String[] args) throws Exception {
		StubPhone phone = new StubPhone(args.length > 0 ? Integer.parseInt(args[0]) : PORT, "StubPhone");
		System.out.println("StubPhone listening on " + phone.server.getLocalPort());
		BufferedReader in = new BufferedReader(new InputStreamReader(System.in));
		for (String line; (line = in.readLine()) != null;) {
			String[] w = line.trim().split("\\s+");
			try {
				if (w[0].equals("press")) phone.press(Integer.parseInt(w[1]));
				else if (w[0].equals("move")) phone.move(Integer.parseInt(w[1]), Integer.parseInt(w[2]));
				else if (w[0].equals("touch")) phone.touch(Integer.parseInt(w[1]), Integer.parseInt(w[2]), Integer.parseInt(w[3]), Integer.parseInt(w[4]));
				else if (w[0].equals("exit")) phone.exit();
			} catch (Exception e) {
				System.out.println(e);
			}
		}
		phone.close();
	}
}
