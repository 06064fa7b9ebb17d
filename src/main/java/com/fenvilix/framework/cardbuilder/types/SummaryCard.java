/*
 * A square, single-row card whose look is set by fluent builder methods and applied to its
 * inflated view by one init callback registered in the constructor. Each builder method stores a
 * value and returns this for chaining. The callback reads those fields when it is invoked, so
 * values set after construction are the ones applied. Colour, tint, image and background values
 * are resource IDs, and a colour ID of 0 counts as unset. The state defaults to SETUPCOMPLETE when
 * none was given.
 */
package com.fenvilix.framework.cardbuilder.types;

import android.content.Context;
import android.graphics.Paint;
import android.support.v4.content.res.ResourcesCompat;
import android.text.TextUtils;
import android.view.View;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.TextView;

import com.fenvilix.R;
import com.fenvilix.common.themes.enums.Theme;
import com.fenvilix.common.utils.HtmlUtils;
import com.fenvilix.framework.cardbuilder.Card;
import com.fenvilix.framework.cardbuilder.ICallback;
import com.fenvilix.framework.hub.interfaces.ICardView;

public class SummaryCard extends Card {
    private String title;
    private String body;
    private String buttonText;
    private Integer image;
    private Integer background;
    private int iconTint;
    private int notifColor;
    private int titleColor;
    private SummaryCardState summaryCardState;

    public SummaryCard(Context context) {
        this(context, R.layout.summary_card_layout);
    }

    public SummaryCard(Context context, int layoutRes) {
        super(context, layoutRes);
        // Defaults are a square aspect, no theme and a bottom inset from the card_inset_bottom
        // dimension, cut to whole pixels by the int cast.
        aspect(ICardView.Aspect.Square)
                .theme(Theme.THEME_NONE)
                .inset(0, 0, 0, (int) context.getResources().getDimension(R.dimen.card_inset_bottom))
                .singleRow(true)
                .addInit(new ICallback() {
                    @Override
                    public void callback(View view, Card card) {
                        Context c = card.getContext();

                        View tl = view.findViewById(R.id.coloured_top_layout);
                        // Only a positive colour ID is applied, so 0 leaves the layout's own
                        // colour.
                        if (tl != null && notifColor > 0) {
                            tl.setBackgroundColor(c.getResources().getColor(notifColor));
                        }

                        TextView tv = (TextView) view.findViewById(R.id.card_title);
                        // A null or empty title leaves the title view's text and visibility as the
                        // layout set them.
                        if (tv != null && !TextUtils.isEmpty(title)) {
                            tv.setText(HtmlUtils.fromHtml(card.getContext(), title));
                            tv.setVisibility(View.VISIBLE);
                            // titleColor wins over notifColor; with both at 0 the text keeps its
                            // layout colour.
                            if (titleColor > 0) {
                                tv.setTextColor(ResourcesCompat.getColor(c.getResources(), titleColor, null));
                            } else if (notifColor > 0) {
                                tv.setTextColor(ResourcesCompat.getColor(c.getResources(), notifColor, null));
                            }
                        }

                        tv = (TextView) view.findViewById(R.id.card_text);
                        // A null or empty body leaves whatever text the layout already holds.
                        if (tv != null && !TextUtils.isEmpty(body)) {
                            tv.setText(HtmlUtils.fromHtml(card.getContext(), body));
                        }

                        Button b = (Button) view.findViewById(R.id.card_button);
                        if (b != null) {
                            if (!TextUtils.isEmpty(buttonText)) {
                                b.setText(buttonText);
                                b.setVisibility(View.VISIBLE);
                                b.setPaintFlags(b.getPaintFlags() | Paint.UNDERLINE_TEXT_FLAG);
                            } else {
                                // INVISIBLE rather than GONE, so the button still takes its space
                                // and the rest of the card does not shift.
                                b.setVisibility(View.INVISIBLE);
                            }
                        }

                        ImageView iv = (ImageView) view.findViewById(R.id.activity_icon);
                        // With no image the icon is hidden but keeps its space; unlike the title
                        // colour, the tint is resolved against the context's theme.
                        if (image != null && iv != null) {
                            iv.setVisibility(View.VISIBLE);
                            iv.setImageResource(image);
                            if (iconTint > 0) {
                                iv.setColorFilter(ResourcesCompat.getColor(c.getResources(), iconTint, c.getTheme()));
                            }
                        } else if (iv != null) {
                            iv.setVisibility(View.INVISIBLE);
                        }

                        if (background != null) {
                            View v = view.findViewById(R.id.card_view);
                            if (v != null) {
                                v.setBackgroundResource(background);
                            }
                        }

                        // Same default as getSummaryCardState, filled in when the view is set up.
                        if (summaryCardState == null) {
                            summaryCardState = SummaryCardState.SETUPCOMPLETE;
                        }
                    }
                });
    }

    /**
     * Title and body are shown through HtmlUtils.fromHtml, while the button text is set as plain
     * text.
     */
    public SummaryCard title(String title) {
        this.title = title;
        return this;
    }

    public SummaryCard body(String body) {
        this.body = body;
        return this;
    }

    public SummaryCard buttonText(String buttonText) {
        this.buttonText = buttonText;
        return this;
    }

    /**
     * A drawable resource ID; null hides the icon.
     */
    public SummaryCard image(Integer image) {
        this.image = image;
        return this;
    }

    public SummaryCard background(Integer background) {
        this.background = background;
        return this;
    }

    /**
     * Colour resource IDs, not colour values; 0 means none.
     */
    public SummaryCard tint(int color) {
        this.iconTint = color;
        return this;
    }

    public SummaryCard notifColor(int color) {
        this.notifColor = color;
        return this;
    }

    public SummaryCard titleColor(int color) {
        this.titleColor = color;
        return this;
    }

    public SummaryCard summaryCardState(SummaryCardState summaryCardState) {
        this.summaryCardState = summaryCardState;
        return this;
    }

    /**
     * Fills in SETUPCOMPLETE on first read, so this never returns null.
     */
    public SummaryCardState getSummaryCardState() {
        if (summaryCardState == null){
            summaryCardState = SummaryCardState.SETUPCOMPLETE;
        }
        return summaryCardState;
    }

    @Override
    public String toString() {
        // The state prints as its name, or null when none has been set or defaulted yet.
        return "SummaryCard{" +
                "title='" + title + '\'' +
                ", body='" + body + '\'' +
                ", buttonText='" + buttonText + '\'' +
                ", summaryCardState=" + (summaryCardState != null ? summaryCardState.name() : null) +
                '}';
    }
}
