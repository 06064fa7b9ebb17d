package com.fenvilix.features.metrics.events;

/**
 * A DTO that can be queued with IUploadEvent. getWebService names the IWebService class that
 * sends it.
 */
public interface IData {
    String getWebService();
}
