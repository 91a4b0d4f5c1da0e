package cn.dorvevia.station.game.utils;

import android.app.Dialog;
import android.content.Context;

public class HelpExplainDialog extends Dialog {

	public HelpExplainDialog(Context context, int theme) {
		super(context, theme);
	}
	
	/**
	 * 构造函数
	 * @param context
	 * @param layout 布局文件Id
	 * @param theme 样式风格Id
	 */
	public HelpExplainDialog(Context context, int layout,int theme){
		super(context,theme);
		setContentView(layout);
	}
}
