/*
 * Displays an information page with an optional image and body text taken from its argument
 * bundle. The nested Builder collects a screen name, image resource id, body and extension, then
 * builds a swipeable portrait Part whose "body" and "image" params use the same keys that
 * onCreateView reads. Pages are created only through the static Builder(Context) factory.
 */
package com.fenvilix.healthchecker.ui.fragments.tests.screen;

import android.content.Context;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import com.fenvilix.framework.player.PlayerBaseFragment;
import com.fenvilix.framework.player.data.Part;
import com.fenvilix.framework.player.data.PartBuilder;
import com.fenvilix.framework.player.enums.Orientation;
import com.fenvilix.framework.player.extensions.IExtension;
import com.fenvilix.framework.player.interfaces.ICards;
import com.fenvilix.healthchecker.R;
import com.squareup.picasso.Picasso;

import java.io.Serializable;

public class MoreInfoFragment extends PlayerBaseFragment {
    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {

        View view = inflater.inflate(R.layout.more_info_view, container, false);

        // These ids come from the framework's R class; the null checks let layouts that omit
        // either view still inflate.
        ImageView image = (ImageView) view.findViewById(com.fenvilix.R.id.intro_image);
        TextView body = (TextView) view.findViewById(com.fenvilix.R.id.intro_body);

        if(image != null) {

            // getArguments() must be non-null here. The value is cast to an int drawable resource
            // id, which Picasso loads.
            if (getArguments().containsKey("image")) {
                Picasso.with(context).load((int) getArguments().get("image")).into(image);
            } else {
                image.setVisibility(View.GONE);
            }
        }

        if(body != null) {
            if (getArguments().containsKey("body")) {
                body.setText((CharSequence) getArguments().get("body"));
            } else {
                // Placeholder text used when no body argument is present.
                body.setText("Please set body text!");
            }
        }

        return view;
    }

    /**
     * A static factory that shares its name with the nested class; it is the only way to reach the
     * private constructor.
     */
    public static Builder Builder(Context context) {
        return new Builder(context);
    }

    /**
     * Marked Serializable with a transient context, so the context is left out of serialization
     * and is null after deserialization.
     */
    public static class Builder implements Serializable {
        private transient Context context;
        private String screenName;
        private ICards cards;
        /**
         * Boxed so that it stays null when image() is never called.
         */
        private Integer imageResourceId;
        private String body;
        private Class<? extends IExtension> extension;

        private Builder(Context context) {
            this.context = context;
        }

        public Builder screenName(String screenName) {
            this.screenName = screenName;
            return this;
        }

        public Builder image(int imageResourceId) {
            this.imageResourceId = imageResourceId;
            return this;
        }

        public Builder body(String body) {
            this.body = body;
            return this;
        }

        public Builder extension(Class<? extends IExtension> extension) {
            this.extension = extension;
            return this;
        }

        /**
         * Fixes swipeable, portrait and no action-bar padding, and passes body and image as params
         * under the keys read in onCreateView.
         */
        public Part build() {

            return new PartBuilder()
                    .fragment(MoreInfoFragment.class, screenName)
                    .swipeable(true)
                    .orientation(Orientation.Portrait)
                    .padActionBar(false)
                    .extension(extension)
                    .param("body", body)
                    .param("image", imageResourceId)
                    .build();
        }
    }

}
