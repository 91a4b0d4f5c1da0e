/*
 * Base record for one phone used as a controller. The connection type is fixed at construction by
 * the subclass, while the model name and connection state change as ConnectManager works with the
 * phone.
 */
package cn.dorvevia.station.game.bean;

/**
 * 一部作为手柄的手机: 连接方式 0 WIFI, 1 蓝牙; 状态 0未连接 1连接中 2已连接 3连接失败
 */
public class MobileJoysticksBean {
	private int connectType;
	private String mobileModel;
	/**
	 * volatile because connection threads write the state while list and heartbeat callers read it
	 * without any lock.
	 */
	private volatile int phoneState;

	public MobileJoysticksBean(int connectType) {
		this.connectType = connectType;
	}

	public int getConnectType() {
		return connectType;
	}

	public String getMobileModel() {
		return mobileModel;
	}

	public void setMobileModel(String mobileModel) {
		this.mobileModel = mobileModel;
	}

	public int getPhoneState() {
		return phoneState;
	}

	public void setPhoneState(int phoneState) {
		this.phoneState = phoneState;
	}
}
