/*
 * Exercises SSLComm against an echoing TLS stub server that is started once for the class on a
 * free loopback port, checking the numeric codes SSLComm returns for connecting, sending, saving a
 * server certificate and changing timeouts. startServer must run before any SSLComm is built,
 * since it re-enables older TLS versions and registers an extra SSLContext provider. Tests share
 * the one server; tests that need client authentication or a restricted protocol start their own
 * server and close it through try-with-resources. The timeouts test reads socket options from log
 * messages and restores the properties and logger state in finally.
 */
package com.syrerio.dsm.adminapi.session;

import static com.syrerio.dsm.adminapi.stubs.StubAdminServer.DB_CERTS;
import static com.syrerio.dsm.adminapi.stubs.StubAdminServer.KEYSTORE;
import static com.syrerio.dsm.adminapi.stubs.StubAdminServer.KEYSTORE_PASSWORD;
import static com.syrerio.dsm.adminapi.stubs.StubAdminServer.MASTER_PASSWORD;
import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import com.syrerio.dsm.adminapi.stubs.StubAdminServer;
import com.syrerio.dsm.adminapi.stubs.TlsV2Provider;
import com.syrerio.dsm.adminapi.util.TrustStoreManager;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.net.ServerSocket;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Paths;
import java.security.KeyStore;
import java.security.Security;
import java.security.cert.Certificate;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;
import java.util.logging.Handler;
import java.util.logging.Level;
import java.util.logging.LogRecord;
import java.util.logging.Logger;

import org.junit.AfterClass;
import org.junit.BeforeClass;
import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;

public class SSLCommTest {

    /**
     * Gives each test a fresh directory, removed afterwards, which trustNewServer uses for its
     * truststore file.
     */
    @Rule
    public TemporaryFolder _folder = new TemporaryFolder();

    /**
     * Shared by every test; port 0 makes the stub bind a free port, read back through getPort.
     */
    private static StubAdminServer _server;

    @BeforeClass
    public static void startServer() throws Exception {
        // allow TLSv1 and TLSv1.1, as a JVM kept for older servers does, before JSSE reads it
        Security.setProperty("jdk.tls.disabledAlgorithms",
                Security.getProperty("jdk.tls.disabledAlgorithms").replaceAll("TLSv1(\\.1)?,\\s*", ""));
        // The provider serves SSLContext "SSL_TLSv2" by delegating to the JDK's "TLS" context, so
        // it has to be registered before any SSLComm asks for a context.
        Security.addProvider(new TlsV2Provider());
        // false means no client certificate is required, and with no protocol list the server
        // accepts the JDK defaults.
        _server = new StubAdminServer(0, false);
    }

    @AfterClass
    public static void stopServer() throws Exception {
        _server.close();
    }

    /**
     * send returns 0 on success, and receive must give back exactly the six bytes of "hello\n".
     */
    private static void exchange(SSLComm comm) throws Exception {
        byte[] line = "hello\n".getBytes(StandardCharsets.UTF_8);
        // sent in two records, so the echo comes back in two reads
        assertEquals(0, comm.send(Arrays.copyOf(line, 3)));
        comm.flush();
        assertEquals(0, comm.send(Arrays.copyOfRange(line, 3, line.length)));
        comm.flush();
        assertArrayEquals(line, comm.receive(line.length));
    }

    @Test
    public void connectAndExchange() throws Exception {
        // Both protocol modes must connect to the default server and echo correctly.
        for (boolean tls12Only : new boolean[] { true, false }) {
            SSLComm comm = new SSLComm(DB_CERTS, null, -1, false, tls12Only);
            assertEquals(0, comm.openConnection("localhost", _server.getPort()));
            exchange(comm);
            comm.closeConnection();
            assertFalse(comm.isConnected());
            // Once the connection is closed, send reports 211 rather than throwing.
            assertEquals(211, comm.send(new byte[1]));
        }
        // This server accepts only TLSv1.1, so a client limited to TLS 1.2 fails the handshake
        // with 221.
        try (StubAdminServer tls11 = new StubAdminServer(0, false, "TLSv1.1")) {
            assertEquals("TLS 1.2 only", 221,
                    new SSLComm(DB_CERTS, null, -1, false, true).openConnection("localhost", tls11.getPort()));
        }
    }

    @Test
    public void trustNewServer() throws Exception {
        String trustStore = new File(_folder.getRoot(), "api.jks").getPath();
        new TrustStoreManager(trustStore, "tspw").saveSafeTrustStore();
        int port = _server.getPort();
        SSLComm comm = new SSLComm(trustStore, -1);
        // The stub's certificate is not yet trusted here, so the result is 222, yet the chain the
        // server presented stays readable below.
        assertEquals(222, comm.openConnection("localhost", port));
        byte[] dbCerts = Files.readAllBytes(Paths.get(DB_CERTS));
        // The expected certificate is the "server" entry of DB_CERTS, opened with the upper-cased
        // master password.
        Certificate serverCert = new TrustStoreManager(dbCerts, MASTER_PASSWORD.toUpperCase()).getKs()
                .getCertificate("server");
        assertEquals(serverCert, comm.getHandshakeCertChain()[0]);

        // saveServerCertificate returns 214 for a wrong master password, 221 when the store's
        // certificate differs from the handshake one, and 0 once it is saved.
        assertEquals("wrong master password", 214,
                comm.saveServerCertificate(dbCerts, "localhost", port, "wrong", "tspw"));
        assertEquals("certificates that don't match", 221,
                comm.saveServerCertificate(otherStore("OTHER"), "localhost", port, "other", "tspw"));
        assertEquals(0, comm.saveServerCertificate(dbCerts, "localhost", port, MASTER_PASSWORD, "tspw"));
        comm.closeConnection();

        // The certificate is stored under "localhost-" plus the port, for example
        // "localhost-50123", and a new SSLComm on the same store then connects with 0.
        assertTrue(new TrustStoreManager(trustStore, "tspw").getKs().isCertificateEntry("localhost-" + port));
        assertEquals(0, new SSLComm(trustStore, -1).openConnection("localhost", port));
    }

    /** A store whose one trusted certificate is a CA of the JDK's, not the server's. */
    private static byte[] otherStore(String password) throws Exception {
        // A null password loads cacerts without an integrity check; the first alias's certificate
        // is enough to mismatch the server.
        KeyStore cacerts = KeyStore.getInstance(new File(System.getProperty("java.home"), "lib/security/cacerts"),
                (char[]) null);
        KeyStore other = KeyStore.getInstance("JKS");
        other.load(null, null);
        other.setCertificateEntry("ca", cacerts.getCertificate(cacerts.aliases().nextElement()));
        ByteArrayOutputStream bytes = new ByteArrayOutputStream();
        other.store(bytes, password.toCharArray());
        return bytes.toByteArray();
    }

    @Test
    public void connectionErrors() throws Exception {
        int port = _server.getPort();
        // A null host gives 208, and a null or missing truststore gives 217.
        assertEquals("no host", 208, new SSLComm(DB_CERTS, -1).openConnection(null, port));
        assertEquals("no truststore", 217, new SSLComm(null, -1).openConnection("localhost", port));
        assertEquals("missing truststore", 217, new SSLComm("missing.jks", -1).openConnection("localhost", port));
        int closedPort;
        // The port is bound and released at once, so nothing listens on it when SSLComm connects,
        // giving 209.
        try (ServerSocket free = new ServerSocket(0)) {
            closedPort = free.getLocalPort();
        }
        assertEquals("nothing listens", 209, new SSLComm(DB_CERTS, -1).openConnection("localhost", closedPort));
    }

    @Test
    public void clientKeyIsPresented() throws Exception {
        try (StubAdminServer strict = new StubAdminServer(0, true)) {
            // The client presents the key from the server's own keystore, which the strict server
            // trusts because its trust managers come from the same store.
            SSLComm comm = new SSLComm(KEYSTORE, KEYSTORE_PASSWORD.toCharArray(), -1, false, true);
            assertEquals(0, comm.openConnection("localhost", strict.getPort()));
            exchange(comm);
            comm.closeConnection();
        }
    }

    /** Checks the socket timeout in the last trace of the socket's options. */
    private static void assertSoTimeout(String message, List<String> trace, int timeout) {
        // The trailing space keeps, for example, 5000 from matching "SO_TIMEOUT=50000".
        assertTrue(message, trace.get(trace.size() - 1).contains("SO_TIMEOUT=" + timeout + " "));
    }

    @Test
    public void timeouts() throws Exception {
        List<String> trace = new ArrayList<>();
        Handler handler = new Handler() {
            @Override
            public void publish(LogRecord record) {
                trace.add(record.getMessage());
            }

            @Override
            public void flush() {
            }

            @Override
            public void close() {
            }
        };
        // SSLComm's socket-option traces arrive through this logger at FINE, and the handler keeps
        // each message in order.
        Logger logger = Logger.getLogger("com.syrerio.dsm.adminapi.API");
        logger.setLevel(Level.FINE);
        logger.addHandler(handler);
        int port = _server.getPort();
        try {
            // Read when connecting, so it becomes the normal timeout of 5000 ms.
            System.setProperty("tcp.timeout", "5000");
            SSLComm comm = new SSLComm(DB_CERTS, null, -1, false, true);
            assertEquals(0, comm.openConnection("localhost", port));
            assertSoTimeout("tcp.timeout", trace, 5000);
            comm.extendCommTimeout();
            // With -1 passed to the constructor, the extended timeout is 240000 ms, four minutes.
            assertSoTimeout("4 minutes for -1", trace, 240000);
            comm.normalCommTimeout();
            assertSoTimeout("back to tcp.timeout", trace, 5000);
            comm.closeConnection();

            // When set, this property replaces the computed extended timeout.
            System.setProperty("tcp.extend.timeout", "7000");
            assertEquals(0, comm.openConnection("localhost", port));
            comm.extendCommTimeout();
            assertSoTimeout("tcp.extend.timeout", trace, 7000);
            comm.closeConnection();

            System.clearProperty("tcp.extend.timeout");
            // A value of 2 with true applies the extended timeout right at connect: 2 × 60000 =
            // 120000 ms.
            comm = new SSLComm(DB_CERTS, null, 2, true, true);
            assertEquals(0, comm.openConnection("localhost", port));
            assertSoTimeout("always, 2 minutes", trace, 120000);
            comm.closeConnection();
        } finally {
            // Clears both properties and detaches the handler so later tests see default timeouts
            // and logging.
            System.clearProperty("tcp.timeout");
            System.clearProperty("tcp.extend.timeout");
            logger.removeHandler(handler);
            logger.setLevel(null);
        }
    }
}
