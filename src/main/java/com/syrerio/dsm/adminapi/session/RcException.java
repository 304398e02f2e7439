package com.syrerio.dsm.adminapi.session;

import java.io.IOException;

/**
 * An IOException that carries a return code, so that it passes through streams
 * and parsers unchanged and is caught beside the other IOExceptions.
 */
public class RcException extends IOException {
    private static final long serialVersionUID = 1L;

    /** The return code. */
    private final int _rc;

    /**
     * @param rc the return code
     */
    public RcException(int rc) {
        super("rc=" + rc);
        _rc = rc;
    }

    /**
     * @return the return code
     */
    public int rc() {
        return _rc;
    }
}
