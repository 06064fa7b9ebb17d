/*
 * Assembles a Play step by step: part calls go to an internal PartListBuilder, while settings are
 * written straight into the Play's config. Each setter returns the builder for chaining, and build
 * attaches the collected parts to the Play and returns it. setConfig and play() replace the whole
 * config object, so they must come before the other setters, whose values would otherwise be lost.
 */
package com.fenvilix.framework.player.data;

import com.fenvilix.framework.hub.enums.UserPermission;
import com.fenvilix.framework.hub.events.Events;
import com.fenvilix.framework.player.extensions.IExtension;
import com.fenvilix.framework.player.interfaces.ICard;
import com.mikepenz.google_material_typeface_library.GoogleMaterial;
import com.mikepenz.iconics.typeface.IIcon;

import java.util.ArrayList;
import java.util.Arrays;

@SuppressWarnings("unused")
public class PlayBuilder {

	Play play;
	PartListBuilder partListBuilder;

	/**
	 * Gives the config a fresh menu item list so that addMenuItem can append straight away.
	 */
	public PlayBuilder() {
		play = new Play();
		partListBuilder = PartListBuilder.Builder();

		play.config.menuItems = new ArrayList<>();
		play.screenName = "";
	}

	public PlayBuilder screenName(String screenName) {
		play.screenName = screenName;
		return this;
	}

	public PlayBuilder appBarLayout(int appBarLayoutResId) {
		play.config.appBarLayout = appBarLayoutResId;
		return this;
	}

	public PlayBuilder addParts(ArrayList<Part> parts) {
		partListBuilder.add(parts);
		return this;
	}

	public PlayBuilder addPart(Part part) {
		partListBuilder.add(part);
		return this;
	}

	public PlayBuilder addPart(Part part, boolean when) {
		partListBuilder.add(part, when);
		return this;
	}

	public PlayBuilder addParts(Play play) {
		if (play != null) {
			partListBuilder.add(play.getParts());
		}
		return this;
	}

	public PlayBuilder addView(ICard view) {
		addView(view, true);
		return this;
	}

	public PlayBuilder addView(ICard view, boolean when) {
		if (view != null && when) {
			partListBuilder.add(view);
		}
		return this;
	}

	/**
	 * Wraps the first part with that name in a PartBuilder, or returns null when none matches, so
	 * callers must check before chaining.
	 */
	public PartBuilder getPart(String partName) {
		Part part = partListBuilder.get(partName);
		return part != null
				? PartBuilder.Builder().part(part)
				: null;
	}

	/**
	 * Takes the template's config through setConfig and its screen name, then clears the part list
	 * before adding the template's parts, so parts added earlier are dropped while later additions
	 * go after the template's.
	 */
	public PlayBuilder play(Play playTemplate) {
		if (playTemplate != null) {
			setConfig(playTemplate.getConfig());
			play.screenName = playTemplate.getScreenName();

			partListBuilder
					.clear()
					.add(playTemplate);
		}
		return this;
	}

	public PlayBuilder addEvent(Class<? extends Events.IEventType> event) {
		if (event != null) {
			play.getConfig().events.add(event);
		}
		return this;
	}

	public PlayBuilder addEvents(ArrayList<Class<? extends Events.IEventType>> events) {
		if (events != null) {
			for (Class<? extends Events.IEventType> event : events) {
				play.getConfig().events.add(event);
			}
		}
		return this;
	}

	public PlayBuilder clearEvents() {
		play.getConfig().clearEvents();
		return this;
	}

	/**
	 * Adds every given permission in array order; a null array is ignored.
	 */
	public PlayBuilder addPermissions(UserPermission[] answers) {
		if (answers != null) {
			play.getConfig().permissions.addAll(Arrays.asList(answers));
		}
		return this;
	}
	public PlayBuilder title(String title) {
		play.getConfig().title = title;
		return this;
	}

	public PlayBuilder startAt(String partName) {
		play.getConfig().startAt = partName;
		return this;
	}

	public PlayBuilder closeIcon(GoogleMaterial.Icon closeIcon) {
		play.getConfig().closeIcon = closeIcon;
		return this;
	}

	public PlayBuilder iconColorRes(int resId) {
		play.getConfig().iconColor = resId;
		return this;
	}

	public PlayBuilder offScreenPages(int pageCount) {
		play.getConfig().offScreenPages = pageCount;
		return this;
	}

	public PlayBuilder actionBarColorRes(int resId) {
		play.getConfig().actionBarColor = resId;
		return this;
	}

	public PlayBuilder hasActionBarIcon(boolean value) {
		play.getConfig().hasActionBarIcon = value;
		return this;
	}

	public PlayBuilder cancelOnBackPressed(boolean value) {
		play.getConfig().cancelOnBackPressed = value;
		return this;
	}

	public PlayBuilder backgroundColor(int resId) {
		play.getConfig().backgroundColor = resId;
		return this;
	}

	public PlayBuilder addParam(String key, Object value) {
		play.getConfig().params.put(key, value);
		return this;
	}

	/**
	 * Swaps the whole config, so values set earlier through this builder, including the menu item
	 * list made in the constructor, are no longer part of the play.
	 */
	public PlayBuilder setConfig(Config config) {
		this.play.config = config;
		return this;
	}

	public PlayBuilder addExtension(Class<? extends IExtension> extension) {
		if (extension != null) {
			play.config.extensions.add(extension);
		}
		return this;
	}

	/**
	 * The entry keeps its default action, since only name, icon and command are set.
	 */
	public PlayBuilder addMenuItem(String name, IIcon icon, MenuEntry.IMenuExecute command) {
		play.config.menuItems.add(new MenuEntry()
				.name(name)
				.icon(icon)
				.command(command));
		return this;
	}

	public PlayBuilder setHasActionBarIcon(boolean hasActionBarIcon) {
		play.getConfig().hasActionBarIcon = hasActionBarIcon;
		return this;
	}

	public PlayBuilder padActionBar(boolean padActionBar) {
		play.config.padActionBar = padActionBar;
		return this;
	}

	/**
	 * Removes only the last part with that name, as PartListBuilder.remove does.
	 */
	public PlayBuilder remove(String partName) {
		if (hasParts()) {
			partListBuilder.remove(partName);
		}
		return this;
	}

	public boolean hasParts() {
		return partListBuilder.parts.size() > 0;
	}

	/**
	 * Hands the builder's live part list to the play, so further part changes through this builder
	 * still show up in the built play.
	 */
	public Play build() {
		play.parts = partListBuilder.build();
		return play;
	}

	public static PlayBuilder Builder() {
		return new PlayBuilder();
	}
}
