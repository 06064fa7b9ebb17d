package com.fenvilix.framework.hub.events.event;

import android.os.Bundle;

import com.fenvilix.framework.hub.events.category.ITypeEvent;

/** Raised with the extras of a received push message. */
public interface IPushEvent extends ITypeEvent<Bundle>
{
}
