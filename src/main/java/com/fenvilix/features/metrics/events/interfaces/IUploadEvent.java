package com.fenvilix.features.metrics.events.interfaces;

import com.fenvilix.features.metrics.events.IData;
import com.fenvilix.framework.hub.events.category.ITypeEvent;

public interface IUploadEvent extends ITypeEvent<IData> {
}
