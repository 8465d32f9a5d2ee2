/*
 * Looks up a JDBC data source through JNDI and reads one named value from the GLOBAL_SETTINGS
 * table. As a servlet context listener, it copies the JNDI name from the Spring bean
 * "dataSourceJndiName" into a static field on startup and clears it on shutdown. init then looks
 * that name up and keeps the DataSource. getGlobalSettingValue opens a fresh connection on each
 * call. So contextInitialized must run before init, and init before any query.
 */
package com.soltario.logging.session.dump.db;

import com.soltario.logging.LoggerManager;

import java.sql.Connection;
import java.sql.PreparedStatement;
import java.sql.ResultSet;
import java.sql.SQLException;

import javax.naming.Context;
import javax.naming.InitialContext;
import javax.naming.NamingException;
import javax.servlet.ServletContextEvent;
import javax.servlet.ServletContextListener;
import javax.sql.DataSource;

import org.apache.log4j.Logger;
import org.springframework.context.ApplicationContext;
import org.springframework.web.context.support.WebApplicationContextUtils;

/**
 * Provides database access for session dump settings.
 * The data source JNDI name is taken from the Spring context on startup.
 * 
 */
public class SessionDumpDataBaseAccess implements ServletContextListener {

    /**
     * Set only by init. Until then it is null, so getConnection throws NullPointerException, which
     * getGlobalSettingValue catches and logs before returning null.
     */
    DataSource myDS;

    private static Logger logger = LoggerManager.getInstance().getLogger(
            "Debug", "SessionDump", null, null,
            SessionDumpDataBaseAccess.class.getName());

    /**
     * Static, so every instance shares it. contextInitialized fills it only while it is null, so
     * the first name read stays in use until contextDestroyed resets it.
     */
    private static String dataSourceJndiName = null;

    public void init() throws SQLException, NamingException,
            ClassNotFoundException, InstantiationException,
            IllegalAccessException {
        logger.debug("Initializing SessionDumpDataBaseAccess");
        Context initialContext = new InitialContext();
        try {
            myDS = (DataSource) initialContext.lookup(dataSourceJndiName);
        } finally {
            // Runs whether the lookup succeeds or throws, so the naming context is released either
            // way.
            initialContext.close();
        }
        logger.debug("Found the data source for " + dataSourceJndiName);
    }

    private Connection getConnection() throws SQLException {
        return myDS.getConnection();
    }

    public String getGlobalSettingValue(String name) {
        String value = null;
        Connection conn = null;
        PreparedStatement prepareStatement = null;
        ResultSet rs = null;
        try {
            conn = getConnection();
            prepareStatement = conn
                    .prepareStatement("SELECT VALUE FROM GLOBAL_SETTINGS WHERE Name = ?");
            prepareStatement.setString(1, name);
            rs = prepareStatement.executeQuery();
            // If no row matches the name, the getString below throws, the catch logs it and null
            // is returned. If several rows match, only the first is read.
            rs.next();

            value = rs.getString("VALUE");
            if (value != null) {
                // Strips surrounding whitespace, so a stored " 30 " comes back as "30".
                value = value.trim();
            }
        } catch (Exception e) {
            logger.error("Error getting global setting: " + name, e);
        } finally {
            // Closes in reverse order of opening, skipping whatever stayed null because an earlier
            // step failed.
            try {
                if (rs != null) rs.close();
                if (prepareStatement != null) prepareStatement.close();
                if (conn != null) conn.close();
            } catch (Exception e) {
                logger.error("Failed to close connection", e);
            }
        }
        return value;
    }

    @Override
    public void contextDestroyed(ServletContextEvent servletContextEvent) {
        dataSourceJndiName = null;
    }

    @Override
    public void contextInitialized(ServletContextEvent servletContextEvent) {
        ApplicationContext applicationContext
            = WebApplicationContextUtils.getWebApplicationContext(servletContextEvent.getServletContext());
        if (dataSourceJndiName == null) {
            // Reads the name from the Spring web application context, so that context must already
            // be loaded when this listener starts.
            dataSourceJndiName = (String) applicationContext.getBean("dataSourceJndiName");
            logger.debug("SessionDumpDataBaseAccess.contextInitialized dataSourceJndiName=" + dataSourceJndiName);
        }
    }
}
