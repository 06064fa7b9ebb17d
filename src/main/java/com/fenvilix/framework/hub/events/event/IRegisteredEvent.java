package com.fenvilix.framework.hub.events.event;

import com.fenvilix.framework.hub.events.category.IEvent;

public interface IRegisteredEvent extends IEvent
{
}
