// Small replacement for the Chilkat class CkSocket (commercial, not served), written over javax.net.ssl.
package com.chilkatsoft;

import java.io.BufferedInputStream;
import java.io.EOFException;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.InetSocketAddress;
import java.net.ServerSocket;
import java.net.Socket;
import java.net.SocketTimeoutException;
import java.nio.charset.Charset;
import java.security.KeyStore;
import java.security.cert.Certificate;
import java.security.cert.X509Certificate;
import java.util.Arrays;
import java.util.concurrent.Executors;
import java.util.concurrent.ScheduledExecutorService;
import java.util.concurrent.ScheduledFuture;
import java.util.concurrent.ThreadFactory;
import java.util.concurrent.TimeUnit;

import javax.net.ssl.KeyManagerFactory;
import javax.net.ssl.SSLContext;
import javax.net.ssl.SSLSocket;
import javax.net.ssl.TrustManager;
import javax.net.ssl.X509TrustManager;

public class CkSocket {
    private static final Charset UTF8 = Charset.forName("UTF-8");
    private static final int SEND_SLICE = 64 * 1024;

    // Closes the plain socket under a send or close that has made no progress in time (sockets have no write timeout).
    private static final ScheduledExecutorService watchdog = Executors.newSingleThreadScheduledExecutor(new ThreadFactory() {
        @Override
        public Thread newThread(Runnable r) {
            Thread thread = new Thread(r, "CkSocket-watchdog");
            thread.setDaemon(true);
            return thread;
        }
    });

    private int maxReadIdleMs;
    private int maxSendIdleMs;
    private SSLContext serverContext;
    private ServerSocket serverSocket;
    private Socket socket;
    private Socket raw;
    private InputStream in;
    private OutputStream out;
    private String lastError = "";

    public CkSocket() {
    }

    // The replacement has no licence of its own to unlock; the app ignores the result.
    public boolean UnlockComponent(String unlockCode) {
        return false;
    }

    public String version() {
        return "chilkat-replacement 1.0 (javax.net.ssl, " + System.getProperty("java.version") + ")";
    }

    public String lastErrorText() {
        return lastError;
    }

    public void put_MaxReadIdleMs(int ms) {
        maxReadIdleMs = ms;
        if (socket != null) {
            try {
                socket.setSoTimeout(ms);
            } catch (IOException e) {
                lastError = e.toString();
            }
        }
    }

    public void put_MaxSendIdleMs(int ms) {
        maxSendIdleMs = ms;
    }

    public int get_MaxSendIdleMs() {
        return maxSendIdleMs;
    }

    // Not applied: both ends are this replacement, so they agree on the JSSE default suites.
    public void put_SslAllowedCiphers(String ciphers) {
    }

    public void SleepMs(int ms) {
        try {
            Thread.sleep(ms);
        } catch (InterruptedException e) {
            Thread.currentThread().interrupt();
        }
    }

    // Client side. The server certificate is not verified: the app checks the peer with its password exchange.
    public boolean Connect(String host, int port, boolean ssl, int maxWaitMs) {
        Close(0);
        Socket plain = new Socket();
        try {
            plain.connect(new InetSocketAddress(host, port), maxWaitMs);
            Socket connected = plain;
            if (ssl) {
                SSLContext context = SSLContext.getInstance("TLS");
                context.init(null, new TrustManager[] {new TrustAll()}, null);
                SSLSocket sslSocket = (SSLSocket) context.getSocketFactory().createSocket(plain, host, port, true);
                sslSocket.setSoTimeout(maxWaitMs);
                sslSocket.startHandshake();
                connected = sslSocket;
            }
            attach(connected, plain);
            return true;
        } catch (Exception e) {
            lastError = "Connect to " + host + ":" + port + " failed: " + e;
            closeQuietly(plain);
            return false;
        }
    }

    public boolean get_IsConnected() {
        return socket != null && socket.isConnected() && !socket.isClosed();
    }

    // Clients present no certificate, so the DN only has to be there (it is empty when the certificate didn't load).
    public boolean AddSslAcceptableClientCaDn(String dn) {
        if (dn == null || dn.length() == 0) {
            lastError = "No client CA DN given";
            return false;
        }
        return true;
    }

    // Makes this socket a TLS server with the certificate and its private key.
    public boolean InitSslServer(CkCert cert) {
        X509Certificate certificate = cert.certificate();
        if (certificate == null || cert.privateKey() == null) {
            lastError = "InitSslServer: the certificate or its private key is not loaded";
            return false;
        }
        try {
            char[] password = new char[0];
            KeyStore keyStore = KeyStore.getInstance(KeyStore.getDefaultType());
            keyStore.load(null, null);
            keyStore.setKeyEntry("server", cert.privateKey(), password, new Certificate[] {certificate});
            KeyManagerFactory keyManagers = KeyManagerFactory.getInstance(KeyManagerFactory.getDefaultAlgorithm());
            keyManagers.init(keyStore, password);
            SSLContext context = SSLContext.getInstance("TLS");
            context.init(keyManagers.getKeyManagers(), null, null);
            serverContext = context;
            return true;
        } catch (Exception e) {
            lastError = "InitSslServer failed: " + e;
            return false;
        }
    }

    // Listens on all interfaces; accepted connections are TLS if InitSslServer was called.
    public boolean BindAndListen(int port, int backlog) {
        try {
            ServerSocket server = new ServerSocket();
            server.setReuseAddress(true);
            try {
                server.bind(new InetSocketAddress(port), backlog);
            } catch (IOException e) {
                server.close();
                throw e;
            }
            closeQuietly(serverSocket);
            serverSocket = server;
            return true;
        } catch (IOException e) {
            lastError = "BindAndListen on port " + port + " failed: " + e;
            return false;
        }
    }

    // Returns the accepted (and, for TLS, handshaken) connection, or null when none came within maxWaitMs.
    public CkSocket AcceptNextConnection(int maxWaitMs) {
        if (serverSocket == null) {
            lastError = "AcceptNextConnection: not listening";
            return null;
        }
        Socket accepted = null;
        try {
            serverSocket.setSoTimeout(maxWaitMs);
            accepted = serverSocket.accept();
            Socket connected = accepted;
            if (serverContext != null) {
                SSLSocket sslSocket = (SSLSocket) serverContext.getSocketFactory().createSocket(
                        accepted, accepted.getInetAddress().getHostAddress(), accepted.getPort(), true);
                sslSocket.setUseClientMode(false);
                sslSocket.setSoTimeout(maxWaitMs);
                sslSocket.startHandshake();
                connected = sslSocket;
            }
            CkSocket connection = new CkSocket();
            connection.maxReadIdleMs = maxReadIdleMs;
            connection.maxSendIdleMs = maxSendIdleMs;
            connection.attach(connected, accepted);
            return connection;
        } catch (SocketTimeoutException e) {
            lastError = accepted == null ? "AcceptNextConnection: no connection within " + maxWaitMs + " ms"
                    : "AcceptNextConnection: TLS handshake timed out";
            closeQuietly(accepted);
            return null;
        } catch (IOException e) {
            lastError = "AcceptNextConnection failed: " + e;
            closeQuietly(accepted);
            return null;
        }
    }

    public boolean SendString(String text) {
        return write(text.getBytes(UTF8));
    }

    public boolean SendBytes(CkByteData data) {
        return write(data.toByteArray());
    }

    // Reads until the match arrives; returns everything read including the match, or null on failure.
    public String receiveUntilMatch(String match) {
        if (!checkConnected()) return null;
        byte[] pattern = match.getBytes(UTF8);
        byte[] received = new byte[1024];
        int count = 0;
        try {
            while (count < pattern.length || !endsWith(received, count, pattern)) {
                int b = in.read();
                if (b < 0) throw new EOFException("connection closed by the peer");
                if (count == received.length) received = Arrays.copyOf(received, count * 2);
                received[count++] = (byte) b;
            }
            return new String(received, 0, count, UTF8);
        } catch (IOException e) {
            lastError = "receiveUntilMatch failed after " + count + " bytes: " + e;
            return null;
        }
    }

    // Reads exactly n bytes and appends them to out.
    public boolean ReceiveBytesN(long n, CkByteData out) {
        if (!checkConnected()) return false;
        if (n < 0 || n > Integer.MAX_VALUE) {
            lastError = "ReceiveBytesN: bad byte count " + n;
            return false;
        }
        byte[] bytes = new byte[(int) n];
        int done = 0;
        try {
            while (done < bytes.length) {
                int read = in.read(bytes, done, bytes.length - done);
                if (read < 0) throw new EOFException("connection closed by the peer");
                done += read;
            }
        } catch (IOException e) {
            lastError = "ReceiveBytesN received " + done + " of " + n + " bytes: " + e;
            return false;
        }
        out.appendByteArray(bytes);
        return true;
    }

    // Closes the connection (TLS close_notify, cut off after maxWaitMs) and the listen socket.
    public boolean Close(int maxWaitMs) {
        boolean ok = true;
        if (socket != null) {
            ScheduledFuture<?> guard = guard(raw, maxWaitMs);
            try {
                ok = closeQuietly(socket);
            } finally {
                if (guard != null) guard.cancel(false);
            }
            closeQuietly(raw);
            socket = null;
            raw = null;
            in = null;
            out = null;
        }
        if (serverSocket != null) {
            ok &= closeQuietly(serverSocket);
            serverSocket = null;
        }
        return ok;
    }

    private void attach(Socket connected, Socket plain) throws IOException {
        connected.setSoTimeout(maxReadIdleMs);
        socket = connected;
        raw = plain;
        in = new BufferedInputStream(connected.getInputStream());
        out = connected.getOutputStream();
    }

    private boolean checkConnected() {
        if (!get_IsConnected()) {
            lastError = "Not connected";
            return false;
        }
        return true;
    }

    private boolean write(byte[] bytes) {
        if (!checkConnected()) return false;
        try {
            for (int offset = 0; offset < bytes.length; offset += SEND_SLICE) {
                ScheduledFuture<?> guard = guard(raw, maxSendIdleMs);
                try {
                    out.write(bytes, offset, Math.min(SEND_SLICE, bytes.length - offset));
                    out.flush();
                } finally {
                    if (guard != null) guard.cancel(false);
                }
            }
            return true;
        } catch (IOException e) {
            lastError = "Send failed (MaxSendIdleMs " + maxSendIdleMs + "): " + e;
            return false;
        }
    }

    // Closes the plain socket after ms unless cancelled first; null for no limit.
    private static ScheduledFuture<?> guard(final Socket plain, int ms) {
        if (ms <= 0 || plain == null) return null;
        return watchdog.schedule(new Runnable() {
            @Override
            public void run() {
                closeQuietly(plain);
            }
        }, ms, TimeUnit.MILLISECONDS);
    }

    private static boolean endsWith(byte[] bytes, int count, byte[] pattern) {
        for (int i = 1; i <= pattern.length; i++) {
            if (bytes[count - i] != pattern[pattern.length - i]) return false;
        }
        return true;
    }

    private static boolean closeQuietly(java.io.Closeable closeable) {
        if (closeable == null) return true;
        try {
            closeable.close();
            return true;
        } catch (IOException e) {
            return false;
        }
    }

    private static final class TrustAll implements X509TrustManager {
        @Override
        public void checkClientTrusted(X509Certificate[] chain, String authType) {
        }

        @Override
        public void checkServerTrusted(X509Certificate[] chain, String authType) {
        }

        @Override
        public X509Certificate[] getAcceptedIssuers() {
            return new X509Certificate[0];
        }
    }
}
