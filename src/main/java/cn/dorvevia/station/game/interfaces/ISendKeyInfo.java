package cn.dorvevia.station.game.interfaces;

/**
 * Single-method callback passing a type, three int values and a name in one call.
 */
public interface ISendKeyInfo {
    public void sendKeyInfoMethod(int type, int x , int y, int z, String name);
}
