package cn.dorvevia.station.game.interfaceimpl;

import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.KeyEvent;

import cn.dorvevia.station.game.bean.ButtonEvent;
import cn.dorvevia.station.game.interfaces.IButtonEventListener;
import cn.dorvevia.station.game.service.GameMappingService;

/**
 * 手机按键: 交给GameMappingService的处理线程。MessageProcess给出的是KeyEvent的动作(0 按下, 1 抬起),
 * 处理线程读的是Linux的值(1 按下, 0 抬起),这里换过来。
 */
public class ButtonEventImpl implements IButtonEventListener {

	private Handler handler;

	public ButtonEventImpl(Handler handler) {
		this.handler = handler;
	}

	@Override
	public void onButtonEvent(ButtonEvent event) {
		int keycode = -1;
		try {
			keycode = Integer.parseInt(event.buttonId);
		} catch (NumberFormatException e) {
			keycode = -1;
		}
		Bundle bundle = new Bundle();
		bundle.putInt(GameMappingService.KEYCOADE, keycode);
		bundle.putInt(GameMappingService.ACTION, event.action == KeyEvent.ACTION_DOWN ? 1 : 0);
		bundle.putString(GameMappingService.BUTTON, event.buttonId);
		bundle.putInt(GameMappingService.TYPE, GameMappingService.TYPENUM);
		bundle.putInt(GameMappingService.DEVICE_ID, GameMappingService.DEVICE_ID_NUM);
		bundle.putInt(GameMappingService.FLAG, GameMappingService.FROMPHONEFLAG);
		Message message = handler.obtainMessage();
		message.setData(bundle);
		handler.sendMessage(message);
	}
}
