package com.fenvilix.framework.hub.events.event;

import com.fenvilix.framework.hub.events.category.ITypeEvent;
import com.fenvilix.framework.webservices.core.dto.ComponentDTO;

import java.util.Map;

/** Raised with the config components by name once a device config has been parsed. */
public interface IConfigEvent extends ITypeEvent<Map<String, ComponentDTO>>
{
}
