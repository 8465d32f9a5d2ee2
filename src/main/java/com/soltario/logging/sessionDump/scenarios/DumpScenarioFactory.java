/*
 * Creates the session dump scenarios by loading a fixed class name through reflection and
 * instantiating it with its no-argument constructor. A failed lookup or construction is logged as
 * a warning and that scenario is left out, so the returned set may be empty.
 */
package com.soltario.logging.sessionDump.scenarios;

import com.soltario.logging.LoggerManager;

import java.util.HashSet;
import java.util.Set;

import org.apache.log4j.Logger;

public class DumpScenarioFactory
{
	private Set<DumpScenario> scenarios = new HashSet<DumpScenario>();
	private static Logger logger = LoggerManager.getInstance().getLogger("Debug", "SessionDump", null, null,
			DumpScenarioFactory.class.getName());

	public Set<DumpScenario> getScenarios()
	{
		Class<?> classDefinition = null;

		String className = "com.soltario.logging.sessionDump.scenarios.UnexpectedScenario";
		try
		{
			classDefinition = Class.forName(className);
		}
		catch (ClassNotFoundException e)
		{
			logger.warn("Failure in DumpScenarioFactory.getScenarios() " + e.getMessage());
		}

		if (classDefinition != null)
		{
			DumpScenario scenario = createScenario(classDefinition);

			if (scenario != null)
				scenarios.add(scenario);
		}

		return scenarios;
	}

	public DumpScenario createScenario(Class<?> classDefinition)
	{
		DumpScenario scenario = null;
		try
		{
			// Any construction failure, including a class that is not a DumpScenario, is caught
			// below and yields null.
			scenario = (DumpScenario) classDefinition.newInstance();
		}
		catch (Exception e)
		{
			logger.warn("Failure in DumpScenarioFactory.createScenario() " + e.getMessage());
		}

		return scenario;
	}
}
