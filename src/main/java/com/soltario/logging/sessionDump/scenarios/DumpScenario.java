package com.soltario.logging.sessionDump.scenarios;

import com.soltario.logging.sessionDump.DumpDataQueues;
import com.soltario.logging.sessionDump.events.DumpEvent;

import java.util.Date;
import java.util.HashSet;
import java.util.Set;

public abstract class DumpScenario
{
	public DumpScenario()
	{
		dataQueues = new DumpDataQueues();
		// Calls the subclass hook during construction, before subclass field initializers run; the
		// hook fills the dataTokens field, which is already set because base fields initialize
		// before this body.
		dataQueues.initDataQueues(setDataTokens());
	}

	/**
	 * 
	 * @return - hash set of neccessary data tokens for this particular scenario object.
	 */
	protected abstract Set<String> setDataTokens();

	protected boolean hasScenarioHappened = false;
	protected long scenarioHappenedTime;
	protected DumpDataQueues dataQueues;
	protected Set<String> dataTokens = new HashSet<String>();

	/**
	 * @return - hash set of data token of the current scenario
	 */
	public Set<String> getDataTokens()
	{
		return dataTokens;
	}

	/**
	 * Records the current time as the scenario time.
	 * 
	 * @return - boolean value that indicates whether the scenario happened or not.
	 */
	public boolean hasHappened()
	{
		// Every call overwrites the timestamp, so toString shows the time of the last check, not
		// when the scenario first became true.
		scenarioHappenedTime = System.currentTimeMillis();
		return hasScenarioHappened;
	}

	public void report(DumpEvent event)
	{
		dataQueues.fetchRelevantData(event);
		// The result is recomputed on each event, so a later event can clear an earlier positive
		// result.
		hasScenarioHappened = testScenario();
	}

	protected abstract String getScenarioName();

	protected abstract String getScenarioDescription();

	protected abstract boolean testScenario();

	@Override
	public String toString()
	{
		StringBuffer returnedString = new StringBuffer();

		int nameLength = getScenarioName().length();
		// The loop runs nameLength + 1 times, so the hash line is one character longer than the
		// name; a 10-character name gives 11 hashes.
		for (int i = 0; i <= nameLength; i++)
			returnedString.append("#");
		returnedString.append("\n");

		returnedString.append(getScenarioName() + "\n");

		for (int i = 0; i <= nameLength; i++)
			returnedString.append("#");
		returnedString.append("\n");

		returnedString.append("Description:\t" + getScenarioDescription() + "\n");

		returnedString.append("Date:\t" + new Date(scenarioHappenedTime) + "\n");
		returnedString.append("\n");
		returnedString.append(dataQueues);
		returnedString.append("\n");

		return returnedString.toString();
	}

}
