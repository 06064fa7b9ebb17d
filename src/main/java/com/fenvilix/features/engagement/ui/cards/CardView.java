/*
 * Builds the text card used for non-marketing messages. The card shows the message text and has
 * launch and dismiss buttons. All wiring happens in the card's init callback, and only for views
 * present in the layout.
 */
package com.fenvilix.features.engagement.ui.cards;

import android.content.Context;
import android.text.Html;
import android.text.TextUtils;
import android.view.View;
import android.widget.Button;
import android.widget.TextView;

import com.fenvilix.R;
import com.fenvilix.common.themes.FlatButton;
import com.fenvilix.common.themes.enums.Theme;
import com.fenvilix.features.engagement.Notification;
import com.fenvilix.features.engagement.database.model.Message;
import com.fenvilix.features.engagement.utils.MessageUtils;
import com.fenvilix.framework.cardbuilder.Card;
import com.fenvilix.framework.cardbuilder.ICallback;
import com.fenvilix.framework.hub.Hub;
import com.fenvilix.framework.hub.events.event.IRedrawEvent;
import com.fenvilix.framework.hub.interfaces.ICardView;

public class CardView {
    public ICardView getCard(final Context context, int layout, final Message message) {
        return new Card<>(context, layout)
                .theme(Theme.THEME_NONE)
                .aspect(ICardView.Aspect.None)
                .addInit(new ICallback() {
                    @Override
                    public void callback(View view, Card card) {
                        if (message != null) {
                            TextView body = (TextView) view.findViewById(R.id.body);

                            // Html.fromHtml(...).toString() reduces the markup to plain text. The
                            // <b> tags added to trade-in bodies are therefore parsed out and do
                            // not appear as bold.
                            if (body != null) {
                                if (!TextUtils.isEmpty(message.body)) {
                                    body.setText(Html.fromHtml(message.body).toString());
                                } else {
                                    // When the body is empty or null, the title is shown instead.
                                    body.setText(Html.fromHtml(message.title).toString());
                                }
                            }

                            FlatButton launch = (FlatButton) view.findViewById(R.id.launch_button);

                            if (launch != null) {
                                // Launch removes the notification and shows the full message, but
                                // keeps it stored, so the card stays on the dashboard.
                                launch.setBackgroundColor(context.getResources().getColor(R.color.charcoal_grey));
                                launch.setOnClickListener(new View.OnClickListener() {
                                    @Override
                                    public void onClick(View v) {
                                        Notification.removeNotification(context, (int) message.id);
                                        MessageUtils.showMessage(context, message);
                                    }
                                });
                            }

                            Button dismiss = (Button) view.findViewById(R.id.dismiss_button);

                            if (dismiss != null) {
                                // Dismiss removes the notification, deletes the stored message,
                                // and raises a redraw so the card disappears.
                                dismiss.setOnClickListener(new View.OnClickListener() {
                                    @Override
                                    public void onClick(View v) {
                                        Notification.removeNotification(context, (int) message.id);
                                        MessageUtils.deleteMessage(v.getContext(), message);
                                        Hub.getInstance(v.getContext()).events().raiseEvent(IRedrawEvent.class);
                                    }
                                });
                            }
                        }
                    }
                });
    }
}
