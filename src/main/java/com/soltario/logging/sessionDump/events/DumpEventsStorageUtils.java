package com.soltario.logging.sessionDump.events;

import com.soltario.logging.LoggerManager;
import com.soltario.logging.session.dump.db.SessionDumpDataBaseAccess;
import com.soltario.logging.sessionDump.SessionDump;

import java.util.HashMap;
import java.util.Map;

import javax.servlet.http.HttpSession;

import org.apache.log4j.Logger;
import org.springframework.context.ApplicationContext;
import org.springframework.web.context.support.WebApplicationContextUtils;

/**
 * This class holds the list of SessionDumps objects and provide all
 * mechanism needed for hold all of them within one scope and for running
 * operations on them.
 */
public class DumpEventsStorageUtils
{

	/**
	 * A flag for indicating whether session dump functionality is enabled/disabled.
	 */
	private static boolean isSessionDumpEnabled = true;

	/** Holds the name of the MBean associated with the map */
	public static final String SESSION_DUMP_MBEAN =
		"SoltarioDomain:System=JFAP,Type=Service,Name=SessionDumps";

	/** Holds the name of the map associated with the MBean */
	public static final String SESSION_DUMP_MAP
		= "AllSessionDumps";

	/** Holds an instance of the Debug log */
	static private Logger logger =
		LoggerManager.getInstance().getLogger(
			"Debug",
			"SessionDump",
			null, null, DumpEventsStorageUtils.class.getName());

	
	/**
	 * Starts true so the first call to isSessionDumpEnabled() reads the setting from the database;
	 * after that the cached flag is used and the database is never read again.
	 */
	private static boolean shouldReadFromDataBase=true;
	
	private static SessionDumpDataBaseAccess dba=null;
	/**
	 * Initialize the database access object if it was not initialized before. 
	 */
	private static synchronized void initSessionDumpDataBaseAccess()
	{
		logger.debug("DumpEventsStorageUtils.initSessionDumpDataBaseAccess()");
		// Runs only while dba is null, so a failed initialization is retried on each call until
		// one succeeds.
		if (dba==null) {
			try {		
				SessionDumpDataBaseAccess access = new SessionDumpDataBaseAccess();
				access.init();
				dba = access;
			}
			catch(Exception e)
			{
				// The failure is only logged and dba stays null, so callers must not assume it
				// exists after this returns.
				logger.error("Failed to initialize SessionDumpDataBaseAccess "+e.getMessage(),e);
			}
		}
	}
	
	/**
	 * Method for sending Session Dump event report for the session denoted
	 * by the given session id.
	 */
	public static void notifySessionDump(String sessionId, DumpEvent event)
	{
		if(!isSessionDumpEnabled()) return;

		SessionDump sd = getSessionDump(sessionId);
		if (sd != null)
		{
			sd.report(event);
		}
	}

	/**
	 * Method for sending Session Dump event report for the given
	 * HttpSession.
	 */
	public static void notifySessionDump(HttpSession session,
		DumpEvent event)
	{
		if(!isSessionDumpEnabled()) return;

		SessionDump sd = getSessionDump(session);
		if (sd != null)
		{
			sd.report(event);
		}
	}

	/**
	 * Method for adding a new SessionDump object for the given
	 * HttpSession.
	 */
	synchronized public static SessionDump addSessionDump(HttpSession session)
	{
		if(!isSessionDumpEnabled()) return null;

		ApplicationContext applicationContext =
			WebApplicationContextUtils.getWebApplicationContext(session.getServletContext());
		SessionDump sd = (SessionDump) applicationContext.getBean("sessionDumpInstance");

		// A null map here means no map is stored yet or the read failed; a fresh map is started so
		// this session's dump can still be stored.
		Map sessionDumps = getSessionDumps(session);
		if (sessionDumps == null)
		{
			sessionDumps = new HashMap();
		}

		// Storing under the session id replaces any earlier dump for the same session.
		sessionDumps.put(session.getId(), sd);
		// Passing a non-null map stores it as the whole set of dumps, replacing the previous
		// stored map.
		operateOnSessionDumps(sessionDumps, session);
		return sd;
	}

	/**
	 * Method for removing the SessionDump object associated with the
	 * given HttpSession
	 */
	synchronized public static void removeSessionDump(HttpSession session)
	{
		if(!isSessionDumpEnabled()) return;

		SessionDump sd = getSessionDump(session);
		if (sd != null){
			Map sessionDumps = getSessionDumps(session);
			if (sessionDumps != null) {
				sessionDumps.remove(session.getId());
				operateOnSessionDumps(sessionDumps, session);
			}
		}
	}

	/**
	 * This method operates on the stored Session Dump objects.
	 * The method expects a mapping of session id -> SessionDump.
	 * If the given map is not null it replaces the stored map.
	 * If given null the method will return all of the existing entries.
	 *
	 */
	public static Map<String, DumpEvent> operateOnSessionDumps(
		Map map, HttpSession session)
	{
		// When disabled this returns null for both the read and the write, and nothing is stored.
		if(!isSessionDumpEnabled()) return null;

		Map result = null;
		try
		{
			// A null map means read and a non-null map means write; a write always returns null.
			if (map == null)
			{
				result = DumpEventsStorage.getInstance().getAllSessionDumps();
			}
			else
			{
				DumpEventsStorage.getInstance().setAllSessionDumps(map);
			}
		}
		catch (Exception e)
		{
			// Failures are logged and swallowed, so a failed read looks the same to callers as an
			// empty store.
			logger.warn("Failure in " +
				"DumpEventsStorageUtils.operateOnSessionDumps() " +
				e.getMessage());
		}

		return result;
	}

	/**
	 * Method for retrieving all the stored Session Dump objects.
	 */
	public static Map getSessionDumps(HttpSession session)
	{
		if(!isSessionDumpEnabled()) return null;

		return operateOnSessionDumps(null, session);
	}

	/**
	 * Method for fetching the Session Dump object associated with given
	 * session id. The method may return null if the session id
	 * specified does not exist in the Session Dump events table.
	 */
	public static SessionDump getSessionDump(String sessionId)
	{
		if(!isSessionDumpEnabled()) return null;

		// The session argument is not used by the read path, so null is passed.
		Map sessionDumps = getSessionDumps(null);
		return getSessionDumpFromMap(sessionDumps, sessionId);
	}
	/**
	 * Method for fetching the Session Dump object associated with the
	 * given HttpSession. If none exists yet, a new one is added.
	 */
	public static SessionDump getSessionDump(HttpSession session)
	{
		if(!isSessionDumpEnabled()) return null;

		Map sessionDumps = getSessionDumps(session);
		return getSessionDumpFromMap(sessionDumps, session);
	}

	/**
	 * Method for fetching the Session Dump object associated with the
	 * given HttpSession from a Map of session dumps.
	 * The method will try to access the session dump associated
	 * with its key (which is the session id of the HttpSession) and
	 * if not found will add a new session dump for the session.
	 */
	private static SessionDump getSessionDumpFromMap(Map allSessionDumps,
		HttpSession session)
	{
		if(!isSessionDumpEnabled()) return null;

		SessionDump sessionDump = getSessionDumpFromMap(allSessionDumps, session.getId());
		if(sessionDump==null){
			// A lookup by session creates the dump when it is missing, so this call can add an
			// entry to the stored map.
			sessionDump = addSessionDump(session);
		}

		return sessionDump;
	}

	/**
	 * Method for fetching the Session Dump object associated with the
	 * given session id from a Map of session dumps.
	 * The method will try to access the session dump associated
	 * with the session id and if failed will return null.
	 */
	private static SessionDump getSessionDumpFromMap(
		Map allSessionDumps, String sessionId)
	{
		if(!isSessionDumpEnabled()) return null;

		SessionDump sessionDump = null;
		{
			if (allSessionDumps != null)
			{
				Object obj = allSessionDumps.get(sessionId);
				if (obj == null)
				{
					return null;
				}

				try
				{
					// If the stored object is not a SessionDump, the cast fails and null is
					// returned instead of the exception.
					sessionDump = (SessionDump)obj;
				}
				catch (Exception e)
				{
					return null;
				}
			}
		}

		return sessionDump;
	}
	
	private static boolean isSessionDumpEnabled()
	{		
		if(dba==null)
			initSessionDumpDataBaseAccess();
		// Without database access the setting cannot be read: dumps stay off and the next call
		// tries again.
		if (dba == null)
			return false;
		// The setting is read once per class load, so later database changes take effect only
		// after a restart.
		if (shouldReadFromDataBase)
		{
			logger.debug("Going to read the session dump settings");
			String result = dba.getGlobalSettingValue(SessionDump.SESSION_DUMP_ENABLED_KEY);
			// A missing value or anything other than "true" (case ignored) disables session dumps.
			isSessionDumpEnabled = Boolean.parseBoolean(result);
			logger.debug("The session dump value from db is "+isSessionDumpEnabled);
			if (!isSessionDumpEnabled)
			{
				logger.debug("the IsSessionDumpEnabled variable value is false");	
			}
			shouldReadFromDataBase=false;
		}
		return isSessionDumpEnabled;
	}
}
