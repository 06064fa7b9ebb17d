package com.fenvilix.core.datatransfer.lib.cloudapi;

import android.content.Context;
import android.database.Cursor;
import android.text.TextUtils;
import android.util.Log;
import android.webkit.MimeTypeMap;

import com.fenvilix.common.ioc.Ioc;
import com.fenvilix.core.datatransfer.lib.cloudapi.retrofit.FileListWS;
import com.fenvilix.core.datatransfer.lib.cloudapi.retrofit.dto.CloudItemDTO;
import com.fenvilix.core.datatransfer.lib.content.ContentCollection;
import com.fenvilix.core.datatransfer.lib.content.categories.ImageContent;
import com.fenvilix.core.datatransfer.lib.content.categories.VideoContent;
import com.fenvilix.core.datatransfer.lib.content.enums.ContentType;
import com.fenvilix.core.datatransfer.lib.content.interfaces.IContent;
import com.fenvilix.core.datatransfer.lib.content.interfaces.IMetaData;
import com.fenvilix.core.datatransfer.lib.database.dao.CloudDataDao;
import com.fenvilix.core.datatransfer.lib.database.dao.CloudStateDao;
import com.fenvilix.core.datatransfer.lib.database.model.CloudData;
import com.fenvilix.core.datatransfer.lib.database.model.CloudState;
import com.fenvilix.core.datatransfer.lib.service.transfer.TransferService;
import com.fenvilix.core.datatransfer.lib.service.transfer.TransferContext;
import com.fenvilix.core.datatransfer.lib.service.transfer.tasks.SequenceTask;
import com.fenvilix.core.datatransfer.lib.state.CtxSettingsAdapter;
import com.fenvilix.core.datatransfer.lib.transfer.cloud.sync.CloudSyncHelper;
import com.fenvilix.core.datatransfer.ui.cloud.viewer.events.ViewerEvents;
import com.fenvilix.framework.hub.Hub;

import java.util.ArrayList;
import java.util.Calendar;
import java.util.Date;
import java.util.HashMap;
import java.util.List;

/**
 * Remote sync - lists remote files and can force local full scans.
 */
public class CloudRemoteSync {

	/**
	 * Syncs all remote items
	 * 
	 * @param c
	 *            The context
	 * @return True if the remote list is marked as synced
	 */
	public static boolean syncAll(Context c) {
		CtxSettingsAdapter settingsAdapter = new CtxSettingsAdapter(c);
		List<CloudItemDTO> remote;

		try {
			remote = new FileListWS(c).listFiles(settingsAdapter.getTagCode());
			// The synced flag is set only when the full listing succeeds. A partial result from
			// SyncingException leaves the flag as it was.
			settingsAdapter.setCloudRemoteSynced(true);
		} catch (FileListWS.SyncingException ex) {
			// use any data returned for the sync
			if (ex.getData() == null) {
				Log.e("RemoteSync", ex.getMessage());
				return false;
			}
			// Partial data is stored and pruned the same way as a full list.
			remote = ex.getData();
		}

		// write to list
		storeCloudItems(c, settingsAdapter.getTagCode(), null, remote);
		syncCloudStates(c);

		scheduleLocalScan(c, ContentType.Images);
		scheduleLocalScan(c, ContentType.Videos);

		// This returns the stored flag, not the outcome of this call. After a partial listing, it
		// reports whatever was stored earlier.
		return settingsAdapter.isCloudRemoteSynced();
	}

	/**
	 * Syncs remote items based on list of filenames in the cloud
	 * 
	 * @param c
	 *            The context
	 * @param contentType
	 *            The content type to lookup
	 */
	public static boolean syncRemoteItems(Context c, String tagCode, ContentType contentType) {
		List<CloudItemDTO> remote;
		try {
			// Unlike syncAll, this leaves the remote-synced flag, cloud states and local scans
			// alone. It returns true even when only partial data came back.
			remote = new FileListWS(c).listFiles(tagCode, contentType);
		} catch (FileListWS.SyncingException e) {
			// use any data returned for the sync
			if (e.getData() == null) {
				Log.e("RemoteSync", e.getMessage());
				return false;
			}
			remote = e.getData();
		}

		storeCloudItems(c, tagCode, contentType, remote);
		return true;
	}

	/**
	 * Stores remote items into the local cache.
	 * 
	 * @param c
	 *            the context.
	 * @param remote
	 *            the remote items.
	 */
	private static void storeCloudItems(Context c, String tagCode, ContentType contentType,
			List<CloudItemDTO> remote) {
		// set a date to sync with to identify any items that were not synced
		Date syncDate = new Date();
		// A null list is treated as empty. No rows get a fresh syncDate, so the delete step
		// removes every older row for this tag code and type.
		if (remote == null)
			remote = new ArrayList<>();

		ContentCollection contentSource = Ioc.getInstance().get(ContentCollection.class);

		for (CloudItemDTO item : remote) {
			// Unknown items are neither stored nor stamped with this syncDate.
			if (item.getContentType() == ContentType.Unknown)
				continue;

			CloudData cloudData = new CloudData();
			cloudData.type = item.getContentType();
			cloudData.size = item.size;
			cloudData.remoteKey = item.remoteKey;
			cloudData.md5 = item.md5;
			cloudData.createDate = item.getCreateData();
			cloudData.title = item.getTitle();
			cloudData.syncDate = syncDate;
			cloudData.tagCode = item.tagCode;

			// Items without an md5 are never stored. They get no fresh syncDate and fall to the
			// delete step like any unlisted item.
			if (!TextUtils.isEmpty(cloudData.md5)) {
				// get the key for an existing local key
				IContent contentStore = (IContent) contentSource.getContents().get(cloudData.type);
				long lk = CloudSyncHelper.findRemoteKey(contentStore, cloudData);
				// -1 means no local content matched, so the key keeps its default.
				if (lk != -1)
					cloudData.key = lk;

				// The name is the md5 plus the extension for the item's mime type, e.g. md5 +
				// ".jpg" for image/jpeg.
				cloudData.name = cloudData.md5
						+ "."
						+ MimeTypeMap.getSingleton().getExtensionFromMimeType(item.mimeType);
				cloudData.syncDate = syncDate;
				CloudDataDao.getInstance(c).insertNoEvent(cloudData);
			}
		}

		// clear items not synced, using a time one minute earlier than the sync date
		Calendar calendar = Calendar.getInstance();
		// Rows written in this pass carry syncDate, so the cutoff never removes them. The
		// one-minute margin also spares rows from a pass started shortly before. For example, a
		// sync at 12:05:30 deletes only rows with a syncDate before 12:04:30 for this tag code and
		// content type.
		calendar.setTime(syncDate);
		calendar.add(Calendar.MINUTE, -1);
		Date previous = calendar.getTime();
		CloudDataDao.getInstance(c).deleteSyncDateBefore(tagCode, contentType, previous);
	}

	/**
	 * Schedules a local sync task for a content type
	 * 
	 * @param c
	 *            The context
	 * @param ct
	 *            The content type to sync
	 */
	public static void scheduleLocalScan(Context c, ContentType ct) {
		// Only Images and Videos have a local scan task. Every other type is ignored.
		switch (ct) {
		case Images:
			TransferService.startTask(c, SyncLocalImageTask.class);
			break;
		case Videos:
			TransferService.startTask(c, SyncLocalVideoTask.class);
			break;
		default:
			break;
		}
	}

	/**
	 * Syncs local content with the remote sync items.
	 * 
	 * @param c
	 *            The context
	 * @param localSource
	 *            The content source to sync
	 */
	private static void syncLocalContent(Context c, IContent localSource)
			throws InterruptedException {
		Cursor cursor = localSource.open();
		if (cursor != null) {
			try {
			for (int i = 0; i < cursor.getCount(); i++) {
				// Checked before each row so a cancelled task stops mid-scan.
				if (Thread.currentThread().isInterrupted()) {
					Log.d("RemoteSync",
							"Sync local task interrupted (" + localSource.getContentType() + ")");
					throw new InterruptedException();
				}

				IMetaData md = localSource.getMetaData(cursor, i);

				// update the local key based on md5 and the tag code
				CloudData data = CloudDataDao.getInstance(c).findByMD5(
						Hub.getSettings(c).getTagCode(), md.getMd5());
				// did we find any matches
				if (data != null) {
					data.key = localSource.getKey(cursor);
					data.localPath = md.getFilePath();
					CloudDataDao.getInstance(c).updateLocalKey(data);
				}
			}

			} finally {
				cursor.close();
			}
			// The fetch event is raised only after a full pass. It is not raised when the source
			// returns no cursor.
			ViewerEvents.getInstance(c).raisefetchEvent(localSource.getContentType());
		}
	}

	/**
	 * Ensures that CloudStates exist for the types of content on the device.
	 * 
	 * @param c
	 *            The context
	 */
	private synchronized static void syncCloudStates(Context c) {
		// Inserts one CloudState for each ContentType that lacks one, then refreshes sent stats
		// for every type. Static synchronization keeps two callers from inserting the same missing
		// state twice.
		CloudStateDao trackerDao = new CloudStateDao(c);

		// cache by type to avoid extra db calls.
		HashMap<ContentType, CloudState> trackers = new HashMap<ContentType, CloudState>();

		// verify that all states are inserted
		for (ContentType ct : ContentType.values()) {
			CloudState state = trackerDao.getState(ct);
			if (state == null) {
				state = new CloudState();
				state.type = ct;
				trackerDao.insert(state);
			}
			trackers.put(ct, state);
		}

		for (CloudState state : trackers.values()) {
			CloudSyncHelper.updateSentStats(c, state.type);
		}
	}

	/*
	 * Local Sync Tasks
	 */

	/**
	 * Synces all local images
	 */
	public static class SyncLocalImageTask implements SequenceTask {
		@Override
		public void run() throws Exception {
			Thread.currentThread().setPriority(Thread.MAX_PRIORITY);
			Context c = (Context) Ioc.getInstance().get(TransferContext.class);

			// If no TransferContext is registered, the task does nothing.
			if (c != null) {
				CloudRemoteSync.syncLocalContent(c, new ImageContent(c));
			}
		}
	}

	/**
	 * Synces all local videos
	 */
	public static class SyncLocalVideoTask implements SequenceTask {
		@Override
		public void run() throws Exception {
			Thread.currentThread().setPriority(Thread.MAX_PRIORITY);
			Context c = (Context) Ioc.getInstance().get(TransferContext.class);

			if (c != null) {
				CloudRemoteSync.syncLocalContent(c, new VideoContent(c));
			}
		}
	}

}
