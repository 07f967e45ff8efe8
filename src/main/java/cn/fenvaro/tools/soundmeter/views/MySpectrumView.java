/*
 * Draws recent readings as a line chart. update appends a value and drops the oldest once there
 * are more than MAX_POINTS, reset clears the list, and onDraw joins consecutive points across the
 * width. The list is synchronized because update may run off the main thread, which is why redraws
 * go through postInvalidate. setMainActivity must be called before the first draw, since onDraw
 * reads the activity's background colour.
 */
package cn.fenvaro.tools.soundmeter.views;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.util.AttributeSet;
import android.view.View;

import java.util.ArrayList;
import java.util.List;

import cn.fenvaro.tools.soundmeter.MainActivity;

/** A line chart of the recent readings, where 1.0 is the top. */
public class MySpectrumView extends View {

	private static final int MAX_POINTS = 100;
	private final List<Float> values = new ArrayList<>();
	private final Paint paint = new Paint(Paint.ANTI_ALIAS_FLAG);
	private MainActivity mainActivity;

	public MySpectrumView(Context context, AttributeSet attrs) {
		super(context, attrs);
		paint.setStrokeWidth(3);
	}

	public void setMainActivity(MainActivity mainActivity) {
		this.mainActivity = mainActivity;
	}

	public void setIsLight(boolean isLight) {
		paint.setColor(Color.parseColor(isLight ? "#1565c0" : "#ffb300"));
		invalidate();
	}

	public void update(float value) {
		synchronized (values) {
			values.add(value);
			if (values.size() > MAX_POINTS) {
				values.remove(0);
			}
		}
		postInvalidate();
	}

	public void reset() {
		synchronized (values) {
			values.clear();
		}
		postInvalidate();
	}

	@Override
	protected void onDraw(Canvas canvas) {
		canvas.drawColor(Color.parseColor(mainActivity.mainBackgroundColor));
		// MAX_POINTS values span MAX_POINTS - 1 gaps, so the 100th point lands exactly on the
		// right edge at 99 * step.
		float step = getWidth() / (float) (MAX_POINTS - 1);
		synchronized (values) {
			for (int i = 1; i < values.size(); i++) {
				canvas.drawLine((i - 1) * step, toY(values.get(i - 1)), i * step, toY(values.get(i)), paint);
			}
		}
	}

	private float toY(float value) {
		// Clamps the value to 0..1 and flips the axis; for example, 0.25 on a 400-pixel-high view
		// gives y = 300.
		return getHeight() * (1 - Math.max(0, Math.min(1, value)));
	}
}
