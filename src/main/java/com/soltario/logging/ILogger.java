package com.soltario.logging;

import org.apache.log4j.Level;
import org.apache.log4j.Priority;

/**
 * The log4j Logger methods that LogWrapper calls; the loggers of LoggerManager implement it.
 */
public interface ILogger
{
    /**
     * DumpLogger copies into the session dump only methods whose names start with a level or with
     * "log". A method added here under another name is forwarded but never dumped.
     */
    void log(Priority i_priority, Object i_message);

    void log(Priority i_priority, Object i_message, Throwable i_ex);

    boolean isEnabledFor(Priority i_level);

    Level getEffectiveLevel();

    void fatal(Object i_message, Throwable i_ex);

    void error(Object i_message, Throwable i_ex);

    void error(Object i_message);

    void warn(Object i_message);

    void info(Object i_message);

    void debug(Object i_message);
}
