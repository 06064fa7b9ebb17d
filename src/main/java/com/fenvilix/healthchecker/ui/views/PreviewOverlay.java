/*
 * Image view that shows a viewfinder drawn into its own bitmap. Each layout allocates a bitmap and
 * canvas the size of the view, then passes the canvas, its bounds, the colour constants and the
 * static settings to InhancePreview.drawViewfinder, and then displays the bitmap. The static
 * fields are shared by all instances and read only in onLayout, so a change shows after the next
 * layout. getViewFinderCanvas and getRectF return null until the first layout.
 */
package com.fenvilix.healthchecker.ui.views;

import android.annotation.TargetApi;
import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.RectF;
import android.os.Build;
import android.support.v7.widget.AppCompatImageView;
import android.util.AttributeSet;

@SuppressWarnings("deprecation")
public class PreviewOverlay extends AppCompatImageView {


    /**
     * Bounds of the overlay bitmap; rebuilt along with the bitmap on every layout.
     */
    private RectF rectF;

    // Bitmap and canvas holding the drawn viewfinder overlay
    private Bitmap viewFinderBitmap;
    private Canvas viewFinderCanvas;

    public static final float OVERLAY_LINE_WIDTH = 12.0f;

    public static final int OVERLAY_ARROW_COLOR = Color.argb(255, 223, 254, 29);
    public static final int OVERLAY_FOUND_BORDER_COLOR = Color.argb(255, 175, 237, 68);
    public static final int OVERLAY_TARGETING_BORDER_COLOR = Color.argb(255, 243, 3, 15);
    public static final int OVERLAY_OPACITY_COLOR = Color.argb(80, 0, 0, 0);
    public static float SCALE_VIEWFINDER = 1.0f;
    public static float PHASE_VALUE = 1.0f;
    public static float PreviewYOffSet = 0;
    public static float PreviewXOffSet = 0;

    public PreviewOverlay(Context context, AttributeSet attrs) {
        super(context, attrs);

    }

    public PreviewOverlay(Context context) {
        super(context);
    }

    /**
     * Recreates the overlay bitmap and draws the viewfinder each time the view is laid out.
     */

    @Override
    @TargetApi(Build.VERSION_CODES.HONEYCOMB) // 11
    protected void onLayout(boolean changed, int left, int top, int right, int bottom) {
        super.onLayout(changed, left, top, right, bottom);
        // A fresh bitmap and canvas are made on every layout, so a canvas fetched earlier draws
        // into a bitmap that is no longer shown.
        this.viewFinderBitmap = Bitmap.createBitmap(this.getWidth(), this.getHeight(), Bitmap.Config.ARGB_8888);
        this.viewFinderCanvas = new Canvas(this.viewFinderBitmap);

        rectF = new RectF(0, 0, this.viewFinderCanvas.getWidth(), this.viewFinderCanvas.getHeight());
        InhancePreview.drawViewfinder(viewFinderCanvas, rectF, OVERLAY_TARGETING_BORDER_COLOR, OVERLAY_FOUND_BORDER_COLOR, OVERLAY_OPACITY_COLOR,
                OVERLAY_ARROW_COLOR, OVERLAY_LINE_WIDTH, true, PHASE_VALUE, false, false, SCALE_VIEWFINDER, PreviewYOffSet, PreviewXOffSet);

        this.setScaleType(ScaleType.FIT_CENTER);
        this.setImageBitmap(viewFinderBitmap);
    }

    /**
     * Gets a reference to the Canvas which will be used to draw the overlay
     *
     * @return the overlay canvas
     */
    public Canvas getViewFinderCanvas() {
        // Drawing on this canvas writes into the bitmap currently set as the image.
        return this.viewFinderCanvas;
    }

    public RectF getRectF() {
        return this.rectF;
    }
}
