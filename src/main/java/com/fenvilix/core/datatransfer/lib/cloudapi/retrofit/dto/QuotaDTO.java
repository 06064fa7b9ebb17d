/*
 * Gson-mapped storage quota figures. Boxed types let a missing number stay null instead of zero,
 * and toString prints all four fields.
 */
package com.fenvilix.core.datatransfer.lib.cloudapi.retrofit.dto;

import com.google.gson.annotations.SerializedName;

import java.io.Serializable;

public class QuotaDTO implements Serializable {
	@SerializedName("quota") public Long quota;
	@SerializedName("quota_used") public Long quotaUsed;
	@SerializedName("quota_remainder") public Long quotaRemainder;
	/**
	 * Starts at 5; a value present in the JSON replaces it.
	 */
	@SerializedName("quota_allow_free") public Integer quotaAllowFree = 5;	
		
	@Override
	public String toString() {
		return "QuotaDTO{" +
				"quota=" + quota +
				", quotaUsed=" + quotaUsed +
				", quotaRemainder=" + quotaRemainder +
				", quotaAllowFree=" + quotaAllowFree +
				'}';
	}
}
