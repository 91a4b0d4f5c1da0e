/*
 * Bluetooth phone record that passes connection type 1 to the base and keeps the device MAC
 * address, which ConnectManager also uses as its map key.
 */
package cn.dorvevia.station.game.bean;

public class MobileJoysticksBeanBluetooth extends MobileJoysticksBean {
	private String bluetoothMac;
	// BluetoothClass.Device.Major
	private int blueType;

	public MobileJoysticksBeanBluetooth(String bluetoothMac, int blueType) {
		super(1);
		this.bluetoothMac = bluetoothMac;
		this.blueType = blueType;
	}

	public String getBluetoothMac() {
		return bluetoothMac;
	}

	public int getBlueType() {
		return blueType;
	}
}
