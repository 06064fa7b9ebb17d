/*
 * Collects Part objects into one list from single parts, lists, cards, fragment classes or a whole
 * Play. Null inputs are ignored, and several overloads take a boolean that skips the add when
 * false. Cards and fragment classes are wrapped into new parts through PartBuilder.
 */
package com.fenvilix.framework.player.data;

import android.support.v4.app.Fragment;

import com.fenvilix.framework.player.interfaces.ICard;

import java.util.ArrayList;
import java.util.List;

public class PartListBuilder {

	ArrayList<Part> parts = new ArrayList<>();

	public PartListBuilder add(List<Part> parts) {
		return add(parts, true);
	}

	public PartListBuilder add(List<Part> parts, boolean when) {
		if (parts != null && when) {
			this.parts.addAll(parts);
		}
		return this;
	}

	public PartListBuilder add(Part part) {
		return add(part, true);
	}

	public PartListBuilder add(Part part, boolean when) {
		if (part != null && when) {
			parts.add(part);
		}
		return this;
	}

	public PartListBuilder add(ICard view) {
		add(view, true);
		return this;
	}

	public PartListBuilder add(ICard view, boolean when) {
		if (view != null && when) {
			parts.add(new PartBuilder().view(view).build());
		}
		return this;
	}

	public PartListBuilder add(Class<? extends Fragment> fragment) {
		return add(fragment, null);
	}

	public PartListBuilder add(Class<? extends Fragment> fragment, String title) {
		if (fragment != null) {
			parts.add(PartBuilder
					.Builder()
					.add(fragment)
					.title(title)
					.build());
		}
		return this;
	}

	public PartListBuilder add(Play play) {
		if (play != null) {
			parts.addAll(play.getParts());
		}
		return this;
	}

	/**
	 * Scans from the end, so only the last part with this name is removed; a name with no match
	 * leaves the list unchanged.
	 */
	public PartListBuilder remove(String name) {
		for (int i = parts.size() - 1; i >= 0; i--) {
			Part part = parts.get(i);
			if (part.getName().equals(name)) {
				parts.remove(i);
				break;
			}
		}
		return this;
	}

	/**
	 * Scans from the start and returns the first match, or null when there is none.
	 */
	public Part get(String name) {
		Part part;
		for (int i = 0; i < parts.size(); i++) {
			part = parts.get(i);
			if (part.getName().equals(name)) {
				return part;
			}
		}
		return null;
	}

	public PartListBuilder clear() {
		parts.clear();
		return this;
	}

	/**
	 * Returns the builder's own list, so later add, remove or clear calls also change the list
	 * already handed out.
	 */
	public ArrayList<Part> build() {
		return parts;
	}

	public static PartListBuilder Builder() {
		return new PartListBuilder();
	}
}
