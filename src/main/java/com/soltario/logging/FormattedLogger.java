/*
 * Writes log lines made of a source label, then " <<id>> ", then the message, to a log4j logger
 * whose name the subclass supplies. Subclasses give getSourceLabel and getLoggerName, and they may
 * override the id prefix and postfix getters. log() turns newlines into "\t<nl> " and picks the
 * log4j call from a level string. The isDebugEnabled and isInfoEnabled checks use a logger that is
 * cached on first use.
 */
package com.soltario.logging;

import org.apache.log4j.LogManager;
import org.apache.log4j.Logger;

// Base for loggers that prefix each message with a source label and an id identifying the caller.
public abstract class FormattedLogger
{
	public static final String ID_ALL = "**ALL**";
	public static final String ID_EMPTY = "**EMPTY**";

	private final static String ID_PREFIX = " <<";
	private final static String ID_POSTFIX = ">> ";

	/**
	 * Caches the logger on first use, so it keeps the name getLoggerName gave at that time.
	 */
	protected Logger getLogger(){
		if (logger == null)
			logger = LogManager.getLogger(getLoggerName());
		return logger;
	}
	private Logger logger = null; 


	public boolean getReplaceNewLines()
	{
		return true;
	}

	public abstract String getSourceLabel();

	public String getIdAll()
	{
		return ID_ALL;
	}

	public String getIdEmpty()
	{
		return ID_EMPTY;
	}

	public String getIdPrefix()
	{
		return ID_PREFIX;
	}

	public String getIdPostfix()
	{
		return ID_POSTFIX;
	}

	protected String getCleanId( String id )
	{
		String ret = id;
		if (ret == null || ret.length()==0)
		{
			ret = ID_EMPTY;
		}

		if (ret.indexOf('@') > 0){
			ret = ret.substring(0, ret.indexOf('@'));
		}


		return ret;
	}

	protected String addIdString(String msg, String id)
	{
		// With msg "saved" and id "a1@b" this returns " <<a1>> saved".
		return getIdPrefix() + getCleanId(id) + getIdPostfix() + msg;
	}

	public void debugOrErrorIfInvalid( String msg, String id, boolean resultIsValid )
	{
		String level = "debug";
		// An invalid result is raised from debug to error.
		if (resultIsValid == false)
		{
			level = "error";
		}
		log(level, getSourceLabel() + addIdString(msg,id)   );
	}

	public void debug( String msg, String id )
	{
		log("debug", getSourceLabel() + addIdString( msg,id ) );
	}

	public void error( String msg, String id )
	{
		log("error", getSourceLabel() + addIdString( msg,id ) );
	}

	public void info( String msg, String id )
	{
		log("info", getSourceLabel() + addIdString( msg,id ) );
	}

	public void fatal( String msg, String id )
	{
		log("fatal", getSourceLabel() + addIdString( msg,id ) );
	}

	public abstract String getLoggerName();

	protected void log(String level, String msg) 
	{
		if( getReplaceNewLines() )
		{
			// Only "\n" is replaced, so any "\r" stays in the message.
			msg = msg.replaceAll("\n", "\t<nl> "); // replace newlines, so the log is more readable.
		}

		// Looks the logger up on every call instead of using the cached field.
		Logger logger = LogManager.getLogger( getLoggerName() );
		if( logger != null )
		{
			if( "error".equalsIgnoreCase(level) )
			{
				logger.error(msg);
			}
			else if( "info".equalsIgnoreCase(level) )
			{
				logger.info(msg);
			}
			else if( "debug".equalsIgnoreCase(level) )
			{
				logger.debug(msg);
			}
			else if( "fatal".equalsIgnoreCase(level) )
			{
				logger.fatal(msg);
			}
			else
			{
				// Any other level, such as "warn", writes two error lines: a notice, then the
				// message.
				logger.error("Unexpected logging level: " + level);
				logger.error( msg );
			}
		}
	}


	public boolean isDebugEnabled()
	{
		return getLogger().isDebugEnabled();
	}

	public boolean isInfoEnabled()
	{
		return getLogger().isInfoEnabled();
	}
}
