package com.syrerio.dsm.adminapi.logging;

import java.util.logging.Level;
import java.util.logging.Logger;

/**
 * Logs the API's trace through java.util.logging, one Logger per
 * {@link APILogGroups group}. Entry and exit go to FINER, text and exceptions
 * to FINE, first failure data capture to INFO.
 */
public class APILogger {
    /** The java.util.logging Logger of this group. */
    private final Logger _logger;

    private APILogger(Logger logger) {
        _logger = logger;
    }

    /**
     * Gets the logger of a group.
     *
     * @param group the group to log under
     * @return the logger of that group
     */
    public static APILogger getLogger(APILogGroups group) {
        return new APILogger(Logger.getLogger("com.syrerio.dsm.adminapi." + group.name()));
    }

    /**
     * Logs the entry into a method.
     *
     * @param source the object that logs, or its class name
     * @param method the method that logs
     * @param text what to log
     */
    public void entry(Object source, String method, String text) {
        log(Level.FINER, source, method, "ENTRY " + text, null);
    }

    /**
     * Logs the exit from a method.
     *
     * @param source the object that logs, or its class name
     * @param method the method that logs
     * @param text what to log
     */
    public void exit(Object source, String method, String text) {
        log(Level.FINER, source, method, "RETURN " + text, null);
    }

    /**
     * Logs a trace text.
     *
     * @param source the object that logs, or its class name
     * @param method the method that logs
     * @param text what to log
     */
    public void text(Object source, String method, String text) {
        log(Level.FINE, source, method, text, null);
    }

    /**
     * Logs an exception that was caught.
     *
     * @param source the object that logs, or its class name
     * @param method the method that logs
     * @param thrown the exception
     */
    public void exception(Object source, String method, Throwable thrown) {
        log(Level.FINE, source, method, "EXCEPTION " + thrown, thrown);
    }

    /**
     * Logs first failure data capture: what a failure needs to be diagnosed.
     *
     * @param source the object that logs, or its class name
     * @param method the method that logs
     * @param text what to log
     */
    public void logFFDC(Object source, String method, String text) {
        log(Level.INFO, source, method, text, null);
    }

    /**
     * Tells whether trace texts are logged, so that a costly trace can be skipped.
     *
     * @return true when the FINE level is logged
     */
    public boolean isLogging() {
        return _logger.isLoggable(Level.FINE);
    }

    private void log(Level level, Object source, String method, String text, Throwable thrown) {
        if (_logger.isLoggable(level)) {
            String className = source instanceof String ? (String) source : source.getClass().getName();
            _logger.logp(level, className, method, text, thrown);
        }
    }
}
