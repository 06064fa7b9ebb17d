/*
 * Holds optional per-type scan statistics for contacts, images, videos and SMS, where a null field
 * means that type has nothing. deserialize builds a ContentStats for each element present and then
 * drops any whose count or size is zero or less. serialize emits only the non-null stats, each
 * through its own serialize, inside the base class's wrap. toArray, getTotalNumFiles and
 * hasContent all treat a null field as absent.
 */
package com.fenvilix.core.datatransfer.lib.content.dto;

import com.fenvilix.core.datatransfer.lib.content.enums.ContentType;

import java.util.ArrayList;

/**
 * Holds the content stats of a scan, per content type.
 */
public class ScanSummary extends DtoBase
{
	protected ContentStats sms;
	protected ContentStats contacts;
	protected ContentStats videos;
	protected ContentStats images;
	
	public ScanSummary()
	{
		super();
	}
	
	public ScanSummary(String xml)
	{
		super(xml);
	}
	
	@Override
	public void deserialize(String xml)
	{
		String e = this.getElement("Contacts", xml);
		if(e != null)
		{
			this.setContacts(new ContentStats(e));
		}
		
		e = this.getElement("Images", xml);
		if(e != null)
		{
			this.setImages(new ContentStats(e));
		}
		
		e = this.getElement("Videos", xml);
		if(e != null)
		{
			this.setVideos(new ContentStats(e));
		}
		
		e = this.getElement("Sms", xml);
		if(e != null)
		{
			this.setSms(new ContentStats(e));
		}
		
		// Pruning runs only here, so stats set through the setters are kept even when empty; e.g.
		// Images with count 5 and size 0 is dropped here but not by setImages.
		this.cleanse();
	}
	
	@Override
	public String serialize()
	{
		StringBuilder inner = new StringBuilder();
		
		// Output order is contacts, images, videos, SMS; toArray uses a different order.
		if(this.contacts != null)
		{
			inner.append(this.contacts.serialize());
		}
		
		if(this.images != null)
		{
			inner.append(this.images.serialize());
		}
		
		if(this.videos != null)
		{
			inner.append(this.videos.serialize());
		}
		
		if(this.sms != null)
		{
			inner.append(this.sms.serialize());
		}
		
		return this.wrap(inner.toString());
	}
	
	//
	// Accessors
	//
	
	public ContentStats getContacts()
	{
		return contacts;
	}

	public void setContacts(ContentStats contacts)
	{
		this.contacts = contacts;
	}

	public ContentStats getSms()
	{
		return sms;
	}

	public void setSms(ContentStats sms)
	{
		this.sms = sms;
	}

	public ContentStats getVideos()
	{
		return videos;
	}

	public void setVideos(ContentStats videos)
	{
		this.videos = videos ;
	}

	public ContentStats getImages()
	{
		return this.images;
	}

	public void setImages(ContentStats images)
	{
		this.images = images;
	}
	
	//
	// Helper Methods
	//
	
	public ArrayList<ContentStats> toArray()
	{
		// Order is images, videos, contacts, SMS; the list is empty when no stats are set.
		ArrayList<ContentStats> ret = new ArrayList<ContentStats>();
		
		if(this.images != null)
		{
			ret.add(this.images);
		}
		
		if(this.videos != null)
		{
			ret.add(this.videos);
		}
		
		if(this.contacts != null)
		{
			ret.add(this.contacts);
		}

		if(this.sms != null)
		{
			ret.add(this.sms);
		}
		
		return ret;
	}
	
	public int getTotalNumFiles()
	{
		// Sums the counts of the non-null stats only, e.g. contacts 10 and images 3 with no videos
		// or SMS gives 13.
		int ret = 0;
		
		if(this.contacts != null)
		{
			ret = ret + this.getContacts().getCount();
		}
		
		if(this.images != null)
		{
			ret = ret + this.getImages().getCount();
		}
		
		if(this.videos != null)
		{
			ret = ret + this.getVideos().getCount();
		}
		
		if(this.sms != null)
		{
			ret = ret + this.getSms().getCount();
		}

		return ret;
	}
	
	public boolean hasContent(ContentType type)
	{
		boolean ret = true;
		
		switch(type)
		{
			case Contacts:		
				if(this.contacts == null){ret =  false;}
				break;
			
			case Images:		
				if(this.images == null){ret =  false;}
				break;
		
			case Videos:		
				if(this.videos == null){ret =  false;}
				break;
		
			case Sms:		
				if(this.sms == null){ret =  false;}
				break;
				
			// Unknown has no field here, so it always gives false.
			default:
				ret = false;
		}
		
		return ret;
	}
	
	/**
	 * Remove any elements that dont have a file count or total size
	 */
	private void cleanse()
	{
		ContentStats cs = this.getContacts();
		// A stat with files but zero total size, or the reverse, is removed as well.
		if(cs != null && (cs.getCount() <= 0 || cs.getSize() <= 0))
		{
			this.setContacts(null);
		}

		cs = this.getSms();
		if(cs != null && (cs.getCount() <= 0 || cs.getSize() <= 0))
		{
			this.setSms(null);
		}
		
		cs = this.getImages();
		if(cs != null && (cs.getCount() <= 0 || cs.getSize() <= 0))
		{
			this.setImages(null);
		}
		
		cs = this.getVideos();
		if(cs != null && (cs.getCount() <= 0 || cs.getSize() <= 0))
		{
			this.setVideos(null);
		}
	}
}
