/*
 * Base for Chilkat socket wrappers. connect keeps retrying a CkSocket connection until it
 * succeeds, the thread is interrupted or the timeout passes. The send and receive methods then
 * exchange text over that one socket field, and each first throws ConnectionException if no socket
 * exists. Text messages are read up to a closing </Comm> tag, with the read idle limit set for
 * each call and reset to 10 seconds afterwards.
 */
package com.fenvilix.core.datatransfer.lib.transfer.p2p.session2;

import android.text.TextUtils;
import android.util.Log;

import com.chilkatsoft.CkByteData;
import com.chilkatsoft.CkSocket;
import com.fenvilix.core.datatransfer.lib.content.dto.IDto;
import com.fenvilix.core.datatransfer.lib.content.dto.ScanSummary;
import com.fenvilix.core.datatransfer.lib.exceptions.ConnectionException;

import java.io.IOException;
import java.io.InterruptedIOException;

public abstract class SocketBase {
	static {
        // This runs once, when the class loads. A failure is only logged, so the class still loads
        // without the native code.
        try {
            // Load the Chilkat native library; System.loadLibrary may throw an UnsatisfiedLinkError.
            System.loadLibrary("chilkatsocket");
        } catch (UnsatisfiedLinkError e) {
            Log.e("SocketBase", "library not loaded");
        }
    }

	protected CkSocket socket;
	protected String ipAddress;
	protected String password;
	/**
	 * Only connect's retry loop reads this limit, and setTimeout changes it.
	 */
	protected int timeout = 10 * 1000;		// default to 10 seconds
	/**
	 * Only closeGracefully uses this value, as its close wait.
	 */
	protected final int defaultTimeout = 20 * 1000;
	
	
	public SocketBase() {
	    
	}
	
	public void connectToPort(int port) throws IOException {
		// Without an address this fails before any socket is created.
		if (getIpAddress() == null)  throw new ConnectionException("IP address not set");
		connect(getIpAddress(), port);
	}
	
	public void connect(String host, int port) throws IOException {
		// Each call replaces the socket field with a fresh socket.
		socket = createSocket();

        long startMs = System.currentTimeMillis();
        // Each attempt waits at most 5000 ms, and a failure pauses 500 ms before the next one.
        // Elapsed time is checked only after a failed attempt, so with the default 10000 ms the
        // Timeout can come somewhat after 10 s.
        while (!Thread.currentThread().isInterrupted()) {
                boolean success;
                success = socket.Connect(host, port, true, 5000);
                if (success) {
                        // If the thread is interrupted while a connect succeeds, the socket is
                        // closed and the interrupt is reported as InterruptedIOException.
                        if (Thread.currentThread().isInterrupted()) {
                        	close();
                        	throw new InterruptedIOException();
                        }
                        Log.d("SocketBase", "Client connected");
                        break;
                }else {
                    long now = System.currentTimeMillis();
                    if (now - startMs > timeout) {		// waited too long
                            Log.e("SocketBase", socket.lastErrorText());
                            throw new ConnectionException("Timeout");
                    }
                    // Try to connect again after 500 ms (1/2 second):
                    socket.SleepMs(500);
                }
        }

        // This also covers a thread that was interrupted before any attempt succeeded: the loop
        // exits unconnected and this exception is thrown.
        if (!socket.get_IsConnected())  throw new ConnectionException("Unable to create connection");
	}
	
	/**
	 * Gives each new socket 10 second read and send idle limits and a fixed cipher list.
	 */
	protected CkSocket createSocket() {
		CkSocket socket = new CkSocket();

        socket.UnlockComponent("YOUR_CHILKAT_UNLOCK_CODE");
        
        //  After we're connected to the server, wait a max of 10 seconds when reading responses....
        socket.put_MaxReadIdleMs(10000);
        
        // Wait a max of 10 seconds when sending data...
        socket.put_MaxSendIdleMs(10000);
        
        // Only allow categories of encryption algorithms we're using...
        socket.put_SslAllowedCiphers("rsa1024, aes256-gcm, aes128-gcm, aes256-cbc, aes128-cbc");
        
        return socket;
	}
		
	public void sendDto(IDto dto) throws IOException {
		String xml = dto.serialize();
		sendString(xml);
	}
	
	public void sendString(String data) throws ConnectionException {
		ensureSocket();
		boolean success = socket.SendString(data);
		if (!success) {
			throw new ConnectionException("Failed to send text");
		}		
	}

	public String receive() throws ConnectionException {
		return receiveWithTimeout(10000);
	}

	public String receiveWithTimeout(int timeoutMs) throws ConnectionException {
		ensureSocket();
		 socket.put_MaxReadIdleMs(timeoutMs);
		 // The idle limit applies only to this read and goes back to 10000 ms afterwards, whatever
		 // the caller passed.
		 String data = socket.receiveUntilMatch("</Comm>");
		 socket.put_MaxReadIdleMs(10000);		// put back to default
		 // An empty or null result becomes a ConnectionException carrying Chilkat's last error
		 // text.
		 if (TextUtils.isEmpty(data)) {
			throw new ConnectionException(socket.lastErrorText());
		}
		return data;
	}

	public String receiveBytes(long bytes) throws IOException {
		ensureSocket();
		CkByteData data = new CkByteData();
		boolean success;
        // The read asks for exactly the requested byte count, and the bytes are then decoded as
        // UTF-8.
        success = socket.ReceiveBytesN(bytes, data);
        if (!success) {
        	throw new ConnectionException(socket.lastErrorText());
        }
        return new String(data.toByteArray(), "UTF-8");
	}

	/**
	 * Waits up to defaultTimeout (20 s), where close waits 1 s. Neither does anything if no socket
	 * was ever created.
	 */
	public void closeGracefully() {
		if (socket != null) {
			socket.Close(defaultTimeout);			// close gracefully (we're done and it's ok to close)
		}
	}
	
	public void close() {
		if (socket != null) {
			socket.Close(1000);
		}		
	}

	public String getIpAddress() {
		return ipAddress;
	}

	public void setIpAddress(String ipAddress) {
		this.ipAddress = ipAddress;
	}

	public String getPassword() {
		return password;
	}

	public void setPassword(String password) {
		this.password = password;
	}


	public void setTimeout(int timeout) {
		this.timeout = timeout;
	}

	protected void ensureSocket() throws ConnectionException {
		if (socket == null)  throw new ConnectionException("socket is null");
	}
	
	public ScanSummary receiveScanSummary() throws ConnectionException{
		// A scan summary may take up to 300000 ms (5 minutes) to arrive.
		String xml = this.receiveWithTimeout(300000);
		return new ScanSummary(xml);
	}
	
	public static String getLibraryVersion(){
	    // A throwaway socket is created only to read the library version.
	    CkSocket k = new CkSocket();
	    return k.version();
	}	
}
