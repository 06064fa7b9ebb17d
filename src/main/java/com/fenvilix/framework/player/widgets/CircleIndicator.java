/*
 * Draws a row of page dots, one per count, with the dot at current filled; sizes and colors come
 * from styled attributes or resource defaults. The constructor sets up three paints and the
 * radius. onMeasure sizes the row from count and radius, and onDraw lays the dots out three radii
 * apart. The color, stroke and radius setters invalidate, and setCurrent also requests layout, but
 * setCount does neither, so a new count shows only on a later pass.
 */
package com.fenvilix.framework.player.widgets;

import android.content.Context;
import android.content.res.Resources;
import android.content.res.TypedArray;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.util.AttributeSet;
import android.view.View;

import com.fenvilix.R;

public class CircleIndicator extends View {

    /**
     * Outer dot radius in pixels; it also sets the gap between dots, which is one radius.
     */
    private float radius;

    private int count = 0;

    private int current = 0;

    private final Paint pagePaint = new Paint(Paint.ANTI_ALIAS_FLAG);

    private final Paint strokePaint = new Paint(Paint.ANTI_ALIAS_FLAG);

    private final Paint fillPaint = new Paint(Paint.ANTI_ALIAS_FLAG);

    public CircleIndicator(Context context, AttributeSet attrs) {
        this(context, attrs, R.attr.vpiCircleIndicatorStyle);
    }

    public CircleIndicator(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);

        // Load attributes
        final TypedArray array = context.obtainStyledAttributes(attrs, R.styleable.CircleIndicator, defStyle, 0);

        final Resources res = getResources();
        final float defaultStrokeWidth = res.getDimension(R.dimen.default_circle_indicator_stroke_width);
        final float defaultRadius = res.getDimension(R.dimen.default_circle_indicator_radius);

        final int defaultFillColor = res.getColor(R.color.default_circle_indicator_fill_color);
        final int defaultStrokeColor = res.getColor(R.color.default_circle_indicator_stroke_color);
        final int defaultPageColor = res.getColor(R.color.default_circle_indicator_page_color);

        strokePaint.setStyle(Paint.Style.STROKE);
        strokePaint.setColor(array.getColor(R.styleable.CircleIndicator_strokeColor, defaultStrokeColor));
        strokePaint.setStrokeWidth(array.getDimension(R.styleable.CircleIndicator_strokeWidth, defaultStrokeWidth));

        fillPaint.setStyle(Paint.Style.FILL);
        fillPaint.setColor(array.getColor(R.styleable.CircleIndicator_fillColor, defaultFillColor));

        pagePaint.setColor(array.getColor(R.styleable.CircleIndicator_pageColor, defaultPageColor));

        radius = array.getDimension(R.styleable.CircleIndicator_radius, defaultRadius);

        array.recycle();
    }

    @Override
    protected void onDraw(Canvas canvas) {
        super.onDraw(canvas);

        // Nothing is drawn for zero pages, and the clamp below is never reached then, so current
        // is never set to -1 from here.
        if(count == 0) return;

        // An index past the last page is clamped to the last page. setCurrent invalidates, so the
        // row is drawn on the next pass rather than now.
        if (current >= count) {
            setCurrent(count - 1);
            return;
        }

        final int width = getWidth();
        final int paddingLeft = getPaddingLeft();
        final int paddingRight = getPaddingRight();
        final int paddingTop = getPaddingTop();
        final int paddingBottom = getPaddingBottom();

        // The step between centers is a 2r dot plus an r gap; with r = 4 and no padding, centers
        // fall at 4, 16 and 28.
        final float diameter = 3 * radius;

        float cy = paddingTop + radius;
        float cxStart = paddingLeft + radius;
        float radius2 = radius;

        // Shrinks the page fill so it sits inside the stroke, which is centered on radius; a
        // stroke width of 2 with r = 4 gives a fill radius of 3.
        if (strokePaint.getStrokeWidth() > 0) {
            radius2 -= strokePaint.getStrokeWidth() / 2.0f;
        }

        // Draw pages
        for (int i = 0; i < count; ++i) {
            float cx = cxStart + i * diameter;
            if(pagePaint.getAlpha() > 0) {
                canvas.drawCircle(cx, cy, radius2, pagePaint);
            }
            // This is true only when a positive stroke width shrank radius2, so a zero-width
            // stroke is never drawn.
            if (radius2 != radius) {
                canvas.drawCircle(cx, cy, radius, strokePaint);
            }
        }

        // Draw current page circle
        float cx = cxStart + current * diameter;
        // The current dot is drawn after the loop so it covers its page fill and stroke at full
        // radius.
        canvas.drawCircle(cx, cy, radius, fillPaint);
    }

    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        setMeasuredDimension(measureWidth(widthMeasureSpec), measureHeight(heightMeasureSpec));
    }

    /**
     * Determines the width of this view
     *
     * @param measureSpec A measureSpec packed into an int
     *
     * @return The width of the view, honoring constraints from measureSpec
     */
    private int measureWidth(int measureSpec) {
        int result;
        int specMode = MeasureSpec.getMode(measureSpec);
        int specSize = MeasureSpec.getSize(measureSpec);

        // Unless the size is exact, the width is padding plus count dots of 2r, count - 1 gaps of
        // r, and one pixel; count 3 with r = 4 gives 24 + 8 + 1 = 33 plus padding, capped by the
        // spec size under AT_MOST.
        if (specMode == MeasureSpec.EXACTLY) {
            // We were told how big to be
            result = specSize;
        } else {
            // Width needed for all circles and the gaps between them
            result = (int) (getPaddingLeft() + getPaddingRight() + (count * 2 * radius) + (count - 1) * radius + 1);
            if (specMode == MeasureSpec.AT_MOST) {
                // Respect AT_MOST value if that was what is called for by measureSpec
                result = Math.min(result, specSize);
            }
        }

        return result;
    }

    /**
     * Determines the height of this view
     *
     * @param measureSpec A measureSpec packed into an int
     *
     * @return The height of the view, honoring constraints from measureSpec
     */
    private int measureHeight(int measureSpec) {
        int result;
        int specMode = MeasureSpec.getMode(measureSpec);
        int specSize = MeasureSpec.getSize(measureSpec);

        // Unless the size is exact, the height fits one dot: r = 4 gives 8 + 1 = 9 pixels plus
        // vertical padding, capped by the spec size under AT_MOST.
        if (specMode == MeasureSpec.EXACTLY) {
            // We were told how big to be
            result = specSize;
        } else {
            // Height needed for one circle
            result = (int) (2 * radius + getPaddingTop() + getPaddingBottom() + 1);
            if (specMode == MeasureSpec.AT_MOST) {
                // Respect AT_MOST value if that was what is called for by measureSpec
                result = Math.min(result, specSize);
            }
        }
        return result;
    }

    public void setFillColor(int fillColor) {
        fillPaint.setColor(fillColor);

        invalidate();
    }

    public int getFillColor() {
        return fillPaint.getColor();
    }

    public void setStrokeColor(int strokeColor) {
        strokePaint.setColor(strokeColor);

        invalidate();
    }

    public int getStrokeColor() {
        return strokePaint.getColor();
    }

    public void setStrokeWidth(float strokeWidth) {
        strokePaint.setStrokeWidth(strokeWidth);

        invalidate();
    }

    public float getStrokeWidth() {
        return strokePaint.getStrokeWidth();
    }

    public void setRadius(float radius) {
        this.radius = radius;

        invalidate();
    }

    public float getRadius() {
        return radius;
    }

    /**
     * Only stores the value and triggers no redraw or relayout, so the change shows after a later
     * invalidate or setCurrent.
     */
    public void setCount(int count) {
        this.count = count;
    }

    /**
     * Both relayout and redraw follow; onDraw calls this to clamp an index past the last page.
     */
    public void setCurrent(int current) {
        this.current = current;
        requestLayout();
        invalidate();
    }

    public int getCurrent() {
        return current;
    }

    public int getCount() {
        return count;
    }

}
