package com.soltario.logging;

import java.security.Principal;
import java.text.MessageFormat;
import java.util.HashMap;
import java.util.Map;
import java.util.MissingResourceException;
import java.util.ResourceBundle;

import javax.servlet.http.HttpServletRequest;

import org.apache.log4j.Level;
import org.apache.log4j.MDC;
import org.apache.log4j.Priority;

 

/**
 * Wrapper class for log4j in order to enable multiple logging files
 */

public class LogWrapper
{
	/**
	 * GENERAL is registered at class load as "Debug". Every other type must be registered with
	 * registerLogType before it is used, or get throws LogWrapperException.
	 */
	static public final int GENERAL = 0;

    static public final String LOG_MESSAGES_BUNDLE = "LogMessages";
    
    static public final Map<Integer, String> logTypeNames = new HashMap<Integer, String>() ;

    static public final String MDC_ENTRY_USER_NAME = "UserName";
    static public final String MDC_ENTRY_REMOTE_ADDR = "RemoteAddr";
    static public final String MDC_ENTRY_SESSION_ID = "Session";
    static public final String MDC_ENTRY_CONTEXT_PATH = "ContextPath";
    static public final String MDC_ENTRY_LOG_NAME = "LogName";
    
    
    /**
     * This block must stay after the logTypeNames declaration because static initialisers run in
     * source order. GENERAL is registered before the bundle is loaded since loadResourceBundle
     * already logs through get(GENERAL).
     */
    static
    {
    	logTypeNames.put(GENERAL, "Debug");
        loadResourceBundle();

        // The bundle is cleared after the start-up check. getMessage loads it again on first use.
        resourceBundle=null;
    }

    /**
     * Registering an id that already exists replaces its name.
     */
    static public void registerLogType(int i_id, String i_type)
    {
    	logTypeNames.put(i_id, i_type);
    }
    
    /** -----------------------------------------------------------------
     * Set the helper attributes for the log4j pattern layout
     *
     * @param i_request
     * @exception - None
     */
    static public void setLogHelperAttribs(HttpServletRequest i_request, String i_logName)
    {
        Principal prncl = i_request.getUserPrincipal();
        String userName = prncl != null ? prncl.getName() : "Anonymous";
     
        // getSession(false) keeps logging from creating a session. Without a session no session id
        // is set, and DumpLogger then dumps nothing.
        setLogHelperAttribs(userName,
                            i_request.getRemoteAddr(),
                            i_request.getSession(false) != null ? i_request.getSession().getId() : null,
                            i_logName,
                            i_request.getContextPath());
                            
    }

    /** -----------------------------------------------------------------
     * Set the helper attributes for the log4j pattern layout
     * @param i_userName
     * @param i_remoteAddr
     * @param i_session
     * @param i_logName
     * @param i_contextPath
     * @exception - None
     */
    static public void setLogHelperAttribs(String i_userName, String i_remoteAddr, String i_session, String i_logName, String i_contextPath)
    {
        // Null values are skipped, so a value already in the MDC for that key stays.
        // clearLogHelperAttribs removes all of them at the end of a request.
        if (i_userName != null)
            MDC.put(MDC_ENTRY_USER_NAME, i_userName);
        
        if (i_remoteAddr != null)
            MDC.put(MDC_ENTRY_REMOTE_ADDR, i_remoteAddr);

        if (i_session != null)
        	MDC.put(MDC_ENTRY_SESSION_ID, i_session);

        if (i_logName != null)
            MDC.put(MDC_ENTRY_LOG_NAME, i_logName);

        if (i_contextPath != null)
        {
         
            String contextPath = validateContextPath(i_contextPath);
            MDC.put(MDC_ENTRY_CONTEXT_PATH, contextPath);
        }
    }
    /**
	 * Strips anything from the first ';' on (such as path parameters) from the context path.
	 * @param i_contextPath
	 */
    static private String validateContextPath(String i_contextPath) {
		// Cuts at the first ';', e.g. "/shop;x=1" becomes "/shop". A ';' at index 0 leaves the
		// path whole.
		int ind = i_contextPath.indexOf(';');
    	String contextPath = i_contextPath;
    	if (ind > 0)
    		contextPath = i_contextPath.substring(0, ind);
		return contextPath;
	}

	/** -----------------------------------------------------------------
     * Clear helper attribute for the log4j pattern layout
     * @exception - None
     */
    static public void clearLogHelperAttribs()
    {
    	// Each request handler must call this in a finally block, because MDC values belong to the
    	// thread and outlive the request.
    	MDC.remove(MDC_ENTRY_USER_NAME);
        MDC.remove(MDC_ENTRY_REMOTE_ADDR);
    	MDC.remove(MDC_ENTRY_SESSION_ID);
        MDC.remove(MDC_ENTRY_LOG_NAME);
        MDC.remove(MDC_ENTRY_CONTEXT_PATH);
    }
    
    /**
     * The caller name defaults to "WorkSpace".
     */
    static public ILogger get()
    {
        return get( GENERAL, "WorkSpace" );
    }
    

    static public ILogger get(Object i_caller)
    {
        return get(GENERAL, i_caller);
    }

    static public ILogger get(Class<?> i_caller)
    {
        return get(GENERAL, i_caller);
    }

    static public ILogger get(int i_type)
    {
        return get(i_type, "WorkSpace");
    }

    static public ILogger get(int i_type, Class<?> i_caller)
    {
        return get(i_type, i_caller.getName());
    }

    /**
     * Uses the runtime class of the caller, not its declared type.
     */
    static public ILogger get(int i_type, Object i_caller)
    {
    	return get(i_type, i_caller.getClass());
    }

    /**
     * The context path and session id come from this thread's MDC. The logger chosen therefore
     * depends on setLogHelperAttribs having run on the same thread, and both values are null
     * outside a request.
     */
    static public ILogger get(int i_type, String i_caller)
    {
        String service = (String)MDC.get(MDC_ENTRY_CONTEXT_PATH);
        String session = (String)MDC.get(MDC_ENTRY_SESSION_ID);

        String logType = logTypeNames.get(i_type);
        if (logType == null)
        {
            throw new LogWrapperException("The log type " + i_type + " was not registered. The appropriate listener may be missing from the deployment descriptor");
        }
 

        // Each call returns a new DumpLogger proxy, so every call made through LogWrapper is also
        // mirrored to the session dump.
        return (ILogger) DumpLogger.newInstance(LoggerManager.getInstance().getLogger(logType, i_caller, service, session, null));
    }
    
    /** -----------------------------------------------------------------
     * Output the message as a trace-message to the walkthrough
     *
     * @param i_msg - message to be traced
     * @exception - None
     */
    static public void trace( String i_msg )
    {
    	get().log(TraceLevel.TRACE, i_msg);
    }

    /** -----------------------------------------------------------------
     * Output the message as a trace-message to the walkthrough
     *
     * @param i_type - type of log
     * @param i_msg - message to be traced
     * @exception - None
     */
    static public void trace( int i_type, String i_msg )
    {
    	get(i_type).log(TraceLevel.TRACE, i_msg);
    }

    /** -----------------------------------------------------------------
     * Output the message as a trace-message to the walkthrough for a given caller class.
     *
     * @param i_type - type of log
     * @param caller - caller class
     * @param i_msg - message to be traced
     * @exception - None
     */
    static public void trace( int i_type, Object caller, String i_msg )
    {
    	get(i_type, caller).log(TraceLevel.TRACE, i_msg);
    }

    /** -----------------------------------------------------------------
     * Output the message as a trace-message to the walkthrough for a given caller class.
     *
     * @param i_type - type of log
     * @param caller - caller class
     * @param i_msg - message to be traced
     * @param e - the exception to add to the same log message
     * @exception - None
     */
    static public void trace( int i_type, Object caller, String i_msg, Throwable e )
    {
    	get(i_type, caller).log(TraceLevel.TRACE, i_msg, e);
    }

	private static ILogger getLogger(int i_type) {
		return get(i_type);
	}
    
    /** -----------------------------------------------------------------
     * @param i_type - type of log
     * @param i_level - the level that needs to be check.
     * @return TRUE is the logger will output a logging event for the provided level of logging
     */
    static public boolean isEnabledFor(int i_type, Priority i_level)
    {
        return getLogger(i_type).isEnabledFor(i_level);
    }
    
    /** -----------------------------------------------------------------
     * @param i_type - type of log
     * @return the effective level of the given type of logger.
     */
    static public Level getEffectiveLevel(int i_type)
    {
        return getLogger(i_type).getEffectiveLevel();
    }

    /** -----------------------------------------------------------------
     * Output the message as a fatal-message
     *
     * @param i_type - type of log
     * @param i_msg - the message to output
     * @param i_ex - the exception that is being logged in text file, or null when an exception isn't relevant
     * @param params - list of parameters for the message format
     * @exception no exception will be trown
     */
    static public void fatal(int i_type, String i_msg, Throwable i_ex, Object... params)
    {
        // i_msg is first looked up as a key in the message bundle. If it is found, the stored
        // pattern is filled with params and prefixed by the key: key "E1" with pattern "Order {0}
        // failed" and param 7 gives "E1: Order 7 failed". A key missing from the bundle is logged
        // as given, and params are ignored.
        i_msg = getFormatedMessage(i_msg, params);

        getLogger(i_type).fatal(i_msg, i_ex);
    }

    /** -----------------------------------------------------------------
     * Output the exception as a fatal-message to the walkthrough
     *
     * @param i_type - type of log
     * @param i_ex - the exception to write in the walkthrough
     * @exception no exception will be trown
     */
    static public void fatal(int i_type, Throwable i_ex)
    {
    	fatal(i_type, "", i_ex);
    }
    

    /** -----------------------------------------------------------------
     * Output the message as a fatal-message to the walkthrough
     *
     * @param i_type - type of log
     * @param i_msg - the message to output
     * @param params - list of parameters for the message format
     * @exception no exception will be trown
     */
    static public void fatal(int i_type, String i_msg, Object... params)
    {
    	fatal(i_type, i_msg, (Throwable)null, params);
    }

    
    /** -----------------------------------------------------------------
     * Output the message as a error-message
     *
     * @param i_type - type of log
     * @param i_msg - the message to output
     * @param i_ex - the exception that is being logged in text file, or null when an exception isn't relevant
     * @param params - list of parameters for the message format
     * @exception no exception will be trown
     */
    static public void error(int i_type, String i_msg, Throwable i_ex, Object... params)
    {
        i_msg = getFormatedMessage(i_msg, params);

        getLogger(i_type).error(i_msg, i_ex);
    }

    /** -----------------------------------------------------------------
     * Output the message as a error-message to the walkthrough
     *
     * @param i_type - type of log
     * @param i_ex - the exception to write in the walkthrough
     * @exception no exception will be trown
     */
    static public void error(int i_type,  Throwable i_ex)
    {
    	error(i_type, "", i_ex);
    }
    

    /** -----------------------------------------------------------------
     * Output the message as a error-message to the walkthrough
     *
     * @param i_type - type of log
     * @param i_msg - the message to output
     * @param params - list of parameter for the message format
     * @exception no exception will be trown
     */
    static public void error(int i_type, String i_msg, Object... params)
    {
    	error(i_type, i_msg, (Throwable)null, params);
    }

    
    /** -----------------------------------------------------------------
     * Output the message as a warning-message
     *
     * @param i_type - type of log
     * @param i_msg - the message to output
     * @param params- list of parameters for the message format
     * @exception no exception will be trown
     */
    static public void warn(int i_type, String i_msg, Object... params)
    {
        i_msg = getFormatedMessage(i_msg, params);

        getLogger(i_type).warn(i_msg);
    }
   

    /** -----------------------------------------------------------------
     * Output the message as a info-message to the walkthrough
     *
     * @param i_type - type of log
     * @param i_msg - the message to output
     * @param params- list of parameters for the message format
     * @exception no exception will be trown
     */
    static public void info(int i_type, String i_msg, Object... params)
    {
        i_msg = getFormatedMessage(i_msg, params);

        getLogger(i_type).info(i_msg);
    }

    /** -----------------------------------------------------------------
     * Output the message as a debug-message to the walkthrough
     *
     * @param i_type - type of log
     * @param i_msg - the message to output
     * @exception no exception will be trown
     */
    static public void debug(int i_type, String i_msg)
    {
        // Debug messages skip the bundle lookup and are logged as given.
        getLogger(i_type).debug(i_msg);
    }

    /** -----------------------------------------------------------------
     * Output the message as a user defined level
     *
     * @param i_logLevel - the level of the log
     * @param i_type - type of log
     * @param i_msg - the message to output
     * @exception no exception will be trown
     */
    static public void log(Level i_logLevel, int i_type, String i_msg)
    {
        // Logged as given, without a bundle lookup or parameters.
        getLogger(i_type).log(i_logLevel, i_msg);
    }

    /** -----------------------------------------------------------------
     * Output the message as a user defined level
     *
     * @param i_logLevel - the level of the log
     * @param i_type - type of log
     * @param i_msg - the message to output
     * @param e - the exception to add to the same log message
     * @exception no exception will be trown
     */
    static public void log(Level i_logLevel, int i_type, String i_msg, Throwable e)
    {
        getLogger(i_type).log(i_logLevel, i_msg, e);
    }

    /** -----------------------------------------------------------------
     * Output the message as a fatal-message
     *
     * @param i_msg - the message to output
     * @param i_ex - the exception that is being logged in text file, or null when an exception isn't relevant
     * @param params - list of parameters for the message format
     * @exception no exception will be trown
     */
    static public void fatal(String i_msg, Throwable i_ex, Object... params)
    {
        fatal(GENERAL, i_msg, i_ex, params);
    }

    
    /** -----------------------------------------------------------------
     * Output the exception as a fatal-message to the walkthrough
     *
     * @param i_ex - the exception to write in the walkthrough
     * @exception no exception will be trown
     */
    static public void fatal(Throwable i_ex)
    {
    	fatal(GENERAL, "", i_ex);
    }

    /** -----------------------------------------------------------------
     * Output the message as a fatal-message to the walkthrough
     *
     * @param i_msg - the message to output
     * @exception no exception will be trown
     */
    static public void fatal(String i_msg, Object... params)
    {
    	// The cast binds the call to the overload that takes an exception, so params stay the
    	// format parameters.
    	fatal(i_msg, (Throwable)null, params);
    }

    /** -----------------------------------------------------------------
     * Output the message as a error-message
     *
     * @param i_msg - the message to output
     * @param i_ex - the exception that is being logged in text file, or null when an exception isn't relevant
     * @param params - list of parameters for the message format
     * @exception no exception will be trown
     */
    static public void error(String i_msg, Throwable i_ex, Object... params)
    {
        error(GENERAL, i_msg, i_ex, params);
    }

    /** -----------------------------------------------------------------
     * Output the exception as a error-message to the walkthrough
     *
     * @param i_ex - the exception to write in the walkthrough
     * @exception no exception will be trown
     */
    static public void error(Throwable i_ex)
    {
    	error(GENERAL, "", i_ex);
    }
    

    /** -----------------------------------------------------------------
     * Output the message as a error-message to the walkthrough
     *
     * @param i_msg - the message to output
     * @param params - list of parameters for the message format
     * @exception no exception will be trown
     */
    static public void error(String i_msg, Object... params)
    {
    	error(i_msg, (Throwable)null, params);
    }

    
    /** -----------------------------------------------------------------
     * Output the message as a warning-message
     *
     * @param i_msg - the message to output
     * @param params- list of parameters for the message format
     * @exception no exception will be trown
     */
    static public void warn(String i_msg, Object... params)
    {
        warn(GENERAL, i_msg, params);
    }
   

    /** -----------------------------------------------------------------
     * Output the message as a info-message to the walkthrough
     *
     * @param i_msg - the message to output
     * @param params- list of parameters for the message format
     * @exception no exception will be trown
     */
    static public void info(String i_msg, Object... params)
    {
        info(GENERAL, i_msg, params);
    }

    /** -----------------------------------------------------------------
     * Output the message as a debug-message to the walkthrough
     *
     * @param i_msg - the message to output
     * @exception no exception will be trown
     */
    static public void debug(String i_msg)
    {
        debug(GENERAL, i_msg);
    }

    
    /************ Resource bundle functions *************/

    private static ResourceBundle resourceBundle;

    /** -----------------------------------------------------------------
     * get the message text that appers in the resource bundle under "i_id"  
     * 
     * @param i_id - key under which the message is located in the resource bundle
     * @exception - None
     * 
     * @returned the message text
     */
    static private String getMessage(String i_id){
        // While the bundle is missing it is loaded again on every call. A key the bundle lacks
        // returns null, so the callers keep the text they were given.
        String   message = null;

        // if resourceBundle doesn't exist, try to load it again
        loadResourceBundle();
        
        // Check again - if null - means we couldnb't load the reesource bundle
        if (resourceBundle == null)
        {
            return i_id;
        }
        
        try
        {
            message = resourceBundle.getString(i_id);        
        } catch (MissingResourceException e)
        {
            // no message for this key
        }
        
        return message;
    }
    
    /** -----------------------------------------------------------------
     * return a formated message according to the format located in the resource according to the id supplied 
     * 
     * @param i_id - key under which the message is located in the resource
     * @param params - list of parameters for the message format
     * @exception - None
     * 
     * @returned the formated message
     */
    static public String getFormatedMessage(String i_id, Object... params){
        String formatedMessage = i_id;
        String messageToFormat = getMessage(i_id);
        if (messageToFormat != null)
        {
            try
            {
                // The key and ": " go first in the buffer, and MessageFormat appends the formatted
                // text after them. A placeholder with no matching param, e.g. {1} with a single
                // param, is written out as "{1}".
                StringBuffer buf = new StringBuffer(i_id+": ");
                // A pattern MessageFormat cannot parse, or a param it cannot format, throws
                // IllegalArgumentException. The error is then logged to GENERAL and the
                // unformatted text is returned.
                formatedMessage = new MessageFormat(messageToFormat).format(params, buf, null).toString();
            } catch (IllegalArgumentException e)
            {
                getLogger(GENERAL).error("Could not format message: " + messageToFormat);
                getLogger(GENERAL).error("IllegalArgumentException: ",e);
            }
        }
        return formatedMessage;
    }
    
    /** -----------------------------------------------------------------
     * return a formated message according to the format located in the resource according to the id supplied 
     * 
     * @param i_id - key under which the message is located in the resource
     * @param params - list of parameters for the message format
     * @exception - None
     * 
     * @returned the formated message
     */
    static public String getFormatedMessageWithoutId(String i_id, Object... params){
        String formatedMessage = i_id;
        String messageToFormat = getMessage(i_id);
        if (messageToFormat != null)
        {
            try
            {
                // Same as getFormatedMessage but without the "key: " prefix: "Order 7 failed".
                StringBuffer buf = new StringBuffer();
                formatedMessage = new MessageFormat(messageToFormat).format(params, buf, null).toString();
            } catch (IllegalArgumentException e)
            {
                getLogger(GENERAL).error("Could not format message: " + messageToFormat);
                getLogger(GENERAL).error("IllegalArgumentException: ",e);
            }
        }
        return formatedMessage;
    }

    /** -----------------------------------------------------------------
     * Try to load the log message bundle, if it was not loaded yet.
     * @exception - None
     */
    protected static void loadResourceBundle()
    {
        // Loads only while no bundle is held, using the default locale. A missing bundle logs an
        // error and leaves the field null, so the next getMessage tries again.
        String bundleName = LOG_MESSAGES_BUNDLE;

        // try to load the bundle, if missing
        if (resourceBundle == null)
        {
            try
            {
                resourceBundle = ResourceBundle.getBundle(bundleName); 
                debug("LogWrapper initialized with resource bundle: " + bundleName);   
            } catch (MissingResourceException e)
            {
                getLogger(GENERAL).error("Could not find resource bundle: " + bundleName);   
            }
        }
    }    

	public static boolean isDebugEnabled(int i_type) {
		return getLogger(i_type).isEnabledFor(Level.DEBUG);
	}
	
	/**
	 * TraceLevel.TRACE is its own level, so this check can differ from isDebugEnabled.
	 */
	public static boolean isTraceEnabled(int i_type) {
		return getLogger(i_type).isEnabledFor(TraceLevel.TRACE);
	}


}
