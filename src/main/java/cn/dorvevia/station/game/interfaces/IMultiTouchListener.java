/*
 * Callback through which a listener receives multi-touch input as MultiTouchEvent objects.
 */
package cn.dorvevia.station.game.interfaces;

import cn.dorvevia.station.game.bean.MultiTouchEvent;

public interface IMultiTouchListener {
    void onMultiTouch(MultiTouchEvent event);
}
