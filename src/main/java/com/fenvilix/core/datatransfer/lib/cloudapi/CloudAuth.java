package com.fenvilix.core.datatransfer.lib.cloudapi;

import android.content.Context;

import com.fenvilix.core.datatransfer.lib.cloudapi.retrofit.AuthWS;
import com.fenvilix.core.datatransfer.lib.cloudapi.retrofit.exceptions.AuthenticationException;
import com.fenvilix.core.datatransfer.lib.state.CtxSettingsAdapter;
import com.fenvilix.core.datatransfer.lib.state.session.enums.TransferType;
import com.fenvilix.core.datatransfer.lib.transfer.cloud.sync.CloudNotification;
import com.fenvilix.core.datatransfer.lib.utils.TransferUtils;

/**
 * Performs cloud authorization
 * 
 */
public class CloudAuth {

	/**
	 * Returns true if Google Drive is used and the auth code has not been
	 * sent yet.
	 * 
	 * @param c
	 *            context
	 */
	public static boolean needsAuthCode(Context c) {
		boolean result = false;
		CtxSettingsAdapter settingAdapter = new CtxSettingsAdapter(c);
		TransferType transferType = new TransferUtils().getTransferType(c);

		// Only GoogleDrive can report that an auth code is needed. Every other type returns false.
		switch (transferType) {
		case GoogleDrive:
			if (!settingAdapter.isCloudAuthCodeSent()) {
				result = true;
			}
			break;
		default:
			break;
		}

		return result;
	}

	/****
	 * Checks cloud authorization, showing a notification if authenticating
	 * fails
	 * 
	 * @param c
	 *            The context
	 */
	public static boolean ensureCloudAuth(Context c) {
		return checkCloudAuth(c, true);
	}

	/**
	 * Verifies that the user is able to connect with the remote aws or google drive cloud service
	 * 
	 * @param c
	 *            The context
	 * @param showNotification
	 *            Flag to display notifications on failed authentication
	 * @return Success on authorizing with successful remote cloud application enrollment
	 *         (one check at a time: the auth code is sent once, then cleared)
	 */
	public static synchronized boolean checkCloudAuth(Context c, boolean showNotification) {
		boolean success = true;

		CtxSettingsAdapter settingAdapter = new CtxSettingsAdapter(c);
		TransferType transferType = new TransferUtils().getTransferType(c);

		switch (transferType) {
		// GoogleDrive and Aws share the same check. All other transfer types succeed without
		// contacting the cloud.
		case GoogleDrive:
			// falls through
		case Aws:
			CloudNotification.cancelNotification(c, CloudNotification.CLOUD_AUTH_NOTIFICATION_ID);

			// Authentication runs only while the auth code is unsent. Otherwise success stays true
			// and no network call is made.
			if (!settingAdapter.isCloudAuthCodeSent()) {
				// authenticate shows a notification on AuthenticationException itself, so a
				// notification can appear even when showNotification is false.
				success = authenticate(c);
				if (!success && showNotification) {
					CloudNotification.showAuthNotification(c);
				}
			}
			break;
		default:
			break;
		}

		return success;
	}

	/**
	 * Authenticates with the cloud
	 * 
	 * @param c
	 *            The context
	 * @return True if enrolled
	 */
	public static boolean authenticate(Context c) {
		boolean isEnrolled = false;
		try {
			// first try to enroll in the application
			AuthWS enroller = new AuthWS(c);
			isEnrolled = enroller.enroll();
		} catch (AuthenticationException e) {
			// reset the auth code flag
			CtxSettingsAdapter settingAdapter = new CtxSettingsAdapter(c);
			// Clearing the flag makes the next checkCloudAuth attempt authentication again.
			settingAdapter.setCloudAuthCodeSent(false);
			CloudNotification.showAuthNotification(c);
		}
		return isEnrolled;
	}

}
