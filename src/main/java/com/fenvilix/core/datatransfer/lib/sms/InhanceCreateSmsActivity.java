/*
 * Activity whose creation only hands itself to SmsPermissionDialogs.checkChangeSMSBack.
 */
package com.fenvilix.core.datatransfer.lib.sms;

import android.os.Bundle;

import com.fenvilix.core.datatransfer.lib.dialogs.SmsPermissionDialogs;
import com.fenvilix.framework.hub.BaseActivity;

public class InhanceCreateSmsActivity extends BaseActivity {

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        SmsPermissionDialogs helper = new SmsPermissionDialogs();
        helper.checkChangeSMSBack(this);
    }
}
