package com.fenvilix.features.metrics.upload;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Context;
import android.database.Cursor;
import android.os.Looper;

import com.fenvilix.common.state.SettingsAdapter;
import com.fenvilix.features.metrics.database.dao.UploadDao;
import com.fenvilix.features.metrics.database.model.UploadItem;
import com.fenvilix.features.metrics.events.data.EngagementEvent;
import com.fenvilix.features.metrics.events.interfaces.IUploadEvent;
import com.fenvilix.features.metrics.ws.services.EngagementWS;
import com.fenvilix.framework.hub.Hub;
import com.fenvilix.stubs.server.BackendServer;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

@RunWith(RobolectricTestRunner.class)
public class UploadServiceTest
{
	private final BackendServer server = new BackendServer();
	private Context context;
	private UploadDao dao;

	@Before
	public void setUp() throws Exception
	{
		context = RuntimeEnvironment.getApplication();
		Hub.getSettings(context).setServerUrl(server.start());
		new SettingsAdapter(context).setTagCode("TAG6");
		dao = new UploadDao(context);
	}

	@After
	public void tearDown()
	{
		server.stop();
	}

	@Test
	public void raisedUploadIsQueuedSentAndRemoved() throws Exception
	{
		long id = queue();

		Robolectric.buildIntentService(UploadService.class).create().handleIntent();

		assertEquals(-1, await(id, -1));
	}

	@Test
	public void failedUploadStaysQueuedWithARetryAndWaits() throws Exception
	{
		server.stop();
		long id = queue();

		Robolectric.buildIntentService(UploadService.class).create().handleIntent();

		assertEquals(1, await(id, 1));
		for (UploadItem due : dao.getItems(0))
			assertTrue(due.id != id);
	}

	/** Raises the upload on the hub as the app's callers do; returns the queued row's id. */
	private long queue() throws Exception
	{
		int before = dao.count();
		Hub.getInstance(context).events().raiseEvent(IUploadEvent.class, new EngagementEvent("E1", EngagementEvent.ACTION_SHOWN));
		for (int i = 0; i < 100 && dao.count() == before; i++)
		{
			Thread.sleep(20);
			shadowOf(Looper.getMainLooper()).idle();
		}
		assertEquals(before + 1, dao.count());
		Cursor c = dao.getDatabase().rawQuery("select ID, CLAZZ from UPLOAD_TABLE order by ID desc limit 1", null);
		c.moveToFirst();
		assertEquals(EngagementWS.class.getName(), c.getString(1));
		long id = c.getLong(0);
		c.close();
		return id;
	}

	/** Waits for the web call's callback; returns the row's retries, or -1 once it is gone. */
	private int await(long id, int expected) throws Exception
	{
		int retries = 0;
		for (int i = 0; i < 250 && retries != expected; i++)
		{
			Thread.sleep(20);
			shadowOf(Looper.getMainLooper()).idle();
			Cursor c = dao.getDatabase().rawQuery("select RETRIES from UPLOAD_TABLE where ID = ?", new String[] { "" + id });
			retries = c.moveToFirst() ? c.getInt(0) : -1;
			c.close();
		}
		return retries;
	}
}
