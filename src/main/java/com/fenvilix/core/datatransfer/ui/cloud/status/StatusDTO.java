/*
 * Carries one content type's cloud state and local item count from the card task's compute step to
 * its refresh step.
 */
package com.fenvilix.core.datatransfer.ui.cloud.status;

import com.fenvilix.core.datatransfer.lib.database.model.CloudState;

public class StatusDTO {
    CloudState state;

    int count;

    public StatusDTO(CloudState state, int count) {
        this.state = state;
        this.count = count;
    }

    public CloudState getState() {
        return state;
    }

    public int getCount() {
        return count;
    }
}
