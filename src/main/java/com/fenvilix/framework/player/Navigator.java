/*
 * Moves a PlayerActivity between parts of its current play instance, and between whole plays kept
 * on the activity's stack. goBack, goNext and goPart each release the current fragment, remove
 * extensions, update current.position and its backstack, clear pageSelected and call
 * applyPartTransition. launch, replace, pop and first change the current instance and rebuild it
 * through setupPlayer. complete and cancel raise ICompleteEvent at most once per instance when a
 * handler exists, and only a later call pops the stack or closes the activity. NavStack works on
 * the same activity stack and reuses closeActivity.
 */
package com.fenvilix.framework.player;

import android.text.TextUtils;

import com.fenvilix.framework.player.data.Play;
import com.fenvilix.framework.player.events.ICompleteEvent;
import com.fenvilix.framework.player.interfaces.INav;
import com.fenvilix.framework.player.utils.ActionBarUtils;

class Navigator implements INav {

	private final PlayerActivity activity;
	private INavStack navStack;

	Navigator(final PlayerActivity activity) {
		super();
		this.activity = activity;
		this.navStack = new NavStack(this.activity);
	}

	@Override
	public INavStack getStack() {
		return this.navStack;
	}

	@Override
	public INav goBack() {
		// When the play stack is empty, goBack does nothing and just returns this.
		if (getStack().stackCount() != 0) {

			this.activity.releaseFragment();
			this.activity.extensions.remove(this.activity);

			// The backstack holds the positions saved by goNext and goPart; once it is empty,
			// going back leaves the play through cancel.
			if (!this.activity.current.backstack.empty()) {
				this.activity.current.position = this.activity.current.backstack.pop();
				this.activity.current.pageSelected = false;
				this.activity.applyPartTransition();
			} else {
				this.cancel();
			}
		}
		return this;
	}

	@Override
	public INav goNext() {
		if (getStack().stackCount() != 0) {
			// At the last part, next completes the play instead of moving: with size 3 and
			// position 2, 2 + 1 >= 3 calls complete().
			if (this.activity.current.position + 1 >= this.activity.current.size()) {
				this.complete();
			} else {
				// The current position is pushed before it is incremented so that goBack can
				// return to it.
				this.activity.pushBackStack();
				this.activity.releaseFragment();
				this.activity.extensions.remove(this.activity);
				this.activity.current.position++;
				this.activity.current.pageSelected = false;
				this.activity.applyPartTransition();
			}
		}
		return this;
	}

	@Override
	public boolean goPart(final String name) {
		boolean result = false;
		if (getStack().stackCount() != 0) {
			// find gives -1 for an unknown name; in that case nothing is released or moved and
			// false is returned.
			int newPosition = this.activity.current.find(name);
			if (newPosition != -1) {
				this.activity.releaseFragment();
				this.activity.extensions.remove(this.activity);
				// pushBackStack has to run before position is overwritten so that the old part is
				// the one saved.
				this.activity.pushBackStack();
				this.activity.current.position = newPosition;
				this.activity.current.pageSelected = false;
				this.activity.applyPartTransition();
				result = true;
			}
		}
		return result;
	}

	@Override
	public INav backStack(final boolean backstack) {
		if (getStack().stackCount() != 0) {
			this.activity.current.getPart().backStack(backstack);
		}
		return this;
	}

	@Override
	public INav refresh() {
		//Refresh the current page/part
		this.activity.applyOrientation(this.activity.current.getPart().getOrientation());
		this.activity.supportInvalidateOptionsMenu();
		this.activity.initPart();

		return this;
	}

	@Override
	public void complete() {

		// The first complete or cancel that finds a handler only sets completeEventDone and raises
		// the event; the play stays until a later complete or cancel reaches popOrClose. The last
		// argument is true here and false in cancel.
		if (!this.activity.current.completeEventDone && this.activity.events.hasEvent(ICompleteEvent.class)) {
			this.activity.current.completeEventDone = true;
			this.activity.events.raiseEvent(ICompleteEvent.class, this.activity, true);
		} else {
			this.popOrClose();
		}
	}

	@Override
	public void cancel() {

		if (!this.activity.current.completeEventDone && this.activity.events.hasEvent(ICompleteEvent.class)) {
			this.activity.current.completeEventDone = true;
			this.activity.events.raiseEvent(ICompleteEvent.class, this.activity, false);
		} else {
			this.popOrClose();
		}
	}

	@Override
	public void shutDown() {
		this.closeActivity();
	}

	@Override
	public INav replace(final Play play) {
		this.openPlay(play, true);
		return this;
	}

	@Override
	public boolean isClosing() {
		// The key exists only inside closeActivity, between its put and removeKey, so isClosing is
		// true while the extensions' onStop runs and false otherwise.
		return this.activity.getScratchPad().containsKey("ACTIVITY_CLOSING");
	}

	@Override
	public INav launch(final Play play) {
		this.openPlay(play, false);
		return this;
	}

	private void openPlay(final Play play, final boolean replace) {

		//a play is already running: defer the start through the pager
		if (this.activity.stack.size() > 0) {
			// With a play already on the stack, the start is posted to the pager's queue to run
			// later instead of at once; init copies play and replace into the Runnable's fields.
			this.activity.pager.post(new Runnable() {
				Play play;
				boolean replace;

				Runnable init(final Play play, final boolean replace) {
					this.play = play;
					this.replace = replace;
					return this;
				}

				@Override
				public void run() {
					Navigator.this.startPlay(this.play, this.replace);
				}
			}.init(play, replace));

		} else {
			this.startPlay(play, replace);
		}
	}



	/**
	 * Removes the top play; with none left the activity closes, otherwise the play below becomes
	 * current and the player is rebuilt for it.
	 */
	private void popOrClose() {

		// Guard so pop is only called on a non-empty stack.
		if (!this.activity.stack.empty()) {
			this.activity.stack.pop();
		}
		if (this.activity.stack.empty()) {
			this.closeActivity();
		} else {
			this.activity.releaseFragment();
			this.activity.extensions.removeAll(this.activity);
			this.activity.current = this.activity.stack.peek();
			this.activity.current.pageSelected = false;
			this.activity.setupPlayer();
		}
	}

	private void closeActivity() {

		this.activity.releaseFragment();
		this.activity.getScratchPad().put("ACTIVITY_CLOSING", true);

		//Dispose all extensions and raise the event
		this.activity.extensions.removeAll(this.activity).onStop(this.activity);

		// The flag is cleared as soon as the extensions have stopped, so it is already gone when
		// activityFinish runs.
		this.activity.getScratchPad().removeKey("ACTIVITY_CLOSING");

		this.activity.activityFinish();
	}

	private void startPlay(final Play play, final boolean replace) {
		// An invalid play is ignored: nothing is released and the stack is left as it was.
		if (this.activity.isPlayValid(play)) {
			this.activity.releaseFragment();
			this.activity.extensions.removeAll(this.activity);
			ActionBarUtils.restoreActionBar(this.activity);

			Instance instance = new Instance(play);
			// A non-empty startAt chooses the first part by name through find, and its result is
			// used as the position as is; an empty or null value starts at part 0.
			if (!TextUtils.isEmpty(play.getConfig().getStartAt())) {
				instance.position = instance.find(play.getConfig().getStartAt());
			} else {
				instance.position = 0;
			}

			// startPosition records which part the instance opened on.
			instance.startPosition = instance.position;
			instance.pageSelected = false;
			this.activity.current = instance;

			// replace drops every earlier play so the new one is the only entry; launch stacks it
			// on top, and popping later returns to the previous play.
			if (replace) {
				this.activity.stack.clear();
			}

			this.activity.stack.add(instance);
			this.activity.setupPlayer();

		}
	}


	private class NavStack implements INavStack {

		private final PlayerActivity activity;

		NavStack(final PlayerActivity activity) {
			super();
			this.activity = activity;
		}

		@Override
		public int stackCount() {
			return this.activity.stack.size();
		}

		@Override
		public INav pop() {
			return this.pop(true);
		}

		@Override
		public INav pop(final boolean resetParts) {
			// Same guarded pop as popOrClose, but the caller decides whether the uncovered play is
			// rebuilt.
			if (!this.activity.stack.empty()) {
				this.activity.stack.pop();
			}
			if (this.activity.stack.empty()) {
				Navigator.this.closeActivity();
			} else {
				this.activity.releaseFragment();
				this.activity.extensions.removeAll(this.activity);
				this.activity.current = this.activity.stack.peek();
				this.activity.current.pageSelected = false;
				// With resetParts false, setupPlayer is skipped and only addEvents runs for the
				// uncovered play.
				if (resetParts) {
					this.activity.setupPlayer();
				} else {
					this.activity.addEvents();
				}
			}
			return Navigator.this;
		}

		@Override
		public INav first() {
			if (!this.activity.stack.empty()) {
				this.activity.releaseFragment();
				this.activity.extensions.removeAll(this.activity);
				// first keeps only the earliest-added play: it reads index 0 before clear, then
				// pushes it back as the sole entry and rebuilds it.
				this.activity.current = this.activity.stack.get(0);

				this.activity.stack.clear();
				this.activity.stack.push(this.activity.current);

				this.activity.current.pageSelected = false;

				this.activity.setupPlayer();
			}
			return Navigator.this;
		}
	}
}
