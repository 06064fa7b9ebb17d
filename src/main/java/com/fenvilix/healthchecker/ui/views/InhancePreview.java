package com.fenvilix.healthchecker.ui.views;

import android.graphics.Canvas;
import android.graphics.DashPathEffect;
import android.graphics.Paint;
import android.graphics.Path;
import android.graphics.RectF;

/**
 * Draws the camera viewfinder: the canvas dimmed outside a box, the box's border (dashed while
 * still targeting, solid once the device is found) and, when asked, arrows at its corners pointing
 * out (bring the device closer) or in (move it away).
 */
public class InhancePreview {

    /**
     * The box is frame scaled by scale about its centre and moved by the offsets; phase shifts the
     * dashes of the targeting border.
     */
    public static void drawViewfinder(Canvas canvas, RectF frame, int targetingBorderColor, int foundBorderColor, int opacityColor,
                                      int arrowColor, float lineWidth, boolean targeting, float phase, boolean arrowsOut,
                                      boolean arrowsIn, float scale, float yOffset, float xOffset) {
        float halfWidth = frame.width() * scale / 2;
        float halfHeight = frame.height() * scale / 2;
        RectF box = new RectF(frame.centerX() - halfWidth + xOffset, frame.centerY() - halfHeight + yOffset,
                frame.centerX() + halfWidth + xOffset, frame.centerY() + halfHeight + yOffset);

        Paint paint = new Paint(Paint.ANTI_ALIAS_FLAG);
        paint.setColor(opacityColor);
        canvas.drawRect(0, 0, canvas.getWidth(), box.top, paint);
        canvas.drawRect(0, box.bottom, canvas.getWidth(), canvas.getHeight(), paint);
        canvas.drawRect(0, box.top, box.left, box.bottom, paint);
        canvas.drawRect(box.right, box.top, canvas.getWidth(), box.bottom, paint);

        paint.setStyle(Paint.Style.STROKE);
        paint.setStrokeWidth(lineWidth);
        paint.setColor(targeting ? targetingBorderColor : foundBorderColor);
        if (targeting) {
            paint.setPathEffect(new DashPathEffect(new float[]{lineWidth * 3, lineWidth * 2}, phase));
        }
        canvas.drawRect(box, paint);

        if (arrowsOut || arrowsIn) {
            paint.setPathEffect(null);
            paint.setColor(arrowColor);
            float length = Math.min(box.width(), box.height()) / 6;
            float direction = arrowsOut ? 1 : -1;
            float[][] corners = {{box.left, box.top, -1, -1}, {box.right, box.top, 1, -1},
                    {box.left, box.bottom, -1, 1}, {box.right, box.bottom, 1, 1}};
            for (float[] corner : corners) {
                float dx = corner[2] * direction * length;
                float dy = corner[3] * direction * length;
                // From the corner outwards (or inwards), with a head at the far end.
                float tipX = corner[0] + dx;
                float tipY = corner[1] + dy;
                Path arrow = new Path();
                arrow.moveTo(corner[0], corner[1]);
                arrow.lineTo(tipX, tipY);
                arrow.moveTo(tipX - dx / 2, tipY);
                arrow.lineTo(tipX, tipY);
                arrow.lineTo(tipX, tipY - dy / 2);
                canvas.drawPath(arrow, paint);
            }
        }
    }
}
