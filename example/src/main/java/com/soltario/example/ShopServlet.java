/*
 * Handles each request by setting the thread's log context from the request, making sure a
 * LoggingManager exists, and adding the request URI to the session dump, and only then acting on
 * the "action" parameter. Depending on the action it writes a log line at a chosen level, logs and
 * dumps a fatal exception, adds a LoggingManager line from the request parameters, or writes a
 * labelled line through ShopLabelLogger. It then lists the LoggingManager lines in the response,
 * and it invalidates the session for "end" only after that listing. The finally block clears the
 * log context so that later work on the same thread does not inherit it.
 */
package com.soltario.example;

import com.soltario.logging.LogNameFactory;
import com.soltario.logging.LogWrapper;
import com.soltario.logging.LoggingLine;
import com.soltario.logging.LoggingManager;
import com.soltario.logging.sessionDump.events.DumpEvent;
import com.soltario.logging.sessionDump.events.DumpEventsStorageUtils;

import java.io.IOException;
import java.io.PrintWriter;

import javax.servlet.http.HttpServlet;
import javax.servlet.http.HttpServletRequest;
import javax.servlet.http.HttpServletResponse;
import javax.servlet.http.HttpSession;

/**
 * Makes the library calls that an application makes, chosen by the parameter "action":
 * log, fail, note, label or end. The response lists the session id and its LoggingManager lines.
 */
public class ShopServlet extends HttpServlet
{
	private static final long serialVersionUID = 1L;

	@Override
	protected void service(HttpServletRequest i_request, HttpServletResponse i_response) throws IOException
	{
		HttpSession session = i_request.getSession();
		LogWrapper.setLogHelperAttribs(i_request, LogNameFactory.getLogName(i_request, LogNameFactory.TRACE));
		try
		{
			// startUp runs only when no manager is found for this request, so the later
			// getLoggingLines call always has a manager to read from.
			if (LoggingManager.getLoggingManager(i_request) == null)
				LoggingManager.startUp(i_request);
			DumpEventsStorageUtils.notifySessionDump(session,
					new DumpEvent(new String[] {"last accessed pages"}, new String[] {i_request.getRequestURI()}));

			// String.valueOf turns a missing parameter into the text "null", so the equals checks
			// below never get null and no action matches it.
			String action = String.valueOf(i_request.getParameter("action"));
			String text = i_request.getParameter("text");
			if (action.equals("log"))
				log(String.valueOf(i_request.getParameter("level")), text);
			else if (action.equals("fail"))
			{
				// The exception is built but not thrown; parseException still gives its stack
				// trace as text for the "fatal exceptions" token.
				IllegalStateException exception = new IllegalStateException(text);
				LogWrapper.fatal(exception);
				DumpEventsStorageUtils.notifySessionDump(session,
						new DumpEvent(new String[] {"fatal exceptions"}, new String[] {DumpEvent.parseException(exception)}));
			}
			else if (action.equals("note"))
				LoggingManager.addLogging(i_request);
			else if (action.equals("label"))
				new ShopLabelLogger().info(text, i_request.getParameter("id"));

			i_response.setContentType("text/plain");
			PrintWriter out = i_response.getWriter();
			out.println("session " + session.getId());
			for (LoggingLine line : LoggingManager.getLoggingManager(i_request).getLoggingLines())
				out.println(line.time + " " + line.source + ": " + line.text);

			// This comes after the response is written, which reads the LoggingManager through the
			// request.
			if (action.equals("end"))
				session.invalidate();
		}
		finally
		{
			LogWrapper.clearLogHelperAttribs();
		}
	}

	private static void log(String i_level, String i_text)
	{
		// A level outside the six cases, such as "verbose" or a missing level read as "null", is
		// logged as a warning that names both the level and the text.
		switch (i_level)
		{
			case "fatal":
				LogWrapper.fatal(i_text);
				break;
			case "error":
				LogWrapper.error(i_text);
				break;
			case "warn":
				LogWrapper.warn(i_text);
				break;
			case "info":
				LogWrapper.info(i_text);
				break;
			case "debug":
				LogWrapper.debug(i_text);
				break;
			case "trace":
				LogWrapper.trace(i_text);
				break;
			default:
				LogWrapper.warn("Unknown level " + i_level + " for: " + i_text);
		}
	}
}
