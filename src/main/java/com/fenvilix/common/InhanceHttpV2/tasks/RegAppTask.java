package com.fenvilix.common.InhanceHttpV2.tasks;

import android.content.Context;

/**
 * Registers the app upgrade with the auth code stored in settings: the server checks it as the
 * client id of this tag code. Codes 1 and 2 clear the stored auth code.
 */
public class RegAppTask extends ClientIdTask {

    public RegAppTask(Context context) {
        super(context);
    }
}
