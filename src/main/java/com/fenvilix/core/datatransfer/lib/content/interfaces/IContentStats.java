package com.fenvilix.core.datatransfer.lib.content.interfaces;

import com.fenvilix.core.datatransfer.lib.content.enums.ContentType;

/**
 * Defines operations in order to describe a collection. The data can be combined or separated by
 * content {@link com.fenvilix.core.datatransfer.lib.content.enums.ContentType}.
 *
 *
 * @see com.fenvilix.core.datatransfer.lib.content.interfaces.IContent
 */
public interface IContentStats 
{
	ContentType getType();
	int getCount();
	/**
	 * ScanSummary discards any stats whose count or size is zero or negative.
	 */
	long getSize();
	String getFormattedSize();
}
