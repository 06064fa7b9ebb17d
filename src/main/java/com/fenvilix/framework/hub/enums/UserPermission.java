/*
 * Maps the runtime permissions the app may request to Android manifest permission strings. Each
 * constant carries an explanation that starts empty and can be set later. getPermissionDisplayName
 * turns a constant into a short HTML fragment for a prompt, and the Builder collects constants
 * into an array without repeats.
 */
package com.fenvilix.framework.hub.enums;

import android.Manifest;
import android.content.Context;
import android.text.TextUtils;

import com.fenvilix.R;

import java.util.HashSet;
import java.util.Set;

public enum UserPermission
{
	LOCATION(Manifest.permission.ACCESS_FINE_LOCATION, ""),
	COARSE_LOCATION(Manifest.permission.ACCESS_COARSE_LOCATION, ""),
	STORAGE(Manifest.permission.WRITE_EXTERNAL_STORAGE, ""),
	CONTACTS(Manifest.permission.READ_CONTACTS, ""),
	CAMERA(Manifest.permission.CAMERA, ""),
	SMS(Manifest.permission.READ_SMS, ""),
	SENDSMS(Manifest.permission.SEND_SMS, ""),
	PHONE(Manifest.permission.READ_PHONE_STATE, ""),
	ACCOUNTS(Manifest.permission.GET_ACCOUNTS, "");

	private String permissionExplanation;
	final String manifestPermission;

	UserPermission(String manifestPermission, String explanation)
	{
		this.manifestPermission = manifestPermission;
		this.permissionExplanation = explanation;
	}

	public String getManifestPermission()
	{
		return manifestPermission;
	}

	/**
	 * Enum constants are single shared instances, so this changes the explanation seen by every
	 * later caller in the process.
	 */
	public void setPermissionExplanation(String explanation)
	{
		this.permissionExplanation = explanation;
	}

	public static Builder builder()
	{
		return new Builder();
	}

	public static String getPermissionDisplayName(Context context, UserPermission permission)
	{
		// Fallback for constants without a case below; COARSE_LOCATION has none and so shows its
		// own constant name.
		String displayName = permission.toString();
		switch (permission)
		{
			case LOCATION:
				displayName = context.getString(R.string.common__location);
				break;
			case STORAGE:
				displayName = context.getString(R.string.common__storage_permission);
				break;
			case CONTACTS:
				displayName = context.getString(R.string.common__contacts_permission);
				break;
			case CAMERA:
				displayName = context.getString(R.string.common__camera_permission);
				break;
			case SMS:
			case SENDSMS:
				displayName = context.getString(R.string.common__sms_permission);
				break;
			case PHONE:
				displayName = context.getString(R.string.common__phone_permission);
				break;
			case ACCOUNTS:
				displayName = context.getString(R.string.common__accounts_permission);
				break;
		}

		// Yields "<b>Name</b>" when there is no explanation, otherwise "<b>Name</b><br/>" followed
		// by the explanation text.
		return TextUtils.isEmpty(permission.permissionExplanation) ? "<b>" + displayName + "</b>" : "<b>" + displayName + "</b><br/>" + permission.permissionExplanation;
	}

	public static class Builder
	{
		/**
		 * A HashSet, so adding a permission twice keeps one copy, and the built array's order does
		 * not follow insertion order.
		 */
		Set<UserPermission> permissions = new HashSet<UserPermission>();

		public Builder add(UserPermission permission)
		{
			if (permission != null)
			{
				permissions.add(permission);
			}
			return this;
		}

		public UserPermission[] build()
		{
			return permissions.toArray(new UserPermission[permissions.size()]);
		}
	}
}
