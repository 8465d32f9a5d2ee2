package com.soltario.logging.sessionDump.events;

import java.util.Map;

/**
 * Holds the map of session id to SessionDump of all the sessions, registered as an MBean.
 */
@SuppressWarnings("rawtypes")
public class DumpEventsStorage implements DumpEventsStorageMBean
{
	/**
	 * This one instance is created at class load, and getInstance always returns it.
	 */
	private static final DumpEventsStorage instance = new DumpEventsStorage();

	/**
	 * This stays null until setAllSessionDumps is first called. It is a raw Map because it is
	 * exposed as an MBean attribute.
	 */
	private Map allSessionDumps;

	public static DumpEventsStorage getInstance()
	{
		return instance;
	}

	public Map getAllSessionDumps()
	{
		return allSessionDumps;
	}

	public void setAllSessionDumps(Map i_allSessionDumps)
	{
		allSessionDumps = i_allSessionDumps;
	}
}
