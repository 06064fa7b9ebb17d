/*
 * Builds the dashboard card for marketing messages. The card shows web content in a WebView and
 * has a dismiss button. The init callback runs against the inflated layout, and each view is wired
 * only if the layout contains it.
 */
package com.fenvilix.features.engagement.ui.cards;

import android.annotation.SuppressLint;
import android.content.Context;
import android.view.View;
import android.webkit.WebSettings;
import android.webkit.WebView;
import android.widget.Button;

import com.fenvilix.R;
import com.fenvilix.common.themes.enums.Theme;
import com.fenvilix.features.engagement.Notification;
import com.fenvilix.features.engagement.database.model.Message;
import com.fenvilix.features.engagement.utils.MessageUtils;
import com.fenvilix.framework.cardbuilder.Card;
import com.fenvilix.framework.cardbuilder.ICallback;
import com.fenvilix.framework.hub.Hub;
import com.fenvilix.framework.hub.events.event.IRedrawEvent;
import com.fenvilix.framework.hub.interfaces.ICardView;
import com.fenvilix.framework.player.components.webview.WebClient;

public class BannerCardView {
    public ICardView getCard(final Context context, int layoutId, final Message message) {
        return new Card<>(context, layoutId)
                .theme(Theme.THEME_NONE)
                .aspect(ICardView.Aspect.None)
                .addInit(new ICallback() {
                    @Override
                    @SuppressLint("SetJavaScriptEnabled")
                    public void callback(View view, Card card) {

                        // Dismiss removes the notification, deletes the stored message, and raises
                        // a redraw so the dashboard is rebuilt without this card.
                        Button dismiss = (Button) view.findViewById(R.id.dismiss_button);

                        if (dismiss != null) {
                            dismiss.setOnClickListener(new View.OnClickListener() {
                                @Override
                                public void onClick(View v) {
                                    Notification.removeNotification(context, (int) message.id);
                                    MessageUtils.deleteMessage(v.getContext(), message);
                                    Hub.getInstance(v.getContext()).events().raiseEvent(IRedrawEvent.class);
                                }
                            });
                        }

                        if (message != null) {
                            WebView webView = (WebView) view.findViewById(R.id.webview);

                            if (webView != null) {
                                // Script is enabled, and pages are scaled to fit the card width
                                // without a vertical scrollbar.
                                webView.setWebViewClient(new WebClient(true));
                                webView.setVerticalScrollBarEnabled(false);
                                webView.getSettings().setLoadWithOverviewMode(true);
                                webView.getSettings().setUseWideViewPort(true);
                                webView.getSettings().setJavaScriptEnabled(true);
                                webView.getSettings().setAppCacheEnabled(true);
                                // A cached copy is used whenever one exists, even if it is stale,
                                // and the network is used only on a cache miss.
                                webView.getSettings().setCacheMode(WebSettings.LOAD_CACHE_ELSE_NETWORK);

                                // The address comes from MessageUtils and is built from the
                                // message.
                                webView.loadUrl(MessageUtils.getMarketingUrl(context, message));
                            }
                        }
                    }
                });
    }
}
