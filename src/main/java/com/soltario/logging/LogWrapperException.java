/*
 * Unchecked exception, so callers need not declare it. LogWrapper.get throws it when asked for a
 * log type number that was never registered.
 */
package com.soltario.logging;

public class LogWrapperException extends RuntimeException
{
    private static final long serialVersionUID = 1L;

    public LogWrapperException()
    {
        super();
    }

    public LogWrapperException(String message)
    {
        super(message);
    }

    public LogWrapperException(Throwable cause)
    {
        super(cause);
    }

    public LogWrapperException(String message, Throwable cause)
    {
        super(message, cause);
    }
    
}
