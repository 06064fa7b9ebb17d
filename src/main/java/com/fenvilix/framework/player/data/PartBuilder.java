package com.fenvilix.framework.player.data;

import android.support.v4.app.Fragment;

import com.fenvilix.framework.player.components.CardWrapperFragment;
import com.fenvilix.framework.player.enums.Orientation;
import com.fenvilix.framework.player.enums.PagerTransition;
import com.fenvilix.framework.player.extensions.IExtension;
import com.fenvilix.framework.player.interfaces.ICard;

/**
 * Fluent builder of a Part. part(Part) edits an existing part in place.
 */
public class PartBuilder {

	Part part = new Part();

	public static PartBuilder Builder() {
		return new PartBuilder();
	}

	public PartBuilder add(Class<? extends Fragment> fragment) {
		part.fragmentClass = fragment;
		return this;
	}

	public PartBuilder fragment(Class<? extends Fragment> fragment, String screenName) {
		add(fragment);
		return screenName(screenName);
	}

	/**
	 * A single card shown by CardWrapperFragment.
	 */
	public PartBuilder view(ICard card) {
		add(CardWrapperFragment.class);
		return param(CardWrapperFragment.CARD, card);
	}

	public PartBuilder part(Part part) {
		this.part = part;
		return this;
	}

	public PartBuilder title(String title) {
		part.title = title;
		return this;
	}

	public PartBuilder screenName(String screenName) {
		part.screenName = screenName;
		return this;
	}

	/**
	 * Generic so that subclass builders (CardFragment.Builder) keep their type when assigned.
	 */
	@SuppressWarnings("unchecked")
	public <T extends PartBuilder> T swipeable(boolean swipeable) {
		part.swipeable = swipeable;
		return (T) this;
	}

	public PartBuilder orientation(Orientation orientation) {
		part.orientation = orientation;
		return this;
	}

	public PartBuilder padActionBar(boolean padActionBar) {
		part.padActionBar = padActionBar;
		return this;
	}

	@SuppressWarnings("unchecked")
	public <T extends PartBuilder> T extension(Class<? extends IExtension> extension) {
		if (extension != null) {
			part.extensions.add(extension);
		}
		return (T) this;
	}

	public PartBuilder param(String key, Object value) {
		part.params.put(key, value);
		return this;
	}

	public PartBuilder actionBarClose(boolean actionBarClose) {
		part.actionBarClose = actionBarClose;
		return this;
	}

	public PartBuilder actionBarBack(boolean actionBarBack) {
		part.actionBarBack = actionBarBack;
		return this;
	}

	public PartBuilder transition(PagerTransition transition) {
		part.transition = transition;
		return this;
	}

	public PartBuilder backStack(boolean backStack) {
		part.backStack = backStack;
		return this;
	}

	public PartBuilder name(String name) {
		part.name = name;
		return this;
	}

	public Part build() {
		return part;
	}
}
