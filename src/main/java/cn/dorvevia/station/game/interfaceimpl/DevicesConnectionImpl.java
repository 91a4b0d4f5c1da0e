package cn.dorvevia.station.game.interfaceimpl;

import android.os.Bundle;
import android.os.Handler;
import android.os.Message;

import cn.dorvevia.station.game.interfaces.IDevicesConnection;

/**
 * 把连接状态的变化转给设备列表界面的 handler ("wificonnectionstate")
 */
public class DevicesConnectionImpl implements IDevicesConnection {
	private final Handler handler;

	public DevicesConnectionImpl(Handler handler) {
		this.handler = handler;
	}

	@Override
	public void notifyStatus(boolean isConnected) {
		Message msg = handler.obtainMessage();
		Bundle data = new Bundle();
		data.putBoolean("wificonnectionstate", isConnected);
		msg.setData(data);
		handler.sendMessage(msg);
	}
}
