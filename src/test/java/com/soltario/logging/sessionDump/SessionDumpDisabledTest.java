package com.soltario.logging.sessionDump;

import static org.junit.Assert.assertNull;

import com.soltario.logging.sessionDump.events.DumpEventsStorage;
import com.soltario.logging.sessionDump.events.DumpEventsStorageUtils;

import org.junit.Test;
import org.springframework.mock.web.MockHttpSession;

/** In a JVM of its own: DumpEventsStorageUtils reads the setting once per class load. */
public class SessionDumpDisabledTest
{
	@Test
	public void storesNothingWhenTheSettingIsFalse() throws Exception
	{
		// The setting is false, so the first check turns dumps off for this class load, and the
		// notification stores nothing.
		MockHttpSession session = new MockHttpSession(WebApplication.start("false"), "off");
		DumpEventsStorageUtils.notifySessionDump(session, SessionDumpTest.event("fatal exceptions", "broken"));

		// No map was ever stored, so storage still holds null.
		assertNull(DumpEventsStorage.getInstance().getAllSessionDumps());
	}
}
