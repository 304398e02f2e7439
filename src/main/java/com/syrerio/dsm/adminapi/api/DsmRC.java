package com.syrerio.dsm.adminapi.api;

/**
 * Return codes the API gives its callers in a {@link DsmResultBean}.
 */
public interface DsmRC {
    /** A communication error with the server, as SSLComm gives for an IOException. */
    int DSM_RC_COMM_ERROR = 210;

    /** The operation timed out. */
    int DSM_RC_TIMEOUT = 212;
}
