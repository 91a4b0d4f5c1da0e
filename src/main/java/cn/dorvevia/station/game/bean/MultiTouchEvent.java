package cn.dorvevia.station.game.bean;

/**
 * 手机多点触摸事件: action 为协议类型(4 按下, 5 抬起, 6 移动)
 */
public class MultiTouchEvent {
	public int action;
	public int pointerCount;
	public int x;
	public int y;
}
