/*
 * Signs every outgoing OkHttp request and adds the configured custom headers. intercept stamps the
 * current time and builds a plaintext of verb, timestamp and path. It hashes that with HMAC-MD5
 * under the config's secret and Base64-encodes key:hash into the Authorization header, sending the
 * timestamp as X-date. Keys and headers are read from the shared ServiceConfig on each request.
 */
package com.fenvilix.framework.webservices.retrofit.hmac;

import android.text.TextUtils;

import com.fenvilix.common.InhanceHttpV2.http.connectors.Base64;
import com.fenvilix.common.InhanceHttpV2.http.connectors.Hmac;
import com.fenvilix.framework.webservices.retrofit.ServiceConfig;
import com.fenvilix.framework.webservices.retrofit.hmac.keys.IHmac;
import com.squareup.okhttp.Interceptor;
import com.squareup.okhttp.Request;
import com.squareup.okhttp.Response;

import java.io.IOException;
import java.util.Calendar;
import java.util.HashMap;

public class HmacInterceptor implements Interceptor
{
    private final ServiceConfig config;

    public HmacInterceptor(ServiceConfig config)
    {
        this.config = config;
    }

    @Override
    public Response intercept(Chain chain) throws IOException
    {
        Request request = chain.request();

        // Add new headers
        String date = Long.valueOf( Calendar.getInstance().getTimeInMillis() ).toString();
        String signature = buildSignature(request, config.getHmac(), date);

        Request.Builder requestBuilder = request.newBuilder()
                .url(request.urlString())
                .addHeader("Authorization", signature)
                .addHeader("X-date", date);

        // Add custom headers
        HashMap<String, String> customHeaders = config.getHeaders();
        // Null or empty values are skipped; addHeader appends, so a custom header with the same
        // name as Authorization or X-date is sent alongside it rather than replacing it.
        for(String key : customHeaders.keySet()) {
            if(!TextUtils.isEmpty(customHeaders.get(key))) {
                requestBuilder.addHeader(key, customHeaders.get(key));
            }
        }

        return chain.proceed(requestBuilder.build());
    }

    private String buildSignature(Request request, IHmac hmac, String timestamp) throws IOException
    {
        // Generate auth signature
        String authSig = getPlaintextSignature(request.method(), timestamp, request);
        try
        {
            authSig = getEncodedSignature(authSig, hmac.getKey(), hmac.getSecret());
        }
        catch (IllegalStateException ex)
        {
            // Signing failures surface as IOException, the type the chain declares, so the call
            // fails through OkHttp's normal error path.
            throw new IOException(ex.getMessage(), ex);
        }
        return authSig;
    }


    public String getPlaintextSignature(String httpVerb, String timestamp, Request request) throws IOException
    {
        String path = request.uri().getPath();

        // Example: GET at timestamp 12345 for path /api/items gives GET, 12345 and /api/items,
        // each followed by a newline; query strings are not part of the path.
        String sig = String.format("%1$s\n%2$s\n%3$s\n", httpVerb, timestamp, path);
        sig = stripSlash(sig);
        return sig;
    }


    protected String stripSlash(String url)
    {
        // Null or empty input gives an empty string; otherwise one leading and one trailing slash
        // are removed, e.g. /api/x/ becomes api/x.
        String returnValue = "";
        if (TextUtils.isEmpty(url)) return returnValue;

        returnValue = url;
        if (returnValue.substring(0, 1).equals("/"))
        {
            returnValue = returnValue.substring(1, returnValue.length());
        }

        if (returnValue.substring(returnValue.length() - 1).equals("/"))
        {
            returnValue = returnValue.substring(0, returnValue.length() - 1);
        }

        return returnValue;
    }


    public String getEncodedSignature(String sig, String key, String secret)
    {
        Hmac hmac = new Hmac();
        Base64 base64 = new Base64();
        String encodedSig = null;

        try
        {
            // The secret keys the MD5 HMAC, while the key itself travels in clear inside the
            // Base64 payload as key:hash.
            encodedSig = hmac.getHmacMD5(secret, sig);
            encodedSig = base64.encode(key + ":" + encodedSig);
        }
        catch (Exception ex)
        {
            // Report the underlying cause when the signature cannot be computed
            throw new IllegalStateException("Unable to compute request signature", ex);
        }

        return encodedSig;
    }
}
