package com.fenvilix.framework.hub.events.category;

import android.content.Context;

import com.fenvilix.framework.hub.events.Events;

public interface IEvent extends Events.IEventType
{
	void onEvent(Context context);
}
