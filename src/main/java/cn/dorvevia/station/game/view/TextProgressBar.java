/*
 * Horizontal progress bar that paints two labels over the bar, one left-aligned and one
 * right-aligned, both centred vertically. Each setter swaps in an empty string for null and
 * invalidates, so the next draw shows the new text.
 */
package cn.dorvevia.station.game.view;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.util.AttributeSet;
import android.widget.ProgressBar;

/**
 * A horizontal progress bar that draws the download status on its left and the file size on
 * its right.
 */
public class TextProgressBar extends ProgressBar {
	private CharSequence proText = "";
	private String fileSize = "";
	private final Paint paint = new Paint(Paint.ANTI_ALIAS_FLAG);

	public TextProgressBar(Context context, AttributeSet attrs) {
		super(context, attrs, android.R.attr.progressBarStyleHorizontal);
		paint.setColor(Color.WHITE);
		paint.setTextSize(18 * context.getResources().getDisplayMetrics().scaledDensity);
	}

	public void setProText(CharSequence text) {
		proText = text == null ? "" : text;
		invalidate();
	}

	public void setFileSize(String size) {
		fileSize = size == null ? "" : size;
		invalidate();
	}

	@Override
	protected synchronized void onDraw(Canvas canvas) {
		super.onDraw(canvas);
		// Centres the text vertically because ascent is negative: for a height of 40, ascent -17
		// and descent 4, y = (40 + 17 - 4) / 2 = 26.5. The right label starts at width - 8 - its
		// measured width, so it ends 8 pixels from the right edge.
		float y = (getHeight() - paint.ascent() - paint.descent()) / 2;
		canvas.drawText(proText.toString(), 8, y, paint);
		canvas.drawText(fileSize, getWidth() - 8 - paint.measureText(fileSize), y, paint);
	}
}
