package com.fenvilix.framework.hub.interfaces;

import com.fenvilix.framework.hub.enums.Attribute;
import com.fenvilix.framework.hub.enums.UserPermission;
import com.fenvilix.framework.player.data.Play;
import com.fenvilix.framework.player.interfaces.IPlay;

/** A feature of the hub, named in the manifest's "feature" meta-data. */
public interface IFeature extends IPage
{
	String getFeatureId();

	boolean enabled();

	boolean launch(String... args);

	boolean exec(String command, Object param);

	Play getScene(String name);

	void setScene(String name, IPlay play);

	void initialise();

	void shutDown();

	UserPermission[] getUserPermissions();

	Attribute[] getAttributes();
}
