package com.fenvilix.framework.hub.events;

import com.fenvilix.framework.hub.events.Events.IEventType;

public interface IEvents
{
	<V extends IEventType> IEvents subscribe(V listener);

	<V extends IEventType> IEvents unSubscribe(V listener);

	IEvents unSubscribe(Class<? extends IEventType> eventType);

	IEvents raiseEvent(Class<? extends IEventType> event, Object... arguments);

	boolean hasEvent(Class<? extends IEventType> eventType);
}
