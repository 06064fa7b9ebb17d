/*
 * Collects player Parts and turns them into a Play with fixed settings for the condition question
 * flow. Callers chain add, title and startAt, then call build. build copies the parts into a
 * PlayBuilder, which keeps every part off-screen, uses the theme action bar color, ignores back
 * presses and applies the title and an optional completion event. The start part is set only when
 * it names a part that was added.
 */
package com.fenvilix.healthchecker.ui.fragments.trade;

import android.content.Context;
import android.text.TextUtils;

import com.fenvilix.framework.player.data.Part;
import com.fenvilix.framework.player.data.Play;
import com.fenvilix.framework.player.data.PlayBuilder;
import com.fenvilix.framework.player.events.ICompleteEvent;
import com.fenvilix.healthchecker.R;

import java.util.ArrayList;
import java.util.List;

public class ConditionPlayBuilder {

    String title = "";
    String startAtPart = "";
    private List<Part> parts;
    private Context context;

    public ConditionPlayBuilder(Context context) {
        this.context = context.getApplicationContext();
        this.parts = new ArrayList<>();
    }

    public ConditionPlayBuilder add(Part part) {

        if (part != null) {
            // Each accepted part gets its action bar back arrow turned on before it is stored.
            // Null parts are dropped, so a DeviceConditionView that built nothing leaves no empty
            // page.
            part.actionBarBack(true);
            parts.add(part);
        }
        return this;

    }

    public ConditionPlayBuilder title(String title) {
        this.title = title;
        return this;
    }

    public ConditionPlayBuilder startAt(String startAtPart) {
        this.startAtPart = startAtPart;
        return this;
    }

    public Play build() {

        return build(null);
    }

    public Play build(Class<? extends ICompleteEvent> complete) {

        PlayBuilder passableBuilder = new PlayBuilder();

        for (int j = 0; j < parts.size(); j++) {
            passableBuilder.addPart(parts.get(j));
        }

        passableBuilder
                .offScreenPages(parts.size())
                .actionBarColorRes(R.color.default_theme_color)
                .cancelOnBackPressed(false)
                .title(title)
                .addEvent(complete);

        // An empty name, or one matching no added part, skips startAt entirely rather than passing
        // an unknown name to the PlayBuilder.
        if (!TextUtils.isEmpty(startAtPart) && passableBuilder.getPart(startAtPart) != null) {
            passableBuilder.startAt(startAtPart);
        }

        return passableBuilder.build();
    }
}
