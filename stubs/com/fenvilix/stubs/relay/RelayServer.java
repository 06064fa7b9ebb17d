// Stands in for the buddy test's remote relay: a WebSocket server on the loopback address that passes each phone's messages to the other phone of the same session.
package com.fenvilix.stubs.relay;

import org.java_websocket.WebSocket;
import org.java_websocket.handshake.ClientHandshake;
import org.java_websocket.server.WebSocketServer;

import java.io.IOException;
import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.net.ServerSocket;
import java.util.ArrayList;
import java.util.Collection;
import java.util.Collections;
import java.util.List;
import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;

/**
 * A phone joins with the headers x-inhance-session (the tag code of the phone under test) and
 * x-inhance-mode (Buddy or Target); one without them is turned away. A text message goes to the
 * session's phones of the other mode; with none connected it is dropped, as the phones resend.
 */
public class RelayServer extends WebSocketServer {

	static final String SESSION = "x-inhance-session";
	static final String MODE = "x-inhance-mode";

	// concurrent collections, not a lock on the server: WebSocketServer.stop holds that while the selector thread closes the phones
	private final Map<WebSocket, String[]> peers = new ConcurrentHashMap<>();
	/** every message passed on, as "session mode: text" */
	private final List<String> relayed = Collections.synchronizedList(new ArrayList<String>());

	private RelayServer(InetSocketAddress address) {
		super(address);
	}

	/** Starts on a free loopback port. */
	public static RelayServer open() throws IOException {
		int port;
		try (ServerSocket probe = new ServerSocket(0, 1, InetAddress.getLoopbackAddress())) {
			port = probe.getLocalPort();
		}
		RelayServer relay = new RelayServer(new InetSocketAddress(InetAddress.getLoopbackAddress(), port));
		relay.start();
		return relay;
	}

	/** The address the phones' relay setting takes. */
	public String getUrl() {
		return "ws://" + getAddress().getAddress().getHostAddress() + ":" + getAddress().getPort() + "/";
	}

	public List<String> getRelayed() {
		return new ArrayList<>(relayed);
	}

	/**
	 * Closes the phones first, then stops: the library's stop holds its connection set while it closes
	 * each phone, and its selector thread, closing a phone that has gone, holds that phone and waits for the set.
	 */
	@Override
	public void stop(int timeout) throws IOException, InterruptedException {
		Collection<WebSocket> connections = connections();
		List<WebSocket> open;
		synchronized (connections) {
			open = new ArrayList<>(connections);
		}
		for (WebSocket socket : open) socket.close(1001, "relay stopped");
		for (long end = System.currentTimeMillis() + timeout; System.currentTimeMillis() < end; Thread.sleep(20)) {
			synchronized (connections) {
				if (connections.isEmpty()) break;
			}
		}
		super.stop(timeout);
	}

	@Override
	public void onOpen(WebSocket socket, ClientHandshake handshake) {
		String session = handshake.getFieldValue(SESSION);
		String mode = handshake.getFieldValue(MODE);
		if (session == null || session.isEmpty() || mode == null || mode.isEmpty()) {
			socket.close(1008, "session and mode headers required");
			return;
		}
		peers.put(socket, new String[] {session, mode});
	}

	@Override
	public void onMessage(WebSocket socket, String message) {
		String[] sender = peers.get(socket);
		if (sender == null) return;
		relayed.add(sender[0] + " " + sender[1] + ": " + message);
		for (Map.Entry<WebSocket, String[]> peer : peers.entrySet()) {
			String[] to = peer.getValue();
			if (to[0].equals(sender[0]) && !to[1].equals(sender[1]) && peer.getKey().isOpen()) {
				peer.getKey().send(message);
			}
		}
	}

	@Override
	public void onClose(WebSocket socket, int code, String reason, boolean remote) {
		peers.remove(socket);
	}

	@Override
	public void onError(WebSocket socket, Exception ex) {
		if (socket != null) peers.remove(socket);
	}
}
