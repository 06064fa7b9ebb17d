/*
 * Connects the player to a WebSocket relay and links it to one event bus shared across the
 * process. Commands raised as ISendCommand go out over the socket, incoming frames become
 * CommandDTO objects raised as IReceiveCommand, and connection changes are raised as IConnected.
 * add subscribes the handlers, starts a background HandlerThread, resolves the relay URI and
 * connects; remove clears the bus, closes the socket and quits that thread, so add must run before
 * any other instance method. A socket opens only when the player's scratch pad holds a session
 * key. Errors, and closes with any code other than -1, retry after 5 seconds.
 */
package com.fenvilix.healthchecker.ui.plays.remote;

import android.content.Context;
import android.os.Handler;
import android.os.HandlerThread;
import android.support.design.widget.Snackbar;
import android.text.TextUtils;
import android.util.Log;
import android.widget.ProgressBar;

import com.fenvilix.common.utils.SnackBarProvider;
import com.fenvilix.framework.hub.Hub;
import com.fenvilix.framework.hub.events.Events;
import com.fenvilix.framework.hub.events.category.ITypeEvent;
import com.fenvilix.framework.player.Instance;
import com.fenvilix.framework.player.PlayerActivity;
import com.fenvilix.framework.player.extensions.IExtension;
import com.fenvilix.framework.player.interfaces.IPlayer;
import com.fenvilix.healthchecker.R;
import com.fenvilix.healthchecker.ui.plays.remote.dto.CommandDTO;
import com.fenvilix.healthchecker.ui.plays.remote.enums.Type;

import java.lang.ref.WeakReference;
import java.net.URI;
import java.nio.ByteBuffer;
import java.util.HashMap;
import java.util.Map;

import org.java_websocket.client.WebSocketClient;
import org.java_websocket.drafts.Draft_10;
import org.java_websocket.handshake.ServerHandshake;

public class RemoteControlPlugin implements IExtension {




    private static final String TAG = "REMOTE";
    /**
     * Scratch-pad key for the session string; without it connectToServer opens no socket.
     */
    public static final String PARAM_REMOTE_SESSION_KEY = "REMOTE_SESSION_KEY";
    /**
     * Scratch-pad key for the Type role, whose toString is sent as the mode header; it must be set
     * whenever the session key is.
     */
    public static final String PARAM_MODE = "PARAM_MODE";
    /**
     * Settings attribute that replaces the relay URL resource when it is non-empty.
     */
    public static final String PARAM_RELAY_URL = "REMOTE_RELAY_URL";

    private URI uri;
    private WebSocketClient webSocketClient;
    private Handler handler;
    /**
     * Rebuilt on every connectToServer attempt and handed to the client for its opening handshake.
     */
    private Map<String, String> headers;
    private Context context;

    /**
     * Created lazily once and shared by every instance and by the static helpers; volatile so the
     * double-checked lock in getEvents publishes it fully.
     */
    private volatile static Events events;


    private String session;
    private Type type;
    /**
     * Held weakly so the plugin does not keep the activity alive; each use checks for null.
     */
    private WeakReference<IPlayer> weakReferencePlayer;
    /**
     * Non-null only while the connecting snackbar is up, which stops showSnackBar from stacking a
     * second one.
     */
    private Snackbar connectionSnackbar;

    /**
     * Only the first caller's context reaches the Events constructor; later context arguments are
     * ignored.
     */
    private static Events getEvents(Context context) {
        if (events == null) {
            synchronized (RemoteControlPlugin.class) {
                if (events == null) {
                    events = new Events(context);
                }
            }
        }
        return events;
    }


    /**
     * Static entry point: raises ISendCommand on the shared bus, where an added plugin's
     * SendCommand handler turns it into a socket send.
     */
    public static void send(Context context, CommandDTO commandDTO) {

        RemoteControlPlugin.getEvents(context).raiseEvent(ISendCommand.class, commandDTO);
    }

    /**
     * The hasEvent check on the event's class keeps a second instance of the same handler class
     * from being subscribed; synchronized together with unSubscribe.
     */
    public static synchronized <V extends Events.IEventType> void subscribe(Context context, V event) {
        if (!RemoteControlPlugin.getEvents(context).hasEvent(event.getClass())) {
            RemoteControlPlugin.getEvents(context).subscribe(event);
        }
    }

    public static synchronized void unSubscribe(Context context, Class<? extends Events.IEventType> eventClass) {
        RemoteControlPlugin.getEvents(context).unSubscribe(eventClass);

    }

    @Override
    public IExtension.IHooks getHooks() {
        return null;
    }

    @Override
    public void add(PlayerActivity ctx, Instance instance) {
        Log.d(TAG, "Add");
        // The application context is kept so the static bus and resource lookups don't hold the
        // activity.
        this.context = ctx.getApplicationContext();
        RemoteControlPlugin.getEvents(context).subscribe(new SendCommand()).subscribe(new ReceiveCommand());
        // The activity must implement IPlayer, and showSnackBar later casts it back to
        // PlayerActivity.
        weakReferencePlayer = new WeakReference<>((IPlayer) ctx);
        // This looper runs the delayed reconnects, send retries and acks away from the UI thread.
        HandlerThread thread = new HandlerThread("RC");
        thread.start();
        handler = new Handler(thread.getLooper());
        // The relay's address is a setting; until one is stored, the resource's default applies.
        String relay = Hub.getSettings(context).getAttribute(PARAM_RELAY_URL);
        // URI.create throws IllegalArgumentException if the stored setting is not a valid URI.
        uri = URI.create(TextUtils.isEmpty(relay) ? context.getString(R.string.health_checker__remote_server_url) : relay);
        connectToServer();
    }

    @Override
    public void remove(PlayerActivity playerActivity) {
        Log.d(TAG, "Remove");
        RemoteControlPlugin.getEvents(context).clear();
        close();
        // The looper is quit only after close, because close still uses the handler to drop
        // pending callbacks.
        handler.getLooper().quit();
    }

    @Override
    public void bind(PlayerActivity playerActivity, Instance instance) {
        // Re-announces the current state on each bind, so subscribers added after onOpen still
        // learn it.
        RemoteControlPlugin.getEvents(context).raiseEvent(IConnected.class, isConnected());
    }

    private void close() {
        // Drops pending reconnects, retries and acks first, so a queued reconnect can't reopen the
        // socket.
        handler.removeCallbacksAndMessages(null);
        if (webSocketClient != null) {
            if (isConnected()) {
                //set this to -1 so we can specify not to attempt to reconnect
                webSocketClient.getConnection().closeConnection(-1, null);
            }
            webSocketClient.close();
            // Nulling the field lets a later connectToServer build a fresh client.
            webSocketClient = null;
        }
        dismissSnackBar();
    }

    private WebSocketClient getWebsocket() {


        // Builds a new, unconnected client for uri with the Draft_10 handshake, the current
        // headers and a connect timeout of 300.
        return new WebSocketClient(uri, new Draft_10(), headers, 300) {

            @Override
            public void onOpen(ServerHandshake handshakeData) {
                // Hides the connecting snackbar once the handshake succeeds.
                dismissSnackBar();
                Log.d(TAG, "Open");
                RemoteControlPlugin.getEvents(context).raiseEvent(IConnected.class, true);
            }

            @Override
            public void onMessage(String message) {
                // Text frames are parsed as JSON and re-raised for ReceiveCommand.
                CommandDTO commandDTO = CommandDTO.fromJson(message);
                RemoteControlPlugin.getEvents(context).raiseEvent(IReceiveCommand.class, commandDTO);
            }

            @Override
            public void onMessage(ByteBuffer data) {

                // Binary frames take the same path, decoded from the buffer's backing array.
                CommandDTO commandDTO = CommandDTO.fromJson(new String(data.array()));
                Log.d(TAG, String.format("Message Received: [%s] %s", session, commandDTO.toString()));
                RemoteControlPlugin.getEvents(context).raiseEvent(IReceiveCommand.class, commandDTO);
            }

            @Override
            public void onClose(int code, String reason, boolean remote) {
                // Subscribers hear false on every close, including the deliberate one made by
                // close().
                RemoteControlPlugin.getEvents(context).raiseEvent(IConnected.class, false);
                Log.d(TAG, String.format("Closed: [%d, %s, %s]", code, reason, (remote ? "true" : "false")));
                //code if -1 then nothing to reconnect.
                if (code != -1)
                    reconnect();

            }

            @Override
            public void onError(Exception ex) {
                Log.d(TAG, String.format("Error: %s]", (ex.getMessage() == null) ? ex.getClass().getSimpleName() : ex.getMessage()));
                // Every error schedules a reconnect, whatever its cause.
                reconnect();
            }
        };
    }


    private void connectToServer() {
        // Does nothing while a client exists, so overlapping retries and reconnects don't open
        // parallel sockets; with no player or no session key it also leaves webSocketClient null.
        if (webSocketClient == null) {
            headers = new HashMap<>();
            IPlayer player = weakReferencePlayer.get();
            if (player != null) {
                session = (String) player.getScratchPad().get(PARAM_REMOTE_SESSION_KEY);
                type = (Type) player.getScratchPad().get(PARAM_MODE);
                if (session != null) {
                    headers.put("x-inhance-session", session);
                    headers.put("x-inhance-mode", type.toString());
                    Log.d(TAG, String.format("Session = %s, type = %s", session, type));
                    // The snackbar goes up before connecting and stays until onOpen or close
                    // dismisses it.
                    showSnackBar();
                    webSocketClient = getWebsocket();
                    if (webSocketClient != null) {
                        webSocketClient.connect();
                    }
                }
            }
        }
    }

    /**
     * Closes any remaining connection and forgets the client, then calls connectToServer after
     * 5000 ms, so repeated failures retry every 5 seconds while the session key is present.
     */
    private void reconnect() {

        if (webSocketClient != null && webSocketClient.getConnection() != null) {
            webSocketClient.getConnection().close();
        }

        webSocketClient = null;
        handler.postDelayed(new Runnable() {
            @Override
            public void run() {
                connectToServer();
            }
        }, 5000);
    }

    /**
     * Event types on the shared bus; each handler receives the payload type named here.
     */
    public interface ISendCommand extends ITypeEvent<CommandDTO> {
    }

    public interface IReceiveCommand extends ITypeEvent<CommandDTO> {
    }

    public interface IConnected extends ITypeEvent<Boolean> {
    }

    /**
     * True only when a client exists and its connection is open; false before the first connect
     * and after close.
     */
    private boolean isConnected() {
        return webSocketClient != null && webSocketClient.getConnection() != null ? webSocketClient.getConnection().isOpen() : false;
    }

    private void showSnackBar() {
        if (connectionSnackbar == null) {
            PlayerActivity activity = (PlayerActivity) weakReferencePlayer.get();
            if (activity != null) {
                // The snackbar is indefinite, so it stays up until dismissSnackBar; a spinner is
                // appended to its layout.
                connectionSnackbar = SnackBarProvider.createSnackBar(activity.getActivity().findViewById(android.R.id.content), context.getString(R.string.health_checker__remote_connecting), Snackbar.LENGTH_INDEFINITE);
                if (connectionSnackbar != null) {
                    Snackbar.SnackbarLayout snackbarLayout = (Snackbar.SnackbarLayout) connectionSnackbar.getView();
                    ProgressBar progressBar = new ProgressBar(context);
                    snackbarLayout.addView(progressBar);
                    connectionSnackbar.show();
                }

            }
        }
    }

    private void dismissSnackBar() {
        if (connectionSnackbar != null) {
            connectionSnackbar.dismiss();
            connectionSnackbar = null;
        }
    }

    /**
     * Null commands are dropped. With no open socket the command is re-raised every 1000 ms, after
     * starting a connection if no client exists. For example, a command raised while connecting is
     * re-raised at 1000 ms and sent then if the socket has opened. With no session key it keeps
     * retrying until remove clears the handler.
     */
    public class SendCommand implements ISendCommand {
        @Override
        public void onEvent(final Context context, final CommandDTO command) {

            if (command != null) {

                if (webSocketClient == null || !isConnected()) {

                    if (webSocketClient == null)
                        connectToServer();

                    handler.postDelayed(new Runnable() {
                        @Override
                        public void run() {
                            // Re-raising goes back through the bus, so this same handler tries
                            // again.
                            RemoteControlPlugin.getEvents(context).raiseEvent(ISendCommand.class, command);
                        }
                    }, 1000);
                } else {
                    Log.d(TAG, String.format("Sending: [%s] %s", session, command.toString()));
                    // Serialized with the shared Gson from ServiceGenerator.
                    webSocketClient.send(command.toJson());
                }
            }
        }
    }

    /**
     * Any non-ack command is acked after 500 ms with a new CommandDTO that has the same name and
     * ack set but no payload; acks are not acked back, so two peers don't loop. The ack is
     * scheduled before getCommandEnum runs, so it is sent even when the name matches no Command
     * constant and valueOf throws.
     */
    public class ReceiveCommand implements IReceiveCommand {
        @Override
        public void onEvent(Context context, final CommandDTO command) {

            IPlayer player = weakReferencePlayer.get();
            if (player != null) {

                //send ack
                if (!command.isAck()) {

                    handler.postDelayed(new Runnable() {
                        @Override
                        public void run() {
                            CommandDTO response = new CommandDTO(command.getCommand());
                            response.setAck(true);
                            // Uses the plugin's stored application context, not this handler's
                            // context parameter.
                            RemoteControlPlugin.getEvents(RemoteControlPlugin.this.context).raiseEvent(ISendCommand.class, response);
                        }
                    }, 500);
                }

                switch (command.getCommandEnum()) {
                    case START:

                        // START moves to DETECTION_SCREEN unless the player is already there;
                        // other commands are ignored here.
                        if (!player.getPart().getName().equals("DETECTION_SCREEN")) {
                            player.nav().goPart("DETECTION_SCREEN");
                        }
                        break;
                }
            }

        }
    }

}
