/*
 * Callback that receives a joystick connection status carried in a MobileJoysticksBean.
 */
package cn.dorvevia.station.game.interfaces;

import cn.dorvevia.station.game.bean.MobileJoysticksBean;

public interface IDevicesConnectState {
    void notifyStatus(MobileJoysticksBean bean);
}
