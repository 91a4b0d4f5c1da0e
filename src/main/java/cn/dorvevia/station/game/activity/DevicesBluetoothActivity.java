/*
 * Lets the user find nearby Bluetooth phones and connect to them, in one of two modes shown as
 * panels of the same screen: direct connection and manual selection. Both search buttons call
 * discoveryDevices, which resets the lists, starts discovery, and adds already-paired phones at
 * once. mReceiver adds each unpaired phone found, then, once discovery ends, connects every queued
 * address through ConnectManager in direct mode. In manual mode the checked rows are collected in
 * Common.connectDevices instead. While resumed, the activity places a DevicesConnectionImpl built
 * on its handler in Common, and the handler redraws the direct list from
 * ConnectManager.nowDevicesList.
 */
package cn.dorvevia.station.game.activity;

import android.app.Activity;
import android.app.ProgressDialog;
import android.bluetooth.BluetoothAdapter;
import android.bluetooth.BluetoothClass;
import android.bluetooth.BluetoothDevice;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.CheckBox;
import android.widget.CompoundButton;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import cn.dorvevia.station.game.R;
import cn.dorvevia.station.game.bean.BlueToothBean;
import cn.dorvevia.station.game.bean.MobileJoysticksBean;
import cn.dorvevia.station.game.bean.MobileJoysticksBeanBluetooth;
import cn.dorvevia.station.game.connection.ConnectManager;
import cn.dorvevia.station.game.interfaceimpl.DevicesConnectionImpl;
import cn.dorvevia.station.game.utils.Common;
import cn.dorvevia.station.game.utils.LOG;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.Set;

/**
 * Hosted as a child page of DevicesManagerMainActivity, whose tabs it switches through father when
 * the cancel or next buttons are pressed.
 */
public class DevicesBluetoothActivity extends Activity implements View.OnClickListener
	{
		private static final String TAG = "LY_17StationGame_DevicesBluetoothActivity";
		
		private static final boolean DBG = true;
		
		/**
		 * Taken from getParent in init, so this activity must run inside
		 * DevicesManagerMainActivity; every cancel and next click dereferences it.
		 */
		private DevicesManagerMainActivity father;
		private Context mContext;
		// 直接连接 、手动选择连接
		private ImageButton autoConnect_button, handConnect_button;
		// 显示可连接设备、手动选择连接列表
		private ListView autoConnect_listView, handeConnect_listView;
		private RelativeLayout autoConnect_layout;
		private LinearLayout handConnect_layout;
		private ImageButton auto_next, auto_cancel, hand_next, hand_cancel;
		private ProgressDialog searchDeviceDialog;
		/**
		 * Rows of the direct-connection list for the current search round.
		 */
		private List<BlueToothBean> btSearchList = null;
		/**
		 * Rows of the manual-selection list; paired phones put the same bean objects here and in
		 * btSearchList.
		 */
		private List<BlueToothBean> handSearchList = null;
		/**
		 * MAC addresses that mReceiver connects in bulk when discovery finishes in direct mode.
		 */
		private List<String> autoConnectDevices = null;
		
		/**
		 * Addresses already reported by ACTION_FOUND in this round, used only as a seen-set so
		 * repeated broadcasts for one device add a single row.
		 */
		private Map<String, String> btAdressMap = null;
		// 0为直接连接此页面  ;   1为手动选择此页面
		private int change_state = 0;
		private BluetoothAdapter mBtAdapter;// 本地的蓝牙适配器
		/**
		 * Values stored in change_state; the receiver, the handler and the row adapter all branch
		 * on it.
		 */
		private static final int AUTOCONNECT = 0;
		private static final int HANDCONNECT = 1;
		
		@Override
		protected void onCreate(Bundle savedInstanceState)
			{
				super.onCreate(savedInstanceState);
				setContentView(R.layout.devices_bt_select);
				mContext = getApplicationContext();
				
				// Must follow setContentView, because init looks up every view in that layout.
				init();
				
			}
			
		/**
		 * 初始化变量和界面空间的时间监听
		 */
		
		private void init()
			{
				this.father = (DevicesManagerMainActivity)this.getParent();
				btSearchList = new ArrayList<BlueToothBean>();
				handSearchList = new ArrayList<BlueToothBean>();
				btAdressMap = new HashMap<String, String>();
				autoConnectDevices = new ArrayList<String>();
				autoConnect_button = (ImageButton)findViewById(R.id.autoconnect);
				handConnect_button = (ImageButton)findViewById(R.id.handsearch);
				auto_next = (ImageButton)findViewById(R.id.bluetooth_auto_next);
				auto_cancel = (ImageButton)findViewById(R.id.bluetooth_auto_cancel);
				hand_next = (ImageButton)findViewById(R.id.bluetooth_hand_next);
				hand_cancel = (ImageButton)findViewById(R.id.bluetooth_hand_cancel);
				autoConnect_listView = (ListView)findViewById(R.id.devices_bt_autoConnect_listView);
				handeConnect_listView = (ListView)findViewById(R.id.devices_bt_handConnect_listView);
				autoConnect_layout = (RelativeLayout)findViewById(R.id.bt_autoConnect_layout);
				handConnect_layout = (LinearLayout)findViewById(R.id.bt_handConnect_layout);
				// Starts on the direct panel, matching change_state's initial value of
				// AUTOCONNECT.
				showView(true, false);
				autoConnect_button.setOnClickListener(this);
				handConnect_button.setOnClickListener(this);
				auto_cancel.setOnClickListener(this);
				hand_cancel.setOnClickListener(this);
				auto_next.setOnClickListener(this);
				hand_next.setOnClickListener(this);
				mBtAdapter = BluetoothAdapter.getDefaultAdapter();
				
				// 注册几个接收蓝牙广播的事件
				IntentFilter filter = new IntentFilter(BluetoothDevice.ACTION_FOUND);//搜索到蓝牙设备广播
				// The same receiver is registered under two filters; the single unregisterReceiver
				// call in onDestroy removes both registrations.
				registerReceiver(mReceiver, filter);
				filter = new IntentFilter(BluetoothAdapter.ACTION_DISCOVERY_FINISHED);//蓝牙搜索结束广播  
				registerReceiver(mReceiver, filter);
			}
			
		/**
		 * 设置button为不可点击
		 */
		
		private void setEnableFalse()
			{
				// Grays out both search buttons and the direct panel's next button but leaves
				// auto_cancel enabled, so the user can still return to the list page.
				autoConnect_button.setEnabled(false);
				autoConnect_button.setBackgroundResource(R.drawable.autoconnect_gray);
				handConnect_button.setEnabled(false);
				handConnect_button.setBackgroundResource(R.drawable.handsearch_gray);
				auto_next.setEnabled(false);
				auto_next.setBackgroundResource(R.drawable.next_gray);
				auto_cancel.setEnabled(true);
			}
			
		/**
		 * 启动检测是否存在于支持蓝牙，支持的情况下在打开本地蓝牙改变Common.devices里的连接状态
		 */
		@Override
		protected void onResume()
			{
				super.onResume();
				
				// A null default adapter means the device has no Bluetooth, which falls through to
				// the toast and disabled buttons at the end.
				if (mBtAdapter != null)
					{
						if (!mBtAdapter.isEnabled())
							{
								// When Bluetooth is off and not on, the method returns here, so no
								// connection listener is installed and the lists are not rebound.
								if (mBtAdapter.getState() != BluetoothAdapter.STATE_ON)
									{
										Toast.makeText(mContext, mContext.getString(R.string.BluetoothDeviceNotON), Toast.LENGTH_LONG).show();
										// 设置按钮为不可点击
										setEnableFalse();
										return;
									}
									
								// 如果蓝牙设备未开启，则开启蓝牙功能
								Intent btIntent = new Intent(BluetoothAdapter.ACTION_REQUEST_ENABLE);
								// Asks the system to turn Bluetooth on; the result is not awaited,
								// and the next onResume checks the adapter again.
								startActivity(btIntent);
								
							}
						else
							{
								// 蓝牙已开启，恢复setEnableFalse置灰的按钮
								changeButtonState(true);
								// Restores the colored backgrounds that setEnableFalse replaced
								// with gray ones.
								autoConnect_button.setBackgroundResource(R.drawable.autoconnect_bt);
								handConnect_button.setBackgroundResource(R.drawable.handsearch_bt);
								auto_next.setBackgroundResource(R.drawable.equipment_next);
							}
						// 动态检测设备是否已连接的UI
						if (handler != null)
							{
								// The shared lock guards Common.devicesConnectionImpl; onPause
								// clears it under the same lock, so the handler is only reachable
								// while this page is in the foreground.
								synchronized (Common.devicesConnectionImplLock)
									{
										Common.devicesConnectionImpl = new DevicesConnectionImpl(handler);
										
									}
							}
							
						// 恢复当前选择的绑定手柄连接列表
						if (change_state == AUTOCONNECT)
							{
								// Rebinds the list for the current mode so rows reflect bean state
								// that may have changed while the page was paused.
								autoConnect_listView.setAdapter(new BluetoothListViewAdapter(mContext, btSearchList));
								
							}
						else if (change_state == HANDCONNECT)
							{
								handeConnect_listView.setAdapter(new BluetoothListViewAdapter(mContext, handSearchList));
							}
							
					}
				else
					{
						Toast.makeText(mContext, mContext.getString(R.string.nosuchBluetoothDevice), Toast.LENGTH_LONG).show();
						setEnableFalse();
					}
					
			}
			
		@Override
		protected void onPause()
			{
				// Undoes what onResume installed, so connection updates stop reaching this page's
				// handler while it is not visible.
				synchronized (Common.devicesConnectionImplLock)
					{
						if (Common.devicesConnectionImpl != null)
							{
								Common.devicesConnectionImpl = null;
							}
					}
				super.onPause();
			}
			
		@Override
		public void onClick(View v)
			{
				switch (v.getId())
					{
							// 点击开始进行搜索
							// 直接连接
						case R.id.autoconnect:
							{
								// change_state is set before discoveryDevices because that method
								// reads it to decide which list to redraw and whether to queue
								// addresses for connecting.
								showView(true, false);
								change_state = AUTOCONNECT;
								discoveryDevices();
								// All buttons stay disabled until the ACTION_DISCOVERY_FINISHED
								// branch of mReceiver re-enables them.
								changeButtonState(false);
							}
							break;
						// 手动连接
						case R.id.handsearch:
							{
								showView(false, true);
								change_state = HANDCONNECT;
								discoveryDevices();
								changeButtonState(false);
							}
							break;
						case R.id.bluetooth_auto_cancel:
							{
								// Drops the found rows and returns to the device list page without
								// connecting anything further.
								btSearchList.clear();
								father.setCurrentTab(father.STATE_LISTPAGE);
							}
							break;
						case R.id.bluetooth_auto_next:
							{
								// Connections were already started when discovery finished, so
								// next only clears the rows and navigates.
								if (btSearchList != null && btSearchList.size() > 0)
									{
										btSearchList.clear();
									}
								father.setCurrentTab(father.STATE_LISTPAGE);
							}
							break;
						case R.id.bluetooth_hand_cancel:
							{
								btSearchList.clear();
								// Discards every manual selection made on this page before
								// leaving.
								Common.connectDevices.clear();
								father.setCurrentTab(father.STATE_LISTPAGE);
							}
							break;
						case R.id.bluetooth_hand_next:
							if (btSearchList != null && btSearchList.size() > 0)
								{
									btSearchList.clear();
								}
							// Manual next only leaves the page when at least one row has been
							// checked; otherwise it shows the unSelectDevices toast and stays.
							if (Common.connectDevices != null && Common.connectDevices.size() > 0)
								{
									father.setCurrentTab(father.STATE_LISTPAGE);
								}
							else
								{
									Toast.makeText(mContext, mContext.getString(R.string.unSelectDevices), Toast.LENGTH_LONG).show();
								}
							break;
						default:
							break;
					}
					
			}
			
		// 按键是否可点击
		private void changeButtonState(boolean buttonState)
			{
				// Sets the same enabled flag on all six buttons; backgrounds are left unchanged.
				if (buttonState)
					{
						autoConnect_button.setEnabled(true);
						handConnect_button.setEnabled(true);
						auto_next.setEnabled(true);
						hand_next.setEnabled(true);
						auto_cancel.setEnabled(true);
						hand_cancel.setEnabled(true);
						
					}
				else
					{
						autoConnect_button.setEnabled(false);
						handConnect_button.setEnabled(false);
						auto_next.setEnabled(false);
						hand_next.setEnabled(false);
						auto_cancel.setEnabled(false);
						hand_cancel.setEnabled(false);
					}
					
			}
			
		/**
		 * 搜索可连接蓝牙设备  和 展示已配对设备
		 * 
		 */
		
		private void discoveryDevices()
			{
				// Resets all per-round state so a new search starts with empty lists, an empty
				// seen-set and no queued addresses.
				if (btAdressMap != null && btAdressMap.size() > 0)
					{
						btAdressMap.clear();
					}
				if (btSearchList != null && btSearchList.size() > 0)
					{
						btSearchList.clear();
					}
					
				if (handSearchList != null && handSearchList.size() > 0)
					{
						handSearchList.clear();
					}
				if (autoConnectDevices != null && autoConnectDevices.size() > 0)
					{
						autoConnectDevices.clear();
					}
				// 清空后重新绑定列表, 列表控件不再保留上次搜索的行数
				autoConnect_listView.setAdapter(new BluetoothListViewAdapter(mContext, btSearchList));
				// Rebinding to the emptied lists makes both views drop the rows of the previous
				// search at once.
				handeConnect_listView.setAdapter(new BluetoothListViewAdapter(mContext, handSearchList));
					
				if (mBtAdapter != null)
					{
						// 如果蓝牙设备正在搜索中 则停止并重新搜索
						if (mBtAdapter.isDiscovering())
							{
								// An ongoing discovery is stopped first so startDiscovery begins a
								// fresh round and a fresh ACTION_DISCOVERY_FINISHED follows.
								mBtAdapter.cancelDiscovery();
								LOG.d(DBG, TAG, "停止正在发现");
							}
						// 开始发现
						mBtAdapter.startDiscovery();
						// Built on DevicesManagerMainActivity's static context and made
						// non-cancelable, so the spinner stays until the finish broadcast or
						// onDestroy dismisses it.
						searchDeviceDialog = new ProgressDialog(DevicesManagerMainActivity.mContext);
						searchDeviceDialog.setProgressStyle(ProgressDialog.STYLE_SPINNER);
						searchDeviceDialog.setMessage(this.getResources().getString(R.string.searching));
						searchDeviceDialog.setCancelable(false);
						if (searchDeviceDialog != null && !searchDeviceDialog.isShowing())
							{
								searchDeviceDialog.show();
							}
							
						// 得到已配对的设备列表
						Set<BluetoothDevice> pairedDevices = mBtAdapter.getBondedDevices();
						
						// Paired devices are listed straight away because ACTION_FOUND handling
						// skips bonded devices; without this step they would never appear.
						if (pairedDevices != null && pairedDevices.size() > 0)
							{
								for (BluetoothDevice device : pairedDevices)
									{
										// Only phones are kept; for example, a paired computer is
										// left out of both lists.
										if (device.getBluetoothClass().getMajorDeviceClass() == BluetoothClass.Device.Major.PHONE)
											{
												BlueToothBean blueToothBean = new BlueToothBean();
												blueToothBean.setBtName(device.getName());
												blueToothBean.setBtAdress(device.getAddress());
												// State 0 is drawn by the adapter with the
												// btDisconnect text.
												blueToothBean.setBtConnect(0);
												blueToothBean.setDeviceType(device.getBluetoothClass().getMajorDeviceClass());
												// One bean is added to both lists, so checking it in
												// manual mode also changes the object held by
												// btSearchList.
												btSearchList.add(blueToothBean);
												handSearchList.add(blueToothBean);
												if (change_state == AUTOCONNECT)
													{
														if (btSearchList != null && btSearchList.size() > 0)
															{
																autoConnect_listView.setAdapter(new BluetoothListViewAdapter(mContext, btSearchList));
																// In direct mode each paired phone's address is
																// queued, so it is connected when discovery
																// finishes.
																autoConnectDevices.add(device.getAddress());
																
															}
													}
												else if (change_state == HANDCONNECT)
													{
														if (btSearchList != null && btSearchList.size() > 0)
															{
																handeConnect_listView.setAdapter(new BluetoothListViewAdapter(mContext, handSearchList));
															}
													}
													
											}
										
									}
									
							}
					}
			}
			
		/**
		 * 显示选中按钮的右侧操作界面
		 * 
		 * @param autoConnect
		 *            //直接连接
		 * @param handConnect
		 *            //手动连接
		 */
		
		private void showView(boolean autoConnect, boolean handConnect)
			{
				// Each flag sets its panel to VISIBLE or GONE independently; callers pass exactly
				// one true.
				if (autoConnect)
					{
						autoConnect_layout.setVisibility(View.VISIBLE);
					}
				else
					{
						autoConnect_layout.setVisibility(View.GONE);
					}
				if (handConnect)
					{
						handConnect_layout.setVisibility(View.VISIBLE);
					}
				else
					{
						handConnect_layout.setVisibility(View.GONE);
					}
					
			}
			
		/**
		 * 蓝牙搜索结果的显示空间的数据适配器
		 * 
		 */
		
		private class BluetoothListViewAdapter extends BaseAdapter
			{
				/**
				 * Reassigned on every getView call, so it only holds the most recently built row.
				 */
				View childView = null;
				LayoutInflater inflater;
				List<BlueToothBean> btDeviceList;
				
				/**
				 * Keeps a reference to the caller's list, so beans added to that list later are
				 * counted once the view redraws.
				 */
				public BluetoothListViewAdapter(Context context, List<BlueToothBean> btSearchList)
					{
						inflater = LayoutInflater.from(context);
						btDeviceList = btSearchList;
					}
					
				@Override
				public int getCount()
					{
						// A null list is shown as zero rows.
						return btDeviceList != null ? btDeviceList.size() : 0;
					}
					
				@Override
				public Object getItem(int position)
					{
						return btDeviceList.get(position);
					}
					
				@Override
				public long getItemId(int position)
					{
						return position;
					}
					
				@Override
				public View getView(int position, View convertView, ViewGroup parent)
					{
						// The row layout is chosen from change_state when each row is drawn, not
						// when the adapter was built; a new row is inflated every time and
						// convertView is not reused.
						if (change_state == HANDCONNECT)
							{
								// 手动连接
								childView = inflater.inflate(R.layout.devices_bthandconnect_child, null);
								// 得到复用组件
								final CheckBox checkBox = (CheckBox)childView.findViewById(R.id.bt_handConnect_checkBox);
								TextView btName = (TextView)childView.findViewById(R.id.bt_handConnect_name);
								TextView btAdress = (TextView)childView.findViewById(R.id.bt_handConnect_adress);
								ImageView deviceType = (ImageView)childView.findViewById(R.id.bthand_deviceType);
								// Positions outside the list return the inflated row with its
								// default contents.
								if (position >= 0 && position <= btDeviceList.size() - 1)
									{
										final BlueToothBean bean = btDeviceList.get(position);
										// 各个数据的显示
										btName.setText(bean.getBtName());
										btAdress.setText(bean.getBtAdress());
										// Phones and computers get their own icons; any other
										// major class, or a zero type, shows the unknown-device
										// icon.
										switch (bean.getDeviceType())
											{
												case BluetoothClass.Device.Major.PHONE:
													{
														deviceType.setImageResource(R.drawable.phone);
													}
													break;
												case BluetoothClass.Device.Major.COMPUTER:
													{
														deviceType.setImageResource(R.drawable.computer);
													}
													break;
												default:
													deviceType.setImageResource(R.drawable.unknown_device);
													break;
											}
										//判断checkbox的状态，决定TRUE或者FALSE
										if (bean.isChecked())
											{
												checkBox.setChecked(true);
											}
										else
											{
												checkBox.setChecked(false);
											}
										LOG.d(DBG, TAG, "connectDevices  大小: " + Common.connectDevices.size());
										// 给选择框设置监听器
										checkBox.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener()
											{
												@Override
												public void onCheckedChanged(CompoundButton buttonView, boolean isChecked)
													{
														// Selections are keyed by address, so checking the
														// same device twice keeps one entry, and unchecking
														// removes it.
														if (isChecked)
															{
																LOG.d(DBG, TAG, "checkbox -> true");
																bean.setChecked(true);
																// 保存选中结果
																Common.connectDevices.put(bean.getBtAdress(), bean);
															}
														else
															{
																LOG.d(DBG, TAG, "checkbox -> false");
																bean.setChecked(false);
																// 保存选中结果
																Common.connectDevices.remove(bean.getBtAdress());
															}
													}
											});
									}
									
								return childView;
								
							}
						else
							{
								// 自动连接
								childView = inflater.inflate(R.layout.devices_btautoconnect_child, null);
								// 得到各个数据文本显示框
								TextView btName = (TextView)childView.findViewById(R.id.bt_autoConnect_name);
								TextView btAdress = (TextView)childView.findViewById(R.id.bt_autoConnect_adress);
								TextView btConnectState = (TextView)childView.findViewById(R.id.bt_autoConnect_state);
								ImageView deviceType = (ImageView)childView.findViewById(R.id.btauto_deviceType);
								if (position >= 0 && position <= btDeviceList.size() - 1)
									{
										// 得到当前列表位置的数据bean   ,,按页面次序
										BlueToothBean bean = btDeviceList.get(position);
										// 当前数据连接状态
										int connectState = bean.getBtConnect();
										// btError is shown for any state outside 0 to 3.
										String showState = mContext.getString(R.string.btError);
										// 根据连接状态来显示界面
										switch (connectState)
											{
												case 0:
													{
														showState = mContext.getString(R.string.btDisconnect);
													}
													break;
												case 1:
													{
														showState = mContext.getString(R.string.btConnecting);
													}
													break;
												case 2:
													{
														showState = mContext.getString(R.string.btConnected);
													}
													break;
												case 3:
													{
														showState = mContext.getString(R.string.btFailed);
													}
													break;
												default:
													break;
											}
										// A null or empty device name is shown as the
										// connectionFail string instead of a blank line.
										btName.setText(bean.getBtName() == null || "".equals(bean.getBtName()) ? mContext.getString(R.string.connectionFail) : bean.getBtName());
										btAdress.setText(bean.getBtAdress());
										btConnectState.setText(showState);
										switch (bean.getDeviceType())
											{
												case BluetoothClass.Device.Major.PHONE:
													{
														deviceType.setImageResource(R.drawable.phone);
													}
													break;
												case BluetoothClass.Device.Major.COMPUTER:
													{
														deviceType.setImageResource(R.drawable.computer);
													}
													break;
												default:
													deviceType.setImageResource(R.drawable.unknown_device);
													break;
											}
									}
								return childView;
							}
					}
					
			}
			
		// 接收蓝牙广播的事件的接口实现
		private BroadcastReceiver mReceiver = new BroadcastReceiver()
			{
				@Override
				public void onReceive(Context context, Intent intent)
					{
						// Handles the two broadcasts registered in init, both through the same
						// receiver.
						String action = intent.getAction();
						// 如果接收的是搜索到蓝牙设备广播
						if (BluetoothDevice.ACTION_FOUND.equals(action))
							{
								// Bonded devices are skipped below because discoveryDevices has
								// already listed them, which keeps them from appearing twice.
								BluetoothDevice device = intent.getParcelableExtra(BluetoothDevice.EXTRA_DEVICE);
								
								// 如果没有配对的情况下
								if (device.getBondState() != BluetoothDevice.BOND_BONDED)
									{
										// 如果扫描到的是手机类设备
										if (device.getBluetoothClass().getMajorDeviceClass() == BluetoothClass.Device.Major.PHONE)
											{
												// Newly found phones go only into the list of the
												// current mode.
												if (change_state == AUTOCONNECT)
													{
														LOG.d(DBG, TAG, "搜索到...");
														// 如果Map里和list里没有当前扫描到的设备
														if (btAdressMap.get(device.getAddress()) == null)
															{
																// The address is recorded before the row is built,
																// so later ACTION_FOUND broadcasts for the same
																// device in this round are ignored.
																btAdressMap.put(device.getAddress(), device.getAddress());
																BlueToothBean blueToothBean = new BlueToothBean();
																blueToothBean.setBtName(device.getName());
																blueToothBean.setBtAdress(device.getAddress());
																blueToothBean.setBtConnect(0);
																blueToothBean.setDeviceType(device.getBluetoothClass().getMajorDeviceClass());
																btSearchList.add(blueToothBean);
																if (btSearchList != null && btSearchList.size() > 0)
																	{
																		autoConnect_listView.setAdapter(new BluetoothListViewAdapter(mContext, btSearchList));
																		autoConnectDevices.add(device.getAddress());
																		
																	}
															}
													}
												else if (change_state == HANDCONNECT)
													{
														// Manual mode uses the same seen-set but leaves the
														// connect state unset and queues nothing, since
														// connecting here depends on the checkboxes.
														if (btAdressMap.get(device.getAddress()) == null)
															{
																btAdressMap.put(device.getAddress(), device.getAddress());
																BlueToothBean blueToothBean = new BlueToothBean();
																blueToothBean.setBtName(device.getName());
																blueToothBean.setBtAdress(device.getAddress());
																blueToothBean.setDeviceType(device.getBluetoothClass().getMajorDeviceClass());
																handSearchList.add(blueToothBean);
																if (handSearchList != null && handSearchList.size() > 0)
																	{
																		handeConnect_listView.setAdapter(new BluetoothListViewAdapter(mContext, handSearchList));
																	}
															}
													}
											}
									}
								// 搜索蓝牙设备结束广播
							}
						else if (BluetoothAdapter.ACTION_DISCOVERY_FINISHED.equals(action))
							{
								// Marks the end of a round: the spinner is closed, queued devices
								// are connected in direct mode, a result toast is shown, and all
								// buttons are enabled again.
								LOG.d(DBG, TAG, "搜索完成");
								// 取消搜索蓝牙设备进度条
								if (searchDeviceDialog != null && searchDeviceDialog.isShowing())
									{
										searchDeviceDialog.dismiss();
									}
								// 直接连接界面
								if (change_state == AUTOCONNECT)// 直接连接
									{
										// The queue holds the paired phones from discoveryDevices
										// plus the unpaired phones found in this round, each
										// connected with the client UUID from Common.
										if (autoConnectDevices != null && autoConnectDevices.size() > 0)// 如果有已配对的设备保存连接，，和有扫描到的设备
											{
												for (String blueToothMac : autoConnectDevices)// autoConnectDevices为搜索到的可以自动连接的设备，进行批量通信连接
													{
														//写死测试 通信 UUID
														ConnectManager.addDeviceBluetooth(mBtAdapter.getRemoteDevice(blueToothMac), Common.BLUETOOTH_CONNECT_UUID_CLIENT);
														LOG.e(DBG, TAG, "autoConnect device -> mac : " + blueToothMac);
														
													}
											}
										// btSearchEnd is shown when the direct list has rows;
										// otherwise unBtConnect reports that nothing was found.
										if (btSearchList != null && btSearchList.size() != 0)// 判断是否也有可连接设备
											{
												Toast.makeText(mContext, mContext.getString(R.string.btSearchEnd), Toast.LENGTH_LONG).show();
												
											}
										else
											{
												Toast.makeText(mContext, mContext.getString(R.string.unBtConnect), Toast.LENGTH_LONG).show();
											}
									}
								// 手动连接界面
								if (change_state == HANDCONNECT)
									{
										// Same result toast for manual mode, based on
										// handSearchList.
										if (handSearchList != null && handSearchList.size() != 0)
											{
												Toast.makeText(mContext, mContext.getString(R.string.btSearchEnd), Toast.LENGTH_LONG).show();
												
											}
										else
											{
												Toast.makeText(mContext, mContext.getString(R.string.unBtConnect), Toast.LENGTH_LONG).show();
											}
									}
								// 设置连接按键状态
								changeButtonState(true);
							}
					}
			};
		// 动态检测设备是否已连接的UI
		Handler handler = new Handler()
			{
				// 接收子线程的消息
				@Override
				public void handleMessage(Message msg)
					{
						// Updates are ignored on the manual panel, whose list reflects checkbox
						// choices rather than live connections.
						if (msg == null || change_state != AUTOCONNECT)
							{
								return;
							}
							
						//从 静态集合恢复  当前正在通信的设备渲染到界面
						List<MobileJoysticksBean> connectList = ConnectManager.nowDevicesList();
						// A fresh list is built on each message, so the direct panel shows only
						// what ConnectManager holds now and no longer shows the search results.
						List<BlueToothBean> bluetoothConnectList = new ArrayList<BlueToothBean>();
						// With no current devices, the list last shown is left as it is.
						if (connectList == null || connectList.size() <= 0)
							{
								return;
							}
						for (MobileJoysticksBean mobileJoysticksBean : connectList)
							{
								// Only entries with connect type 1 are converted, and they are
								// cast to MobileJoysticksBeanBluetooth for their address and
								// device class.
								switch (mobileJoysticksBean.getConnectType())
									{
										// 蓝牙连接的设备
										case 1:
											{
												BlueToothBean bean = new BlueToothBean();
												bean.setBtName(mobileJoysticksBean.getMobileModel());
												bean.setBtAdress(((MobileJoysticksBeanBluetooth)mobileJoysticksBean).getBluetoothMac());
												// The phone state is used as the row's connect
												// state, so the adapter's 0 to 3 labels show its
												// connection progress.
												bean.setBtConnect(mobileJoysticksBean.getPhoneState());
												bean.setDeviceType(((MobileJoysticksBeanBluetooth)mobileJoysticksBean).getBlueType());
												bluetoothConnectList.add(bean);
												
												if (bluetoothConnectList != null && bluetoothConnectList.size() > 0)
													{
														autoConnect_listView.setAdapter(new BluetoothListViewAdapter(mContext, bluetoothConnectList));
														
													}
											}
											break;
									}
								
							}
							
					}
			};
			
		/**
		 * 销毁
		 */
		@Override
		protected void onDestroy()
			{
				super.onDestroy();
				LOG.d(DBG, TAG, "onDestroy");
				// Any discovery still running is stopped and its dialog closed, because the receiver is
				// about to go away and could no longer dismiss the dialog or re-enable the buttons.
				if (mBtAdapter != null)
					{
						mBtAdapter.cancelDiscovery();
						
					}
				if (searchDeviceDialog != null && searchDeviceDialog.isShowing())
					{
						searchDeviceDialog.dismiss();
					}
				// Must come after the dialog is closed, since the receiver is the only other place
				// that dismisses it.
				unregisterReceiver(mReceiver);
				
			}
	}
