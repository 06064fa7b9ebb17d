/*
 * Abstract base for a camera controller that also watches the phone's accelerometer while a
 * capture run is active. Subclasses open and release the camera and supply the preview size,
 * pictures and parameters. This class keeps the frame callback and an event hub, and stops the run
 * with a movement event when the device shakes. Call start to reset state and register the sensor
 * listener. Call stop to unregister it. Call release to stop, free the camera through the subclass
 * and clear all subscriptions.
 */
package com.fenvilix.healthchecker.camera;

import android.content.Context;
import android.hardware.Sensor;
import android.hardware.SensorEvent;
import android.hardware.SensorEventListener;
import android.hardware.SensorManager;
import android.util.Log;

import com.fenvilix.framework.hub.events.Events;
import com.fenvilix.framework.hub.events.category.IEvent;
import com.fenvilix.framework.hub.events.category.ITypeEvent;

@SuppressWarnings("deprecation")
public abstract class CameraController implements SensorEventListener
{
	public static class CameraParameters
	{
		public int width;
		public int height;
		public float focusX;
		public float focusY;
	}

	public interface ITakePictureEvent extends ITypeEvent<byte[]> {}

	public interface IMovementEvent extends IEvent {}

	protected Events events;
	/**
	 * Volatile because the sensor callback writes these and isRunning and isMoved may read them
	 * from another thread.
	 */
	protected volatile boolean running;
	protected volatile boolean moved;
	protected Frame.FrameCallback frameCallback;
	protected Context context;
	private Sensor sensor;
	private double movementLevel;
	private double acceleration;
	private double lastAcceleration;

	public CameraController (Context context)
	{
		this.context = context;
		this.events = new Events(context);
	}

	public void release ()
	{
		stop();
		releaseCamera();
		events.clear();
	}

	public void setFrameCallback (Frame.FrameCallback frameCallback)
	{
		this.frameCallback = frameCallback;
	}

	/**
	 * Subscribes a type only once per class, so repeated calls with the same event type have no
	 * effect.
	 */
	public synchronized <V extends Events.IEventType> CameraController addEventType(V type)
	{
		if (!events.hasEvent(type.getClass()))
		{
			events.subscribe(type);
		}

		return this;
	}


	@Override
	public void onSensorChanged(SensorEvent event)
	{
		if (event.sensor.getType() == Sensor.TYPE_ACCELEROMETER)
		{
			float x = event.values[0];
			float y = event.values[1];
			float z = event.values[2];

			acceleration = Math.sqrt(x*x + y*y + z*z);

			// Skips the first sample after start, when lastAcceleration is still 0; otherwise the
			// full gravity magnitude, about 9.8, would count as a jump above 0.5.
			if (lastAcceleration != 0)
			{
				// Adds the change in magnitude to 90% of the previous level. For example,
				// magnitudes 9.8 then 10.5 give 0.7 + 0.9 × 0 = 0.7, which is over 0.5 and counts
				// as movement.
				movementLevel = acceleration - lastAcceleration + 0.9f * movementLevel;
				Log.d("CameraController", String.format("Accelerometer x:%f y:%f z:%f c:%f", x, y, z, movementLevel));

				if (Math.abs(movementLevel) > 0.5)
				{
					// Unregistering the listener ends the run, so later samples stop updating the
					// level until start is called again.
					stop();
					Log.d("CameraController", "MOVED");
					events.raiseEvent(IMovementEvent.class, event);
					moved = true;
				}
			}

			lastAcceleration = acceleration;
		}
	}

	@Override
	public void onAccuracyChanged(Sensor sensor, int i)
	{

	}

	public abstract void openCamera ()
		throws NoCameraAvailableException;

	protected abstract void releaseCamera ();

	public synchronized void start ()
	{
		moved = false;
		running = true;
		movementLevel = 0.0;
		acceleration = 0.0;
		lastAcceleration = 0.0;

		SensorManager sensorMgr = (SensorManager)context.getSystemService(Context.SENSOR_SERVICE);

		// Registers only when no sensor is held, so calling start twice resets the counters
		// without adding a second listener.
		if (sensor == null)
		{
			sensor = sensorMgr.getDefaultSensor(Sensor.TYPE_ACCELEROMETER);
			sensorMgr.registerListener(this, sensor, SensorManager.SENSOR_DELAY_FASTEST);
		}
	}

	public synchronized void stop ()
	{
		if (sensor != null)
		{
			SensorManager sensorMgr = (SensorManager)context.getSystemService(Context.SENSOR_SERVICE);
			sensorMgr.unregisterListener(this, sensor);
			sensor = null;
		}

		running = false;
	}

	public abstract int getPreviewWidth();
	public abstract int getPreviewHeight();
	public abstract void takePicture ();
	public abstract CameraParameters getParameters ();

	public static class NoCameraAvailableException extends Exception {}

	public boolean isMoved()
	{
		return moved;
	}

	public boolean isRunning()
	{
		return running;
	}
}
