package com.fenvilix.features.metrics.events.data;

import com.fenvilix.features.metrics.events.IData;
import com.fenvilix.features.metrics.ws.services.EngagementWS;

/**
 * Engagement metrics body, sent by EngagementWS.
 */
public class EngagementEvent implements IData {
    @Override
    public String getWebService() {
        return EngagementWS.class.getName();
    }
}
