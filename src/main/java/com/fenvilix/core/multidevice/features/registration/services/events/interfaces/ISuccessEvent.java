package com.fenvilix.core.multidevice.features.registration.services.events.interfaces;

import com.fenvilix.framework.hub.events.category.IEvent;

/**
 * Raised when the registration chain has ended successfully.
 */
public interface ISuccessEvent extends IEvent {
}
