/*
 * Wi-Fi phone record that passes connection type 0 to the base and keeps the IP address, which is
 * also its ConnectManager key.
 */
package cn.dorvevia.station.game.bean;

public class MobileJoysticksBeanWifi extends MobileJoysticksBean {
	private String ipAddress;

	public MobileJoysticksBeanWifi(String ipAddress) {
		super(0);
		this.ipAddress = ipAddress;
	}

	public String getIpAddress() {
		return ipAddress;
	}
}
