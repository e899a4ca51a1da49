/*
 * Uncaught-exception handler that logs the thread name, message and stack trace, then passes the
 * exception on to the default handler captured at construction, if there was one.
 */
package com.tallara.adtalos;

final class CrashHandler implements Thread.UncaughtExceptionHandler
{
    private Thread.UncaughtExceptionHandler defaultHandler;

    public CrashHandler()
    {
        defaultHandler = Thread.getDefaultUncaughtExceptionHandler();
    }

    public void uncaughtException(final Thread thread, final Throwable ex)
    {
        Logger.error("CrashHandler",
                "uncaughtException: " + thread.getName() + " " + ex.getMessage(), ex);
        if (defaultHandler != null)
            defaultHandler.uncaughtException(thread, ex);
    }
}
