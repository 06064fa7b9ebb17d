/*
 * Carries one file's metadata and converts part of it to and from XML. serialize writes FileSize,
 * MimeType, FileName and MD5 inside the base class's wrap, and deserialize reads back those same
 * four tags. Path, data, display name, dates and tag are therefore lost across a round trip. The
 * other members are plain getters and setters, except that setFilePath also rewrites the file name
 * and getContentType derives a content type from the MIME type.
 */
package com.fenvilix.core.datatransfer.lib.content.dto;

import com.fenvilix.core.datatransfer.lib.content.enums.ContentType;
import com.fenvilix.core.datatransfer.lib.content.interfaces.IMetaData;

import java.io.File;
import java.util.Date;

/**
 * @see com.fenvilix.core.datatransfer.lib.content.interfaces.IMetaData
 */
public class MetaData extends DtoBase
							 implements IMetaData
{	
	private long FileSize;
	private String MimeType;
	private String FileName;
	private String filePath;
	private String md5;
	private String data;
	
	private String displayName;
	private Date modifiedDate;
	private Date createDate;

	private String tag;
	
	public MetaData()
	{
		super();
	}
	
	public MetaData(String xml)
	{
		super(xml);
	}
	
	@Override
	public void deserialize(String xml)
	{
		this.FileSize = this.getLong("FileSize", xml);
		this.MimeType = this.getString("MimeType", xml);
		this.FileName = this.getString("FileName", xml);
		this.md5 = this.getString("MD5", xml);
	}

	@Override
	public String serialize()
	{
		StringBuilder sb = new StringBuilder();
				
			sb.append("<FileSize>")
				.append(Long.toString(this.FileSize))
				.append("</FileSize>")
			.append("<MimeType>")
				.append(this.MimeType)
				.append("</MimeType>")
			.append("<FileName>")
				.append(this.FileName)
				.append("</FileName>")
			.append("<MD5>")
				.append(this.md5)
				.append("</MD5>");
		
		return this.wrap(sb.toString());
	}

	public long getFileSize()
	{
		return FileSize;
	}

	public void setFileSize(long fileSize)
	{
		FileSize = fileSize;
	}

	public String getMimeType()
	{
		return MimeType;
	}

	public void setMimeType(String mimeType)
	{
		MimeType = mimeType;
	}

	public String getFileName()
	{
		return FileName;
	}

	public void setFileName(String fileName)
	{
		FileName = fileName;
	}

	public String getFilePath()
	{
		return this.filePath;
	}

	public void setFilePath(String filePath)
	{
		this.filePath = filePath;
		// The name is taken from the last path component, e.g. "/sdcard/DCIM/a.jpg" gives "a.jpg",
		// and it overwrites any name set earlier.
		File f = new File(this.filePath);
		this.FileName = f.getName();
	}

	public String getMd5()
	{
		return this.md5;
	}
	
	public void setMd5(String md5)
	{
		this.md5 = md5;
	}
	
	public String getData()
	{
		return this.data;
	}

	public void setData(String data)
	{
		this.data = data;
	}

	public String getDisplayName()
	{
		return displayName;
	}

	public void setDisplayName(String displayName)
	{
		this.displayName = displayName;
	}
	
	public ContentType getContentType()
	{
		// The MIME type must be set before this is called, since it is lower-cased without a null
		// check; lower-casing lets "IMAGE/PNG" match as Images.
		String mime = this.getMimeType().toLowerCase();
		
		// The exact "text/xml" test must stay ahead of the "text" prefix test, or SMS would be
		// classed as contacts; "text/x-vcard" falls through to Contacts.
		if(mime.equals("text/xml")){
			return ContentType.Sms;
		} else if(mime.startsWith("text")){
			return ContentType.Contacts;
		} else if(mime.startsWith("image")){
			return ContentType.Images;	
		} else if(mime.startsWith("video")){
			return ContentType.Videos;
		} else {
			return ContentType.Unknown;
		}
	}

	public Date getCreateDate()
	{
		return createDate;
	}

	public void setCreateDate(Date createDate)
	{
		this.createDate = createDate;
	}

	public Date getModifiedDate()
	{
		return modifiedDate;
	}

	public void setModifiedDate(Date modifiedDate)
	{
		this.modifiedDate = modifiedDate;
	}

	public String getTag()
	{
		return this.tag;
	}

	public void setTag(String tag)
	{
		this.tag = tag;
	}
}
