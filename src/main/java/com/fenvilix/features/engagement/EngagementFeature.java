/*
 * Plugs the engagement feature into the hub: it registers two full-screen message scenes, and it
 * subscribes its event and push handlers to the hub's event bus while running. It also supplies
 * home-tab cards and a marketing-consent setting. initialise and shutDown must be called as a
 * pair, because shutDown removes the same handler instances that initialise added.
 */
package com.fenvilix.features.engagement;

import android.content.Context;

import com.fenvilix.R;
import com.fenvilix.common.settings.model.Setting;
import com.fenvilix.common.settings.model.SettingBuilder;
import com.fenvilix.common.settings.model.SettingItem;
import com.fenvilix.features.engagement.events.EngagementEvent;
import com.fenvilix.features.engagement.push.PushHandler;
import com.fenvilix.features.engagement.settings.MarketingConsentBinder;
import com.fenvilix.features.engagement.ui.cards.EngagementCards;
import com.fenvilix.features.engagement.ui.plays.FullScreenMessage;
import com.fenvilix.framework.hub.FeatureBase;
import com.fenvilix.framework.hub.Hub;
import com.fenvilix.framework.hub.interfaces.ICardView;

import java.util.ArrayList;
import java.util.List;

public class EngagementFeature extends FeatureBase {

    public static final String ID = "Engagement";
    public static final String SCENE_FULL_SCREEN_MESSAGE = "FULL_SCREEN_MESSAGE";
    public static final String SCENE_NAGGING_MESSAGE = "NAGGING_MESSAGE";
    public static final String MESSAGE_KEY = "Message";

    /**
     * Kept as fields so that shutDown unsubscribes the very instances that initialise subscribed.
     */
    private EngagementEvent notificationEvent = new EngagementEvent();
    private PushHandler pushHandler = new PushHandler();

    public EngagementFeature(Context context) {
        super(context);
    }

    @Override
    public String getFeatureId() {
        return ID;
    }

    @Override
    public String getPageTitle() {
        return context.getString(R.string.hub__home_tab);
    }

    @Override
    public void initialise() {
        // Fills a scene slot only if it is empty, so a scene set earlier is kept. Both scenes use
        // the FullScreenMessage type.
        setSceneIfNotPresent(SCENE_FULL_SCREEN_MESSAGE, new FullScreenMessage());
        setSceneIfNotPresent(SCENE_NAGGING_MESSAGE, new FullScreenMessage());

        Hub
            .getInstance(context)
            .events()
            .subscribe(notificationEvent)
            .subscribe(pushHandler);

        // The protocol version is read from the message_protocol_version integer resource and
        // passed to the settings adapter.
        settingsAdapter.setMessageProtocolVersion(
            context.getResources().getInteger(R.integer.message_protocol_version)
        );
    }

    @Override
    public void shutDown() {
        Hub
            .getInstance(context)
            .events()
            .unSubscribe(notificationEvent)
            .unSubscribe(pushHandler);
    }

    @Override
    public List<ICardView> getCards() {
        EngagementCards cards = new EngagementCards();

        // Cards are rebuilt from a new EngagementCards on every call, and nothing is cached.
        return cards.getCards(context);
    }

    @Override
    public ArrayList<Setting> getFeatureSettings() {
        // One setting group backed by the pref_engagement XML. It holds a single visible boolean
        // MARKETING_CONSENT item whose value is handled by MarketingConsentBinder.
        Setting setting = new Setting(R.xml.pref_engagement);
        setting.addItem(
            new SettingItem()
                .key("MARKETING_CONSENT")
                .preferenceType(Boolean.class)
                .keyType(Boolean.class)
                .visible(true)
                .binder(new MarketingConsentBinder())
        );

        return new SettingBuilder().add(setting).build();
    }
}
