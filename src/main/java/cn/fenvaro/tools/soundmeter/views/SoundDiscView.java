package cn.fenvaro.tools.soundmeter.views;

import android.content.Context;
import android.graphics.Canvas;
import android.util.AttributeSet;
import android.widget.ImageView;

import cn.fenvaro.tools.soundmeter.utils.World;

/** The dial: its background is the face, its image the needle, turned to World.dbCount. */
public class SoundDiscView extends ImageView {

	public SoundDiscView(Context context, AttributeSet attrs) {
		super(context, attrs);
	}

	public void refresh() {
		postInvalidate();
	}

	@Override
	protected void onDraw(Canvas canvas) {
		float db = Math.max(0, Math.min(120, World.dbCount));
		canvas.save();
		// 0 dB points down to the left, 60 dB straight up, 120 dB down to the right
		canvas.rotate(db * 2 - 120, getWidth() / 2f, getHeight() / 2f);
		super.onDraw(canvas);
		canvas.restore();
	}
}
