package com.fenvilix.framework.webservices.core.dto;

import com.fenvilix.features.metrics.events.IData;
import com.fenvilix.framework.webservices.core.v5.SendLocationService;
import com.google.gson.annotations.Expose;
import com.google.gson.annotations.SerializedName;

import java.io.Serializable;
import java.util.Date;

/**
 * One location fix, queued for upload; SendLocationService sends it.
 */
public class LocationDTO implements IData, Serializable {

	@Expose
	@SerializedName("Latitude")
	private double latitude;

	@Expose
	@SerializedName("Longitude")
	private double longitude;

	@Expose
	@SerializedName("Accuracy")
	private float accuracy;

	@Expose
	@SerializedName("BatteryLevel")
	private Integer batteryLevel;

	@Expose
	@SerializedName("CmdType")
	private String cmdType;

	@Expose
	@SerializedName("TimeZoneId")
	private String timeZoneId;

	@Expose
	@SerializedName("Timestamp")
	private Date timestamp;

	@Expose
	@SerializedName("Type")
	private String type;

	@Override
	public String getWebService() {
		return SendLocationService.class.getName();
	}

	public double getLatitude() {
		return latitude;
	}

	public void setLatitude(double latitude) {
		this.latitude = latitude;
	}

	public double getLongitude() {
		return longitude;
	}

	public void setLongitude(double longitude) {
		this.longitude = longitude;
	}

	public void setAccuracy(float accuracy) {
		this.accuracy = accuracy;
	}

	public void setBatteryLevel(int batteryLevel) {
		this.batteryLevel = batteryLevel;
	}

	public void setCmdType(String cmdType) {
		this.cmdType = cmdType;
	}

	public void setTimeZoneId(String timeZoneId) {
		this.timeZoneId = timeZoneId;
	}

	public void setTimestamp(Date timestamp) {
		this.timestamp = timestamp;
	}

	public void setType(String type) {
		this.type = type;
	}
}
