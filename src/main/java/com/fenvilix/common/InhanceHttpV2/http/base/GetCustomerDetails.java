package com.fenvilix.common.InhanceHttpV2.http.base;

import com.fenvilix.common.Http.ResponseParser;
import com.fenvilix.common.InhanceHttpV2.dto.ConnectionDetails;
import com.fenvilix.common.InhanceHttpV2.http.connectors.V2WebServiceConnector;

import java.io.IOException;
import java.net.HttpURLConnection;

/**
 * Fetches the customer details (unsigned) and keeps their API key and secret for the signed requests
 */
public class GetCustomerDetails extends HmacBase {

	public GetCustomerDetails(ConnectionDetails connectionDetails) {
		super(connectionDetails);
		serviceName = "customer";
		requestMethod = "GET";
	}

	public void getKeys() throws IOException {
		// The connector's URL layout is not in the source; without it there is no URL to ask
		url = new V2WebServiceConnector(connectionDetails.baseUrl, connectionDetails.baseEndpoint, serviceName).getUrl(getIdentifier());
		if (url == null)
			throw new IOException("No customer details URL");

		HttpURLConnection connection = (HttpURLConnection) url.openConnection();
		connection.setRequestMethod(requestMethod);
		connection.setConnectTimeout(30000);
		responseReader = new ResponseReader(connection);
		response = responseReader.read();
		if (!responseReader.isSuccess())
			throw new IOException(response);
		handleResponse(response);
	}

	@Override
	public void handleResponse(String body) throws IOException {
		String apiKey = ResponseParser.getApiKey(body);
		String apiSecret = ResponseParser.getApiKeySecret(body);
		if (apiKey.isEmpty() || apiSecret.isEmpty())
			throw new IOException("No keys in customer details");
		key = apiKey;
		secret = apiSecret;
		haveKeys = true;
	}
}
