/*
 * Checks that DumpDataQueues reads its queue size from the "sessionDumpQueueSettings" bean in the
 * root web application context. It also checks that a queue keeps only the newest entries of a
 * token and holds a repeated entry only once.
 */
package com.soltario.logging.sessionDump;

import static org.junit.Assert.assertEquals;

import com.soltario.logging.sessionDump.events.DumpEvent;

import java.util.Arrays;
import java.util.Collections;

import javax.servlet.ServletContextEvent;

import org.junit.Test;
import org.springframework.mock.web.MockServletContext;
import org.springframework.web.context.WebApplicationContext;
import org.springframework.web.context.support.StaticWebApplicationContext;

public class DumpDataQueuesTest
{
	@Test
	public void keepsTheNewestEntriesOnce()
	{
		SessionDumpQueueSettings settings = new SessionDumpQueueSettings();
		settings.setQueueSize(2);
		StaticWebApplicationContext context = new StaticWebApplicationContext();
		context.getBeanFactory().registerSingleton("sessionDumpQueueSettings", settings);
		MockServletContext servletContext = new MockServletContext();
		servletContext.setAttribute(WebApplicationContext.ROOT_WEB_APPLICATION_CONTEXT_ATTRIBUTE, context);
		DumpDataQueues queues = new DumpDataQueues();
		// The queues are started from the servlet context, which holds the Spring context with the
		// size-2 settings, before any queue is created.
		queues.contextInitialized(new ServletContextEvent(servletContext));

		queues.initDataQueues(Collections.singleton("pages"));
		for (String page : new String[] {"/a", "/b", "/b", "/c"})
			queues.fetchRelevantData(SessionDumpTest.event("pages", page));

		// The pages "/a", "/b", "/b", "/c" with a size of 2 leave ["/b", "/c"]. The repeated "/b"
		// is held once, and "/a", the oldest entry, is dropped. The comparison works because Data
		// is equal by its text.
		assertEquals(Arrays.asList(new DumpEvent.Data("/b"), new DumpEvent.Data("/c")), queues.getQueue("pages"));
	}
}
