package cn.dorvevia.station.game.bean;

/**
 * 手机按键事件: buttonId 为按键编号, action 为 KeyEvent.ACTION_DOWN / ACTION_UP
 */
public class ButtonEvent {
	public String buttonId;
	public int action;
}
