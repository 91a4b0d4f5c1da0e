/*
 * Callback through which a listener receives MouseEvent objects one at a time.
 */
package cn.dorvevia.station.game.interfaces;

import cn.dorvevia.station.game.bean.MouseEvent;

public interface IMouseEventListener {
    void onMouseEvent(MouseEvent event);
}
