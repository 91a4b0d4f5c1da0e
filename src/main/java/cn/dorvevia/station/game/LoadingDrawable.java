package cn.dorvevia.station.game;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.ColorFilter;
import android.graphics.Paint;
import android.graphics.PixelFormat;
import android.graphics.Rect;
import android.graphics.drawable.Animatable;
import android.graphics.drawable.Drawable;
import android.os.SystemClock;

/**
 * The splash ProgressBar's indeterminate drawable: a bar in the back colour with a block in the
 * go colour that slides across it, one step (a tenth of the width) every frameMillis.
 */
public class LoadingDrawable extends Drawable implements Animatable, Runnable {
	private static final int STEPS = 10;
	private final Paint goPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
	private final Paint backPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
	private final int frameMillis;
	private int frame;
	private boolean running;

	/**
	 * @param firstFrame  the step the block starts at
	 * @param goColorId   colour resource of the moving block
	 * @param backColorId colour resource of the bar
	 * @param frameMillis time between two steps
	 */
	public LoadingDrawable(Context context, int firstFrame, int goColorId, int backColorId, int frameMillis) {
		goPaint.setColor(context.getResources().getColor(goColorId));
		backPaint.setColor(context.getResources().getColor(backColorId));
		this.frame = firstFrame;
		this.frameMillis = frameMillis;
	}

	@Override
	public void draw(Canvas canvas) {
		Rect b = getBounds();
		canvas.drawRect(b, backPaint);
		int step = b.width() / STEPS;
		int left = b.left + (frame % (STEPS + 2) - 2) * step;
		canvas.drawRect(Math.max(b.left, left), b.top, Math.min(b.right, left + 2 * step), b.bottom, goPaint);
	}

	@Override
	public void start() {
		if (!running) {
			running = true;
			scheduleSelf(this, SystemClock.uptimeMillis() + frameMillis);
		}
	}

	@Override
	public void stop() {
		running = false;
		unscheduleSelf(this);
	}

	@Override
	public boolean isRunning() {
		return running;
	}

	@Override
	public void run() {
		frame++;
		invalidateSelf();
		if (running) {
			scheduleSelf(this, SystemClock.uptimeMillis() + frameMillis);
		}
	}

	@Override
	public void setAlpha(int alpha) {
		goPaint.setAlpha(alpha);
		backPaint.setAlpha(alpha);
	}

	@Override
	public void setColorFilter(ColorFilter cf) {
		goPaint.setColorFilter(cf);
		backPaint.setColorFilter(cf);
	}

	@Override
	public int getOpacity() {
		return PixelFormat.TRANSLUCENT;
	}
}
