/*
 * Builds one intro page as a Part. Chained setters collect a title, an icon or image with its size
 * and tint, a body and extra cards. build wraps these in a swipeable portrait CardFragment whose
 * card list is made on demand: header, then body, then any extra cards. The header shows the icon
 * if set, else the image resource, else hides the image. The body goes to a JavaScript-enabled
 * WebView when it is a web address or contains a script tag, and to a TextView as HTML otherwise.
 */
package com.fenvilix.framework.intro;

import android.annotation.SuppressLint;
import android.content.Context;
import android.support.v4.content.res.ResourcesCompat;
import android.view.View;
import android.webkit.WebSettings;
import android.webkit.WebView;
import android.widget.ImageView;
import android.widget.TextView;

import com.fenvilix.R;
import com.fenvilix.common.themes.enums.Theme;
import com.fenvilix.common.utils.HtmlUtils;
import com.fenvilix.framework.cardbuilder.Card;
import com.fenvilix.framework.cardbuilder.CardBuilder;
import com.fenvilix.framework.cardbuilder.ICallback;
import com.fenvilix.framework.hub.interfaces.ICardView;
import com.fenvilix.framework.hub.types.Inset;
import com.fenvilix.framework.player.components.CardFragment;
import com.fenvilix.framework.player.data.Part;
import com.fenvilix.framework.player.enums.Orientation;
import com.fenvilix.framework.player.extensions.IExtension;
import com.fenvilix.framework.player.interfaces.ICards;
import com.fenvilix.framework.player.utils.DimensionUtils;
import com.mikepenz.iconics.IconicsDrawable;
import com.mikepenz.iconics.typeface.IIcon;

import java.io.Serializable;
import java.util.List;

public class IntroCard implements Serializable {
    /**
     * Transient, so it is not serialized; build and imageHeightDp use it, while the card callbacks
     * use the context they are handed.
     */
    private transient Context context;

    private String screenName;
    private String title;
    private IIcon icon;
    private String body;
    private ICards cards;
    /**
     * Boxed so null means "no image"; an icon, when set, takes precedence over it.
     */
    private Integer imageResourceId;
    /**
     * Always in pixels; it is the icon's square size, or the image's maximum height.
     */
    private int imageHeight;
    /**
     * Zero means no colour filter is applied.
     */
    private int imageTint;
    private Class<? extends IExtension> extension;

    private IntroCard(Context context) {
        this.context = context;

        // Default header image height is 90 dp, converted to pixels with the construction context.
        int imageHeightInDp = 90;
        imageHeight = DimensionUtils.toPx(context, imageHeightInDp);
    }

    public IntroCard screenName(String screenName) {
        this.screenName = screenName;
        return this;
    }

    public IntroCard title(String title) {
        this.title = title;
        return this;
    }

    public IntroCard icon(IIcon icon) {
        this.icon = icon;
        return this;
    }

    public IntroCard image(int resourceId) {
        this.imageResourceId = resourceId;
        return this;
    }

    /**
     * Same as imageHeightPx: the value is stored as pixels without conversion.
     */
    public IntroCard imageHeight(int imageHeight) {
        this.imageHeight = imageHeight;
        return this;
    }

    /**
     * Converts with the stored context, so it must be called on a builder whose context is still
     * set.
     */
    public IntroCard imageHeightDp(int imageHeightInDp) {
        this.imageHeight = DimensionUtils.toPx(context, imageHeightInDp);
        return this;
    }

    public IntroCard imageHeightPx(int imageHeightInPx) {
        this.imageHeight = imageHeightInPx;
        return this;
    }

    public IntroCard imageTint(int imageTint) {
        this.imageTint = imageTint;
        return this;
    }

    public IntroCard body(String body) {
        this.body = body;
        return this;
    }

    public IntroCard cards(ICards cards) {
        this.cards = cards;
        return this;
    }

    public IntroCard extension(Class<? extends IExtension> extension) {
        this.extension = extension;
        return this;
    }

    public Part build() {
        return CardFragment.Builder()
                .cards(new ICards() {
                    @Override
                    public List<ICardView> getCards(Context context) {
                        CardBuilder cardBuilder = new CardBuilder();

                        // When body or cards is null, add receives null for that slot.
                        cardBuilder.add(getIntroHeaderCard(context, title))
                                .add(getIntroBodyCard(context, body))
                                .add(cards != null ? cards.getCards(context) : null);

                        return cardBuilder.build();
                    }
                })
                .background(ResourcesCompat.getColor(context.getResources(), R.color.card_front_color, context.getTheme()))
                .screenName(screenName)
                .swipeable(true)
                .orientation(Orientation.Portrait)
                .padActionBar(false)
                .extension(extension)
                .build();
    }

    /**
     * The header has 20 dp on each horizontal side, 35 dp vertically, and 0 for the last inset,
     * each converted to pixels before building the Inset.
     */
    ICardView getIntroHeaderCard(final Context context, final String title) {
        int verticalInsetInDp = 35;
        int horizontalInsetInDp = 20;
        int verticalInsetPx = DimensionUtils.toPx(context, verticalInsetInDp);
        int horizontalInsetPx = DimensionUtils.toPx(context, horizontalInsetInDp);

        return new Card<>(context, R.layout.card_intro_header)
                .aspect(ICardView.Aspect.None)
                .inset(new Inset(horizontalInsetPx, verticalInsetPx, horizontalInsetPx, 0))
                .theme(Theme.THEME_NONE)
                .addInit(new ICallback() {
                    @Override
                    public void callback(View view, Card card) {
                        // Views are looked up in the inflated layout, and each is set only if
                        // present.
                        TextView header = (TextView) view.findViewById(R.id.header);

                        if (header != null) {
                            header.setText(title);
                        }

                        ImageView image = (ImageView) view.findViewById(R.id.image);

                        if (image != null) {
                            // Order of choice is icon, then image resource, then hide the image
                            // view.
                            if (icon != null) {
                                // The icon is drawn as a square imageHeight pixels wide, with 4 dp
                                // padding, in the card front icon colour.
                                IconicsDrawable drawable = new IconicsDrawable(view.getContext(), icon)
                                        .colorRes(R.color.card_front_icon_font_color)
                                        .sizePx(imageHeight)
                                        .paddingDp(4);

                                image.setImageDrawable(drawable);
                                image.setVisibility(View.VISIBLE);
                            } else if (imageResourceId != null) {
                                image.setImageResource(imageResourceId);
                                // setMaxHeight only limits the view together with
                                // adjustViewBounds, which also keeps the image's aspect ratio.
                                image.setMaxHeight(imageHeight);
                                image.setAdjustViewBounds(true);

                                if (imageTint != 0) {
                                    image.setColorFilter(imageTint);
                                }
                            } else {
                                image.setVisibility(View.GONE);
                            }
                        }
                    }
                })
                .singleRow(true);
    }

    /**
     * Returns null when body is null, so the page then has no body card.
     */
    ICardView getIntroBodyCard(final Context context, final String body) {
        Card card = null;

        if (body != null) {
            int horizontalInsetInDp = 20;
            int horizontalInsetPx = DimensionUtils.toPx(context, horizontalInsetInDp);
            card = new Card<>(context, R.layout.card_intro_body)
                    .aspect(ICardView.Aspect.None)
                    .inset(new Inset(horizontalInsetPx, 0, horizontalInsetPx, 0))
                    .theme(Theme.THEME_NONE)
                    .addInit(new ICallback() {
                        @Override
                        @SuppressLint("SetJavaScriptEnabled")
                        public void callback(View view, Card card) {
                            if (body.toLowerCase().startsWith("http") || body.toLowerCase().contains("<script")) {
                                WebView webView = (WebView) view.findViewById(R.id.webview);

                                if (webView != null) {
                                    WebSettings settings = webView.getSettings();
                                    // JavaScript is turned on for both WebView cases, which lets
                                    // the iframe auto-resize script from Intro.getRemoteContent
                                    // run.
                                    settings.setJavaScriptEnabled(true);
                                    // A body that is a web address is loaded as a page. Any other
                                    // body is loaded as inline HTML in UTF-8 with an empty base
                                    // URL. Any remote page comes in through the iframe in the
                                    // markup.
                                    if (body.toLowerCase().startsWith("http")) {
                                        webView.loadUrl(body);
                                    } else {
                                        webView.loadDataWithBaseURL("", body, "text/html", "UTF-8", "");
                                    }
                                    // The WebView is made visible only after content has been
                                    // requested, and only if the layout has it.
                                    webView.setVisibility(View.VISIBLE);
                                }
                            } else {
                                TextView textView = (TextView) view.findViewById(R.id.textview);

                                if (textView != null) {
                                    // Non-web bodies, such as the permission page text with its
                                    // <br/> breaks, are rendered by HtmlUtils.fromHtml.
                                    textView.setText(HtmlUtils.fromHtml(view.getContext(), body));
                                    textView.setVisibility(View.VISIBLE);
                                }
                            }
                        }
                    })
                    .singleRow(true);
        }

        return card;
    }

    /**
     * The constructor is private, so every IntroCard starts here with its default image height
     * already set.
     */
    public static IntroCard Builder(Context context) {
        return new IntroCard(context);
    }
}
