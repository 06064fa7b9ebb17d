package com.fenvilix.core.multidevice.features.registration.services.events.interfaces;

import com.fenvilix.framework.hub.events.category.IDataEvent;

/**
 * Raised to show the progress dialog with the given message.
 */
public interface ICustomProgressEvent extends IDataEvent {
}
