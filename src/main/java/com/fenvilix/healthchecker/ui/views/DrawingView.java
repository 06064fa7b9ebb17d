/*
 * Finger-drawing view. Each gesture builds a smoothed Path that is drawn live, and when the finger
 * lifts the path is painted into an off-screen bitmap that keeps finished strokes. onDraw layers
 * that bitmap, then the live path, then a cursor bitmap centred on the last accepted point, which
 * mX/mY carry between the touch handlers and onDraw.
 */
package com.fenvilix.healthchecker.ui.views;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.Path;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.View;

public class DrawingView extends View {

    /**
     * Holds the committed strokes. A new blank bitmap replaces it on every size change and on
     * reset, so a reference kept elsewhere stops matching the drawing.
     */
    public Bitmap mBitmap;

    private Canvas mCanvas;
    private Path mPath;
    private Paint mPaint, mBitmapPaint, circlePaint;
    private Path circlePath;
    /**
     * Pixels a move must travel along x or y from the last accepted point before it extends the
     * path.
     */
    private static final float TOUCH_TOLERANCE = 4;

    private float mX, mY;

    public int width;
    public int height;

    /**
     * Must be set before the view first draws, because onDraw reads its width and height on every
     * frame.
     */
    private Bitmap scaledCursor;

    public void setScaledCursor(Bitmap scaledCursor) {
        this.scaledCursor = scaledCursor;
    }

    public DrawingView(Context context) {
        super(context);
        init();
    }

    public DrawingView(Context context, AttributeSet attrs) {
        super(context, attrs);
        init();
    }

    public DrawingView(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        init();
    }

    public void init() {

        mPath = new Path();
        mBitmapPaint = new Paint();

        circlePaint = new Paint();
        circlePath = new Path();
        circlePaint.setAntiAlias(false);
        circlePaint.setColor(Color.BLUE);
        circlePaint.setStyle(Paint.Style.STROKE);
        circlePaint.setStrokeJoin(Paint.Join.MITER);
        circlePaint.setStrokeWidth(2f);

        mPaint = new Paint();
        mPaint.setAntiAlias(false);
        mPaint.setDither(false);
        mPaint.setColor(Color.GREEN);
        mPaint.setStyle(Paint.Style.STROKE);
        mPaint.setStrokeJoin(Paint.Join.ROUND);
        mPaint.setStrokeCap(Paint.Cap.ROUND);

    }


    /**
     * Both the live path and the commit in touch_up use this paint, so the new width applies from
     * now on; strokes already in the bitmap keep their width.
     */
    public void setStrokeWidth(int pixelSize) {
        mPaint.setStrokeWidth(pixelSize);
    }

    @Override
    protected void onSizeChanged(int w, int h, int oldw, int oldh) {
        super.onSizeChanged(w, h, oldw, oldh);
        width = w;
        height = h;
        mBitmap = Bitmap.createBitmap(width, height, Bitmap.Config.ARGB_8888);
        mCanvas = new Canvas(mBitmap);

    }

    @Override
    protected void onDraw(Canvas canvas) {
        super.onDraw(canvas);
        canvas.drawBitmap(mBitmap, 0, 0, mBitmapPaint);
        canvas.drawPath(mPath, mPaint);
        // Centres the cursor on the last point and clamps it at zero. With a 60-pixel cursor, mX
        // 100 gives left 70, while mX 10 gives -20 and the cursor is drawn at 0.
        int left = (int) (mX - (scaledCursor.getWidth() * 0.5));
        int top = (int) (mY - (scaledCursor.getHeight() * 0.5));
        canvas.drawBitmap(scaledCursor, Math.max(0, left), Math.max(0, top), circlePaint);
    }

    private void touch_start(float x, float y) {
        mPath.reset();
        mPath.moveTo(x, y);
        mX = x;
        mY = y;
    }

    private void touch_move(float x, float y) {

        float dx = Math.abs(x - mX);
        float dy = Math.abs(y - mY);

        // A move under the tolerance on both axes is dropped without updating mX/mY. Small steps
        // therefore add up against the last accepted point until one of them reaches 4.
        if (dx >= TOUCH_TOLERANCE || dy >= TOUCH_TOLERANCE) {
            // The previous point is the control point and the midpoint is the end, which rounds
            // corners. Going from (0,0) to (10,4), the curve ends at (5,2).
            mPath.quadTo(mX, mY, (x + mX) / 2, (y + mY) / 2);
            mX = x;
            mY = y;

            circlePath.reset();
            circlePath.addCircle(mX, mY, 30, Path.Direction.CW);

        }
    }

    private void touch_up() {
        mPath.lineTo(mX, mY);
        circlePath.reset();
        mCanvas.drawPath(mPath, mPaint);

        // kill this so we don't double draw
        mPath.reset();
    }

    @Override
    public boolean onTouchEvent(MotionEvent event) {
        float x = event.getX();
        float y = event.getY();

        switch (event.getAction()) {
            case MotionEvent.ACTION_DOWN:
                touch_start(x, y);
                invalidate();
                break;
            case MotionEvent.ACTION_MOVE:
                touch_move(x, y);
                invalidate();
                break;
            case MotionEvent.ACTION_UP:
                touch_up();
                invalidate();
                break;
        }
        return true;
    }

    public void reset()
    {
        // Clears the drawing by swapping in a blank bitmap at the size stored by onSizeChanged.
        mBitmap = Bitmap.createBitmap(width, height, Bitmap.Config.ARGB_8888);
        mCanvas = new Canvas(mBitmap);
        invalidate();
    }
}
