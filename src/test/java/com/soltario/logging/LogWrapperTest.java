/*
 * Checks that LogWrapper writes each level into the file chosen by the context path and session id
 * in the thread's MDC, and that a registered log type gets a file named after it. It also checks
 * how bundle messages are formatted with and without their id, the fallback used when the
 * LogMessages bundle cannot be found, and how the MDC entries are filled from a request. Each test
 * sets the MDC itself, and the cleanup step undoes both the MDC entries and any level change on
 * "Soltario".
 */
package com.soltario.logging;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.junit.Assert.fail;

import java.io.IOException;
import java.net.URL;
import java.net.URLClassLoader;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Paths;

import org.apache.log4j.Level;
import org.apache.log4j.LogManager;
import org.apache.log4j.MDC;
import org.junit.After;
import org.junit.Test;
import org.springframework.mock.web.MockHttpServletRequest;
import org.springframework.mock.web.MockHttpSession;

public class LogWrapperTest
{
    @After
    public void clear()
    {
        LogWrapper.clearLogHelperAttribs();
        // A null level makes "Soltario" inherit its level again, which undoes the TRACE level set
        // in the first test.
        LogManager.getLogger("Soltario").setLevel(null);
    }

    static String read(String i_path) throws IOException
    {
        return new String(Files.readAllBytes(Paths.get(i_path)), StandardCharsets.UTF_8);
    }

    @Test
    public void logsByLevelIntoTheFileOfTheContextAndSession() throws IOException
    {
        // The session "s1" and the context "/shop" select logs/shop/s1/Debug.log through
        // LoggerManager.getLogDir, and the user, address and session fill the bracketed part of
        // LAYOUT_PATTERN.
        LogWrapper.setLogHelperAttribs("ann", "127.0.0.1", "s1", null, "/shop");
        LogWrapper.fatal("fatal line", new IllegalStateException("broken"));
        LogWrapper.error("error line");
        LogWrapper.warn("warn line");
        LogWrapper.info("info line");
        LogWrapper.debug("debug line");
        // This line is not written, because LoggerManager.getLogger copies the effective level of
        // the application's logger of the same name, and that level is above TRACE here.
        LogWrapper.trace("hidden trace");

        String log = read("logs/shop/s1/Debug.log");
        // %-5p pads the level to five characters, which is why "WARN" and "INFO" below are
        // followed by two spaces.
        assertTrue(log.contains("FATAL [ann 127.0.0.1 s1] Soltario.Debug.WorkSpace - fatal line"));
        assertTrue(log.contains("java.lang.IllegalStateException: broken\n\tat com.soltario.logging.LogWrapperTest"));
        assertTrue(log.contains("ERROR [ann 127.0.0.1 s1] Soltario.Debug.WorkSpace - error line"));
        assertTrue(log.contains("WARN  [ann 127.0.0.1 s1] Soltario.Debug.WorkSpace - warn line"));
        assertTrue(log.contains("INFO  [ann 127.0.0.1 s1] Soltario.Debug.WorkSpace - info line"));
        assertTrue(log.contains("DEBUG [ann 127.0.0.1 s1] Soltario.Debug.WorkSpace - debug line"));
        assertFalse(log.contains("hidden trace"));
        assertFalse(LogWrapper.isTraceEnabled(LogWrapper.GENERAL));

        // Raising the parent logger "Soltario" to TRACE is expected to take effect on the next
        // trace call without the MDC being set again.
        LogManager.getLogger("Soltario").setLevel(Level.TRACE);
        LogWrapper.trace("shown trace");
        assertTrue(read("logs/shop/s1/Debug.log").contains("TRACE [ann 127.0.0.1 s1] Soltario.Debug.WorkSpace - shown trace"));
    }

    @Test
    public void registeredTypesGoToTheirOwnFile() throws IOException
    {
        LogWrapper.setLogHelperAttribs(null, null, "s2", null, "/shop");
        // Type 7 is registered as "Audit", so its lines go to Audit.log under the same session
        // folder, with the logger name "Soltario.Audit.WorkSpace".
        LogWrapper.registerLogType(7, "Audit");
        LogWrapper.info(7, "audit line");
        assertTrue(read("logs/shop/s2/Audit.log").contains("Soltario.Audit.WorkSpace - audit line"));
        try
        {
            // Type 8 was never registered, so the call is expected to throw LogWrapperException
            // instead of writing anywhere.
            LogWrapper.info(8, "lost line");
            fail("an unregistered type is refused");
        } catch (LogWrapperException e)
        {
            assertTrue(e.getMessage().contains("The log type 8 was not registered"));
        }
    }

    @Test
    public void formatsMessagesOfTheBundle()
    {
        // getFormatedMessage puts the id and ": " before the formatted text. An id that is not in
        // the bundle comes back exactly as given, with "{0}" left unformatted.
        assertEquals("greeting: Hello Ann", LogWrapper.getFormatedMessage("greeting", "Ann"));
        assertEquals("Hello Ann", LogWrapper.getFormatedMessageWithoutId("greeting", "Ann"));
        assertEquals("no.such.id {0}", LogWrapper.getFormatedMessage("no.such.id {0}", "Ann"));
        assertEquals("no.such.id", LogWrapper.getFormatedMessageWithoutId("no.such.id"));
    }

    @Test
    public void logsAnErrorWhenTheBundleIsMissing() throws Exception
    {
        URL classes = LogWrapper.class.getProtectionDomain().getCodeSource().getLocation();
        // loads this library's classes anew, from a class path without the bundle
        ClassLoader withoutBundle = new URLClassLoader(new URL[] {classes}, getClass().getClassLoader())
        {
            // Classes under com.soltario are defined by this loader instead of its parent, so
            // LogWrapper is loaded again with fresh static state and looks up its bundle through
            // this loader. log4j still comes from the parent, so the MDC set below is shared.
            protected Class<?> loadClass(String i_name, boolean i_resolve) throws ClassNotFoundException
            {
                if (!i_name.startsWith("com.soltario."))
                    return super.loadClass(i_name, i_resolve);
                Class<?> loaded = findLoadedClass(i_name);
                return loaded != null ? loaded : findClass(i_name);
            }

            public URL getResource(String i_name)
            {
                // Hiding every resource whose name starts with "LogMessages" makes the bundle
                // lookup fail.
                return i_name.startsWith("LogMessages") ? null : super.getResource(i_name);
            }
        };
        LogWrapper.setLogHelperAttribs(null, null, "s4", null, "/shop");
        // The method is called through reflection, because the class from the other loader is not
        // the LogWrapper type that this test compiles against.
        Class.forName(LogWrapper.class.getName(), true, withoutBundle)
                .getMethod("error", String.class, Object[].class).invoke(null, "greeting", new Object[] {"Ann"});

        String log = read("logs/shop/s4/Debug.log");
        // The expected result is an error line naming the missing bundle, followed by the raw id
        // "greeting" written in place of the formatted message.
        assertTrue(log.contains("Soltario.Debug.WorkSpace - Could not find resource bundle: LogMessages"));
        assertTrue(log.contains("Soltario.Debug.WorkSpace - greeting"));
    }

    @Test
    public void helperAttributesComeFromTheRequest()
    {
        MockHttpServletRequest request = new MockHttpServletRequest("GET", "/shop/cart");
        // The ";v=1" part is expected to be dropped, which leaves "/shop" in the MDC.
        request.setContextPath("/shop;v=1");
        request.setRemoteAddr("127.0.0.1");
        request.setUserPrincipal(() -> "ann");
        request.setSession(new MockHttpSession(null, "s3"));
        LogWrapper.setLogHelperAttribs(request, "Soltario.Debug.JFAP.TRACE");
        assertEquals("ann", MDC.get(LogWrapper.MDC_ENTRY_USER_NAME));
        assertEquals("127.0.0.1", MDC.get(LogWrapper.MDC_ENTRY_REMOTE_ADDR));
        assertEquals("s3", MDC.get(LogWrapper.MDC_ENTRY_SESSION_ID));
        assertEquals("Soltario.Debug.JFAP.TRACE", MDC.get(LogWrapper.MDC_ENTRY_LOG_NAME));
        assertEquals("/shop", MDC.get(LogWrapper.MDC_ENTRY_CONTEXT_PATH));

        LogWrapper.clearLogHelperAttribs();
        // A request with no principal gives "Anonymous" as the user, and a request with no session
        // leaves the session id unset.
        LogWrapper.setLogHelperAttribs(new MockHttpServletRequest(), null);
        assertEquals("Anonymous", MDC.get(LogWrapper.MDC_ENTRY_USER_NAME));
        assertNull(MDC.get(LogWrapper.MDC_ENTRY_SESSION_ID));

        LogWrapper.clearLogHelperAttribs();
        assertNull(MDC.get(LogWrapper.MDC_ENTRY_USER_NAME));
        assertNull(MDC.get(LogWrapper.MDC_ENTRY_REMOTE_ADDR));
        assertNull(MDC.get(LogWrapper.MDC_ENTRY_CONTEXT_PATH));
    }
}
