/*
 * Stand-in for the JSSE that serves the "SSL_TLSv2" protocol SSLComm asks for
 * when it is not limited to TLSv1.2; this JDK has no such protocol. It serves
 * SSLContext "SSL_TLSv2" by handing every call on to the JDK's own "TLS"
 * context. The caller registers it with Security.addProvider.
 */
package com.syrerio.dsm.adminapi.stubs;

import java.security.KeyManagementException;
import java.security.NoSuchAlgorithmException;
import java.security.Provider;
import java.security.SecureRandom;

import javax.net.ssl.KeyManager;
import javax.net.ssl.SSLContext;
import javax.net.ssl.SSLContextSpi;
import javax.net.ssl.SSLEngine;
import javax.net.ssl.SSLServerSocketFactory;
import javax.net.ssl.SSLSessionContext;
import javax.net.ssl.SSLSocketFactory;
import javax.net.ssl.TrustManager;

/** Serves SSLContext "SSL_TLSv2" through the JDK's "TLS" context. */
public class TlsV2Provider extends Provider {
    private static final long serialVersionUID = 1L;

    /** Makes the provider. */
    public TlsV2Provider() {
        super("TlsV2Stand-in", "1.0", "Stand-in: SSLContext SSL_TLSv2 through the JDK's TLS");
        put("SSLContext.SSL_TLSv2", TlsV2Context.class.getName());
    }

    /** The "SSL_TLSv2" context, handing every call on to a "TLS" context. */
    public static class TlsV2Context extends SSLContextSpi {
        private final SSLContext _tls;

        /** @throws NoSuchAlgorithmException when the JDK has no TLS */
        public TlsV2Context() throws NoSuchAlgorithmException {
            _tls = SSLContext.getInstance("TLS");
        }

        @Override
        protected void engineInit(KeyManager[] km, TrustManager[] tm, SecureRandom random)
                throws KeyManagementException {
            _tls.init(km, tm, random);
        }

        @Override
        protected SSLSocketFactory engineGetSocketFactory() {
            return _tls.getSocketFactory();
        }

        @Override
        protected SSLServerSocketFactory engineGetServerSocketFactory() {
            return _tls.getServerSocketFactory();
        }

        @Override
        protected SSLEngine engineCreateSSLEngine() {
            return _tls.createSSLEngine();
        }

        @Override
        protected SSLEngine engineCreateSSLEngine(String host, int port) {
            return _tls.createSSLEngine(host, port);
        }

        @Override
        protected SSLSessionContext engineGetServerSessionContext() {
            return _tls.getServerSessionContext();
        }

        @Override
        protected SSLSessionContext engineGetClientSessionContext() {
            return _tls.getClientSessionContext();
        }
    }
}
