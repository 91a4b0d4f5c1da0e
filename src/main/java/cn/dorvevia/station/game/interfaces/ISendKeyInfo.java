package cn.dorvevia.station.game.interfaces;

/**
 * Sends one key: a Linux scancode and action, with its type, device id and the foreground package name.
 */
public interface ISendKeyInfo {
    public void sendKeyInfoMethod(int keycode, int action, int type, int device_id, String packageName);
}
