/*
 * Builds a horizontal row of page indicator images, with the current page drawn using the focus
 * image and the others using the normal one.
 */
package cn.dorvevia.station.game.utils;

import android.content.Context;
import android.widget.ImageView;
import android.widget.LinearLayout;

import cn.dorvevia.station.game.R;

/**
 * @Title: InitFocusBallUtil.java
 * @Description:初始化底部焦点球公共类
 *
 */
public class InitFocusBallUtil {
	
	/**
	 * 动态添加焦点球
	 * @param context 上下文
	 * @param totalPage 总共的页面数
	 * @param nowPage 当前页数
	 * @return LinearLayout 焦点球父级Layout
	 */
	public static LinearLayout initFocusBall(Context context,int totalPage,int nowPage){
		LinearLayout linear=null;
		// A null context yields null, not a layout.
		if(context==null){
			return null;
		}else{
			linear=new LinearLayout(context);
		}
		
		for (int i = 0; i < totalPage; i++) {
			ImageView imView = new ImageView(context);
			// Each image id equals its page index, so findViewById(page) on the returned row finds
			// that page's ball.
			imView.setId(i);// 对应页的ID
			imView.setScaleType(ImageView.ScaleType.FIT_XY);
			LinearLayout.LayoutParams layoutParams = new LinearLayout.LayoutParams(
					LinearLayout.LayoutParams.WRAP_CONTENT,
					LinearLayout.LayoutParams.WRAP_CONTENT); // 创建 布局参数
			imView.setLayoutParams(layoutParams);
			imView.setPadding(10, 15, 10, 5);
			// A nowPage outside 0 to totalPage-1 highlights nothing, and a totalPage of 0 or less
			// returns an empty layout.
			if (i == nowPage) {
				imView.setImageResource(R.drawable.ic_focus); // 当前页
			} else {
				imView.setImageResource(R.drawable.ic_normal);
			}
			linear.addView(imView);
		}
		return linear;
	}

}
