package com.fenvilix.core.datatransfer.lib.registry;

import android.content.Context;

import com.fenvilix.common.ioc.Ioc;
import com.fenvilix.common.ioc.IocException;
import com.fenvilix.common.state.ISettings;
import com.fenvilix.core.datatransfer.lib.content.ContentCollection;
import com.fenvilix.core.datatransfer.lib.service.transfer.TransferContext;
import com.fenvilix.core.datatransfer.lib.state.CtxSettingsAdapter;
import com.fenvilix.core.datatransfer.lib.state.session.Session;
import com.fenvilix.core.datatransfer.lib.transfer.p2p.session2.ContentReceiver;
import com.fenvilix.core.datatransfer.lib.transfer.p2p.session2.ContentSender;

/**
 * Static service registration.
 */
public class ServiceRegistrar {

	protected Ioc ioc;

	public ServiceRegistrar() {
		this.ioc = Ioc.getInstance();
	}

	/**
	 * Registers all static services with the IOC framework
	 * 
	 * @param c
	 *            The context
	 */
	public synchronized void registerServices(Context c) {
		// services
		registerInstance(TransferContext.class, new TransferContext(c));

		// session
		registerClass(Session.class);

		// settings
		registerInstance(CtxSettingsAdapter.class, new CtxSettingsAdapter(c));
		// ISettings is bound to whatever instance is registered for CtxSettingsAdapter, so this
		// line must follow that registration. If an adapter was already registered, that earlier
		// instance is reused here, not the new one.
		registerInstance(ISettings.class, ioc.get(CtxSettingsAdapter.class));

		// content
		registerClass(ContentCollection.class);

		// p2p
		registerClass(ContentSender.class);
		registerClass(ContentReceiver.class);
	}

	/**
	 * Registers a class with the IOC. Will not throw if the class is already
	 * registered.
	 * 
	 * @param intf
	 *            The class to register
	 */
	protected void registerClass(Class intf) {
		// A null instance makes registerInstance do a class registration instead of an instance
		// one.
		registerInstance(intf, null);
	}

	/**
	 * Registers an instance with the IoC. Will not throw if the class is
	 * already registered.
	 * 
	 * @param intf
	 *            The interface to register
	 * @param instance
	 *            The instance to register (may be null to do a class
	 *            registration)
	 */
	protected void registerInstance(Class intf, Object instance) {
		try {
			if (instance == null)
				ioc.add(intf);
			else
				ioc.add(intf, instance);
		} catch (IocException ex) {
			// Only the duplicate-registration error is swallowed, matched on its exact message
			// text. Any other IocException still propagates to the caller.
			if (!ex.getMessage().equals("Already exists in container"))
				throw ex;
		}
	}

}
