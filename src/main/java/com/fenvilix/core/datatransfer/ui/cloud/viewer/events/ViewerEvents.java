package com.fenvilix.core.datatransfer.ui.cloud.viewer.events;

import android.content.Context;

import com.fenvilix.core.datatransfer.lib.content.enums.ContentType;
import com.fenvilix.core.datatransfer.lib.database.model.ViewData;
import com.fenvilix.framework.hub.events.Events;
import com.fenvilix.framework.hub.events.category.IEvent;
import com.fenvilix.framework.hub.events.category.ITypeEvent;
import com.fenvilix.framework.hub.events.category.ITypeEvent2;

/**
 * Content Sync View Events Class
 */
public class ViewerEvents {
    /**
     * Singleton instance for Cloud Viewer ViewerEvents
     */
    static volatile ViewerEvents instance = null;

    /**
     * Events class instance
     */
    private final Events events;

    /**
     * Private constructor for ViewerEvents, creates the underlying events object
     *
     * @param context - Application context
     */
    private ViewerEvents(Context context) {
        this.events = new Events(context);
    }

    /**
     * Get instance of ViewerEvents
     *
     * @param context - Applicationcontext
     * @return instance of ViewerEvents
     */
    public static ViewerEvents getInstance(Context context) {
        // Double-checked locking. The volatile field makes a fully built instance visible to other
        // threads, and the lock ensures only one instance is created. Only the context from the
        // first call is used; later contexts are ignored.
        if (instance == null) {
            synchronized (ViewerEvents.class) {
                if (instance == null) {
                    instance = new ViewerEvents(context);
                }
            }
        }

        return instance;
    }

    /**
     * Subscribes by event instance but unsubscribes by class. Both return this so calls can be
     * chained.
     */
    public ViewerEvents subscribe(Events.IEventType eventType) {
        events.subscribe(eventType);
        return this;
    }

    public ViewerEvents unSubscribe(Class<? extends Events.IEventType> eventType) {
        events.unSubscribe(eventType);
        return this;
    }

    /**
     * Drops every subscription on the shared hub, not just one caller's. CloudViewerPlugin calls
     * this from onStop.
     */
    public ViewerEvents clearEvents() {
        events.clear();
        return this;
    }

    /**
     * Raise viewer refresh event with ViewData parent/child
     * @param parent } projected Parent data
     * @param child  } projected child data
     */
    public void raiseRefreshEvent(ViewData parent, ViewData child) {
        events.raiseEvent(IViewerRefreshEvent.class, parent, child);
    }

    public void raiseRefreshEvent() {
        // Refresh with no projected data: subscribers receive null for both parent and child.
        events.raiseEvent(IViewerRefreshEvent.class, null, null);
    }

    /**
     * Raise content sync fetch event
     *
     * @param contentType - ContentType being fetched
     */
    public void raisefetchEvent(ContentType contentType) {
        events.raiseEvent(IViewerFetchEvent.class, contentType);

    }

    /**
     * Raise Select All Event
     *
     * @param selectAll - Whether all items are selected
     */
    public void raiseSelectAllEvent(boolean selectAll) {
        events.raiseEvent(IViewerSelectAllEvent.class, selectAll);
    }

    /**
     * Raise Select Item Event
     *
     * @param id           - ID of the item to select
     * @param selectedItem - Has been selected
     */
    public void raiseSelectItemEvent(long id, boolean selectedItem) {
        // A deselected item is signalled by a negated id
        events.raiseEvent(IViewerSelectItemEvent.class, !selectedItem ? -id : id);
    }

    public void raiseRestoreEvent() {
        // The restore event carries no payload.
        events.raiseEvent(IViewerRestoreEvent.class);
    }


    /**
     * Cloud Sync Event type for Viewer refresh events
     */
    public interface IViewerRefreshEvent extends ITypeEvent2<ViewData, ViewData> {
    }

    /**
     * Cloud Sync Event type for Viewer fetch events
     */
    public interface IViewerFetchEvent extends ITypeEvent<ContentType> {
    }

    /**
     * Cloud Sync Event type for Viewer select all events
     */
    public interface IViewerSelectAllEvent extends ITypeEvent<Boolean> {
    }

    /**
     * Cloud Sync Event type for Viewer select item events
     */
    public interface IViewerSelectItemEvent extends ITypeEvent<Long> {
    }

    public interface IViewerRestoreEvent extends IEvent {
    }

}
