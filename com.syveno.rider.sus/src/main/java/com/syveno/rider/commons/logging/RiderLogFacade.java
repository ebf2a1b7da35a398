/*
 * Wraps an ILog so that callers log with one short call; every public method ends in log, which
 * builds one Status and hands it to the wrapped ILog.
 */
package com.syveno.rider.commons.logging;

import org.eclipse.core.runtime.ILog;
import org.eclipse.core.runtime.IStatus;
import org.eclipse.core.runtime.Status;

/**
 * Logs one status per call through the given ILog: debug at INFO, warning at WARNING and error at
 * ERROR.
 */
public class RiderLogFacade {
    private final ILog log;

    private RiderLogFacade(ILog log) {
        this.log = log;
    }

    /**
     * Makes a new facade on each call; nothing is cached or shared between callers.
     */
    public static RiderLogFacade getLog(ILog log) {
        return new RiderLogFacade(log);
    }

    public void debug(String message) {
        debug(message, null);
    }

    public void debug(String message, Throwable t) {
        log(IStatus.INFO, message, t);
    }

    public void warning(String message) {
        warning(message, null);
    }

    public void warning(String message, Throwable t) {
        log(IStatus.WARNING, message, t);
    }

    public void error(String message) {
        log(IStatus.ERROR, message, null);
    }

    /**
     * The Status takes its source from RiderLogFacade.class, whichever class called, so every
     * entry names this facade's bundle.
     */
    private void log(int severity, String message, Throwable t) {
        log.log(new Status(severity, RiderLogFacade.class, message, t));
    }
}
