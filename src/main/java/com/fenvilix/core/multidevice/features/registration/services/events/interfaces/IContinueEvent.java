package com.fenvilix.core.multidevice.features.registration.services.events.interfaces;

import com.fenvilix.framework.hub.events.category.IEvent;

/**
 * Raised when a registration step has finished and the player moves on.
 */
public interface IContinueEvent extends IEvent {
}
