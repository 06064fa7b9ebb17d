/*
 * IntentService whose public no-argument constructor lets the platform instantiate it.
 */
package com.fenvilix.core.datatransfer.lib.sms;

import android.app.IntentService;
import android.content.Intent;

public class InhanceHeadlessSmsSendService extends IntentService {

	public InhanceHeadlessSmsSendService(String name) {
		super(name);
	}
	
	public InhanceHeadlessSmsSendService(){
		super("");
	}

	@Override
	protected void onHandleIntent(Intent intent) {
		// not implemented
	}
}
