/*
 * Reacts to a push message whose "cmd" extra starts with "YGIB:RS" by starting GetConfigTask. A
 * missing, empty or different command is ignored.
 */
package com.fenvilix.features.push;

import android.content.Context;
import android.os.Bundle;
import android.text.TextUtils;

import com.fenvilix.common.InhanceHttpV2.tasks.GetConfigTask;
import com.fenvilix.common.InhanceHttpV2.tasks.ITaskHandler;
import com.fenvilix.framework.hub.events.event.IPushEvent;

public class PushHandler implements IPushEvent {
    @Override
    public void onEvent(Context c, Bundle data) {
        String cmd = data.getString("cmd");
        if (!TextUtils.isEmpty(cmd)) {
            if (cmd.startsWith("YGIB:RS")) {
                new GetConfigTask(c).execute(new ITaskHandler[0]);
            }
        }
    }
}
