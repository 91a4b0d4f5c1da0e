/*
 * Robolectric tests for the device-manager screens. They connect phones over Wi-Fi from a typed IP
 * and over Bluetooth through automatic or hand-picked discovery, then disconnect, reconnect and
 * remove them from the list page. Wi-Fi cases use a StubPhone on a local port and read the
 * commands it receives in order. Bluetooth cases fake bonded and found devices with Robolectric
 * shadows and discovery broadcasts. ConnectManager's device list and Common.connectDevices are
 * static, so tearDown empties both after each test. Connection threads are awaited with waitFor on
 * phoneIs, and UI work is flushed with idle().
 */
package cn.dorvevia.station.game.devices;

import static cn.dorvevia.station.game.host.AndroidHost.waitFor;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.bluetooth.BluetoothAdapter;
import android.bluetooth.BluetoothClass;
import android.bluetooth.BluetoothDevice;
import android.content.BroadcastReceiver;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.Looper;
import android.view.View;
import android.widget.CheckBox;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.TextView;

import org.robolectric.RuntimeEnvironment;

import cn.dorvevia.station.game.R;
import cn.dorvevia.station.game.activity.DevicesManagerListActivity;
import cn.dorvevia.station.game.activity.DevicesManagerMainActivity;
import cn.dorvevia.station.game.bean.MobileJoysticksBean;
import cn.dorvevia.station.game.bean.MobileJoysticksBeanBluetooth;
import cn.dorvevia.station.game.connection.ConnectManager;
import cn.dorvevia.station.game.service.MobileConnectService;
import cn.dorvevia.station.game.utils.Common;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ServiceController;
import org.robolectric.shadows.ShadowLooper;
import org.robolectric.shadows.ShadowToast;
import org.robolectric.util.ReflectionHelpers;
import org.robolectric.util.ReflectionHelpers.ClassParameter;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.HashSet;
import java.util.List;
import java.util.concurrent.Callable;
import java.util.concurrent.TimeUnit;

import stub.StubPhone;

@RunWith(RobolectricTestRunner.class)
public class DevicesManagerTest {
	private final Application context = RuntimeEnvironment.getApplication();
	/**
	 * This is the shadowed default adapter; setUp turns it on for every test, and only the
	 * Bluetooth-off test switches it off.
	 */
	private final BluetoothAdapter bt = BluetoothAdapter.getDefaultAdapter();
	private StubPhone phone;
	/**
	 * Built lazily by tab(), or directly by a test that needs devices in place before the screen
	 * exists.
	 */
	private DevicesManagerMainActivity host;

	@Before
	public void setUp() throws Exception {
		shadowOf(bt).setEnabled(true);
	}

	@After
	public void tearDown() throws Exception {
		// Removes each device by its MAC or IP key so that the static list does not leak into the
		// next test.
		for (MobileJoysticksBean bean : ConnectManager.nowDevicesList()) {
			ConnectManager.removeDevice(key(bean));
		}
		Common.connectDevices.clear();
		if (phone != null) {
			phone.close();
		}
	}

	@Test
	public void ipTypedInFourFieldsConnectsThePhoneAndTheListShowsIt() throws Exception {
		phone = new StubPhone(StubPhone.PORT, "TestPhone");
		View connect = tab(0);
		// The four octets go into the four fields of the Wi-Fi connect page, tab 0.
		type(connect, "127", "0", "0", "1");
		connect.findViewById(R.id.equipmentnext).performClick();

		// The first command the phone sees after the click must be the connect command.
		assertEquals(Common.TCP_CMD_CONNECT, phone.nextCommand(5000));
		waitFor(phoneIs("127.0.0.1", 2));
		// The model name is awaited on its own instead of being assumed once the state reaches 2.
		waitFor(() -> "TestPhone".equals(ConnectManager.nowDevicesList().get(0).getMobileModel()));
		assertEquals(1, host.now_selected);
		View row = listRow(0);
		assertEquals("TestPhone", ((TextView) row.findViewById(R.id.phone_model)).getText().toString());
		assertEquals("127.0.0.1", ((TextView) row.findViewById(R.id.ip_address)).getText().toString());
		assertEquals("1P", ((TextView) row.findViewById(R.id.connectNum)).getText().toString());
		// While a phone is connected, its row's toggle button shows the disconnect drawable; after
		// a disconnect it shows the connect drawable.
		assertEquals(R.drawable.equipment_disconnect, shadowOf(row.findViewById(R.id.equipmentdisconnect).getBackground()).getCreatedFromResId());
	}

	@Test
	public void emptyFieldAsksForTheIpAndABadAddressIsRefused() throws Exception {
		View connect = tab(0);
		// The empty third field is caught first. On the second try, 256 in the last field is
		// outside the 0 to 255 octet range, so the address gets the other message.
		type(connect, "127", "0", "", "1");
		connect.findViewById(R.id.equipmentnext).performClick();
		assertEquals(context.getString(R.string.inputIP), ShadowToast.getTextOfLatestToast());

		type(connect, "127", "0", "0", "256");
		connect.findViewById(R.id.equipmentnext).performClick();
		assertEquals(context.getString(R.string.checkIP), ShadowToast.getTextOfLatestToast());
		// Neither refusal adds a device or leaves the connect tab, index 0.
		assertTrue(ConnectManager.nowDevicesList().isEmpty());
		assertEquals(0, host.now_selected);
	}

	@Test
	public void listDisconnectsConnectsAgainAndRemovesAPhone() throws Exception {
		phone = new StubPhone(StubPhone.PORT, "TestPhone");
		// a failed attempt, which the list leaves out, also once the phone is removed
		ConnectManager.addDeviceWifi("127.0.0.9", StubPhone.PORT, ConnectManager.REQUESTSRC.UI);
		waitFor(phoneIs("127.0.0.9", 3));
		ConnectManager.addDeviceWifi("127.0.0.1", StubPhone.PORT, ConnectManager.REQUESTSRC.UI);
		waitFor(phoneIs("127.0.0.1", 2));
		assertEquals(Common.TCP_CMD_CONNECT, phone.nextCommand(2000));
		// The host is built after both devices exist so that the list page starts out showing
		// them.
		host = Robolectric.buildActivity(DevicesManagerMainActivity.class).setup().get();

		listRow(0).findViewById(R.id.equipmentdisconnect).performClick();
		// The disconnect click takes effect at once: the state is 0 without any waitFor.
		assertTrue(phoneIs("127.0.0.1", 0).call());
		assertEquals(Common.TCP_CMD_DISCONNECT, phone.nextCommand(2000));
		idle();
		View row = listRow(0);
		assertEquals(R.drawable.equipment_connect, shadowOf(row.findViewById(R.id.equipmentdisconnect).getBackground()).getCreatedFromResId());

		row.findViewById(R.id.equipmentdisconnect).performClick();
		assertEquals(Common.TCP_CMD_CONNECT, phone.nextCommand(5000));
		waitFor(phoneIs("127.0.0.1", 2));

		listRow(0).findViewById(R.id.equipmentremove).performClick();
		// Removal drops the working phone from ConnectManager and sends it a disconnect, leaving
		// only the failed entry. With no rows to show, the list page hides the list and shows its
		// empty view.
		assertEquals(Arrays.asList("127.0.0.9"), keys());
		assertEquals(Common.TCP_CMD_DISCONNECT, phone.nextCommand(2000));
		assertEquals(View.VISIBLE, list().findViewById(R.id.main_equipment).getVisibility());
		assertEquals(View.GONE, list().findViewById(R.id.equipment_display).getVisibility());
	}

	@Test
	public void autoConnectListsPhonesAndConnectsThem() throws Exception {
		BluetoothDevice bondedPhone = device("00:11:22:33:44:01", BluetoothClass.Device.Major.PHONE, BluetoothDevice.BOND_BONDED);
		BluetoothDevice bondedPc = device("00:11:22:33:44:02", BluetoothClass.Device.Major.COMPUTER, BluetoothDevice.BOND_BONDED);
		shadowOf(bt).setBondedDevices(new HashSet<BluetoothDevice>(Arrays.asList(bondedPhone, bondedPc)));
		View page = tab(3);
		page.findViewById(R.id.autoconnect).performClick();
		found(device("00:11:22:33:44:03", BluetoothClass.Device.Major.PHONE, BluetoothDevice.BOND_NONE));
		found(device("00:11:22:33:44:04", BluetoothClass.Device.Major.AUDIO_VIDEO, BluetoothDevice.BOND_NONE));
		ListView list = (ListView) page.findViewById(R.id.devices_bt_autoConnect_listView);
		// Two of the four devices are phones, one bonded and one found, and only those two are
		// listed.
		assertEquals(2, list.getAdapter().getCount());

		// Ending discovery starts the automatic connects, one for each listed phone, in list
		// order.
		context.sendBroadcast(new Intent(BluetoothAdapter.ACTION_DISCOVERY_FINISHED));
		waitFor(phoneIs("00:11:22:33:44:01", 2));
		waitFor(phoneIs("00:11:22:33:44:03", 2));
		assertEquals(Arrays.asList("00:11:22:33:44:01", "00:11:22:33:44:03"), keys());
		// Connect type 1 marks a Bluetooth bean, which key() reads the MAC from.
		assertEquals(1, ConnectManager.nowDevicesList().get(0).getConnectType());
		View row = list.getAdapter().getView(0, null, list);
		assertEquals(context.getString(R.string.btConnected), ((TextView) row.findViewById(R.id.bt_autoConnect_state)).getText().toString());
	}

	@Test
	public void handSearchConnectsOnlyTheTickedPhones() throws Exception {
		BluetoothDevice a = device("00:11:22:33:44:11", BluetoothClass.Device.Major.PHONE, BluetoothDevice.BOND_BONDED);
		shadowOf(bt).setBondedDevices(new HashSet<BluetoothDevice>(Arrays.asList(a)));
		View page = tab(3);
		page.findViewById(R.id.handsearch).performClick();
		found(device("00:11:22:33:44:12", BluetoothClass.Device.Major.PHONE, BluetoothDevice.BOND_NONE));
		context.sendBroadcast(new Intent(BluetoothAdapter.ACTION_DISCOVERY_FINISHED));
		tab(2);
		tab(3); // the search results stay when the page comes back
		ListView list = (ListView) page.findViewById(R.id.devices_bt_handConnect_listView);
		assertEquals(2, list.getAdapter().getCount());
		View second = list.getAdapter().getView(1, null, list);
		assertEquals("00:11:22:33:44:12", ((TextView) second.findViewById(R.id.bt_handConnect_adress)).getText().toString());
		((CheckBox) second.findViewById(R.id.bt_handConnect_checkBox)).setChecked(true);

		// Only the ticked second row is connected; the bonded first row is left alone.
		// Common.connectDevices ends up empty afterwards.
		page.findViewById(R.id.bluetooth_hand_next).performClick();
		idle();
		assertEquals(1, host.now_selected);
		waitFor(phoneIs("00:11:22:33:44:12", 2));
		assertEquals(Arrays.asList("00:11:22:33:44:12"), keys());
		assertTrue(Common.connectDevices.isEmpty());
	}

	@Test
	public void aNewSearchWithoutBondedPhonesEmptiesTheShownList() throws Exception {
		View page = tab(3);
		page.findViewById(R.id.handsearch).performClick();
		found(device("00:11:22:33:44:41", BluetoothClass.Device.Major.PHONE, BluetoothDevice.BOND_NONE));
		context.sendBroadcast(new Intent(BluetoothAdapter.ACTION_DISCOVERY_FINISHED));
		idle();
		ListView list = (ListView) page.findViewById(R.id.devices_bt_handConnect_listView);
		assertEquals(1, list.getCount());

		// Starting a new search with no bonded phones leaves the list empty, even though the last
		// result held a found phone.
		page.findViewById(R.id.handsearch).performClick();
		idle();
		assertEquals(0, list.getCount());
	}

	@Test
	public void handCancelConnectsNothing() throws Exception {
		shadowOf(bt).setBondedDevices(new HashSet<BluetoothDevice>(Arrays.asList(
				device("00:11:22:33:44:31", BluetoothClass.Device.Major.PHONE, BluetoothDevice.BOND_BONDED))));
		View page = tab(3);
		page.findViewById(R.id.handsearch).performClick();
		context.sendBroadcast(new Intent(BluetoothAdapter.ACTION_DISCOVERY_FINISHED));
		idle();
		ListView list = (ListView) page.findViewById(R.id.devices_bt_handConnect_listView);
		((CheckBox) list.getAdapter().getView(0, null, list).findViewById(R.id.bt_handConnect_checkBox)).setChecked(true);

		// Cancel still moves to tab 1 with a row ticked, but connects nothing.
		page.findViewById(R.id.bluetooth_hand_cancel).performClick();
		idle();
		assertEquals(1, host.now_selected);
		assertTrue(ConnectManager.nowDevicesList().isEmpty());
	}

	@Test
	public void bluetoothOffSaysSoAndGreysTheButtonsUntilItIsOnAgain() throws Exception {
		// Bluetooth is off before the tab is first shown, so the page reports it with a toast and
		// greys out both search buttons.
		shadowOf(bt).setEnabled(false);
		View page = tab(3);
		assertEquals(context.getString(R.string.BluetoothDeviceNotON), ShadowToast.getTextOfLatestToast());
		assertFalse(page.findViewById(R.id.autoconnect).isEnabled());
		assertFalse(page.findViewById(R.id.handsearch).isEnabled());

		shadowOf(bt).setEnabled(true);
		// Switching away and back makes the page check the adapter again, and all three buttons
		// come back enabled with the normal background.
		tab(2);
		tab(3);
		for (int id : new int[] {R.id.autoconnect, R.id.handsearch, R.id.bluetooth_auto_next}) {
			assertTrue(page.findViewById(id).isEnabled());
		}
		assertEquals(R.drawable.autoconnect_bt, shadowOf(page.findViewById(R.id.autoconnect).getBackground()).getCreatedFromResId());
	}

	@Test
	public void pairingRequestGetsThePinOnlyForAChosenPhone() throws Exception {
		BluetoothDevice stranger = device("00:11:22:33:44:22", BluetoothClass.Device.Major.PHONE, BluetoothDevice.BOND_NONE);
		// For a phone that no search has chosen, the request passes on to the system: no PIN is
		// set and the phone stays unbonded.
		assertTrue(pairingRequestReachesTheSystem(stranger));
		assertEquals(null, shadowOf(stranger).getPin());
		assertEquals(BluetoothDevice.BOND_NONE, stranger.getBondState());

		BluetoothDevice phone = device("00:11:22:33:44:21", BluetoothClass.Device.Major.PHONE, BluetoothDevice.BOND_NONE);
		tab(3).findViewById(R.id.autoconnect).performClick();
		found(phone);
		context.sendBroadcast(new Intent(BluetoothAdapter.ACTION_DISCOVERY_FINISHED));
		idle();
		// setCreatedBond makes the shadowed bond call succeed. For a phone chosen by automatic
		// search, the app answers the request itself: it sets the PIN bytes asserted below, the
		// phone becomes bonded, and the system receiver never fires.
		shadowOf(phone).setCreatedBond(true);
		assertFalse(pairingRequestReachesTheSystem(phone));
		assertArrayEquals("28668466".getBytes(), shadowOf(phone).getPin());
		assertEquals(BluetoothDevice.BOND_BONDED, phone.getBondState());
	}

	@Test
	public void phoneExitDisconnectsThatPhone() throws Exception {
		phone = new StubPhone(StubPhone.PORT, "TestPhone");
		ConnectManager.addDeviceWifi("127.0.0.1", StubPhone.PORT, ConnectManager.REQUESTSRC.UI);
		waitFor(phoneIs("127.0.0.1", 2));
		assertEquals(Common.TCP_CMD_CONNECT, phone.nextCommand(2000));

		// phone.exit() must make the app send a disconnect and drop the device to state 0 while
		// keeping it listed.
		phone.exit();
		assertEquals(Common.TCP_CMD_DISCONNECT, phone.nextCommand(5000));
		assertEquals(0, ConnectManager.nowDevicesList().get(0).getPhoneState());
	}

	@Test
	public void serviceTellsOfAConnectionAndKeepsItAlive() throws Exception {
		phone = new StubPhone(StubPhone.PORT, "TestPhone");
		// Starting the service sets its static checkServiceState flag. While the service runs, a
		// successful connect raises a toast that ends in the success text.
		ServiceController<MobileConnectService> service = Robolectric.buildService(MobileConnectService.class).create().startCommand(0, 1);
		assertTrue(MobileConnectService.checkServiceState);
		ConnectManager.addDeviceWifi("127.0.0.1", StubPhone.PORT, ConnectManager.REQUESTSRC.UI);
		waitFor(phoneIs("127.0.0.1", 2));
		assertTrue(ShadowToast.getTextOfLatestToast().endsWith(context.getString(R.string.deviceConnect_success)));
		assertEquals(Common.TCP_CMD_CONNECT, phone.nextCommand(2000));

		// Five seconds of fake main-looper time must make a heart beat the next command the phone
		// receives.
		ShadowLooper.idleMainLooper(5, TimeUnit.SECONDS);
		assertEquals(Common.TCP_CMD_HEART_BEAT, phone.nextCommand(2000));
		// Destroying the service disconnects the phone and clears the flag.
		service.destroy();
		assertEquals(Common.TCP_CMD_DISCONNECT, phone.nextCommand(2000));
		assertFalse(MobileConnectService.checkServiceState);
	}

	/** starts the device manager and shows tab index; returns that tab's content */
	private View tab(int index) {
		// The host is built only once per test, so later tab switches reuse it and its embedded
		// pages.
		if (host == null) {
			host = Robolectric.buildActivity(DevicesManagerMainActivity.class).setup().get();
		}
		host.setCurrentTab(index);
		idle();
		// Tab content is an embedded activity, so its window's decor view is the root that
		// findViewById searches.
		return host.getLocalActivityManager().getCurrentActivity().getWindow().getDecorView();
	}

	private View list() {
		// Finds the list page by its id in the local activity manager, whichever tab is showing.
		return ((DevicesManagerListActivity) host.getLocalActivityManager().getActivity("listpage")).getWindow().getDecorView();
	}

	private View listRow(int position) {
		// Flushes pending UI first, then asks the adapter for a fresh row view instead of reading
		// a laid-out child.
		idle();
		ListView list = (ListView) list().findViewById(R.id.equipment_display_listView);
		return list.getAdapter().getView(position, null, list);
	}

	/**
	 * Needs at least four parts; each goes into one IP field in order, and an empty string leaves
	 * that field blank.
	 */
	private static void type(View page, String... parts) {
		int[] ids = { R.id.equipment_connect_ip1, R.id.equipment_connect_ip2, R.id.equipment_connect_ip3, R.id.equipment_connect_ip4 };
		for (int i = 0; i < 4; i++) {
			((EditText) page.findViewById(ids[i])).setText(parts[i]);
		}
	}

	private BluetoothDevice device(String mac, int major, int bond) {
		BluetoothDevice device = bt.getRemoteDevice(mac);
		// BluetoothClass is built reflectively from the major class value alone.
		shadowOf(device).setBluetoothClass(ReflectionHelpers.callConstructor(BluetoothClass.class, ClassParameter.from(int.class, major)));
		shadowOf(device).setBondState(bond);
		// The name ends with the MAC's last octet: substring(15) of 00:11:22:33:44:01 gives Phone
		// 01.
		shadowOf(device).setName("Phone " + mac.substring(15));
		return device;
	}

	/** sends the system's pairing request; true when it still reaches the system's own confirmation after the app */
	private boolean pairingRequestReachesTheSystem(BluetoothDevice device) {
		final boolean[] reached = { false };
		BroadcastReceiver system = new BroadcastReceiver() {
			@Override
			public void onReceive(android.content.Context c, Intent intent) {
				reached[0] = true;
			}
		};
		IntentFilter filter = new IntentFilter("android.bluetooth.device.action.PAIRING_REQUEST");
		// Priority -1 places this receiver below the default priority of 0, so it only fires if no
		// earlier receiver aborts the ordered broadcast.
		filter.setPriority(-1);
		context.registerReceiver(system, filter);
		context.sendOrderedBroadcast(new Intent("android.bluetooth.device.action.PAIRING_REQUEST").putExtra(BluetoothDevice.EXTRA_DEVICE, device), null);
		// Delivers the ordered broadcast before the receiver is removed.
		idle();
		context.unregisterReceiver(system);
		return reached[0];
	}

	private void found(BluetoothDevice device) {
		// Reports one device as found by discovery, then flushes so that the page's receiver
		// handles it.
		context.sendBroadcast(new Intent(BluetoothDevice.ACTION_FOUND).putExtra(BluetoothDevice.EXTRA_DEVICE, device));
		idle();
	}

	private static String key(MobileJoysticksBean bean) {
		// Type 1 is keyed by Bluetooth MAC; any other type is cast to the Wi-Fi bean and keyed by
		// IP.
		return bean.getConnectType() == 1 ? ((MobileJoysticksBeanBluetooth) bean).getBluetoothMac()
				: ((cn.dorvevia.station.game.bean.MobileJoysticksBeanWifi) bean).getIpAddress();
	}

	private static List<String> keys() {
		List<String> keys = new ArrayList<String>();
		for (MobileJoysticksBean bean : ConnectManager.nowDevicesList()) {
			keys.add(key(bean));
		}
		return keys;
	}

	/**
	 * Condition for waitFor: true once a device with this key is in the list with exactly this
	 * state.
	 */
	private static Callable<Boolean> phoneIs(final String key, final int state) {
		return () -> {
			for (MobileJoysticksBean bean : ConnectManager.nowDevicesList()) {
				if (key.equals(key(bean)) && bean.getPhoneState() == state) {
					return true;
				}
			}
			return false;
		};
	}

	private static void idle() {
		// Runs every task already due on the main looper without advancing fake time.
		shadowOf(Looper.getMainLooper()).idle();
	}

}
