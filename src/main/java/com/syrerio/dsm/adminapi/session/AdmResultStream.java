package com.syrerio.dsm.adminapi.session;

import java.io.IOException;
import java.io.InputStream;
import java.nio.charset.StandardCharsets;

/**
 * The output of one admin operation, with the operation's process id and result
 * code. It is read as a stream, or taken whole as text.
 */
public class AdmResultStream extends InputStream {
    /** The operation's output. */
    private final InputStream _output;

    /** The operation's process id. */
    private final int _procId;

    /** The operation's result code. */
    private final int _resultCode;

    /** True once the output was taken as text. */
    private boolean _hasResults;

    /**
     * @param output the operation's output
     * @param procId the operation's process id
     * @param resultCode the operation's result code
     */
    public AdmResultStream(InputStream output, int procId, int resultCode) {
        _output = output;
        _procId = procId;
        _resultCode = resultCode;
    }

    @Override
    public int read() throws IOException {
        return _output.read();
    }

    @Override
    public int read(byte[] buffer, int offset, int length) throws IOException {
        return _output.read(buffer, offset, length);
    }

    /**
     * Reads the rest of the output as UTF-8 text and marks the output as taken.
     *
     * @return the text
     * @throws IOException when the output can't be read
     */
    public String getAsString() throws IOException {
        String text = new String(_output.readAllBytes(), StandardCharsets.UTF_8);
        _hasResults = true;
        return text;
    }

    /**
     * @return true once {@link #getAsString()} took the output
     */
    public boolean hasResults() {
        return _hasResults;
    }

    /**
     * @return the operation's process id
     */
    public int getProcId() {
        return _procId;
    }

    /**
     * @return the operation's result code
     */
    public int getResultCode() {
        return _resultCode;
    }

    @Override
    public void close() throws IOException {
        _output.close();
    }
}
