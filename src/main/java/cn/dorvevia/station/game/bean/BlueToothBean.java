/*
 * Holds one device row of a Bluetooth search list: its name, address, connection state code, major
 * device class and a checked flag. It offers plain getters and setters, and stores every value as
 * given, with no range checks on the state or type codes.
 */
package cn.dorvevia.station.game.bean;

/**
 * 蓝牙搜索列表中的一个设备
 */
public class BlueToothBean {
	private String btName;
	private String btAdress;
	// 连接状态 0未连接 1连接中 2已连接 3连接失败
	private int btConnect;
	// BluetoothClass.Device.Major
	private int deviceType;
	private boolean checked;

	public String getBtName() {
		return btName;
	}

	public void setBtName(String btName) {
		this.btName = btName;
	}

	public String getBtAdress() {
		return btAdress;
	}

	public void setBtAdress(String btAdress) {
		this.btAdress = btAdress;
	}

	public int getBtConnect() {
		return btConnect;
	}

	public void setBtConnect(int btConnect) {
		this.btConnect = btConnect;
	}

	public int getDeviceType() {
		return deviceType;
	}

	public void setDeviceType(int deviceType) {
		this.deviceType = deviceType;
	}

	public boolean isChecked() {
		return checked;
	}

	public void setChecked(boolean checked) {
		this.checked = checked;
	}
}
