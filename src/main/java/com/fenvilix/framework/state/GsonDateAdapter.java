package com.fenvilix.framework.state;

import com.google.gson.JsonDeserializationContext;
import com.google.gson.JsonDeserializer;
import com.google.gson.JsonElement;
import com.google.gson.JsonParseException;
import com.google.gson.JsonPrimitive;
import com.google.gson.JsonSerializationContext;
import com.google.gson.JsonSerializer;

import java.lang.reflect.Type;
import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.Locale;
import java.util.TimeZone;

/**
 * Writes dates as ISO-8601 UTC text ("2016-05-01T10:00:00.000Z"). Reads that form, the form
 * without milliseconds, and a number of epoch milliseconds.
 */
public class GsonDateAdapter implements JsonSerializer<Date>, JsonDeserializer<Date>
{
	private static final String[] FORMATS = {"yyyy-MM-dd'T'HH:mm:ss.SSS'Z'", "yyyy-MM-dd'T'HH:mm:ss'Z'", "yyyy-MM-dd'T'HH:mm:ss"};

	private static SimpleDateFormat format(String pattern)
	{
		SimpleDateFormat format = new SimpleDateFormat(pattern, Locale.US);
		format.setTimeZone(TimeZone.getTimeZone("UTC"));
		return format;
	}

	@Override
	public JsonElement serialize(Date src, Type typeOfSrc, JsonSerializationContext context)
	{
		return new JsonPrimitive(format(FORMATS[0]).format(src));
	}

	@Override
	public Date deserialize(JsonElement json, Type typeOfT, JsonDeserializationContext context) throws JsonParseException
	{
		JsonPrimitive value = json.getAsJsonPrimitive();
		if (value.isNumber())
			return new Date(value.getAsLong());

		for (String pattern : FORMATS)
		{
			try
			{
				return format(pattern).parse(value.getAsString());
			}
			catch (ParseException e)
			{
				// try the next form
			}
		}
		throw new JsonParseException("Unparseable date: " + value.getAsString());
	}
}
