package cn.dorvevia.station.game.view;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.TextView;

/**
 * The plain text line of a download row (size, status).
 */
public class SimpleTextView extends TextView {

	public SimpleTextView(Context context, AttributeSet attrs) {
		super(context, attrs);
	}
}
