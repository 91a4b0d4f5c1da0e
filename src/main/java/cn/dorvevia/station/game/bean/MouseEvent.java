package cn.dorvevia.station.game.bean;

/**
 * 手机鼠标事件: type 为协议类型(0/1 点击, 2/3 移动), mouseType 为点击键, x y 为移动量
 */
public class MouseEvent {
	public int type;
	public int mouseType;
	public int x;
	public int y;
	public long timeStamp;
}
