/*
 * Checks that an event reported from a session that has no servlet context stores no dump. It also
 * checks that a later event from a session of an application started with the setting "true" does
 * store one.
 */
package com.soltario.logging.sessionDump;

import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;

import com.soltario.logging.sessionDump.events.DumpEventsStorageUtils;

import org.junit.Test;
import org.springframework.mock.web.MockHttpSession;

/** In a JVM of its own: DumpEventsStorageUtils keeps its database access once it has one. */
public class SessionDumpStartTest
{
	@Test
	public void triesTheDatabaseAgainAfterAFailedStart() throws Exception
	{
		// This session has a null servlet context, so no application settings or data source can
		// be reached from it.
		MockHttpSession early = new MockHttpSession(null, "early");
		DumpEventsStorageUtils.notifySessionDump(early, SessionDumpTest.event("fatal exceptions", "broken"));
		assertNull(DumpEventsStorageUtils.getSessionDump("early"));

		MockHttpSession session = new MockHttpSession(WebApplication.start("true"), "later");
		DumpEventsStorageUtils.notifySessionDump(session, SessionDumpTest.event("fatal exceptions", "broken"));
		assertNotNull(DumpEventsStorageUtils.getSessionDump("later"));
	}
}
