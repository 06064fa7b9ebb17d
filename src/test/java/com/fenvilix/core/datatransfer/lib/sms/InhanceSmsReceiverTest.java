package com.fenvilix.core.datatransfer.lib.sms;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Application;
import android.content.Intent;
import android.database.Cursor;
import android.os.Looper;
import android.provider.Telephony;

import com.fenvilix.core.datatransfer.lib.content.PhoneProviders;

import java.math.BigInteger;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

@RunWith(RobolectricTestRunner.class)
public class InhanceSmsReceiverTest
{
	@Test
	public void aDeliveredSmsIsStoredInTheInboxAndOpensTheSmsScreen()
	{
		Application context = RuntimeEnvironment.getApplication();
		PhoneProviders.install();
		// the system sends SMS_DELIVER holding BROADCAST_SMS
		shadowOf(context).grantPermissions(Manifest.permission.BROADCAST_SMS);
		// an SMS-DELIVER PDU: "How are you?" from +31641600986
		byte[] pdu = new BigInteger("07911326040000F0040B911346610089F60000208062917314080CC8F71D14969741F977FD07", 16).toByteArray();
		Intent deliver = new Intent(Telephony.Sms.Intents.SMS_DELIVER_ACTION);
		deliver.putExtra("pdus", new Object[] {pdu});
		deliver.putExtra("format", "3gpp");

		context.sendBroadcast(deliver);
		shadowOf(Looper.getMainLooper()).idle();

		Cursor inbox = context.getContentResolver().query(Telephony.Sms.CONTENT_URI, new String[] {"address", "body", "type"}, null, null, null);
		assertEquals(1, inbox.getCount());
		inbox.moveToFirst();
		assertEquals("+31641600986", inbox.getString(0));
		assertEquals("How are you?", inbox.getString(1));
		assertEquals(Telephony.Sms.MESSAGE_TYPE_INBOX, inbox.getInt(2));
		inbox.close();
		assertEquals(InhanceCreateSmsActivity.class.getName(), shadowOf(context).getNextStartedActivity().getComponent().getClassName());
	}
}
