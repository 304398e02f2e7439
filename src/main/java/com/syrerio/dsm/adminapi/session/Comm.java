package com.syrerio.dsm.adminapi.session;

import com.syrerio.dsm.adminapi.logging.APILogGroups;
import com.syrerio.dsm.adminapi.logging.APILogger;

import java.io.IOException;
import java.security.cert.X509Certificate;

/**
 * A communications connection with the server.
 */
public abstract class Comm {
    /** API logger object */
    protected static APILogger logger = APILogger.getLogger(APILogGroups.API);

    /**
     * Opens the connection.
     *
     * @param hla host name or address of the server
     * @param port port of the server
     * @return 0, or the return code of the failure
     */
    public abstract int openConnection(String hla, int port);

    /** Closes the connection. */
    public abstract void closeConnection();

    /**
     * Reads an amount of data.
     *
     * @param amt the amount to read
     * @return the data, or null on an error
     * @throws IOException when reading fails
     */
    public abstract byte[] receive(int amt) throws IOException;

    /**
     * Reads up to an amount of data into a buffer.
     *
     * @param buffer the buffer
     * @param offset where in the buffer to start
     * @param amt the amount to read
     * @return the amount read, or -1
     * @throws IOException when reading fails
     */
    public abstract int receive(byte[] buffer, int offset, int amt) throws IOException;

    /**
     * Sends data.
     *
     * @param data the data
     * @return 0, or the return code of the failure
     * @throws IOException when writing fails
     */
    public abstract int send(byte[] data) throws IOException;

    /**
     * Completes what was sent.
     *
     * @throws IOException when writing fails
     */
    public abstract void flush() throws IOException;

    /** @return true while the connection is open */
    public abstract boolean isConnected();

    /** Switches the connection to the extended timeout. */
    public abstract void extendCommTimeout();

    /** Switches the connection back to the standard timeout. */
    public abstract void normalCommTimeout();

    /**
     * Sets the certificate chain the server showed in the handshake.
     *
     * @param cert the chain
     */
    protected abstract void setHandshakeCertChain(X509Certificate[] cert);

    /** @return the certificate chain the server showed in the handshake */
    protected abstract X509Certificate[] getHandshakeCertChain();
}
