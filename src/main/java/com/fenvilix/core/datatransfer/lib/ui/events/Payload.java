package com.fenvilix.core.datatransfer.lib.ui.events;

import android.content.Context;

import com.fenvilix.framework.hub.Hub;

/**
 * A command for the transfer screen that is showing, raised as an ICtxEvent on the hub's events.
 */
public class Payload {

    public enum Command {
        Next,
        Refresh,
        Progress,
        Error
    }

    public Command command;
    public Object data;

    public Payload(Command command, Object data) {
        this.command = command;
        this.data = data;
    }

    public static void raiseEvent(Context context, Command command) {
        raiseEvent(context, command, null);
    }

    public static void raiseEvent(Context context, Command command, Object data) {
        Hub.getInstance(context).events().raiseEvent(ICtxEvent.class, new Payload(command, data));
    }
}
