/*
 * Callback that reports a device connection state as a single connected flag.
 */
package cn.dorvevia.station.game.interfaces;

public interface IDevicesConnection {

    void notifyStatus(boolean isConnected);
}
