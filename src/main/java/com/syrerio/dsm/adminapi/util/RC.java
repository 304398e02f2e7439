package com.syrerio.dsm.adminapi.util;

/**
 * Return codes of the session layer, which {@link ApiUtils} turns into the
 * codes the API gives its callers.
 */
public interface RC {
    /** Reading the server's output failed, as SSLComm.receive reports with -1. */
    int RC_COMM_FAILURE = -1;

    /** The operation ran past the connection's timeout. */
    int RC_TIMED_OUT = -2;
}
