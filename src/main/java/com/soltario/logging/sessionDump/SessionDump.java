package com.soltario.logging.sessionDump;

import com.soltario.logging.sessionDump.events.DumpEvent;
import com.soltario.logging.sessionDump.events.DumpEventsStorageUtils;
import com.soltario.logging.sessionDump.information.ApplicationServerInformation;
import com.soltario.logging.sessionDump.information.DumpGenerator;
import com.soltario.logging.sessionDump.information.JDKInformation;
import com.soltario.logging.sessionDump.information.ServerInformation;
import com.soltario.logging.sessionDump.scenarios.DumpScenario;
import com.soltario.logging.sessionDump.scenarios.DumpScenarioFactory;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.Collections;
import java.util.HashMap;
import java.util.HashSet;
import java.util.Iterator;
import java.util.List;
import java.util.Map;
import java.util.Set;

import javax.servlet.http.HttpSession;
import javax.servlet.http.HttpSessionEvent;
import javax.servlet.http.HttpSessionListener;

/**
 * Provides a way to subscribe to multiple reportables in order to dump session
 * data to a file if a scenario has happened.
 * 
 */
public class SessionDump implements HttpSessionListener, Serializable {
	/**
	 * A session carrying this attribute is dumped and removed from storage when it is destroyed.
	 */
	public static final String JAD_LAST_ALLOW = "__JFAP_LICENSE_LASTALLOW__";
	private static final long serialVersionUID = 1L;

	public static final String SESSION_DUMP = "_SESSION_DUMP_";
	public static final String SESSION_DUMP_ENABLED_KEY = "IsSessionDumpEnabled";

	/**
	 * These are transient, and the constructor does not run during deserialization of a
	 * Serializable class, so a deserialized instance holds null here.
	 */
	protected transient Set<DumpScenario> scenariosHappned;
	protected transient Map<String, Set<DumpScenario>> scenariosPerType;

	protected transient DumpScenarioFactory factory;

	/**
	 * Collects scenarios that fired during report calls so they can be swapped for fresh
	 * instances.
	 */
	protected transient List<DumpScenario> removeScenarios = new ArrayList<DumpScenario>();

	/**
	 * 
	 * Receives the new event that should be dispatched to the scenarios.
	 * 
	 * @param event
	 */
	public synchronized void report(DumpEvent event) {
		/*
		 * Get all the scenarios that correspond to the data tokens within the
		 * event.
		 */
		Set<Map.Entry<String, DumpEvent.Data>> dataTokens = event.getTokens();
		if (dataTokens != null) {
			Iterator<Map.Entry<String, DumpEvent.Data>> iter = dataTokens.iterator();
			while (iter.hasNext()) {
				Map.Entry<String, DumpEvent.Data> entry = iter.next();
				String dataToken = entry.getKey();
				// Tokens that no scenario listens to are ignored.
				Set<DumpScenario> scenarios = scenariosPerType.get(dataToken);

				if (scenarios != null) {
					Iterator<DumpScenario> iter2 = scenarios.iterator();
					while (iter2.hasNext()) {
						DumpScenario scenario = iter2.next();
						scenario.report(event);
						// A scenario is recorded once, even if it stays happened across later
						// events.
						if (scenario.hasHappened()
								&& !scenariosHappned.contains(scenario)) {
							scenariosHappned.add(scenario);
							removeScenarios.add(scenario);
						}
					}
				}
			}
		}
		List<DumpScenario> addScenarios = new ArrayList<DumpScenario>(
				removeScenarios);
		Collections.copy(addScenarios, removeScenarios);
		// Removal runs before adding so a new instance equal to the fired one is not removed
		// again. Fired instances stay in scenariosHappned for the dump but stop receiving events.
		removeScenarious(removeScenarios);
		addScenarious(addScenarios);
		removeScenarios.clear();
	}

	/**
	 * Creates the matching scenarios.
	 * 
	 * @param addScenarios
	 */
	@SuppressWarnings("unchecked")
	private void addScenarious(List<DumpScenario> addScenarios) {
		for (DumpScenario scenario : addScenarios) {
			Class<? extends DumpScenario> scenarioClass = scenario.getClass();
			// Each fired scenario is replaced by a fresh instance of the same class, so that kind
			// of scenario can fire again.
			DumpScenario newScenario = factory.createScenario(scenarioClass);
			addScenario(newScenario);
		}
	}

	/**
	 * Removes the specified scenarios from the current scenarios.
	 * 
	 * @param removeScenarios
	 */
	private void removeScenarious(List<DumpScenario> removeScenarios) {
		for (DumpScenario scenario : removeScenarios) {
			removeScenario(scenario);
		}
	}

	/**
	 * Gathering general information for the dump file.
	 * 
	 * @param session
	 * @return
	 */
	protected StringBuffer getGeneralInformation(HttpSession session) {
		ApplicationServerInformation applicationServerInfo = new ApplicationServerInformation(
				session);
		JDKInformation jdkInfo = new JDKInformation();
		ServerInformation serverInfo = new ServerInformation(
				session.getServletContext());

		StringBuffer returnedString = new StringBuffer();
		returnedString.append(serverInfo).append(applicationServerInfo).append(
				jdkInfo);

		return returnedString;
	}

	/**
	 * Getting all the information from the scenarios that have happened.
	 * 
	 * @return
	 */
	protected StringBuffer getScenariosInformation() {
		StringBuffer returnedString = new StringBuffer();
		// Works on an array snapshot of the happened scenarios.
		Object[] scenarios = scenariosHappned.toArray();
		for (int i = 0; i < scenarios.length; i++) {
			DumpScenario sc = (DumpScenario) scenarios[i];
			returnedString.append(sc);
		}
		return returnedString;
	}

	/**
	 * @param session
	 * 
	 *            Dumps all the information to a file if one of the scenarios has
	 *            happened.
	 * 
	 */
	public void dump(HttpSession session) {
		// No file is written unless at least one scenario has happened.
		if (shouldGenerateDump()) {
			StringBuffer dump = new StringBuffer();
			dump.append(getGeneralInformation(session));
			dump.append(getScenariosInformation());
			DumpGenerator dumpGenerator = new DumpGenerator();
			dumpGenerator.createDumpFile(session, dump.toString());
		}
	}

	/**
	 * Receives a report for every event in this list.
	 * 
	 * @param events
	 */
	public void report(List<?> events) {
		if (events != null) {
			Iterator<?> iter = events.iterator();
			while (iter.hasNext()) {
				report((DumpEvent) iter.next());
			}
		}
	}

	/**
	 * 
	 * Constructs the needed variables of the SessionDump object.
	 */
	public SessionDump() {
		scenariosHappned = new HashSet<DumpScenario>();
		scenariosPerType = new HashMap<String, Set<DumpScenario>>();
		factory = new DumpScenarioFactory();
		// Registers every scenario from the factory under each of its data tokens.
		setScenarios();
	}

	/**
	 * @return True if a scenario has happened.
	 */
	private boolean shouldGenerateDump() {
		return !scenariosHappned.isEmpty();
	}

	/**
	 * Initializes all the scenarios that should be played using the reporting
	 * engine.
	 */
	private void setScenarios() {
		Set<DumpScenario> scenarios = factory.getScenarios();
		if (scenarios != null) {
			Iterator<DumpScenario> iter = scenarios.iterator();
			while (iter.hasNext()) {
				DumpScenario scenario = iter.next();
				addScenario(scenario);
			}
		}
	}

	/**
	 * Adds to the types in the map the specified scenario. Every type contains
	 * scenarios that should react to that specific type's data.
	 * 
	 * @param scenario
	 */
	private void addScenario(DumpScenario scenario) {
		// A scenario is listed under each of its tokens. For an event carrying both tokens A and
		// B, a scenario listening to both gets report called twice.
		Set<String> types = scenario.getDataTokens();
		Iterator<String> iter2 = types.iterator();
		while (iter2.hasNext()) {
			String token = iter2.next();
			Set<DumpScenario> scenariosList = scenariosPerType.get(token);
			if (scenariosList == null) {
				scenariosList = new HashSet<DumpScenario>();
				scenariosPerType.put(token, scenariosList);
			}
			scenariosList.add(scenario);
		}
	}

	/**
	 * Removes the scenario from the map that holds this scenario as a scenario
	 * that should react to the data in the stream.
	 * 
	 * @param scenario
	 */
	private void removeScenario(DumpScenario scenario) {
		Set<String> keys = scenariosPerType.keySet();
		Iterator<String> iter = keys.iterator();
		while (iter.hasNext()) {
			Set<DumpScenario> scenarios = scenariosPerType.get(iter.next());
			// Empty sets stay in the map, so token keys are never dropped here.
			if (scenarios.contains(scenario)) {
				scenarios.remove(scenario);
			}
		}
	}

	@Override
	public void sessionCreated(HttpSessionEvent event) {

	}

	@Override
	public void sessionDestroyed(HttpSessionEvent event) {
		// Cleanup only relevant for the SessionDump that it's JAD is set!
		boolean cleaup = false;
        // Only sessions with this attribute are dumped and removed from storage. The maps cleared
        // below belong to this listener instance, not to sd, and are cleared for every destroyed
        // session.
        if (event.getSession().getAttribute(JAD_LAST_ALLOW) != null) {
        	SessionDump sd = DumpEventsStorageUtils
                .getSessionDump(event.getSession());
	        if (sd != null) {
	            sd.dump(event.getSession());
	        }
	        cleaup = true;
        }
        try {
			this.scenariosPerType.clear();
			this.scenariosHappned.clear();
        } finally {
	        // Removal from storage still happens if clearing throws.
	        if (cleaup) {
	            DumpEventsStorageUtils.removeSessionDump(event.getSession());
	        }
        }
	}

	public Set<DumpScenario> getScenariosHappned() {
		return scenariosHappned;
	}

	public Map<String, Set<DumpScenario>> getScenariosPerType() {
		return scenariosPerType;
	}

	public List<DumpScenario> getRemoveScenarios() {
		return removeScenarios;
	}
}
