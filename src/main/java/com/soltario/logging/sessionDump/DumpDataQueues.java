package com.soltario.logging.sessionDump;

import com.soltario.logging.sessionDump.events.DumpEvent;

import java.util.HashMap;
import java.util.Iterator;
import java.util.LinkedList;
import java.util.Map;
import java.util.Set;

import javax.servlet.ServletContextEvent;
import javax.servlet.ServletContextListener;

import org.springframework.context.ApplicationContext;
import org.springframework.web.context.support.WebApplicationContextUtils;

/**
 * Contains a map that maps a token to a queue of relevant data.
 * 
 */
public class DumpDataQueues implements ServletContextListener {

    protected Map<String, LinkedList<DumpEvent.Data>> dataQueues;
    /**
     * Static, so the settings loaded by the first contextInitialized apply to every instance.
     */
    private static SessionDumpQueueSettings settings;

    /**
     * Initializes the map and the queues. A queue is created for every data
     * token.
     * 
     * @param dataTokens
     */
    public void initDataQueues(Set<String> dataTokens) {
        // Replaces any existing map, so earlier queues are dropped. A null token set leaves the
        // map empty.
        initDataQueues();
        if (dataTokens != null) {
            Iterator<String> iter = dataTokens.iterator();
            while (iter.hasNext()) {
                dataQueues.put(iter.next(),
                        new LinkedList<DumpEvent.Data>());
            }
        }
    }

    /**
     * Initializes the data queues.
     */
    public void initDataQueues() {
        dataQueues = new HashMap<String, LinkedList<DumpEvent.Data>>();
    }

    /**
     * Adds to a token queue the specified data.
     * 
     * @param token
     * @param data
     */
    public synchronized void addToQueue(String token, DumpEvent.Data data) {
        // Unknown tokens get a queue on first use, so tokens need not be registered in advance.
        LinkedList<DumpEvent.Data> queue = getQueue(token);
        if (queue == null) {
            dataQueues.put(token, new LinkedList<DumpEvent.Data>());
            queue = getQueue(token);
        }
        // Data equal to an entry already queued is skipped, so repeats do not push older entries
        // out.
        if (!queue.contains(data)) {
            queue.addLast(data);
        }
        // Keeps the queue bounded by dropping the oldest entry. With a max of 20, the 21st add
        // removes the head and leaves 20. Each call adds at most one entry, so one removal is
        // enough.
        if (getQueueMaxSize() < queue.size()) {
            queue.removeFirst();
        }
    }
    
    /**
     *
     * @return The configured queue max size OR the default value ( if not configured )
     */
    private int getQueueMaxSize(){
    	// The default is used until contextInitialized has loaded the settings bean.
    	return settings == null ? 
    			(SessionDumpQueueSettings.DEFAULT_DATA_QUEUE_SIZE): (settings.getQueueSize());
    }

    /**
     * @param token
     * @return The queue associated with the specified token.
     */
    public LinkedList<DumpEvent.Data> getQueue(String token) {
        return dataQueues.get(token);
    }

    /**
     * Fetches all the relevant data tokens within the event and adds it to the
     * proper queues.
     * 
     * @param event
     */
    public void fetchRelevantData(DumpEvent event) {
        Set<Map.Entry<String, DumpEvent.Data>> tokens = event.getTokens();
        Iterator<Map.Entry<String, DumpEvent.Data>> iter = tokens.iterator();
        while (iter.hasNext()) {
            // An event that carries several tokens adds its data to each matching queue.
            String token = iter.next().getKey();
            DumpEvent.Data data = event.getData(token);
            addToQueue(token, data);
        }
    }

    /**
     * Prints all the queues.
     */
    @Override
    public synchronized String toString() {
        StringBuffer returnedString = new StringBuffer();
        if (dataQueues != null) {
            Set<Map.Entry<String, LinkedList<DumpEvent.Data>>> tokenList = dataQueues
                    .entrySet();
            Iterator<Map.Entry<String, LinkedList<DumpEvent.Data>>> iter = tokenList
                    .iterator();
            while (iter.hasNext()) {
                String token = iter.next().getKey();
                returnedString.append(token + ":\n");
                // The underline is one dash longer than the token to cover the colon. For "abc:",
                // that is 4 dashes.
                for (int i = 0; i < token.length() + 1; i++) {
                    returnedString.append("-");
                }
                returnedString.append("\n");

                LinkedList<DumpEvent.Data> dataList = getQueue(token);
                if (dataList != null) {
                    Iterator<DumpEvent.Data> iter2 = dataList.iterator();
                    while (iter2.hasNext()) {
                        DumpEvent.Data data = iter2.next();
                        returnedString.append(data + "\n");
                    }
                }
                returnedString.append("\n");
            }
        }
        return returnedString.toString();
    }

    @Override
    public void contextDestroyed(ServletContextEvent servletContextEvent) {
    }

    @Override
    public void contextInitialized(ServletContextEvent servletContextEvent) {
        ApplicationContext applicationContext
            = WebApplicationContextUtils.getWebApplicationContext(servletContextEvent.getServletContext());

        // The first initialization wins, and later contexts reuse the same settings.
        if (settings == null) {
            settings = (SessionDumpQueueSettings) applicationContext
                    .getBean("sessionDumpQueueSettings");
        }
    }
}
