package com.soltario.logging.sessionDump.events;

import java.util.Map;

/**
 * The MBean interface of DumpEventsStorage: its attribute is AllSessionDumps.
 */
public interface DumpEventsStorageMBean
{
	/**
	 * Under the standard MBean naming rule, this getter and setter pair makes AllSessionDumps a
	 * read-write attribute.
	 */
	@SuppressWarnings("rawtypes")
	Map getAllSessionDumps();

	@SuppressWarnings("rawtypes")
	void setAllSessionDumps(Map i_allSessionDumps);
}
