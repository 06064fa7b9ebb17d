/*
 * Runs an in-process publish/subscribe bus: listeners are stored under the IEventType
 * sub-interface they implement, and raising an event runs the matching listeners from a cached
 * thread pool. A listener marked IBackgroundEvent runs on that pool thread; any other listener is
 * posted to the main looper. Each is called through whichever listener interface it implements,
 * with the application context and the raised arguments. Subscribing and unsubscribing are
 * synchronized, while dispatch works on snapshots of the copy-on-write lists, so listeners may
 * change during a dispatch without disturbing it.
 */
package com.fenvilix.framework.hub.events;

import android.content.Context;
import android.content.ContextWrapper;
import android.os.Handler;
import android.os.Looper;
import android.text.TextUtils;
import android.util.Log;

import com.fenvilix.framework.hub.events.category.IDataEvent;
import com.fenvilix.framework.hub.events.category.IEvent;
import com.fenvilix.framework.hub.events.category.ITypeCompleteEvent;
import com.fenvilix.framework.hub.events.category.ITypeEvent;
import com.fenvilix.framework.hub.events.category.ITypeEvent2;

import java.util.concurrent.Callable;
import java.util.concurrent.ConcurrentHashMap;
import java.util.concurrent.CopyOnWriteArrayList;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;
import java.util.concurrent.Future;

public class Events extends ContextWrapper implements IEvents
{
	/**
	 * Keys are the resolved event interfaces; each value holds the listener objects filed under
	 * that key, with no duplicates by equals.
	 */
	private ConcurrentHashMap<Class, CopyOnWriteArrayList> subscribers;

	private ExecutorService	executor;

	private Handler mainHandler;

	public Events(Context context)
	{
		super(context);

		subscribers = new ConcurrentHashMap<>();
		executor = Executors.newCachedThreadPool();
		mainHandler = new Handler(Looper.getMainLooper());
	}

	@Override
	public synchronized <V extends IEventType> IEvents subscribe(V listener)
	{
		// The listener must implement some IEventType sub-interface; otherwise the key resolves to
		// null, which ConcurrentHashMap rejects with a NullPointerException.
		Class eventType = resolveEventType(listener.getClass());
		if (!subscribers.containsKey(eventType))
		{
			CopyOnWriteArrayList l = new CopyOnWriteArrayList();
			l.add(listener);
			subscribers.put(eventType, l);
		}
		else
		{
			CopyOnWriteArrayList entry = subscribers.get(eventType);
			if (!entry.contains(listener))
			{
				entry.add(listener);
			}
		}

		return this;
	}

	@Override
	public synchronized <V extends IEventType> IEvents unSubscribe(V listener)
	{
		Class eventType = resolveEventType(listener.getClass());
		if (subscribers.containsKey(eventType))
		{
			CopyOnWriteArrayList entry = subscribers.get(eventType);
			if (entry.contains(listener))
			{
				entry.remove(listener);
			}
			// Empty keys are removed so that hasEvent on the interface reports false once the last
			// listener leaves.
			if (entry.size() == 0)
			{
				subscribers.remove(eventType);
			}
		}
		return this;
	}

	@Override
	public synchronized IEvents unSubscribe(Class<? extends IEventType> eventType)
	{
		Class eventClass = resolveEventType(eventType);
		if (subscribers.containsKey(eventClass))
		{
			CopyOnWriteArrayList entry = subscribers.get(eventClass);

			// Walks backwards so that removing an index does not shift entries not yet checked.
			// Only listeners whose concrete class is exactly eventType are removed; subclasses
			// stay.
			for (int i = entry.size() - 1; i >= 0; i--)
			{
				if (entry.get(i).getClass().getName().equals(eventType.getName()))
					entry.remove(i);
			}

			if (entry.size() == 0)
			{
				subscribers.remove(eventClass);
			}
		}
		return this;
	}

	public interface IBackgroundEvent
	{
	}

	public interface IEventType
	{
	}

	@Override
	public IEvents raiseEvent(Class<? extends IEventType> event, Object... arguments)
	{
		raise(event, arguments);
		return this;
	}

	/**
	 * Call to raise a event.
	 * 
	 * @param event
	 *            - Class
	 * @param arguments
	 *            - Object[]
	 * @return Returns a Future(True/False).
	 */
	public Future raise(Class<? extends IEventType> event, Object... arguments)
	{
		// The Future completes with true once every matching listener has been run or posted, not
		// once the main-thread listeners have finished.
		return executor.submit(new Callable()
		{
			private Class eventType;
			Object[] arguments;

			@Override
			public Object call() throws Exception
			{
				return dispatch();
			}

			public Callable bind(Class eventType, Object... args)
			{
				this.eventType = eventType;
				arguments = args;
				return this;
			}

			public Boolean dispatch() throws Exception
			{
				// Raises the priority of the pool thread, which keeps that priority when it is
				// reused for later tasks.
				Thread.currentThread().setPriority(Thread.MAX_PRIORITY);
				// A concrete class targets only listeners of exactly that class under its
				// interface key, while an interface reaches every listener stored under that same
				// interface. For example, raising FooListener, which implements IFoo, runs only
				// FooListener instances, while raising IFoo runs all of them.
				if (!eventType.isInterface())
				{
					Class event = resolveEventType(eventType);
					if (subscribers.containsKey(event))
					{
						// Works on a snapshot, so subscriptions changed during dispatch affect
						// only later raises.
						Object[] listeners = subscribers.get(event).toArray();
						for (Object listener : listeners)
						{
							if (listener.getClass().getName().equals(eventType.getName()))
							{
								dispatchEvent(listener, eventType, arguments);
							}
						}
					}
				}
				else
				{
					if (subscribers.containsKey(eventType))
					{
						Object[] listeners = subscribers.get(eventType).toArray();
						for (Object listener : listeners)
							dispatchEvent(listener, eventType, arguments);
					}
				}

				return true;
			}
		}.bind(event, arguments));
	}

	private void dispatchEvent(final Object listener, final Class eventType, final Object... arguments)
	{
		if (listener instanceof IBackgroundEvent)
		{
			Log.d("Events", eventType.getSimpleName() + ": " + listener.getClass().getPackage());
			invokeListener(listener, arguments);
		}
		else
		{
			mainHandler.post(new Runnable()
			{
				@Override
				public void run()
				{
					invokeListener(listener, arguments);
				}
			});
		}
	}

	/**
	 * Checks the listener interfaces in order and calls only the first one that matches. Too few
	 * arguments or a wrong argument type raise an exception here, which is only logged, so the
	 * other listeners still run.
	 */
	private void invokeListener(Object listener, Object... arguments)
	{
		try
		{
			if (listener instanceof IEvent)
				((IEvent) listener).onEvent(getApplicationContext());
			else if (listener instanceof IDataEvent)
				((IDataEvent) listener).onEvent(getApplicationContext(), (String) arguments[0]);
			else if (listener instanceof ITypeEvent)
				((ITypeEvent) listener).onEvent(getApplicationContext(), arguments[0]);
			else if (listener instanceof ITypeEvent2)
				((ITypeEvent2) listener).onEvent(getApplicationContext(), arguments[0], arguments[1]);
			else if (listener instanceof ITypeCompleteEvent)
			{
				boolean completed = false;
				// A missing or non-Boolean second argument counts as not completed: raise(E.class,
				// data, true) passes true, and raise(E.class, data) passes false.
				if (arguments.length > 1 && arguments[1] instanceof Boolean)
					completed = (Boolean) arguments[1];
				((ITypeCompleteEvent) listener).onEvent(getApplicationContext(), arguments[0], completed);
			}
		}
		catch (Exception e)
		{
			Log.d("Events", TextUtils.isEmpty(e.getMessage()) ? e.getClass().getSimpleName() : e.getMessage());
		}

	}

	@Override
	public boolean hasEvent(Class<? extends IEventType> eventType)
	{
		// Uses the same matching as dispatch, so it reports whether a raise of this type would
		// reach any listener.
		if (!eventType.isInterface())
		{
			Class event = resolveEventType(eventType);
			if (subscribers.containsKey(event))
			{
				Object[] listeners = subscribers.get(event).toArray();
				for (Object listener : listeners)
				{
					if (listener.getClass().getName().equals(eventType.getName()))
					{
						return true;
					}
				}
			}
		}
		else
		{
			if (subscribers.containsKey(eventType))
			{
				return true;
			}
		}

		return false;
	}

	public void clear()
	{
		subscribers.clear();
	}

	/**
	 * Checks the interfaces a class declares directly and returns the first that is IEventType or
	 * extends it, then repeats on each superclass in turn; returns null when none is found.
	 */
	private Class resolveEventType(Class eventType)
	{
		Class[] interfaces = eventType.getInterfaces();
		for (int i = 0, max = interfaces.length; i < max; i++)
		{
			if (IEventType.class.isAssignableFrom(interfaces[i]))
				return interfaces[i];
		}

		if (eventType.getSuperclass() != null)
			return resolveEventType(eventType.getSuperclass());

		return null;
	}
}
