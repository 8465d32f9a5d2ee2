/*
 * Checks that LoggingManager keeps the lines added from request parameters and those added
 * directly, in the order they were added, each with an "hh:mm" style time, and that clear removes
 * them all.
 */
package com.soltario.logging;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import org.junit.Test;
import org.springframework.mock.web.MockHttpServletRequest;

public class LoggingManagerTest
{
    @Test
    public void keepsTheLinesOfTheSession()
    {
        MockHttpServletRequest request = new MockHttpServletRequest();
        // startUp is called on the same request before addLogging and getLoggingManager, which
        // find the manager through it.
        LoggingManager.startUp(request);
        request.addParameter("source", "cart");
        request.addParameter("text", "item added");
        LoggingManager.addLogging(request);
        LoggingManager manager = LoggingManager.getLoggingManager(request);
        manager.addLogging("pay", "paid");

        LoggingLine[] lines = manager.getLoggingLines();
        assertEquals(2, lines.length);
        assertEquals("cart", lines[0].source);
        assertEquals("item added", lines[0].text);
        // The time is two digits, a colon, and two digits, such as "09:41".
        assertTrue(lines[0].time.matches("\\d\\d:\\d\\d"));
        assertEquals("paid", lines[1].text);

        manager.clear();
        assertEquals(0, manager.getLoggingLines().length);
    }
}
