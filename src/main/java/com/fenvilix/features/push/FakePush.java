package com.fenvilix.features.push;

import android.content.Context;
import android.os.Bundle;

import com.fenvilix.framework.hub.Hub;
import com.fenvilix.framework.hub.events.event.IPushEvent;

/**
 * Hands a device command to the push listeners as if the server had pushed it, under the "cmd"
 * extra that push commands carry.
 */
public class FakePush {

    public enum Command {
        Lock,
        Unlock
    }

    public static void sendCommand(Context context, Command command) {
        Bundle extras = new Bundle();
        extras.putString("cmd", command.name());
        Hub.getInstance(context).events().raiseEvent(IPushEvent.class, extras);
    }
}
