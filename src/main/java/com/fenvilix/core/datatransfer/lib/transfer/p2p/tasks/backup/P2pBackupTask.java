/*
 * Sends the selected content to the peer and survives dropped connections. Each loop pass sends
 * everything and waits for the peer's completion message. A ConnectionException instead triggers
 * reconnect, which waits for the peer and a fresh scan summary, and then the loop runs again. Any
 * other failure, or a failure inside reconnect, ends the task with Error (unless Cancelled) and a
 * CtxEventException. Every exit closes the receiver and the session in finally.
 */
package com.fenvilix.core.datatransfer.lib.transfer.p2p.tasks.backup;

import android.content.Context;
import android.util.Log;

import com.fenvilix.common.ioc.Ioc;
import com.fenvilix.core.datatransfer.lib.content.ContentCollection;
import com.fenvilix.core.datatransfer.lib.content.dto.ScanSummary;
import com.fenvilix.core.datatransfer.lib.exceptions.ConnectionException;
import com.fenvilix.core.datatransfer.lib.exceptions.ReconnectionException;
import com.fenvilix.core.datatransfer.lib.progress.ProgressCollection;
import com.fenvilix.core.datatransfer.lib.service.transfer.TransferContext;
import com.fenvilix.core.datatransfer.lib.service.transfer.tasks.ISequenceWakeLockTask;
import com.fenvilix.core.datatransfer.lib.service.transfer.tasks.wrappers.CtxEventException;
import com.fenvilix.core.datatransfer.lib.state.session.Session;
import com.fenvilix.core.datatransfer.lib.transfer.p2p.session2.ContentReceiver;
import com.fenvilix.core.datatransfer.lib.ui.events.Payload;
import com.fenvilix.core.datatransfer.lib.utils.TransferUtils;
import com.fenvilix.framework.hub.analytics.AnalyticsTracker;

import java.io.IOException;
import java.io.InterruptedIOException;

public class P2pBackupTask implements ISequenceWakeLockTask {
	

	protected ContentReceiver serverSocket;
	protected ContentCollection collection;
	protected Session session;
	protected Context context;
	protected Ioc ioc;
	ProgressCollection progress;
    
    static final String TAG = "P2pBackupTask";
	
	@Override public void run() throws Exception {
		try {
			initialise();	
			// Progress is built from the scan summary agreed in the selection step.
			progress = ProgressCollection.create(session.getScanSummary());
			while (!Thread.currentThread().isInterrupted()) {
				session.setState(Session.State.Transferring);
				Payload.raiseEvent(context, Payload.Command.Refresh);				
				try {
					sendData();
					waitForComplete();

					session.setState(Session.State.Complete);
					transferComplete();
					Payload.raiseEvent(context, Payload.Command.Next);
					// Returning still runs finally, so the receiver and session are closed on
					// success too.
					return ;								// success
				}catch(ConnectionException ex) {
					Log.e(TAG, ex.toString());
					reconnect();							// wait for the client to reconnect and receive a new scan summary
				}
			}
		}catch (Exception ex) {
			// A Cancelled state is kept; any other failure is recorded as Error.
			if (session.getState() != Session.State.Cancelled) 
				session.setState(Session.State.Error);
			progress.setLastError(ex);
			// transferComplete also runs on failure, so partial progress is saved to the session.
			transferComplete();
			throw new CtxEventException(ex);
		}finally {
			serverSocket.closeGracefully();
			session.close(context);
		}
	}
		
	private void transferComplete() {
		// The flag is false here and true in reconnect, where progress is merged before the link
		// is rebuilt.
		progress.consolidate(serverSocket.getProgress(), false);
		session.setProgressCollection(progress);		
		TransferUtils transferUtils = new TransferUtils();		
		transferUtils.transferComplete(context);
	}
		
	protected void initialise() {
		ioc = Ioc.getInstance();
		context = ioc.get(TransferContext.class);
		serverSocket = ioc.get(ContentReceiver.class);
		collection = ioc.get(ContentCollection.class);
		session = Ioc.getInstance().get(Session.class);
	}
	
	protected void sendData() throws IOException {
		serverSocket.transferAll(collection.getContents(session.getScanSummary()));
	}
	
	protected void waitForComplete()  throws IOException {
		serverSocket.receiveTransferComplete();
	}
	
	private void reconnect() throws IOException {
		// A fatal session stops retrying. The exception comes from inside the catch block, so it
		// reaches the outer handler.
		if (session.fatal())  throw new InterruptedIOException();
		Log.d(TAG, "Reconnect");
		AnalyticsTracker.sendAnalyticsEvent(context, AnalyticsTracker.EventAction.TRANSFER_ATTEMPT_RECONNECT, "Old device attempting reconnect");		
		progress.consolidate(serverSocket.getProgress(), true);
		session.setState(Session.State.Reconnecting);
		Payload.raiseEvent(context, Payload.Command.Refresh);			
		// The raised timeout is not restored afterwards.
		serverSocket.setTimeout(300000);					// wait 5 minutes
		try {
			serverSocket.acceptConnection();
		}catch (ConnectionException ex) {
			// A failed accept becomes ReconnectionException and ends the task through the outer
			// catch.
			throw new ReconnectionException(ex.getMessage());
		}
		
		// The new summary replaces the old one, so the next sendData selects contents from it.
		ScanSummary summary = serverSocket.receiveScanSummary();
		session.setScanSummary(summary);
	}
}
