package com.syrerio.dsm.adminapi.util;

import java.security.KeyStore;
import java.security.KeyStoreException;
import java.security.cert.X509Certificate;
import java.util.Arrays;
import java.util.Collections;
import java.util.List;

/**
 * Checks and copies the certificates of key and trust stores.
 */
public class KeyStoreUtils {

    private KeyStoreUtils() {
    }

    /**
     * Verifies that a store given by the server vouches for the chain its
     * handshake showed.
     *
     * @param handshakeChain the certificate chain of the handshake
     * @param given the store given by the server
     * @return 0 when a trusted-certificate entry of the store is one of the
     *         chain's certificates, 221 otherwise and for a null chain
     * @throws KeyStoreException when the store was not loaded
     */
    public static int verifyCertificatesMatch(X509Certificate[] handshakeChain, TrustStoreManager given)
            throws KeyStoreException {
        KeyStore ks = given.getKs();
        if (handshakeChain != null) {
            List<X509Certificate> chain = Arrays.asList(handshakeChain);
            for (String alias : Collections.list(ks.aliases())) {
                if (ks.isCertificateEntry(alias) && chain.contains(ks.getCertificate(alias))) {
                    return 0;
                }
            }
        }
        return 221;
    }

    /**
     * Copies the trusted-certificate entries of one store into another: the
     * first under the friendly name, the Nth under friendlyName-N.
     *
     * @param from the store to copy from
     * @param to the store to copy into
     * @param friendlyName the alias of the copied entries
     * @throws KeyStoreException when a store was not loaded
     */
    public static void copyTruststoreEntries(KeyStore from, KeyStore to, String friendlyName)
            throws KeyStoreException {
        int count = 0;
        for (String alias : Collections.list(from.aliases())) {
            if (from.isCertificateEntry(alias)) {
                count++;
                to.setCertificateEntry(count == 1 ? friendlyName : friendlyName + "-" + count,
                        from.getCertificate(alias));
            }
        }
    }
}
