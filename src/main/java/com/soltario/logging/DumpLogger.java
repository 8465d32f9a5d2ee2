/*
 * Wraps a logger object in a dynamic proxy that exposes ILogger. Each call goes to the wrapped
 * object first. Calls whose method name starts with a level word or "log" are then also turned
 * into a DumpEvent holding the message and the exception text. The event is sent to the session
 * dump only when the log4j MDC holds a session id, which LogWrapper.setLogHelperAttribs puts
 * there.
 */
package com.soltario.logging;

import com.soltario.logging.sessionDump.events.DumpEvent;
import com.soltario.logging.sessionDump.events.DumpEventsStorageUtils;

import java.lang.reflect.InvocationHandler;
import java.lang.reflect.Method;
import java.lang.reflect.Proxy;

import org.apache.log4j.MDC;

public class DumpLogger implements InvocationHandler{
private Object logger;

    public static Object newInstance(Object logger) {
        // The wrapped object must be an instance of the interface that declares each called
        // method, or Method.invoke throws.
        return Proxy.newProxyInstance(
        		logger.getClass().getClassLoader(),
                new Class[] { ILogger.class },
                new DumpLogger(logger));
    }

    public DumpLogger(Object logger) {
        this.logger = logger;
    }

    // Forwards the call to the wrapped logger, then mirrors logging calls to the session dump
    public Object invoke(Object proxy, Method method, Object[] args)
    throws Throwable {
      // If the wrapped call throws, no dump event is made.
      Object result = method.invoke(logger, args);
  	 String methodName = method.getName();
  	 if (methodName.startsWith("error") || methodName.startsWith("warn") 
  			 ||methodName.startsWith("debug") || methodName.startsWith("trace")
  			 ||methodName.startsWith("fatal") || methodName.startsWith("info")){
  		 // One argument, as in error("x"), is the message. With two, the second is cast to
  		 // Throwable.
  		 if (args.length == 1 && args[0] != null)
  			 reportToSessionDump(args[0].toString(), methodName);
  		 else if (args.length == 2 && args[0] != null)
  			 reportToSessionDump(args[0].toString(), (Throwable) args[1], methodName);
  	 }
  	 else if (methodName.startsWith("log"))
  		 if (args.length == 2 && args[0] != null && args[1] != null)
  			 reportToSessionDump(args[1].toString(), methodName);
  		 else
  			 reportToSessionDump(args[args.length-2].toString(), (Throwable) args[args.length-1], methodName);
  		 
      return result;
   }

    private static void reportToSessionDump(String i_msg, Throwable i_ex, String level)
    {
        // Slot 0 holds the message and slot 1 the exception, and a slot stays null when its input
        // is null.
        String[] keyArr = new String[2];
        String[] valueArr = new String[2];
        
        if (i_msg != null) {
            keyArr[0] = "log messages";
            // With message "disk full" and level "error" this gives "disk full (error)". For log
            // calls the level is "log".
            valueArr[0] = i_msg + " (" + level.toLowerCase() + ")";
        }

        if (i_ex != null) {
            keyArr[1] = "exceptions";
            valueArr[1] = DumpEvent.parseException(i_ex);
        }

        DumpEvent event = new DumpEvent(keyArr, valueArr);
        
        // Without a session id in the MDC the event is dropped.
        Object sessionId = MDC.get(LogWrapper.MDC_ENTRY_SESSION_ID);
        if (sessionId != null)
        	DumpEventsStorageUtils.notifySessionDump(sessionId.toString(), event);
    }
    
    private static void reportToSessionDump(String i_msg, String level)
    {
    	reportToSessionDump(i_msg, null, level);
    }
}
