package com.soltario.logging.sessionDump.scenarios;

import com.soltario.logging.sessionDump.events.DumpEvent;

import java.util.List;
import java.util.Set;

/**
 * 
 * When a fatal exception is reported, this will flag the scenario as positive. The class collects all listed data tokens so they appear in the dump.
 */
public class UnexpectedScenario extends DumpScenario
{

	@Override
	protected Set<String> setDataTokens()
	{
		// Runs from the base constructor, so it must use only base-class state; the added tokens
		// decide which queues get initialized.
		dataTokens.add("exceptions");
		dataTokens.add("fatal exceptions");
		dataTokens.add("log messages");
		dataTokens.add("last accessed pages");
		dataTokens.add("push messages");
		
		return dataTokens;
	}

	@Override
	protected boolean testScenario()
	{
		List<DumpEvent.Data> queue = dataQueues.getQueue("fatal exceptions");
		// A missing queue counts the same as an empty one; any fatal exception event makes the
		// scenario positive.
		if (queue == null || queue.isEmpty())
			return false; // the only required data queue is fatal exceptions, will return true only if one exists
		else
			return true;
	}

	@Override
	protected String getScenarioDescription()
	{
		return "An uncaught exception occured, please refer to the fatal exceptions listed below.";
	}

	@Override
	protected String getScenarioName()
	{
		return "An unexpected exception occurred";
	}
}
