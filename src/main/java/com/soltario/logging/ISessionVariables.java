package com.soltario.logging;

/**
 * This interface is used by the log-wrapper for fetching data about the user session.
 */
public interface ISessionVariables 
{
    static public final String SESSIONVARIABLES = "SessionVariables";
    
    String getSessionId();
    String getPortalAppSessionId();
    /**
     * Boxed Long and Boolean results may be null; unboxing them without a check throws
     * NullPointerException.
     */
    Long getLoginTime();
    String getAgentName();
    String getAgentId();
    String getTerminalId();
    String getCtiOutboundExtension();
    String getCtiUserName();
    Boolean isCTIConnected();
    
    Boolean isCTIDefined();
}
