package com.soltario.logging;

import org.apache.log4j.Level;

/**
 * The TRACE level, below DEBUG, enabled by a log4j configuration that says TRACE.
 */
public class TraceLevel extends Level
{
    private static final long serialVersionUID = 1L;

    /**
     * TRACE_INT is inherited from log4j. 7 is the syslog debug severity, the same one DEBUG uses.
     */
    public static final TraceLevel TRACE = new TraceLevel(TRACE_INT, "TRACE", 7);

    protected TraceLevel(int i_level, String i_levelStr, int i_syslogEquivalent)
    {
        super(i_level, i_levelStr, i_syslogEquivalent);
    }
}
