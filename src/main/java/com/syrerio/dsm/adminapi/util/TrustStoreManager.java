package com.syrerio.dsm.adminapi.util;

import java.io.ByteArrayInputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.nio.file.Files;
import java.nio.file.StandardCopyOption;
import java.security.GeneralSecurityException;
import java.security.KeyStore;

/**
 * The API's JKS truststore: opened from a file or from the bytes of a store,
 * and saved safely back to its file.
 */
public class TrustStoreManager {
    /** The file of the store, null for a store given as bytes. */
    private final String _fileName;

    /** The password of the store. */
    private final char[] _password;

    /** The store itself. */
    private final KeyStore _ks;

    /**
     * Opens the truststore in a file, or starts an empty one when the file does
     * not exist yet.
     *
     * @param fileName the file of the store
     * @param password the password of the store
     * @throws GeneralSecurityException when the store can't be read
     * @throws IOException when the file can't be read or the password is wrong
     */
    public TrustStoreManager(String fileName, String password) throws GeneralSecurityException, IOException {
        _fileName = fileName;
        _password = password.toCharArray();
        _ks = KeyStore.getInstance("JKS");
        if (new File(fileName).exists()) {
            try (InputStream in = new FileInputStream(fileName)) {
                _ks.load(in, _password);
            }
        } else {
            _ks.load(null, _password);
        }
    }

    /**
     * Loads a truststore handed over as bytes.
     *
     * @param store the bytes of a JKS store
     * @param password the password of the store
     * @throws GeneralSecurityException when the store can't be read
     * @throws IOException when the bytes are no store or the password is wrong
     */
    public TrustStoreManager(byte[] store, String password) throws GeneralSecurityException, IOException {
        _fileName = null;
        _password = password.toCharArray();
        _ks = KeyStore.getInstance("JKS");
        _ks.load(new ByteArrayInputStream(store), _password);
    }

    /**
     * @return the number of entries in the store
     * @throws GeneralSecurityException when the store was not loaded
     */
    public int getSize() throws GeneralSecurityException {
        return _ks.size();
    }

    /**
     * @return the store itself
     */
    public KeyStore getKs() {
        return _ks;
    }

    /**
     * Writes the store, with its password, to a temporary file beside its file,
     * then moves that over the old file, so a failed write leaves the old store.
     *
     * @throws GeneralSecurityException when the store can't be written
     * @throws IOException when a file can't be written or moved
     */
    public void saveSafeTrustStore() throws GeneralSecurityException, IOException {
        File file = new File(_fileName).getAbsoluteFile();
        File temp = File.createTempFile(file.getName(), ".tmp", file.getParentFile());
        try (OutputStream out = new FileOutputStream(temp)) {
            _ks.store(out, _password);
        }
        Files.move(temp.toPath(), file.toPath(), StandardCopyOption.REPLACE_EXISTING);
    }
}
