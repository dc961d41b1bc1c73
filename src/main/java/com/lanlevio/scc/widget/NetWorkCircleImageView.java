/*
 * Clips the loaded network image to a circle, rebuilding the path on each draw from the view's
 * current size.
 */
package com.lanlevio.scc.widget;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Path;
import android.util.AttributeSet;

import com.android.volley.toolbox.NetworkImageView;

/**
 * A network image shown cut to the largest circle that fits the view.
 */
public class NetWorkCircleImageView extends NetworkImageView {

	private final Path mClip = new Path();

	public NetWorkCircleImageView(Context context) {
		super(context);
	}

	public NetWorkCircleImageView(Context context, AttributeSet attrs) {
		super(context, attrs);
	}

	@Override
	protected void onDraw(Canvas canvas) {
		mClip.reset();
		// The radius is half the shorter side: a 120x80 view gives a circle of radius 40 centred
		// at (60, 40).
		mClip.addCircle(getWidth() / 2f, getHeight() / 2f, Math.min(getWidth(), getHeight()) / 2f, Path.Direction.CW);
		// save and restore bracket the clip so it does not reach later drawing on this canvas.
		canvas.save();
		canvas.clipPath(mClip);
		super.onDraw(canvas);
		canvas.restore();
	}
}
