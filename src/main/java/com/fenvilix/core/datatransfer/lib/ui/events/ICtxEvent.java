package com.fenvilix.core.datatransfer.lib.ui.events;

import com.fenvilix.framework.hub.events.category.ITypeEvent;

/**
 * Transfer step events. The data is always a Payload.
 */
public interface ICtxEvent extends ITypeEvent<Object> {
}
