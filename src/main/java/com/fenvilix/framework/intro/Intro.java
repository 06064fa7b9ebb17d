/*
 * Builds an intro play using chained setters that collect pages, an optional permission list, an
 * indicator plugin class and a screen name. Calling build then feeds them into a PlayBuilder. On
 * API level 23 and up, a non-empty permission list adds one more page after the caller's pages and
 * attaches the permissions to the builder. getRemoteContent is a separate helper that wraps a web
 * address in a self-resizing iframe and returns any other text unchanged.
 */
package com.fenvilix.framework.intro;

import android.content.Context;
import android.os.Build;

import com.fenvilix.R;
import com.fenvilix.framework.fonts.FontAwesome;
import com.fenvilix.framework.hub.enums.UserPermission;
import com.fenvilix.framework.player.data.Part;
import com.fenvilix.framework.player.data.Play;
import com.fenvilix.framework.player.data.PlayBuilder;
import com.fenvilix.framework.player.events.ICompleteEvent;
import com.fenvilix.framework.player.extensions.controls.IndicatorPlugin;

import java.util.ArrayList;
import java.util.List;

public class Intro {
    public static final String INTRO_ANALYTICS_TAG = "Intro";
    private Context context;

    /**
     * Defaults to IntroPlugin in the constructor, so a plain intro gets the continue-button
     * indicator unless indicator() replaces it.
     */
    private Class<? extends IndicatorPlugin> indicatorPlugin;
    /**
     * Stays null unless permissions() is called, and null means build adds no permission page.
     */
    private UserPermission[] userPermissions;
    /**
     * Pages in the order they were added; add() skips null parts, so nothing null ever reaches the
     * builder from here.
     */
    private List<Part> parts = new ArrayList<>();
    private String screenName;

    private Intro(Context context) {
        // Keeps the application context rather than the caller's, because it is only used later
        // for string and colour resources when building.
        this.context = context.getApplicationContext();
        indicatorPlugin = IntroPlugin.class;
    }

    public Intro add(Part part) {
        if (part != null) {
            parts.add(part);
        }

        return this;
    }

    public Intro permissions(UserPermission[] userPermissions) {
        this.userPermissions = userPermissions;
        return this;
    }

    public Intro indicator(Class<? extends IndicatorPlugin> indicatorPlugin) {
        this.indicatorPlugin = indicatorPlugin;
        return this;
    }

    public Intro screenName(String screenName) {
        this.screenName = screenName;
        return this;
    }

    public Play build() {
        // Passes null as the complete-event class.
        return build(null);
    }

    public Play build(Class<? extends ICompleteEvent> completeEvent) {
        PlayBuilder builder = new PlayBuilder();

        for (int i = 0; i < parts.size(); i++) {
            builder.addPart(parts.get(i));
        }

        // The permission page is added after the caller's pages, so it always comes last.
        if (userPermissions != null) {
            addPermissionPlay(context, builder, userPermissions);
        }

        // offScreenPages counts only the caller's parts, not the permission page: three added
        // parts plus a permission page give four pages with offScreenPages(3).
        return builder.screenName(screenName)
                .offScreenPages(parts.size())
                .actionBarColorRes(R.color.transparent)
                .iconColorRes(R.color.black)
                .addExtension(indicatorPlugin)
                .addEvent(completeEvent)
                .build();
    }

    public void addPermissionPlay(Context context, PlayBuilder builder, UserPermission[] userPermissions) {
        // Runs only on API level 23 (M) or later and with at least one permission; an empty array
        // adds nothing.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M && userPermissions != null && userPermissions.length > 0) {
            // For two permissions A and B the body becomes explanation_1, a space, then
            // "<br/><br/>A<br/>B<br/><br/>", then explanation_2.
            StringBuilder permissionList = new StringBuilder("<br/><br/>");
            for (UserPermission permission : userPermissions) {
                permissionList.append(UserPermission.getPermissionDisplayName(context, permission))
                        .append("<br/>");
            }
            permissionList.append("<br/>");
            // The page is built by IntroCard, and addPermissions is called on the builder that
            // addPart returns.
            builder.addPart(IntroCard.Builder(context)
                    .screenName("Permissions")
                    .title(context.getString(R.string.common__permissions_title))
                    .icon(FontAwesome.Icon.faw_exclamation_triangle)
                    .body(context.getString(R.string.common__permissions_explanation_1) + " "
                            + permissionList.toString()
                            + context.getString(R.string.common__permissions_explanation_2))
                    .build())
                    .addPermissions(userPermissions);
        }
    }

    /**
     * The constructor is private, so this factory is the only way to create an Intro.
     */
    public static Intro Builder(Context context) {
        return new Intro(context);
    }

    public static String getRemoteContent(String urlOrHTML) {
        if (urlOrHTML.toLowerCase().startsWith("http")) {
            // On load, the script reads the framed document's scroll height and width and sizes
            // the frame "iframe1" to them; the frame starts at full width and 200px high. The
            // result contains "<script", so IntroCard shows it in a WebView as inline HTML.
            return "<script language=\"JavaScript\">\n" +
                    "function autoResize(id){\n" +
                    "    var newheight;\n" +
                    "    var newwidth;\n" +
                    "\n" +
                    "    if(document.getElementById){\n" +
                    "        newheight = document.getElementById(id).contentWindow.document .body.scrollHeight;\n" +
                    "        newwidth = document.getElementById(id).contentWindow.document .body.scrollWidth;\n" +
                    "    }\n" +
                    "\n" +
                    "    document.getElementById(id).height = (newheight) + \"px\";\n" +
                    "    document.getElementById(id).width = (newwidth) + \"px\";\n" +
                    "}\n" +
                    "</script>\n" +
                    "\n" +
                    "<iframe src=\"" + urlOrHTML + "\" width=\"100%\" height=\"200px\" id=\"iframe1\" marginheight=\"0\" frameborder=\"0\" onLoad=\"autoResize('iframe1');\"></iframe>";

        } else {
            // Anything not starting with "http" is returned as is and treated by callers as HTML.
            return urlOrHTML;
        }
    }
}
