/*
 * Owns the player screen's extension objects: a play-wide set that is created once and kept across
 * parts, a part set that is rebuilt for each part, and the current part's position. It lives in a
 * headless fragment that is looked up or added by tag and retained, so the sets outlive activity
 * recreation. initPartPlugins works on the set that addPartExtensions builds, so that call comes
 * first. Activity events reach the extensions either through the direct onStart, onStop and
 * onResume methods or through the single hooks object from getHooks.
 */
package com.fenvilix.framework.player.extensions;

import android.content.Intent;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.view.Menu;
import android.view.MenuItem;

import com.fenvilix.framework.player.Instance;
import com.fenvilix.framework.player.PlayerActivity;

import java.util.HashSet;
import java.util.List;

@SuppressWarnings("unused")
public class ExtensionManager extends Fragment {

    HashSet<ExtensionEntry> playExtensions = null;
    HashSet<ExtensionEntry> partExtensions = null;
    IExtension.IHooks hooks;
	private int position;

    /**
     * Reuses the fragment already registered under the tag, so repeated calls share one manager;
     * otherwise it adds a new one that has no view.
     */
    public static ExtensionManager create(FragmentManager fm) {
        ExtensionManager fragment = (ExtensionManager) fm.findFragmentByTag("EXTENSION_MANAGER");
        if(fragment == null) {
            fragment = new ExtensionManager();
            fm
                    .beginTransaction()
                    .add(fragment, "EXTENSION_MANAGER")
                    .commit();
        }
        return fragment;
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Retaining the fragment keeps both sets and the position across configuration changes
        // instead of rebuilding the extensions.
        setRetainInstance(true);
    }

    public ExtensionManager() {
        this.playExtensions = new HashSet<>();
        this.partExtensions = new HashSet<>();
	    // -1 marks that no part's extensions are loaded, which is also the state after removeAll.
	    this.position = -1;
    }

	public int getPosition() {
		return position;
	}

	/**
	 * Builds a fresh union on each call. Entries use identity equality, so an extension class
	 * listed for both the play and the part is present twice and is called twice. HashSet order is
	 * unspecified, so extensions run in no fixed order.
	 */
	HashSet<ExtensionEntry> getAllExtensions() {
        HashSet<ExtensionEntry> extensions = new HashSet<>();
        extensions.addAll(playExtensions);
        extensions.addAll(partExtensions);
        return extensions;
    }

    /**
     * Each class is instantiated through its no-argument constructor; a class that fails is logged
     * and left out, so the result can be smaller than the input list. initialized starts false.
     */
    private HashSet<ExtensionEntry> createEntries(List<Class<? extends IExtension>> extensions, boolean scoped) {
        HashSet<ExtensionEntry> entries = new HashSet<>();
        for (Class<? extends IExtension> extension : extensions) {
            try {
                ExtensionEntry entry = new ExtensionEntry();
                entry.extension = extension.newInstance();
                entry.playScoped = scoped;
                entries.add(entry);
            } catch (Exception e) {
	            e.printStackTrace();
            }
        }
        return entries;
    }

    /**
     * Replaces the part set without calling remove on the previous entries, so remove(activity) is
     * needed first to detach the old part's extensions.
     */
    public ExtensionManager addPartExtensions(Instance instance) {
        partExtensions = createEntries(instance.getPart().getExtensions(), false);
	    position = instance.position;
        return this;
    }

    /**
     * Marks each entry initialized after add; classes that failed to be created are simply absent.
     */
    public ExtensionManager initPartPlugins(PlayerActivity activity, Instance instance) {
        for (ExtensionEntry extension : partExtensions) {
            extension.extension.add(activity, instance);
            extension.initialized = true;
        }
        return this;
    }

    /**
     * The play set is created only while it is empty, that is on first use or after removeAll, yet
     * add runs on every entry at each call, including entries already added. If no class could be
     * created, creation is tried again on the next call.
     */
    public ExtensionManager addPlayExtensions(PlayerActivity activity, Instance instance) {
        if(playExtensions.size() == 0) {
            playExtensions = createEntries(instance.getConfig().getExtensions(), true);
        }
        for (ExtensionEntry extension : playExtensions) {
            extension.extension.add(activity, instance);
            extension.initialized = true;
        }
        return this;
    }

    public ExtensionManager bind(PlayerActivity activity, Instance instance) {
        for (ExtensionEntry extension : getAllExtensions()) {
            extension.extension.bind(activity, instance);
        }
        return this;
    }

    /**
     * Detaches only the part extensions and calls their onStop hook, but keeps them in the set;
     * play extensions stay attached.
     */
    public ExtensionManager remove(PlayerActivity activity) {
        for (ExtensionEntry extension : partExtensions) {
            extension.extension.remove(activity);
            if(extension.extension.getHooks() != null)
                extension.extension.getHooks().onStop(activity);
        }
        return this;
    }

    /**
     * Detaches every extension, empties both sets and resets the position, so the next
     * addPlayExtensions creates fresh play extensions.
     */
    public ExtensionManager removeAll(PlayerActivity activity) {
        for (ExtensionEntry extension : getAllExtensions()) {
            extension.extension.remove(activity);
            if(extension.extension.getHooks() != null)
                extension.extension.getHooks().onStop(activity);
        }
        partExtensions.clear();
        playExtensions.clear();
	    position = -1;
        return this;
    }

    /**
     * Unlike the onStop in getHooks, this reaches play extensions as well as part extensions.
     */
    public ExtensionManager onStop(PlayerActivity activity) {
        for (ExtensionEntry extension : getAllExtensions()) {
            IExtension.IHooks hooks = extension.extension.getHooks();
            if(hooks != null) {
                hooks.onStop(activity);
            }
        }
        return this;
    }

    /**
     * This onStart also reaches both sets, whereas the hooks object limits onStart to part
     * extensions.
     */
    public ExtensionManager onStart(PlayerActivity activity) {
        for (ExtensionEntry extension : getAllExtensions()) {
            IExtension.IHooks hooks = extension.extension.getHooks();
            if(hooks != null) {
                hooks.onStart(activity);
            }
        }
        return this;
    }

    public ExtensionManager onResume(PlayerActivity activity) {
        for (ExtensionEntry extension : getAllExtensions()) {
            IExtension.IHooks hooks = extension.extension.getHooks();
            if(hooks != null) {
                hooks.onResume(activity);
            }
        }
        return this;
    }

    /**
     * Creates the forwarding hooks once and caches them; the anonymous class reads the fields on
     * each call, so it follows later replacements of the sets.
     */
    public IExtension.IHooks getHooks() {
        if(hooks != null)
            return hooks;
        else {
            hooks = new IExtension.IHooks() {

                // onStop and onStart are forwarded to part extensions only.

                @Override
                public void onStop(PlayerActivity activity) {
                    for (ExtensionEntry extension : partExtensions) {
                        IExtension.IHooks hooks = extension.extension.getHooks();
                        if(hooks != null) {
                            hooks.onStop(activity);
                        }
                    }
                }

                @Override
                public void onStart(PlayerActivity activity) {
                    for (ExtensionEntry extension : partExtensions) {
                        IExtension.IHooks hooks = extension.extension.getHooks();
                        if(hooks != null) {
                            hooks.onStart(activity);
                        }
                    }
                }

                // The remaining hooks are forwarded to both play and part extensions.

                @Override
                public void onPause(PlayerActivity activity) {
                    for (ExtensionEntry extension : getAllExtensions()) {
                        IExtension.IHooks hooks = extension.extension.getHooks();
                        if(hooks != null) {
							hooks.onPause(activity);
						}
                    }
                }

                @Override
                public void onResume(PlayerActivity activity) {
                    for (ExtensionEntry extension : getAllExtensions()) {
                        IExtension.IHooks hooks = extension.extension.getHooks();
                        if(hooks != null) {
                            hooks.onResume(activity);
                        }
                    }
                }

                // Stops at the first hook that returns false and returns false; true means every
                // hook allowed it or no hooks exist. Because the sets are unordered, which hooks
                // run before the stop is not fixed.
                @Override
                public boolean onBackPressed(PlayerActivity activity) {
                    for (ExtensionEntry extension : getAllExtensions()) {
                        IExtension.IHooks hooks = extension.extension.getHooks();
                        if(hooks != null) {
                            if(!hooks.onBackPressed(activity)) {
                                return false;
                            }
                        }
                    }
                    return true;
                }

                @Override
                public void onSaveInstanceState(PlayerActivity activity, Bundle outState) {
                    for (ExtensionEntry extension : getAllExtensions()) {
                        IExtension.IHooks hooks = extension.extension.getHooks();
                        if(hooks != null) {
                            hooks.onSaveInstanceState(activity, outState);
                        }
                    }
                }

                @Override
                public void onCreateOptionsMenu(PlayerActivity activity, Menu menu) {
                    for (ExtensionEntry extension : getAllExtensions()) {
                        IExtension.IHooks hooks = extension.extension.getHooks();
                        if(hooks != null) {
                            hooks.onCreateOptionsMenu(activity, menu);
                        }
                    }
                }

                // The first hook that returns true consumes the item and later hooks are not
                // asked; the result is false if none handles it.
                @Override
                public boolean onOptionsItemSelected(PlayerActivity activity, MenuItem item) {
                    for (ExtensionEntry extension : getAllExtensions()) {
                        IExtension.IHooks hooks = extension.extension.getHooks();
                        if(hooks != null) {
                            if(hooks.onOptionsItemSelected(activity, item)) {
                                return true;
                            }
                        }
                    }
                    return false;
                }

                @Override
                public void onRequestPermissionsResult(PlayerActivity activity, int requestCode, String[] permissions, int[] grantResults) {
                    for (ExtensionEntry extension : getAllExtensions()) {
                        IExtension.IHooks hooks = extension.extension.getHooks();
                        if(hooks != null) {
                            hooks.onRequestPermissionsResult(activity, requestCode, permissions, grantResults);
                        }
                    }
                }

                @Override
                public void onActivityResult(PlayerActivity activity, int requestCode, int resultCode, Intent data) {
	                for (ExtensionEntry extension : getAllExtensions()) {
		                IExtension.IHooks hooks = extension.extension.getHooks();
		                if(hooks != null) {
			                hooks.onActivityResult(activity, requestCode, resultCode, data);
		                }
	                }
                }
            };
            return hooks;
        }
    }

    /**
     * Pairs one extension object with whether it belongs to the play set and whether add has run
     * on it.
     */
    class ExtensionEntry {
        boolean playScoped;
        boolean initialized;
        IExtension extension;
    }
}
