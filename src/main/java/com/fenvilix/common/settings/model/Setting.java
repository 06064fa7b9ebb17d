/*
 * Groups setting items under one preference file id; the id alone decides equality, hashing and
 * sort order, so the item set never affects how Settings compare.
 */
package com.fenvilix.common.settings.model;

import java.util.HashSet;
import java.util.Set;

public class Setting implements Comparable {
	private Set<SettingItem> items = new HashSet<>();
	private Integer preferenceFile;

	public Setting(int preferenceFile) {
		this.preferenceFile = preferenceFile;
	}

	public int getPreferenceFile() {
		return preferenceFile;
	}
	
	public Set<SettingItem> getSettingItems() {
		return items;
	}
	
	/**
	 * An item whose key is already present is not added again, since SettingItem equality uses
	 * only the key; the first one stays.
	 */
	public Setting addItem(SettingItem item) {
		items.add(item);
		return this;
	}
	
	public Setting addItems(Set<SettingItem> items) {
		this.items.addAll(items);
		return this;
	}

	/**
	 * Overridden to include only the preference file - no additional fields or derivation from
	 * eq classes
	 */
	@Override
	public boolean equals(Object object) {
		if (object == null ||
				!Setting.class.isAssignableFrom(object.getClass())) {
			return false;
		}
		Setting rhs = (Setting) object;
		return (this.preferenceFile == null) ? rhs.preferenceFile == null : this.preferenceFile.equals(rhs.preferenceFile);
	}

	@Override
	public int hashCode() {
		int result = (this.preferenceFile != null ? this.preferenceFile.hashCode() : 0);

		// Offset added to the file id's hash, e.g. file id 7 hashes to 166.
		return result + 159;
	}

	@Override
	public int compareTo(Object another) {
		// Orders by preference file id ascending; the argument must be a Setting.
		return this.preferenceFile.compareTo(((Setting)another).preferenceFile);
	}
}
