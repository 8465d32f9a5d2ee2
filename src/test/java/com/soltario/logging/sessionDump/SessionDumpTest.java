/*
 * Runs the session dump against one web application, started once for the class with the setting
 * "true", and a data source bound in JNDI. It checks that global settings are read from that data
 * source, that a connection is released after a failed query, and that the storage is registered
 * as an MBean. It also checks that a marked session writes a dump file and an index link when it
 * ends, that an unmarked session writes nothing, and how reported scenarios are counted. The tests
 * share the servlet context and the JNDI binding, so the test that rebinds the data source puts
 * the original back in finally.
 */
package com.soltario.logging.sessionDump;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;

import com.soltario.logging.LogWrapper;
import com.soltario.logging.session.dump.db.SessionDumpDataBaseAccess;
import com.soltario.logging.sessionDump.events.DumpEvent;
import com.soltario.logging.sessionDump.events.DumpEventsStorage;
import com.soltario.logging.sessionDump.events.DumpEventsStorageUtils;

import java.io.File;
import java.io.IOException;
import java.lang.management.ManagementFactory;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Paths;

import javax.management.MBeanServer;
import javax.management.ObjectName;
import javax.naming.InitialContext;
import javax.servlet.ServletContextEvent;
import javax.servlet.http.HttpSessionEvent;

import org.h2.jdbcx.JdbcConnectionPool;
import org.junit.BeforeClass;
import org.junit.Test;
import org.springframework.mock.jndi.SimpleNamingContextBuilder;
import org.springframework.mock.web.MockHttpSession;
import org.springframework.mock.web.MockServletContext;

public class SessionDumpTest
{
	private static MockServletContext servletContext;

	@BeforeClass
	public static void startWebApplication() throws Exception
	{
		servletContext = WebApplication.start("true");
	}

	/**
	 * Builds a DumpEvent with a single token; the other tests in this package use it as well.
	 */
	static DumpEvent event(String i_token, String i_text)
	{
		return new DumpEvent(new String[] {i_token}, new String[] {i_text});
	}

	private static String read(String i_path) throws IOException
	{
		return new String(Files.readAllBytes(Paths.get(i_path)), StandardCharsets.UTF_8);
	}

	@Test
	public void readsTheSettingsFromTheDataSource() throws Exception
	{
		SessionDumpDataBaseAccess access = new SessionDumpDataBaseAccess();
		access.init();
		assertEquals("true", access.getGlobalSettingValue("IsSessionDumpEnabled"));
		assertNull(access.getGlobalSettingValue("NoSuchSetting"));
	}

	@Test
	public void closesTheConnectionWhenTheQueryFails() throws Exception
	{
		Object dataSource = new InitialContext().lookup(WebApplication.DATA_SOURCE);
		// A new in-memory H2 database has no settings table, so the settings query fails against
		// it.
		JdbcConnectionPool withoutTable = JdbcConnectionPool.create("jdbc:h2:mem:empty", "", "");
		SimpleNamingContextBuilder.getCurrentContextBuilder().bind(WebApplication.DATA_SOURCE, withoutTable);
		try
		{
			SessionDumpDataBaseAccess access = new SessionDumpDataBaseAccess();
			access.init();
			// The failed query is expected to give null instead of an exception, and zero active
			// connections shows that the connection was returned to the pool.
			assertNull(access.getGlobalSettingValue(SessionDump.SESSION_DUMP_ENABLED_KEY));
			assertEquals(0, withoutTable.getActiveConnections());
		} finally
		{
			SimpleNamingContextBuilder.getCurrentContextBuilder().bind(WebApplication.DATA_SOURCE, dataSource);
		}
	}

	@Test
	public void registersTheStorageAsAnMBean() throws Exception
	{
		ServletContextEvent event = new ServletContextEvent(servletContext);
		ObjectName name = new ObjectName(DumpEventsStorageUtils.SESSION_DUMP_MBEAN);
		MBeanServer server = ManagementFactory.getPlatformMBeanServer();

		// contextInitialized registers the storage under SESSION_DUMP_MBEAN. Its SESSION_DUMP_MAP
		// attribute is expected to be the very same map the storage holds, and contextDestroyed
		// unregisters it.
		new RegSessionDump().contextInitialized(event);
		assertTrue(server.isRegistered(name));
		assertSame(DumpEventsStorage.getInstance().getAllSessionDumps(),
				server.getAttribute(name, DumpEventsStorageUtils.SESSION_DUMP_MAP));

		new RegSessionDump().contextDestroyed(event);
		assertFalse(server.isRegistered(name));
	}

	@Test
	public void dumpsAMarkedSessionWhenItEnds() throws IOException
	{
		MockHttpSession session = new MockHttpSession(servletContext, "marked");
		DumpEventsStorageUtils.notifySessionDump(session, event("last accessed pages", "/shop/cart"));
		LogWrapper.setLogHelperAttribs("ann", "127.0.0.1", session.getId(), null, "/shop");
		LogWrapper.error("cart failed");
		LogWrapper.clearLogHelperAttribs();
		DumpEventsStorageUtils.notifySessionDump(session,
				event("fatal exceptions", DumpEvent.parseException(new IllegalStateException("no stock"))));
		// Setting JAD_LAST_ALLOW to true marks the session to be dumped when it is destroyed.
		session.setAttribute(SessionDump.JAD_LAST_ALLOW, Boolean.TRUE);

		new SessionDump().sessionDestroyed(new HttpSessionEvent(session));

		// The dump is written to logs/ws_<session id>.log. It is expected to hold the server,
		// port, application server and JDK sections, the visited page, the LogWrapper error with
		// its level, and the stack trace.
		String dump = read("logs/ws_marked.log");
		for (String part : new String[] {"Server Information", "port:\t8080", "Application Server Information",
				"JDK Information", "An unexpected exception occurred", "/shop/cart", "cart failed (error)",
				"java.lang.IllegalStateException: no stock"})
			assertTrue(part, dump.contains(part));
		assertTrue(read("logs/index.html").contains("<a href=\"ws_marked.log\">"));
		// After the dump is written, the session's entry is expected to be gone from the storage.
		assertNull(DumpEventsStorageUtils.getSessionDump("marked"));
	}

	@Test
	public void writesNoDumpForAnUnmarkedSession()
	{
		MockHttpSession session = new MockHttpSession(servletContext, "unmarked");
		DumpEventsStorageUtils.notifySessionDump(session, event("fatal exceptions", "broken"));

		new SessionDump().sessionDestroyed(new HttpSessionEvent(session));

		// Even though it has a fatal exception event, a session without the mark gets no dump
		// file.
		assertFalse(new File("logs/ws_unmarked.log").exists());
	}

	@Test
	public void replacesAFiredScenarioOnce()
	{
		SessionDump dump = new SessionDump();
		dump.report(event("fatal exceptions", "first"));
		dump.report(event("log messages", "one"));
		dump.report(event("log messages", "two"));
		dump.report(event("fatal exceptions", "second"));

		// Four reports under two tokens count as two scenarios, and "fatal exceptions", reported
		// twice, holds only one entry.
		assertEquals(2, dump.getScenariosHappned().size());
		assertEquals(1, dump.getScenariosPerType().get("fatal exceptions").size());
	}
}
