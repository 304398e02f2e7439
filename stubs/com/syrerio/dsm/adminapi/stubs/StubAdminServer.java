/*
 * Stand-in for the admin server's TLS port, which can't be had here: a small
 * TLS server on localhost with its own key (stubs/server.jks) that echoes back
 * what it receives until it is stopped. stubs/dbcerts.jks is the store the
 * server hands over for saveServerCertificate: its certificate as a trusted
 * entry, under the upper-case of MASTER_PASSWORD.
 */
package com.syrerio.dsm.adminapi.stubs;

import java.io.FileInputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.InetAddress;
import java.net.Socket;
import java.security.KeyStore;

import javax.net.ssl.KeyManagerFactory;
import javax.net.ssl.SSLContext;
import javax.net.ssl.SSLServerSocket;
import javax.net.ssl.TrustManagerFactory;

/** An echoing TLS server on localhost. */
public class StubAdminServer implements AutoCloseable {
    /** The server's keystore, which also trusts its own certificate. */
    public static final String KEYSTORE = "stubs/server.jks";

    /** The password of the keystore and of its key. */
    public static final String KEYSTORE_PASSWORD = "serverpw";

    /** The store the server hands over to saveServerCertificate. */
    public static final String DB_CERTS = "stubs/dbcerts.jks";

    /** The master password of DB_CERTS, before SSLComm upper-cases it. */
    public static final String MASTER_PASSWORD = "masterpw";

    private final SSLServerSocket _server;

    /**
     * Starts the server.
     *
     * @param port the port, 0 for a free one
     * @param needClientAuth true to require a client certificate
     * @param protocols the only protocols the server accepts, none for the JDK's default
     * @throws Exception when the key can't be read or the port can't be had
     */
    public StubAdminServer(int port, boolean needClientAuth, String... protocols) throws Exception {
        KeyStore ks = KeyStore.getInstance("JKS");
        try (InputStream in = new FileInputStream(KEYSTORE)) {
            ks.load(in, KEYSTORE_PASSWORD.toCharArray());
        }
        KeyManagerFactory kmf = KeyManagerFactory.getInstance(KeyManagerFactory.getDefaultAlgorithm());
        kmf.init(ks, KEYSTORE_PASSWORD.toCharArray());
        TrustManagerFactory tmf = TrustManagerFactory.getInstance(TrustManagerFactory.getDefaultAlgorithm());
        tmf.init(ks);
        SSLContext ctx = SSLContext.getInstance("TLS");
        ctx.init(kmf.getKeyManagers(), tmf.getTrustManagers(), null);
        _server = (SSLServerSocket) ctx.getServerSocketFactory().createServerSocket(port, 50,
                InetAddress.getLoopbackAddress());
        _server.setNeedClientAuth(needClientAuth);
        if (protocols.length > 0) {
            _server.setEnabledProtocols(protocols);
        }
        Thread acceptor = new Thread(this::serve);
        acceptor.setDaemon(true);
        acceptor.start();
    }

    /** @return the port the server listens on */
    public int getPort() {
        return _server.getLocalPort();
    }

    private void serve() {
        try {
            while (true) {
                Socket client = _server.accept();
                Thread echo = new Thread(() -> echo(client));
                echo.setDaemon(true);
                echo.start();
            }
        } catch (IOException stopped) {
            // the server socket was closed
        }
    }

    private static void echo(Socket client) {
        try (Socket s = client; InputStream in = s.getInputStream(); OutputStream out = s.getOutputStream()) {
            byte[] buffer = new byte[4096];
            for (int n; (n = in.read(buffer)) > 0;) {
                out.write(buffer, 0, n);
                out.flush();
            }
        } catch (IOException closed) {
            // the client left or failed its handshake
        }
    }

    /** Stops the server. */
    @Override
    public void close() throws IOException {
        _server.close();
    }
}
