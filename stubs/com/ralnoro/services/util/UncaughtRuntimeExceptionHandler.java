/*
 * Stand-in for the maker's com.ralnoro.services.util.UncaughtRuntimeExceptionHandler, which
 * can't be had: logs an uncaught exception and, when asked to, ends the JVM with exit code 1.
 */
package com.ralnoro.services.util;

import org.apache.log4j.Logger;

public class UncaughtRuntimeExceptionHandler implements Thread.UncaughtExceptionHandler {

    private final boolean _isSystemExit;

    public UncaughtRuntimeExceptionHandler(boolean isSystemExit) {
        _isSystemExit = isSystemExit;
    }

    public void uncaughtException(Thread thread, Throwable throwable) {
        Logger.getLogger(UncaughtRuntimeExceptionHandler.class).fatal("Uncaught exception in thread " + thread.getName(), throwable);
        if (_isSystemExit) {
            System.exit(1);
        }
    }
}
