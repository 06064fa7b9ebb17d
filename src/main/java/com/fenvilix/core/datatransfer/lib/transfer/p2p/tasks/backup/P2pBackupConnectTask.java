/*
 * First backup step on the sending device. It picks a random port from the shared ContentReceiver
 * and connects on it. It then copies the receiver's address and password into the session and
 * raises Refresh. It blocks in acceptConnection until the peer arrives, stores a new Banner and
 * raises Next. Any exception closes the receiver and the session and is rethrown as
 * CtxEventException.
 */
package com.fenvilix.core.datatransfer.lib.transfer.p2p.tasks.backup;

import android.content.Context;

import com.fenvilix.common.ioc.Ioc;
import com.fenvilix.core.datatransfer.lib.content.ContentCollection;
import com.fenvilix.core.datatransfer.lib.content.dto.Banner;
import com.fenvilix.core.datatransfer.lib.service.transfer.TransferContext;
import com.fenvilix.core.datatransfer.lib.service.transfer.tasks.SequenceTask;
import com.fenvilix.core.datatransfer.lib.service.transfer.tasks.wrappers.CtxEventException;
import com.fenvilix.core.datatransfer.lib.state.session.Session;
import com.fenvilix.core.datatransfer.lib.transfer.p2p.session2.ContentReceiver;
import com.fenvilix.core.datatransfer.lib.ui.events.Payload;

import java.io.IOException;

public class P2pBackupConnectTask implements SequenceTask {

	protected Ioc ioc;
	protected Context context;	
	protected ContentReceiver serverSocket;
	protected ContentCollection collection;
	protected Session session;
		
	@Override public void run() throws Exception {
		try {		
			initialise();
			
			session.setState(Session.State.Start);
			connect();			
			// Refresh fires only after connect has stored port, address and password in the
			// session.
			Payload.raiseEvent(context, Payload.Command.Refresh);
	
			waitForConnection();
			
			Banner data = new Banner().create();
			session.setBanner(data);	
			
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

	private void connect() throws IOException {
		// The port is stored first, and the session's copy is the one passed on. connectToPort
		// needs the receiver's IP address to be set already, otherwise it throws
		// ConnectionException.
		int port = serverSocket.randomPort();
		session.setPort(port);
		serverSocket.connectToPort(session.getPort());
		session.setIpAddress(serverSocket.getIpAddress());
		session.setPassword(serverSocket.getPassword());
	}
	
	private void waitForConnection() throws IOException {
		serverSocket.acceptConnection();
	}

}
