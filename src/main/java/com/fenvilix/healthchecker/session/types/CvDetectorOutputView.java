/*
 * A SurfaceView that, on each redraw, lets an attached VideoImageProcessing paint onto the canvas
 * and then folds the gap since the previous redraw into a rolling frames-per-second average over
 * the last ten frames.
 */
package com.fenvilix.healthchecker.session.types;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.view.SurfaceView;

import boofcv.android.gui.VideoImageProcessing;

public class CvDetectorOutputView extends SurfaceView {
	private VideoImageProcessing processing;
	private Paint textPaint = new Paint();
	double[] history = new double[10];
	int historyNum = 0;
	long previous = 0;

	public CvDetectorOutputView(Context context) {
		super(context);
		this.textPaint.setARGB(255, 200, 0, 0);
		this.textPaint.setTextSize(60f);
		// SurfaceView turns drawing off by default, and without this call onDraw would never run.
		this.setWillNotDraw(false);
	}

	public void setProcessing(VideoImageProcessing processing) {
		this.processing = processing;
	}

	@Override
	protected void onDraw(Canvas canvas) {
		canvas.save();

		if (this.processing != null) {
			this.processing.onDraw(canvas);
		}

		// Frame rate history, averaged over the last frames
		long currentFrame = System.currentTimeMillis();
		long timeSinceLastFrame = currentFrame - this.previous;
		this.previous = currentFrame;
		// The rate comes from the gap between redraws: a 40 ms gap gives 25. A zero gap gives
		// Infinity, because this is double division.
		this.history[this.historyNum++] = 1000.0 / timeSinceLastFrame;
		this.historyNum %= this.history.length;

		double sum = 0;
		for (int i = 0; i < this.history.length; ++i) {
			sum += this.history[i];
		}
		// The mean always divides by all ten slots, so slots not yet written count as zero.
		double mean = sum / this.history.length;

		canvas.restore();
	}
}
