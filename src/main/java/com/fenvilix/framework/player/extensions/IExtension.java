package com.fenvilix.framework.player.extensions;

import android.content.Intent;
import android.os.Bundle;
import android.view.Menu;
import android.view.MenuItem;

import com.fenvilix.framework.player.Instance;
import com.fenvilix.framework.player.PlayerActivity;

/** A plug-in of a play or part; made with its public no-arg constructor. */
public interface IExtension {
	void add(PlayerActivity activity, Instance instance);

	void remove(PlayerActivity activity);

	void bind(PlayerActivity activity, Instance instance);

	/** May be null when the extension needs no activity callbacks. */
	IHooks getHooks();

	interface IHooks {
		void onStop(PlayerActivity activity);

		void onStart(PlayerActivity activity);

		void onPause(PlayerActivity activity);

		void onResume(PlayerActivity activity);

		boolean onBackPressed(PlayerActivity activity);

		void onSaveInstanceState(PlayerActivity activity, Bundle outState);

		void onCreateOptionsMenu(PlayerActivity activity, Menu menu);

		boolean onOptionsItemSelected(PlayerActivity activity, MenuItem item);

		void onRequestPermissionsResult(PlayerActivity activity, int requestCode, String[] permissions, int[] grantResults);

		void onActivityResult(PlayerActivity activity, int requestCode, int resultCode, Intent data);
	}
}
