package com.fenvilix.healthchecker.camera.impl;

import android.content.Context;
import android.graphics.SurfaceTexture;
import android.hardware.Camera;

import com.fenvilix.healthchecker.camera.CameraController;
import com.fenvilix.healthchecker.camera.Frame;

import java.io.IOException;

/**
 * Camera back end on android.hardware.Camera: the rear camera previews into an off-screen
 * texture, each preview buffer goes to the frame callback (the view draws the frames itself), and
 * a picture is raised as ITakePictureEvent with its JPEG bytes.
 */
@SuppressWarnings("deprecation")
public class CameraControllerImpl extends CameraController
{
	private Camera camera;
	private Camera.Size previewSize;
	private SurfaceTexture texture;

	public CameraControllerImpl(Context context)
	{
		super(context);
	}

	@Override
	public void openCamera() throws NoCameraAvailableException
	{
		int id = -1;
		Camera.CameraInfo info = new Camera.CameraInfo();
		for (int i = 0; i < Camera.getNumberOfCameras() && id < 0; i++)
		{
			Camera.getCameraInfo(i, info);
			if (info.facing == Camera.CameraInfo.CAMERA_FACING_BACK)
			{
				id = i;
			}
		}
		if (id < 0)
		{
			throw new NoCameraAvailableException();
		}

		try
		{
			camera = Camera.open(id);
			previewSize = camera.getParameters().getPreviewSize();
			texture = new SurfaceTexture(0);
			camera.setPreviewTexture(texture);
			camera.setPreviewCallback(new Camera.PreviewCallback()
			{
				@Override
				public void onPreviewFrame(byte[] data, Camera camera)
				{
					if (frameCallback != null && data != null)
					{
						frameCallback.onFrame(new Frame(previewSize.width, previewSize.height, data));
					}
				}
			});
			camera.startPreview();
		}
		catch (IOException | RuntimeException e)
		{
			releaseCamera();
			throw new NoCameraAvailableException();
		}
	}

	@Override
	protected void releaseCamera()
	{
		if (camera != null)
		{
			camera.setPreviewCallback(null);
			camera.stopPreview();
			camera.release();
			camera = null;
		}
		if (texture != null)
		{
			texture.release();
			texture = null;
		}
	}

	@Override
	public int getPreviewWidth()
	{
		return previewSize == null ? 0 : previewSize.width;
	}

	@Override
	public int getPreviewHeight()
	{
		return previewSize == null ? 0 : previewSize.height;
	}

	@Override
	public void takePicture()
	{
		if (camera != null)
		{
			camera.takePicture(null, null, new Camera.PictureCallback()
			{
				@Override
				public void onPictureTaken(byte[] data, Camera camera)
				{
					events.raiseEvent(ITakePictureEvent.class, data);
				}
			});
		}
	}

	/**
	 * The picture size, and the view angles in degrees as focusX (horizontal) and focusY
	 * (vertical); an unopened camera gives zeros.
	 */
	@Override
	public CameraParameters getParameters()
	{
		CameraParameters result = new CameraParameters();
		if (camera != null)
		{
			Camera.Parameters parameters = camera.getParameters();
			result.width = parameters.getPictureSize().width;
			result.height = parameters.getPictureSize().height;
			result.focusX = parameters.getHorizontalViewAngle();
			result.focusY = parameters.getVerticalViewAngle();
		}
		return result;
	}
}
