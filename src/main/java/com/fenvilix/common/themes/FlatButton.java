/*
 * Styles a Button from theme colors and layout attributes, and can swap it for a spinner while
 * work runs. Every constructor and both setCustomerTheme overloads funnel into applyAttributes.
 * That method fills stateColors from ThemeManager, lets XML attributes override them, builds a
 * shaped background with a darker pressed state, and sets the text color. enableProgress and
 * disableProgress are meant to be called as a pair on a button whose parent is a ViewGroup; they
 * share the progressBar field and toggle the enabled state of a given view tree.
 */
package com.fenvilix.common.themes;

import android.content.Context;
import android.content.res.ColorStateList;
import android.content.res.TypedArray;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.PorterDuff;
import android.graphics.PorterDuffXfermode;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.Drawable;
import android.graphics.drawable.GradientDrawable;
import android.graphics.drawable.RippleDrawable;
import android.graphics.drawable.StateListDrawable;
import android.os.Build;
import android.util.AttributeSet;
import android.util.StateSet;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.ProgressBar;

import com.fenvilix.R;
import com.fenvilix.common.themes.enums.Theme;

public class FlatButton extends Button {
    private ThemeManager themeManager;
    /**
     * Theme colors: index 0 fills the background and the spinner backdrop, and index 1 is the text
     * and spinner color; null until applyAttributes runs outside the layout editor or a theme is
     * set.
     */
    private int[] stateColors;
    private int fontFamily = ThemeManager.DEFAULT_FONT_FAMILY;
    private int cornerRadius = ThemeManager.DEFAULT_RADIUS;
    private int fontWeight = 2;
    private int textPadding = 10;
    private int customerTheme;
    /**
     * Shape code from the shape attribute: 1 circle, 2 ring, 3 tint the existing background, and
     * anything else a rectangle; it starts at 0.
     */
    private int shape;
    /**
     * Optional drawable from the pressed attribute; below API 21, when it is absent, a darkened
     * copy of the normal background is used for the pressed state.
     */
    private Drawable pressedDrawable;

    /**
     * Spinner currently shown in the button's place, or null; enableProgress removes any earlier
     * one first, so at most one is added at a time.
     */
    ProgressBar progressBar = null;

    public FlatButton(Context context) {
        super(context);
        applyAttributes(null);
    }

    public FlatButton(Context context, AttributeSet attrs) {
        super(context, attrs);
        applyAttributes(attrs);
    }

    public FlatButton(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        applyAttributes(attrs);
    }

    @Override
    public void setTextColor(int color) {
        super.setTextColor(color);
    }

    public int getCustomerTheme() {
        return customerTheme;
    }

    /**
     * Looks up the colors for a theme index and rebuilds the background and text color. Passing
     * null attrs keeps these new colors because stateColors is no longer null, and XML-derived
     * fields such as shape keep their earlier values.
     */
    public void setCustomerTheme(int customerTheme) {
        this.customerTheme = customerTheme;
        stateColors = themeManager.getFlatButtonColors(customerTheme);
        applyAttributes(null);
    }

    /**
     * Same as the int overload, keyed by the enum's ordinal.
     */
    public void setCustomerTheme(Theme customerTheme) {
        this.customerTheme = customerTheme.ordinal();
        stateColors = themeManager.getFlatButtonColors(this.customerTheme);
        applyAttributes(null);
    }

    private void applyAttributes(AttributeSet attrs) {
        // In the layout editor nothing is styled, so themeManager and stateColors stay unset.
        if (isInEditMode()) {
            return;
        }

        themeManager = new ThemeManager(getContext());
        if (attrs != null) {
            // Each XML attribute overrides one theme default, and each read falls back to the
            // current field value, so a missing attribute keeps the default.
            TypedArray typedArray = getContext().obtainStyledAttributes(attrs, R.styleable.Inhance);
            customerTheme = typedArray.getInt(R.styleable.Inhance_customerTheme, Theme.THEME_CUSTOMER.ordinal());
            stateColors = themeManager.getFlatButtonColors(customerTheme);
            stateColors[0] = typedArray.getColor(R.styleable.Inhance_customerBackgroundColor, stateColors[0]);
            stateColors[1] = typedArray.getColor(R.styleable.Inhance_customerForegroundColor, stateColors[1]);
            textPadding = typedArray.getDimensionPixelSize(R.styleable.Inhance_textPadding, textPadding);
            cornerRadius = typedArray.getDimensionPixelSize(R.styleable.Inhance_cornerRadius, cornerRadius);
            fontFamily = typedArray.getInt(R.styleable.Inhance_fontFamily, fontFamily);
            fontWeight = typedArray.getInt(R.styleable.Inhance_fontWeight, fontWeight);
            shape = typedArray.getInt(R.styleable.Inhance_shape, shape);
            pressedDrawable = typedArray.getDrawable(R.styleable.Inhance_pressed);
            typedArray.recycle();

        } else if (stateColors == null) {
            // With no attributes, colors already set by setCustomerTheme are kept; only a missing
            // set falls back to the customer theme.
            stateColors = themeManager.getFlatButtonColors(Theme.THEME_CUSTOMER.ordinal());
        }

        // Create a pressed color
        int pressedColor = stateColors[0];
        float[] hsv = new float[3];
        Color.colorToHSV(pressedColor, hsv);
        // Darkens by cutting brightness by 20% while keeping hue and saturation: white has value
        // 1.0, which becomes 0.8, so each channel goes from 255 to 204 (#CCCCCC).
        hsv[2] *= 0.8f; // value component
        pressedColor = Color.HSVToColor(hsv);

        // By default use a rectangle
        Drawable shapeDrawable;
        switch (shape) {
            case 1: // circle
                {
                    // Only a bitmap background is clipped. Any other background, including the
                    // state list this method installed on an earlier call, skips to the plain oval
                    // below.
                    Drawable d = getBackground();
                    if (d != null && d instanceof BitmapDrawable) {
                        Bitmap b = Bitmap.createBitmap(d.getIntrinsicWidth(), d.getIntrinsicHeight(), Bitmap.Config.ARGB_8888);
                        Canvas canvas = new Canvas(b);

                        Paint paint = new Paint(Paint.ANTI_ALIAS_FLAG);
                        // DST_IN keeps the pixels already on the canvas only where the oval drawn
                        // next is opaque, so the background bitmap is cut to a circle inset 10
                        // pixels from each edge.
                        paint.setXfermode(new PorterDuffXfermode(PorterDuff.Mode.DST_IN));

                        d.setBounds(0, 0, canvas.getWidth(), canvas.getHeight());

                        GradientDrawable gradientDrawable = new GradientDrawable();
                        gradientDrawable.setColor(this.stateColors[0]);
                        gradientDrawable.setCornerRadius(this.cornerRadius);
                        gradientDrawable.setShape(getShapeType());
                        gradientDrawable.setStroke(0, 0);
                        gradientDrawable.setBounds(10, 10, canvas.getWidth() - 10, canvas.getHeight() - 10);

                        // The background and the oval are rendered to separate bitmaps so the
                        // masking paint can combine them; both are recycled once drawn into b.
                        Bitmap bDrawable = Bitmap.createBitmap(d.getIntrinsicWidth(), d.getIntrinsicHeight(), Bitmap.Config.ARGB_8888);
                        Bitmap bGradient = Bitmap.createBitmap(d.getIntrinsicWidth(), d.getIntrinsicHeight(), Bitmap.Config.ARGB_8888);

                        Canvas cDrawable = new Canvas(bDrawable);
                        d.draw(cDrawable);
                        Canvas cGradient = new Canvas(bGradient);
                        gradientDrawable.draw(cGradient);

                        canvas.drawBitmap(bDrawable, 0, 0, null);
                        canvas.drawBitmap(bGradient, 0, 0, paint);

                        paint.setXfermode(null);
                        bGradient.recycle();
                        bDrawable.recycle();

                        shapeDrawable = new BitmapDrawable(getResources(), b);
                        break;
                    }
                }
                // Circle fallback: a solid oval in the theme background color.
                shapeDrawable = new GradientDrawable();
                ((GradientDrawable) shapeDrawable).setColor(this.stateColors[0]);
                ((GradientDrawable) shapeDrawable).setCornerRadius(this.cornerRadius);
                ((GradientDrawable) shapeDrawable).setShape(getShapeType());
                ((GradientDrawable) shapeDrawable).setStroke(0, 0);
                break;
            case 3: // tint the existing background
                // Reuses the view's current background, recolored with SRC_IN so its shape is kept
                // but every opaque pixel takes stateColors[0]; with no background, shapeDrawable
                // is null.
                shapeDrawable = getBackground();
                if (shapeDrawable != null) {
                    shapeDrawable.setColorFilter(stateColors[0], PorterDuff.Mode.SRC_IN);
                }
                break;
            default: // rectangle
                shapeDrawable = new GradientDrawable();
                ((GradientDrawable) shapeDrawable).setColor(this.stateColors[0]);
                ((GradientDrawable) shapeDrawable).setCornerRadius(this.cornerRadius);
                ((GradientDrawable) shapeDrawable).setShape(getShapeType());
                ((GradientDrawable) shapeDrawable).setStroke(0, 0);
                break;
        }

        // Below API 21 there is no ripple, so pressed feedback is a separate darkened drawable in
        // a state list.
        if (Build.VERSION.SDK_INT < 21) {
            StateListDrawable states = new StateListDrawable();
            Drawable pressedDrawable = this.pressedDrawable;
            if (pressedDrawable == null && shapeDrawable != null) {
                Drawable.ConstantState constantState = shapeDrawable.getConstantState();
                // The copy is mutated so the color filter below darkens only the pressed copy and
                // not the normal background it was cloned from.
                pressedDrawable = constantState != null ? constantState.newDrawable().mutate() : shapeDrawable.mutate();
            }

            // If there is neither a pressed drawable nor a background, the view's background is
            // left unchanged.
            if (pressedDrawable != null) {
                pressedDrawable.setColorFilter(pressedColor, PorterDuff.Mode.SRC_IN);
                states.addState(new int[]{android.R.attr.state_pressed}, pressedDrawable);
                states.addState(new int[]{android.R.attr.state_focused}, pressedDrawable);
                // The wildcard entry must come last because a StateListDrawable picks the first
                // matching state; pressed and focused share the darkened drawable.
                states.addState(StateSet.WILD_CARD, shapeDrawable);
                if (Build.VERSION.SDK_INT < 16) {
                    setBackgroundDrawable(states);
                } else {
                    setBackground(states);
                }
            }
        } else {
            StateListDrawable states = new StateListDrawable();
            if (pressedDrawable != null) {
                // On API 21 and later, a pressed drawable from XML is wrapped in a ripple of the
                // darkened color; no color filter is applied to that drawable itself.
                states.addState(new int[]{android.R.attr.state_pressed}, new RippleDrawable(ColorStateList.valueOf(pressedColor), this.pressedDrawable, null));
            }
            // Every other state shows the shape inside a ripple of the darkened color.
            states.addState(StateSet.WILD_CARD, new RippleDrawable(ColorStateList.valueOf(pressedColor), shapeDrawable, null));
            setBackground(states);
        }
        setTextColor(stateColors[1]);

        if (Build.VERSION.SDK_INT >= 14) {
            // Keeps the text's case as written instead of the button's default.
            setAllCaps(false);
        }
    }

    /**
     * Maps shape to a GradientDrawable type: 1 gives OVAL, 2 gives RING, and every other value,
     * including the tint code 3, gives RECTANGLE.
     */
    public int getShapeType() {
        int shapeType;
        switch (this.shape) {
            case 1: // circle
                shapeType = GradientDrawable.OVAL;
                break;
            case 2: // ring
                shapeType = GradientDrawable.RING;
                break;
            default: // rectangle
                shapeType = GradientDrawable.RECTANGLE;
                break;
        }

        return shapeType;
    }

    /**
     * Enables progress on the parent of the current button. The parent
     * MUST be a ViewGroup
     *
     * This method should be used to show progress while the system
     * is working in the background.
     *
     * @param fragment The view whose tree is disabled while progress is shown
     */
    public void enableProgress(View fragment) {
        // The cast fails with ClassCastException when the parent is not a ViewGroup.
        ViewGroup parent = (ViewGroup) getParent();
        if (progressBar != null) {
            parent.removeView(progressBar);
            progressBar = null;
        }

        int color = stateColors[1];

        progressBar = new ProgressBar(getContext());
        progressBar.setIndeterminate(true);
        progressBar.setBackgroundColor(stateColors[0]);
        progressBar.getIndeterminateDrawable().setColorFilter(color, PorterDuff.Mode.SRC_IN);
        progressBar.setVisibility(View.VISIBLE);
        // The spinner gets the button's layout params, so the same layout rules size it, and it is
        // appended after the parent's other children. The button goes GONE rather than INVISIBLE,
        // so it gives up its space.
        parent.addView(progressBar, this.getLayoutParams());
        this.setVisibility(View.GONE);

        // Disables the whole given tree, which may include this button's parent, until
        // disableProgress re-enables it.
        setEnabledRecursive(fragment, false);
    }

    /**
     * Removes the progress shown by enableProgress, shows the button
     * again and re-enables the given view tree.
     *
     * @param fragment The view whose tree is enabled again
     */
    public void disableProgress(View fragment) {
        ViewGroup parent = (ViewGroup) getParent();

        // With no spinner shown, only the visibility and the enabled state are restored.
        if (progressBar != null) {
            parent.removeView(progressBar);
            progressBar = null;
        }

        this.setVisibility(View.VISIBLE);
        // Enables every view in the tree, including views that were already disabled before
        // enableProgress.
        setEnabledRecursive(fragment, true);
    }

    /**
     * Sets the view and then, depth first, every descendant to the same enabled flag.
     */
    private void setEnabledRecursive(View v, boolean flag) {
        v.setEnabled(flag);

        if (v instanceof ViewGroup) {
            ViewGroup parent = (ViewGroup) v;
            for (int i = 0; i < parent.getChildCount(); i++) {
                setEnabledRecursive(parent.getChildAt(i), flag);
            }
        }
    }
}
