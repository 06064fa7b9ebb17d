package com.fenvilix.healthchecker.ui.views;

import android.content.Context;
import android.graphics.Canvas;
import android.support.v7.widget.AppCompatTextView;
import android.util.AttributeSet;

/**
 * A text view drawn left to right reversed, so that it reads the right way round in a mirror.
 */
public class MirrorTextView extends AppCompatTextView {

    public MirrorTextView(Context context) {
        super(context);
    }

    public MirrorTextView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    @Override
    protected void onDraw(Canvas canvas) {
        canvas.save();
        canvas.scale(-1f, 1f, getWidth() / 2f, getHeight() / 2f);
        super.onDraw(canvas);
        canvas.restore();
    }
}
