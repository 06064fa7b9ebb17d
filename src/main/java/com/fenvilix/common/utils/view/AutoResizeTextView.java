package com.fenvilix.common.utils.view;

import android.annotation.TargetApi;
import android.content.Context;
import android.content.res.Resources;
import android.graphics.RectF;
import android.os.Build;
import android.support.v7.widget.AppCompatTextView;
import android.text.Layout;
import android.text.StaticLayout;
import android.text.TextPaint;
import android.util.AttributeSet;
import android.util.SparseIntArray;
import android.util.TypedValue;
import android.view.ViewTreeObserver;

/**
 * Text view that auto adjusts text size to fit within the view.
 * 
 * <p>
 * Use {@link #enableSizeCache(boolean)} if StaticLayout(s) are performed often.
 * </p>
 */
public class AutoResizeTextView extends AppCompatTextView {

    /**
     * Interface for size comparison.
     */
    private interface SizeChecker {
        /**
         * Returns a negative value when text at textSize fits inside availableSpace and a positive
         * one when it does not. The checker below never returns zero.
         */
        int compareSize(int textSize, RectF availableSpace);
    }

    private float baseTextSize;
    private int maxLines;
    private RectF availableArea;
    private RectF textBounds = new RectF();
    /** Text size cache, keyed by text length; cleared when the view size changes. */
    private SparseIntArray sizeCache;
    /** An instance of TextPaint to be used in sizing computations. */
    private TextPaint textPaint;
    private float lineSpacingMultiplier;
    private float lineSpacingExtra;
    private boolean initialized;
    private int layoutWidth;
    /** Minimum text size for this text view */
    private float minTextSize = 12f;
    /** Whether size caching is active */
    private boolean sizeCacheEnabled = true;

    /**
     * Each call overwrites the shared textPaint size and textBounds, so trials must not overlap.
     */
    private final SizeChecker sizeChecker = new SizeChecker() {
        @TargetApi(Build.VERSION_CODES.JELLY_BEAN)
        @Override
        public int compareSize(int textSize, RectF availableSpace) {
            StaticLayout layout;
            // Update the text paint object
            textPaint.setTextSize(textSize);

            // Draw using a single multi line static text layout
            final String text = getText().toString();
            // Uses this class's maxLines, not the framework value. A single line is measured
            // unwrapped, with one font-spacing of height.
            final boolean singleLine = getMaxLines() == 1;
            if (singleLine) {
                textBounds.bottom = textPaint.getFontSpacing();
                textBounds.right = textPaint.measureText(text);
            } else {
                // Wraps at layoutWidth, which resizeText sets before each search, so this branch
                // is only meaningful after that.
                layout = new StaticLayout(text, textPaint, layoutWidth,
                        Layout.Alignment.ALIGN_NORMAL, lineSpacingMultiplier, lineSpacingExtra, true);
                // check that we have no more lines than allowed
                if (getMaxLines() != -1 && layout.getLineCount() > getMaxLines()) {
                    return 1;
                }
                textBounds.bottom = layout.getHeight();
                // find widest line
                int childWidth = -1;

                for (int i = 0; i < layout.getLineCount(); i++) {
                    if (childWidth < layout.getLineWidth(i)) {
                        childWidth = (int) layout.getLineWidth(i);
                    }
                }
                textBounds.right = childWidth;
            }

            // availableArea keeps left and top at 0, so contains() compares only width and height.
            // Text that exactly fills the space counts as fitting.
            textBounds.offsetTo(0, 0);

            if (availableSpace.contains(textBounds)) {
                // May be too small, don't worry we will find the best match
                return -1;
            } else {
                // Too big
                return 1;
            }
        }
    };

    public AutoResizeTextView(Context context) {
        super(context);
        initialize();
    }

    public AutoResizeTextView(Context context, AttributeSet attrs) {
        super(context, attrs);
        initialize();
    }

    public AutoResizeTextView(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
        initialize();
    }

    private void initialize() {
        // A copy, so trial sizes never change the paint used for drawing.
        textPaint = new TextPaint(getPaint());
        // Max size defaults to the initially specified text size
        baseTextSize = getTextSize();

        availableArea = new RectF();
        sizeCache = new SparseIntArray();
        // -1 means no line limit. A value already stored by setMaxLines or setLines during
        // superclass construction is kept.
        if (maxLines == 0) {
            maxLines = -1;
        }
        // A spacing already stored by setLineSpacing during superclass construction is kept.
        if (lineSpacingMultiplier == 0) {
            lineSpacingMultiplier = 1.0f;
        }
        // resizeText does nothing until this is set, so resize calls made while the superclass
        // constructor runs are ignored.
        initialized = true;
        configureView();
    }

    private void configureView() {
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.HONEYCOMB) {
            setLayerType(LAYER_TYPE_SOFTWARE, null);
        }
        setIncludeFontPadding(false);
        // Every instance uses the icomoon.ttf asset font, replacing any typeface applied during
        // construction.
        setTypeface(FontUtils.getFonts(getContext(), "icomoon.ttf"));
        textPaint.setTypeface(getPaint().getTypeface());
    }

    @Override
    public void setText(CharSequence text, BufferType type) {
        super.setText(text, type);
        // The stored text is used, which is never null.
        resizeText(getText().toString());
    }

    /**
     * Sets the upper text size limit and adjusts the text size to fit
     */
    @Override
    public void setTextSize(float size) {
        // This becomes the upper limit of the search. Cached sizes were bounded by the old limit,
        // so they are dropped.
        baseTextSize = size;
        sizeCache.clear();
        resizeText(getText().toString());
    }

    @Override
    public void setMaxLines(int maxlines) {
        super.setMaxLines(maxlines);
        maxLines = maxlines;
        refreshSize();
    }

    @Override
    public int getMaxLines() {
        return maxLines;
    }

    @Override
    public void setSingleLine() {
        super.setSingleLine();
        maxLines = 1;
        refreshSize();
    }

    @Override
    public void setSingleLine(boolean singleLine) {
        super.setSingleLine(singleLine);
        if (singleLine) {
            maxLines = 1;
        } else {
            maxLines = -1;
        }
        refreshSize();
    }

    @Override
    public void setLines(int lines) {
        super.setLines(lines);
        maxLines = lines;
        refreshSize();
    }

    @Override
    public void setTextSize(int unit, float size) {
        final Context c = getContext();
        Resources r;

        if (c == null) {
            r = Resources.getSystem();
        } else {
            r = c.getResources();
        }
        // Stored in pixels. For example, 20 sp at a scaled density of 2.0 gives 40.
        baseTextSize = TypedValue.applyDimension(unit, size, r.getDisplayMetrics());
        sizeCache.clear();
        resizeText(getText().toString());
    }

    @Override
    public void setLineSpacing(float add, float mult) {
        super.setLineSpacing(add, mult);
        // Stored only for the StaticLayout trials; no resize happens here.
        lineSpacingMultiplier = mult;
        lineSpacingExtra = add;
    }

    /**
     * Set the lower text size limit and recalculate the text size
     * 
     */
    public void setMinTextSize(float minTextSize) {
        this.minTextSize = minTextSize;
        refreshSize();
    }

    private void refreshSize() {
        if (sizeCache != null) {
            sizeCache.clear();
        }
        resizeText(getText().toString());
    }

    private void resizeText(String text) {

        if (initialized) {
            // Get the min size
            int minTextSize = (int) this.minTextSize;

            // Get the required text size
            int targetTextSize = (int) baseTextSize;

            // Get the height of the view (used to find the max size)
            final int height = getMeasuredHeight() - getCompoundPaddingBottom()
                    - getCompoundPaddingTop();

            // Get the width of the view
            layoutWidth = getMeasuredWidth() - getCompoundPaddingLeft()
                    - getCompoundPaddingRight();

            // Set the space to fit into
            availableArea.right = layoutWidth;
            // View port is upwards and down so we have to set text height and
            // text width
            availableArea.bottom = height;

            final int size;
            // Get the size we need, this will be in pixels
            size = findOptimalSize(minTextSize, targetTextSize, sizeChecker, availableArea);

            // Update view
            super.setTextSize(TypedValue.COMPLEX_UNIT_PX, size);
        }
    }

    /**
     * Support size caching. Caching works best when the number of characters
     * in the text does not vary much.
     * 
     */
    public void enableSizeCache(boolean enable) {
        sizeCacheEnabled = enable;
        sizeCache.clear();
        resizeText(getText().toString());
    }

    private int findOptimalSize(int minTextSize, int targetTextSize, final SizeChecker sizeTester,
            RectF availableSpace) {
        if (!sizeCacheEnabled) {
            return binarySearchSize(minTextSize, targetTextSize, sizeTester, availableSpace);
        } else {
            String text = getText().toString();
            // Texts of equal length share one cached size. A stored 0 is read as "not cached", so
            // a result of 0 is searched again each time.
            int key = text == null ? 0 : text.length();
            int size = sizeCache.get(key);
            if (size == 0) {
                size = binarySearchSize(minTextSize, targetTextSize, sizeTester, availableSpace);
                sizeCache.put(key, size);
            }
            return size;
        }
    }

    /**
     * Binary implementation of seeking the optimum size
     * 
     * @param lowerLimit
     *            search at least this small
     * @param upperLimit
     *            search at most this large
     * @param sizeChecker
     *            the size checker
     * @param availableSpace
     *            the space to fit into
     * @return the size that was last found, or the lower limit
     */
    private static int binarySearchSize(int lowerLimit, int upperLimit, SizeChecker sizeChecker,
            RectF availableSpace) {

        // Searches lowerLimit to upperLimit - 1. For example, 12 and 40 try 12..39, starting at
        // 25. If upperLimit <= lowerLimit, the loop never runs and lowerLimit is returned.
        int lastAttemptedSize = lowerLimit;
        // Decrease by 1 because we do upper exclusive search
        int left = lowerLimit;
        int right = upperLimit - 1;
        int mid;
        while (left <= right) {
            // The unsigned shift keeps the midpoint non-negative even if the sum overflows int.
            mid = (left + right) >>> 1;
            int attemptSize = sizeChecker.compareSize(mid, availableSpace);
            if (attemptSize < 0) {
                // Try a bigger mid point
                lastAttemptedSize = left;
                left = mid + 1;
            } else if (attemptSize > 0) {
                // Try a smaller mid point
                right = mid - 1;
                lastAttemptedSize = right;
            } else {
                // Exactly the right size
                return mid;
            }
        }
        return lastAttemptedSize;
    }

    @Override
    protected void onTextChanged(final CharSequence text, final int start, final int before,
            final int after) {
        super.onTextChanged(text, start, before, after);
        // Every text edit triggers a resize at the current view size.
        resizeText(getText().toString());
    }

    @Override
    protected void onSizeChanged(int w, int h, int oldw, int oldh) {
        // Cleared before the size check, because cached sizes depend on the view dimensions.
        sizeCache.clear();
        super.onSizeChanged(w, h, oldw, oldh);
        if (w != oldw || h != oldh) {
            refreshSize();
        }
    }

    CharSequence pendingText;

    /**
     * Defers setText to the next pre-draw, when the view has been measured and resizeText sees
     * real dimensions. Each call adds a listener, and all of them set the latest pendingText.
     */
    public void setIcoText(CharSequence text) {
        pendingText = text;
        getViewTreeObserver().addOnPreDrawListener(new ViewTreeObserver.OnPreDrawListener() {
            @Override
            public boolean onPreDraw() {
                setText(pendingText);
                // Removed after the first pass, so each listener applies the text once.
                getViewTreeObserver().removeOnPreDrawListener(this);
                return true;
            }
        });
    }
}
