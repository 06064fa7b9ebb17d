/*
 * Declares the hub contract: event access, initialisation, token activation, launching named
 * nodes, going home, running a payload on a play's node, and storing or fetching scenes by play
 * id.
 */
package com.fenvilix.framework.hub.interfaces;

import com.fenvilix.framework.hub.events.IEvents;
import com.fenvilix.framework.player.data.Play;
import com.fenvilix.framework.player.interfaces.IPlay;

public interface IHub {
    IEvents events();

    IHub initialise();

    boolean isActivated();

    void activate(String authToken);

    boolean launch(String... nodeNames);

    void goHome();

    boolean exec(String playId, String node, Object payload);

    IHub setScene(String playId, String name, IPlay play);

    Play getScene(String playId, String name);
}
