package com.fenvilix.core.multidevice.features.registration.services.events.interfaces;

import com.fenvilix.framework.hub.events.category.IEvent;

/**
 * Raised to show the progress dialog while a registration step runs.
 */
public interface IProgressEvent extends IEvent {
}
