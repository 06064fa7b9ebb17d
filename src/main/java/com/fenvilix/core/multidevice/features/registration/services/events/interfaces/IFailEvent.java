package com.fenvilix.core.multidevice.features.registration.services.events.interfaces;

import com.fenvilix.framework.hub.events.category.IDataEvent;

/**
 * Raised when a registration step fails; the data is the message to show.
 */
public interface IFailEvent extends IDataEvent {
}
