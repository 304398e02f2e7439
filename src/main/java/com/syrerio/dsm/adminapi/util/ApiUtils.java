package com.syrerio.dsm.adminapi.util;

import com.syrerio.dsm.adminapi.api.DsmRC;

/**
 * Rules on return codes, applied before a code is stored in a result bean.
 */
public class ApiUtils implements RC, DsmRC {

    private ApiUtils() {
    }

    /**
     * Checks an operation's result code for a timeout: {@link RC#RC_TIMED_OUT}
     * becomes {@link DsmRC#DSM_RC_TIMEOUT}; any other code is returned unchanged.
     *
     * @param rc the result code of an operation
     * @return the code to store
     */
    public static int checkTimeout(int rc) {
        return rc == RC_TIMED_OUT ? DSM_RC_TIMEOUT : rc;
    }

    /**
     * Converts a session layer code into the API's: {@link RC#RC_COMM_FAILURE}
     * becomes {@link DsmRC#DSM_RC_COMM_ERROR}, a timeout is converted as by
     * {@link #checkTimeout(int)}, and any other code is returned unchanged.
     *
     * @param rc the code of an RcException
     * @return the code to store
     */
    public static int convertRC(int rc) {
        return rc == RC_COMM_FAILURE ? DSM_RC_COMM_ERROR : checkTimeout(rc);
    }
}
