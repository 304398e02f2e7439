package com.syrerio.dsm.adminapi.session;

import com.syrerio.dsm.adminapi.api.DsmRC;
import com.syrerio.dsm.adminapi.util.KeyStoreUtils;
import com.syrerio.dsm.adminapi.util.Options;
import com.syrerio.dsm.adminapi.util.TrustStoreManager;

import java.io.BufferedInputStream;
import java.io.BufferedOutputStream;
import java.io.FileInputStream;
import java.io.FileNotFoundException;
import java.io.IOException;
import java.net.ConnectException;
import java.net.Socket;
import java.net.SocketException;
import java.net.UnknownHostException;
import java.security.InvalidAlgorithmParameterException;
import java.security.KeyStore;
import java.security.KeyStoreException;
import java.security.NoSuchAlgorithmException;
import java.security.NoSuchProviderException;
import java.security.Principal;
import java.security.PrivateKey;
import java.security.UnrecoverableKeyException;
import java.security.cert.CertificateException;
import java.security.cert.X509Certificate;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.HashSet;
import java.util.Iterator;
import java.util.List;
import java.util.Set;

import javax.net.ssl.KeyManager;
import javax.net.ssl.KeyManagerFactory;
import javax.net.ssl.SSLContext;
import javax.net.ssl.SSLEngine;
import javax.net.ssl.SSLHandshakeException;
import javax.net.ssl.SSLSocket;
import javax.net.ssl.SSLSocketFactory;
import javax.net.ssl.TrustManager;
import javax.net.ssl.TrustManagerFactory;
import javax.net.ssl.X509ExtendedKeyManager;
import javax.net.ssl.X509TrustManager;

/**
 * This class represents a SSL TCP/IP socket communications object. It uses the
 * JSSE capabilities to provide encryption support.
 */
public class SSLComm extends Comm
{
    final static private String TLSSL_TLSv2 = "SSL_TLSv2";

    /** Represents the TLSv1.2 protocol. */
    final static private String TLS_V_1_2 = "TLSv1.2";

    /** Represents the TLSv1.1 protocol. */
    final static private String TLS_V_1_1 = "TLSv1.1";

    /** Represents the TLSv1.0 protocol. */
    final static private String TLS_V_1_0 = "TLSv1";

    private final static String DEPRECIATED_SSL_V_3_0 = "SSLv3";

    /** An enum class to manage the different protocol versions used by the API */
    private enum Protocols {
        TLS_V10(TLS_V_1_0), TLS_V11(TLS_V_1_1), TLS_V12(TLS_V_1_2), TLSSL_V2(
                TLSSL_TLSv2), TRANSITION(TLSSL_TLSv2), ;

        private String name;

        Protocols(String name) {
            this.name = name;
        }

        public String getName() {
            return name;
        }

        @Override
        public String toString() {
            return this.name;
        }
    }

    /** Represents all protocols that are unsupported by the API. */
    private final static Set<String> UNSUPPORTED_PROTOCOLS = new HashSet<>(
            Arrays.asList(DEPRECIATED_SSL_V_3_0));

    /** The SSL connection with the server. */
    private SSLSocket _connection;

    /** TrustManagerFactory used to manage trust in the connection. */
    private TrustManagerFactory _tmf;

    /** KeyManagerFactory used to manage key in the connection. */
    private KeyManagerFactory _kmf;

    /** ClientKeyStore containing key/trust store information. */
    private KeyStore _clientKeyStore = null;

    /** Certificate needed for handshake in the connection. */
    private boolean _certificateNeeded;

    /** Input stream used to receive input. */
    private BufferedInputStream _input;

    /** Buffer size for the input stream. */
    private static final int IN_BUF_LEN = 32768;

    /** Output stream used to send output. */
    private BufferedOutputStream _output;

    /** Buffer size for output stream TCP write operations. */
    private static final int OUT_BUF_LEN = 32768;

    /** File name of trustStore file. */
    private String _trustStoreFileName;

    /** Storage location for certificate chains. */
    private X509Certificate[] _handshakeCertChain;

    /** Password of key store used to enable SSL behavior. */
    private char[] _keyStorePW;

    /** Standard timeout value in milliseconds. */
    private int _timeout;

    /** Extended timeout value in milliseconds. */
    private int _extendedTimeout;

    /** True to always use the extended timeout on the connection. */
    private boolean _useAlways;

    /** Default timeout value in milliseconds (60000 is 1 minute). */
    private final static int DEFAULT_TIMEOUT = 60000;

    /** Extended timeout value in milliseconds (4 minutes) */
    private final static int EXTENDED_TIMEOUT = 240000;

    // true if we should only connect with TLS 1.2, false if we want to include
    // TLS1.0 and TLS1.1 in the transition
    private final boolean _isTLS12Only;

    // property indicating the TCP/IP timeout value
    private final static String TCP_TIMEOUT = "tcp.timeout";

    // property indicating extended timeout
    private final static String TCP_EXTENDED_TIMEOUT = "tcp.extend.timeout";

    // default extended timeout in milliseconds
    private final int _defaultExtendedTimeout;

    // Constants for expected SSL messages
    private final static String CERT_ERROR_MSG1 = "unable to find valid certification path to requested target";
    private final static String CERT_ERROR_MSG2 = "No trusted certificate found";
    private final static String CERT_ERROR_MSG3 = "Certificate expired";

    public SSLComm(String trustStoreFileName, int extTimeout)
    {
        this(trustStoreFileName, null, extTimeout, false, false);
    }

    /**
     * SSL constructor.
     *
     * @param trustStoreFileName file name of trustStore used to enable SSL
     *            behavior.
     * @param keyStorePW password of key store used to enable SSL behavior.
     * @param extTimeout extended timeout for the connection in minutes; -1
     *            selects the default extended timeout.
     * @param always flag to always use the extended timeout on the
     *            connection.
     * @param isTlsv12Only flag that indicates whether to use version 1.2 only
     *            or 1.0, 1.1 and 1.2
     */
    public SSLComm(String trustStoreFileName, char[] keyStorePW,
            int extTimeout, boolean always, boolean isTlsv12Only)
    {
        _trustStoreFileName = trustStoreFileName;
        _keyStorePW = keyStorePW;

        if (extTimeout == -1)
            _defaultExtendedTimeout = EXTENDED_TIMEOUT; // set to static value.
        else
            _defaultExtendedTimeout = 60000
                    * extTimeout;// convert input value to mill seconds.
        _connection = null;
        _tmf = null;
        _kmf = null;
        _input = null;
        _output = null;

        _useAlways = always;

        _isTLS12Only = isTlsv12Only;
    }

    /**
     * Opens a SSL connection.
     *
     * @param hla is the HLA of the remote
     * @param port is the port number to connect with
     * @return int return code of the operation
     */
    @Override
    public int openConnection(String hla, int port)
    {
        final String methodName = "openConnection"; //$NON-NLS-1$
        int rc = 0;
        Protocols protocolVersionRequested = Protocols.TLS_V12;
        logger.entry(this, methodName, "HLA:LLA " + hla + ":" + port); //$NON-NLS-1$ //$NON-NLS-2$

        if (!_isTLS12Only)
        {
            // Not restricted to TLS 1.2, so use the transition protocol.
            protocolVersionRequested = Protocols.TRANSITION;

        }

        if (hla == null)
        {
            rc = 208;
        }
        // make sure we have a truststore defined
        else if (_trustStoreFileName == null)
        {
            rc = 217;
        }
        else
        {
            SetTimeoutValues();

            try
            {
                // open the SSL socket.
                rc = openSSLSocket(hla, port, protocolVersionRequested);

                // if it is ok or a trust failure
                if ((0 == rc
                        || 222 == rc)
                        && null != _connection)
                {
                    if (_useAlways)
                    {
                        // Keep the connection open longer
                        extendCommTimeout();
                    }
                    else
                    {
                        normalCommTimeout();
                    }

                    _input = new BufferedInputStream(
                            _connection.getInputStream(), IN_BUF_LEN);
                    _output = new BufferedOutputStream(
                            _connection.getOutputStream(), OUT_BUF_LEN);

                    if (logger.isLogging())
                    {
                        TraceSocketOptions(methodName);
                    }
                }

            }
            catch (UnknownHostException uhe)
            {
                logger.logFFDC(this, methodName, "HLA:LLA " + hla + ":" + port);//$NON-NLS-1$ //$NON-NLS-2$
                logger.logFFDC(this, methodName, "UnknownHostException: " + uhe);//$NON-NLS-1$
                rc = 208;
            }
            catch (IllegalArgumentException iae)
            {
                logger.logFFDC(this, methodName, "IllegalArgumentException: " + iae);//$NON-NLS-1$
                rc = 202;
            }
            catch (ConnectException ce)
            {
                logger.logFFDC(this, methodName, "ConnectException: " + ce);//$NON-NLS-1$
                rc = 209;
            }
            catch (IOException ioe)
            {
                logger.logFFDC(this, methodName, "IOException: " + ioe);//$NON-NLS-1$
                rc = DsmRC.DSM_RC_COMM_ERROR;
            }

            // Close the connection on any failure other than a trust failure
            if (rc != 0 && rc != 222)
            {
                closeConnection();
            }

        }

        logger.exit(this, methodName, "rc: " + rc); //$NON-NLS-1$
        return rc;
    }

    /**
     * Saves a server certificate into the DMSAPI truststore.
     *
     * @param dbCerts SSL truststore and/or keystore containing the server
     *            certificate.
     * @param serverHostname the server hostname to be associated with the
     *            alias/friendly name
     * @param serverLlaPort the server LLA port to be associated with the
     *            alias/friendly name
     * @param masterPassword the password for the SSL trust and/or key store
     * @param trustStorePassword the password for the DMSAPI truststore
     * @return Integer representing status of saving server certificate.
     */
    public int saveServerCertificate(byte[] dbCerts, String serverHostname,
            int serverLlaPort, String masterPassword, String trustStorePassword)
    {
        final String methodName = "saveServerCertificate"; //$NON-NLS-1$
        TrustStoreManager tsmGivenServerTrustStore = null;
        TrustStoreManager tsmApiTrustStore = null;
        int rc = 0;

        try
        {
            // Open the truststore used by the api
            tsmApiTrustStore = new TrustStoreManager(_trustStoreFileName,
                    trustStorePassword);

            // Open the truststore provided by the server
            try
            {
                tsmGivenServerTrustStore = new TrustStoreManager(dbCerts,
                        masterPassword.toUpperCase());
            }
            catch (Exception e)
            {
                logger.text(getClass().getCanonicalName(), methodName,
                        e.getMessage());
                rc = 214;
                throw e;
            }

            // Ensure that we actually have certificates in the given
            // truststore.
            if (tsmGivenServerTrustStore.getSize() > 0)
            {
                // verify the given certificates against the handshake chain
                rc = KeyStoreUtils.verifyCertificatesMatch(
                        getHandshakeCertChain(), tsmGivenServerTrustStore);

                if (rc == 0)
                {
                    // Copy only the truststore entries
                    KeyStoreUtils.copyTruststoreEntries(
                            tsmGivenServerTrustStore.getKs(),
                            tsmApiTrustStore.getKs(),
                            serverHostname + "-" + serverLlaPort); //$NON-NLS-1$

                    // format of the friendly name is hostname-portnumber

                    tsmApiTrustStore.saveSafeTrustStore();
                }
            }
        }
        catch (Exception e)
        {
            logger.exception(this, methodName, e);
            // report that the certificate could not be saved
            if (rc != 214)
                rc = 221;
        }

        logger.exit(this, methodName,
                "Exit from Saving certificate into truststore, rc: " + rc);//$NON-NLS-1$
        return rc;
    }

    /**
     * Closes the SSL connection.
     */
    @Override
    public void closeConnection()
    {
        if (_connection != null)
        {
            try
            {
                _connection.close();
            }
            catch (Exception e)
            {
            }
        }

        _connection = null;
        _tmf = null;

    }

    /**
     * Reads the designated amount of data from the SSL connection.
     *
     * @param amt amount of data to read from the SSL connection.
     * @return byte[] null if there was an error reading from the stream.
     * @throws IOException is thrown anytime there is an exception reading from
     *             the SSL connection.
     */
    @Override
    public byte[] receive(int amt) throws IOException
    {
        byte[] buffer = new byte[amt];

        // a read may return fewer bytes than asked for: read until amt is in
        for (int read = 0, n; read < amt; read += n)
        {
            if ((n = receive(buffer, read, amt - read)) == -1)
            {
                return null;
            }
        }

        return buffer;
    }

    /**
     * Reads the designated amount of data from the SSL connection.
     *
     * @param amt amount of data to read from the SSL connection.
     * @return int amount read.
     * @throws IOException is thrown anytime there is an exception reading from
     *             the SSL connection.
     */
    @Override
    public int receive(byte[] buffer, int offset, int amt) throws IOException
    {
        final String methodName = "receive"; //$NON-NLS-1$
        int rc = 0;

        logger.entry(this, methodName, "amt: " + amt); //$NON-NLS-1$

        if (_connection == null)
        {
            logger.text(this, methodName, "Connection == null"); //$NON-NLS-1$
            rc = -1;
        }
        else if (buffer.length < amt)
        {
            logger.text(this, methodName,
                    "Buffer too small for amount: " + buffer.length); //$NON-NLS-1$
            rc = -1;
        }
        else if (_input == null)
        {
            logger.text(this, methodName, "Null input stream detected"); //$NON-NLS-1$
            _input = new BufferedInputStream(_connection.getInputStream(),
                    IN_BUF_LEN);

            if (_input == null)
            {
                logger.text(this, methodName, "Stream recovery failed"); //$NON-NLS-1$
                rc = -1;
            }
        }

        if (rc == 0)
        {
            rc = _input.read(buffer, offset, amt);
        }

        logger.exit(this, methodName, "Bytes read: " + rc); //$NON-NLS-1$

        return rc;

    }

    /**
     * Sends data through the associated SSL connection.
     *
     * @param data data to send through the SSL connection.
     * @return Integer representing status of the send operation.
     * @throws IOException
     */
    @Override
    public int send(byte[] data) throws IOException
    {
        final String methodName = "send";//$NON-NLS-1$
        int rc = 0;

        if (_connection == null)
        {
            logger.text(this, methodName, "Connection == null"); //$NON-NLS-1$
            rc = 211;
        }
        else if (_output == null)
        {
            logger.text(this, methodName, "Null output stream detected"); //$NON-NLS-1$
            _output = new BufferedOutputStream(_connection.getOutputStream(),
                    OUT_BUF_LEN);

            if (_output == null)
            {
                logger.text(this, methodName, "Stream recovery failed"); //$NON-NLS-1$
                rc = 204;
            }
        }

        if (rc == 0)
        {
            _output.write(data, 0, data.length);
        }

        return rc;
    }

    /**
     * Force any pending potentially batched up transmissions to complete.
     *
     * @throws IOException Something happened to output pipe while we waited for
     *             completions
     */
    @Override
    public void flush() throws IOException
    {
        if (_output != null)
        {
            _output.flush();
        }
    }

    /**
     * Probes if the associated connection is still active.
     *
     * @return boolean true if so, else false.
     */
    @Override
    public boolean isConnected()
    {
        boolean connected = true;

        if (_connection == null)
            connected = false;

        return connected;
    }

    /**
     * Sets the TCP timeout of the associated connection to the extended
     * timeout value.
     */
    @Override
    public void extendCommTimeout()
    {
        final String methodName = "extendCommTimeout"; //$NON-NLS-1$

        if (_connection != null)
        {
            try
            {
                // give us the specified amount of time to talk to the
                // server every time a request is sent.
                _connection.setSoTimeout(_extendedTimeout);

                if (logger.isLogging())
                {
                    TraceSocketOptions(methodName);
                }
            }
            catch (Exception e)
            {
                logger.text(this, methodName, "Unable to update timeout");//$NON-NLS-1$
            }
        }
        else
        {
            logger.text(this, methodName, "Not connected to server");//$NON-NLS-1$
        }
    }// end of extendCommTimeout

    /**
     * Sets the TCP timeout of the associated connection to the standard
     * timeout value.
     */
    @Override
    public void normalCommTimeout()
    {
        final String methodName = "normalCommTimeout"; //$NON-NLS-1$

        if (_connection != null)
        {
            try
            {
                _connection.setSoTimeout(_timeout);

                if (logger.isLogging())
                    TraceSocketOptions(methodName);
            }
            catch (Exception e)
            {
                logger.text(this, methodName, "Unable to update timeout");//$NON-NLS-1$
            }
        }
        else
        {
            logger.text(this, methodName, "Not connected to server.");//$NON-NLS-1$
        }
    }// end of normalCommTimeout

    /**
     * Sets the certificate chain used on this connection.
     *
     * @param cert X509Certificate certificate chain of certificates.
     */
    @Override
    protected void setHandshakeCertChain(X509Certificate[] cert)
    {
        _handshakeCertChain = cert;
    }

    /**
     * Gets the certificate chain used on this connection.
     *
     * @return X509Certificate[] certificate chain of certificates.
     */
    @Override
    public X509Certificate[] getHandshakeCertChain()
    {
        return _handshakeCertChain;
    }

    /**
     * Attempts to open a SSL socket with specified server.
     *
     * @param hla host name or address of the target server.
     * @param port port of the target server.
     * @param sslLevel the protocol to use for the SSL context.
     * @return int integer representing status of opening a SSL socket.
     */
    private int openSSLSocket(String hla, int port, Protocols sslLevel)
    {
        final String methodName = "openSSLSocket"; //$NON-NLS-1$
        logger.entry(this, methodName,
                "HLA:LLA " + hla + ":" + port + ", protocol " + sslLevel); //$NON-NLS-1$ //$NON-NLS-2$ //$NON-NLS-3$
        logger.text(this, methodName,
                "TLS 1.2 Only is :" + _isTLS12Only);
        int rc = 0;

        // Initialize TrustManager
        rc = initTrustManager();

        if (0 == rc)
        {
            try
            {
                _certificateNeeded = false;

                SSLContext sslCtx = SSLContext.getInstance(sslLevel.getName());
                TrustManager[] trustManagers = new TrustManager[] { new _X509TrustManager() };

                KeyManager[] keyManagers = null;
                if (_keyStorePW != null && _kmf != null)
                {
                    logger.text(this, methodName,
                            "Will use Custom KeyManager inf SSL Context.");
                    keyManagers = new KeyManager[] { new _CustomKeyManager() };
                }
                sslCtx.init(keyManagers, trustManagers, null);
                SSLSocketFactory sslFactory = sslCtx.getSocketFactory();

                _connection = (SSLSocket) sslFactory.createSocket(hla, port);

                disableProtocols(sslLevel);
                logger.text(this, methodName, "Handshake: " + sslLevel);
                _connection.startHandshake();

                if (_certificateNeeded)
                    rc = 222;

                logger.text(this, methodName,
                        "Connected Protocol: "
                                + _connection.getSession().getProtocol());

            }
            catch (FileNotFoundException | NoSuchProviderException excp)
            {
                logger.exception(this, methodName, excp);
                rc = 217;
            }
            catch (UnknownHostException uhe)
            {
                logger.logFFDC(this, methodName, "HLA:LLA " + hla + ":" + port);//$NON-NLS-1$ //$NON-NLS-2$
                logger.logFFDC(this, methodName, "UnknownHostException: " + uhe);//$NON-NLS-1$
                rc = 208;
            }
            catch (IOException ioe)
            {
                rc = 205;
                Throwable curThrowable = ioe; // initialize the message data

                // Loop through all the Throwable exceptions
                while (null != curThrowable)
                {
                    String message = curThrowable.getMessage();
                    logger.text(this, methodName,
                            "message:" + message + ", cause:"
                                    + curThrowable.toString());//$NON-NLS-1$//$NON-NLS-3$

                    // Using the static String error messages from Java
                    if (message != null && (message.equalsIgnoreCase(
                            SSLComm.CERT_ERROR_MSG1)
                            || message.equalsIgnoreCase(
                                    SSLComm.CERT_ERROR_MSG2) ||
                            message.equalsIgnoreCase(SSLComm.CERT_ERROR_MSG3)))
                    {
                        logger.logFFDC(this, methodName,
                                "IOException: " + message);
                        rc = 221;
                        break;
                    }
                    /*
                     * If here, not seeing one of the three string messages
                     * listed above
                     */
                    else if (curThrowable instanceof SSLHandshakeException)
                    {
                        rc = 221;
                        break;
                    }
                    else if (curThrowable instanceof ConnectException ||
                            curThrowable instanceof SocketException)
                    {
                        rc = 209;
                        break;
                    }

                    curThrowable = curThrowable.getCause();
                }
            }
            catch (NoSuchAlgorithmException e)
            {
                logger.logFFDC(this, methodName, "No Such Algorithm Exception occurred"); //$NON-NLS-1$
                rc = 205;
            }
            catch (IllegalArgumentException iae)
            {
                logger.logFFDC(this, methodName, "IllegalArgumentException: " + iae);//$NON-NLS-1$
                rc = 202;
            }
            catch (Exception e)
            {
                logger.exception(this, methodName, e);
                rc = 205;
            }
        }

        logger.exit(this, methodName, "rc: " + rc); //$NON-NLS-1$

        return rc;
    }

    /**
     * Class used with JSSE to provide trust management of server certificate.
     */
    private class _X509TrustManager implements X509TrustManager
    {
        X509TrustManager theTrustManager;

        _X509TrustManager() throws Exception
        {
            TrustManager[] tm = _tmf.getTrustManagers();

            for (int i = 0; i < tm.length; i++)
            {
                if (tm[i] instanceof X509TrustManager)
                {
                    theTrustManager = (X509TrustManager) tm[i];
                    logger.text(this, "_X509TrustManager", "found trustmanager"); //$NON-NLS-1$
                    return;
                }
            }

            if (theTrustManager == null)
            {
                throw new NoSuchProviderException(
                        "No X509TrustManager exists in dbstore " //$NON-NLS-1$
                                + _trustStoreFileName);
            }
        }

        @Override
        public void checkClientTrusted(X509Certificate[] chain, String authType)
                throws CertificateException
        {
            try
            {
                logger.text(this, "checkClientTrusted", //$NON-NLS-1$
                        "checking " + chain.length + " certificates"); //$NON-NLS-1$ //$NON-NLS-2$
                theTrustManager.checkClientTrusted(chain, authType);
            }
            catch (CertificateException excep)
            {
                throw excep;
            }
        }

        @Override
        public void checkServerTrusted(X509Certificate[] chain, String authType)
        {
            try
            {
                logger.text(this, "checkServerTrusted-1", //$NON-NLS-1$
                        "checking " + chain.length + " certificates"); //$NON-NLS-1$ //$NON-NLS-2$
                theTrustManager.checkServerTrusted(chain, authType);

            }
            catch (CertificateException e)
            {
                logger.text(this, "checkServerTrusted-2",
                        "***NO TRUSTED CERTIFICATE TO HOST.***");//$NON-NLS-1$

                _certificateNeeded = true;
                // client call back actions
                setHandshakeCertChain(chain);

            }
            catch (RuntimeException excep)
            {
                if (excep.getCause() instanceof InvalidAlgorithmParameterException)
                {
                    logger.text(this, "checkServerTrusted-3",
                            "Got runtime exception that interpreted as empty truststore, so certificate is needed");
                    _certificateNeeded = true;
                    setHandshakeCertChain(chain);
                }
                else
                {
                    throw excep;
                }
            }
        }

        @Override
        public X509Certificate[] getAcceptedIssuers()
        {
            return theTrustManager.getAcceptedIssuers();
        }
    }

    private class _CustomKeyManager extends X509ExtendedKeyManager
    {
        private X509ExtendedKeyManager theKeyManager;

        _CustomKeyManager() throws NoSuchProviderException
        {
            KeyManager[] km = _kmf.getKeyManagers();

            for (int i = 0; i < km.length; i++)
            {
                if (km[i] instanceof X509ExtendedKeyManager)
                {
                    theKeyManager = (X509ExtendedKeyManager) km[i];
                    logger.text(this, "X509ExtendedKeyManager", "found trustmanager"); //$NON-NLS-1$
                    return;
                }
            }

            if (theKeyManager == null)
            {
                throw new NoSuchProviderException("No X509ExtendedKeyManager exists in defaultKeyManager?!");
            }
        }

        @Override
        public String chooseEngineClientAlias(String[] keyType,
                Principal[] issuers, SSLEngine engine)
        {
            logger.text(this, "chooseEngineClientAlias", "keytype length is " + keyType.length);
            return theKeyManager.chooseEngineClientAlias(keyType, null, engine);
        }

        @Override
        public String chooseEngineServerAlias(String keyType,
                Principal[] issuers, SSLEngine engine)
        {
            logger.text(this, "chooseEngineServerAlias", "keytype is " + keyType);
            return theKeyManager.chooseEngineServerAlias(keyType, null, engine);
        }

        @Override
        public String chooseClientAlias(String[] keyType, Principal[] issuers,
                Socket socket)
        {
            logger.text(this, "chooseClientAlias", "keyTypes is " + keyType.length);
            return theKeyManager.chooseClientAlias(keyType, null, socket);
        }

        @Override
        public String chooseServerAlias(String keyType, Principal[] issuers,
                Socket socket)
        {
            logger.text(this, "chooseServerAlias", "keytype: " + keyType);
            return theKeyManager.chooseServerAlias(keyType, null, socket);
        }

        @Override
        public PrivateKey getPrivateKey(String key)
        {
            logger.text(this, "getPrivateKey", "key is " + key);
            return theKeyManager.getPrivateKey(key);
        }

        @Override
        public X509Certificate[] getCertificateChain(String alias)
        {
            logger.text(this, "getCertificateChain", "alias is " + alias);
            return theKeyManager.getCertificateChain(alias);
        }

        @Override
        public String[] getClientAliases(String keyType, Principal[] issuers)
        {
            logger.text(this, "getClientAliases", "keytype: " + keyType);
            return theKeyManager.getClientAliases(keyType, issuers);
        }

        @Override
        public String[] getServerAliases(String keyType, Principal[] issuers)
        {
            logger.text(this, "getServerAliases", "keytype: " + keyType);
            return theKeyManager.getServerAliases(keyType, issuers);
        }

    }

    /** Read timeout values and store them in private fields. */
    private void SetTimeoutValues()
    {
        // get comm timeout value
        _timeout = DEFAULT_TIMEOUT;
        String value = Options.getOption(TCP_TIMEOUT);

        if (value != null)
        {
            try
            {
                _timeout = Integer.parseInt(value);
            }
            catch (Exception e)
            {
                _timeout = DEFAULT_TIMEOUT;
            }
        }

        // get extended comm timeout value
        _extendedTimeout = _defaultExtendedTimeout;

        value = Options.getOption(TCP_EXTENDED_TIMEOUT);

        if (value != null)
        {
            try
            {
                _extendedTimeout = Integer.parseInt(value);
            }
            catch (Exception e)
            {
                _extendedTimeout = _defaultExtendedTimeout;
            }
        }
    }

    /**
     * Initialize trust manager and key manager factories.
     *
     * @return Registry code for status.
     */
    private int initTrustManager()
    {
        final String methodName = "initTrustManager";
        int rc = 0;

        if (_tmf == null)
        {
            // Build truststore
            try
            {
                _clientKeyStore = KeyStore.getInstance("JKS");

                try (FileInputStream trustKeyStoreInputStream = new FileInputStream(
                        _trustStoreFileName);)
                {
                    _clientKeyStore.load(trustKeyStoreInputStream, null);
                }
                catch (NoSuchAlgorithmException | CertificateException ex)
                {
                    rc = 221;
                    logger.exception(this, methodName, ex);

                }
                catch (IOException ioex)
                {
                    logger.exception(this, methodName, ioex);
                    rc = 217;
                }
            }
            catch (KeyStoreException kse)
            {
                logger.exception(this, methodName, kse);
                rc = 217;
            }

            // Build trustmanager factory
            if (rc == 0)
            {
                try
                {
                    String algorithm = TrustManagerFactory.getDefaultAlgorithm();
                    _tmf = TrustManagerFactory.getInstance(algorithm);
                    _tmf.init(_clientKeyStore);
                }
                catch (KeyStoreException | NoSuchAlgorithmException ex)
                {
                    rc = 221;
                    logger.exception(this, methodName, ex);
                }
            }

            if (rc == 0 && _keyStorePW != null)
            {
                // Build keymanager factory
                try
                {
                    String algorithm = KeyManagerFactory.getDefaultAlgorithm();
                    _kmf = KeyManagerFactory.getInstance(algorithm);
                    _kmf.init(_clientKeyStore, _keyStorePW);
                }
                catch (NoSuchAlgorithmException | KeyStoreException
                        | UnrecoverableKeyException ke)
                {
                    rc = 221;
                    logger.exception(this, methodName, ke);
                }
            }

        }
        return rc;
    }

    /** Disables unsuported protocols */
    private int disableProtocols(Protocols sslLevel)
    {
        final String methodName = "disableProtocols";
        String[] protocols = _connection.getSSLParameters().getProtocols();

        if (protocols != null && protocols.length > 0)
        {
            List<String> strings = new ArrayList<>(Arrays.asList(protocols));
            Iterator<String> it = strings.iterator();
            while (it.hasNext())
            {
                String protocol = it.next();
                // TLS 1.2 only keeps TLS 1.2 alone
                if (UNSUPPORTED_PROTOCOLS.contains(protocol)
                        || (sslLevel == Protocols.TLS_V12 && !TLS_V_1_2.equals(protocol)))
                    it.remove();
            }
            logger.text(this, methodName, "Enabled protocols for handshake: " + strings); //$NON-NLS-1$
            // reset the enabled protocols without the unsupported ones
            _connection.setEnabledProtocols(strings.toArray(new String[strings.size()]));
        }
        logger.text(this, methodName, "Enabled ciphersuites for handshake: " //$NON-NLS-1$
                + Arrays.toString(_connection.getSupportedCipherSuites()));
        return 0;
    }

    /**
     * Traces the current socket options.
     *
     * @param methodName the name of the method using this trace.
     */
    private void TraceSocketOptions(String methodName)
    {
        StringBuffer buffer = new StringBuffer("Socket Options["); //$NON-NLS-1$

        try
        {
            buffer.append(" SO_TIMEOUT="); //$NON-NLS-1$
            buffer.append(_connection.getSoTimeout());
            buffer.append(" ,SO_LINGER="); //$NON-NLS-1$
            buffer.append(_connection.getSoLinger());
            buffer.append(", TCP_DELAY="); //$NON-NLS-1$
            buffer.append(_connection.getTcpNoDelay());
            buffer.append(", receive buffer size="); //$NON-NLS-1$
            buffer.append(_connection.getReceiveBufferSize());
            buffer.append(", send buffer size="); //$NON-NLS-1$
            buffer.append(_connection.getSendBufferSize());
        }
        catch (Exception e)
        {
            buffer.append("Exception: "); //$NON-NLS-1$
            buffer.append(e.getMessage());
        }

        buffer.append("]"); //$NON-NLS-1$

        logger.text(this, methodName, buffer.toString());
    }
}
