/*
 * Decodes a captured camera image, optionally turns, flips and crops it, saves it to the app's
 * storage folder and hands the file to the web service for upload. Settings go in through chained
 * setters before captureAndUpload, which reads rotation, mirror and crop. byteArrayToFile instead
 * reads width and height to wrap a raw NV21 frame. The upload call is posted to the main thread,
 * so captureAndUpload returns before the upload starts.
 */
package com.fenvilix.healthchecker.session.mirrortest;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.ImageFormat;
import android.graphics.Matrix;
import android.graphics.Rect;
import android.graphics.YuvImage;
import android.os.Build;
import android.os.Environment;
import android.os.Handler;
import android.os.Looper;
import android.util.Log;

import com.fenvilix.healthchecker.upload.retrofit.ScreenTestsWS;
import com.fenvilix.healthchecker.utils.FileUtils;

import georegression.struct.point.Point2D_F32;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.IOException;
import java.util.ArrayList;
import java.util.Arrays;

public class ScreenTestImageUploadHelper
{

	private static final String LOG_TAG = "ScreenTestUpload";
    private Context context;
	/**
	 * Base name for each stored capture; getOutputMediaFile appends ".jpg".
	 */
	private final String name = "screen_test";
	private ScreenTestsWS webService;
	private int width;
	private int height;
	/**
	 * Only 270 is handled specially, turning the capture 180 degrees; any other value applies no
	 * rotation.
	 */
	private int rotation;
	private int scaleFactor;

	private Point2D_F32[] devicePixels =  new Point2D_F32[4];
	private Point2D_F32 targetCenter;
	private boolean crop;
	private boolean mask;
	private boolean mirror;
	private boolean performCanny;

	public ScreenTestImageUploadHelper(Context context)
	{
        this.context = context;
		this.webService = new ScreenTestsWS(context);
	}


	public ScreenTestImageUploadHelper width(int value)
	{
		this.width = value;

		return this;
	}


	public ScreenTestImageUploadHelper height(int value)
	{
		this.height = value;

		return this;
	}


	public ScreenTestImageUploadHelper rotation(int value)
	{
		this.rotation = value;

		return this;
	}


	public ScreenTestImageUploadHelper scaleFactor(int value)
	{
		this.scaleFactor = value;

		return this;
	}


	public ScreenTestImageUploadHelper images(Point2D_F32[] value, Point2D_F32 targetCenter)
	{
		// Copies the array, but the point objects stay shared with the caller.
		this.devicePixels = Arrays.copyOf(value, value.length);
		this.targetCenter = targetCenter;

		return this;
	}


	public ScreenTestImageUploadHelper crop(boolean value)
	{
		this.crop = value;

		return this;
	}


	public ScreenTestImageUploadHelper mask(boolean value)
	{
		this.mask = value;

		return this;
	}


	public ScreenTestImageUploadHelper mirror(boolean value)
	{
		this.mirror = value;

		return this;
	}


	public ScreenTestImageUploadHelper performCanny(boolean value)
	{
		this.performCanny = value;

		return this;
	}


	/**
	 * Writes the same bitmap as PNG, JPEG 100 and JPEG 90, plus WebP 100 and 90 from API 14, to
	 * the public Documents folder. All writes share one try block, so a failure is logged and the
	 * remaining writes are skipped.
	 */
	private void saveImageToMultiFormatsOnPhone(Bitmap bitmap)
	{
		File imagePNg = getTestImageDir("testPNG", "PNG");
		File imageJPEG100 = getTestImageDir("testJPEG_100", "JPG");
		File imageJPEG90 = getTestImageDir("testJPEG_90", "JPG");

		File imageWebP100 = getTestImageDir("testWebP_100", "WebP");
		File imageWebP90 = getTestImageDir("testWebP_90", "WebP");

		try {
			FileOutputStream o = new FileOutputStream(imagePNg);
			bitmap.compress(Bitmap.CompressFormat.PNG, 100, o);
			o.close();

			o = new FileOutputStream(imageJPEG100);
			bitmap.compress(Bitmap.CompressFormat.JPEG, 100, o);
			o.close();

			o = new FileOutputStream(imageJPEG90);
			bitmap.compress(Bitmap.CompressFormat.JPEG, 90, o);
			o.close();

			if (Build.VERSION.SDK_INT >= 14 ) {
				o = new FileOutputStream(imageWebP100);
				bitmap.compress(Bitmap.CompressFormat.WEBP, 100, o);
				o.close();

				o = new FileOutputStream(imageWebP90);
				bitmap.compress(Bitmap.CompressFormat.WEBP, 90, o);
				o.close();
			}
		} catch ( Throwable e ) {
			Log.e(LOG_TAG, "Writing to file error - " + e.toString());
		}
	}


	/**
	 * Compresses at quality 100, as WebP from API 14 and as JPEG below that. The File is returned
	 * whether or not the write succeeded; errors are only logged.
	 */
	public File storeImage(Bitmap bitmap, String filename)
	{
		File pictureFile = getOutputMediaFile(filename);

		if ( pictureFile != null ) {
			Bitmap.CompressFormat format = (Build.VERSION.SDK_INT >= 14) ?
					Bitmap.CompressFormat.WEBP : Bitmap.CompressFormat.JPEG;

			try {
				FileOutputStream fos = new FileOutputStream(pictureFile);
				bitmap.compress(format, 100, fos);
				fos.close();
			} catch ( FileNotFoundException e ) {
				Log.e(LOG_TAG, "File not found: " + e.toString());
			} catch ( IOException e ) {
				Log.e(LOG_TAG, "Error accessing file: " + e.toString());
			}
		} else {
			Log.d(LOG_TAG, "Error creating media file, check storage permissions");
		}
        return pictureFile;
	}


	/**
	 * Builds a path only; nothing is created or checked here.
	 */
	private File getTestImageDir(String title, String ext)
    {
        StringBuilder filename = new StringBuilder();
		filename.append(title).append(".").append(ext);

        File path = new File(Environment.getExternalStoragePublicDirectory(Environment.DIRECTORY_DOCUMENTS) + File.separator + filename);
        return path;
    }

	private File getOutputMediaFile(String namePrefix)
	{
		File mediaStorageDir = FileUtils.getStorageDirectory(context);

        StringBuilder filename = new StringBuilder();
		filename.append(namePrefix).append(".jpg");
		return new File(mediaStorageDir.getPath() + File.separator + filename);
	}


	/**
	 * data must be an encoded image such as JPEG, because BitmapFactory decodes it directly.
	 */
	public void captureAndUpload(byte[] data)
	{
		ArrayList<File> files = new ArrayList<>();
		Bitmap bitmap;
		Bitmap rotatedBitmap;
		Matrix matrix;

		BitmapFactory.Options options = new BitmapFactory.Options();

		bitmap = BitmapFactory.decodeByteArray(data, 0, data.length, options);

		matrix = new Matrix();

		if ( rotation == 270 ) {
			matrix.setRotate(180);
		}
		// preScale(1, -1) flips vertically and is applied before the rotation, so with both set
		// the image is flipped and then turned.
		if (mirror) {
			matrix.preScale(1.0f, -1.0f);
		}

		//image cropping area
		double xCropFraction, yCropFraction;
		// When cropping, 0.35 of the width is dropped on one side and 0.15 of the height from both
		// the top and the bottom.
		if (crop) {
			xCropFraction = 0.35f;
			yCropFraction = 0.15f;
		} else {
			xCropFraction = 0;
			yCropFraction = 0;
		}

		// With crop on, a 1000x800 image keeps a 650x560 area starting at y = 120, at x = 350
		// normally or at x = 0 when rotation is 270. Without crop the whole image is used.
		if ( rotation == 270 ) {
			// when rotated, the horizontal crop is taken from the left edge
			rotatedBitmap = Bitmap.createBitmap(bitmap, 0, (int)(bitmap.getHeight() * yCropFraction), (int)((1-xCropFraction)*bitmap.getWidth()), (int)((1-yCropFraction*2)*bitmap.getHeight()), matrix, false);
		} else {
			rotatedBitmap = Bitmap.createBitmap(bitmap, (int)(bitmap.getWidth() * xCropFraction), (int)(bitmap.getHeight() * yCropFraction), (int)((1-xCropFraction)*bitmap.getWidth()), (int)((1-yCropFraction*2)*bitmap.getHeight()), matrix, false);
		}

		if ( rotatedBitmap != null ) {
			files.add(storeImage(rotatedBitmap, name));

			// The stored file already holds the pixels, so the bitmap can be recycled before the
			// upload is queued.
			rotatedBitmap.recycle();

			// upload the stored images
			uploadImages(files);
		}
	}


	/**
	 * Wraps a raw NV21 frame of the configured width and height, so those setters must be called
	 * first. It encodes the frame to JPEG at quality 100 in memory, decodes it back, turns it 270
	 * degrees with filtering and stores it, then recycles both bitmaps.
	 */
	private File byteArrayToFile(byte[] data, String filename)
	{
		Log.d("BYTEARRAYTOFILE", "1");

		ByteArrayOutputStream baos = new ByteArrayOutputStream();
		YuvImage yuvimage = new YuvImage(data, ImageFormat.NV21, width, height, null);
		Rect rect = new Rect(0,0, width, height);

		yuvimage.compressToJpeg(rect,100, baos);

		byte[] jdata =  baos.toByteArray();
		Bitmap b = BitmapFactory.decodeByteArray(jdata, 0, jdata.length);

		Log.d("BYTEARRAYTOFILE", "2");
		Matrix matrix = new Matrix();
		matrix.postRotate(270);
		Bitmap rotatedImage = Bitmap.createBitmap(b, 0, 0, b.getWidth(), b.getHeight(), matrix, true);

		Log.d("BYTEARRAYTOFILE", "3");
		File f = storeImage(rotatedImage, filename);

		Log.d("BYTEARRAYTOFILE", "4");
		rotatedImage.recycle();
		b.recycle();

		return f;
	}


	// post the upload to the main thread
	private void uploadImages(final ArrayList<File> files)
	{
		Handler h;

		// A Handler on the main looper makes the web service call run on the UI thread, whatever
		// thread captureAndUpload ran on. The list is shared with the runnable and must not change
		// after this.
		h = new Handler(Looper.getMainLooper());

		h.post(new Runnable() {
			@Override
			public void run()
			{
				webService.uploadSelfiesInSingleBatch(files);
			}
		});
	}

}
