/*
 * Maps Theme values to color resources and applies them to views, wrapping a Context only to reach
 * its resources. getFlatButtonColors returns the color array whose first two entries FlatButton
 * uses as background and foreground. themeView walks a view tree, coloring containers with card
 * colors, handing each FlatButton its theme and recoloring text. The two constants are defaults
 * that FlatButton copies into its fields.
 */
package com.fenvilix.common.themes;

import android.content.Context;
import android.content.ContextWrapper;
import android.support.v7.widget.CardView;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.fenvilix.R;
import com.fenvilix.common.themes.enums.Theme;
import com.fenvilix.common.utils.view.AutoResizeTextView;

public class ThemeManager extends ContextWrapper {
    public static final int DEFAULT_FONT_FAMILY = 2;
    public static final int DEFAULT_RADIUS = 0;

    public ThemeManager(Context base) {
        super(base);
    }

    public int[] getFlatButtonColors(int customerTheme) {
        Theme[] themes = Theme.values();
        // Any index at or past the number of Theme constants falls back to the first constant.
        int index = customerTheme >= themes.length ? 0 : customerTheme;
        Theme theme = themes[index];
        switch (theme) {
            case THEME_CUSTOMER:
                return getResources().getIntArray(R.array.flatbutton_customer_state_colors);
            case THEME_CARD_BACK:
                return getResources().getIntArray(R.array.flatbutton_card_back_state_colors);
            case THEME_CARD_FRONT:
                return getResources().getIntArray(R.array.flatbutton_card_front_state_colors);
            case THEME_ERROR:
                return getResources().getIntArray(R.array.flatbutton_error_state_colors);
            case THEME_CANCEL:
                return getResources().getIntArray(R.array.flatbutton_cancel_state_colors);
            case THEME_DISABLE:
                return getResources().getIntArray(R.array.flatbutton_disable_state_colors);
        }

        // Themes without a case above, such as THEME_NONE, get the customer colors.
        return getResources().getIntArray(R.array.flatbutton_customer_state_colors);
    }

    /**
     * Colors a container and its whole subtree for the given theme. THEME_NONE leaves everything
     * untouched; otherwise the view passed in must be a ViewGroup, or the cast fails.
     */
    public void themeView(View fragment, Theme theme) {
        if(theme == Theme.THEME_NONE) {
            return;
        }

        ViewGroup viewGroup = (ViewGroup)fragment;

        // Theme the view
        int colors[] = getCardColors(theme);
        // A CardView needs its card background color set, because a plain background color would
        // not recolor the card surface.
        if (viewGroup instanceof CardView) {
            ((CardView) viewGroup).setCardBackgroundColor(colors[0]);
        } else {
            viewGroup.setBackgroundColor(colors[0]);
        }

        // Theme the child widgets
        for(int i = 0; i < viewGroup.getChildCount(); i++) {
            View childView = viewGroup.getChildAt(i);

            // Order matters: nested containers are recursed into and get their own background, and
            // FlatButton is tested before TextView because a Button is a TextView and would
            // otherwise only get a text color.
            if(childView instanceof ViewGroup) {
                themeView(childView, theme);
            } else if (childView instanceof FlatButton) {
                FlatButton flatButton = (FlatButton) childView;
                flatButton.setCustomerTheme(theme.ordinal());
            } else if (childView instanceof AutoResizeTextView) {
                AutoResizeTextView autoResizeTextView = (AutoResizeTextView) childView;
                // Auto-resizing text takes index 1, the icon-font color, while other text takes
                // index 2.
                autoResizeTextView.setTextColor(colors[1]);
            } else if (childView instanceof TextView) {
                TextView text = (TextView) childView;
                text.setTextColor(colors[2]);
            }
        }
    }

    /**
     * Returns the background, icon-font and text colors in that order; THEME_CARD_FRONT and every
     * theme not listed share the front colors.
     */
    private int[] getCardColors(Theme theme) {
        int[] localColors;

        switch (theme) {
            case THEME_CARD_BACK:
                localColors = new int[]{
                        getResources().getColor(R.color.card_back_color),
                        getResources().getColor(R.color.card_back_icon_font_color),
                        getResources().getColor(R.color.card_back_text_color)
                };
                break;
            case THEME_ERROR:
                localColors = new int[]{
                        getResources().getColor(R.color.card_error_color),
                        getResources().getColor(R.color.card_error_icon_font_color),
                        getResources().getColor(R.color.card_error_text_color)
                };
                break;
            case THEME_CARD_FRONT:
            default:
                localColors = new int[]{
                        getResources().getColor(R.color.card_front_color),
                        getResources().getColor(R.color.card_front_icon_font_color),
                        getResources().getColor(R.color.card_front_text_color)
                };
                break;
        }

        return localColors;
    }
}
