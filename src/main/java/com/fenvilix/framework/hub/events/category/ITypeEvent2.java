package com.fenvilix.framework.hub.events.category;

import android.content.Context;

import com.fenvilix.framework.hub.events.Events;

public interface ITypeEvent2<T, U> extends Events.IEventType
{
	void onEvent(Context context, T first, U second);
}
