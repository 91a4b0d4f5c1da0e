/*
 * Keeps one Link per phone in an ordered map keyed by IP or Bluetooth address, and runs one daemon
 * thread per connection attempt. addDeviceWifi and addDeviceBluetooth create or reuse the Link and
 * call start, which marks it connecting and launches connect. connect opens the channel, publishes
 * the output stream, sends CONNECT and reads the model frame, then hands every later frame to
 * MessageProcess until the stream fails. A per-link generation counter is bumped on every new
 * attempt, disconnect and failure, so a superseded thread can see that it is stale and exit
 * without touching newer state. State changes happen under the link's monitor, and listeners are
 * notified after that lock is released.
 */
package cn.dorvevia.station.game.connection;

import android.bluetooth.BluetoothDevice;
import android.bluetooth.BluetoothSocket;

import cn.dorvevia.station.game.bean.MobileJoysticksBean;
import cn.dorvevia.station.game.bean.MobileJoysticksBeanBluetooth;
import cn.dorvevia.station.game.bean.MobileJoysticksBeanWifi;
import cn.dorvevia.station.game.dispatch.MessageProcess;
import cn.dorvevia.station.game.utils.Common;
import cn.dorvevia.station.game.utils.FileUtils;
import cn.dorvevia.station.game.utils.LOG;

import java.io.ByteArrayOutputStream;
import java.io.Closeable;
import java.io.DataInputStream;
import java.io.DataOutputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.InetSocketAddress;
import java.net.Socket;
import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.UUID;

/**
 * 手机手柄的连接管理. 电视主动连接手机(WIFI: TCP 到手机的 33233 端口; 蓝牙: RFCOMM).
 * 
 * 连接上的数据按帧传送: [int 长度][数据]. 电视发给手机的数据以 int 命令(Common.TCP_CMD_*)开头,
 * STARTGAME 之后是 int 游戏类型, UTF 时间串, zip 文件内容. 手机收到 CONNECT 后回一帧, 内容为
 * 手机型号(UTF-8); 此后手机发来的每一帧都交给 MessageProcess.process (格式见 protocol.Message).
 * 
 * 手机以 IP 或蓝牙 MAC 为 key, 状态 0未连接 1连接中 2已连接 3连接失败.
 */
public class ConnectManager {
	private static final boolean DBG = true;
	private static final String TAG = "ConnectManager";

	/** 连接请求的来源 */
	public enum REQUESTSRC {
		UI
	}

	/**
	 * Milliseconds allowed for the TCP connect in addDeviceWifi.
	 */
	private static final int CONNECT_TIMEOUT = 5000;

	/**
	 * LinkedHashMap keeps insertion order, so lists, heartbeats and broadcasts visit phones in the
	 * order they were first added. The map is guarded by its own monitor, separate from each
	 * Link's.
	 */
	private static final Map<String, Link> devices = new LinkedHashMap<String, Link>();

	/** 一部手机的连接 */
	private static class Link {
		final String key;
		final MobileJoysticksBean bean;
		// 每次连接或断开加一, 旧的连接线程据此退出
		int generation;
		/**
		 * Set only after connect has opened the channel and confirmed the generation still
		 * matches. closeLink clears it.
		 */
		Closeable socket;
		/**
		 * null whenever the phone is not connected. send returns false for a null stream without
		 * marking the phone failed.
		 */
		DataOutputStream out;

		Link(String key, MobileJoysticksBean bean) {
			this.key = key;
			this.bean = bean;
		}
	}

	/** 打开到手机的传输通道 */
	private interface Opener {
		/**
		 * Runs on the connection thread and may block until the channel opens or fails. The result
		 * must be a Socket or a BluetoothSocket, the only two types connect unwraps.
		 */
		Closeable open(Link link) throws IOException;
	}

	/**
	 * 连接 WIFI 手机
	 * 
	 * @return 1 开始连接; 0 已在连接中或已连接
	 */
	public static int addDeviceWifi(final String ip, final int port, REQUESTSRC src) {
		Link link;
		// Lookup and insert are one step under devices, so two calls for the same IP share one
		// Link. A repeat call keeps the first bean, but this attempt's opener uses the port passed
		// now.
		synchronized (devices) {
			link = devices.get(ip);
			if (link == null) {
				link = new Link(ip, new MobileJoysticksBeanWifi(ip));
				devices.put(ip, link);
			}
		}
		// start returns 0 without using this opener if the link is already connecting or
		// connected.
		return start(link, new Opener() {
			@Override
			public Closeable open(Link link) throws IOException {
				Socket socket = new Socket();
				socket.connect(new InetSocketAddress(ip, port), CONNECT_TIMEOUT);
				return socket;
			}
		});
	}

	/**
	 * 连接蓝牙手机
	 * 
	 * @return 1 开始连接; 0 已在连接中或已连接
	 */
	public static int addDeviceBluetooth(final BluetoothDevice device, final String uuid) {
		Link link;
		synchronized (devices) {
			link = devices.get(device.getAddress());
			if (link == null) {
				// A device that reports no Bluetooth class gets type 0.
				int type = device.getBluetoothClass() == null ? 0 : device.getBluetoothClass().getMajorDeviceClass();
				link = new Link(device.getAddress(), new MobileJoysticksBeanBluetooth(device.getAddress(), type));
				// The Bluetooth name is only the first model value. It is replaced by the model
				// string the phone sends after CONNECT.
				link.bean.setMobileModel(device.getName());
				devices.put(device.getAddress(), link);
			}
		}
		return start(link, new Opener() {
			@Override
			public Closeable open(Link link) throws IOException {
				BluetoothSocket socket = device.createRfcommSocketToServiceRecord(UUID.fromString(uuid));
				socket.connect();
				return socket;
			}
		});
	}

	private static int start(final Link link, final Opener opener) {
		final int generation;
		// Only state 0 or 3 may start a new attempt. The check, the generation bump and the change
		// to state 1 happen in one locked step, so two concurrent callers cannot both launch
		// threads.
		synchronized (link) {
			int state = link.bean.getPhoneState();
			if (state == 1 || state == 2) {
				return 0;
			}
			// For example, a link that failed at generation 2 becomes generation 3 here. Only the
			// thread holding 3 may later publish its socket or mark the phone connected.
			generation = ++link.generation;
			link.bean.setPhoneState(1);
		}
		notifyState(link.bean);
		Thread thread = new Thread("ConnectManager-" + link.key) {
			@Override
			public void run() {
				connect(link, generation, opener);
			}
		};
		// Daemon, so a thread blocked on a read does not keep the process alive.
		thread.setDaemon(true);
		thread.start();
		return 1;
	}

	/** 连接线程: 打开通道, 发送 CONNECT, 然后读取手机发来的数据 */
	private static void connect(Link link, int generation, Opener opener) {
		try {
			Closeable socket = opener.open(link);
			InputStream in;
			OutputStream out;
			// The two socket types share no interface for their streams, so each is cast
			// separately.
			if (socket instanceof Socket) {
				in = ((Socket) socket).getInputStream();
				out = ((Socket) socket).getOutputStream();
			} else {
				in = ((BluetoothSocket) socket).getInputStream();
				out = ((BluetoothSocket) socket).getOutputStream();
			}
			synchronized (link) {
				if (link.generation != generation) { // 连接期间已被断开
					// The freshly opened channel is closed instead of published, so the disconnect
					// that bumped the generation stays in effect.
					close(socket);
					return;
				}
				link.socket = socket;
				link.out = new DataOutputStream(out);
			}
			// If the CONNECT write fails, send has already marked the link failed, so this thread
			// just exits.
			if (!send(link, Common.TCP_CMD_CONNECT, null)) {
				return;
			}
			synchronized (link) {
				// Checked again because a disconnect may run between the send and this block. In
				// that case the state stays 0.
				if (link.generation == generation) {
					link.bean.setPhoneState(2);
				}
			}
			LOG.d(DBG, TAG, "connected: " + link.key);
			notifyState(link.bean);

			DataInputStream data = new DataInputStream(in);
			// The first reply frame is the phone's model in UTF-8. notifyList is enough here
			// because state 2 was already announced.
			link.bean.setMobileModel(new String(readFrame(data), "UTF-8"));
			notifyList(link.bean);
			// The loop ends only through an IOException, such as an EOF from readInt when the
			// phone closes or a read error after closeLink closes the socket.
			while (true) {
				MessageProcess.process(link.key, readFrame(data), DBG);
			}
		} catch (IOException e) {
			LOG.d(DBG, TAG, link.key + ": " + e);
			// A disconnect sets state 0, and a newer attempt changes the generation. In either
			// case this thread's error is expected and must not mark the link failed.
			synchronized (link) {
				if (link.generation != generation || link.bean.getPhoneState() == 0) {
					return; // 已被主动断开
				}
			}
			failed(link);
		}
	}

	/**
	 * Reads one frame of [int length][bytes]. readInt is big-endian, matching DataOutputStream,
	 * and readFully blocks until the whole frame has arrived.
	 */
	private static byte[] readFrame(DataInputStream in) throws IOException {
		byte[] frame = new byte[in.readInt()];
		in.readFully(frame);
		return frame;
	}

	/** 向一部手机发送命令, 失败时该手机置为连接失败 */
	private static boolean send(Link link, int cmd, byte[] extra) {
		// The length written is 4 for the command int plus the extra bytes, so a 100-byte extra
		// gives 104, then the command, then the 100 bytes. Writing under the link lock keeps
		// frames from heartBeat, startGame and exitGame from interleaving.
		synchronized (link) {
			if (link.out == null) {
				return false;
			}
			try {
				link.out.writeInt(4 + (extra == null ? 0 : extra.length));
				link.out.writeInt(cmd);
				if (extra != null) {
					link.out.write(extra);
				}
				link.out.flush();
				return true;
			} catch (IOException e) {
				LOG.e(DBG, TAG, "send " + cmd + " to " + link.key + " failed: " + e);
			}
		}
		// Reached only when a write threw. failed takes the link lock again itself.
		failed(link);
		return false;
	}

	private static void failed(Link link) {
		synchronized (link) {
			// Bumping the generation makes the reading thread, which errors once the socket
			// closes, return at its generation check instead of calling failed a second time.
			link.generation++;
			closeLink(link);
			link.bean.setPhoneState(3);
		}
		notifyState(link.bean);
	}

	/**
	 * Every caller holds the link lock. Closing the socket also ends a reader blocked in
	 * readFrame.
	 */
	private static void closeLink(Link link) {
		close(link.socket);
		link.socket = null;
		link.out = null;
	}

	private static void close(Closeable socket) {
		if (socket != null) {
			try {
				socket.close();
			} catch (IOException e) {
				e.printStackTrace();
			}
		}
	}

	/** 通知界面(Common.devicesConnectionImpl)和服务(Common.devicesConnectionStateImpl) */
	private static void notifyState(MobileJoysticksBean bean) {
		// The list listener is told first, then the state listener. Each reference is read and
		// used under its own Common lock.
		notifyList(bean);
		synchronized (Common.DevicesConnectionStateImplLock) {
			if (Common.devicesConnectionStateImpl != null) {
				Common.devicesConnectionStateImpl.notifyStatus(bean);
			}
		}
	}

	/** 只通知界面刷新列表(如收到手机型号) */
	private static void notifyList(MobileJoysticksBean bean) {
		synchronized (Common.devicesConnectionImplLock) {
			if (Common.devicesConnectionImpl != null) {
				// The list listener receives only whether this phone is now connected, meaning
				// state 2.
				Common.devicesConnectionImpl.notifyStatus(bean.getPhoneState() == 2);
			}
		}
	}

	private static List<Link> links() {
		synchronized (devices) {
			// Returns a snapshot so callers can loop without holding devices and may call methods
			// that take it again, as diconnectDevices does through diconnectDevice.
			return new ArrayList<Link>(devices.values());
		}
	}

	/** 所有手机 */
	public static List<MobileJoysticksBean> nowDevicesList() {
		List<MobileJoysticksBean> list = new ArrayList<MobileJoysticksBean>();
		for (Link link : links()) {
			list.add(link.bean);
		}
		return list;
	}

	/** 状态不是 state 的手机 */
	public static List<MobileJoysticksBean> nowDevicesListNotWithState(int state) {
		List<MobileJoysticksBean> list = new ArrayList<MobileJoysticksBean>();
		for (Link link : links()) {
			// The volatile state is read without the link lock, so a phone changing state during
			// the call may fall on either side.
			if (link.bean.getPhoneState() != state) {
				list.add(link.bean);
			}
		}
		return list;
	}

	/**
	 * 断开一部手机(发送 DISCONNECT), 手机仍留在列表中
	 * 
	 * @return 原来已连接或正在连接时为 true
	 */
	public static boolean diconnectDevice(String key) {
		Link link;
		synchronized (devices) {
			link = devices.get(key);
		}
		if (link == null) {
			return false;
		}
		synchronized (link) {
			int state = link.bean.getPhoneState();
			// Only connecting (1) or connected (2) phones are disconnected. Phones in state 0 or 3
			// return false and keep their state.
			if (state != 1 && state != 2) {
				return false;
			}
			// The generation bump together with state 0 lets the connection thread exit quietly,
			// whether it is still opening or already reading.
			link.generation++;
			link.bean.setPhoneState(0);
			if (link.out != null) {
				try {
					// DISCONNECT is written directly as a bare frame (length 4, then the command)
					// instead of through send. A write error is therefore only logged and does not
					// mark the phone failed.
					link.out.writeInt(4);
					link.out.writeInt(Common.TCP_CMD_DISCONNECT);
					link.out.flush();
				} catch (IOException e) {
					LOG.d(DBG, TAG, "disconnect " + key + ": " + e);
				}
			}
			closeLink(link);
		}
		LOG.d(DBG, TAG, "disconnected: " + key);
		notifyState(link.bean);
		return true;
	}

	/** 断开所有手机 */
	public static void diconnectDevices() {
		for (Link link : links()) {
			diconnectDevice(link.key);
		}
	}

	/** 列表中有这部手机(蓝牙地址或 IP) */
	public static boolean hasDevice(String key) {
		synchronized (devices) {
			return devices.containsKey(key);
		}
	}

	/** 断开并从列表中移除一部手机 */
	public static void removeDevice(String key) {
		// Works for phones in any state. Only connecting or connected ones are told to disconnect
		// before removal.
		diconnectDevice(key);
		synchronized (devices) {
			devices.remove(key);
		}
	}

	/** 心跳: 向已连接的手机发送 HEART_BEAT, 发送失败的手机置为连接失败 */
	public static void heartBeat() {
		for (Link link : links()) {
			// The state is checked without the lock. If the phone disconnects in between, send
			// sees a null stream and returns false without marking the phone failed.
			if (link.bean.getPhoneState() == 2) {
				send(link, Common.TCP_CMD_HEART_BEAT, null);
			}
		}
	}

	/** 游戏开始: 把该游戏类型的手机操作界面 zip 发给已连接的手机 */
	public static void startGame(String zipPath, int gameTypeId, String time) throws IOException {
		// The payload is gameTypeId as an int, time as modified UTF-8 with a two-byte length
		// prefix, then the raw zip bytes. The file is read into memory once, and the same bytes go
		// to every connected phone; an unreadable zip throws before any phone is sent anything.
		ByteArrayOutputStream extra = new ByteArrayOutputStream();
		DataOutputStream data = new DataOutputStream(extra);
		data.writeInt(gameTypeId);
		data.writeUTF(time);
		File zip = new File(zipPath);
		FileInputStream in = new FileInputStream(zip);
		try {
			FileUtils.copy(in, data);
		} finally {
			in.close();
		}
		for (Link link : links()) {
			if (link.bean.getPhoneState() == 2) {
				send(link, Common.TCP_CMD_STARTGAME, extra.toByteArray());
			}
		}
	}

	/** 游戏退出: 通知已连接的手机 */
	public static void exitGame() {
		// As with heartBeat, a failed send marks that one phone failed and the loop continues with
		// the rest.
		for (Link link : links()) {
			if (link.bean.getPhoneState() == 2) {
				send(link, Common.TCP_CMD_EXIT_GAME, null);
			}
		}
	}
}
