/*
 * Do-nothing ProgressUpdater: every overridden call has an empty body, so callers can report
 * progress without building a collection or raising events. The superclass constructor still runs,
 * so the context lookup still happens.
 */
package com.fenvilix.core.datatransfer.lib.progress;

import com.fenvilix.core.datatransfer.lib.content.dto.ScanSummary;
import com.fenvilix.core.datatransfer.lib.content.enums.ContentType;
import com.fenvilix.core.datatransfer.lib.content.interfaces.IContent;

import java.util.HashMap;

public class NullProgressUpdater extends ProgressUpdater {

    @Override
    public void init(HashMap<ContentType, IContent> allContent) {
    }
    @Override
    public void init(ScanSummary result) {
    }

    @Override
    public void finish() {
    }

    @Override
    public void transferred(long bytes) {
    }

    @Override
    public void complete() {
    }
    @Override
    public void complete(long bytes) {
    }
    @Override
    public void complete(long bytes, boolean skipped ) {
    }

    /**
     * Left empty, so the inherited getType keeps returning null.
     */
    @Override
    public void setType(ContentType type) {
    }

    @Override
    public ProgressCollection getProgressCollection() {
        // Callers get null rather than a collection, since none is ever built here.
        return null;
    }

}
