/*
 * Callback through which button input reaches a listener as ButtonEvent objects.
 */
package cn.dorvevia.station.game.interfaces;

import cn.dorvevia.station.game.bean.ButtonEvent;

public interface IButtonEventListener {
    void onButtonEvent(ButtonEvent event);
}
