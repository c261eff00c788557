/*
 * Custom view that repaints its filled triangle and rotated text on every draw, reusing one Paint.
 * setPrimaryText stores the text and calls invalidate to trigger a redraw.
 */
package com.peldevik.overseas.sdk.common.views;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.Path;
import android.util.AttributeSet;
import android.view.View;

/**
 * A red triangle filling the view's top-right half, with a short label (e.g. "+10%") along its
 * diagonal.
 */
public class TriangleLabelView extends View {

	private final Paint paint = new Paint(Paint.ANTI_ALIAS_FLAG);
	private String primaryText = "";

	public TriangleLabelView(Context context, AttributeSet attrs) {
		super(context, attrs);
	}

	public void setPrimaryText(String text) {
		primaryText = text;
		invalidate();
	}

	@Override
	protected void onDraw(Canvas canvas) {
		int w = getWidth(), h = getHeight();
		Path path = new Path();
		path.moveTo(0, 0);
		path.lineTo(w, 0);
		path.lineTo(w, h);
		path.close();
		paint.setColor(Color.RED);
		canvas.drawPath(path, paint);
		paint.setColor(Color.WHITE);
		paint.setTextSize(h / 4f);
		paint.setTextAlign(Paint.Align.CENTER);
		canvas.save();
		// The canvas is turned 45° clockwise about the centre and the text is drawn h/8 above it,
		// which moves the text toward the top-right corner onto the red half. save and restore
		// keep the rotation from outliving this draw.
		canvas.rotate(45, w / 2f, h / 2f);
		canvas.drawText(primaryText, w / 2f, h / 2f - h / 8f, paint);
		canvas.restore();
	}
}
