/*
 * Launches one MD5 task per content type through the transfer service and later blocks until they
 * finish. waitForCompletion reads the session's scan summary and goes through the types in the
 * fixed order contacts, images, videos, SMS. It waits on each type that has content and interrupts
 * the threads of each type that has none.
 */
package com.fenvilix.core.datatransfer.lib.content.tasks;

import android.content.Context;

import com.fenvilix.common.ioc.Ioc;
import com.fenvilix.core.datatransfer.lib.content.dto.ScanSummary;
import com.fenvilix.core.datatransfer.lib.content.enums.ContentType;
import com.fenvilix.core.datatransfer.lib.content.tasks.md5.ContactMD5Task;
import com.fenvilix.core.datatransfer.lib.content.tasks.md5.ImageMD5Task;
import com.fenvilix.core.datatransfer.lib.content.tasks.md5.SmsMD5Task;
import com.fenvilix.core.datatransfer.lib.content.tasks.md5.VideoMD5Task;
import com.fenvilix.core.datatransfer.lib.service.transfer.TransferContext;
import com.fenvilix.core.datatransfer.lib.service.transfer.TransferService;
import com.fenvilix.core.datatransfer.lib.service.transfer.tasks.SequenceTask;
import com.fenvilix.core.datatransfer.lib.state.session.Session;

public class CalcMD5Task implements SequenceTask
{
	Context context;
	
	/** 
	 * Starts the MD5 calculation task for each content type.
	 */
	@Override
	public void run() throws Exception
	{
		this.context = (Context)Ioc.getInstance().get(TransferContext.class);

		TransferService.startTask(this.context, ContactMD5Task.class);
		TransferService.startTask(this.context, ImageMD5Task.class);
		TransferService.startTask(this.context, VideoMD5Task.class);
		TransferService.startTask(this.context, SmsMD5Task.class);
	}
	
	/**
	 * Synchronized on the class, so a second caller waits until the first has passed all four
	 * checks; the session must already hold a scan summary.
	 */
	public static synchronized void waitForCompletion()
	{
		Session s = Ioc.getInstance().get(Session.class);
		ScanSummary sum = s.getScanSummary();
		
		if(sum.hasContent(ContentType.Contacts))
		{
			ContactMD5Task.waitForCompletion();	
		}
		else
		{
			interruptTask(ContactMD5Task.class);
		}
		
		if(sum.hasContent(ContentType.Images))
		{
			ImageMD5Task.waitForCompletion();
		}
		else
		{
			interruptTask(ImageMD5Task.class);
		}
		
		if(sum.hasContent(ContentType.Videos))
		{
			VideoMD5Task.waitForCompletion();
		}
		else
		{
			interruptTask(VideoMD5Task.class);
		}
		
		if(sum.hasContent(ContentType.Sms))
		{
			SmsMD5Task.waitForCompletion();
		}
		else
		{
			interruptTask(SmsMD5Task.class);
		}
	}
	
	private static void interruptTask(Class type)
	{
		// activeCount is an estimate; enumerate fills at most this many slots from the current
		// thread's group and its subgroups, dropping any extra threads.
		Thread[] threads = new Thread[Thread.activeCount()];
	    Thread.enumerate(threads);
	    
	    for(Thread t : threads){
	        // slots stay empty when threads end between counting and enumerating
	        if(t == null){
	            continue;
	        }
	        String name = t.getName();
	        // Matches by name prefix, e.g. a thread named "ImageMD5Task-1" would be interrupted
	        // for ImageMD5Task; none of the four simple names is a prefix of another.
	        if(name.startsWith(type.getSimpleName())){
	            t.interrupt();
	        }
	    }
	}
}
