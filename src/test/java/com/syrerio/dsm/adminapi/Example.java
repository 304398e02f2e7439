/*
 * Runs the library end to end as a caller would. It starts a server, builds an empty truststore
 * file and connects once without trust, printing the return code and the subject of the server's
 * first certificate. It then saves the server's certificate into the truststore, reconnects, sends
 * a line and prints what it reads back. Last, it pushes two in-memory result streams through the
 * JSON and table handlers and prints the beans they fill.
 */
package com.syrerio.dsm.adminapi;

import com.syrerio.dsm.adminapi.api.DsmResultBean;
import com.syrerio.dsm.adminapi.api.handler.JsonResultHandler;
import com.syrerio.dsm.adminapi.api.handler.TableResultHandler;
import com.syrerio.dsm.adminapi.session.AdmResultStream;
import com.syrerio.dsm.adminapi.session.BaseSessionHandler;
import com.syrerio.dsm.adminapi.session.SSLComm;
import com.syrerio.dsm.adminapi.session.ServerInfo;
import com.syrerio.dsm.adminapi.stubs.StubAdminServer;
import com.syrerio.dsm.adminapi.stubs.TlsV2Provider;
import com.syrerio.dsm.adminapi.util.TrustStoreManager;

import java.io.ByteArrayInputStream;
import java.io.File;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Paths;
import java.security.Security;
import java.util.Arrays;

/**
 * Uses the library as a caller would, against the stand-in server in stubs/:
 * trusts the server, exchanges a line, and reads two operations' results.
 */
public class Example {

    public static void main(String[] args) throws Exception {
        // The provider is added before any connection is opened.
        Security.addProvider(new TlsV2Provider());
        try (StubAdminServer server = new StubAdminServer(0, false)) {
            int port = server.getPort();
            // The temp file is deleted at once: TrustStoreManager loads an existing file as JKS,
            // and a zero-byte file is not a store, while a missing path makes it start an empty
            // store, which saveSafeTrustStore then writes.
            File trustStore = File.createTempFile("api", ".jks");
            trustStore.delete();
            new TrustStoreManager(trustStore.getPath(), "tspw").saveSafeTrustStore();

            SSLComm comm = new SSLComm(trustStore.getPath(), -1);
            // The truststore is still empty here, so this prints the return code of an open
            // against a server that is not yet trusted.
            System.out.println("untrusted server: " + comm.openConnection("localhost", port) + ", "
                    + comm.getHandshakeCertChain()[0].getSubjectX500Principal());
            byte[] dbCerts = Files.readAllBytes(Paths.get(StubAdminServer.DB_CERTS));
            // The certificates read from DB_CERTS are saved under the server's host and port,
            // using MASTER_PASSWORD for that store and "tspw" for the truststore.
            System.out.println("save certificate: " + comm.saveServerCertificate(dbCerts, "localhost", port,
                    StubAdminServer.MASTER_PASSWORD, "tspw"));
            comm.closeConnection();

            // A new connection object is built on the same truststore path after the save.
            comm = new SSLComm(trustStore.getPath(), -1);
            System.out.println("trusted server: " + comm.openConnection("localhost", port));
            comm.send("q status\n".getBytes(StandardCharsets.UTF_8));
            comm.flush();
            byte[] buffer = new byte[64];
            int read = comm.receive(buffer, 0, buffer.length);
            // Only the first read bytes are turned into text, so the unused tail of the 64-byte
            // buffer is never printed.
            System.out.print("echoed: " + new String(buffer, 0, read, StandardCharsets.UTF_8));
            comm.closeConnection();
            trustStore.delete();
        }

        DsmResultBean json = new DsmResultBean();
        // Both objects come from one stream, so they end up as one entry of the JSON list.
        new JsonResultHandler(false).setSingleResult(stream("{\"node\":\"NODE1\"}{\"node\":\"NODE2\"}"), json);
        System.out.println("JSON: " + Arrays.toString(json.getJSONResultList()));

        DsmResultBean table = new DsmResultBean();
        new TableResultHandler(new BaseSessionHandler(new ServerInfo(8, 1, 2, 0)), false).setSingleResult(
                stream("<response groupingSeparator=\",\" decimalSeparator=\".\"><row><col>NODE1</col>"
                        + "<col>1,024.5</col></row></response>"), table);
        System.out.println("table: " + Arrays.deepToString(table.getResult()) + ", separators "
                + table.getGroupingSeparator() + " " + table.getDecimalSeparator() + ", process "
                + table.getProcessNum() + ", rc " + table.getErrorCode());
    }

    /**
     * Every stream built here reports process id 17 and result code 0, which the table line prints
     * back.
     */
    private static AdmResultStream stream(String output) {
        return new AdmResultStream(new ByteArrayInputStream(output.getBytes(StandardCharsets.UTF_8)), 17, 0);
    }
}
