package com.fenvilix.core.datatransfer.lib.content.interfaces;

import com.fenvilix.core.datatransfer.lib.content.enums.ContentType;

import java.util.Date;

/**
 * Defines various getters/setters in order to describe a body of information.
 *
 *
 * @see com.fenvilix.core.datatransfer.lib.content.interfaces.IContent
 */
public interface IMetaData
{
	long getFileSize();
	String getMimeType();
	String getFileName();
	String getFilePath();
	String getMd5();
	String getData();
	String getDisplayName();
	Date getModifiedDate();
	Date getCreateDate();
	String getTag();
	/**
	 * This is the only setter here. MetaData derives getContentType from getMimeType, so a MIME
	 * type must be set first.
	 */
	void setTag(String tag);
	ContentType getContentType();
}
