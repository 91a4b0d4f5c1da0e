/*
 * Handles Bluetooth pairing requests. For a device already known to ConnectManager, it stops the
 * broadcast and passes a fixed PIN and a bond request through ClsUtils. Requests from any other
 * device are left for the system and the user.
 */
package cn.dorvevia.station.game.broadcast;

import android.bluetooth.BluetoothDevice;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;

import cn.dorvevia.station.game.connection.ConnectManager;
import cn.dorvevia.station.game.connection.bluetooth.ClsUtils;
import cn.dorvevia.station.game.utils.LOG;

public class BluetoothPairingRequest extends BroadcastReceiver {
	private static final String TAG = BluetoothPairingRequest.class.getSimpleName();
	private static final boolean DBG = true;

	@Override
	public void onReceive(Context context, Intent intent) {
		LOG.d(DBG, TAG, "dana>>" + intent.getAction());
		if (intent.getAction().equals("android.bluetooth.device.action.PAIRING_REQUEST")) {
			BluetoothDevice btDevice = intent
					.getParcelableExtra(BluetoothDevice.EXTRA_DEVICE);
			// 只为设备管理里选中连接的手机输入PIN码; 其它设备的配对请求不终止, 交给系统由用户确认
			if (!ConnectManager.hasDevice(btDevice.getAddress())) {
				return;
			}
			// Aborting only takes effect for an ordered broadcast. It keeps lower-priority
			// receivers from seeing this request.
			this.abortBroadcast(); // 终止广播
			try {
				ClsUtils.setPin(btDevice.getClass(), btDevice, "28668466"); // 传入PIN码
				ClsUtils.createBond(btDevice.getClass(), btDevice);
			} catch (Exception e) {
				e.printStackTrace();
			}
		}
	}

}
