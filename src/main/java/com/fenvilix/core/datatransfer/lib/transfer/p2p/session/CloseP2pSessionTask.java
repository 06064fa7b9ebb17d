package com.fenvilix.core.datatransfer.lib.transfer.p2p.session;

import com.fenvilix.core.datatransfer.lib.state.session.CloseSessionTask;
import com.fenvilix.core.datatransfer.lib.transfer.p2p.session2.ContentSender;
import com.fenvilix.core.datatransfer.lib.transfer.p2p.session2.ContentReceiver;

public class CloseP2pSessionTask extends CloseSessionTask {
		
	ContentSender clientSocket = null;
	ContentReceiver serverSocket = null;
	
	@Override public void run() {

		if (ioc.exists(ContentSender.class)) {
			clientSocket = ioc.get(ContentSender.class);
		}
		
		if (ioc.exists(ContentReceiver.class)) {
			serverSocket = ioc.get(ContentReceiver.class);
		}
		
		ioc.remove(ContentSender.class);				// clear the old registration
		ioc.add(ContentSender.class);				// register a new one for the next session
		
		ioc.remove(ContentReceiver.class);				// clear the old registration
		ioc.add(ContentReceiver.class);				// register a new one for the next session
		
		 new Thread(new Runnable() {
		        @Override
		        public void run() {
		        	if (serverSocket != null)
		        		serverSocket.close();
		        	if (clientSocket != null)
		        		clientSocket.close();
		        }
		}).start();

	}	

  
}
