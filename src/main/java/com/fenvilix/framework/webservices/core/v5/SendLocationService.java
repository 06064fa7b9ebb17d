/*
 * Uploads a queued location record. exec takes the LocationDTO out of the UploadItem through the
 * base class, builds a service with the device keys and sends a PUT to the device location
 * endpoint for the tag code held in settings. The request goes through the Callback overload,
 * which receives the context and the item. wifiOnly answers false.
 */
package com.fenvilix.framework.webservices.core.v5;

import android.content.Context;

import com.fenvilix.features.metrics.database.model.UploadItem;
import com.fenvilix.features.metrics.ws.UploadWSBase;
import com.fenvilix.framework.hub.Hub;
import com.fenvilix.framework.webservices.core.dto.LocationDTO;
import com.fenvilix.framework.webservices.retrofit.ServiceGenerator;
import com.fenvilix.framework.webservices.retrofit.hmac.keys.DeviceKeys;

import retrofit.client.Response;
import retrofit.http.Body;
import retrofit.http.PUT;
import retrofit.http.Path;

public class SendLocationService extends UploadWSBase<LocationDTO> {

	@Override
	public void exec(Context context, UploadItem uploadItem) {
		LocationDTO data = getData(uploadItem);
		DeviceKeys keysAdapter = new DeviceKeys(context);
		SendLocationWS service = ServiceGenerator.createService(context, keysAdapter, SendLocationWS.class);
		// The tag code is read from settings on every call, and the Callback overload is
		// asynchronous, so exec returns without waiting for the response.
		service.sendLocation(Hub.getSettings(context).getTagCode(), data, new Callback<Response>(context, uploadItem));
	}

	@Override
	public boolean wifiOnly() {
		return false;
	}

	public interface SendLocationWS {

		/**
		 * Blocking variant of the same PUT, returning the raw Response.
		 */
		@PUT("/api/v5/device/{tagCode}/location")
		Response sendLocation(@Path("tagCode") String tagCode, @Body LocationDTO locationDTO);

		@PUT("/api/v5/device/{tagCode}/location")
		void sendLocation(@Path("tagCode") String tagCode, @Body LocationDTO locationDTO, Callback<Response> response);
	}
}
