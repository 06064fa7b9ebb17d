/*
 * Handshake after the peer has connected, run in a fixed order. It receives the peer's device name
 * and password, sends the banner and waits for scan completion. It then sends the local scan
 * summary and takes the peer's reply summary as the session's own before raising Next. Any
 * failure, including a wrong password, closes the receiver and the session and is rethrown as
 * CtxEventException.
 */
package com.fenvilix.core.datatransfer.lib.transfer.p2p.tasks.backup;

import android.content.Context;

import com.fenvilix.common.ioc.Ioc;
import com.fenvilix.core.datatransfer.lib.content.ContentCollection;
import com.fenvilix.core.datatransfer.lib.content.contacts.StringUtils;
import com.fenvilix.core.datatransfer.lib.content.dto.DeviceAndPasswordDto;
import com.fenvilix.core.datatransfer.lib.content.dto.DevicePair;
import com.fenvilix.core.datatransfer.lib.content.dto.ScanSummary;
import com.fenvilix.core.datatransfer.lib.service.transfer.TransferContext;
import com.fenvilix.core.datatransfer.lib.service.transfer.tasks.SequenceTask;
import com.fenvilix.core.datatransfer.lib.service.transfer.tasks.wrappers.CtxEventException;
import com.fenvilix.core.datatransfer.lib.state.session.Session;
import com.fenvilix.core.datatransfer.lib.transfer.p2p.session2.ContentReceiver;
import com.fenvilix.core.datatransfer.lib.ui.events.Payload;

import java.io.IOException;

public class P2pBackupSelectionTask implements SequenceTask {

	protected Ioc ioc;
	protected Context context;	
	protected ContentReceiver serverSocket;
	protected ContentCollection collection;
	protected Session session;
	
	@Override public void run() throws Exception {
		try {
				
			initialise();
	
			waitForPasswordAndDeviceResponse();
			sendBanner();
			waitForScanCompleteResponse();
			sendScanSummary();
			
			waitForScanSummaryResponse();
			Payload.raiseEvent(context, Payload.Command.Next);
		
		}catch(Exception ex) {
			serverSocket.closeGracefully();
			session.close(context);
			throw new CtxEventException(ex);
		}
	}
	
	private void initialise() {
		ioc = Ioc.getInstance();
		context = ioc.get(TransferContext.class);	
		serverSocket = ioc.get(ContentReceiver.class);
		session = Ioc.getInstance().get(Session.class);		
		collection = ioc.get(ContentCollection.class);	
	}

	private void waitForScanCompleteResponse() throws IOException {
		serverSocket.receiveScanComplete();
	}
	
	private void waitForPasswordAndDeviceResponse() throws IOException {
		String message = serverSocket.receive();
		DeviceAndPasswordDto accept = new DeviceAndPasswordDto(message);
		// A blank device name is replaced with a fixed label before it is stored.
		if (StringUtils.isBlank(accept.getDevice())) accept.setDevice("iOS Device (Unspecified)");
		// The device name is saved in the pair before the password is checked, so even a rejected
		// peer's name stays in the session.
		DevicePair pair = session.getDevicePair();
		pair.setNewDevice(accept.getDevice());
		session.setDevicePair(pair);
		String rcvdPassword = accept.getPassword();
		// A mismatch throws IOException, which run catches to close the connection.
		if (!rcvdPassword.equals(session.getPassword()))   throw new IOException("Invalid Password received from new Device: " + session.getDevicePair().getNewDevice());
	}
	
	protected void sendBanner() throws IOException {
		serverSocket.sendDto(session.getBanner());
	}
	
	protected void sendScanSummary() throws IOException {
		// The local collection's summary is stored in the session before it is sent.
		session.setScanSummary(collection.getScanSummary());
		serverSocket.sendDto(session.getScanSummary());
	}
	
	private void waitForScanSummaryResponse() throws IOException {
		// The peer's reply replaces the session summary, and P2pBackupTask later picks the
		// contents to send from it.
		ScanSummary resp = serverSocket.receiveScanSummary();
		session.setScanSummary(resp);		
	}	
		
}
