/*
 * Collects optional device settings through setters and serializes them in getXml into a Config
 * document with a Settings block and, only when transactional or marketing is set, a Communication
 * block. Every field starts null and a null field is left out of the XML, so only the settings a
 * caller set are sent. Boolean settings write false as the text off.
 */
package com.fenvilix.common.InhanceHttpV2.dto;

import android.text.TextUtils;

public class DeviceConfig {
	String pin;
	Boolean roamingLock;
	Boolean simLock;
	Boolean offlineLock;
	Boolean autoLock;
	/**
	 * Written as the Interval attribute of Autolock; setAutoLock is the only setter of this field
	 * and autoLock, so it is assigned whenever the Autolock element is written.
	 */
	Integer interval;
	String internationalLock;
	Boolean location;
	Boolean transactional;
	Boolean marketing;

	/**
	 * Used by getXml to split internationalLock into one Prefix element per piece.
	 */
	private static final String separator = "";

	public DeviceConfig(){
		super();
	}

	public void setPin(String pin){
		this.pin=pin;
	}

	public void setRoamingLock(boolean lockRoaming){
		this.roamingLock = lockRoaming;
	}

	public void setSimLock(Boolean simLock){
		this.simLock=simLock;
	}

	public void setOfflineLock(boolean lockOffline){
		this.offlineLock = lockOffline;
	}

	public void setAutoLock (boolean setAutoLock, int interval){
		this.autoLock=setAutoLock;
		this.interval=interval;
	}

	public void setInternationalLock (String setInternationalLock){
		this.internationalLock=setInternationalLock;
	}

	public void setLocation(Boolean setLocation){
		this.location=setLocation;
	}

	public void setTransactional(boolean notify){
		this.transactional=notify;
	}

	public void setMarketing(boolean notify){
		this.marketing=notify;
	}

	/**
	 * Pin and Prefix text are HTML-encoded; every other value is a fixed literal or a number, so
	 * it is appended as is.
	 */
	public String getXml(){
		StringBuilder xml = new StringBuilder();
		xml.append("<Config>").append("<Settings>");
		if(!TextUtils.isEmpty(pin)) xml.append("<Pin>"+TextUtils.htmlEncode(pin)+"</Pin>");
		if (roamingLock!=null) xml.append("<RoamingLock>"+(roamingLock.booleanValue()?"":"off")+"</RoamingLock>");
		if (simLock!=null) xml.append("<SimLock>"+(simLock.booleanValue()?"":"off")+"</SimLock>");
		if (offlineLock!=null) xml.append("<OfflineLock>"+(offlineLock.booleanValue()?"":"off")+"</OfflineLock>");
		if (autoLock!=null) {
			xml.append("<Autolock Interval = \""+ interval +"\">").append(autoLock.booleanValue()?"":"off").append("</Autolock>");
		}
		if(internationalLock!=null){
			xml.append("<CountryPrefix>");
			for (String prefix : internationalLock.split(separator)) {
				xml.append("<Prefix>"+TextUtils.htmlEncode(prefix)+"</Prefix>");
			}
			xml.append("</CountryPrefix>");
		}
		if(location!=null){
			xml.append("<Location>"+(location.booleanValue()?"":"off")+"</Location>");
		}
		
		xml.append("</Settings>");
		
		// The Communication wrapper is emitted only if at least one of its two settings was set,
		// so an empty Communication block is never written.
		if(transactional!=null || marketing!= null){
			xml.append("<Communication>").append("<Settings>");
			if (transactional!=null) xml.append("<Transactional>"+(transactional.booleanValue()?"":"off")+"</Transactional>");
			if (marketing != null) xml.append("<Marketing>"+(marketing.booleanValue()?"":"off")+"</Marketing>");
			xml.append("</Settings>").append("</Communication>");
		}
		
		xml.append("</Config>");
		return xml.toString();
	}
	
}
