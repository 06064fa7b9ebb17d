/*
 * Gson-mapped description of one stored cloud item. Helpers turn its category into a ContentType
 * and read the title and creation date from its meta map, each under either of two key names.
 */
package com.fenvilix.core.datatransfer.lib.cloudapi.retrofit.dto;

import com.google.gson.annotations.SerializedName;
import com.fenvilix.core.datatransfer.lib.content.enums.ContentType;
import com.fenvilix.core.datatransfer.lib.utils.MetaDataUtils;

import java.io.Serializable;
import java.util.Date;
import java.util.Map;

public class CloudItemDTO implements Serializable {
	@SerializedName("category") public String category;
	@SerializedName("meta") public Map<String, String> meta;
	@SerializedName("mimeType") public String mimeType;
	@SerializedName("size") public long size;
	@SerializedName("md5") public String md5;
	@SerializedName("s3Key") public String remoteKey;
	@SerializedName("tagCode") public String tagCode;


	public CloudItemDTO() {
	}

	
	public ContentType getContentType() {
		return ContentType.lookupByStorageCategory(category);
	}


	public Date getCreateData() {
		String value = getMeta(new String[]{"created-date", "x-inhance-created-date"});
		if (value != null) {
			return MetaDataUtils.fromServerDate(value);
		}
		return null;
	}


	public String getTitle() {
		return getMeta(new String[]{"title", "x-inhance-title"});
	}


	/**
	 * Returns the value of the first listed key present in meta, so the earlier key wins when both
	 * exist; a null meta or no match gives null.
	 */
	private String getMeta(String[] keys) {
		if (meta != null) {
			for (String key : keys) {
				if (meta.containsKey(key)) {
					return meta.get(key);
				}
			}
		}
		return null;
	}
}
