package cn.dorvevia.station.game.interfaceimpl;

import android.os.Handler;

import cn.dorvevia.station.game.bean.MobileJoysticksBean;
import cn.dorvevia.station.game.interfaces.IDevicesConnectState;

/**
 * 把某部手机的连接状态(整个 bean, 作为 msg.obj)转给 handler
 */
public class DevicesConnectionStateImpl implements IDevicesConnectState {
	private final Handler handler;

	public DevicesConnectionStateImpl(Handler handler) {
		this.handler = handler;
	}

	@Override
	public void notifyStatus(MobileJoysticksBean bean) {
		handler.obtainMessage(bean.getPhoneState(), bean).sendToTarget();
	}
}
