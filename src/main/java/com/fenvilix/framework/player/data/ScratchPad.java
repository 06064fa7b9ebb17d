/*
 * Keeps arbitrary named values in a HashMap and reads them back through a generic get that casts
 * to whatever type the caller expects.
 */
package com.fenvilix.framework.player.data;

import java.io.Serializable;
import java.util.HashMap;

public class ScratchPad implements Serializable {
	protected HashMap<String, Object> scratchPad = new HashMap<>();

	public <T> ScratchPad putItem(String key, T object) {
		put(key, object);
		return this;
	}

	public ScratchPad removeItem(String key) {
		removeKey(key);
		return this;
	}

	public <T> void put(String key, T object) {
		scratchPad.put(key, object);
	}

	/**
	 * Returns null both for a missing key and for a key stored with a null value.
	 */
	@SuppressWarnings("unchecked")
	public <T> T get(String key) {
		if(scratchPad.containsKey(key)) {
			try {
				return (T) scratchPad.get(key);
			}
			catch(ClassCastException e) { /* continue */ }
		}
		return null;
	}

	public void removeKey(String key) {
		if(containsKey(key)) {
			scratchPad.remove(key);
		}
	}

	public boolean containsKey(String key) {
		return scratchPad.containsKey(key);
	}

	/**
	 * Returns a shallow copy of the backing map, not a ScratchPad; the stored values themselves
	 * are shared.
	 */
	@Override
	@SuppressWarnings("unchecked")
	public HashMap<String, Object> clone() {
		return (HashMap<String, Object>) scratchPad.clone();
	}
}
