/*
 * Checks the log names that LogNameFactory builds from a request and a log type, and the log files
 * it opens under the context's folder. It also checks the mapping between type names and type
 * codes in both directions.
 */
package com.soltario.logging;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import java.io.File;
import java.lang.reflect.Proxy;

import org.junit.Test;
import org.springframework.mock.web.MockHttpServletRequest;
import org.springframework.mock.web.MockHttpSession;

public class LogNameFactoryTest
{
    /**
     * The context path "/shop" becomes the folder "logs/shop", because catalina.base is not set
     * and the log root falls back to the working directory.
     */
    private static MockHttpServletRequest request(String i_sessionId)
    {
        MockHttpServletRequest request = new MockHttpServletRequest();
        request.setContextPath("/shop");
        request.setSession(new MockHttpSession(null, i_sessionId));
        return request;
    }

    @Test
    public void namesTheLogBeforeTheAgentLogsIn()
    {
        // With no ISessionVariables on the session, the name ends in "null_s1" and the file lands
        // in the folder "JFAP-TRACE_PreAgentLogin".
        assertEquals("Soltario.Debug.JFAP.TRACE.null_s1", LogNameFactory.getLogName(request("s1"), LogNameFactory.TRACE));
        assertTrue(new File("logs/shop/JFAP-TRACE_PreAgentLogin/Debug.log").exists());
        // a type outside the list is logged as DEBUG
        assertEquals("Soltario.Debug.JFAP.DEBUG.Caller_s1", LogNameFactory.getLogger(request("s1"), "OTHER", "Caller").getName());
    }

    @Test
    public void namesTheLogOfTheAgent()
    {
        MockHttpServletRequest request = request("s2");
        // The proxy answers "ann" for getAgentName and "T9" for every other method, which gives
        // the folder "AgentName-ann_TerminalId-T9_JFAP-ADMIN_s2".
        request.getSession().setAttribute(ISessionVariables.SESSIONVARIABLES, Proxy.newProxyInstance(getClass().getClassLoader(),
                new Class<?>[] {ISessionVariables.class}, (proxy, method, args) -> method.getName().equals("getAgentName") ? "ann" : "T9"));
        assertEquals("Soltario.Admin.JFAP.ADMIN.Caller_s2", LogNameFactory.getLogName(request, LogNameFactory.ADMIN, "Caller"));
        assertTrue(new File("logs/shop/AgentName-ann_TerminalId-T9_JFAP-ADMIN_s2/Admin.log").exists());
    }

    @Test
    public void mapsTypesAndTheirNames()
    {
        assertEquals(LogNameFactory.SCRIPT, LogNameFactory.getLogType("SCRIPT"));
        assertEquals(LogNameFactory.EXTERNAL_SYSTEMS, LogNameFactory.getLogType("EXTERNAL_SYSTEMS"));
        // An unknown name and a null name both map to 0, and getLogTypeName reports 0 as
        // "UNKNOWN"; INTERNAL_DEBUG is reported as "DEBUG".
        assertEquals(0, LogNameFactory.getLogType("OTHER"));
        assertEquals(0, LogNameFactory.getLogType(null));
        assertEquals("TRACE", LogNameFactory.getLogTypeName(LogNameFactory.TRACE));
        assertEquals("DEBUG", LogNameFactory.getLogTypeName(LogNameFactory.INTERNAL_DEBUG));
        assertEquals("UNKNOWN", LogNameFactory.getLogTypeName(0));
    }
}
