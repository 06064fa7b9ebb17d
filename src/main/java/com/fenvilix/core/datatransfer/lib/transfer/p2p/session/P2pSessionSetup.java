/*
 * Prepares the shared Session for a peer-to-peer transfer. initialiseSession resets it, records
 * the transfer type and mode, registers CloseP2pSessionTask as its close step and stores a
 * DevicePair naming the local device. applyConnectionString then fills in address, port and
 * password from a colon-separated string.
 */
package com.fenvilix.core.datatransfer.lib.transfer.p2p.session;

import android.content.Context;

import com.fenvilix.common.ioc.Ioc;
import com.fenvilix.core.datatransfer.lib.content.dto.DeviceAndPasswordDto;
import com.fenvilix.core.datatransfer.lib.content.dto.DevicePair;
import com.fenvilix.core.datatransfer.lib.service.transfer.TransferContext;
import com.fenvilix.core.datatransfer.lib.state.CtxSettingsAdapter;
import com.fenvilix.core.datatransfer.lib.state.session.Session;
import com.fenvilix.core.datatransfer.lib.state.session.enums.TransferMode;
import com.fenvilix.core.datatransfer.lib.state.session.enums.TransferType;
import com.fenvilix.framework.hub.analytics.AnalyticsTracker;

public class P2pSessionSetup {
	private Ioc ioc = Ioc.getInstance();
	/**
	 * Both fields are read from Ioc when the object is built, so TransferContext and Session must
	 * already be registered before the constructor runs.
	 */
	private Context context = ioc.get(TransferContext.class);
	  
	private Session session = Ioc.getInstance().get(Session.class);

	public P2pSessionSetup() {
		
	}
	
	public void initialiseSession(TransferType transferType, TransferMode mode) {
		session.initialise();
		session.setTransferType(transferType);	
		session.setTransferMode(mode);	
		session.setCloseSession(CloseP2pSessionTask.class);
		DevicePair devicePair = new DevicePair();
		// In Backup mode the local device is the old device; every other mode records it as the
		// new device.
		if (mode == TransferMode.Backup) {
			devicePair.setOldDevice(DeviceAndPasswordDto.getLocalDeviceString());	
		}else {
			devicePair.setNewDevice(DeviceAndPasswordDto.getLocalDeviceString());
		}
		session.setDevicePair(devicePair);			
	}	
	
	public boolean applyConnectionString(String str) {
		String[] cs = str.split(":");
		
		if (cs.length > 2) {						// ip:port:password
			try {
				session.setIpAddress(cs[0]);
				// The address is already set when the port fails to parse, so a rejected string
				// can still leave the session's address changed.
				session.setPort(new Integer(cs[1]));
				session.setPassword(cs[2]);
				return true;
			}catch(NumberFormatException ex) {			// report the malformed port and reject the string
	            CtxSettingsAdapter ctxSettingsAdapter = new CtxSettingsAdapter(context);
	            AnalyticsTracker.sendException(context, P2pSessionSetup.class.getSimpleName(), ctxSettingsAdapter.getCtxIdentifier(), ex);			
				ex.printStackTrace();
			}
		}
		
		return false;
	}

}
