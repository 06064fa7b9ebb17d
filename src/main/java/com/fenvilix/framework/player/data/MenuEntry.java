/*
 * Describes one menu item as a name, an icon, a command and an int action, filled in through
 * chained setters that each return the same entry. OnClickListener runs an entry's command against
 * the player when the item is clicked, and holds the player only weakly.
 */
package com.fenvilix.framework.player.data;

import android.view.MenuItem;

import com.fenvilix.framework.player.interfaces.IPlayer;
import com.mikepenz.iconics.typeface.IIcon;

import java.io.Serializable;
import java.lang.ref.WeakReference;

@SuppressWarnings("all")
public class MenuEntry implements Serializable {

	private String name;
	private IIcon icon;
	private IMenuExecute command;
	/**
	 * Stays 2 unless action() is called; addMenuItem in PlayBuilder never calls it.
	 */
	private int action = 2;

	public MenuEntry name(String name) {
		this.name = name;
		return this;
	}

	public MenuEntry icon(IIcon icon) {
		this.icon = icon;
		return this;
	}

	public MenuEntry command(IMenuExecute command) {
		this.command = command;
		return this;
	}

	public MenuEntry action(int action) {
		this.action = action;
		return this;
	}

	public String getName() {
		return name;
	}

	public IIcon getIcon() {
		return icon;
	}

	public IMenuExecute getCommand() {
		return command;
	}

	public int getAction() {
		return action;
	}

	public static class OnClickListener implements MenuItem.OnMenuItemClickListener {

		WeakReference<IPlayer> playerRef;
		IMenuExecute command;

		public OnClickListener(IPlayer player, IMenuExecute command) {
			playerRef = new WeakReference<>(player);
			this.command = command;
		}

		/**
		 * Returns false once the player has been collected, so the click is left unhandled and the
		 * command is skipped.
		 */
		@Override
		public boolean onMenuItemClick(MenuItem item) {
			IPlayer player = playerRef.get();
			if (player != null) {
				command.execute(player);
				return true;
			}
			return false;
		}

	}

	public interface IMenuExecute extends Serializable {
		void execute(IPlayer player);
	}
}
