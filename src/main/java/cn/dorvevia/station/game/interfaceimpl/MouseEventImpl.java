package cn.dorvevia.station.game.interfaceimpl;

import android.os.Handler;

import cn.dorvevia.station.game.bean.MouseEvent;
import cn.dorvevia.station.game.interfaces.IMouseEventListener;

/**
 * 手机鼠标事件: 交给CustomMouseService主线程的handler,由它移动光标、注入点击
 */
public class MouseEventImpl implements IMouseEventListener {

	private Handler handler;

	public MouseEventImpl(Handler handler) {
		this.handler = handler;
	}

	@Override
	public void onMouseEvent(MouseEvent event) {
		handler.sendMessage(handler.obtainMessage(event.type, event));
	}
}
