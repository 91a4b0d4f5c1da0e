/*
 * Calls BluetoothDevice's setPin and createBond by reflection, looks each up as a public method on
 * btClass, and unboxes the Boolean it returns.
 */
package cn.dorvevia.station.game.connection.bluetooth;

import android.bluetooth.BluetoothDevice;

import java.lang.reflect.Method;

/**
 * 通过反射调用 BluetoothDevice 的配对方法
 */
public class ClsUtils {

	/** 设置配对的 PIN 码 */
	public static boolean setPin(Class<?> btClass, BluetoothDevice btDevice, String pin) throws Exception {
		Method setPinMethod = btClass.getMethod("setPin", byte[].class);
		// getBytes uses the platform default charset to turn the PIN into bytes.
		return (Boolean) setPinMethod.invoke(btDevice, pin.getBytes());
	}

	/** 发起配对 */
	public static boolean createBond(Class<?> btClass, BluetoothDevice btDevice) throws Exception {
		Method createBondMethod = btClass.getMethod("createBond");
		return (Boolean) createBondMethod.invoke(btDevice);
	}
}
