package com.fenvilix.features.engagement.events.intefaces;

import android.os.Bundle;

import com.fenvilix.framework.hub.events.category.ITypeEvent;

/** Raised with a Bundle holding a stored engagement message to show. */
public interface IEngagementEvent extends ITypeEvent<Bundle> {
}
