/*
 * Shows the devices that ConnectManager reports through nowDevicesListNotWithState(3). With
 * devices present it shows them as a list whose rows carry connect/disconnect and remove buttons;
 * with none it shows a main layout with add and manual-connect buttons. onResume installs a
 * DevicesConnectionImpl wrapping the handler into Common under its lock, and onPause removes it,
 * so connection events reach the handler only while this tab is resumed. Each handled message
 * reloads the list and picks the layout. onResume also starts Bluetooth connections for devices
 * queued in Common.connectDevices, and the focus and selection callbacks record state that
 * dispatchKeyEvent uses to steer D-pad moves between the list and the add button.
 */
package cn.dorvevia.station.game.activity;

import android.app.Activity;
import android.bluetooth.BluetoothAdapter;
import android.content.Context;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.ImageButton;
import android.widget.ListView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import cn.dorvevia.station.game.R;
import cn.dorvevia.station.game.bean.BlueToothBean;
import cn.dorvevia.station.game.bean.MobileJoysticksBean;
import cn.dorvevia.station.game.bean.MobileJoysticksBeanBluetooth;
import cn.dorvevia.station.game.bean.MobileJoysticksBeanWifi;
import cn.dorvevia.station.game.connection.ConnectManager;
import cn.dorvevia.station.game.interfaceimpl.DevicesConnectionImpl;
import cn.dorvevia.station.game.utils.Common;
import cn.dorvevia.station.game.utils.LOG;

import java.util.HashMap;
import java.util.List;
import java.util.Map;

/**
 * 设备管理的已连接设备列表 Activity
 */
public class DevicesManagerListActivity extends Activity implements View.OnClickListener, View.OnFocusChangeListener, AdapterView.OnItemSelectedListener {

	private static final String TAG = "DevicesManagerListActivity";

	private static final boolean DBG = true;

	/**
	 * Application context, used by the row adapters for inflating layouts and reading strings.
	 */
	private Context mContext;
	private RelativeLayout devicesMainLayout;
	private RelativeLayout devicesListLayout;
	private ListView devicesList;
	private ImageButton addDevice;
	private ImageButton handConnect;
	/**
	 * Set only in onResume; the handler installs fresh adapters without updating this field.
	 */
	private DevicesListViewAdapter adapter = null;

	/**
	 * The hosting tab activity, taken from getParent in init; onClick uses it to switch tabs, so
	 * this activity must run embedded in DevicesManagerMainActivity.
	 */
	private DevicesManagerMainActivity father;
	private List<MobileJoysticksBean> connectList = null;
	private BluetoothAdapter mBtAdapter;

	/** 装蓝牙设备的数组 */
	private Map<String, BlueToothBean> connectDevices = new HashMap<String, BlueToothBean>();

	/**
	 * 当前是否显示的视图 ： 没有设备正在连接显示 devicesMainLayout ,否则显示 devicesListLayout
	 */
	private int who_is_show = 0;

	/** value for 'who_is_show' */
	private int deviceMainShow = 1;
	private int deviceListShow = 2;

	/**
	 * Which control last gained focus (handConnectButton, addDeviceButton or deviceListFocus),
	 * written by onFocusChange; 0 until the first focus event.
	 */
	private int now_focus_button = 0;

	private int handConnectButton = 1;
	private int addDeviceButton = 2;
	private int deviceListFocus = 3;

	/**
	 * Overwritten with the row count each time the adapter's getCount runs.
	 */
	private int deviceListNumber = 0;

	/**
	 * Index of the selected row, written by onItemSelected; dispatchKeyEvent treats 0 as the top
	 * for UP and compares it with the row count for DOWN.
	 */
	private int now_select_position = 0;

	/**
	 * Receives connection events through the DevicesConnectionImpl installed in onResume and
	 * reloads the device list before looking at the message. In every branch below, a non-empty
	 * list gets a fresh adapter and the list layout, and a null or empty list switches to the main
	 * layout; the branches differ only in their log text.
	 */
	Handler handler = new Handler() {
		@Override
		public void handleMessage(Message msg) {
			connectList = ConnectManager.nowDevicesListNotWithState(3);
			if (msg != null) {
				// A non-empty connectIp on the connect tab marks a manually entered address; null
				// or empty marks an automatic connection.
				String ip = DevicesManagerConnectActivity.connectIp; // ip 不为空 : 非自动连接
				if (ip != null && !"".equals(ip)) {
					// Both values of the wificonnectionstate flag lead to the same refresh.
					boolean connected = msg.getData().getBoolean("wificonnectionstate");
					if (connected) {
						if (connectList != null && connectList.size() > 0) {
							devicesList.setAdapter(new DevicesListViewAdapter(mContext, connectList));
							LOG.d(DBG, TAG, "在非自动连接的情况下进行setAdapter, ip为: " + ip);

							showOrHideView(true, false);
						} else {
							showOrHideView(false, true);
						}

					} else {

						if (connectList != null && connectList.size() > 0) {
							devicesList.setAdapter(new DevicesListViewAdapter(mContext, connectList));
							LOG.d(DBG, TAG, "在非自动连接的情况下进行setAdapter, ip为: " + ip);

							showOrHideView(true, false);
						} else {
							showOrHideView(false, true);
						}
					}

				} else { // ip 为空 : 自动连接

					if (connectList != null && connectList.size() > 0) {
						devicesList.setAdapter(new DevicesListViewAdapter(mContext, connectList));
						LOG.d(DBG, TAG, "在自动连接的情况下进行setAdapter");

						showOrHideView(true, false);
					} else {
						showOrHideView(false, true);
					}

				}
			}
		}
	};

	/*
	 * (non-Javadoc)
	 * 
	 * @see android.app.Activity#onCreate(android.os.Bundle)
	 */
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.devices_list);
		this.init();
	}

	/**
	 * 初始化数据
	 */
	private void init() {
		mContext = this.getApplicationContext();
		this.mBtAdapter = BluetoothAdapter.getDefaultAdapter();

		// The cast requires the enclosing activity to be DevicesManagerMainActivity; it fails if
		// this activity is started on its own.
		this.father = (DevicesManagerMainActivity) this.getParent();

		devicesList = (ListView) findViewById(R.id.equipment_display_listView);
		// Lets the buttons inside each row take focus, so the connect and remove buttons can be
		// reached with the D-pad.
		devicesList.setItemsCanFocus(true);
		addDevice = (ImageButton) findViewById(R.id.addDevice);
		handConnect = (ImageButton) findViewById(R.id.equipment_hand);
		devicesMainLayout = (RelativeLayout) findViewById(R.id.main_equipment);
		devicesListLayout = (RelativeLayout) findViewById(R.id.equipment_display);

		// These registrations keep now_focus_button and now_select_position current for
		// dispatchKeyEvent.
		devicesList.setOnFocusChangeListener(this);
		addDevice.setOnClickListener(this);
		handConnect.setOnClickListener(this);
		handConnect.setOnFocusChangeListener(this);
		addDevice.setOnFocusChangeListener(this);

		devicesList.setOnItemSelectedListener(this);

	}

	/*
	 * (non-Javadoc)
	 * 
	 * @see android.app.Activity#onResume()
	 */
	@Override
	protected void onResume() {
		if (handler != null) {
			// Publishing the callback under Common.devicesConnectionImplLock pairs with the locked
			// clear in onPause; a new DevicesConnectionImpl is built on every resume.
			synchronized (Common.devicesConnectionImplLock) {
				Common.devicesConnectionImpl = new DevicesConnectionImpl(handler);
				LOG.d(DBG, TAG, "在 onResume中为wifiConnectionImpl 赋值");
			}

		}

		// 自动连接
		if (Common.connectDevices != null && Common.connectDevices.size() > 0) {
			if (connectDevices != null && connectDevices.size() > 0) {
				// Drops entries left from an earlier resume so only the current queue is
				// requested.
				connectDevices.clear();
			}

			connectDevices.putAll(Common.connectDevices);

			if (connectDevices != null && connectDevices.size() > 0) {
				for (String btAddress : connectDevices.keySet()) {
					if (mBtAdapter != null) {
						// The map key is not used; the address comes from each bean's getBtAdress,
						// and the result of addDeviceBluetooth is not checked.
						ConnectManager.addDeviceBluetooth(mBtAdapter.getRemoteDevice(connectDevices.get(btAddress).getBtAdress()),
								Common.BLUETOOTH_CONNECT_UUID_CLIENT);
					}
				}

				try {
					Common.connectDevices.clear();
				} catch (Exception e) {
					e.printStackTrace();
				}
			}
		}
		// 自动连接结束

		connectList = ConnectManager.nowDevicesListNotWithState(3);
		if (connectList != null && connectList.size() != 0) {
			LOG.d(DBG, TAG, "自动连接存在数据. 在onResume中进行setAdapter");
			adapter = new DevicesListViewAdapter(mContext, connectList);
			devicesList.setAdapter(adapter);
			this.showOrHideView(true, false);
		} else {
			this.showOrHideView(false, true);
			LOG.d(DBG, TAG, "自动连接无数据.");
		}
		super.onResume();
	}

	/*
	 * (non-Javadoc)
	 * 
	 * @see android.app.Activity#onPause()
	 */
	@Override
	protected void onPause() {
		// Clearing under the same lock stops connection events from reaching this handler while
		// the tab is paused.
		synchronized (Common.devicesConnectionImplLock) {
			if (null != Common.devicesConnectionImpl) {
				Common.devicesConnectionImpl = null;
				LOG.d(DBG, TAG, "在 onStop 中将 wifiConnectionImpl 设置为 null");
			}
		}
		super.onPause();
	}

	/*
	 * (non-Javadoc)
	 * 
	 * @see android.view.View.OnClickListener#onClick(android.view.View)
	 */
	@Override
	public void onClick(View v) {
		// Both buttons open the select tab (STATE_SELECT) of the host; the addDevice case falls
		// into default, which only breaks, so the result is the same.
		switch (v.getId()) {
		case R.id.equipment_hand:
			this.father.setCurrentTab(this.father.STATE_SELECT);
			break;
		case R.id.addDevice:
			this.father.setCurrentTab(this.father.STATE_SELECT);
		default:
			break;
		}
	}

	/**
	 * 根据入参显示或者隐藏 listview or mainView
	 * 
	 * @param listView
	 *            设备列表
	 * @param devicesMainView
	 *            操作控件界面
	 * 
	 */
	public void showOrHideView(boolean listView, boolean devicesMainView) {
		// The two layouts are switched independently. who_is_show records the visible one; if both
		// flags are true the main layout wins because it is assigned second, and if both are false
		// who_is_show keeps its old value.
		if (listView) {
			devicesListLayout.setVisibility(View.VISIBLE);

			this.who_is_show = this.deviceListShow;

		} else {
			devicesListLayout.setVisibility(View.GONE);
		}

		if (devicesMainView) {
			devicesMainLayout.setVisibility(View.VISIBLE);

			this.who_is_show = this.deviceMainShow;

		} else {
			devicesMainLayout.setVisibility(View.GONE);
		}
	}

	/*
	 * (non-Javadoc)
	 * 
	 * @see android.view.View.OnFocusChangeListener#onFocusChange(android.view.
	 * View, boolean)
	 */
	@Override
	public void onFocusChange(View v, boolean hasFocus) {
		// Only gaining focus is recorded; losing focus leaves the previous value, so
		// now_focus_button names the last control that gained focus.
		switch (v.getId()) {
		case R.id.equipment_hand:
			if (hasFocus) {
				this.now_focus_button = handConnectButton;
			}

			break;

		case R.id.addDevice:
			if (hasFocus) {
				this.now_focus_button = addDeviceButton;
			}

			break;

		case R.id.equipment_display_listView:
			if (hasFocus) {
				this.now_focus_button = deviceListFocus;
			}

			break;

		default:
			break;
		}
	}

	/*
	 * (non-Javadoc)
	 * 
	 * @see
	 * android.app.Activity#dispatchKeyEvent(android.view.KeyEvent)
	 */
	@Override
	public boolean dispatchKeyEvent(KeyEvent event) {
		// Returning consumed (true) without calling super swallows the key and keeps focus where
		// it is. Only ACTION_DOWN events of the D-pad arrows are inspected; key-up events and all
		// other keys go to super.
		boolean consumed = true;
		LOG.d(DBG, TAG, "event: " + event.toString());

		// down
		if (event.getKeyCode() == KeyEvent.KEYCODE_DPAD_DOWN && event.getAction() == KeyEvent.ACTION_DOWN) {
			// DOWN on either button is swallowed, so focus cannot leave them downward.
			if (this.now_focus_button == this.handConnectButton) {
				return consumed;
			}
			if (this.now_focus_button == this.addDeviceButton) {
				return consumed;
			}

			if (this.now_focus_button == this.deviceListFocus) {
				// With more than one row, DOWN moves inside the list until the last row is
				// selected. For example, with 3 rows, position 1 gives 3 == 2, false, and the key
				// goes to super; position 2 gives 3 == 3, true, and focus jumps to the add button.
				// With 0 or 1 row, focus goes straight to the add button.
				if (devicesList.getCount() > 1) {
					if (!this.comparePosition()) {
						return super.dispatchKeyEvent(event);
					} else {
						addDevice.setFocusable(true);
						addDevice.requestFocus();
					}
				}

				addDevice.setFocusable(true);
				addDevice.requestFocus();

				return consumed;
			}

		}

		// up
		if (event.getKeyCode() == KeyEvent.KEYCODE_DPAD_UP && event.getAction() == KeyEvent.ACTION_DOWN) {
			// UP from the add button returns focus to the list.
			if (this.now_focus_button == this.addDeviceButton) {
				devicesList.setFocusable(true);
				devicesList.requestFocus();
				return consumed;
			}

			if (this.now_focus_button == this.handConnectButton) {
				return consumed;
			}

			// UP on the first row is swallowed; on other rows it falls through to super at the end
			// and moves the selection up.
			if (this.now_focus_button == this.deviceListFocus && this.now_select_position == 0) {
				return consumed;
			}
		}

		// left
		if (event.getKeyCode() == KeyEvent.KEYCODE_DPAD_LEFT && event.getAction() == KeyEvent.ACTION_DOWN) {
			// Sets the shared Common.equipmentControlToMainActivity flag, then lets the framework
			// move focus left.
			Common.equipmentControlToMainActivity = true;
			return super.dispatchKeyEvent(event);
		}

		// right
		if (event.getKeyCode() == KeyEvent.KEYCODE_DPAD_RIGHT && event.getAction() == KeyEvent.ACTION_DOWN) {
			return super.dispatchKeyEvent(event);
		}

		return super.dispatchKeyEvent(event);
	}

	/**
	 * 获取当前 position 与 设备列表的数量比较
	 * 
	 * @return
	 */
	private boolean comparePosition() {

		// True when the selected row is the last one (count == position + 1); a missing list also
		// counts as being at the end.
		return this.devicesList == null ? true : this.devicesList.getCount() == this.now_select_position + 1;
	}

	/*
	 * (non-Javadoc)
	 * 
	 * @see
	 * android.widget.AdapterView.OnItemSelectedListener#onItemSelected(android
	 * .widget.AdapterView, android.view.View, int, long)
	 */
	@Override
	public void onItemSelected(AdapterView<?> parent, View view, int position, long id) {
		// Called for every selection change, including those made with the D-pad.
		this.now_select_position = position;
		LOG.d(DBG, TAG, "position: " + position);
	}

	/*
	 * (non-Javadoc)
	 * 
	 * @see
	 * android.widget.AdapterView.OnItemSelectedListener#onNothingSelected(android
	 * .widget.AdapterView)
	 */
	@Override
	public void onNothingSelected(AdapterView<?> parent) {
		// do nothing
	}

	/**
	 * @Title: DevicesListViewAdapter
	 * 
	 */
	private class DevicesListViewAdapter extends BaseAdapter {

		LayoutInflater inflater;
		/**
		 * The adapter's own reference to the list it shows, shadowing the activity field; the
		 * remove handler edits this list in place.
		 */
		List<MobileJoysticksBean> connectList;

		/**
		 * @param context
		 */
		public DevicesListViewAdapter(Context context, List<MobileJoysticksBean> connectList) {
			this.inflater = LayoutInflater.from(context);
			this.connectList = connectList;
		}

		/*
		 * (non-Javadoc)
		 * 
		 * @see android.widget.Adapter#getCount()
		 */
		@Override
		public int getCount() {
			// Also copies the size into the outer deviceListNumber.
			deviceListNumber = this.connectList.size();
			return this.connectList.size();
		}

		/*
		 * (non-Javadoc)
		 * 
		 * @see android.widget.Adapter#getItem(int)
		 */
		@Override
		public Object getItem(int position) {
			return connectList.get(position);
		}

		/*
		 * (non-Javadoc)
		 * 
		 * @see android.widget.Adapter#getItemId(int)
		 */
		@Override
		public long getItemId(int position) {
			return position;
		}

		/*
		 * (non-Javadoc)
		 * 
		 * @see android.widget.Adapter#getView(int, android.view.View,
		 * android.view.ViewGroup)
		 */
		@Override
		public View getView(final int position, View convertView, ViewGroup parent) {

			// A new row is inflated on every call and convertView is ignored, so each row gets
			// fresh views and listeners bound to its position.
			final MobileJoysticksBean joysticksBean = connectList.get(position);
			int connectType = joysticksBean.getConnectType();

			convertView = inflater.inflate(R.layout.equipmentmanage_success_child, null);

			TextView connectNum = (TextView) convertView.findViewById(R.id.connectNum);
			TextView mobileMode = (TextView) convertView.findViewById(R.id.phone_model);
			TextView ipAddress = (TextView) convertView.findViewById(R.id.ip_address);
			final ImageButton connect = (ImageButton) convertView.findViewById(R.id.equipmentdisconnect);
			ImageButton remove = (ImageButton) convertView.findViewById(R.id.equipmentremove);

			String device_address = null;
			// Type 0 (WiFi) shows the IP and type 1 (Bluetooth) shows the MAC, with the label
			// position + 1 followed by P; for example, row 0 shows "1P". Other types leave the
			// address null and the label unset.
			switch (connectType) {
			// ADP_WIFI
			case 0:
				device_address = ((MobileJoysticksBeanWifi) joysticksBean).getIpAddress();
				connectNum.setText((position + 1) + "P");
				connectNum.setBackgroundResource(R.drawable.devices_child_wifi);
				break;

			// ADP_BT
			case 1:
				device_address = ((MobileJoysticksBeanBluetooth) joysticksBean).getBluetoothMac();
				connectNum.setText((position + 1) + "P");
				connectNum.setBackgroundResource(R.drawable.devices_child_bluetooth);
				break;

			default:
				break;
			}
			String model = joysticksBean.getMobileModel();
			// A missing or empty model is shown as the connectionFail string.
			if (model == null || "".equals(model)) {
				model = mContext.getString(R.string.connectionFail);
			}
			final int phoneState = joysticksBean.getPhoneState();

			LOG.d(DBG, TAG, " 添加到listView中的第 " + position + "个 item 的 phoneState为: " + phoneState + "  ip为: " + device_address);

			int showState = -1;

			// Maps phoneState to the button image: 1 shows connecting and disables the button, 2
			// shows equipment_disconnect, and 0, 3 and 4 show equipment_connect; any other value
			// leaves showState at -1.
			switch (phoneState) {
			case 0:
				showState = R.drawable.equipment_connect;
				break;
			case 1:
				showState = R.drawable.equipment_connecting;
				connect.setEnabled(false);
				break;
			case 2:
				showState = R.drawable.equipment_disconnect;
				break;
			case 3:
				showState = R.drawable.equipment_connect;
				break;
			case 4:
				showState = R.drawable.equipment_connect;
				break;
			default:
				break;
			}

			connect.setBackgroundResource(showState);
			mobileMode.setText(model);
			ipAddress.setText(device_address);

			// 连接或断开按钮
			connect.setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View v) {
					// The bean is fetched again at click time, so its current phoneState decides
					// the action rather than the state the row was drawn with.
					final MobileJoysticksBean joysticksBean = connectList.get(position);
					final int phoneState = joysticksBean.getPhoneState();

					String ip = null; // 根据连接的类型来判断连接的手机ip 还是 蓝牙mac地址
					int itemConnectType = joysticksBean.getConnectType();

					switch (itemConnectType) {
					// ADP_WIFI
					case 0:
						ip = ((MobileJoysticksBeanWifi) joysticksBean).getIpAddress();
						break;

					// ADP_BT
					case 1:
						ip = ((MobileJoysticksBeanBluetooth) joysticksBean).getBluetoothMac();
						break;

					default:
						break;
					}

					LOG.d(DBG, TAG, "点击的item为: " + position);
					LOG.d(DBG, TAG, "被点击item的phoneState为 : " + phoneState);
					// State 2 disconnects by address and, on success, shows the connect image. Any
					// other state shows the connecting image and starts a connection: WiFi to port
					// 33233 with source UI, or Bluetooth with the client UUID. Only a return of 1
					// switches the image to disconnect; otherwise the connecting image stays.
					if (phoneState == 2) { // 当前已连接的ip
						boolean success = ConnectManager.diconnectDevice(ip);
						if (success) {
							connect.setBackgroundResource(R.drawable.equipment_connect);
							LOG.d(DBG, TAG, "断开成功 : ip 为 : " + ip);
						}
					} else { // 未连接: 可连接或者连接失败的手机ip
						LOG.d(DBG, TAG, "Action_up 非连接的状态");
						connect.setBackgroundResource(R.drawable.equipment_connecting);

						int connectState = -1; // 连接的状态
						switch (itemConnectType) {
						// ADP_WIFI
						case 0:
							connectState = ConnectManager.addDeviceWifi(ip, 33233, ConnectManager.REQUESTSRC.UI);
							break;

						// ADP_BT
						case 1:
							connectState = ConnectManager.addDeviceBluetooth(mBtAdapter.getRemoteDevice(ip), Common.BLUETOOTH_CONNECT_UUID_CLIENT);
							break;

						default:
							break;
						}

						if (connectState == 1) { // 返回成功
							connect.setBackgroundResource(R.drawable.equipment_disconnect);

							LOG.d(DBG, TAG, "连接设备成功 ip: " + ip);
						}
					}

					// After either action, focus returns to the list.
					devicesList.setFocusable(true);
					devicesList.requestFocus();
				}
			});

			// 移除按钮
			remove.setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View v) {
					final MobileJoysticksBean joysticksBean = connectList.get(position);

					String ipAddress = null; // 根据连接的类型来判断连接的手机ip 还是 蓝牙mac地址

					switch (joysticksBean.getConnectType()) {
					// ADP_WIFI
					case 0:
						ipAddress = ((MobileJoysticksBeanWifi) joysticksBean).getIpAddress();
						break;

					// ADP_BT
					case 1:
						ipAddress = ((MobileJoysticksBeanBluetooth) joysticksBean).getBluetoothMac();
						break;

					default:
						break;
					}

					// Removal uses the same IP or MAC that the row displays.
					ConnectManager.removeDevice(ipAddress);

					// If devices remain, the adapter's list is refilled in place from a fresh
					// query. If none remain, the main layout is shown and the old entries stay in
					// the now hidden list. notifyDataSetChanged redraws in both cases.
					List<MobileJoysticksBean> list = ConnectManager.nowDevicesListNotWithState(3);
					if (list != null && list.size() > 0) {
						connectList.clear();
						connectList.addAll(list);
					} else {
						showOrHideView(false, true);
					}

					notifyDataSetChanged();
				}
			});

			LOG.d(DBG, TAG, "连接的手机型号 : " + model + " ip: " + device_address);

			return convertView;
		}
	}
}
