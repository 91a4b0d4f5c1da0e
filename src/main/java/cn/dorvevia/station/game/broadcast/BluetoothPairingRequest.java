package cn.dorvevia.station.game.broadcast;

import android.bluetooth.BluetoothDevice;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;

import cn.dorvevia.station.game.connection.bluetooth.ClsUtils;
import cn.dorvevia.station.game.utils.LOG;

public class BluetoothPairingRequest extends BroadcastReceiver {
	private static final String TAG = BluetoothPairingRequest.class.getSimpleName();
	private static final boolean DBG = true;

	@Override
	public void onReceive(Context context, Intent intent) {
		LOG.d(DBG, TAG, "dana>>" + intent.getAction());
		// Aborts for every action, before the action is checked, so lower-priority receivers never
		// get this ordered broadcast.
		this.abortBroadcast(); // 终止广播
		if (intent.getAction().equals("android.bluetooth.device.action.PAIRING_REQUEST")) {
			BluetoothDevice btDevice = intent
					.getParcelableExtra(BluetoothDevice.EXTRA_DEVICE);
			try {
				// The PIN is set before the bond is created. Any exception is only printed, and
				// pairing is left to proceed without it.
				ClsUtils.setPin(btDevice.getClass(), btDevice, "28668466"); // 传入PIN码
				ClsUtils.createBond(btDevice.getClass(), btDevice);
			} catch (Exception e) {
				e.printStackTrace();
			}
		}
	}

}
