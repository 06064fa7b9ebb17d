/*
 * Enumerates the transferable content types. Each pairs a display-name string resource, a MIME
 * type prefix, a storage category name and a required user permission, with Unknown as the
 * fallback that both lookups return.
 */
package com.fenvilix.core.datatransfer.lib.content.enums;

import android.content.Context;
import android.text.TextUtils;

import com.fenvilix.core.datatransfer.R;
import com.fenvilix.framework.hub.enums.UserPermission;

import java.io.Serializable;

public enum ContentType implements Serializable
{
	Contacts(R.string.ctx__dt_content_type_contacts, "text", "contact",
			UserPermission.CONTACTS),
	
	Images(R.string.ctx__dt_content_type_images, "image", "image",
			UserPermission.STORAGE),
	
	Videos(R.string.ctx__dt_content_type_videos, "video", "video",
			UserPermission.STORAGE),
	
	/**
	 * Sms shares the "text" type with Contacts, so only the storage category tells them apart.
	 */
	Sms(R.string.ctx__dt_content_type_sms, "text", "sms",
			UserPermission.SMS), 
	
	Unknown(0, "", "unknown", null);

	private final String type;
	private final String storageCategory;
	private final int resourceId;
	private final UserPermission permission;
	
	private ContentType(int resourceId, String type, String storageCategory,
			UserPermission permission)
	{
		this.resourceId = resourceId;
		this.type = type;
		this.storageCategory = storageCategory;
		this.permission = permission;
	}
	
	public String getFriendlyName(Context context)
	{
		return context.getString(this.resourceId);
	}

	public String getType()
	{
		return this.type;
	}
	
	public String getStorageCategory()
	{
		return this.storageCategory;
	}
	
	public UserPermission getPermission()
	{
		return this.permission;
	}
	
	public int getId()
	{
		// Ids are ordinals, so reordering the constants changes every id that lookup maps back.
		return this.ordinal();
	}
	
	public static ContentType lookupByStorageCategory(String val)
	{
		if(!TextUtils.isEmpty(val))
		{
			for(ContentType t : ContentType.values())
			{
				// Matching is exact and case-sensitive; null, empty or unmatched input gives
				// Unknown.
				if(t.getStorageCategory().equals(val))
				{
					return t;
				}
			}
		}
		
		return ContentType.Unknown;
	}
	
	public static ContentType lookup(int ordinal)
	{
		// Linear scan over values, e.g. 3 gives Sms and 99 or -1 gives Unknown.
		for(ContentType s : ContentType.values())
		{
			if(s.ordinal() == ordinal)
			{
				return s;
			}
		}
		return ContentType.Unknown;
	}
}
