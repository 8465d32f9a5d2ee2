/*
 * Builds a test web application: creates an in-memory H2 database from the settings script, writes
 * the given session-dump flag into GLOBAL_SETTINGS, binds the data source in JNDI, then starts the
 * Spring loader and two listeners on one mock servlet context, which it returns.
 */
package com.soltario.logging.sessionDump;

import com.soltario.logging.session.dump.db.SessionDumpDataBaseAccess;

import java.sql.Connection;
import java.sql.PreparedStatement;

import javax.servlet.ServletContextEvent;

import org.h2.jdbcx.JdbcDataSource;
import org.springframework.mock.jndi.SimpleNamingContextBuilder;
import org.springframework.mock.web.MockServletContext;
import org.springframework.web.context.ContextLoader;
import org.springframework.web.context.ContextLoaderListener;

/**
 * Starts the library's Spring context and listeners on a MockServletContext, as a web.xml does,
 * with an H2 data source that ran the settings script bound in JNDI.
 */
final class WebApplication
{
	static final String DATA_SOURCE = "java:comp/env/jdbc/soltario";

	static MockServletContext start(String i_sessionDumpEnabled) throws Exception
	{
		JdbcDataSource dataSource = new JdbcDataSource();
		// DB_CLOSE_DELAY=-1 keeps the in-memory database alive after this connection closes, so
		// the updated flag is still there for later connections.
		dataSource.setURL("jdbc:h2:mem:soltario;DB_CLOSE_DELAY=-1;NON_KEYWORDS=VALUE;"
				+ "INIT=RUNSCRIPT FROM 'classpath:sql/global_settings.sql'");
		// The flag is written before any listener starts, so they see the passed value.
		try (Connection connection = dataSource.getConnection();
				PreparedStatement update = connection.prepareStatement("UPDATE GLOBAL_SETTINGS SET VALUE = ? WHERE Name = ?"))
		{
			update.setString(1, i_sessionDumpEnabled);
			update.setString(2, SessionDump.SESSION_DUMP_ENABLED_KEY);
			update.executeUpdate();
		}
		// An emptied builder drops earlier bindings, so repeated starts don't conflict.
		SimpleNamingContextBuilder.emptyActivatedContextBuilder().bind(DATA_SOURCE, dataSource);

		MockServletContext servletContext = new MockServletContext();
		servletContext.addInitParameter(ContextLoader.CONFIG_LOCATION_PARAM, "classpath:sessionDumpContext.xml");
		ServletContextEvent event = new ServletContextEvent(servletContext);
		// The Spring context is loaded first so the listeners started after it can use it.
		new ContextLoaderListener().contextInitialized(event);
		new DumpDataQueues().contextInitialized(event);
		new SessionDumpDataBaseAccess().contextInitialized(event);
		return servletContext;
	}
}
