/*
 * Owns the progress collection for one transfer and raises it as a Progress payload event after
 * each change. init builds the collection from content sources or a scan summary, stamps the start
 * time and broadcasts. setType selects which type the later transferred and complete calls count
 * against. finish stamps the end time and stores the collection on the session without
 * broadcasting. init must come first, because the collection is null until it runs.
 */
package com.fenvilix.core.datatransfer.lib.progress;

import android.content.Context;

import com.fenvilix.common.ioc.Ioc;
import com.fenvilix.core.datatransfer.lib.content.dto.ScanSummary;
import com.fenvilix.core.datatransfer.lib.content.enums.ContentType;
import com.fenvilix.core.datatransfer.lib.content.interfaces.IContent;
import com.fenvilix.core.datatransfer.lib.service.transfer.TransferContext;
import com.fenvilix.core.datatransfer.lib.state.session.Session;
import com.fenvilix.core.datatransfer.lib.ui.events.Payload;

import java.util.Date;
import java.util.HashMap;

public class ProgressUpdater {

    private Context context;
    private ProgressCollection dto;
    private ContentType contentType;

    public ProgressUpdater() {
        context = (Context) Ioc.getInstance().get(TransferContext.class);
    }

    public void init(HashMap<ContentType, IContent> allContent) {
        dto = new ProgressBuilder().init(allContent).build();
        dto.setStart(new Date());
        broadcast();
    }

    public void init(ScanSummary result) {
        dto = new ProgressBuilder().init(result).build();
        dto.setStart(new Date());
        broadcast();
    }

    public void finish() {
        dto.setEnd(new Date());
        Ioc.getInstance().get(Session.class).setProgressCollection(dto);
    }

    /**
     * Adds bytes only, and position waits for a complete call. With no type set, the lookup finds
     * no item, so nothing is counted, but an event is still raised.
     */
    public void transferred(long bytes) {
        dto = new ProgressBuilder(dto).update(contentType, bytes).build();
        broadcast(contentType);
    }

    /**
     * Counts one item and no bytes, unlike complete(long), which adds bytes as well.
     */
    public void complete() {
        dto = new ProgressBuilder(dto).update(contentType, 1).build();
        broadcast(contentType);
    }

    public void complete(long bytes) {
        complete(bytes, false );
    }

    public void complete(long bytes, boolean skipped ) {
        dto = new ProgressBuilder(dto).update(contentType, 1, bytes, skipped).build();
        broadcast(contentType);
    }

    private void broadcast() {
        Payload.raiseEvent(context, Payload.Command.Progress, dto);
    }

    /**
     * Stores the type on the collection first, so the raised payload says which type moved.
     */
    private void broadcast(ContentType type) {
        dto.setChanged(type);
        broadcast();
    }

    public void setType(ContentType contentType) { this.contentType = contentType; }

    public ContentType getType() { return contentType; }

    public ProgressCollection getProgressCollection() {
        return dto;
    }


}
