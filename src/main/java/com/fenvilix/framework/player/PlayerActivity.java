package com.fenvilix.framework.player;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.content.pm.ActivityInfo;
import android.os.Bundle;
import android.support.design.widget.AppBarLayout;
import android.support.design.widget.CoordinatorLayout;
import android.support.v4.app.Fragment;
import android.support.v4.content.ContextCompat;
import android.support.v4.view.ViewPager;
import android.support.v7.app.ActionBar;
import android.support.v7.app.AppCompatActivity;
import android.text.TextUtils;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;

import com.fenvilix.R;
import com.fenvilix.framework.hub.events.Events;
import com.fenvilix.framework.hub.events.IEvents;
import com.fenvilix.framework.player.data.Config;
import com.fenvilix.framework.player.data.MenuEntry;
import com.fenvilix.framework.player.data.Part;
import com.fenvilix.framework.player.data.Play;
import com.fenvilix.framework.player.data.ScratchPad;
import com.fenvilix.framework.player.enums.Orientation;
import com.fenvilix.framework.player.enums.PagerTransition;
import com.fenvilix.framework.player.extensions.ExtensionManager;
import com.fenvilix.framework.player.interfaces.INav;
import com.fenvilix.framework.player.interfaces.IPlayFragment;
import com.fenvilix.framework.player.interfaces.IPlayer;
import com.fenvilix.framework.player.utils.ActionBarUtils;
import com.fenvilix.framework.player.widgets.PlayerPager;
import com.mikepenz.google_material_typeface_library.GoogleMaterial;
import com.mikepenz.iconics.IconicsDrawable;

import java.util.List;
import java.util.Map;
import java.util.Stack;

/**
 * Runs plays: one pager page per part, the play's extensions around them, and a stack of plays
 * that the Navigator moves through. The play to start comes in the intent extra PLAYER_PLAY.
 */
public class PlayerActivity extends AppCompatActivity implements IPlayer {

	public static final String PLAYER_PLAY = "PLAYER_PLAY";

	Instance current;
	Stack<Instance> stack = new Stack<>();
	ExtensionManager extensions;
	/**
	 * The activity's own bus; it holds the listeners of the current play only.
	 */
	Events events;
	PlayerPager pager;
	private PlayerPagerAdapter adapter;
	private INav navigator;
	private final ScratchPad scratchPad = new ScratchPad();
	private boolean started;

	private final Runnable refreshPart = new Runnable() {
		@Override
		public void run() {
			if (!stack.empty() && !isFinishing()) {
				nav().refresh();
			}
		}
	};

	public static void run(Context context, Play play) {
		run(PlayerActivity.class, context, play);
	}

	public static void run(Class<? extends PlayerActivity> playerClass, Context context, Play play) {
		Intent intent = new Intent(context, playerClass);
		intent.putExtra(PLAYER_PLAY, play);
		if (!(context instanceof Activity)) {
			intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
		}
		context.startActivity(intent);
	}

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_player);

		pager = (PlayerPager) findViewById(R.id.pager);
		pager.addOnPageChangeListener(new ViewPager.SimpleOnPageChangeListener() {
			@Override
			public void onPageSelected(int position) {
				// A swipe or a tab moved the pager without the navigator; the part follows it.
				if (current != null && position != current.position) {
					releaseFragment();
					extensions.remove(PlayerActivity.this);
					current.position = position;
					current.pageSelected = false;
					applyPartTransition();
				}
			}
		});

		events = new Events(this);
		extensions = ExtensionManager.create(getSupportFragmentManager());
		navigator = new Navigator(this);
		nav().launch((Play) getIntent().getSerializableExtra(PLAYER_PLAY));

		// An invalid play is never started, and there is nothing else to show.
		if (stack.empty()) {
			activityFinish();
		}
	}

	// region Navigator contract

	void setupPlayer() {
		addEvents();
		// The play's params are read by its parts and extensions through the scratch pad.
		for (Map.Entry<String, Object> param : current.getConfig().getParams().entrySet()) {
			scratchPad.put(param.getKey(), param.getValue());
		}
		Config config = current.getConfig();
		ActionBarUtils.setActionBar(this, (config.appBarLayout != 0) ? config.appBarLayout : R.layout.player_appbar);

		View coordinator = findViewById(R.id.coordinator_layout);
		if (config.backgroundColor != 0) {
			coordinator.setBackgroundColor(ContextCompat.getColor(this, config.backgroundColor));
		} else {
			coordinator.setBackground(null);
		}

		// A new adapter per play, so no page of the previous play is kept.
		pager.setOffscreenPageLimit(config.offScreenPages);
		adapter = new PlayerPagerAdapter(getSupportFragmentManager(), current, this);
		pager.setAdapter(adapter);

		extensions.addPlayExtensions(this, current);
		if (started) {
			extensions.onStart(this);
		}
		applyPartTransition();
	}

	void applyPartTransition() {
		pager.setCurrentItem(current.position, current.getPart().getTransition() != PagerTransition.None);
		// Part extensions decorate the page's view, which the pager makes on its next layout.
		pager.removeCallbacks(refreshPart);
		pager.post(refreshPart);
	}

	void initPart() {
		Part part = current.getPart();
		Config config = current.getConfig();

		pager.setSwipeable(part.isSwipeable());
		setActionBarTitle(TextUtils.isEmpty(part.getTitle()) ? config.getTitle() : part.getTitle());
		ActionBar actionBar = getSupportActionBar();
		if (actionBar != null) {
			actionBar.setDisplayShowHomeEnabled(config.hasActionBarIcon);
			boolean up = part.isActionBarBack() || part.isActionBarClose();
			actionBar.setDisplayHomeAsUpEnabled(up);
			if (up) {
				actionBar.setHomeAsUpIndicator(new IconicsDrawable(this, part.isActionBarClose() ? config.getCloseIcon() : GoogleMaterial.Icon.gmd_arrow_back)
						.colorRes(config.getIconColor()).sizeDp(24).paddingDp(2));
			}
		}
		findViewById(R.id.appbar).setBackgroundColor(ContextCompat.getColor(this, config.actionBarColor));

		// Padded content starts below the app bar; otherwise it runs under it.
		View content = findViewById(R.id.main_content);
		((CoordinatorLayout.LayoutParams) content.getLayoutParams())
				.setBehavior((config.padActionBar && part.isPadActionBar()) ? new AppBarLayout.ScrollingViewBehavior() : null);
		content.requestLayout();

		if (extensions.getPosition() != current.position) {
			extensions.addPartExtensions(current).initPartPlugins(this, current);
			if (started) {
				extensions.getHooks().onStart(this);
			}
		}
		extensions.bind(this, current);
	}

	void releaseFragment() {
		if (adapter != null && current != null && current.pageSelected) {
			Fragment fragment = adapter.getFragment(current.position);
			if (fragment instanceof IPlayFragment) {
				((IPlayFragment) fragment).unSelected();
			}
		}
	}

	/**
	 * Only a part that allows it is recorded, so back skips the others.
	 */
	void pushBackStack() {
		if (current.getPart().isBackStack()) {
			current.backstack.push(current.position);
		}
	}

	/**
	 * Replaces the bus listeners with new instances of the current play's event classes.
	 */
	void addEvents() {
		events.clear();
		for (Class<? extends Events.IEventType> event : current.getConfig().events) {
			try {
				events.subscribe(event.newInstance());
			} catch (Exception e) {
				e.printStackTrace();
			}
		}
	}

	void applyOrientation(Orientation orientation) {
		setRequestedOrientation((orientation == Orientation.Portrait) ? ActivityInfo.SCREEN_ORIENTATION_PORTRAIT : ActivityInfo.SCREEN_ORIENTATION_UNSPECIFIED);
	}

	boolean isPlayValid(Play play) {
		return play != null && play.hasParts();
	}

	void activityFinish() {
		super.finish();
	}

	// endregion

	// region IPlayer

	@Override
	public INav nav() {
		return navigator;
	}

	@Override
	public ScratchPad getScratchPad() {
		return scratchPad;
	}

	@Override
	public void stop() {
		nav().shutDown();
	}

	/**
	 * A plain finish goes through the navigator as well, so the play's ICompleteEvent is raised.
	 */
	@Override
	public void finish() {
		finish(false);
	}

	/**
	 * True cancels the play, false completes it; the first of either raises ICompleteEvent.
	 */
	@Override
	public void finish(boolean cancel) {
		if (stack.empty() || isFinishing()) {
			activityFinish();
		} else if (cancel) {
			nav().cancel();
		} else {
			nav().complete();
		}
	}

	@Override
	public void replace(Play play) {
		nav().replace(play);
	}

	@Override
	public void launch(Play play) {
		nav().launch(play);
	}

	/**
	 * Rebuilds the running play from a new version of it, staying on the same part.
	 */
	public void update(Play play) {
		if (isPlayValid(play) && !stack.empty()) {
			int position = Math.min(current.position, play.getParts().size() - 1);
			releaseFragment();
			extensions.removeAll(this);
			current = new Instance(play);
			current.position = position;
			current.startPosition = position;
			stack.set(stack.size() - 1, current);
			setupPlayer();
		}
	}

	@Override
	public void goNext() {
		nav().goNext();
	}

	@Override
	public void goBack() {
		nav().goBack();
	}

	@Override
	public void backStack(boolean backStack) {
		nav().backStack(backStack);
	}

	@Override
	public AppCompatActivity getActivity() {
		return this;
	}

	@Override
	public IEvents getEvents() {
		return events;
	}

	@Override
	public Config getConfig() {
		return current.getConfig();
	}

	@Override
	public Part getPart() {
		return current.getPart();
	}

	@Override
	public void refresh() {
		nav().refresh();
	}

	@Override
	public PlayStats getPlayStats() {
		return new PlayStats() {
			@Override
			public int getCurrentPosition() {
				return current.position;
			}

			@Override
			public int getTotalParts() {
				return current.size();
			}
		};
	}

	// endregion

	public void setActionBarTitle(String title) {
		ActionBar actionBar = getSupportActionBar();
		if (actionBar != null) {
			actionBar.setTitle(title);
		}
	}

	/**
	 * Extensions may veto back and the part may keep it; then the play goes back a part, or is
	 * cancelled when the config says so or the close icon was used.
	 */
	private void back(boolean close) {
		if (!extensions.getHooks().onBackPressed(this)) {
			return;
		}
		Fragment fragment = adapter.getFragment(current.position);
		if (fragment instanceof IPlayFragment && !((IPlayFragment) fragment).goBack()) {
			return;
		}
		if (close || current.getConfig().cancelOnBackPressed) {
			nav().cancel();
		} else {
			nav().goBack();
		}
	}

	@Override
	public void onBackPressed() {
		if (stack.empty()) {
			activityFinish();
		} else {
			back(false);
		}
	}

	@Override
	protected void onStart() {
		super.onStart();
		started = true;
		extensions.onStart(this);
	}

	@Override
	protected void onResume() {
		super.onResume();
		extensions.onResume(this);
	}

	@Override
	protected void onPause() {
		extensions.getHooks().onPause(this);
		super.onPause();
	}

	@Override
	protected void onStop() {
		extensions.onStop(this);
		started = false;
		super.onStop();
	}

	@Override
	protected void onSaveInstanceState(Bundle outState) {
		extensions.getHooks().onSaveInstanceState(this, outState);
		super.onSaveInstanceState(outState);
	}

	@Override
	public boolean onCreateOptionsMenu(Menu menu) {
		// Extensions go first: some of them fill the part's menu list here.
		extensions.getHooks().onCreateOptionsMenu(this, menu);
		if (current != null) {
			addMenuItems(menu, current.getConfig().menuItems);
			addMenuItems(menu, current.getPart().getMenuItems());
		}
		return super.onCreateOptionsMenu(menu);
	}

	private void addMenuItems(Menu menu, List<MenuEntry> entries) {
		if (entries == null) {
			return;
		}
		for (MenuEntry entry : entries) {
			MenuItem item = menu.add(entry.getName());
			if (entry.getIcon() != null) {
				item.setIcon(new IconicsDrawable(this, entry.getIcon()).colorRes(current.getConfig().getIconColor()).actionBar());
			}
			item.setShowAsAction(entry.getAction());
			if (entry.getCommand() != null) {
				item.setOnMenuItemClickListener(new MenuEntry.OnClickListener(this, entry.getCommand()));
			}
		}
	}

	@Override
	public boolean onOptionsItemSelected(MenuItem item) {
		if (extensions.getHooks().onOptionsItemSelected(this, item)) {
			return true;
		}
		if (item.getItemId() == android.R.id.home && !stack.empty()) {
			back(current.getPart().isActionBarClose());
			return true;
		}
		return super.onOptionsItemSelected(item);
	}

	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);
		extensions.getHooks().onActivityResult(this, requestCode, resultCode, data);
	}

	@Override
	public void onRequestPermissionsResult(int requestCode, String[] permissions, int[] grantResults) {
		super.onRequestPermissionsResult(requestCode, permissions, grantResults);
		extensions.getHooks().onRequestPermissionsResult(this, requestCode, permissions, grantResults);
	}
}
