package com.syrerio.dsm.adminapi.api.resphandler;

import com.syrerio.dsm.adminapi.logging.APILogGroups;
import com.syrerio.dsm.adminapi.logging.APILogger;

import org.xml.sax.ErrorHandler;
import org.xml.sax.SAXParseException;

/**
 * Handles the parse errors of a response document: a warning is logged, an
 * error or a fatal error stops the parse.
 */
public class ResponseDocErrHandler implements ErrorHandler {
    /** API logger object */
    private static APILogger logger = APILogger.getLogger(APILogGroups.API);

    @Override
    public void warning(SAXParseException exception) {
        logger.exception(this, "warning", exception);
    }

    @Override
    public void error(SAXParseException exception) throws SAXParseException {
        throw exception;
    }

    @Override
    public void fatalError(SAXParseException exception) throws SAXParseException {
        throw exception;
    }
}
