/*
 * Registers the DumpEventsStorage singleton with the JMX MBean server when the web context starts,
 * and unregisters it when the context ends. Both callbacks take the "mbeanServer" and
 * "namingStrategy" beans from the Spring web context. They build the object name from
 * SESSION_DUMP_MBEAN with a null managed object. JMX failures are logged only at debug level, so
 * startup and shutdown carry on.
 */
package com.soltario.logging.sessionDump;

import com.soltario.logging.sessionDump.events.DumpEventsStorage;
import com.soltario.logging.sessionDump.events.DumpEventsStorageUtils;

import javax.management.MBeanServer;
import javax.management.ObjectName;
import javax.servlet.ServletContextEvent;
import javax.servlet.ServletContextListener;

import org.apache.log4j.Logger;
import org.springframework.jmx.export.naming.ObjectNamingStrategy;
import org.springframework.web.context.WebApplicationContext;
import org.springframework.web.context.support.WebApplicationContextUtils;

/**
 * Registers and unregisters the session dump MBean.
 * 
 */
public class RegSessionDump implements ServletContextListener {

	/**
	 * Logger name used by both callbacks.
	 */
	public static final String SOLTARIO_LOGGER = "Soltario.Admin.JFAP.ADMIN";
	
	@Override
	public void contextDestroyed(ServletContextEvent servletContextEvent) {
		Logger logger = Logger.getLogger(SOLTARIO_LOGGER);
		
		WebApplicationContext appContext = WebApplicationContextUtils
				.getWebApplicationContext(servletContextEvent
						.getServletContext());
		// These bean lookups sit outside the try, so a missing bean propagates out of the listener
		// instead of being logged.
		MBeanServer server = (MBeanServer) appContext.getBean("mbeanServer");
		ObjectNamingStrategy namingStrategy = (ObjectNamingStrategy) appContext
				.getBean("namingStrategy");
		try {
			// This must build the same name as contextInitialized, or unregistering will not find
			// the MBean registered here.
			ObjectName sessionDumpON = namingStrategy
					.getObjectName(
							null,
							DumpEventsStorageUtils.SESSION_DUMP_MBEAN);
			// If registration failed at startup, there is nothing to unregister; the resulting
			// exception is only logged.
			server.unregisterMBean(sessionDumpON);
		} catch (Exception e) {
			logger.debug("Failed to unregister the sessionDump MBean", e);
		}
	}

	@Override
	public void contextInitialized(ServletContextEvent servletContextEvent) {
		Logger logger = Logger.getLogger(SOLTARIO_LOGGER);
		
		WebApplicationContext appContext = WebApplicationContextUtils
				.getWebApplicationContext(servletContextEvent
						.getServletContext());
		MBeanServer server = (MBeanServer) appContext.getBean("mbeanServer");
		ObjectNamingStrategy namingStrategy = (ObjectNamingStrategy) appContext
				.getBean("namingStrategy");
		try {
			ObjectName sessionDumpON = namingStrategy
					.getObjectName(
							null,
							DumpEventsStorageUtils.SESSION_DUMP_MBEAN);

			// A second registration under the same name throws and is logged at debug level,
			// leaving the first registration in place.
			server.registerMBean(DumpEventsStorage.getInstance(), sessionDumpON);
		} catch (Exception e) {
			logger.debug("Failed to register the sessionDump MBean", e);
		}
	}
}
