package com.fenvilix.framework.webservices.retrofit;

import java.io.IOException;
import java.io.InputStream;

import retrofit.RetrofitError;

public class RetroFitUtils
{

	/**
	 * Convenience method to read Retrofit error response object as a string.
	 * Returns null when there is no body or it could not be read completely.
	 */
	public static String getErrorBodyAsString(RetrofitError e)
	{
		String responseString = null;

		if(e.getResponse() != null && e.getResponse().getBody() != null && e.getResponse().getBody().length() > 0)
		{
			byte[] body = new byte[(int) e.getResponse().getBody().length()];
			InputStream in = null;

			try
			{
				in = e.getResponse().getBody().in();
				int b = in.read(body);
				if(b == body.length)
				{
					responseString = new String(body);
				}
			}
			catch(IOException ex)
			{
				//Do nothing
			}
			finally
			{
				if(in != null)
				{
					try
					{
						in.close();
					}
					catch(IOException closeEx)
					{
						//Do nothing
					}
				}
			}
		}

		return responseString;
	}
}
