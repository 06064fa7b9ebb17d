/*
 * A Gson converter that can also decode response bodies into Android Bitmaps, while request bodies
 * are serialised by Gson unchanged.
 */
package com.fenvilix.framework.webservices.retrofit.converters;

import android.graphics.Bitmap;
import android.graphics.BitmapFactory;

import com.google.gson.Gson;

import java.io.IOException;
import java.lang.reflect.Type;

import retrofit.converter.ConversionException;
import retrofit.converter.GsonConverter;
import retrofit.mime.TypedInput;
import retrofit.mime.TypedOutput;

public final class ImageConverter extends GsonConverter
{
	//--------------------------------- Constructors --------------------------------//

	public ImageConverter(Gson gson)
	{
		super(gson);
	}


	//-------------------------------- TypedInput to Object ------------------------//

	@Override
	public Object fromBody(TypedInput body, Type type) throws ConversionException
	{

		// Three cases: TypedInput gets the raw body back, Bitmap decodes the stream, giving null
		// if the bytes are not an image, and any other type is parsed as JSON.
		if(type != TypedInput.class)
		{
			if (type == Bitmap.class)
			{
				try
				{
					return BitmapFactory.decodeStream(body.in());
				}
				catch(IOException e)
				{
					throw new ConversionException(e);
				}
			}
			else
			{
				return super.fromBody(body, type);
			}
		}

		return body;
	}


	//----------------------------- Object to TypedOutput ---------------------------//

	@Override
	public TypedOutput toBody(Object object)
	{
		return super.toBody(object);
	}
}
