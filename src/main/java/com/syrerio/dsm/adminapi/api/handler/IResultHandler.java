package com.syrerio.dsm.adminapi.api.handler;

import com.syrerio.dsm.adminapi.api.DsmResultBean;
import com.syrerio.dsm.adminapi.session.AdmResultStream;
import com.syrerio.dsm.adminapi.session.RcException;

import java.io.IOException;
import java.util.Iterator;

/**
 * Turns the output of an admin operation into a {@link DsmResultBean}.
 */
public interface IResultHandler {

    /**
     * Processes the output of an operation that returned one result stream.
     *
     * @param stream the result stream
     * @param retval the bean that is returned to the caller
     * @throws RcException when the stream fails with a return code
     */
    void setSingleResult(AdmResultStream stream, DsmResultBean retval) throws RcException;

    /**
     * Processes the output of an operation that returned several result streams.
     *
     * @param it the result streams
     * @param retval the bean that is returned to the caller
     * @throws IOException when the streams can't be read
     */
    void setMultipleResults(Iterator<AdmResultStream> it, DsmResultBean retval) throws IOException;
}
