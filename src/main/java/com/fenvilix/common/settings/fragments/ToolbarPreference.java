/*
 * Turns a preference group entry into a settings toolbar: the first time its view is created it
 * inflates a toolbar into the window's content root, and it returns a spacer view for the list.
 * The toolbar's navigation button closes the settings screen found under preferenceKey. It first
 * walks that screen's preference tree for an IPreferenceClose that can take the press, and only
 * otherwise sends a back key to the screen's dialog. The key must name a PreferenceScreen, since
 * both the click handler and the tree walk cast the lookup result to one.
 */
package com.fenvilix.common.settings.fragments;

import android.content.Context;
import android.graphics.PorterDuff;
import android.preference.Preference;
import android.preference.PreferenceGroup;
import android.preference.PreferenceScreen;
import android.support.v7.widget.Toolbar;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import com.fenvilix.R;
import com.fenvilix.common.settings.IPreferenceClose;
import com.fenvilix.common.utils.view.FontUtils;
import com.fenvilix.framework.player.utils.DimensionUtils;
import com.mikepenz.iconics.IconicsDrawable;

public class ToolbarPreference extends PreferenceGroup {

    /**
     * Key of the PreferenceScreen this toolbar closes; it is looked up again on each click rather
     * than held as a reference.
     */
    String preferenceKey;
    CharSequence title;

    public ToolbarPreference(Context context, String preferenceKey, CharSequence title) {
        super(context, null);
        this.preferenceKey = preferenceKey;
        this.title = title;
    }

    @Override
    protected View onCreateView(final ViewGroup parent) {
        super.onCreateView(parent);

        setupToolbar(parent);

        View allSettingsPadding = new View(getContext());
        // Spacer height is the action bar height resource less the pixel value of 2 from toPx;
        // e.g. if the resource resolves to 112 px and toPx returns 4, the spacer is 108 px tall.
        final int px = (int) getContext().getResources().getDimension(R.dimen.abc_action_bar_default_height_material) - DimensionUtils.toPx(getContext(), 2);
        allSettingsPadding.setLayoutParams(new ViewGroup.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, px));

        return allSettingsPadding;
    }

    @Override
    protected void onBindView(View view) {
        super.onBindView(view);
        // Hides the view after the superclass has bound it, so the entry takes up no room in the
        // list.
        view.setVisibility(View.GONE);
    }

    private void setupToolbar(final ViewGroup parent) {
        // Searches from the window's content root, not from the list parent, so the toolbar check
        // covers the whole window.
        ViewGroup root = (ViewGroup) parent.getRootView().findViewById(android.R.id.content);
        // Inflates only when no view with the toolbar id is in the window yet, so creating this
        // preference's view again does not add a second toolbar.
        if (root.findViewById(R.id.toolbar) == null) {
            LayoutInflater mInflater = (LayoutInflater) getContext().getSystemService(Context.LAYOUT_INFLATER_SERVICE);

            // With attachToRoot true, inflate returns the root itself, so the toolbar is then
            // found inside it by id.
            View contentView = mInflater.inflate(R.layout.settings_toolbar, root, true);
            final int titleColor = getContext().getResources().getColor(R.color.action_bar_text);
            final int backgroundColor = getContext().getResources().getColor(R.color.action_bar_background);
            final Toolbar toolbar = ((Toolbar) contentView.findViewById(R.id.toolbar));
            toolbar.setSaveEnabled(false);
            toolbar.setNavigationIcon(new IconicsDrawable(getContext(), getContext().getString(R.string.actionbar_icon))
                    .colorRes(R.color.action_bar_icon_color)
                    .sizeDp(24)
                    .paddingDp(4));
            // The SRC_IN filter repaints the icon's opaque pixels in the title colour, overriding
            // the colour set on the drawable.
            if (toolbar.getNavigationIcon() != null) {
                toolbar.getNavigationIcon().setColorFilter(titleColor, PorterDuff.Mode.SRC_IN);
            }
            toolbar.setTitle(title);
            toolbar.setTitleTextColor(titleColor);
            toolbar.setBackgroundColor(backgroundColor);
            toolbar.setNavigationOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    // Close settings screen:
                    PreferenceScreen preferenceScreen = (PreferenceScreen) getPreferenceManager().findPreference(preferenceKey);
                    if (null != preferenceScreen && null != preferenceScreen.getDialog()) {
                        // keep handling the back press for down the stack:
                        if (!handleBackPress(preferenceScreen)) {
                            // Sends a back key-down and key-up to the dialog only when no nested
                            // preference handled the press.
                            preferenceScreen.getDialog().dispatchKeyEvent(new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_BACK));
                            preferenceScreen.getDialog().dispatchKeyEvent(new KeyEvent(KeyEvent.ACTION_UP, KeyEvent.KEYCODE_BACK));
                        }
                    }
                }
            });

            // Posted so the font update runs later on the UI thread, after this view creation has
            // returned and the toolbar is in the window.
            toolbar.post(new Runnable() {
                @Override
                public void run() {
                    FontUtils.updateView(toolbar);
                }
            });
        }
    }

    /**
     * Searching down the preference group tree to find a preference that will handle the press
     */
    private boolean handleBackPress(PreferenceGroup group) {
        // Depth-first. The first IPreferenceClose found decides the result, even if it returns
        // false. A nested group that returns false lets later siblings be visited. An empty group
        // returns false.
        for (int i = 0; i < group.getPreferenceCount(); i++) {
            Preference preference = group.getPreference(i);

            if (preference instanceof IPreferenceClose) {
                // Each IPreferenceClose is handed the dialog of the screen named by preferenceKey,
                // not of the nested group that holds it.
                PreferenceScreen preferenceScreen = (PreferenceScreen) getPreferenceManager().findPreference(preferenceKey);
                return ((IPreferenceClose) preference).close(preferenceScreen.getDialog());
            } else if (preference instanceof PreferenceGroup) {
                if (handleBackPress((PreferenceGroup) preference)) {
                    return true;
                }
            }
        }
        return false;
    }
}
