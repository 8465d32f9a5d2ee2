package com.soltario.logging;

import java.io.Serializable;
import java.text.DateFormat;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.List;

import javax.servlet.http.HttpServletRequest;
import javax.servlet.http.HttpSessionBindingEvent;
import javax.servlet.http.HttpSessionBindingListener;

/**
 * 
 * LoggingManager stores the notifications for a single user since it is born until its death (i.e. when his session dies).
 */
public class LoggingManager implements Serializable, HttpSessionBindingListener {
    private static final long serialVersionUID = 1L;
    
    protected static final String MANAGER_ID = "__JAD_LOGGING_MANAGER__";

    /**
     * One formatter is shared by every manager, and SimpleDateFormat is not thread-safe, so every
     * use of it is inside synchronized (timeFormatter).
     */
    protected static final DateFormat timeFormatter = new SimpleDateFormat("HH:mm");

    /**
     * Starts a new LoggingManager and stores it in the session
     * 
     * @param request
     */
    public static void startUp(HttpServletRequest request) {
        LoggingManager manager = new LoggingManager();
        // Replaces any manager already in the session, which drops its lines. getSession creates
        // the session when there is none.
        request.getSession().setAttribute(MANAGER_ID, manager);
    }

    /**
     * Retrieves the LoggingManager for the loggedIn user
     * 
     * @param request
     * @return the LoggingManager for the loggedIn user
     */
    public static LoggingManager getLoggingManager(HttpServletRequest request) {
        // Null when startUp has not run for this session.
        return (LoggingManager) request.getSession().getAttribute(MANAGER_ID);
    }

    public static void addLogging(HttpServletRequest request){
    	// startUp must have run for this session first, because the manager is used without a null
    	// check.
    	LoggingManager manager = LoggingManager.getLoggingManager(request); // Get from session.
    	String source = request.getParameter("source");  
    	String text = request.getParameter("text");
    	manager.addLoggingImpl(source, text);
    }
    
    /**
     * Adds log
     * 
     * @param source
     * @param text
     */
    public void addLogging(String source, String text) {
        addLoggingImpl(source, text);
    }

   
    /**
     * Grows with every add until clear is called. Guarded by this instance's lock.
     */
    protected List<LoggingLine> log = new ArrayList<LoggingLine>();

   
    protected synchronized void addLoggingImpl(String source, String text) {
       LoggingLine notification = new LoggingLine();
        notification.source = source;
        notification.text = text;
        synchronized (timeFormatter) {
            // Only the hour and minute are kept, so lines from different days show the same kind
            // of time.
            notification.time = timeFormatter.format(new Date());
        }
        log.add(notification);
    }

    public synchronized LoggingLine[] getLoggingLines() {
        // Returns a new array, so callers can iterate over it while other threads add lines.
        return log.toArray(new LoggingLine[log.size()]);
    }
    
    public synchronized void clear(){
    	log.clear();
    }

	public void valueBound(HttpSessionBindingEvent event) {
	}

	public void valueUnbound(HttpSessionBindingEvent event) {
	}
}
