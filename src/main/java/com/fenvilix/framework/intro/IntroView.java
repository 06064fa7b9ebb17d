/*
 * Describes an intro card through a fluent builder and turns it into a player Part whose fragment
 * draws the card. Callers get an instance from the static Builder factory and chain setters; each
 * setter stores one value and returns the same object. build copies every stored value into the
 * Part's parameters under fixed string keys, and sets up a portrait, swipeable fragment.
 * IntroViewFragment later reads those same keys from its arguments to fill the intro layout, so a
 * key renamed on one side must be renamed on the other. The title, subtitle, body and terms text
 * are all rendered as HTML.
 */
package com.fenvilix.framework.intro;

import android.content.Context;
import android.os.Bundle;
import android.support.v4.content.ContextCompat;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import com.fenvilix.R;
import com.fenvilix.common.WebView;
import com.fenvilix.common.help.AboutContent;
import com.fenvilix.common.utils.HtmlUtils;
import com.fenvilix.framework.player.PlayerActivity;
import com.fenvilix.framework.player.PlayerBaseFragment;
import com.fenvilix.framework.player.data.Part;
import com.fenvilix.framework.player.data.PartBuilder;
import com.fenvilix.framework.player.data.Play;
import com.fenvilix.framework.player.enums.Orientation;
import com.fenvilix.framework.player.extensions.IExtension;
import com.fenvilix.framework.player.interfaces.ICards;

import java.io.Serializable;

/**
 * Built in component that allows you to insert an intro card into your part.
 */
public class IntroView implements Serializable {

    private String partName;
    private String screenName;
    private Integer imageResourceId;
    private String body;
    private boolean showTcsText;
    private String tcsText;
    private String introSubTitle;
    private String introTitle;
    private Integer upperLayoutBackground;
    /**
     * Defaults to true, so the icon is tinted unless a caller turns it off.
     */
    private boolean applyIconTint = true;
    private Class<? extends IExtension> extension;
    private ICards cards;

    /**
     * Marked transient, so Java serialization of this Serializable builder skips it and a
     * deserialized instance carries no context.
     */
    private transient Context context;

    /**
     * Private, so instances are created only through the static Builder method.
     */
    private IntroView(Context context) {
        this.context = context;
    }

    public IntroView partName(String partName) {
        this.partName = partName;
        return this;
    }

    /**
     * Used to toggle off the tinting of the icon.  For if adding a custom image red/color
     * set to false
     */
    public IntroView setApplyIconTint(boolean applyIconTint) {
        this.applyIconTint = applyIconTint;
        return this;
    }

    public IntroView screenName(String screenName) {
        this.screenName = screenName;
        return this;
    }

    public IntroView image(int imageResourceId) {
        this.imageResourceId = imageResourceId;
        return this;
    }

    public IntroView upperLayoutBackground(int upperLayoutBackground) {
        this.upperLayoutBackground = upperLayoutBackground;
        return this;
    }

    public IntroView body(String body) {
        this.body = body;
        return this;
    }

    public IntroView showTAndCsText(boolean showTcsText) {
        this.showTcsText = showTcsText;
        return this;
    }

    public IntroView tAndCsText(String tcsText) {
        this.tcsText = tcsText;
        return this;
    }

    public IntroView setIntroSubTitle(String introSubTitle) {
        this.introSubTitle = introSubTitle;
        return this;
    }

    public IntroView introTitle(String introTitle) {
        this.introTitle = introTitle;
        return this;
    }

    public IntroView extension(Class<? extends IExtension> extension) {
        this.extension = extension;
        return this;
    }


    public Part build() {

        // Every parameter is passed even when its setter was never called, so unset fields reach
        // PartBuilder.param as null or as the primitive defaults (false for showTcsText, true for
        // applyTint).
        PartBuilder builder = new PartBuilder()
            .fragment(IntroViewFragment.class, screenName)
            .swipeable(true)
            .orientation(Orientation.Portrait)
            .extension(extension)
            .param("body", body)
            .param("image", imageResourceId)
            .param("introTitle", introTitle)
            .param("introSubTitle", introSubTitle)
            .param("layoutBackground", upperLayoutBackground)
            .param("tcsText", tcsText)
            .param("showTcsText", showTcsText)
            .param("applyTint", applyIconTint);
        // The title is set only for a non-empty partName; TextUtils.isEmpty treats null and an
        // empty string alike, so either one leaves the Part untitled.
        if(!TextUtils.isEmpty(partName)) {
            builder.title(partName);
        }

        return builder.build();
    }


    /**
     * Fragment that the built Part points at. It fills the intro layout from the argument keys
     * written by build. Each view lookup is null-checked, so a layout without a given view just
     * skips that section.
     */
    public static class IntroViewFragment extends PlayerBaseFragment {

        @Override
        public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {

            View v = inflater.inflate(R.layout.intro_view, container, false);
            ImageView introImageView = (ImageView) v.findViewById(R.id.intro_image);
            TextView introTitle = (TextView)v.findViewById(R.id.intro_title);
            TextView introSubtitle = (TextView)v.findViewById(R.id.intro_subtitle);
            TextView introBody = (TextView)v.findViewById(R.id.intro_body);
            TextView introTcs = (TextView)v.findViewById(R.id.tcsText);

            // upper layout background
            if(getArguments().containsKey("layoutBackground")) {
                // The background is applied only when the key is present and holds a non-null
                // resource id, and only to the topPanelLayout view.
                Integer background = (Integer)getArguments().get("layoutBackground");
                if(background != null) {
                    View backgroundView = v.findViewById(R.id.topPanelLayout);
                    if(backgroundView != null) {
                        backgroundView.setBackgroundResource(background);
                    }
                }
            }

            // icon
            if(introImageView != null) {
                // Without an image key the view is set to GONE and takes no layout space. With
                // one, the icon is tinted with the intro_icon_color resource only when applyTint
                // is true.
                if (getArguments().containsKey("image")) {
                    introImageView.setImageResource((Integer) getArguments().get("image"));
                    if (getArguments().getBoolean("applyTint")) {
                        introImageView.setColorFilter(ContextCompat.getColor(context, R.color.intro_icon_color));
                    }
                } else {
                    introImageView.setVisibility(View.GONE);
                }
            }

            // main title
            if(introTitle != null && getArguments().containsKey("introTitle")) {
                String title = getArguments().getString("introTitle");
                // Only a non-empty title is set and made visible; otherwise the view keeps
                // whatever text and visibility the layout gives it.
                if(!TextUtils.isEmpty(title)) {
                    introTitle.setText(HtmlUtils.fromHtml(context, title));
                    introTitle.setVisibility(View.VISIBLE);
                }
            }

            // subtitle
            if(introSubtitle != null && getArguments().containsKey("introSubTitle")) {
                String subTitle = getArguments().getString("introSubTitle");
                // Same rule as the title, except that visibility is left untouched.
                if(!TextUtils.isEmpty(subTitle)) {
                    introSubtitle.setText(HtmlUtils.fromHtml(context, subTitle));
                }
            }


            if(introBody != null) {
                // Only a missing body key falls through to the placeholder text below.
                if (getArguments().containsKey("body")) {
                    String body = (String) getArguments().get("body");
                    introBody.setText(HtmlUtils.fromHtml(context, body));
                } else {
                    introBody.setText("Please set body text!");
                }
            }

            if(introTcs != null) {

                // Defaults to false, so the terms line shows only when the flag is true and the
                // terms text is non-empty; every other combination hides it.
                boolean showText = false;
                if(getArguments().containsKey("showTcsText")) {
                    showText = getArguments().getBoolean("showTcsText");
                }

                if(getArguments().containsKey("tcsText")) {
                    String tcs = getArguments().getString("tcsText");
                    if(!TextUtils.isEmpty(tcs) && showText) {
                        introTcs.setText(HtmlUtils.fromHtml(context, tcs));
                        // Tapping the terms text looks up the translated terms-of-use path through
                        // AboutContent. WebView.getPlay wraps it in a Play titled with the
                        // terms-of-service string, and PlayerActivity.run opens it.
                        introTcs.setOnClickListener(new View.OnClickListener() {
                            @Override
                            public void onClick(View view) {

                                AboutContent content = new AboutContent(context);

                                String path = content.getTranslation(R.string.common__path_terms_of_use);
                                Play item = WebView.getPlay(context.getString(R.string.hub__about_terms_service), path);
                                PlayerActivity.run(context, item);
                            }
                        });
                    } else {
                        // INVISIBLE keeps the view's space in the layout, unlike the GONE used for
                        // a missing image.
                        introTcs.setVisibility(View.INVISIBLE);
                    }

                } else {
                    introTcs.setVisibility(View.INVISIBLE);
                }

            }

            return v;
        }

    }

    /**
     * Static factory and the only way to create an IntroView, since the constructor is private.
     */
    public static IntroView Builder(Context context) {
        return new IntroView(context);
    }

}
