package com.soltario.logging;

import java.io.File;
import java.io.IOException;
import java.util.HashMap;
import java.util.Map;

import org.apache.log4j.FileAppender;
import org.apache.log4j.Hierarchy;
import org.apache.log4j.Level;
import org.apache.log4j.LogManager;
import org.apache.log4j.Logger;
import org.apache.log4j.PatternLayout;
import org.apache.log4j.spi.LoggerFactory;
import org.apache.log4j.spi.RootLogger;

/**
 * Gives each log file its own log4j hierarchy in order to enable multiple logging files:
 * <root>/logs[/<service>][/<folder>]/<fileType>.log
 */
public class LoggerManager
{
    /**
     * %X{...} reads UserName, RemoteAddr and Session from the log4j MDC of the logging thread, and
     * a key that is not set prints as empty. %-5p pads the level to five characters.
     */
    static public final String LAYOUT_PATTERN = "%d %-5p [%X{UserName} %X{RemoteAddr} %X{Session}] %c - %m%n";

    /**
     * Created when the class loads, so getInstance never returns null.
     */
    static private final LoggerManager instance = new LoggerManager();

    /** Makes the loggers of the hierarchies, which LogWrapper calls through ILogger */
    static private final LoggerFactory loggerFactory = new LoggerFactory()
    {
        public Logger makeNewLoggerInstance(String i_name)
        {
            return new FileLogger(i_name);
        }
    };

    /** The hierarchy of each log file, by the file's path */
    private final Map<String, Hierarchy> hierarchies = new HashMap<String, Hierarchy>();

    static public LoggerManager getInstance()
    {
        return instance;
    }

    /** -----------------------------------------------------------------
     * Returns the logger that writes to the log file of the given type, service and folder
     *
     * @param i_fileType - the type of log, which names the file (Debug, Admin...)
     * @param i_className - the name of the logger after the type
     * @param i_service - the context path of the web application, or null
     * @param i_folder - the folder under the service, such as the session id, or null
     * @param i_subName - added to the logger name when not null
     * @exception LogWrapperException when the log file can't be opened
     */
    public synchronized Logger getLogger(String i_fileType, String i_className, String i_service, String i_folder, String i_subName)
    {
        // getLogger is synchronized because the hierarchies map is a plain HashMap shared by all
        // callers. For type Debug, class SessionDump and sub name X, the name is
        // Soltario.Debug.SessionDump.X.
        String name = "Soltario." + i_fileType + "." + i_className;
        if (i_subName != null)
            name += "." + i_subName;

        // The full path is the map key, so the same type under another service or folder gets its
        // own file and hierarchy. With catalina.base set, service /shop and no folder, Debug gives
        // <catalina.base>/soltario/logs/shop/Debug.log.
        String fileName = getLogDir(i_service, i_folder) + File.separator + i_fileType + ".log";
        Hierarchy hierarchy = hierarchies.get(fileName);
        if (hierarchy == null)
        {
            // The root passes every level, so the level set on each logger below does the
            // filtering.
            hierarchy = new Hierarchy(new RootLogger(Level.ALL));
            try
            {
                // Opened in append mode, so an existing file keeps its content.
                hierarchy.getRootLogger().addAppender(new FileAppender(new PatternLayout(LAYOUT_PATTERN), fileName, true));
            } catch (IOException e)
            {
                // Nothing is stored when the open fails, so the next call for this file tries
                // again.
                throw new LogWrapperException("Could not open the log file " + fileName, e);
            }
            hierarchies.put(fileName, hierarchy);
        }

        // Passing the factory makes new loggers FileLogger instances, which LogWrapper can use as
        // ILogger. A name already in this hierarchy gives back its existing logger.
        Logger logger = hierarchy.getLogger(name, loggerFactory);
        // the application's log4j configuration decides what is written
        logger.setLevel(LogManager.getLogger(name).getEffectiveLevel());
        return logger;
    }

    /** -----------------------------------------------------------------
     * @return <root>/logs[/<service>][/<folder>], where <root> is <catalina.base>/soltario
     * or else the working directory
     */
    static private String getLogDir(String i_service, String i_folder)
    {
        // The working directory is used only when catalina.base is not set.
        String dir = System.getProperty("user.dir");
        String catalinaBase = System.getProperty("catalina.base");
        if (catalinaBase != null)
            dir = catalinaBase + File.separator + "soltario";
        dir += File.separator + "logs";

        // One leading slash is dropped, so /shop becomes shop and a service of / adds no level.
        if (i_service != null && i_service.startsWith("/"))
            i_service = i_service.substring(1);
        if (i_service != null && i_service.length() > 0)
            dir += File.separator + i_service;
        if (i_folder != null && i_folder.length() > 0)
            dir += File.separator + i_folder;
        return dir;
    }

    /**
     * A log4j logger that LogWrapper can call through ILogger
     */
    static private class FileLogger extends Logger implements ILogger
    {
        FileLogger(String i_name)
        {
            super(i_name);
        }
    }
}
