package com.soltario.logging;

import javax.servlet.http.HttpServletRequest;

import org.apache.log4j.Logger;

/**
 * Given the request object and the log type, builds the matching logger or log name.
 * <br>
 * Sessions with a logged-in agent get a folder suffix with the agent name and terminal id,
 * sessions without one get a "PreAgentLogin" suffix.
 */

public class LogNameFactory
{
    /**
     * Ids are 1-based positions in LogTypeNames, so the order of the constants and of the array
     * must match. 0 means an unknown name.
     */
    static public final int TRACE              = 1;
    static public final int SCRIPT             = 2;
    static public final int ADMIN              = 3;
    static public final int INTERNAL_DEBUG     = 4;
	static public final int EXTERNAL_SYSTEMS   = 5;
    
    
    static private final String[] LogTypeNames = {"TRACE","SCRIPT","ADMIN","DEBUG","EXTERNAL_SYSTEMS"};
        
    
    /** -----------------------------------------------------------------
     * Returns the log name given the request and the log type
     *
     * @param i_logType (TRACE/SCRIPT)
     * @exception - None
     */
    static public String getLogName(HttpServletRequest i_request, int i_logType) {
        // The cast picks the String overload. The null class name then reaches the logger name as
        // "null" followed by the session id.
        return getLogName( i_request, i_logType, (String)null);
    }

    /** -----------------------------------------------------------------
     * Returns the log name given the request, log type
     * and caller object.
     *
     * @param  i_request - HttpServletRequest
     * @param  i_logType (TRACE/SCRIPT)
     * @param  i_caller - the calling object
     * 
     * @exception - None
     * 
     * @return the log name
     */
    static public String getLogName(HttpServletRequest i_request, int i_logType, Object i_caller)
    {
        // i_caller must not be null.
        String className = i_caller.getClass().getName();
        return getLogName( i_request, i_logType, className );
    }
    
    /** -----------------------------------------------------------------
     * Returns the log type name of a given type
     *
     * @param i_logType (TRACE/SCRIPT)
     * @exception - None
     * 
     * @return The log type name
     */
    static public String getLogTypeName( int i_logType )
    {
        // Ids below 1 give "UNKNOWN". Ids above 5 throw ArrayIndexOutOfBoundsException.
        if (i_logType < 1)
            return "UNKNOWN";

        return LogTypeNames[i_logType-1];
    }

    /** -----------------------------------------------------------------
     * Returns the log type id for a given log name
     *
     * @param i_logTypeName the log type name (TRACE/SCRIPT)
     * @exception - None
     * 
     * @return - log type id, or 0 for not legal log
     */
    static public int getLogType( String i_logTypeName )
    {
        if (i_logTypeName != null)
        {
            for (int i = 0; i<LogTypeNames.length; i++)
            {
                if( i_logTypeName.equals(LogTypeNames[i]) )
                {
                    return i+1;
                }
            }
        }

        return 0;
    }

    /** -----------------------------------------------------------------
     * Returns the log name given the request, log type
     * and caller name.
     *
     * @param i_logType (TRACE/SCRIPT)
     * @param i_className - the name of the calling object
     * 
     * @exception - None
     * 
     * @returned the log name
     */
    static public String getLogName(HttpServletRequest i_request, int i_logType, String i_className )
    {
        // get logType
        String sLogType = getLogTypeName(i_logType);
        
        return getLogger(i_request, sLogType, i_className).getName();
    }
    
    
    static public Logger getLogger(HttpServletRequest i_request,  int i_logType){
    	 String sLogType = getLogTypeName(i_logType);
    	 return getLogger(i_request, sLogType, null);
    }
    
    
    /**
     * Only ADMIN uses the "Admin" file type; every other type, including unknown ones, uses
     * "Debug". An unknown type name such as "UNKNOWN" is replaced by "DEBUG", so the class name is
     * always "JFAP." followed by one of the five names, e.g. "JFAP.TRACE".
     */
    static public Logger getLogger(HttpServletRequest i_request, String i_sLogType, String i_className)
    {
        String fileType = "Debug";
        String className = null;
        
        String servletContextPath = i_request.getContextPath();
        if (i_sLogType.equals("ADMIN")){
        	fileType  = "Admin"; 
        }
        
        if ( getLogType(i_sLogType) == 0) //The log type is not in the predefine list. 
        {
        	i_sLogType = getLogTypeName(INTERNAL_DEBUG);
        }
        className = "JFAP." + i_sLogType; 
        
        
        // get agent and terminal
        ISessionVariables sv = (ISessionVariables)i_request.getSession().getAttribute(ISessionVariables.SESSIONVARIABLES);
        String agentName  = null;
        String terminalId = null;
        String parentFolderSuffix = null;
        
        // Without an agent the suffix is e.g. "JFAP-TRACE_PreAgentLogin" and holds no session id.
        // With one it is "AgentName-<agent>_TerminalId-<terminal>_JFAP-TRACE_<session id>".
        if ((sv == null) || (sv.getAgentName() == null))
        {
            parentFolderSuffix = className.replace('.', '-') + "_" + "PreAgentLogin";            
            
        }
        else
        {
            agentName  = sv.getAgentName();
            terminalId = sv.getTerminalId();
            parentFolderSuffix = "AgentName-" + agentName +
            "_TerminalId-" + terminalId + "_" + className.replace('.', '-') + "_" +  i_request.getSession().getId();
            
        }
        
        // Appends the session id to the caller name. A null name gives "null_<session id>".
        i_className = i_className + "_" + i_request.getSession().getId();
       
               
        return LoggerManager.getInstance().getLogger(fileType, className, servletContextPath, parentFolderSuffix, i_className);
    }
}
