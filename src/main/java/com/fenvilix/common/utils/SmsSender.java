package com.fenvilix.common.utils;

import android.content.Context;
import android.telephony.SmsManager;
import android.text.TextUtils;
import android.util.Log;

import com.fenvilix.R;
import com.fenvilix.common.InhanceHttpV2.dto.Device;
import com.fenvilix.common.state.ISettings;
import com.fenvilix.common.state.SettingsAdapter;
import com.fenvilix.common.state.enums.SmsType;
import com.fenvilix.framework.hub.analytics.AnalyticsTracker;
import com.fenvilix.framework.hub.enums.UserPermission;
import com.fenvilix.framework.permissions.PermissionHelper;

import java.util.ArrayList;

/**
 * Builds and sends tag-related SMS messages to the activation number stored in settings.
 */
public class SmsSender {
	private SmsType smsType;
	private Context context;
	private String tagCode;
	private String tagPart;
	private String imeiPart;
	private String imsiPart;
	private String mccPart;
	public static final String YGIB_SIMCHANGE = "YGIB YGIB:S";
	public static final String YGIB_ACTIVATION = "YGIB YGIB:A";
	public static final String YGIB_REGFROM = "YGIB YGIB:T";
	public static final String YGIB_ACK = "YGIB YGIB:ACK";

	public SmsSender(Context context, SmsType smsType) {
		this.smsType = smsType;
		this.context = context;
		ISettings settings = new SettingsAdapter(context);
		Device device = new Device(settings);
		// tagPart is empty when no tag code is set, and every message type below is skipped in
		// that case.
		tagPart = (TextUtils.isEmpty(settings.getTagCode()) ? "" : " TAG:" + settings.getTagCode());
		// A null device ID or IMSI becomes the literal text "null" here.
		imeiPart = " IMEI:" + DeviceUtils.getDeviceId(context);
		imsiPart = " IMSI:" + settings.getImsi();
		mccPart = " MCC:" + DeviceUtils.getMcc(context);
		tagCode = TextUtils.isEmpty(settings.getTagCode()) ? "" : settings.getTagCode();
	}

	public void createAndSendMessage() {
		switch (smsType) {
		case SimChangeMsg:
			if (!TextUtils.isEmpty(tagPart)) {
				// Field order differs by type: SIM change sends tag then IMSI, while activation
				// sends MCC, IMEI, then tag.
				sendMultipartMessage(YGIB_SIMCHANGE + tagPart + imsiPart);
			}
			break;
		case ActivationMsg:
			if (!TextUtils.isEmpty(tagPart)) {
				sendMultipartMessage(YGIB_ACTIVATION + mccPart + imeiPart + tagPart);
			}
			break;
		case SyncMsg:
			if (!TextUtils.isEmpty(tagPart)) {
				// The friendly sync text is sent as a single SMS, with the bare tag code filled
				// into the string resource.
				sendMessage(String.format(context.getString(R.string.common__sms_friendly_text), tagCode), Boolean.FALSE);
			}
			break;
		default:
			break;
		}
	}

	private void sendMultipartMessage(String message) {
		sendMessage(message, Boolean.TRUE);
	}

	private void sendMessage(String message, Boolean isMultipart) {
		ISettings settings = new SettingsAdapter(context);
		// check if this is a place where we should not be sending this message
		if (settings.isSmsAllowed()) {
			if(PermissionHelper.hasPermission(context, UserPermission.SENDSMS)) {
				SmsManager smsManager = SmsManager.getDefault();
				try {
					String number = settings.getActivationNumber();
					if (isMultipart) {
						// Long messages are split into SMS-sized parts and sent as one multipart
						// message.
						ArrayList<String> smsList = smsManager.divideMessage(message);
						smsManager.sendMultipartTextMessage(number, null, smsList, null, null);
					} else {
						smsManager.sendTextMessage(number, null, message, null, null);
					}
				} catch (Exception ex) {
					Log.e(getClass().getSimpleName(), ex.toString());
					AnalyticsTracker.sendException(context, "SMS EXCEPTION", settings.getTagCode(), ex);
				}
			}
		}
	}
}
